/*
 * Walks the menus the way a player does, with taps, drags and key events. After each step it
 * checks MainMenu's state, the saved preferences and the sound manager. Saved progress is arranged
 * by writing the RMSALWAYS preferences and then calling restart. restart destroys the activity and
 * builds a new one, so a new PlayerInfo reads those values. The helpers chain: toStory reaches the
 * first story page, toStageMap taps through it, toChooserFromMap pages the stage dialogue, and
 * battleReady waits out a battle's loading and start script.
 */
package RalriNo.Project13.DXAYX_ZHYX;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.altarex.map.Map;
import com.tools.Button;
import com.tools.SoundManager;
import com.tools.XmlData;

import org.junit.Test;
import org.loon.framework.android.game.core.graphics.LImage;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSoundPool;

/** Jobs 2-5 and 13-18: the menus, the story, the stage map, the tower chooser, scores, keys and sound. */
public class MenuJobsTest extends GameTestBase {

	@Test
	public void job02MainMenu() {
		toMainMenu();
		MainMenu m = fsm().mainMenu;
		SoundManager s = sound();
		// The sound box starts checked. Unchecking turns off both sound and music and stops the
		// player, and checking again restores all three.
		assertTrue(m.chkSound.isChecked);
		tapCheckBox();
		assertFalse(s.isSoundOn);
		assertFalse(s.isMusicOn);
		assertFalse(s.playerMusic.isPlaying());
		assertFalse(m.chkSound.isChecked);
		tapCheckBox();
		assertTrue(s.isSoundOn);
		assertTrue(s.isMusicOn);
		assertTrue(s.playerMusic.isPlaying());
		assertTrue(m.chkSound.isChecked);
		// Rank, help and options each open a sub-state that the back button closes.
		Button[] opens = {m.btnRank, m.btnHelp, m.btnOptions};
		byte[] states = {MainMenu.STATE_SCORE, MainMenu.STATE_HELP, MainMenu.STATE_OPTIONS};
		for (int i = 0; i < opens.length; i++) {
			tap(opens[i]);
			assertEquals(states[i], m.state);
			tap(m.btnBack);
			assertEquals(MainMenu.STATE_MAIN, m.state);
		}
		tap(m.btnBattleMode);
		reach(MainFSM.STATE_3PICS);
	}

	@Test
	public void job03BattleMode() {
		// No progress: the story, a tap turns a page, the text also rolls on by itself, after page 2 the map.
		toStory();
		// A tap turns page 0 to page 1, and page 2 follows without a tap within 400 frames.
		assertEquals(0, fsm().currentPage);
		tap(240, 160);
		assertEquals(1, fsm().currentPage);
		framesUntil(() -> fsm().currentPage == 2, 400);
		tap(240, 160);
		reach(MainFSM.STATE_STAGEMAP);
		assertEquals(0, fsm().stageMap.currentStage);

		// Progress saved by an earlier run: restart or continue.
		prefs().edit().putInt("currentStage", 2).putInt("currentBattleModeMoney", 500).putInt("bommnumber", 3).commit();
		restart();
		MainMenu m = fsm().mainMenu;
		tap(m.btnBattleMode);
		// With a saved stage, battle mode asks restart or continue before anything else.
		assertEquals(MainMenu.STATE_RESTART_OR_CONTINUE, m.state);
		tap(m.btnBack);
		assertEquals(MainMenu.STATE_MAIN, m.state);
		tap(m.btnBattleMode);
		tap(m.btnRestart);
		assertEquals(MainMenu.STATE_SURE_TO_RESTART, m.state);
		tap(m.btnNo);
		assertEquals(MainMenu.STATE_RESTART_OR_CONTINUE, m.state);
		// Back from the restart question returns to the choice, not to the main menu.
		tap(m.btnRestart);
		tap(m.btnBack);
		assertEquals(MainMenu.STATE_RESTART_OR_CONTINUE, m.state);
		tap(m.btnContinue);
		reach(MainFSM.STATE_STAGEMAP);
		PlayerInfo p = fsm().playerInfo;
		assertEquals(2, p.currentStage);
		assertEquals(500, p.currentBattleModeMoney);
		// Continue loads the saved stage, money and nuke count.
		assertEquals(3, fsm().countBommNumber);
		assertEquals(2, fsm().stageMap.currentStage);

		// Restart, yes: the progress is cleared and the story plays.
		tap(fsm().stageMap.btnBack);
		reach(MainFSM.STATE_MAIN_MENU);
		tap(m.btnBattleMode);
		tap(m.btnRestart);
		tap(m.btnYes);
		reach(MainFSM.STATE_3PICS);
		// Yes clears stage and money both in memory and in the preferences.
		assertEquals(0, p.currentStage);
		assertEquals(0, p.currentBattleModeMoney);
		assertEquals(0, prefs().getInt("currentStage", -1));
		assertEquals(0, prefs().getInt("currentBattleModeMoney", -1));
	}

