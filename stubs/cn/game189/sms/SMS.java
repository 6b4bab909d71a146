// Plain stand-in for the SMS billing SDK, written for this project; not the real library.
// checkFee answers unpaid (false) unless a test has called answerPaid(true). No setting, system
// property or start option can make it answer paid; only that call does.
package cn.game189.sms;

import android.app.Activity;

public class SMS {
	private static boolean paid = false;

	public static void gameStart(Activity activity) {
	}

	public static void gameExit(Activity activity) {
	}

	public static boolean checkFee(String feeName, Activity activity) {
		return paid;
	}

	public static void answerPaid(boolean paid) {
		SMS.paid = paid;
	}
}
