/*
 * Drives whole battles the way a player does, with taps and drags, and checks the game's numbers
 * as they change. The route runs from the main menu through the story or a saved stage, the stage
 * map and the tower chooser. The route helpers chain: toBattle calls fromStageMap, which calls
 * fromChooser, and play then waits out the start script and stage 0's guide, so each test begins
 * in GameLogic.STATE_NORMAL. build turns a map cell into a drop point against the current viewport
 * and returns the new tower, or null if the build was refused. seen reads a colour from one
 * painted frame, and prefs reads the saved progress.
 */
package RalriNo.Project13.DXAYX_ZHYX;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import cn.game189.sms.SMS;

import java.util.Arrays;

import org.junit.Test;
import org.loon.framework.android.game.core.graphics.LImage;
import org.loon.framework.android.game.core.graphics.device.LGraphics;

/**
 * Jobs 6 to 12 (battle, building, a built tower, the in-battle menu, the end of a battle, the nuke,
 * purchases), then the rules they rest on. Every battle is reached by taps from the main menu.
 */
public class BattleJobsTest extends GameTestBase {

	// ------------------------------------------------------------------ the player's route

	/** Main menu -> story (stage 0) or continue (saved stage) -> stage map -> chooser -> battle loaded. */
	private void toBattle(int stage, int... kinds) {
		toMainMenu();
		// Stage 0 takes the story path. A higher stage is first written into saved progress, so
		// battle mode offers continue, which opens the stage map at that stage.
		if (stage > 0) { // saved progress, as "continue" reads it
			fsm().playerInfo.currentStage = stage;
			fsm().playerInfo.saveData(PlayerInfo.RMS_DATA_LEVEL_AND_STAGE);
		}
		tap(fsm().mainMenu.btnBattleMode);
		if (stage == 0) {
			reach(MainFSM.STATE_3PICS);
			// Three taps on the story: the first turns a page, and later ones lead on to the stage
			// map.
			for (int i = 0; i < 3; i++) tap(240, 160);
		} else {
			tap(fsm().mainMenu.btnContinue);
		}
		fromStageMap(kinds);
	}

	/** Pages the stage's dialogue, fills the chooser's slots and starts the battle. */
	private void fromStageMap(int... kinds) {
		reach(MainFSM.STATE_STAGEMAP);
		// Stops once MainFSM leaves the stage map or has a next state pending (stateNext >= 0).
		// The limit of 20 pages means a stuck dialogue fails in the following reach instead of
		// looping forever.
		for (int i = 0; i < 20 && fsm().state == MainFSM.STATE_STAGEMAP && fsm().stateNext < 0; i++) {
			tap(240, 100);
			frames(12); // a shaking line pages on by itself
		}
		fromChooser(kinds);
	}

	private void fromChooser(int... kinds) {
		reach(MainFSM.STATE_CHOOSE_TOWER);
		// One frame in the chooser before its buttons are read and tapped.
		frames(1);
		for (int k : kinds) tap(fsm().towerChooser.btnTowers[k]);
		tap(fsm().towerChooser.btnOk);
		reach(MainFSM.STATE_GAME_LOGIC);
		// The battle loads over several frames, and its fields are used only after the loading
		// state is left, within 30 frames.
		framesUntil(() -> game().state != GameLogic.STATE_LOADING, 30);
	}

	/** Waits out the GAME_START script, pages stage 0's guide and returns in STATE_NORMAL. */
	private void play() {
		// Up to 80 frames for the GAME_START script, which takes the touches while it runs.
		framesUntil(() -> !game().scriptProcessor.isRunning(), 80);
		if (game().state == GameLogic.STATE_GUIDE) {
			// Only stage 0 shows the guide here. Three taps at its page point page through it to
			// the normal state.
			for (int i = 0; i < 3; i++) tap(377, 240);
		}
		frames(1);
		assertEquals(GameLogic.STATE_NORMAL, game().state);
	}