	@Test
	public void job04StageMap() {
		toStageMap();
		tap(fsm().stageMap.btnBack);
		reach(MainFSM.STATE_MAIN_MENU);
		toStageMap();
		StageMap sm = fsm().stageMap;
		// <dialog_0> of dialog.bmt: talkers 1, 0, 3 (the shake), 2.
		assertEquals(0, sm.dialog.getStatementIndex());
		assertEquals(1, sm.dialog.getCurrentTalkerIndex());
		tap(240, 160);
		assertEquals(0, sm.dialog.getCurrentTalkerIndex());
		tap(240, 160);
		assertEquals(3, sm.dialog.getCurrentTalkerIndex());
		assertTrue(sm.isShaking);
		assertNotEquals(0, sm.shakeScreenX);
		tap(240, 160); // ignored while the map shakes
		assertEquals(2, sm.dialog.getStatementIndex());
		framesUntil(() -> !sm.isShaking, 20);
		assertEquals(0, sm.shakeScreenX);
		// When the shake ends, the dialogue pages on by itself to statement 3.
		assertEquals(3, sm.dialog.getStatementIndex());
		assertEquals(2, sm.dialog.getCurrentTalkerIndex());
		tap(240, 160);
		reach(MainFSM.STATE_CHOOSE_TOWER);
		assertFalse(game().isChallengeMode);

		// A map made by create shares the loaded art and back button.
		StageMap made = StageMap.create(fsm());
		made.paint(LImage.createImage(480, 320).getLGraphics());
		// Pressing one pixel inside the new map's back button moves the shared MainFSM to the main
		// menu.
		made.pointPressed(made.btnBack.x + 1, made.btnBack.y + 1);
		reach(MainFSM.STATE_MAIN_MENU);
	}

	@Test
	public void job05TowerChooser() {
		toChooser();
		TowerChooser tc = fsm().towerChooser;
		// Stage 0's slot count comes from AVALIABLE_SPACES[0], two as the arrays below show. A
		// tower not choosable in stage 0 shows the lock image as its text.
		assertEquals(Properties.AVALIABLE_SPACES[0], tc.choosedTowers.length);
		for (int i = 0; i < TowerChooser.NUM_OF_TOWERS; i++) {
			assertEquals("lock on tower " + i, !Properties.TOWERS_CHOOSABLE[0][i], tc.btnTowers[i].imgButtonText == tc.imgButtonLock);
		}
		tap(tc.btnOk); // no tower chosen: stays
		assertEquals(MainFSM.STATE_CHOOSE_TOWER, fsm().state);
		assertFalse(fsm().isFading);
		tap(tc.btnBack);
		reach(MainFSM.STATE_MAIN_MENU);

		toChooser();
		tap(tc.btnTowers[2]); // locked
		// 127 marks an empty slot, and tapping a locked tower leaves the slots unchanged.
		assertArrayEquals(new byte[] {127, 127}, tc.choosedTowers);
		tap(tc.btnTowers[1]);
		assertArrayEquals(new byte[] {1, 127}, tc.choosedTowers);
		assertEquals(1, tc.currentChoosedTower);
		assertSame(tc.imgButtonTowerChoosed[1], tc.btnTowers[1].imgButtonUp);
		// Tapping a chosen tower again removes it and restores its normal image.
		tap(tc.btnTowers[1]);
		assertArrayEquals(new byte[] {127, 127}, tc.choosedTowers);
		assertSame(tc.imgButtonTower[1], tc.btnTowers[1].imgButtonUp);
		tap(tc.btnTowers[1]);
		tap(tc.btnTowers[0]);
		// Chosen kinds are kept in ascending order whatever the tap order: 1 then 0 gives {0, 1}.
		assertArrayEquals(new byte[] {0, 1}, tc.choosedTowers);
		assertEquals(0, tc.currentChoosedTower);
		tap(tc.btnChoosedTowers[0]); // a filled slot empties
		// Emptying slot 0 moves the remaining kind into it.
		assertArrayEquals(new byte[] {1, 127}, tc.choosedTowers);
		tap(tc.btnOk);
		reach(MainFSM.STATE_GAME_LOGIC);
		// The battle receives only the filled slots.
		assertArrayEquals(new byte[] {1}, game().choosedTowers);

		// A chooser made by create shares the loaded images and buttons.
		TowerChooser made = TowerChooser.create(fsm());
		made.paint(LImage.createImage(480, 320).getLGraphics());
		made.pointPressed(made.btnTowers[0].x + 1, made.btnTowers[0].y + 1);
		assertEquals(0, made.currentChoosedTower);
		assertNotNull(made.btnOk);
	}

