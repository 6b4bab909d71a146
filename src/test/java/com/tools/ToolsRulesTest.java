/*
 * Checks the com.tools widgets and helpers that the menus, chooser and battle use, on top of the
 * GameTestBase fixture. A Button is hit-tested against its anchored rectangle and latches a press
 * until one releaseDetected call reads it, and a CheckBox flips on each hit. CommonQueue behaves
 * as a fixed-size ring that drops overflow, XmlData reads column-ordered tables, and Dialog pages
 * its statements by the lines its box holds. The StaticFunctions tests cover anchor arithmetic,
 * text boxes and packing the chosen-tower slots, where Byte.MAX_VALUE marks an empty slot.
 */
package com.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import RalriNo.Project13.DXAYX_ZHYX.GameTestBase;
import RalriNo.Project13.DXAYX_ZHYX.MainScreen;
import RalriNo.Project13.DXAYX_ZHYX.Properties;
import RalriNo.Project13.DXAYX_ZHYX.R;

import com.altarex.base.Render;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.loon.framework.android.game.core.graphics.LImage;
import org.loon.framework.android.game.core.graphics.device.LGraphics;
import org.robolectric.shadows.ShadowSoundPool;

/** Rules of com.tools that the menus, the chooser, the stage map and the battle rest on. */
public class ToolsRulesTest extends GameTestBase {

	/**
	 * Empty-slot marker; arrangeChoosedArray moves these to the end.
	 */
	private static final byte NONE = Byte.MAX_VALUE;

	private static LGraphics screen() {
		return LImage.createImage(480, 320).getLGraphics();
	}

	// ---------------------------------------------------------------- Button and CheckBox

	@Test
	public void buttonPressPlaysClickAndLatchesUntilOneReleaseWhereItWasLastDrawn() {
		toMainMenu();
		// The sound pool's shadow records plays, and clearing it first means any later play came
		// from this button.
		ShadowSoundPool pool = shadowOf(fsm().commonSoundManager.playerSound);
		pool.clearPlayed();
		// A 40 by 20 button centred on (100, 50) covers x 80 to 120 and y 40 to 60.
		Button b = new Button(LImage.createImage(40, 20), LImage.createImage(40, 20), null, 100, 50,
				Render.HCENTER | Render.VCENTER);
		// x 79 is one pixel to the left, so there is no press, no latch and no sound.
		assertFalse(b.pressDetected(79, 50));
		assertFalse(b.releaseDetected());
		assertFalse(pool.wasResourcePlayed(R.raw.sound_popup));
		assertTrue(b.pressDetected(120, 60)); // edges of 80..120 x 40..60 count
		assertTrue(pool.wasResourcePlayed(R.raw.sound_popup));
		// The latch is read once: the first releaseDetected is true, the second false.
		assertTrue(b.releaseDetected());
		assertFalse(b.releaseDetected());

		// Painting at a new point and anchor moves the hit area: right-bottom at (400, 300) gives
		// 360 to 400 by 280 to 300, so the old centre misses and (361, 281) hits.
		b.paint(screen(), 400, 300, Render.RIGHT | Render.BOTTOM);
		assertFalse(b.pressDetected(100, 50));
		assertTrue(b.pressDetected(361, 281));
		assertTrue(b.releaseDetected());
	}

	@Test
	public void unavailableButtonIgnoresPressReleaseAndPaint() {
		// A button built without images is unavailable and has a zero-size area at the origin.
		Button empty = Button.create(0, 0, Render.LEFT | Render.TOP);
		assertFalse(empty.avaliable);
		assertFalse(empty.pressDetected(0, 0)); // inside its 0x0 area
		empty.paint(screen()); // no image, yet no NullPointerException

		Button b = Button.create(LImage.createImage(40, 20), 0, 0, Render.LEFT | Render.TOP);
		// Once the button is unavailable, a latched press is not reported and a new press is not
		// taken.
		b.isDown = true;
		b.avaliable = false;
		assertFalse(b.releaseDetected());
		assertFalse(b.pressDetected(10, 10));
	}

