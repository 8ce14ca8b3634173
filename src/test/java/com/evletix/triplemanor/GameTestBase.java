package com.evletix.triplemanor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.evletix.cheatyoureyes.AppConnect;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Host set-up shared by the tests: a local update server, playable sounds, mounted storage. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

	/** What the local server answers, by path; other paths get 404. */
	protected final Map<String, byte[]> served = new HashMap<>();
	/** The paths asked for, in order. */
	protected final List<String> requested = new CopyOnWriteArrayList<>();
	protected HttpServer server;
	protected Context context;

	@Before
	public void startHost() throws Exception {
		context = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new MediaInfo(1000, 0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TriplePXActivity.storageState = Environment.MEDIA_MOUNTED;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requested.add(exchange.getRequestURI().getPath());
			byte[] body = served.get(exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (body != null) {
					out.write(body);
				}
			}
		});
		server.start();
		AppGlobals.serverAddress = "http://127.0.0.1:" + server.getAddress().getPort();
		serve("/html/sf/tmversion_all.txt", "1");
		AppConnect.getInstance(context).setPoints(0);
		TriplePXActivity.serverPoints = 0;
	}

	@After
	public void stopHost() {
		server.stop(0);
	}

	protected void serve(String path, String body) {
		served.put(path, body.getBytes());
	}

	/** Starts the launcher activity the way the launcher does. */
	protected MenuActivity launchMenu() throws Exception {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		return (MenuActivity) Robolectric.buildActivity(launcher, launch).setup().get();
	}

	/** Follows the intent that the last activity started and brings its target up. */
	protected <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(type, next).setup();
	}

	/** Opens the board from the menu: New game, or Continue. */
	protected ActivityController<TriplePXActivity> openBoard(boolean newGame) throws Exception {
		MenuActivity menu = launchMenu();
		(newGame ? menu.newGameButton : menu.continueButton).performClick();
		return follow(menu, TriplePXActivity.class);
	}

	protected static void touch(Panel panel, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		panel.onTouchEvent(event);
		event.recycle();
	}

	/**
	 * Writes a saved game as Panel.saveGame lays it out: next piece, stored piece ("00" for none),
	 * then the cells by column i and row j, "00" for empty; each two digits followed by "ee".
	 */
	protected void saveBoard(String next, String stored, Map<String, String> cells, int score, int highScore)
			throws Exception {
		StringBuilder save = new StringBuilder(next + "ee" + stored + "ee");
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 6; j++) {
				save.append(cells.getOrDefault(i + "," + j, "00")).append("ee");
			}
		}
		write("save3.dat", save.toString());
		write("score.dat", score + "e");
		write("hscore.dat", highScore + "e");
	}

	protected String read(String file) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(context.getFileStreamPath(file).toPath()));
	}

	protected void write(String file, String text) throws Exception {
		try (OutputStream out = context.openFileOutput(file, 0)) {
			out.write(text.getBytes());
		}
	}

	/** A tap on cell (i, j): column i, row j. */
	protected static void tap(Panel panel, int i, int j) throws InterruptedException {
		press(panel, i, j, 0);
	}

	/** A press on cell (i, j), column i and row j, held for the given time. */
	protected static void press(Panel panel, int i, int j, long holdMillis) throws InterruptedException {
		float x = panel.getTileSize() * i + panel.getBorder() + panel.getTileSize() / 2f;
		float y = panel.getTileSize() * j + panel.getBorder() + panel.getTopPanel() + panel.getTileSize() / 2f;
		touch(panel, MotionEvent.ACTION_DOWN, x, y);
		Thread.sleep(holdMillis);
		touch(panel, MotionEvent.ACTION_UP, x, y);
	}
}
