// Plain stand-in for the LGame engine, written for this project; not the real library.
package org.loon.framework.android.game.core.resource;

import java.io.InputStream;

public class Resources {
	/** Reads path from the class path, as an APK's class loader serves res/...; null when missing. */
	public static InputStream getResourceAsStream(String path) {
		String name = path.startsWith("/") ? path.substring(1) : path;
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		InputStream in = loader == null ? null : loader.getResourceAsStream(name);
		return in != null ? in : Resources.class.getClassLoader().getResourceAsStream(name);
	}
}
