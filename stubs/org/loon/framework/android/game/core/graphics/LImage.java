// Plain stand-in for the LGame engine, written for this project; not the real library.
package org.loon.framework.android.game.core.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

import org.loon.framework.android.game.core.graphics.device.LGraphics;
import org.loon.framework.android.game.core.resource.Resources;

public class LImage {
	private Bitmap bitmap;

	/** Loads an image file from the class path at its own pixel size; throws when it is missing. */
	public LImage(String path) {
		this(decode(path));
	}

	public LImage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	private static Bitmap decode(String path) {
		InputStream in = Resources.getResourceAsStream(path);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		options.inMutable = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap b = in == null ? null : BitmapFactory.decodeStream(in, null, options);
		if (b == null) {
			throw new IllegalArgumentException("cannot load image " + path);
		}
		return b;
	}

	public static LImage createImage(String path) {
		return new LImage(path);
	}

	/** A blank, fully transparent image. */
	public static LImage createImage(int w, int h) {
		return new LImage(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
	}

	/** A copy of the region, turned by transform (LGraphics.drawRegion's numbers). */
	public static LImage createImage(LImage image, int x, int y, int w, int h, int transform) {
		boolean turned = transform > 3;
		LImage copy = createImage(turned ? h : w, turned ? w : h);
		copy.getLGraphics().drawRegion(image, x, y, w, h, transform, 0, 0, 0);
		return copy;
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/** Draws into this image. */
	public LGraphics getLGraphics() {
		return new LGraphics(bitmap);
	}

	public void dispose() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
