/*
 * Robolectric tests of the start menu reached through the launcher intent. They cover what its
 * buttons show with and without a saved game, where New game, Continue and the guide lead, the
 * dialog and shortcut request on the first start of a version, the music toggle, and the double
 * back press. Saved games are written with saveBoard in the layout Panel reads, and each board is
 * reached by following the intent the menu started.
 */
package com.evletix.triplemanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;
import java.util.Map;

public class MenuTest extends GameTestBase {

	@Test
	public void menuOpensFromLauncherWithContinueDisabledWhileNothingIsSaved() throws Exception {
		MenuActivity menu = launchMenu();
		assertEquals(View.VISIBLE, menu.newGameButton.getVisibility());
		assertEquals(View.VISIBLE, menu.tutorialButton.getVisibility());
		assertEquals(R.drawable.music_on_1, shadowOf(menu.soundImage.getDrawable()).getCreatedFromResId());
		assertTrue(menu.bgMusic.isPlaying());
		// A fresh test has no save file, so Continue is made unclickable and shows
		// continuelastgamecn_prs instead of continuelastgamecn.
		assertFalse(menu.continueButton.isClickable());
		assertEquals(R.drawable.continuelastgamecn_prs,
				shadowOf(menu.continueButton.getBackground()).getCreatedFromResId());
	}

	@Test
	public void newGameClearsTheSavedGameAndOpensANewBoard() throws Exception {
		// Saving must work for an app that targets Android 7 or later.
		context.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		// The saved game has a "91" piece and score 5000; New game must discard both.
		saveBoard("21", "00", Map.of("0,0", "91"), 5000, 5000);
		TriplePXActivity board = openBoard(true).get();
		Panel panel = board.panel;
		assertEquals(0, panel.getScore());
		for (Tile[] column : panel.getTable()) {
			for (Tile tile : column) {
				// An image index of 9 or more would mean the saved "91" survived, since the fresh
				// board is only checked to hold lower ones.
				assertTrue(tile.getElement() == null || tile.getElement().getImageIndex() < 9);
			}
		}
		// The fresh board is already saved on opening, in the same 152-byte layout of 38 entries
		// of two digits and "ee".
		assertEquals(152, board.getFileStreamPath("save3.dat").length());
	}

	@Test
	public void continueOpensTheBoardWithTheSavedPiecesAndScore() throws Exception {
		// Cells are keyed "i,j", so "5,4" lands in table[5][4]; next "21" gives image index 2 and
		// stored "02" gives kind 2.
		saveBoard("21", "02", Map.of("0,0", "91", "5,4", "13"), 1296, 5000);
		MenuActivity menu = launchMenu();
		assertTrue(menu.continueButton.isClickable());
		assertEquals(R.drawable.continuelastgamecn,
				shadowOf(menu.continueButton.getBackground()).getCreatedFromResId());
		menu.continueButton.performClick();
		Panel panel = follow(menu, TriplePXActivity.class).get().panel;
		assertEquals(1296, panel.getScore());
		Element kept = panel.getTable()[0][0].getElement();
		assertEquals(9, kept.getImageIndex());
		assertEquals(1, kept.getKind());
		assertEquals(3, panel.getTable()[5][4].getElement().getKind());
		assertEquals(2, panel.getToInsert().getImageIndex());
		assertEquals(2, panel.getStorage().getElement().getKind());
	}

	@Test
	public void guideButtonOpensTheGuide() throws Exception {
		MenuActivity menu = launchMenu();
		menu.tutorialButton.performClick();
		GuideActivity guide = follow(menu, GuideActivity.class).get();
		assertEquals(R.drawable.guide, shadowOf(guide.guideImage.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void boardOpensOnEnglishAndChineseDevices() throws Exception {
		for (Locale locale : new Locale[] {Locale.US, Locale.CHINA}) {
			Locale.setDefault(locale);
			// LayoutResources keeps one instance; clearing its instance field by reflection makes
			// each locale build the layout anew instead of reusing the first.
			ReflectionHelpers.setStaticField(LayoutResources.class, "instance", null);
			Panel panel = openBoard(true).get().panel;
			assertNotNull(LayoutResources.getInstance(panel, 0, 0).getItemsImage());
			assertTrue(panel.getTopPanel() > 0);
		}
	}

	@Test
	public void firstStartOfAVersionShowsWhatIsNewOnceAndAsksForAShortcut() throws Exception {
		launchMenu();
		AlertDialog notes = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(AppGlobals.version, shadowOf(notes).getTitle());
		assertEquals(AppGlobals.updateNotes, shadowOf(notes).getMessage());
		assertEquals("我知道了", notes.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("三消庄园", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// The menu stores version 4 in the preferences, which is why the second launch below shows
		// no dialog.
		assertEquals(4, context.getSharedPreferences("preference", 0).getInt("app_version", 0));

		ShadowAlertDialog.reset();
		launchMenu();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// An older stored version brings the dialog back, and with a launcher provider that
		// already reports the shortcut, no install broadcast is sent.
		context.getSharedPreferences("preference", 0).edit().putInt("app_version", 3).commit();
		Robolectric.setupContentProvider(LauncherWithShortcut.class, "com.android.launcher.settings");
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		launchMenu();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
	}

	/** A launcher that already holds the game's shortcut. */
	public static class LauncherWithShortcut extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor shortcuts = new MatrixCursor(projection);
			shortcuts.addRow(new Object[] {args[0], "icon"});
			return shortcuts;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void musicIconTogglesMusicAndTheBoardsSoundsFollowIt() throws Exception {
		// Saving must work for an app that targets Android 7 or later.
		context.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		MenuActivity menu = launchMenu();
		// Turning music off changes the icon, stops bgMusic and writes "d" to settings.dat;
		// turning it on again writes "e".
		menu.soundImage.performClick();
		assertEquals(R.drawable.music_off_1, shadowOf(menu.soundImage.getDrawable()).getCreatedFromResId());
		assertFalse(menu.bgMusic.isPlaying());
		assertEquals("d", read("settings.dat"));
		menu.newGameButton.performClick();
		Panel panel = follow(menu, TriplePXActivity.class).get().panel;
		// Played sounds are cleared after the board opens so only the tap below is judged; with
		// music off the put sound stays silent.
		BoardTest.sounds().clearPlayed();
		BoardTest.next(panel, "11");
		BoardTest.layOut(panel, Map.of());
		tap(panel, 0, 0);
		assertFalse(BoardTest.sounds().wasResourcePlayed(R.raw.put));

		menu.soundImage.performClick();
		assertEquals(R.drawable.music_on_1, shadowOf(menu.soundImage.getDrawable()).getCreatedFromResId());
		assertTrue(menu.bgMusic.isPlaying());
		assertEquals("e", read("settings.dat"));
	}

	@Test
	public void backOnceShowsAToastAndTwiceLeaves() throws Exception {
		MenuActivity menu = launchMenu();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows a toast; a second one finishes the menu.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(menu.isFinishing());
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(menu.isFinishing());
	}
}
