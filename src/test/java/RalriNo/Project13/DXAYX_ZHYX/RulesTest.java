/*
 * Exercises the game's own rules against the shared GameTestBase fixture, where fsm() and game()
 * give the live state machine and battle logic and each test sets their fields directly before
 * asserting. The PlayerInfo tests round-trip scores and progress through SharedPreferences, then
 * build a fresh PlayerInfo, whose constructor reads back what was saved. The enemy tests call
 * toMainMenu first and then go through enemyInBattle, which resets the battle containers before
 * adding one enemy, so each assertion sees only the enemies that test built. The rest check
 * squared tower ranges, y-sorted painting, viewport clamping and land cells on the map, and script
 * parsing and timing.
 */
package RalriNo.Project13.DXAYX_ZHYX;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import com.altarex.map.Map;
import com.raldabex.Instruction;
import com.raldabex.Script;
import com.raldabex.ScriptProcessor;
import com.tools.StaticFunctions;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.loon.framework.android.game.core.graphics.LImage;
import org.loon.framework.android.game.core.graphics.device.LGraphics;

/** Rules of the game's own classes (scores and progress, enemies, towers, drawing order, map, script). */
public class RulesTest extends GameTestBase {

	// ---------------------------------------------------------------- PlayerInfo

	@Test
	public void scoreTablesKeepTheFiveBestDescending() {
		// The table holds five entries, and after five inserts in mixed order it must read highest
		// first.
		PlayerInfo p = fsm().playerInfo;
		for (int s : new int[] { 300, 100, 500, 200, 400 }) {
			p.updateScore(s, PlayerInfo.BATTLE_SCORE);
		}
		assertArrayEquals(new int[] { 500, 400, 300, 200, 100 }, p.battleScore);
		// 50 is below the lowest entry, so it is dropped; 250 lands between 300 and 200 and pushes
		// 100 out.
		p.updateScore(50, PlayerInfo.BATTLE_SCORE);
		p.updateScore(250, PlayerInfo.BATTLE_SCORE);
		assertArrayEquals(new int[] { 500, 400, 300, 250, 200 }, p.battleScore);
		// Battle scores never reach the challenge table, which stays all zeros.
		assertArrayEquals(new int[5], p.challengeScore);
		// Only BATTLE_SCORE and CHALLENGE_SCORE are accepted as kinds; any other byte, here 2, is
		// rejected.
		assertThrows(IllegalArgumentException.class, () -> p.updateScore(1, (byte) 2));
	}

	@Test
	public void updateAndSaveScoreFilesTheCurrentModesScoreAcrossRuns() {
		PlayerInfo p = fsm().playerInfo;
		// Both current scores are set, but each updateAndSaveScore call files only the score of
		// the mode that isChallengeMode names at that moment.
		p.currentBattleScore = 900;
		p.currentChallengeScore = 700;
		game().isChallengeMode = true;
		p.updateAndSaveScore();
		game().isChallengeMode = false;
		p.updateAndSaveScore();
		// A new PlayerInfo reloads from storage, so its tables show what survived between runs:
		// 900 alone in the battle table and 700 alone in the challenge table.
		PlayerInfo next = new PlayerInfo(fsm());
		assertArrayEquals(new int[] { 900, 0, 0, 0, 0 }, next.battleScore);
		assertArrayEquals(new int[] { 700, 0, 0, 0, 0 }, next.challengeScore);
	}

	@Test
	public void userLevelIsTheLastMeritThresholdReachedOrTheTopWhenPaid() {
		PlayerInfo p = fsm().playerInfo;
		// Each pair is merit and expected level, with boundaries tried on both sides: 399 stays at
		// 0 while 400 reaches 1, and everything from 35000 up stays at 9.
		int[][] cases = { { 0, 0 }, { 399, 0 }, { 400, 1 }, { 1799, 1 }, { 1800, 2 }, { 34999, 8 }, { 35000, 9 },
				{ 1000000, 9 } };
		for (int[] c : cases) {
			p.currentBattleScore = c[0];
			assertEquals("merit " + c[0], c[1], p.getUserLevel());
		}
		p.currentBattleScore = 0;
		// Paying for the top level overrides merit: even with a score of 0 the level is the last
		// index of SCORE_LEVEL_TABLE.
		p.isPaiedMaxLevel = true;
		assertEquals(Properties.SCORE_LEVEL_TABLE.length - 1, p.getUserLevel());
	}

