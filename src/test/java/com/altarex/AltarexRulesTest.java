/*
 * Checks the readers and helpers under com.altarex directly, without the game's screens, running
 * under Robolectric so the Android-backed graphics classes work. Sprite and map files come from
 * the packaged resources or are built byte by byte with DataOutputStream and loaded inside
 * GameTestBase.served with a made-up path. One SpriteData holds the parsed tiles, frames and
 * actions that any number of SpriteX share, while each SpriteX keeps its own action, sequence and
 * frame, so two of them can show different frames of the same data. The Util and Render tests pin
 * down random numbers, sorting, hit tests, text splitting, layered text colours and transform
 * codes.
 */
package com.altarex;

import static org.junit.Assert.*;

import RalriNo.Project13.DXAYX_ZHYX.GameTestBase;
import RalriNo.Project13.DXAYX_ZHYX.MainScreen;

import com.altarex.base.Render;
import com.altarex.base.Util;
import com.altarex.map.Map;
import com.altarex.sprite.SpriteData;
import com.altarex.sprite.SpriteX;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.loon.framework.android.game.core.graphics.LImage;
import org.loon.framework.android.game.core.graphics.device.LGraphics;
import org.robolectric.RobolectricTestRunner;

/** Rules of the sprite, map and helper readers (com.altarex) that every screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class AltarexRulesTest {

	/**
	 * Drawing goes to a fresh 480 by 320 image, so paint calls run without a device screen.
	 */
	private static LGraphics screen() {
		return LImage.createImage(480, 320).getLGraphics();
	}

	// ---------------------------------------------------------------- SpriteData and SpriteX

	@Test
	public void spriteFileGivesTilesFramesAndActions() {
		// enemy0 has four tiles, each kept as four ints; tile 1 is the second 20 by 20 cell across
		// the sheet.
		SpriteData sd = SpriteData.create("res/drawable/enemy0.png", "res/raw/enemy0.sprite");
		assertNotNull(sd.imgSprite);
		assertEquals(4, sd.tileNumber);
		assertArrayEquals(new int[] { 20, 0, 20, 20 }, sd.tileData[1]);
		assertEquals(8, sd.frameNumber);
		// header slots (size, tiles, collides, points, top, bottom, left, right), then the tile
		assertArrayEquals(new int[] { 12, 1, 0, 0, -11, 9, -10, 10, 0, -10, -11, 0 }, sd.frameData[1]);
		assertEquals(4, sd.actionNumber); // up, down, left, right, as Enemy uses them
		assertArrayEquals(new int[] { 8, 4, 1, 0, 2, 2, 3, 3 }, sd.actionData[1]);
	}

	@Test
	public void spriteFileThatEndsEarlyOrHasANegativeCountThrows() throws IOException {
		// The header int, version byte and type byte are followed by a tile count of 1 but only
		// one int of that tile.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(SpriteData.HEADER);
		out.write(new byte[] { SpriteData.VERSION, SpriteData.TYPE_JAVA });
		out.writeInt(1);
		out.writeInt(0); // the tile stops after one of its four ints
		LImage img = LImage.createImage(8, 8);
		byte[] cut = bytes.toByteArray();
		// The reader turns running out of bytes into an IllegalArgumentException.
		assertThrows(IllegalArgumentException.class,
				() -> GameTestBase.served("test/cut.sprite", cut, () -> new SpriteData("test/cut.sprite", img)));

		// reset empties the buffer, so the second file starts from scratch while out keeps writing
		// into the same buffer.
		bytes.reset();
		out.writeInt(SpriteData.HEADER);
		out.write(new byte[] { SpriteData.VERSION, SpriteData.TYPE_JAVA });
		// A count of -1 reaches array creation and throws NegativeArraySizeException.
		out.writeInt(-1);
		byte[] negative = bytes.toByteArray();
		assertThrows(NegativeArraySizeException.class,
				() -> GameTestBase.served("test/neg.sprite", negative, () -> new SpriteData("test/neg.sprite", img)));
	}

	/** Frame 0 has two collide rects; frame 1 one rect and two reference points; one action plays 0, 1. */
	private static SpriteData collideSprite() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(SpriteData.HEADER);
		out.write(new byte[] { SpriteData.VERSION, SpriteData.TYPE_JAVA });
		out.writeInt(0); // tiles
		out.writeInt(2); // frames
		// DataOutputStream writes every value as a 4-byte big-endian int, and each frame here is
		// exactly fifteen of them.
		int[][] frames = { { 0, 2, 0, 0, 0, 0, 0, 0, 0, 10, 10, 20, 0, 10, 10 },
				{ 0, 1, 2, 0, 0, 0, 0, 0, 0, 10, 10, 5, 5, 7, 7 } };
		for (int[] frame : frames) {
			for (int v : frame) out.writeInt(v);
		}
		out.writeInt(1); // actions
		out.writeInt(2);
		out.writeByte(1);
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(1);
		// served returns what the supplier builds, so the parsed SpriteData comes back to the
		// caller.
		return GameTestBase.served("test/collide.sprite", bytes.toByteArray(),
				() -> new SpriteData("test/collide.sprite", LImage.createImage(8, 8)));
	}

	@Test
	public void collideRectsAndPointsComeFromEachSpritesShownFrame() throws IOException {
		SpriteData sd = collideSprite();
		// Both sprites share one SpriteData and start at frame 0; only b is moved, to frame 1.
		SpriteX a = new SpriteX(sd), b = new SpriteX(sd);
		b.setFrame(1); // shown without moving b's sequence
		assertEquals(1, b.getFrameCollidesNumber());
		assertEquals(2, b.getFrameReferencePointNumber());
		// Reference point 1 of frame 1 has x 7.
		assertEquals(7, b.getFrameReferencePointX(1));
		// Each sprite's rects come from the frame it shows: a at frame 0 with two rects, b at
		// frame 1 with one.
		assertTrue(a.isFrameCollidesWith(b, 0, 0, false));
		// a's frame has a rect 1 but b's shown frame has only rect 0, so the throw comes from b's
		// side rather than a false result.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> a.isFrameCollidesWith(b, 1, 0, false));
	}

	@Test
	public void actionSwitchRestartsItsSequenceAndFramesWrapWithOnePlayOverStep() {
		SpriteX sx = SpriteX.create("res/drawable/enemy0.png", "res/raw/enemy0.sprite");
		sx.setAction(2); // sequence 4, 4, 5, 5
		assertEquals(4, sx.getFrame());
		// Each nextFrame steps along 4, 4, 5, 5; after the last entry it wraps to the start, and
		// getActionPlayOver is true on that wrapping step only.
		int[] frames = { 4, 5, 5, 4, 4 };
		boolean[] over = { false, false, false, true, false };
		for (int i = 0; i < frames.length; i++) {
			sx.nextFrame();
			assertEquals("step " + i, frames[i], sx.getFrame());
			assertEquals("step " + i, over[i], sx.getActionPlayOver());
		}
		// Five steps on a four-entry action, starting from sequence 0, leave sequence 1.
		assertEquals(1, sx.getSequence());
		sx.setAction(2); // the running action is not restarted
		assertEquals(1, sx.getSequence());
		// A different action restarts at sequence 0, here showing frame 6.
		sx.setAction(3);
		assertEquals(0, sx.getSequence());
		assertEquals(6, sx.getFrame());
		assertEquals(20, sx.getFrameWidth());
		// enemy0 has four actions and eight frames, so 4 and 8 are each one past the end and are
		// rejected.
		assertThrows(IllegalArgumentException.class, () -> sx.setAction(4));
		assertThrows(IllegalArgumentException.class, () -> sx.setFrame(8));
	}

	@Test
	public void paintShowsTheFrameThenAdvancesWhilePaintManualOnlyShowsIt() {
		SpriteX sx = SpriteX.create("res/drawable/enemy0.png", "res/raw/enemy0.sprite");
		LGraphics g = screen();
		// paintManual draws without advancing, so the sequence stays 0; each paint draws and then
		// advances, so two paints reach sequence 2, which shows frame 1.
		sx.paintManual(g, 100, 100);
		assertEquals(0, sx.getSequence());
		sx.paint(g, 100, 100);
		sx.paint(g, 100, 100);
		assertEquals(2, sx.getSequence());
		assertEquals(1, sx.getFrame());
	}

	// ---------------------------------------------------------------- Map

	@Test
	public void sceneFileGivesSizeEventsAndLandFlagsAndPaintsFromTheSheet() {
		// 20 columns by 15 rows of 32-pixel cells give 640 by 480 pixels.
		Map map = Map.createMap("res/raw/map0.sce", "res/drawable/mapimage0.png", 480, 320);
		assertEquals("map0", map.getMapName(0));
		assertEquals(20, map.getMapColNumber());
		assertEquals(15, map.getMapRowNumber());
		assertEquals(32, map.getCellWidth());
		assertEquals(640, map.getMapWidth());
		assertEquals(480, map.getMapHeight());
		assertEquals(8, map.getEventValue(2, 3)); // entrance, walking right
		assertEquals(2, map.getEventValue(16, 3)); // turn down
		assertEquals(9, map.getEventValue(18, 12)); // exit
		assertEquals(0, map.getEventValue(3, 2));
		// Cell values from the land, path and rock positions are tested for property flags, and a
		// cell can carry one flag without another, as the rock cell does.
		int land = map.getMatrixValue(0, 0, 0);
		int path = map.getMatrixValue(0, 2, 3);
		int rock = map.getMatrixValue(0, 0, 6);
		assertTrue(map.isCellPropertiesNormalEntryOn(land, Map.PROPERTIES_COLLIDES_COMPLETE));
		assertFalse(map.isCellPropertiesNormalEntryOn(path, Map.PROPERTIES_COLLIDES_COMPLETE));
		assertTrue(map.isCellPropertiesNormalEntryOn(rock, Map.PROPERTIES_SPEEL));
		assertFalse(map.isCellPropertiesNormalEntryOn(rock, Map.PROPERTIES_COLLIDES_COMPLETE));

		LGraphics g = screen();
		// The map is painted at the starting viewport and again at the far corner, so edge cells
		// must draw from the sheet without throwing.
		map.paint(g);
		map.setViewPortLocation(map.getMapWidth() - 480, map.getMapHeight() - 320);
		map.paint(g);
	}

	@Test
	public void sceneWithAWideCharacterNameAndTallCellsLoadsAndSlicesItsSheet() throws IOException {
		ByteArrayOutputStream map = new ByteArrayOutputStream();
		DataOutputStream m = new DataOutputStream(map);
		// The cells are 16 wide and 32 tall, so a loader that used one size for both would fail
		// here.
		m.write(new byte[] { 16, 32 }); // cell width, height
		m.writeShort(2); // columns
		m.writeShort(1); // rows
		m.writeInt(-1);
		m.writeByte(1);
		m.writeUTF("sheet.png");
		m.writeByte(1); // layers
		m.writeShort(1); // cell 1 at column 0, nothing at column 1
		m.writeShort(0);
		m.write(new byte[] { 0, 0 }); // events
		m.writeShort(1); // one static cell: image 0, cell 2
		m.writeByte(0);
		m.writeShort(2);
		m.writeInt(0);
		m.writeInt(0);
		m.write(new byte[] { 0, 1, 0 });
		m.writeShort(0);
		ByteArrayOutputStream scene = new ByteArrayOutputStream();
		DataOutputStream s = new DataOutputStream(scene);
		// The scene wraps the map body: header, one byte, the name, then the body's length as a
		// long followed by the body itself.
		s.writeInt(Map.SCE_HEADER);
		s.writeByte(1);
		// writeUTF stores the non-ASCII name with a two-byte length prefix, and the loader must
		// decode it back to the same string.
		s.writeUTF("地图");
		s.writeLong(map.size());
		s.write(map.toByteArray());
		// Three 16 by 32 cells side by side include cell 2, which the static cell above refers to.
		LImage sheet = LImage.createImage(48, 32); // three cells side by side

		// The 32 by 32 viewport is as wide as the two columns and as tall as the one row.
		Map loaded = GameTestBase.served("test/wide.sce", scene.toByteArray(), () -> Map.createMap("test/wide.sce", sheet, 32, 32));
		assertEquals("地图", loaded.getMapName(0));
		assertEquals(2, loaded.getMapColNumber());
		assertEquals(32, loaded.getCellHeight());
		loaded.paint(LImage.createImage(32, 32).getLGraphics());
	}

	// ---------------------------------------------------------------- Util

	@Test
	public void randomIntStaysWithinZeroToNEvenForNegativeDraws() {
		Random old = Util.rand;
		try {
			// The shared generator is swapped for one whose first four nextInt calls return
			// MIN_VALUE, -1, -99 and 4, then seeded values, so getRandomInt must bring negatives
			// into range.
			Util.rand = new Random(7) {
				int i;

				@Override
				public int nextInt() {
					int[] raw = { Integer.MIN_VALUE, -1, -99, 4 };
					return i < raw.length ? raw[i++] : super.nextInt();
				}
			};
			// 500 draws must hit every value from 0 to 4, and seed 7 makes the run repeatable.
			boolean[] seen = new boolean[5];
			for (int i = 0; i < 500; i++) {
				int r = Util.getRandomInt(5);
				assertTrue(r >= 0 && r < 5);
				seen[r] = true;
			}
			assertArrayEquals(new boolean[] { true, true, true, true, true }, seen);
		} finally {
			// The static generator is restored so other tests keep their own sequence.
			Util.rand = old;
		}
	}

	@Test
	public void arraySortIsDescendingInPlaceAndTheRangeFormSortsOnlyStartToEnd() {
		int[] scores = { 300, 900, 100, 900, 500 };
		// The sort returns the array it was given, rearranged highest first with ties kept.
		assertSame(scores, Util.arraySort(scores));
		assertArrayEquals(new int[] { 900, 900, 500, 300, 100 }, scores);
		int[] part = { 1, 2, 3, 4, 5 };
		// Only indices 1 to 3 are sorted, the end being exclusive: 2, 3, 4 becomes 4, 3, 2, while
		// 1 and 5 stay at the ends.
		Util.arraySort(part, 1, 4);
		assertArrayEquals(new int[] { 1, 4, 3, 2, 5 }, part);
	}

	@Test
	public void pointInRectCountsItsEdges() {
		// The rect at (10, 10) sized 5 by 5 counts 10 to 15 on both axes, so (15, 15) is inside
		// while x 16 and y 9 are out.
		assertTrue(Util.isPointInclusionRect(10, 10, 10, 10, 5, 5));
		assertTrue(Util.isPointInclusionRect(15, 15, 10, 10, 5, 5));
		assertFalse(Util.isPointInclusionRect(16, 12, 10, 10, 5, 5));
		assertFalse(Util.isPointInclusionRect(12, 9, 10, 10, 5, 5));
	}

	@Test
	public void stringSubBreaksAtCrLfAndWrapsLongTextToTheWidth() {
		// Both CRLF and a bare LF end a line, and empty text gives no lines at all.
		assertArrayEquals(new String[] { "Hi", "there" }, Util.getStringSub("Hi\r\nthere", MainScreen.font, 400));
		assertArrayEquals(new String[] { "Hi", "there" }, Util.getStringSub("Hi\nthere", MainScreen.font, 400));
		assertEquals(0, Util.getStringSub("", MainScreen.font, 400).length);

		// Help text between the Explain tags is wrapped to 60 pixels; each line must fit, and once
		// whitespace is removed the lines must join back into the same text, so wrapping loses no
		// characters.
		String text = Util.readTextFromString(Util.readTextFileUnicode("res/raw/help.bmt"), "<Explain>", "</Explain>", 0);
		String[] lines = Util.getStringSub(text, MainScreen.font, 60);
		assertTrue(lines.length > 3);
		for (String line : lines) {
			assertTrue(line, MainScreen.font.stringWidth(line) <= 60);
		}
		assertEquals(text.replaceAll("\\s", ""), String.join("", lines).replaceAll("\\s", ""));
	}

	@Test
	public void lineOfTextRunsToItsNewlineOrTheTextsEnd() {
		// The index counts lines, not characters, and a last line without a newline runs to the
		// end of the text.
		assertEquals("one", Util.readLineFormString("one\ntwo", 0));
		assertEquals("two", Util.readLineFormString("one\ntwo", 1));
		assertEquals("solo", Util.readLineFormString("solo", 0));
	}

	@Test
	public void unicodeTextFileDropsTheByteOrderMark() {
		String help = Util.readTextFileUnicode("res/raw/help.bmt");
		// startsWith holds only if the byte order mark was removed on reading.
		assertTrue(help.startsWith("<Explain>"));
		assertTrue(help.contains("</Control>"));
	}

	// ---------------------------------------------------------------- Render

	@Test
	public void doubleTextDrawsTheOffsetCopyInTheSecondColourUnderTheFirst() {
		List<Integer> colours = new ArrayList<Integer>();
		// drawString is overridden to record the current colour instead of drawing, keeping the
		// low 24 bits so alpha does not matter.
		LGraphics g = new LGraphics(LImage.createImage(480, 320).getBitmap()) {
			@Override
			public void drawString(String s, int x, int y) {
				colours.add(getColor().getARGB() & 0xFFFFFF);
			}
		};
		Render.drawStringEffectDouble(g, "Hi", 0, 0, 100, 100, 0xFFFFFF, 0x000080, 20);
		// The offset copy in the second colour is drawn first, so the first colour lands on top.
		assertEquals(List.of(0x000080, 0xFFFFFF), colours);
	}

	@Test
	public void transformTypesMapToTheDrawRegionNumbers() {
		int[] expected = { 0, 5, 3, 6, 2, 7, 1, 4 }; // NONE, ROT90 .. MIRROR_ROT270
		for (int type = Render.TRANSFORM_NONE; type <= Render.TRANSFORM_MIRROR_ROT270; type++) {
			assertEquals("type " + type, expected[type], Render.getTransformValue(type));
		}
		// Values outside the eight types fall back to 0, the code that TRANSFORM_NONE maps to.
		assertEquals(0, Render.getTransformValue(8));
		assertEquals(0, Render.getTransformValue(-1));
	}
}
