// Plain stand-in for the LGame engine, written for this project; not the real library.
package org.loon.framework.android.game.core;

import android.app.Activity;

public class LSystem {
	public static int MAX_SCREEN_WIDTH = 480;

	public static int MAX_SCREEN_HEIGHT = 320;

	private static Activity activity = null;

	public static void setActivity(Activity a) {
		activity = a;
	}

	public static void exit() {
		if (activity != null) {
			activity.finish();
		}
	}
}
