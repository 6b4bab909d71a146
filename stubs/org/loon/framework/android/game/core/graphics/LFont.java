// Plain stand-in for the LGame engine, written for this project; not the real library.
package org.loon.framework.android.game.core.graphics;

import android.graphics.Paint;
import android.graphics.Typeface;

public class LFont {
	/** The font LGraphics starts with. */
	public static final LFont DEFAULT = new LFont("Dialog", Typeface.NORMAL, 20);

	private final Paint paint = new Paint();

	private final int size;

	/** style: 0 plain, 1 bold, 2 italic, 3 both (the same numbers as Typeface). */
	public LFont(String name, int style, int size) {
		this.size = size;
		paint.setTypeface(Typeface.create(name, style));
		paint.setTextSize(size);
	}

	public int getHeight() {
		return size;
	}

	public int stringWidth(String s) {
		return (int) Math.ceil(paint.measureText(s));
	}

	/** The typeface and text size LGraphics draws this font with. */
	public Paint getPaint() {
		return paint;
	}
}
