// Plain stand-in for the LGame engine, written for this project; not the real library.
package org.loon.framework.android.game.core.graphics;

public class LColor {
	private final int argb;

	public LColor(int argb) {
		this.argb = argb;
	}

	public int getARGB() {
		return argb;
	}
}
