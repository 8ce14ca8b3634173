/*
 * Robolectric tests of the update check and of UpdateService's download, both served by
 * GameTestBase's local server. The menu reads a number from the version file and compares it with
 * the stored app version: 5 against 4 brings an offer, while 3, a non-number or a missing file
 * bring none. Accepting starts UpdateService, whose notification shows progress and then the
 * outcome, and a downloaded file is kept only when its archive signatures match the installed
 * app's.
 */
package com.evletix.triplemanor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

public class UpdateTest extends GameTestBase {

	/**
	 * Path the download is fetched from; tests serve bytes here or remove them.
	 */
	static final String APK = "/html/sf/TripleManor/TripleManor_all_update.apk";

	private MenuActivity launchKnownVersion(String serverVersion) throws Exception {
		// Storing version 4 keeps the first-start notes dialog away, so any dialog is the update
		// offer; a null answer clears the served map so the version file gets a 404.
		context.getSharedPreferences("preference", 0).edit().putInt("app_version", 4).commit();
		if (serverVersion == null) {
			served.clear();
		} else {
			serve("/html/sf/tmversion_all.txt", serverVersion);
		}
		return launchMenu();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper runs the work the button posts, such as dismissing the dialog or
		// starting the service.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newerVersionOffersTheUpdateAndOtherAnswersShowNothing() throws Exception {
		launchKnownVersion("5");
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件升级", shadowOf(offer).getTitle());
		click(offer, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(offer.isShowing());

		MenuActivity menu = launchKnownVersion("5");
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Intent update = shadowOf(menu).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		assertTrue(update.getBooleanExtra("isAPK", false));

		// A lower version, a non-number and a missing file each leave the menu without a dialog.
		for (String answer : new String[] {"3", "no number", null}) {
			ShadowAlertDialog.reset();
			launchKnownVersion(answer);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
	}

	@Test
	public void offersSwitchStaysInertWhileEnabled() throws Exception {
		serve("/html/sf/tm_waps_allowed.txt", "1");
		launchMenu();
		// The switch file is never fetched while enabled is set, whatever it holds.
		assertTrue(AppGlobals.enabled);
		assertFalse(requested.contains("/html/sf/tm_waps_allowed.txt"));
	}

	/** Starts UpdateService as 更新 starts it, and waits for the download's outcome. */
	private Notification download() throws Exception {
		MenuActivity menu = launchKnownVersion("5");
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Intent intent = shadowOf(menu).getNextStartedService();
		UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().get();
		// Building the service does not run onStartCommand, so it is called by hand with start id
		// 1.
		assertEquals(Service.START_NOT_STICKY, service.onStartCommand(intent, 0, 1));
		NotificationManager manager = context.getSystemService(NotificationManager.class);
		Notification shown = shadowOf(manager).getNotification(0);
		assertEquals("开始下载", shown.tickerText.toString());
		assertEquals(android.R.drawable.stat_sys_download, shown.icon);
		// Polls up to 200 times, 50 ms apart, about ten seconds, idling the main looper so
		// notification updates land; the text ends with "%" only while progress is shown.
		for (int tries = 0; tries < 200; tries++) {
			shadowOf(Looper.getMainLooper()).idle();
			String text = String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT));
			if (!text.endsWith("%")) {
				return shown;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the download did not end");
	}

	private static String text(Notification notification) {
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void downloadKeepsOnlyAnApkSignedLikeTheInstalledApp() throws Exception {
		byte[] apk = "an update".getBytes();
		served.put(APK, apk);
		File file = new File(Environment.getExternalStorageDirectory(), "/download/TripleManor_all_update.apk");

		// With no signatures set up, the downloaded bytes cannot match the installed app, so the
		// download fails and no file is kept.
		assertEquals("下载失败。", text(download()));
		assertFalse(file.exists());

		// Giving the installed package and the downloaded archive the same signature lets the
		// check pass.
		Signature signature = new Signature(new byte[] {1, 2, 3});
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
				.signatures = new Signature[] {signature};
		PackageInfo archive = new PackageInfo();
		archive.packageName = context.getPackageName();
		archive.signatures = new Signature[] {signature};
		shadowOf(context.getPackageManager()).setPackageArchiveInfo(file.getAbsolutePath(), archive);
		Notification done = download();
		assertEquals("下载完成,点击安装。", text(done));
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		// Tapping the notification opens the kept file with ACTION_VIEW for installation.
		Intent install = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(file), install.getData());

		// Without the APK the server answers 404 and the download fails.
		served.remove(APK);
		assertEquals("下载失败。", text(download()));
	}
}
