package com.evletix.triplemanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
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
		assertFalse(menu.continueButton.isClickable());
		assertEquals(R.drawable.continuelastgamecn_prs,
				shadowOf(menu.continueButton.getBackground()).getCreatedFromResId());
	}

	@Test
	public void newGameClearsTheSavedGameAndOpensANewBoard() throws Exception {
		saveBoard("21", "00", Map.of("0,0", "91"), 5000, 5000);
		TriplePXActivity board = openBoard(true);
		Panel panel = board.panel;
		assertEquals(0, panel.getScore());
		for (Tile[] column : panel.getTable()) {
			for (Tile tile : column) {
				assertTrue(tile.getElement() == null || tile.getElement().getImageIndex() < 9);
			}
		}
		assertTrue(board.getFileStreamPath("save3.dat").length() == 152);
	}

	@Test
	public void continueOpensTheBoardWithTheSavedPiecesAndScore() throws Exception {
		saveBoard("21", "02", Map.of("0,0", "91", "5,4", "13"), 1296, 5000);
		MenuActivity menu = launchMenu();
		assertTrue(menu.continueButton.isClickable());
		assertEquals(R.drawable.continuelastgamecn,
				shadowOf(menu.continueButton.getBackground()).getCreatedFromResId());
		menu.continueButton.performClick();
		Panel panel = follow(menu, TriplePXActivity.class).panel;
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
		GuideActivity guide = follow(menu, GuideActivity.class);
		assertEquals(R.drawable.guide, shadowOf(guide.guideImage.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void boardOpensOnEnglishAndChineseDevices() throws Exception {
		for (Locale locale : new Locale[] {Locale.US, Locale.CHINA}) {
			Locale.setDefault(locale);
			ReflectionHelpers.setStaticField(LayoutResources.class, "instance", null);
			Panel panel = openBoard(true).panel;
			assertNotNull(LayoutResources.getInstance(panel, 0, 0).getItemsImage());
			assertTrue(panel.getTopPanel() > 0);
		}
	}
}
