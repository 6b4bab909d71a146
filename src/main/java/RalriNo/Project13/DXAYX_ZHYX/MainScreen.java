/*
 * Connects the engine's frame loop and touches to MainFSM. Each update first settles any purchase
 * request: it calls SMS.checkFee once and stores the byte result in MainFSM's stage or nuke field.
 * It then runs MainFSM's three update steps. Paint and the touch callbacks pass straight through
 * to MainFSM, and the back key acts only in the main menu. MainFSM gets this screen in the
 * constructor, which lets it set isPay and payType for the next update.
 */
package RalriNo.Project13.DXAYX_ZHYX;

import android.graphics.Typeface;

import cn.game189.sms.SMS;

import org.loon.framework.android.game.core.graphics.LFont;
import org.loon.framework.android.game.core.graphics.Screen;
import org.loon.framework.android.game.core.graphics.device.LGraphics;

/**
 * The screen the engine drives: each frame it runs MainFSM's input, state and logic updates and
 * hands a pending purchase to the billing SDK once; each paint it paints MainFSM.
 */
public class MainScreen extends Screen {
	/** The font every screen measures and places text with, 20 px high. */
	public static LFont font = new LFont("Dialog", Typeface.NORMAL, 20);

	/**
	 * Built in the constructor and never replaced here, so every callback below assumes it is set.
	 */
	public MainFSM mainFSM = null;

	/** Set by MainFSM to ask for a purchase: payType 0 buys the stages, 1 a nuke. */
	public boolean isPay = false;
	public int payType;

	public MainScreen() {
		mainFSM = new MainFSM(this);
	}

	@Override
	public void update() {
		if (isPay) {
			// Cleared before the check so each request reaches checkFee exactly once; another
			// purchase needs MainFSM to set isPay again.
			isPay = false;
			// Only payType 0 means the stages: every other value, not just 1, is charged as
			// "nuke", and the same test below picks which result field is written.
			byte __result = SMS.checkFee(payType == 0 ? "stage" : "nuke", MainActivity.instance)
					? MainFSM.PAY_RESULT_SUCCESS : MainFSM.PAY_RESULT_FAIL;
			if (payType == 0) {
				mainFSM.payResultStage = __result;
			} else {
				mainFSM.payResultClearScreenAndFullHp = __result;
			}
		}
		// The purchase result is stored before these steps, so MainFSM sees it in the same frame.
		mainFSM.inputUpdate();
		mainFSM.stateAndResUpdate();
		mainFSM.logicUpdate();
	}

	@Override
	public void paint(LGraphics g) {
		mainFSM.paintUpdate(g);
	}

	@Override
	public void onTouchDown(int x, int y) {
		mainFSM.onPointPress(x, y);
	}

	@Override
	public void onTouchMove(int x, int y) {
		mainFSM.onPointMove(x, y);
	}

	@Override
	public void onTouchUp(int x, int y) {
		mainFSM.onPointRelease(x, y);
	}

	/** Back in the main menu asks to exit; elsewhere it does nothing. */
	public void onBackKeyDown() {
		if (mainFSM.state == MainFSM.STATE_MAIN_MENU) {
			mainFSM.mainMenu.setState(MainMenu.STATE_EXIT);
		}
	}
}