	private void battle(int stage, int... kinds) {
		toBattle(stage, kinds);
		play();
	}

	private int slotOf(int kind) {
		// The battle's tower buttons follow choosedTowers slot by slot, so a kind's index there is
		// its button; a kind that was not chosen fails the test.
		for (int i = 0; i < game().choosedTowers.length; i++) if (game().choosedTowers[i] == kind) return i;
		throw new AssertionError("tower " + kind + " not chosen");
	}

	/** Drags a tower button to one row below the map cell (col, row), then taps OK. */
	private Tower build(int kind, int col, int row) {
		GameLogic g = game();
		int n = g.towerContainer.size();
		com.tools.Button b = g.btnChoosedTowers[slotOf(kind)];
		// The drop point is the cell's pixel position minus the viewport, plus 16 across and 48
		// down, the centre of the cell one row below. For example, col 6, row 4 with the viewport
		// at 0 drops at (208, 176). The tower then stands on row 4, as job07 checks.
		drag(b.x + b.width / 2, b.y + b.height / 2,
				col * GameLogic.CELL_SIZE + 16 - g.map.getViewPortX(), row * GameLogic.CELL_SIZE + 48 - g.map.getViewPortY());
		assertEquals(GameLogic.STATE_SURE_TO_BUILD, g.state);
		tap(g.btnBuildOk);
		// The new tower is the one appended at the old size; the container does not grow when
		// money or population refuses the build.
		return g.towerContainer.size() > n ? g.towerContainer.get(n) : null;
	}

	private void tapTower(Tower t) {
		// The tower's centre in map pixels becomes a screen point by subtracting the viewport.
		tap(t.centerX - game().map.getViewPortX(), t.centerY - game().map.getViewPortY());
	}

	/** The colour of the last fill the screen paints over logical (x, y), as one frame paints it. */
	private int seen(int x, int y) {
		// An array, so the anonymous graphics can write to it; it stays 0 if no fill covers the
		// point.
		int[] colour = {0};
		activity.mainScreen.paint(new LGraphics(LImage.createImage(480, 320).getBitmap()) {
			@Override
			public void fillRect(int fx, int fy, int w, int h) {
				if (x >= fx && x < fx + w && y >= fy && y < fy + h) {
					// Alpha is masked off to compare with 0xRRGGBB constants. Later fills
					// overwrite earlier ones, so the topmost colour is kept.
					colour[0] = getColor().getARGB() & 0xFFFFFF;
				}
			}
		});
		return colour[0];
	}

	private SharedPreferences prefs() {
		return activity.getSharedPreferences("RMSALWAYS", Context.MODE_PRIVATE);
	}

	/** Five soldiers beside the entrance road of map 0 (all the money and population of level 0). */
	private void defendEntrance() {
		// Cols 3 to 7 on row 4. Each soldier costs 50 of the 250 start money and one of the 5
		// population, leaving 0 money, as job10 checks.
		for (int col = 3; col <= 7; col++) assertNotNull(build(0, col, 4));
	}