	@Test
	public void job13ChallengeMode() {
		toMainMenu();
		tap(fsm().mainMenu.btnChallengeMode);
		// Without the campaign finished, challenge mode only queues this message, and no fade
		// starts.
		assertEquals("必须打通战役模式才能开启挑战模式", fsm().infoQueue.getFront());
		assertEquals(MainFSM.STATE_MAIN_MENU, fsm().state);
		assertFalse(fsm().isFading);
		tap(240, 160);
		assertTrue(fsm().infoQueue.isEmpty());

		// The last stage saves isChallengeModeOpen; the next run's PlayerInfo holds it.
		prefs().edit().putBoolean("isChallengeModeOpen", true).commit();
		restart();
		assertTrue(fsm().playerInfo.isChallengeModeOpen);
		tap(fsm().mainMenu.btnChallengeMode);
		reach(MainFSM.STATE_CHOOSE_TOWER);
		TowerChooser tc = fsm().towerChooser;
		assertTrue(game().isChallengeMode);
		// Challenge mode gives six slots and no locks.
		assertEquals(6, tc.choosedTowers.length);
		for (int i = 0; i < TowerChooser.NUM_OF_TOWERS; i++) {
			assertNull("no lock on tower " + i, tc.btnTowers[i].imgButtonText);
		}
		tap(tc.btnTowers[11]);
		tap(tc.btnTowers[6]);
		assertArrayEquals(new byte[] {6, 11, 127, 127, 127, 127}, tc.choosedTowers);
		tap(tc.btnOk);
		reach(MainFSM.STATE_GAME_LOGIC);
		battleReady(GameLogic.STATE_CHALLENGEMODE_INFO);
		GameLogic g = game();
		assertArrayEquals(new byte[] {6, 11}, g.choosedTowers);
		// The challenge battle uses its own map and wave data; fresh loads of the same files must
		// match it.
		Map own = Map.createMap("res/raw/map_challengemode.sce", "res/drawable/mapimage2.png", 480, 320);
		assertEquals(own.getMapColNumber(), g.map.getMapColNumber());
		assertEquals(own.getMapRowNumber(), g.map.getMapRowNumber());
		assertArrayEquals(XmlData.loadData("res/raw/datas_challengemode.dat").getIntDataArray(2), g.teleporter.datasHp);
		assertEquals(250, g.userMoney);
		tap(g.btnStartBattle);
		assertEquals(GameLogic.STATE_NORMAL, g.state);
	}