	@Test
	public void progressSavesLoadsAndClearsInTheRmsAlwaysPreferences() {
		PlayerInfo p = fsm().playerInfo;
		p.currentStage = 3;
		p.currentBattleScore = 1800;
		p.isChallengeModeOpen = true;
		p.currentBattleModeMoney = 420;
		// Each saveData kind stores its own group of fields, so every group is saved separately
		// before anything is read back.
		p.saveData(PlayerInfo.RMS_DATA_LEVEL_AND_STAGE);
		p.isPaiedStage = true;
		p.saveData(PlayerInfo.RMS_DATA_PAY);
		p.updateScore(640, PlayerInfo.CHALLENGE_SCORE);
		p.saveData(PlayerInfo.RMS_DATA_SCORE);
		fsm().countBommNumber = 2;
		p.saveData(PlayerInfo.RMS_DATA_BOMM);
		// The stage is read straight from the private "RMSALWAYS" preferences, which shows where
		// saveData writes.
		SharedPreferences sp = activity.getSharedPreferences("RMSALWAYS", Context.MODE_PRIVATE);
		assertEquals(3, sp.getInt("currentStage", -1));

		// The live nuke count is reset so the reload below can show whether the constructor
		// restores it.
		fsm().countBommNumber = 0;
		PlayerInfo q = new PlayerInfo(fsm());
		assertEquals(3, q.currentStage);
		assertEquals(1800, q.currentBattleScore);
		assertTrue(q.isChallengeModeOpen);
		assertEquals(420, q.currentBattleModeMoney);
		assertTrue(q.isPaiedStage);
		// Only isPaiedStage was set, so isPaiedMaxLevel must come back false.
		assertFalse(q.isPaiedMaxLevel);
		assertEquals(640, q.challengeScore[0]);
		assertEquals(0, fsm().countBommNumber); // nukes load only when asked for
		q.loadData(PlayerInfo.RMS_DATA_BOMM);
		assertEquals(2, fsm().countBommNumber);

		// Clearing each kind removes the stored values, so a PlayerInfo built afterwards starts
		// from zeros and false.
		q.clearData(PlayerInfo.RMS_DATA_LEVEL_AND_STAGE);
		q.clearData(PlayerInfo.RMS_DATA_PAY);
		q.clearData(PlayerInfo.RMS_DATA_SCORE);
		assertArrayEquals(new int[5], q.challengeScore); // the tables stay usable in memory
		PlayerInfo r = new PlayerInfo(fsm());
		assertEquals(0, r.currentStage);
		assertEquals(0, r.currentBattleScore);
		assertFalse(r.isChallengeModeOpen);
		assertEquals(0, r.currentBattleModeMoney);
		assertFalse(r.isPaiedStage);
		assertArrayEquals(new int[5], r.challengeScore);
	}

	// ---------------------------------------------------------------- Enemy

	private Enemy enemyInBattle(int kind, int hp, int defence) {
		// Fresh containers on every call make the enemy built here the only one in the battle.
		GameLogic g = game();
		g.enemyContainer = new ArrayList<Enemy>();
		g.ySortContainer = new YSortArrayList();
		g.effectContainer = new ArrayList<Effect>();
		// Enemy data must be loaded before create; the stats it supplies are then overwritten with
		// known values so the damage and reward arithmetic below is predictable.
		Enemy.loadData("res/raw/datas_enemy.dat");
		Enemy e = Enemy.create(g, (byte) kind, 64, 96, (byte) 4);
		e.hp = e.maxHp = hp;
		e.defence = defence;
		e.moneyReward = 10;
		e.scoreReward = 40;
		// buildEnemy adds the enemy to the battle containers that its death later removes it from.
		g.buildEnemy(e);
		return e;
	}

