/*
 * Keeps the player's saved progress in the Android SharedPreferences file "RMSALWAYS". The data
 * falls into four groups: top-five score tables for the two modes, stage/battle-score/money
 * progress, purchase flags, and a bomb count held on MainFSM. The constructor allocates the score
 * arrays, and init then opens the preferences and loads the score, progress and purchase groups;
 * the bomb group is read or written only on an explicit request. A finished game's score goes
 * through updateAndSaveScore, which picks the table from gameLogic.isChallengeMode, inserts the
 * score and commits. clearData resets one group and writes it back, and getUserLevel turns the
 * battle score into a rank index.
 */
package RalriNo.Project13.DXAYX_ZHYX;

import android.content.Context;
import android.content.SharedPreferences;

import com.altarex.base.Util;

public class PlayerInfo {
	MainFSM mainFSM;
	public SharedPreferences sp;
	SharedPreferences.Editor editor;

	public static final byte BATTLE_SCORE = 0, CHALLENGE_SCORE = 1;
	/**
	 * Group ids for saveData, loadData and clearData; RMS_DATA_SCORE shares the value 1 with
	 * CHALLENGE_SCORE, but the two are passed to different parameters.
	 */
	public static final byte RMS_DATA_SCORE = 1, RMS_DATA_LEVEL_AND_STAGE = 2,
			RMS_DATA_PAY = 3, RMS_DATA_BOMM = 4;
	public int[] challengeScore, battleScore;// 两种模式的积分，挑战，对战
	public int currentStage, currentBattleScore, currentChallengeScore,
			currentBattleModeMoney;
	public boolean isChallengeModeOpen, isPaiedMaxLevel, isPaiedStage;

	public static final byte SCORE_LENGTH = 5;

	public PlayerInfo(MainFSM mainFSM) {
		this.mainFSM = mainFSM;
		challengeScore = new int[SCORE_LENGTH];
		battleScore = new int[SCORE_LENGTH];
		init();
	}

	public void init() {
		sp = MainActivity.mainContext.getSharedPreferences("RMSALWAYS",
				Context.MODE_PRIVATE);
		// 初始数据
		loadData(RMS_DATA_SCORE);
		loadData(RMS_DATA_LEVEL_AND_STAGE);
		loadData(RMS_DATA_PAY);
	}

	/**
	 * Only the last slot is compared, on the assumption that it holds the table's lowest score; a
	 * score equal to it is not inserted, and a higher one overwrites it before the table is
	 * re-sorted.
	 */
	public void updateScore(int s, byte gameModeIndex) {
		int[] container;
		if (gameModeIndex == BATTLE_SCORE) {
			container = battleScore;
		} else if (gameModeIndex == CHALLENGE_SCORE) {
			container = challengeScore;
		} else {
			// Any mode index other than the two score constants is rejected.
			throw new IllegalArgumentException();
		}
		int lastIndex = container.length - 1;
		if (s > container[lastIndex]) {
			container[lastIndex] = s;
			if (gameModeIndex == BATTLE_SCORE) {
				// The sorted array from Util.arraySort is stored back into the field.
				battleScore = Util.arraySort(container);
			} else {
				challengeScore = Util.arraySort(container);
			}
		}
	}

	public void updateAndSaveScore() { // 更新成绩并保存
		if (mainFSM.gameLogic.isChallengeMode) {
			updateScore(currentChallengeScore, CHALLENGE_SCORE);
			saveData(RMS_DATA_SCORE);
		} else {
			updateScore(currentBattleScore, BATTLE_SCORE);
			saveData(RMS_DATA_SCORE);
		} 
	}

