/*
 * Parachute is a YSortable that always reports y 0 and draws nothing.
 */
package RalriNo.Project13.DXAYX_ZHYX;

import org.loon.framework.android.game.core.graphics.device.LGraphics;

public class Parachute implements YSortable
{
	@Override
	public int getY()
	{
		
		return 0;
	}

	@Override
	public void paint(LGraphics g)
	{
		
	}
}