	@Test
	public void hurtTakesPowerOverDefenceButAtLeastOne() {
		toMainMenu();
		Enemy e = enemyInBattle(0, 30, 8);
		// Damage is power minus defence, with a floor of 1: 20 against 8 takes 12 (30 to 18), 8
		// against 8 would be 0 so it takes 1, and 3 against 8 also takes 1.
		e.hurt(20);
		assertEquals(18, e.hp);
		e.hurt(8);
		assertEquals(17, e.hp);
		e.hurt(3);
		assertEquals(16, e.hp);
		// Ignoring defence takes the full 10, leaving 6, and the enemy is still alive in the
		// container.
		e.hurtWithoutDefence(10);
		assertEquals(6, e.hp);
		assertTrue(game().enemyContainer.contains(e));

		Enemy weak = enemyInBattle(0, 30, 8); // a hit that weakens by half: defence 4 from that hit on
		// After a 50 percent weakening, defence 8 counts as 4, so a 20 hit takes 16 and leaves 14.
		weak.defenceWeaken(50, 10);
		weak.hurt(20);
		assertEquals(14, weak.hp);

		Enemy shell = enemyInBattle(6, 30, 8); // Shellback: immune to defence-ignoring hits
		assertTrue(shell.noIgnoreDefence());
		// Kind 6 reports noIgnoreDefence, so this hit still meets defence: 10 minus 8 takes 2,
		// leaving 28.
		shell.hurtWithoutDefence(10);
		assertEquals(28, shell.hp);
	}

	@Test
	public void deathRemovesTheEnemyAndPaysMoneyAndTheCurrentModesScoreOnce() {
		toMainMenu();
		PlayerInfo p = fsm().playerInfo;
		game().userMoney = 100;
		Enemy e = enemyInBattle(0, 5, 0);
		// With defence 0, a hit of 5 takes all 5 hp and kills.
		e.hurt(5);
		assertFalse(game().enemyContainer.contains(e));
		assertFalse(game().ySortContainer.contains(e));
		// The reward is paid once: money goes from 100 to 110 by moneyReward, and scoreReward 40
		// goes to the battle score because challenge mode is off.
		assertEquals(110, game().userMoney);
		assertEquals(40, p.currentBattleScore);
		assertEquals(2, game().effectContainer.size()); // the death and the money
		assertEquals(Effect.ENEMY_DIE, game().effectContainer.get(0).kindOfEffect);

		// In challenge mode the same 40 goes to the challenge score, the battle score keeps the 40
		// from the first kill, and money still rises by 10.
		game().isChallengeMode = true;
		enemyInBattle(1, 1, 0).hurt(1);
		assertEquals(120, game().userMoney);
		assertEquals(40, p.currentChallengeScore);
		assertEquals(40, p.currentBattleScore);
	}

	// ---------------------------------------------------------------- Tower and splash ranges

	@Test
	public void rangesCompareSquaredDistancesAndExcludeTheEdge() {
		// Ranges are kept squared, so tower 0's 80-pixel range is stored as 6400 and a check needs
		// no square root.
		Tower.loadData("res/raw/datas_tower.dat");
		assertEquals(80 * 80, Tower.POW_RANGE[0]);
		Tower t = new Tower(game());
		t.centerX = 112;
		t.centerY = 80;
		int pow = 64 * 64;
		// Offset (30, 50) gives 900 + 2500 = 3400, inside 4096; (0, -63) gives 3969, inside; (-64,
		// 0) gives exactly 4096 and is outside, because the edge is excluded.
		assertTrue(t.isInRange(pow, 112 + 30, 80 + 50));
		assertTrue(t.isInRange(pow, 112, 80 - 63));
		assertFalse(t.isInRange(pow, 112 - 64, 80));
		// The same rule holds with radius 5: (3, 3) gives 18 < 25 and is inside, while (3, 4)
		// gives exactly 25 and is outside.
		assertTrue(StaticFunctions.isPointInRange(0, 0, 3, 3, 5));
		assertFalse(StaticFunctions.isPointInRange(0, 0, 3, 4, 5));
	}

	// ---------------------------------------------------------------- YSortArrayList

	private static YSortable item(int y, List<Integer> painted) {
		// Each item appends its y to painted when it is drawn, so painted records the order of the
		// paint calls.
		return new YSortable() {
			public int getY() {
				return y;
			}

			public void paint(LGraphics g) {
				painted.add(y);
			}
		};
	}

	@Test
	public void sortedPaintGoesUpTheScreenWithoutReorderingTheList() {
		List<Integer> painted = new ArrayList<Integer>();
		YSortArrayList list = new YSortArrayList();
		for (int y : new int[] { 30, 10, 40, 20, 10 }) {
			list.add(item(y, painted));
		}
		// paintAndSort draws in ascending y with duplicates kept, yet element 0 is still the first
		// item added, so the list's own order is left alone.
		list.paintAndSort(null);
		assertEquals(List.of(10, 10, 20, 30, 40), painted);
		assertEquals(30, list.get(0).getY());
		painted.clear();
		// Plain paint follows insertion order.
		list.paint(null);
		assertEquals(List.of(30, 10, 40, 20, 10), painted);
		// An empty list must paint without throwing.
		new YSortArrayList().paintAndSort(null);
	}

