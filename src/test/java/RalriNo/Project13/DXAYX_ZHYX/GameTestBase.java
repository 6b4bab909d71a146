/*
 * Gives each test a fresh MainActivity under Robolectric, with media players set up so music
 * cannot stall the looper. Time moves only when a helper advances the main looper, in 50 ms
 * frames, and framesUntil and reach wait on game state the same way. tap and drag send touches
 * from the game's 480x320 logical screen, scaled to the view's real size. served swaps one
 * class-path resource for the length of a body's run.
 */
package RalriNo.Project13.DXAYX_ZHYX;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.game189.sms.SMS;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts MainActivity under Robolectric and drives it with frames of the main looper and touches. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void startGame() {
		// Music an hour long: a looping player that reaches its end spins the host's looper.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
		// Players the code builds itself refuse a start() while idle, as on a device; those that
		// MediaPlayer.create builds keep Robolectric's default, which create's own steps need.
		ShadowMediaPlayer.setCreateListener((p, s) -> {
			// The listener checks its own call stack for ShadowMediaPlayer.create, which is how
			// the two kinds of player are told apart.
			for (StackTraceElement e : new Throwable().getStackTrace()) {
				if (e.getMethodName().equals("create") && e.getClassName().endsWith("ShadowMediaPlayer")) {
					return;
				}
			}
			s.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		});
		// Purchases start out answered unpaid, and stopGame resets the answer, so a paid answer
		// from one test never carries into the next.
		SMS.answerPaid(false);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void stopGame() {
		SMS.answerPaid(false);
	}

	protected MainFSM fsm() {
		return activity.mainScreen.mainFSM;
	}

	protected GameLogic game() {
		return fsm().gameLogic;
	}

	/** Runs n frames of the engine's loop (50 ms each at 20 frames a second). */
	protected void frames(int n) {
		// Idling moves the looper's clock forward and runs every callback that falls due in that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50L * n));
	}

	/** Runs frames until the condition holds, failing after max frames. */
	protected void framesUntil(BooleanSupplier condition, int max) {
		for (int i = 0; i < max && !condition.getAsBoolean(); i++) {
			frames(1);
		}
		// Checked again after the loop, so a condition met on the last frame still passes.
		if (!condition.getAsBoolean()) {
			throw new AssertionError("condition not reached in " + max + " frames; state " + fsm().state);
		}
	}

	/** Runs frames until MainFSM is in the state with no fade running. */
	protected void reach(byte state) {
		// 600 frames is enough for the logo and loading; the state also has to be free of a
		// running fade.
		framesUntil(() -> fsm().state == state && !fsm().isFading, 600);
	}

	protected View view() {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private void touch(int action, int x, int y) {
		View v = view();
		// The scale is from 480x320 to the view's size; an unmeasured view (size 0) uses 1.
		float sx = v.getWidth() > 0 ? v.getWidth() / 480f : 1f;
		float sy = v.getHeight() > 0 ? v.getHeight() / 320f : 1f;
		long now = SystemClock.uptimeMillis();
		// The half-step offset aims at the middle of the view pixels that map to logical (x, y).
		// For example, x = 240 with a scale of 2 gives 481, which scales back to 240.
		MotionEvent e = MotionEvent.obtain(now, now, action, x * sx + sx / 2, y * sy + sy / 2, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A tap at logical (x, y): down and up, then two frames to act on it. */
	protected void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(2);
	}

	/** Presses at (x1, y1), moves to (x2, y2) over a few frames, and releases there. */
	protected void drag(int x1, int y1, int x2, int y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		frames(1);
		for (int i = 1; i <= 4; i++) {
			// Four steps with integer division; the last one lands exactly on (x2, y2).
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
			frames(1);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		frames(2);
	}

	/** Taps the centre of a button. */
	protected void tap(com.tools.Button b) {
		tap(b.x + b.width / 2, b.y + b.height / 2);
	}

	/** From the start to the main menu, after the logo and the loading steps. */
	protected void toMainMenu() {
		reach(MainFSM.STATE_MAIN_MENU);
		frames(2);
	}

	/** Runs body while the bytes are served as the class-path resource name (Resources asks the context class loader first). */
	public static <T> T served(String name, byte[] data, Supplier<T> body) {
		Thread t = Thread.currentThread();
		ClassLoader old = t.getContextClassLoader();
		t.setContextClassLoader(new ClassLoader(old) {
			@Override
			public InputStream getResourceAsStream(String n) {
				// Only the named resource is replaced; every other lookup goes to the old loader.
				return n.equals(name) ? new ByteArrayInputStream(data) : super.getResourceAsStream(n);
			}
		});
		try {
			return body.get();
		} finally {
			// Restored even when body throws, so other tests get the old loader back.
			t.setContextClassLoader(old);
		}
	}
}