	@Test
	public void job14Rank() {
		SharedPreferences.Editor e = prefs().edit().putBoolean("isChallengeModeOpen", true);
		// Five scores per list in descending order, written before the restart so PlayerInfo loads
		// them.
		int[] battle = {900, 700, 500, 300, 100}, challenge = {800, 600, 400, 200, 0};
		for (int i = 0; i < PlayerInfo.SCORE_LENGTH; i++) {
			e.putInt("battleScore" + i, battle[i]).putInt("challengeScore" + i, challenge[i]);
		}
		e.commit();
		restart();
		MainMenu m = fsm().mainMenu;
		tap(m.btnRank);
		assertEquals(MainMenu.STATE_SCORE, m.state);
		assertArrayEquals(battle, fsm().playerInfo.battleScore);
		assertArrayEquals(challenge, fsm().playerInfo.challengeScore);
		tap(m.btnBack);

		// A challenge ends with 500 points (arranged: kills would take long) and is lost.
		tap(m.btnChallengeMode);
		reach(MainFSM.STATE_CHOOSE_TOWER);
		tap(fsm().towerChooser.btnTowers[0]);
		tap(fsm().towerChooser.btnOk);
		reach(MainFSM.STATE_GAME_LOGIC);
		battleReady(GameLogic.STATE_CHALLENGEMODE_INFO);
		tap(game().btnStartBattle);
		fsm().playerInfo.currentChallengeScore = 500;
		game().userHp = 0;
		// Zero HP ends the challenge within 10 frames.
		framesUntil(() -> game().state == GameLogic.STATE_GAMEOVER, 10);
		frames(2);
		tap(game().btnBackToMainSmall); // records the score
		reach(MainFSM.STATE_MAIN_MENU);

		restart();
		tap(fsm().mainMenu.btnRank);
		assertArrayEquals(battle, fsm().playerInfo.battleScore);
		// 500 goes in between 600 and 400, and the lowest score, 0, drops off the five.
		assertArrayEquals(new int[] {800, 600, 500, 400, 200}, fsm().playerInfo.challengeScore);
	}

	@Test
	public void job15HelpAndOptions() {
		toMainMenu();
		MainMenu m = fsm().mainMenu;
		tap(m.btnHelp);
		assertEquals(MainMenu.STATE_HELP, m.state);
		assertEquals(0, m.helpYOffset);
		drag(240, 250, 240, 150);
		int down = m.helpYOffset;
		assertTrue("help scrolled by " + down, down > 0);
		drag(240, 100, 240, 150);
		// A 50 px downward drag scrolls back by 50.
		assertEquals(down - 50, m.helpYOffset);
		drag(240, 60, 240, 280);
		frames(1);
		// A drag far past the top stops the offset at 0.
		assertEquals(0, m.helpYOffset);
		tap(m.btnBack);

		tap(m.btnOptions);
		assertEquals(MainMenu.STATE_OPTIONS, m.state);
		SoundManager s = sound();
		tap(m.btnMusicOpenClose);
		assertFalse(s.isMusicOn);
		assertFalse(s.playerMusic.isPlaying());
		assertTrue(s.isSoundOn);
		tap(m.btnMusicOpenClose);
		assertTrue(s.isMusicOn);
		assertTrue(s.playerMusic.isPlaying());
		tap(m.btnSoundOpenClose);
		assertFalse(s.isSoundOn);
		assertTrue(s.isMusicOn);
		// btnSound and btnMusic switch the same way: here sound comes back on, and below music
		// goes off.
		tap(m.btnSound);
		assertTrue(s.isSoundOn);
		// The switches are independent: with music off, switching sound off and on leaves it silent.
		tap(m.btnMusic);
		tap(m.btnSoundOpenClose);
		tap(m.btnSoundOpenClose);
		assertTrue(s.isSoundOn);
		assertFalse(s.isMusicOn);
		assertFalse(s.playerMusic.isPlaying());
		tap(m.btnBack);
		assertEquals(MainMenu.STATE_MAIN, m.state);
	}

	@Test
	public void job16MoreGames() {
		toMainMenu();
		tap(fsm().mainMenu.btnMore);
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertNotNull(i);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		// More games opens the VIEW intent with the fixed address.
		assertEquals("http://portal.example", i.getDataString());
	}

	@Test
	public void job17Keys() {
		toMainMenu();
		MainMenu m = fsm().mainMenu;
		// Back in the main menu asks to exit, and "no" leaves the activity running.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(MainMenu.STATE_EXIT, m.state);
		tap(m.btnNo);
		assertEquals(MainMenu.STATE_MAIN, m.state);
		assertFalse(activity.isFinishing());

		SoundManager s = sound();
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		// Each volume key moves the volume by 0.1 from 1.0 and sets the music player's level too.
		assertEquals(0.8f, s.volume, 0.001f);
		assertEquals(0.8f, shadowOf(s.playerMusic).getLeftVolume(), 0.001f);
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(0.9f, s.volume, 0.001f);
		assertEquals(0.9f, shadowOf(s.playerMusic).getLeftVolume(), 0.001f);

		key(KeyEvent.KEYCODE_BACK);
		assertEquals(MainMenu.STATE_EXIT, m.state);
		tap(m.btnYes);
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		// Destroying the activity releases the music player and clears the field.
		assertNull(s.playerMusic);

		// Keys that come before onMain has made the screen.
		MainActivity early = Robolectric.buildActivity(MainActivity.class).get();
		early.onVolumeUpPressed();
		early.onVolumeDownPressed();
		early.onBackKeyDown();
	}