	@Test
	public void checkBoxFlipsOnEveryHitInsideItsAreaOnly() {
		// Anchored right-top at (400, 10), the 30 by 30 box covers x 370 to 400 and y 10 to 40;
		// each hit inside flips the state, which starts checked, and a miss leaves it unchanged.
		CheckBox c = new CheckBox(LImage.createImage(30, 30), LImage.createImage(30, 30), 400, 10,
				Render.RIGHT | Render.TOP, true);
		assertFalse(c.checked(369, 20));
		assertTrue(c.isChecked);
		assertTrue(c.checked(400, 40));
		assertFalse(c.isChecked);
		assertTrue(c.checked(370, 10));
		assertTrue(c.isChecked);
	}

	// ---------------------------------------------------------------- CommonQueue

	@Test
	public void queueKeepsFirstInFirstOutAcrossTheWrapAndRefusesWhenFull() {
		// With capacity 3, a fourth enqueue while full is dropped rather than overwriting the
		// oldest entry.
		CommonQueue<String> q = new CommonQueue<String>(3);
		q.enqueue("a");
		q.enqueue("b");
		q.enqueue("c");
		assertTrue(q.isFull());
		q.enqueue("lost");
		assertEquals(3, q.getSize());
		assertEquals("a", q.getFrontAndDequeue());
		// After one dequeue the tail wraps into the freed slot, yet the order out is still b, c,
		// d.
		q.enqueue("d"); // goes into the slot "a" left
		assertEquals("b", q.getFrontAndDequeue());
		assertEquals("c", q.getFrontAndDequeue());
		assertEquals("d", q.getFront());
		q.dequeue();
		assertTrue(q.isEmpty());
	}

	@Test
	public void emptyOrDisposedQueueSkipsOperationsWithoutThrowing() {
		CommonQueue<String> q = new CommonQueue<String>(2);
		// On an empty queue reads give null and dequeue does nothing.
		assertNull(q.getFrontAndDequeue());
		q.dequeue();
		assertEquals(0, q.getSize());
		q.enqueue("x");
		assertEquals("x", q.getFront());

		// After disposeQueue, enqueue is ignored and getFront gives null, until createQueue makes
		// a new empty queue.
		q.disposeQueue();
		q.enqueue("y");
		assertNull(q.getFront());
		q.createQueue(2);
		assertTrue(q.isEmpty());
		q.enqueue("z");
		assertEquals("z", q.getFront());
	}

	// ---------------------------------------------------------------- XmlData

	@Test
	public void towerTableReadsColumnMajorWithEveryColumnRowsLong() {
		// The table's dimensions must match DatasDefTower: every int and boolean column has one
		// entry per row, and the index column holds each row's own number.
		XmlData d = XmlData.loadData("res/raw/datas_tower.dat");
		assertEquals(DatasDefTower.NUM_OF_STRING_COLS, d.getNumOfStringDatas());
		assertEquals(DatasDefTower.NUM_OF_INT_COLS, d.getNumOfIntDatas());
		assertEquals(DatasDefTower.NUM_OF_BYTE_COLS, d.getNumOfByteDatas());
		assertEquals(DatasDefTower.NUM_OF_BOOLEAN_COLS, d.getNumOfBooleanData());
		for (int c = 0; c < DatasDefTower.NUM_OF_INT_COLS; c++) {
			assertEquals(DatasDefTower.NUM_OF_ROWS, d.getIntDataArray(c).length);
		}
		for (int c = 0; c < DatasDefTower.NUM_OF_BOOLEAN_COLS; c++) {
			assertEquals(DatasDefTower.NUM_OF_ROWS, d.getBooleanDataArray(c).length);
		}
		assertEquals("Soldier", d.getStringData(DatasDefTower.COL_STRING_NAME, DatasDefTower.ROW_SOLDIER));
		assertEquals("Energy Tower", d.getStringData(DatasDefTower.COL_STRING_NAME, DatasDefTower.ROW_ENERGY_TOWER));
		for (int r = 0; r < DatasDefTower.NUM_OF_ROWS; r++) {
			assertEquals(r, d.getIntData(DatasDefTower.COL_INT_INDEX, r));
		}
		assertEquals(50, d.getIntData(DatasDefTower.COL_INT_PRICE_BUILD, DatasDefTower.ROW_SOLDIER));
		assertEquals(30, d.getIntData(DatasDefTower.COL_INT_DEFENCE_WEAKEN_LEVEL, DatasDefTower.ROW_LASER_CANNON));
		assertTrue(d.getBooleanData(DatasDefTower.COL_BOOLEAN_CAN_KILL, DatasDefTower.ROW_SNIPER));
		assertFalse(d.getBooleanData(DatasDefTower.COL_BOOLEAN_ANTI_LAND, DatasDefTower.ROW_ANTI_AIR));

		// Columns outside the table throw IndexOutOfBoundsException, and so does byte column 0 of
		// this table.
		assertThrows(IndexOutOfBoundsException.class, () -> d.getIntData(DatasDefTower.NUM_OF_INT_COLS, 0));
		assertThrows(IndexOutOfBoundsException.class, () -> d.getIntDataArray(-1));
		assertThrows(IndexOutOfBoundsException.class, () -> d.getByteData(0, 0));
	}