	// 存储数据
	public void saveData(byte index) {
		switch (index) {
		case RMS_DATA_SCORE:
			// Each case opens a fresh editor and ends with commit, so the group is written
			// synchronously before the method returns.
			editor = sp.edit();
			if (battleScore != null) {
				for (int i = 0; i < battleScore.length; i++) {
					editor.putInt("battleScore" + i, battleScore[i]);
				}
			} else {
				// clearData leaves the tables null; here they are recreated as zero-filled arrays,
				// so the stored entries become 0 and the fields are usable again.
				battleScore = new int[SCORE_LENGTH];
				for (int i = 0; i < battleScore.length; i++) {
					editor.putInt("battleScore" + i, battleScore[i]);
				}
			}
			if (challengeScore != null) {
				for (int i = 0; i < challengeScore.length; i++) {
					editor.putInt("challengeScore" + i, challengeScore[i]);
				}
			} else {
				challengeScore = new int[SCORE_LENGTH];
				for (int i = 0; i < challengeScore.length; i++) {
					editor.putInt("challengeScore" + i, challengeScore[i]);
				}
			}
			editor.commit();
			break;
		case RMS_DATA_LEVEL_AND_STAGE:
			editor = sp.edit();
			editor.putInt("currentStage", currentStage);
			editor.putInt("currentBattleScore", currentBattleScore);
			editor.putBoolean("isChallengeModeOpen", isChallengeModeOpen);
			editor.putInt("currentBattleModeMoney", currentBattleModeMoney);
			editor.commit();
			break;
		case RMS_DATA_PAY:
			editor = sp.edit();
			editor.putBoolean("isPaiedMaxLevel", isPaiedMaxLevel);
			editor.putBoolean("isPaiedStage", isPaiedStage);
			editor.commit();
			break;
		case RMS_DATA_BOMM:
			editor = sp.edit();
			// The bomb count lives on MainFSM rather than in this object; an unknown index writes
			// nothing.
			editor.putInt("bommnumber", mainFSM.countBommNumber);
			editor.commit();
		}
	}

	// 读取数据
	public void loadData(byte index) {
		switch (index) {
		case RMS_DATA_SCORE:
			// Keys run "battleScore0" to "battleScore4" and the same for challenge; missing keys
			// read as 0, so a first run yields all-zero tables.
			battleScore = new int[SCORE_LENGTH];
			challengeScore = new int[SCORE_LENGTH];
			for (int i = 0; i < SCORE_LENGTH; i++) {
				battleScore[i] = sp.getInt("battleScore" + i, 0);
				challengeScore[i] = sp.getInt("challengeScore" + i, 0);
			}
			break;
		case RMS_DATA_LEVEL_AND_STAGE:
			currentStage = sp.getInt("currentStage", 0);
			currentBattleScore = sp.getInt("currentBattleScore", 0);
			isChallengeModeOpen = sp.getBoolean("isChallengeModeOpen", false);
			currentBattleModeMoney = sp.getInt("currentBattleModeMoney", 0);
			break;
		case RMS_DATA_PAY:
			isPaiedMaxLevel = sp.getBoolean("isPaiedMaxLevel", false);
			isPaiedStage = sp.getBoolean("isPaiedStage", false);
			break;
		case RMS_DATA_BOMM:
			mainFSM.countBommNumber = sp.getInt("bommnumber", 0);
			break;
		}
	}

	// 清除数据
	public void clearData(byte index) {
		switch (index) {
		case RMS_DATA_SCORE:
			// Nulling both tables makes saveData take its zero-fill branch, which both persists
			// zeros and reallocates the arrays.
			battleScore = null;
			challengeScore = null;
			saveData(RMS_DATA_SCORE);
			break;
		case RMS_DATA_LEVEL_AND_STAGE:
			currentStage = 0;
			currentBattleScore = 0;
			currentBattleModeMoney = 0;
			isChallengeModeOpen = false;
			saveData(RMS_DATA_LEVEL_AND_STAGE);
			break;
		case RMS_DATA_PAY:
			isPaiedMaxLevel = false;
			isPaiedStage = false;
			saveData(RMS_DATA_PAY);
			break;
		}
	}

	/**
	 * Returns the highest index whose threshold the battle score reaches, stopping at the first
	 * one it misses; for example, 2000 gives 2, because 1800 ≤ 2000 < 3000. A paid max level skips
	 * the scan and returns the last index.
	 */
	public int getUserLevel() {
		int index = 0;
		if (isPaiedMaxLevel) {
			index = Properties.SCORE_LEVEL_TABLE.length - 1;
		} else {
			for (int i = 0; i < Properties.SCORE_LEVEL_TABLE.length; i++) { // 根据功勋获得当前等级
				if (currentBattleScore >= Properties.SCORE_LEVEL_TABLE[i]) {
					index = i;
				} else {
					break;
				}
			}
		}
		return index;
	}
}