	/** After the defenders kill the last wave: the rank 1 message (430 score), then mission complete. */
	private void winStage0() {
		// Up to 1100 frames for all three waves to die; the first queued message is the rank 1
		// promotion.
		framesUntil(() -> !fsm().infoQueue.isEmpty(), 1100);
		assertEquals(Properties.LEVEL_UPDATE_WORDS[0], fsm().infoQueue.getFront());
		// Tapping the message away lets the battle go on to mission complete.
		tap(240, 160);
		framesUntil(() -> game().state == GameLogic.STATE_MISSIONCOMPLETE, 30);
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void job06Battle() {
		toBattle(0, 0, 1);
		GameLogic g = game();
		assertEquals(Arrays.asList("正在读取游戏数据", "正在加载地图", "正在初始化玩家信息", "正在初始化脚本", "OK"), fsm().loadingInfo);
		assertEquals(20, g.map.getMapColNumber());
		assertEquals(15, g.map.getMapRowNumber());
		assertEquals(3, g.teleporter.numOfWaves);
		assertEquals(2, g.btnChoosedTowers.length);
		assertEquals(10, g.userHp);
		assertEquals(250, g.userMoney);
		assertEquals(0, g.userPop);
		// the GAME_START script runs first: no logic, and the guide ignores taps
		assertTrue(g.scriptProcessor.isRunning());
		assertSame(g.script_GameStart, g.scriptProcessor.script);
		tap(377, 240);
		assertEquals(GameLogic.STATE_GUIDE, g.state);
		assertEquals(0, g.guideIndex);
		framesUntil(() -> !g.scriptProcessor.isRunning(), 80);
		tap(377, 240);
		tap(377, 240);
		assertEquals(2, g.guideIndex);
		tap(377, 240);
		assertEquals(GameLogic.STATE_NORMAL, g.state);
		// the countdown, then the first wave from the entrance
		assertEquals(1, g.teleporter.currentWave);
		assertTrue(g.enemyContainer.isEmpty());
		framesUntil(() -> !g.enemyContainer.isEmpty(), 110);
		Enemy first = g.enemyContainer.get(0);
		assertEquals(64, (int) first.locationX);
		assertEquals(96, (int) first.locationY);
		assertEquals(0x923624, seen(403, 260)); // its mark on the small map (cell 2,3)
		// dragging pans the map
		drag(300, 250, 200, 150);
		assertEquals(100, g.map.getViewPortX());
		assertEquals(100, g.map.getViewPortY());
		// the enemy walks the road to the exit, which costs HP
		framesUntil(() -> !g.enemyContainer.contains(first), 900);
		// An enemy that reaches the exit costs its kind's DAMAGE and leaves the container, ending
		// within a cell of (576, 384).
		assertEquals(10 - Enemy.DAMAGE[first.kindOfEnemy], g.userHp);
		assertTrue(Math.abs(first.locationX - 576) < 32 && Math.abs(first.locationY - 384) < 32);
		assertTrue(g.isHurtByEnemy);
	}

	@Test
	public void job07Building() {
		battle(0, 0, 1);
		GameLogic g = game();
		// dropped on the road: nothing is built
		com.tools.Button b = g.btnChoosedTowers[slotOf(0)];
		drag(b.x + b.width / 2, b.y + b.height / 2, 208, 112);
		assertEquals(GameLogic.STATE_NORMAL, g.state);
		assertTrue(g.towerContainer.isEmpty());
		// dropped below a land cell, confirmed with OK
		Tower t = build(0, 6, 4);
		assertNotNull(t);
		assertEquals(6, t.cellCol);
		assertEquals(4, t.cellRow);
		assertTrue(g.isCellOccupied(6, 4));
		// The soldier took 50 of the 250 and one population.
		assertEquals(200, g.userMoney);
		assertEquals(1, g.userPop);
		assertEquals(Tower.STATE_BUILDING, t.state);
		assertEquals(0xF39800, seen(420, 265)); // its mark on the small map
		framesUntil(() -> t.state == Tower.STATE_READY, 15);
		// the shooter kills the first wave as it passes; each kill pays money and score
		framesUntil(() -> g.teleporter.currentWave == 2, 400);
		// Three kills in the first wave pay 10 money and 40 score each, and no HP is lost.
		assertEquals(200 + 3 * 10, g.userMoney);
		assertEquals(3 * 40, fsm().playerInfo.currentBattleScore);
		assertEquals(10, g.userHp);
	}

	@Test
	public void job08BuiltTower() {
		battle(0, 0);
		GameLogic g = game();
		Tower t = build(0, 8, 5); // out of the soldier's reach from both roads
		framesUntil(() -> t.state == Tower.STATE_READY, 15);
		int money = g.userMoney;
		for (int level = 1; level <= 3; level++) {
			tapTower(t);
			assertEquals(GameLogic.STATE_UPGRADE_SELL, g.state);
			assertSame(t, g.pointingTower);
			// Upgrade price and time are read from row level-1, column 0 (the soldier's kind).
			int price = Tower.PRICE_UPGRADE[level - 1][0];
			tap(g.btnUpgrade);
			assertEquals(money -= price, g.userMoney);
			assertEquals(Tower.STATE_UPGRADING, t.state);
			int time = Tower.UPGRADE_TIME[level - 1][0] * 10;
			// UPGRADE_TIME counts in steps of 10 frames. Two frames before the end the level is
			// still the old one, and within 5 more frames it is the new one.
			frames(time - 2);
			assertEquals(level - 1, t.level);
			framesUntil(() -> t.state == Tower.STATE_READY, 5);
			assertEquals(level, t.level);
		}
		// level 3: no upgrade any more
		tapTower(t);
		// Taps 38 right of and 18 above the tower's centre. At level 3 this neither upgrades nor
		// costs money.
		tap(t.centerX + 38, t.centerY - 18);
		assertEquals(3, t.level);
		assertEquals(money, g.userMoney);
		// information
		tapTower(t);
		tap(g.btnInfo);
		assertEquals(Tower.getInformation(0), fsm().infoQueue.getFront());
		assertTrue(fsm().infoQueue.getFront().contains("Soldier"));
		tap(240, 160);
		assertTrue(fsm().infoQueue.isEmpty());
		// sell: refund at level 3, population back, cell free
		tapTower(t);
		tap(g.btnSell);
		// The refund is PRICE_SELL row 3 (the level) for kind 0: 120.
		assertEquals(money + Tower.PRICE_SELL[3][0], g.userMoney);
		assertEquals(120, Tower.PRICE_SELL[3][0]);
		assertEquals(0, g.userPop);
		assertTrue(g.towerContainer.isEmpty());
		assertFalse(g.isCellOccupied(8, 5));
	}

	@Test
	public void job09InBattleMenu() {
		battle(0, 0);
		GameLogic g = game();
		assertNotNull(build(0, 6, 4));
		tap(g.btnMenu);
		assertEquals(GameLogic.STATE_MENU_MAIN, g.state);
		// The teleporter's counter stands still while the menu is open.
		int count = g.teleporter.count;
		frames(10);
		assertEquals(count, g.teleporter.count); // the battle waits behind the menu
		tap(g.btnContinue);
		assertEquals(GameLogic.STATE_NORMAL, g.state);
		// options: music and sound switches
		tap(g.btnMenu);
		tap(g.btnOptions);
		assertEquals(GameLogic.STATE_MENU_OPTIONS, g.state);
		com.tools.SoundManager sound = fsm().commonSoundManager;
		tap(g.btnMusicOpenClose);
		assertFalse(sound.isMusicOn);
		tap(g.btnMusicOpenClose);
		assertTrue(sound.isMusicOn);
		tap(g.btnSoundOpenClose);
		assertFalse(sound.isSoundOn);
		tap(g.btnSoundOpenClose);
		assertTrue(sound.isSoundOn);
		tap(g.btnBack);
		assertEquals(GameLogic.STATE_MENU_MAIN, g.state);
		// help scrolls by dragging
		tap(g.btnHelp);
		assertEquals(GameLogic.STATE_MENU_HELP, g.state);
		drag(240, 250, 240, 150);
		// A 100 px upward drag scrolls help by exactly 100.
		assertEquals(100, g.helpYOffset);
		tap(g.btnBack);
		// back to the main menu and restart both ask first; "no" returns to the battle
		tap(g.btnBackToMain);
		assertEquals(GameLogic.STATE_MENU_EXIT, g.state);
		tap(g.btnNo);
		assertEquals(GameLogic.STATE_NORMAL, g.state);
		tap(g.btnMenu);
		tap(g.btnRestart);
		assertEquals(GameLogic.STATE_MENU_RESTART, g.state);
		tap(g.btnNo);
		assertEquals(GameLogic.STATE_NORMAL, g.state);
		assertEquals(1, g.towerContainer.size());
		// restart "yes": the tower chooser, then a fresh battle
		tap(g.btnMenu);
		tap(g.btnRestart);
		tap(g.btnYes);
		// Restarting goes back through the chooser, so the tower kind is picked again.
		fromChooser(0);
		play();
		assertTrue(g.towerContainer.isEmpty());
		assertEquals(250, g.userMoney);
		// back to the main menu "yes"
		tap(g.btnMenu);
		tap(g.btnBackToMain);
		tap(g.btnYes);
		reach(MainFSM.STATE_MAIN_MENU);
	}

	@Test
	public void job10EndOfBattle() {
		battle(0, 0);
		GameLogic g = game();
		g.userHp = 2; // a base already hurt: one more enemy at the exit ends it
		framesUntil(() -> g.state == GameLogic.STATE_GAMEOVER, 1000);
		assertEquals(0, g.userHp);
		// Restarting after game over also passes through the chooser, and the new battle starts
		// with 10 HP.
		tap(g.btnRestartSmall);
		fromChooser(0);
		play();
		assertEquals(10, g.userHp);
		defendEntrance();
		assertEquals(0, g.userMoney);
		// Waits until wave 3's enemies are out while the battle is still running, so an earlier
		// loss fails here.
		framesUntil(() -> g.teleporter.currentWave == 3 && !g.enemyContainer.isEmpty(), 700);
		assertEquals(GameLogic.STATE_NORMAL, g.state);
		winStage0();
		assertTrue(g.teleporter.isOver);
		assertEquals(10, g.userHp);
		// Money comes only from kills, since the builds spent every coin: 3 × 10 + 3 × 10 + 2 × 15
		// = 90. Score is 120 + 150 + 160 = 430.
		assertEquals(3 * 10 + 3 * 10 + 2 * 15, g.userMoney);
		assertEquals(3 * 40 + 3 * 50 + 2 * 80, fsm().playerInfo.currentBattleScore);
		// back to the menu keeps the money and the score
		tap(g.btnBackToMainSmall);
		reach(MainFSM.STATE_MAIN_MENU);
		// Saved on the way out: the 90 money carries to the next stage, and 430 heads the battle
		// score list.
		assertEquals(90, prefs().getInt("currentBattleModeMoney", -1));
		assertEquals(430, prefs().getInt("battleScore0", -1));
	}

	@Test
	public void job11Nuke() {
		battle(0, 0);
		GameLogic g = game();
		MainFSM f = fsm();
		// no stored nuke and the stages not bought: only the message
		tap(351, 300);
		assertFalse(g.isNukeEx);
		assertEquals("购买全部关卡后可开启购买核弹功能!", f.infoQueue.getFront());
		tap(240, 160);
		f.countBommNumber = 1; // one nuke in store
		g.userHp = 4;          // and a hurt base
		framesUntil(() -> g.enemyContainer.size() >= 2, 200);
		int money = g.userMoney;
		tap(351, 300);
		assertTrue(g.isNukeEx);
		assertEquals(0, f.countBommNumber);
		// The lowered count is saved at once under bommnumber.
		assertEquals(0, prefs().getInt("bommnumber", -1));
		framesUntil(() -> g.enemyContainer.isEmpty(), 100);
		// The nuke removes every enemy and restores HP to 10; each of at least two kills still
		// pays 10.
		assertEquals(10, g.userHp);
		assertTrue(g.userMoney >= money + 2 * 10);
		framesUntil(() -> !g.isNukeEx, 100);
		assertEquals(GameLogic.STATE_NORMAL, g.state);
	}

	@Test
	public void job12Purchases() {
		battle(0, 0);
		GameLogic g = game();
		PlayerInfo p = fsm().playerInfo;
		defendEntrance();
		winStage0();
		// stage 0's next stage is a purchase; unpaid, the flow stays
		tap(g.btnNextStage);
		frames(2);
		assertEquals(GameLogic.STATE_MISSIONCOMPLETE, g.state);
		assertEquals(MainFSM.STATE_GAME_LOGIC, fsm().state);
		assertEquals(0, p.currentStage);
		assertFalse(p.isPaiedStage);
		// paid: the next stage
		SMS.answerPaid(true);
		tap(g.btnNextStage);
		reach(MainFSM.STATE_STAGEMAP);
		assertEquals(1, p.currentStage);
		assertTrue(p.isPaiedStage);
		assertTrue(prefs().getBoolean("isPaiedStage", false));
		assertEquals(1, prefs().getInt("currentStage", -1));
		// Stage 0's earned money is saved with the purchase and added to the next battle's 250
		// start money.
		assertEquals(90, prefs().getInt("currentBattleModeMoney", -1));
		// stage 1: with no nuke in store a nuke is bought; unpaid, nothing happens
		SMS.answerPaid(false);
		fromStageMap(0);
		play();
		assertEquals(90 + 250, g.userMoney);
		framesUntil(() -> !g.enemyContainer.isEmpty(), 120);
		// With no nuke in store, the point asks for a nuke purchase. Unpaid, neither a nuke nor a
		// message follows.
		tap(351, 300);
		frames(2);
		assertFalse(g.isNukeEx);
		assertTrue(fsm().infoQueue.isEmpty());
		// paid: the nuke
		SMS.answerPaid(true);
		g.userHp = 5;
		tap(351, 300);
		frames(1);
		assertTrue(g.isNukeEx);
		framesUntil(() -> !g.isNukeEx, 100);
		assertTrue(g.enemyContainer.isEmpty());
		assertEquals(10, g.userHp);
	}

	// ------------------------------------------------------------------ rules

	/** Thrower, laser, effect generator and money generator, each where only it reaches the road. */
	@Test
	public void towersAttackByTheirLogicType() {
		toMainMenu();
		PlayerInfo p = fsm().playerInfo;
		p.currentBattleScore = 1800;   // rank 2: population 20
		p.currentBattleModeMoney = 500; // 750 to spend
		// Continues at saved stage 5 with kinds 1, 7, 9 and 11 in the chooser.
		battle(5, 1, 7, 9, 11);
		GameLogic g = game();
		Tower thrower = build(1, 3, 2);
		Tower laser = build(7, 3, 8);
		// A drag of 256 px upward moves the viewport down by 256, bringing rows 12 and 13 on
		// screen for the last two builds.
		drag(240, 280, 240, 24);
		assertEquals(256, g.map.getViewPortY());
		Tower rocket = build(9, 10, 13);
		Tower bank = build(11, 12, 12);
		assertNotNull(bank);
		assertEquals(4, g.towerContainer.size());
		int money = g.userMoney;
		// The four prices are taken off in build order: thrower, laser, effect generator, money
		// generator.
		assertEquals(750 - 80 - 220 - 250 - 150, money);
		// thrower: a projectile flies to the spot and hurts on landing
		framesUntil(() -> !g.projectileContainer.isEmpty(), 150);
		Projectile shot = g.projectileContainer.get(0);
		assertSame(thrower, shot.sender);
		Enemy e1 = shot.target;
		int hp = e1.hp;
		framesUntil(() -> !g.projectileContainer.contains(shot), 20);
		// Damage is power minus the target's defence, with POWER row 0 (level 0) indexed by kind.
		assertEquals(hp - (Tower.POWER[0][1] - e1.defence), e1.hp);
		// money generator: pays every cooldown, with no enemy near it
		framesUntil(() -> g.userMoney > money, 150);
		// The money generator pays POWER[0][11] and shows a MONEY_ADD effect at its own centre x.
		assertEquals(money + Tower.POWER[0][11], g.userMoney);
		assertTrue(g.effectContainer.stream().anyMatch(e -> e.kindOfEffect == Effect.MONEY_ADD && e.locationX == bank.centerX));
		// laser: a beam on its target, hurting every few frames
		framesUntil(() -> !g.laserContainer.isEmpty(), 200);
		assertSame(laser, g.laserContainer.get(0).tower);
		Enemy e2 = laser.target;
		int hp2 = e2.hp;
		// Six frames are enough for at least one laser hit.
		frames(6);
		assertTrue(e2.hp < hp2);
		// effect generator: an effect at the target that hurts after its delay
		framesUntil(() -> g.effectContainer.stream().anyMatch(e -> e.sender == rocket), 400);
		Effect blast = g.effectContainer.stream().filter(e -> e.sender == rocket).findFirst().get();
		Enemy e3 = blast.target;
		int hp3 = e3.hp;
		frames(5);
		// The blast does no harm for 5 frames and has hurt once by frame 13, with the same
		// power-minus-defence rule.
		assertEquals(hp3, e3.hp);
		frames(8);
		assertEquals(hp3 - (Tower.POWER[0][9] - e3.defence), e3.hp);
	}

	/** Price and population limit refuse a build with their messages; a promotion raises the limit. */
	@Test
	public void buildChecksAndRankPromotion() {
		toMainMenu();
		fsm().playerInfo.currentBattleScore = 390; // one kill short of rank 1
		battle(0, 0, 1);
		GameLogic g = game();
		assertNotNull(build(1, 4, 4));
		assertNotNull(build(1, 5, 4));
		assertNull(build(1, 6, 4)); // population 4 + 2 > 5
		assertEquals("超过人口上限", fsm().infoQueue.getFront());
		// Two throwers at 80 each leave 250 - 160 = 90.
		assertEquals(90, g.userMoney);
		tap(240, 160);
		assertNotNull(build(0, 6, 4));
		assertNull(build(0, 7, 4)); // 40 < 50
		assertEquals("金钱不足!", fsm().infoQueue.getFront());
		assertEquals(40, g.userMoney);
		assertEquals(5, g.userPop);
		tap(240, 160);
		// the first kill makes rank 1; its message holds the battle until tapped
		framesUntil(() -> !fsm().infoQueue.isEmpty(), 300);
		assertEquals(Properties.LEVEL_UPDATE_WORDS[0], fsm().infoQueue.getFront());
		assertEquals(1, fsm().playerInfo.getUserLevel());
		// The game's frame counter stops while the promotion message is up.
		int count = g.count;
		frames(5);
		assertEquals(count, g.count);
		tap(240, 160);
		// The kill's pay lifts money to at least 50, and rank 1's higher limit lets a sixth
		// population in.
		assertTrue(g.userMoney >= 50);
		assertNotNull(build(0, 7, 4)); // population 6 of 10
		assertEquals(6, g.userPop);
	}

	/** The last stage's next stage is the final screen; it opens challenge mode and a tap returns to the menu. */
	@Test
	public void lastStageLeadsToFinalScreen() {
		// Saved stage 7, the last stage, has a map 22 columns wide.
		battle(7, 0);
		GameLogic g = game();
		assertEquals(22, g.map.getMapColNumber());
		g.teleporter.isOver = true; // its four waves beaten
		framesUntil(() -> g.state == GameLogic.STATE_MISSIONCOMPLETE, 10);
		tap(g.btnNextStage);
		reach(MainFSM.STATE_FINAL);
		assertTrue(fsm().playerInfo.isChallengeModeOpen);
		assertTrue(prefs().getBoolean("isChallengeModeOpen", false));
		// Finishing the campaign resets the saved stage to 0.
		assertEquals(0, prefs().getInt("currentStage", -1));
		tap(240, 160);
		reach(MainFSM.STATE_MAIN_MENU);
		tap(fsm().mainMenu.btnChallengeMode);
		// Challenge mode now opens with no refusal message.
		assertTrue(fsm().infoQueue.isEmpty());
		reach(MainFSM.STATE_CHOOSE_TOWER);
		assertTrue(game().isChallengeMode);
	}
}