	@Test
	public void tableThatEndsEarlyOrHasNoHeaderThrows() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(0);
		out.writeInt(2); // rows
		out.write(new byte[] { 0, 1, 0, 1 }); // one int column, one boolean column
		out.writeInt(7); // the file ends inside the int column
		byte[] cut = bytes.toByteArray();
		// Both a body that stops early and a file too short for its header are reported as
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> served("test/cut.dat", cut, () -> XmlData.loadData("test/cut.dat")));
		assertThrows(IllegalArgumentException.class,
				() -> served("test/headless.dat", new byte[] { 0, 0, 0 }, () -> XmlData.loadData("test/headless.dat")));
	}

	// ---------------------------------------------------------------- Dialog

	@Test
	public void stageDialogPagesThroughItsStatementsInOrderThenEnds() {
		Dialog d = Dialog.createDialog("res/raw/dialog.bmt", "dialog_0", 443, 74, MainScreen.font);
		// The 74-pixel box height divided by the font height gives the lines shown per page.
		assertEquals(74 / MainScreen.font.getHeight(), d.maxLinesNumber);
		assertEquals(4, d.dialogSubs.length);
		// The joined lines are compared with every space removed, since wrapping splits the
		// statement at spaces.
		assertEquals("Commander,thealiensarecomingthroughthestargatenearthecoast.",
				String.join("", d.dialogSubs[0]).replace(" ", ""));
		// Each statement takes its line count divided by maxLinesNumber, rounded up, in pages: for
		// example 5 lines at 2 per page gives (5 + 1) / 2 = 3.
		int pagesExpected = 0;
		for (String[] lines : d.dialogSubs) {
			pagesExpected += (lines.length + d.maxLinesNumber - 1) / d.maxLinesNumber;
		}
		List<Byte> talkers = new ArrayList<Byte>();
		talkers.add(d.getCurrentTalkerIndex());
		int pages = 1;
		// Each true next shows one more page, and lineIndex back at 0 means a new statement began,
		// so its talker is recorded.
		while (d.next()) {
			pages++;
			if (d.lineIndex == 0) {
				talkers.add(d.getCurrentTalkerIndex());
			}
		}
		assertEquals(pagesExpected, pages);
		assertEquals(Arrays.asList((byte) 1, (byte) 0, (byte) 3, (byte) 2), talkers);
		assertEquals(3, d.getStatementIndex());
		assertFalse(d.next());

		// Every stage dialog must load with at least one statement and only talkers 0 to 3.
		for (int stage = 0; stage < Properties.NUM_OF_STAGES; stage++) {
			Dialog s = Dialog.createDialog("res/raw/dialog.bmt", "dialog_" + stage, 443, 74, MainScreen.font);
			assertTrue("dialog_" + stage, s.dialogSubs.length > 0);
			for (byte talker : s.talkerIndexs) {
				assertTrue("dialog_" + stage, talker >= 0 && talker <= 3);
			}
		}
	}

	@Test
	public void longStatementPagesByTheLinesTheAreaHoldsBeforeTheNextStatement() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 20; i++) {
			text.append("abcdefghij ");
		}
		// Statements are written as talker in brackets, text and a semicolon, separated by CRLF;
		// the 40-pixel width forces the long one onto many lines.
		Dialog d = Dialog.createDialogByString("[2]" + text + ";\r\n[0]Yes.;", 40, 74, MainScreen.font);
		int lines = d.dialogSubs[0].length;
		assertTrue(lines > d.maxLinesNumber);
		assertEquals(2, d.getCurrentTalkerIndex());
		// Within one statement each next advances lineIndex by one page of maxLinesNumber lines,
		// until less than a page remains.
		for (int shown = d.maxLinesNumber; shown < lines; shown += d.maxLinesNumber) {
			assertTrue(d.next());
			assertEquals(0, d.getStatementIndex());
			assertEquals(shown, d.lineIndex);
		}
		// The next after the last page of statement 0 moves to statement 1 at its first line, with
		// talker 0.
		assertTrue(d.next());
		assertEquals(1, d.getStatementIndex());
		assertEquals(0, d.lineIndex);
		assertEquals(0, d.getCurrentTalkerIndex());
		assertFalse(d.next());
	}

	// ---------------------------------------------------------------- StaticFunctions

	@Test
	public void anchorsGiveTheTopLeftCornerTheDrawingUses() {
		// For a 31 by 21 box, centring subtracts 31 / 2 = 15 and 21 / 2 = 10 by integer division,
		// while right and bottom subtract the full 31 and 21.
		int[][] cases = { // anchor, x, y for a 31x21 box placed at (100, 100)
				{ Render.LEFT | Render.TOP, 100, 100 }, { Render.HCENTER | Render.TOP, 85, 100 },
				{ Render.RIGHT | Render.TOP, 69, 100 }, { Render.LEFT | Render.VCENTER, 100, 90 },
				{ Render.HCENTER | Render.VCENTER, 85, 90 }, { Render.RIGHT | Render.VCENTER, 69, 90 },
				{ Render.LEFT | Render.BOTTOM, 100, 79 }, { Render.HCENTER | Render.BOTTOM, 85, 79 },
				{ Render.RIGHT | Render.BOTTOM, 69, 79 } };
		for (int[] c : cases) {
			assertArrayEquals("anchor " + c[0], new int[] { c[1], c[2] },
					StaticFunctions.getLeftTopXY(100, 100, 31, 21, c[0]));
		}
	}

	@Test
	public void stringBoxStartsShortTextAtItsTopAndStopsLongTextAtItsLastLine() {
		List<Integer> ys = new ArrayList<Integer>();
		LGraphics g = new LGraphics(LImage.createImage(480, 320).getBitmap()) {
			@Override
			public void drawString(String s, int x, int y) {
				// Each call records y minus the font height, so ys holds where each line was
				// placed.
				ys.add(y - getFont().getHeight());
			}
		};
		int line = MainScreen.font.getHeight();
		// drawStringBox returns the height it used: one line for "Hi", drawn at the box top, 50.
		assertEquals(line, StaticFunctions.drawStringBox(g, "Hi", 30, 50, 420, 220, 0, 0xFFFFFF));
		assertEquals(List.of(50), ys);
		ys.clear();
		// With a box only one line tall and 99 as the seventh argument, the last line sits at 50
		// and the earlier ones stack above it, one line height apart.
		StaticFunctions.drawStringBox(g, "a\nb\nc", 30, 50, 420, line, 99, 0xFFFFFF);
		assertEquals(List.of(50 - 2 * line, 50 - line, 50), ys);
	}

	@Test
	public void chosenTowersArePackedFirstInAscendingOrderAndEmptySlotsLast() {
		// Chosen indices are sorted ascending to the front, empty markers go last, and the size
		// counts only the chosen slots.
		byte[] slots = StaticFunctions.arrangeChoosedArray(new byte[] { NONE, 5, NONE, 2 });
		assertArrayEquals(new byte[] { 2, 5, NONE, NONE }, slots);
		assertEquals(2, StaticFunctions.getSizeOfChoosedTowers(slots));
		assertFalse(StaticFunctions.isTowerArrayEmpty(slots));
		// An array holding only markers counts as empty.
		assertTrue(StaticFunctions.isTowerArrayEmpty(new byte[] { NONE, NONE }));
	}
}
