// Plain stand-in for the LGame engine, written for this project; not the real library.
package org.loon.framework.android.game.core.graphics.device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import org.loon.framework.android.game.core.graphics.LColor;
import org.loon.framework.android.game.core.graphics.LFont;
import org.loon.framework.android.game.core.graphics.LImage;

public class LGraphics {
	/**
	 * {a, b, c, d} for each J2ME Sprite transform: a region pixel (u, v) lands at
	 * (a*u + b*v, c*u + d*v) before the move to the destination. Index 0 none, 1 mirror-rot180,
	 * 2 mirror, 3 rot180, 4 mirror-rot270, 5 rot90, 6 rot270, 7 mirror-rot90 (rotations clockwise,
	 * mirror first).
	 */
	private static final int[][] TRANSFORMS = { { 1, 0, 0, 1 }, { 1, 0, 0, -1 }, { -1, 0, 0, 1 },
			{ -1, 0, 0, -1 }, { 0, 1, 1, 0 }, { 0, -1, 1, 0 }, { 0, 1, -1, 0 }, { 0, -1, -1, 0 } };

	private final Canvas canvas;

	private final Paint paint = new Paint();

	private int color = Color.BLACK;

	private float alpha = 1;

	private LFont font = LFont.DEFAULT;

	public LGraphics(Bitmap bitmap) {
		canvas = new Canvas(bitmap);
		// setClip restores to this level, so clips replace each other instead of adding up.
		canvas.save();
	}

	/** 0xRRGGBB, drawn opaque. */
	public void setColor(int rgb) {
		color = 0xFF000000 | rgb;
	}

	public void setColor(LColor c) {
		color = c.getARGB();
	}

	public LColor getColor() {
		return new LColor(color);
	}

	public float getAlpha() {
		return alpha;
	}

	/** Clamped to 0..1; multiplies the alpha of shapes, text and images. */
	public void setAlpha(float a) {
		alpha = Math.max(0, Math.min(1, a));
	}

	public LFont getFont() {
		return font;
	}

	public void setFont(LFont f) {
		font = f;
	}

	private Paint shapePaint(Paint.Style style) {
		paint.setStyle(style);
		paint.setColor(color);
		paint.setAlpha(Math.round(Color.alpha(color) * alpha));
		return paint;
	}

	private Paint imagePaint() {
		paint.setAlpha(Math.round(255 * alpha));
		return paint;
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		canvas.drawLine(x1, y1, x2, y2, shapePaint(Paint.Style.STROKE));
	}

	public void drawRect(int x, int y, int w, int h) {
		canvas.drawRect(x, y, x + w, y + h, shapePaint(Paint.Style.STROKE));
	}

	public void fillRect(int x, int y, int w, int h) {
		canvas.drawRect(x, y, x + w, y + h, shapePaint(Paint.Style.FILL));
	}

	/** Outline; angles in degrees, 0 at three o'clock, positive counter-clockwise. */
	public void drawArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
		canvas.drawArc(new RectF(x, y, x + w, y + h), -startAngle, -arcAngle, false, shapePaint(Paint.Style.STROKE));
	}

	/** y is the bottom of the text: its top is one font height above y. */
	public void drawString(String s, int x, int y) {
		Paint p = shapePaint(Paint.Style.FILL);
		p.setTypeface(font.getPaint().getTypeface());
		p.setTextSize(font.getHeight());
		canvas.drawText(s, x, y - font.getHeight() - p.ascent(), p);
	}

	/** Top-left at (x, y). */
	public void drawImage(LImage image, int x, int y) {
		canvas.drawBitmap(image.getBitmap(), x, y, imagePaint());
	}

	/**
	 * Draws the region (sx, sy, sw, sh) of image turned by transform (see TRANSFORMS). anchor uses
	 * J2ME's bits, applied to the turned size: HCENTER 1, VCENTER 2, LEFT 4, RIGHT 8, TOP 16,
	 * BOTTOM 32, BASELINE 64 (as BOTTOM); 0 is TOP|LEFT.
	 */
	public void drawRegion(LImage image, int sx, int sy, int sw, int sh, int transform, int x, int y, int anchor) {
		int[] t = TRANSFORMS[transform];
		int w = Math.abs(t[0]) * sw + Math.abs(t[1]) * sh;
		int h = Math.abs(t[2]) * sw + Math.abs(t[3]) * sh;
		if ((anchor & 1) != 0) {
			x -= w / 2;
		} else if ((anchor & 8) != 0) {
			x -= w;
		}
		if ((anchor & 2) != 0) {
			y -= h / 2;
		} else if ((anchor & (32 | 64)) != 0) {
			y -= h;
		}
		Matrix m = new Matrix();
		m.setValues(new float[] { t[0], t[1], x - Math.min(0, t[0] * sw + t[1] * sh),
				t[2], t[3], y - Math.min(0, t[2] * sw + t[3] * sh), 0, 0, 1 });
		canvas.save();
		canvas.concat(m);
		canvas.drawBitmap(image.getBitmap(), new Rect(sx, sy, sx + sw, sy + sh), new Rect(0, 0, sw, sh), imagePaint());
		canvas.restore();
	}

	/** Replaces the clip. */
	public void setClip(int x, int y, int w, int h) {
		canvas.restore();
		canvas.save();
		canvas.clipRect(x, y, x + w, y + h);
	}
}
