/*
 * Contract for depth-sorted drawables: getY orders them, paint draws them.
 */
package RalriNo.Project13.DXAYX_ZHYX;

import org.loon.framework.android.game.core.graphics.device.LGraphics;

/* 
** 可深度排序物件接口
*/
public interface YSortable
{
  
  public abstract int getY();
  
  public abstract void paint(LGraphics _g);
  
}
// END
