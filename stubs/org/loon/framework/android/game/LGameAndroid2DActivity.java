// Plain stand-in for the LGame engine, written for this project; not the real library.
package org.loon.framework.android.game;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.loon.framework.android.game.core.LSystem;
import org.loon.framework.android.game.core.graphics.LImage;
import org.loon.framework.android.game.core.graphics.Screen;

public abstract class LGameAndroid2DActivity extends Activity {
	private final Handler handler = new Handler(Looper.getMainLooper());

	private View view;

	private Screen screen;

	private int fps = 20;

	private LImage frame;

	/** One frame: update, paint into the frame image, show it, and come back in 1000/fps ms. */
	private final Runnable loop = new Runnable() {
		@Override
		public void run() {
			if (isFinishing() || screen == null) {
				return;
			}
			screen.update();
			// A new image each frame: the screen repaints all of it, and the host's recording
			// canvas would otherwise keep every earlier frame's drawing.
			frame = LImage.createImage(LSystem.MAX_SCREEN_WIDTH, LSystem.MAX_SCREEN_HEIGHT);
			screen.paint(frame.getLGraphics());
			view.invalidate();
			handler.postDelayed(this, 1000 / fps);
		}
	};

	/** Draws the last frame scaled to its size and hands touches to the screen in 480x320 units. */
	private class GameView extends View {
		GameView() {
			super(LGameAndroid2DActivity.this);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (frame != null) {
				canvas.drawBitmap(frame.getBitmap(), null, new Rect(0, 0, getWidth(), getHeight()), null);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			int x = (int) e.getX();
			int y = (int) e.getY();
			if (getWidth() > 0 && getHeight() > 0) {
				x = (int) (e.getX() * LSystem.MAX_SCREEN_WIDTH / getWidth());
				y = (int) (e.getY() * LSystem.MAX_SCREEN_HEIGHT / getHeight());
			}
			if (screen != null) {
				switch (e.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					screen.onTouchDown(x, y);
					break;
				case MotionEvent.ACTION_MOVE:
					screen.onTouchMove(x, y);
					break;
				case MotionEvent.ACTION_UP:
					screen.onTouchUp(x, y);
					break;
				}
			}
			return true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LSystem.setActivity(this);
		view = new GameView();
		setContentView(view);
		onMain();
	}

	/** Sets up the game: setScreen, setFPS, then showScreen. */
	public abstract void onMain();

	public abstract void onGamePaused();

	public abstract void onGameResumed();

	/** Nothing to set up in this stand-in. */
	public void initialization(boolean debug) {
	}

	public void setScreen(Screen screen) {
		this.screen = screen;
	}

	public void setFPS(int fps) {
		this.fps = fps;
	}

	/** This stand-in shows no logo. */
	public void setShowLogo(boolean show) {
	}

	/** Starts the frame loop on the main looper; the first frame runs as soon as the looper does. */
	public void showScreen() {
		handler.removeCallbacks(loop);
		handler.post(loop);
	}

	public void onBackKeyDown() {
	}

	public void onVolumeUpPressed() {
	}

	public void onVolumeDownPressed() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackKeyDown();
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
			onVolumeUpPressed();
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			onVolumeDownPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		onGameResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		onGamePaused();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(loop);
		super.onDestroy();
	}
}