	@Test
	public void job18Sound() {
		toMainMenu();
		SoundManager s = sound();
		ShadowSoundPool pool = shadowOf(s.playerSound);
		assertTrue(pool.wasResourcePlayed(R.raw.sound_missilefire)); // the loading screen's shot
		assertMusic(R.raw.sound_menubackgroundmusic);
		MainMenu m = fsm().mainMenu;
		tapCheckBox(); // sound off: a button click is silent
		pool.clearPlayed();
		tap(m.btnRank);
		assertFalse(pool.wasResourcePlayed(R.raw.sound_popup));
		tap(m.btnBack);
		tapCheckBox();
		tap(m.btnBattleMode);
		// With sound back on, the battle mode click plays the popup sound.
		assertTrue(pool.wasResourcePlayed(R.raw.sound_popup));
		reach(MainFSM.STATE_3PICS);
		// The story, stage map and chooser share one music track, and the battle switches to its
		// own once loading ends.
		assertMusic(R.raw.sound_worldmapbackgroundmusic);
		for (int i = 0; i < 3; i++) {
			tap(240, 160);
		}
		reach(MainFSM.STATE_STAGEMAP);
		assertMusic(R.raw.sound_worldmapbackgroundmusic);
		toChooserFromMap();
		assertMusic(R.raw.sound_worldmapbackgroundmusic);
		tap(fsm().towerChooser.btnTowers[0]);
		tap(fsm().towerChooser.btnOk);
		reach(MainFSM.STATE_GAME_LOGIC);
		framesUntil(() -> game().state != GameLogic.STATE_LOADING, 30);
		assertMusic(R.raw.sound_backgroundmusic);
	}

	// ------------------------------------------------------------------ helpers

	private SoundManager sound() {
		return fsm().commonSoundManager;
	}

	private void assertMusic(int resId) {
		MediaPlayer mp = sound().playerMusic;
		assertNotNull("music player", mp);
		assertEquals(resId, shadowOf(mp).getSourceResId());
		assertTrue(mp.isPlaying());
	}

	private SharedPreferences prefs() {
		return activity.getSharedPreferences("RMSALWAYS", Context.MODE_PRIVATE);
	}

	/** Ends this run and starts the program again (a new MainActivity and PlayerInfo), up to the main menu. */
	private void restart() {
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		toMainMenu();
	}

	/** Runs the battle's loading and its start banner (a script that takes the touches while it runs). */
	private void battleReady(byte state) {
		// The null check covers the frames before the battle has a script processor.
		framesUntil(() -> game().state == state && game().scriptProcessor != null && !game().scriptProcessor.isRunning(), 200);
		frames(1);
	}

	private void key(int code) {
		// A down and an up, as from a device, then two frames for the game to act on them.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		frames(2);
	}

	private void tapCheckBox() {
		com.tools.CheckBox c = fsm().mainMenu.chkSound;
		tap(c.x + c.width / 2, c.y + c.height / 2);
	}

	/** From the start (or the main menu) with no progress: battle mode, to the story's first page. */
	private void toStory() {
		toMainMenu();
		tap(fsm().mainMenu.btnBattleMode);
		reach(MainFSM.STATE_3PICS);
	}

	private void toStageMap() {
		toStory();
		for (int i = 0; i < 3; i++) {
			tap(240, 160);
		}
		reach(MainFSM.STATE_STAGEMAP);
	}

	/** Pages through the stage's dialogue until the tower chooser. */
	private void toChooserFromMap() {
		// Stops at the chooser, or once it is pending as the next state, after at most 20 pages.
		for (int i = 0; i < 20 && fsm().state != MainFSM.STATE_CHOOSE_TOWER && fsm().stateNext != MainFSM.STATE_CHOOSE_TOWER; i++) {
			tap(240, 160);
			frames(12);
		}
		reach(MainFSM.STATE_CHOOSE_TOWER);
	}

	private void toChooser() {
		toStageMap();
		toChooserFromMap();
	}
}
