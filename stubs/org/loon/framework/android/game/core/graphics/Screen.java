// Plain stand-in for the LGame engine, written for this project; not the real library.
package org.loon.framework.android.game.core.graphics;

import org.loon.framework.android.game.core.graphics.device.LGraphics;

public abstract class Screen {
	/** Called once a frame, before paint. */
	public abstract void update();

	public abstract void paint(LGraphics g);

	public void onTouchDown(int x, int y) {
	}

	public void onTouchMove(int x, int y) {
	}

	public void onTouchUp(int x, int y) {
	}
}
