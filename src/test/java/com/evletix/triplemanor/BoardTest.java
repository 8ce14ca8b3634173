/*
 * Robolectric tests that drive the game board through Panel as a player would. Each test opens a
 * board from the menu's Continue on an empty save, replaces its cells with layOut, sets the next
 * piece with next, then taps cells and runs frames. Cell codes are two digits, image index then
 * kind, and at reads a cell back in the same form, "00" for empty. Effects that finish during
 * drawing, such as removals and moves, are asserted only after frames has run drawFrame and
 * drawScene. Sounds and toasts are checked through Robolectric shadows.
 */
package com.evletix.triplemanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.SoundPool;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class BoardTest extends GameTestBase {

	/** Records what Panel draws: bitmaps with their place, and texts. */
	static class RecordingCanvas extends Canvas {
		final List<Object[]> bitmaps = new ArrayList<>();
		final List<String> texts = new ArrayList<>();

		RecordingCanvas() {
			// The backing bitmap only gives the Canvas a size; the recorded calls below never
			// reach it because the overrides do not call super.
			super(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
			// Coordinates are cut to int here, which is the form drew compares against.
			bitmaps.add(new Object[] {bitmap, (int) left, (int) top});
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
		}

		boolean drew(Bitmap bitmap, int left, int top) {
			// The bitmap is matched by identity, so a test must pass the exact Bitmap object Panel
			// drew, and the place by the truncated int coordinates.
			return bitmaps.stream().anyMatch(b -> b[0] == bitmap && (int) b[1] == left && (int) b[2] == top);
		}
	}

	/** A piece given as two digits, image index then kind. */
	static Element piece(Panel panel, int i, int j, String code) {
		// Places the element at the top-left pixel of cell (i, j), the same offsets press and the
		// drawing test use; with tile 50, border 10 and top panel 100, cell (2, 1) sits at (110,
		// 160). Each code character must be a single digit.
		return new Element(panel.getTileSize() * i + panel.getBorder(),
				panel.getTileSize() * j + panel.getBorder() + panel.getTopPanel(), code.charAt(0) - '0',
				code.charAt(1) - '0', panel);
	}

	/** Lays out a board with the given pieces, by "i,j" (column, row); the rest is empty. */
	static void layOut(Panel panel, Map<String, String> cells) {
		// The table is indexed [column][row], and every cell gets a new Tile, with a null element
		// where the map has no entry, so the whole board is replaced rather than merged with what
		// was there.
		Tile[][] table = new Tile[6][6];
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 6; j++) {
				String code = cells.get(i + "," + j);
				table[i][j] = new Tile(code == null ? null : piece(panel, i, j, code));
			}
		}
		panel.setTable(table);
	}

	static void next(Panel panel, String code) {
		panel.setToInsert(piece(panel, 0, 0, code));
	}

	static String at(Panel panel, int i, int j) {
		Element element = panel.getTable()[i][j].getElement();
		// Joins image index and kind as decimal text, so an element with index 3 and kind 1 reads
		// "31".
		return element == null ? "00" : "" + element.getImageIndex() + element.getKind();
	}

	/** Runs frames as RenderThread does while the game is on. */
	static RecordingCanvas frames(Panel panel, int count) {
		RecordingCanvas canvas = new RecordingCanvas();
		for (int n = 0; n < count; n++) {
			panel.drawFrame(canvas);
			panel.drawScene(canvas);
		}
		return canvas;
	}

	static ShadowSoundPool sounds() {
		// Reaches the SoundPool held in SoundPlayer's private soundPool field by reflection, so
		// its shadow can report which raw resources were played.
		return shadowOf((SoundPool) ReflectionHelpers.getField(SoundPlayer.getInstance(null), "soundPool"));
	}

	/** The board opened by Continue on a saved game with no pieces, score 0 and high score 0. */
	private ActivityController<TriplePXActivity> emptyBoard() throws Exception {
		saveBoard("11", "00", Map.of(), 0, 0);
		ActivityController<TriplePXActivity> board = openBoard(false);
		// Clears the sounds played while the board opened, so later wasResourcePlayed checks only
		// see sounds from the test's own moves.
		sounds().clearPlayed();
		return board;
	}

	private Panel board() throws Exception {
		return emptyBoard().get().panel;
	}

	@Test
	public void threeEqualPiecesMergeAtThePlacedCellAndCascade() throws Exception {
		Panel panel = board();
		// Two "11" pieces flank (2,2) in row 2 and two "21" pieces stand above it in column 2, so
		// a third "11" at (2,2) first makes "21" there, which then lines up with (2,1) and (2,0)
		// and merges again into "31".
		layOut(panel, Map.of("1,2", "11", "3,2", "11", "2,1", "21", "2,0", "21"));
		next(panel, "11");
		tap(panel, 2, 2);
		assertEquals("31", at(panel, 2, 2));
		assertEquals(16 + 81, panel.getScore());
		// A second placement at (1,1), beside cells the cascade consumed, keeps its "21" unmerged.
		next(panel, "21");
		tap(panel, 1, 1);
		assertEquals("21", at(panel, 1, 1));
		// The consumed cells are checked only after thirty frames, which lets any removal that
		// completes while drawing finish.
		frames(panel, 30);
		for (String cell : new String[] {"1,2", "3,2", "2,1", "2,0"}) {
			assertEquals("00", at(panel, cell.charAt(0) - '0', cell.charAt(2) - '0'));
		}
		// saveGame writes the high score as the number followed by "e"; 97 is the 16 + 81 scored
		// above.
		panel.saveGame();
		assertEquals("97e", read("hscore.dat"));
	}

	@Test
	public void aNewGameScoresNothingForTheMergesOfItsRandomStart() throws Exception {
		Panel panel = board();
		// A fixed seed makes newGame's random start repeatable, so this start can be checked to
		// score 0 and leave the saved high score at 0.
		ReflectionHelpers.setField(panel, "random", new Random(15));
		panel.newGame();
		assertEquals(0, panel.getScore());
		assertEquals("0e", read("hscore.dat"));
	}

	@Test
	public void crystalTakesTheKindThatMergesElseBecomesARock() throws Exception {
		Panel panel = board();
		// Between two "21" pieces the "01" piece completes a row of three and ends as "31" at
		// (2,2); in the empty corner (5,5) nothing can merge and it ends as "12".
		layOut(panel, Map.of("1,2", "21", "3,2", "21"));
		next(panel, "01");
		tap(panel, 2, 2);
		assertEquals("31", at(panel, 2, 2));
		next(panel, "01");
		tap(panel, 5, 5);
		assertEquals("12", at(panel, 5, 5));
	}

	@Test
	public void destructorRemovesAPieceTurnsABearToATombstoneAndRefusesAnEmptyCell() throws Exception {
		Panel panel = board();
		layOut(panel, Map.of("0,0", "11", "3,3", "13"));
		// A "02" piece on the "13" at (3,3) turns it into "23" and raises the score from 0 to
		// 1296.
		next(panel, "02");
		tap(panel, 3, 3);
		assertEquals("23", at(panel, 3, 3));
		assertEquals(1296, panel.getScore());
		next(panel, "02");
		// On an ordinary "11" the same piece costs one point, 1296 to 1295, plays the delete sound
		// and empties the cell once frames have run.
		tap(panel, 0, 0);
		assertEquals(1295, panel.getScore());
		assertTrue(sounds().wasResourcePlayed(R.raw.delete));
		frames(panel, 30);
		assertEquals("00", at(panel, 0, 0));
		// On an empty cell it is refused with a toast and the cell stays empty.
		next(panel, "02");
		tap(panel, 5, 5);
		assertEquals("Destructor can't be used on empty square", ShadowToast.getTextOfLatestToast());
		assertEquals("00", at(panel, 5, 5));
	}

	@Test
	public void bearsStepToAFreeNeighbourAndTrappedBearsBecomeTombstones() throws Exception {
		Panel panel = board();
		// The "13" at (2,2) has four free neighbours, while the "13" at (0,0) is closed in by the
		// corner, the "11" at (1,0) and the "21" at (0,1).
		layOut(panel, Map.of("2,2", "13", "0,0", "13", "1,0", "11", "0,1", "21"));
		next(panel, "11");
		// Placing a piece far away at (5,5) ends the turn; the "13" pieces act on the next frame.
		tap(panel, 5, 5);
		frames(panel, 1);
		assertEquals("23", at(panel, 0, 0));
		assertTrue(sounds().wasResourcePlayed(R.raw.storm));
		assertEquals("00", at(panel, 2, 2));
		// The step goes to a neighbour chosen at random, so the test only counts that exactly one
		// of the four neighbours of (2,2) now holds "13".
		int bears = 0;
		for (int[] cell : new int[][] {{1, 2}, {3, 2}, {2, 1}, {2, 3}}) {
			bears += at(panel, cell[0], cell[1]).equals("13") ? 1 : 0;
		}
		assertEquals(1, bears);
	}

	@Test
	public void chestOpensOnlyOnAPressHeldOneSecond() throws Exception {
		Panel panel = board();
		layOut(panel, Map.of("1,1", "14"));
		// A plain tap only shows the hint; press holds the touch for 1000 ms of real time between
		// down and up, which adds 20 coins to local_points, shows a toast, plays the open sound
		// and empties the cell after frames.
		tap(panel, 1, 1);
		assertEquals("Long press to open the chest", ShadowToast.getTextOfLatestToast());
		press(panel, 1, 1, 1000);
		assertEquals(20, context.getSharedPreferences("preference", 0).getInt("local_points", 0));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("获得20金币奖励"));
		assertTrue(sounds().wasResourcePlayed(R.raw.open));
		frames(panel, 30);
		assertEquals("00", at(panel, 1, 1));
	}

	@Test
	public void storageBoxStoresTheNextPieceThenSwapsWithIt() throws Exception {
		Panel panel = board();
		// The touch point is the centre of the storage image, measured from the HUD's storage box
		// left edge and storage bottom coordinate.
		LayoutResources hud = LayoutResources.getInstance(panel, 0, 0);
		float x = hud.getStorageBoxX() + hud.getCurrentStorage().getWidth() / 2f;
		float y = hud.getStorageBottom() + hud.getCurrentStorage().getHeight() / 2f;
		Element first = panel.getToInsert();
		// With the storage empty from the save, the first touch moves the next piece into it and a
		// new next piece is dealt; the second touch swaps the two, so the first piece becomes next
		// again, checked by identity.
		touch(panel, MotionEvent.ACTION_DOWN, x, y);
		assertSame(first, panel.getStorage().getElement());
		Element second = panel.getToInsert();
		touch(panel, MotionEvent.ACTION_DOWN, x, y);
		assertSame(first, panel.getToInsert());
		assertSame(second, panel.getStorage().getElement());
	}

	@Test
	public void fullBoardHintsAtAChestOrDestructorElseEndsTheGame() throws Exception {
		Panel panel = board();
		// One pass per message: c = 0 adds a "14" to the full board, c = 1 makes the next piece
		// "02", c = 2 puts "02" in storage, and c = 3 has none of these, so the game ends.
		String[] said = {"You can open a chest", "You can use the destructor",
				"You can use the destructor in the storage", "Game over, starting again"};
		for (int c = 0; c < 4; c++) {
			Map<String, String> cells = new HashMap<>();
			// Fills 35 of 36 cells, all but (5,5), with "11" and "21" by the parity of i + j, so
			// no two neighbours match and nothing merges; (4,5) has i + j = 9 and holds "21".
			for (int n = 0; n < 35; n++) {
				cells.put(n / 6 + "," + n % 6, (n / 6 + n % 6) % 2 == 0 ? "11" : "21");
			}
			if (c == 0) {
				cells.put("0,1", "14");
			}
			layOut(panel, cells);
			panel.setStorage(new Tile(c == 2 ? piece(panel, 0, 0, "02") : null));
			next(panel, "11");
			// Placing "11" at (5,5) fills the last cell; its neighbours (4,5) and (5,4) both hold
			// "21", so it does not merge and the board is full.
			tap(panel, 5, 5);
			next(panel, c == 1 ? "02" : "11");
			frames(panel, 1);
			assertEquals(said[c], ShadowToast.getTextOfLatestToast());
		}
		// After the last pass the game has restarted: the score is back to 0 and at least one cell
		// is empty again.
		assertEquals(0, panel.getScore());
		boolean empty = false;
		for (int n = 0; n < 36; n++) {
			empty |= at(panel, n / 6, n % 6).equals("00");
		}
		assertTrue(empty);
	}

	@Test
	public void menuKeyPausesAndAnyReleaseResumes() throws Exception {
		TriplePXActivity board = openBoard(true).get();
		// The menu key pauses the board and hides the items button; any ACTION_UP on the panel,
		// even at (5, 5), resumes and shows it again.
		board.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(board.panel.getPaused());
		assertEquals(View.INVISIBLE, TriplePXActivity.moreGameButton.getVisibility());
		touch(board.panel, MotionEvent.ACTION_UP, 5, 5);
		assertFalse(board.panel.getPaused());
		assertEquals(View.VISIBLE, TriplePXActivity.moreGameButton.getVisibility());
	}

	@Test
	public void backKeyShowsTheExitSignWhereNoReturnsAndYesSavesAndCloses() throws Exception {
		TriplePXActivity board = openBoard(true).get();
		Panel panel = board.panel;
		LayoutResources hud = LayoutResources.getInstance(panel, 0, 0);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		board.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(panel.getExit());
		assertEquals(View.INVISIBLE, TriplePXActivity.moreGameButton.getVisibility());
		Bitmap exitImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.exitcn);
		Bitmap exit = hud.getExitButton();
		// The exit button keeps the drawable's aspect ratio: its height equals its width times
		// source height over source width, within one pixel for integer rounding.
		assertEquals(exitImage.getHeight() * exit.getWidth() / exitImage.getWidth(), exit.getHeight(), 1);
		// Touches land one pixel inside the top-left corners of the No and Yes buttons as the HUD
		// reports them.
		touch(panel, MotionEvent.ACTION_UP, hud.getNoX() + 1, hud.getNoY() + 1);
		assertFalse(panel.getExit());
		assertEquals(View.VISIBLE, TriplePXActivity.moreGameButton.getVisibility());

		board.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// Yes finishes the activity and saves the current score, which must read "777e".
		panel.setScore(777);
		touch(panel, MotionEvent.ACTION_UP, hud.getYesX() + 1, hud.getYesY() + 1);
		assertTrue(board.isFinishing());
		assertEquals("777e", read("score.dat"));
	}

	@Test
	public void leavingTheBoardSavesItAndComingBackLoadsIt() throws Exception {
		// Saving must work for an app that targets Android 7 or later.
		context.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		ActivityController<TriplePXActivity> controller = emptyBoard();
		Panel panel = controller.get().panel;
		// This board exists only in memory; pausing must write it out.
		layOut(panel, Map.of("0,0", "31", "5,1", "13"));
		next(panel, "21");
		panel.setScore(81);
		controller.pause();
		// The save holds the next piece, the stored piece and 36 cells, each as two digits plus
		// "ee": 38 × 4 = 152 characters.
		assertEquals(152, read("save3.dat").length());
		assertEquals("81e", read("score.dat"));
		// 81 beats the saved high score of 0, so both score files read "81e".
		assertEquals("81e", read("hscore.dat"));
		// Wiping the in-memory board and score before resume proves that the values afterwards
		// come from the files.
		layOut(panel, Map.of());
		panel.setScore(0);
		controller.resume();
		assertEquals("31", at(panel, 0, 0));
		assertEquals("13", at(panel, 5, 1));
		assertEquals(2, panel.getToInsert().getImageIndex());
		assertEquals(81, panel.getScore());
	}

	@Test
	public void aDrawnFrameShowsThePiecesWhereTheBoardHoldsThem() throws Exception {
		Panel panel = board();
		layOut(panel, Map.of("0,0", "11", "4,3", "31"));
		panel.setScore(16);
		RecordingCanvas canvas = frames(panel, 1);
		int tile = panel.getTileSize();
		int border = panel.getBorder();
		int top = panel.getTopPanel();
		// Each piece is expected at its cell's pixel origin, for (4,3) four tiles across and three
		// down plus the border and, vertically, the top panel; the bitmap is the first one
		// getTileImages returns for that piece.
		assertTrue(canvas.drew((Bitmap) panel.getImages().getTileImages(1, 1).get(0), border, border + top));
		assertTrue(canvas.drew((Bitmap) panel.getImages().getTileImages(3, 1).get(0), tile * 4 + border,
				tile * 3 + border + top));
		LayoutResources hud = LayoutResources.getInstance(panel, 0, 0);
		assertTrue(canvas.drew(panel.getToInsert().getCurrentBitmap(), hud.getNextBoxX(), hud.getNextBottom()));
		// The score text may appear anywhere among the drawn texts, while the high-score text must
		// be the second one drawn.
		assertTrue(canvas.texts.contains("当前分:16"));
		assertTrue(canvas.texts.get(1).startsWith("最高分:"));
	}

	@Test
	public void soundEffectsPlayWhenSoundIsOn() throws Exception {
		Panel panel = board();
		// Completing three "11" pieces must play both the put and the join sounds.
		layOut(panel, Map.of("1,2", "11", "3,2", "11"));
		next(panel, "11");
		tap(panel, 2, 2);
		assertTrue(sounds().wasResourcePlayed(R.raw.put));
		assertTrue(sounds().wasResourcePlayed(R.raw.join));
	}
}