	// ---------------------------------------------------------------- Battle map

	@Test
	public void mapDragKeepsTheViewportInsideTheMapAndLandExcludesPathAndBlockedCells() {
		GameLogic g = game();
		// map0 is 640 by 480 and the viewport 480 by 320, so the viewport can move at most 160
		// right and 160 down.
		g.map = Map.createMap("res/raw/map0.sce", "res/drawable/mapimage0.png", 480, 320);
		g.vpsX = 100;
		g.vpsY = 50;
		// The viewport moves from the saved vpsX and vpsY by the difference between the two
		// points: 100 to 50 across and 50 to 30 down.
		g.dragMap(200, 200, 150, 180);
		assertEquals(50, g.map.getViewPortX());
		assertEquals(30, g.map.getViewPortY());
		// A drag of 1000 each way is clamped to the far corner at 160, 160, and the reverse drag
		// to 0, 0.
		g.dragMap(0, 0, 1000, 1000);
		assertEquals(640 - 480, g.map.getViewPortX());
		assertEquals(480 - 320, g.map.getViewPortY());
		g.dragMap(1000, 1000, 0, 0);
		assertEquals(0, g.map.getViewPortX());
		assertEquals(0, g.map.getViewPortY());

		// A land cell is one where a tower may be built: (0, 0) is open ground, while the path
		// cell and the flagged cell are both refused.
		assertTrue(g.isCellOnLand(0, 0));
		assertFalse(g.isCellOnLand(2, 3)); // path
		assertFalse(g.isCellOnLand(0, 6)); // flag 64 blocks building
	}

	// ---------------------------------------------------------------- Script

	@Test
	public void gameStartScriptParsesItsInstructionsAndLength() {
		// GAME_START holds a create and a draw of the same image; the draw runs from frame 0 to
		// frame 40, so the script lasts 41 frames.
		Script s = Script.createScript("res/raw/script.uas", "GAME_START");
		assertEquals(2, s.instructions.length);
		Instruction create = s.instructions[0];
		assertEquals(Instruction.INS_CREATE_IMAGE, create.ins);
		assertEquals("res/drawable/text_startgame.png", create.paras_String[0]);
		assertEquals(0, create.endFrame);
		Instruction draw = s.instructions[1];
		assertEquals(Instruction.INS_DRAW_IMAGE, draw.ins);
		assertEquals("res/drawable/text_startgame.png", draw.paras_String[0]);
		assertArrayEquals(new int[] { 180, 140 }, draw.paras_Int);
		assertEquals(0, draw.startFrame);
		assertEquals(40, draw.endFrame);
		assertEquals(41, s.totalFrames);

		// An unknown script name gives an empty script, while a missing file surfaces as a
		// NullPointerException.
		assertEquals(0, Script.createScript("res/raw/script.uas", "NO_SUCH").instructions.length);
		assertThrows(NullPointerException.class, () -> Script.createScript("res/raw/none.uas", "GAME_START"));
	}

	private static Instruction instruction(String name, String... paras) {
		// The trailing braces make an anonymous subclass, so the test can build an Instruction
		// from a name and its string parameters alone.
		return new Instruction(name, paras) {
		};
	}

	@Test
	public void scriptLastsOnePastItsLastEndFrameSkipsUnknownInstructionsAndPaintsOnceEnded() {
		// The two instructions end at frames 3 and 4; the later end sets the length to 4 + 1 = 5.
		Script s = new Script(new Instruction[] { instruction("drawImage", "a.png", "0", "0", "0", "3"),
				instruction("drawImage", "a.png", "0", "0", "2", "4") });
		assertEquals(5, s.totalFrames);

		ScriptProcessor p = new ScriptProcessor(game());
		// The processor has no handling for createEnemy, so the instruction is skipped while the
		// script still counts its frames and then stops.
		p.setScript(new Script(new Instruction[] { instruction("createEnemy", "0", "0") }));
		p.start();
		p.logicUpdate(); // frame 0: nothing knows createEnemy
		p.logicUpdate();
		assertTrue(p.isRunning());
		// The script ends on the third update.
		p.logicUpdate();
		assertFalse(p.isRunning());
		// Painting after the script has ended must not throw.
		p.paint(LImage.createImage(480, 320).getLGraphics());
	}
}
