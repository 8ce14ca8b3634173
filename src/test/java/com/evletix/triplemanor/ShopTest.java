/*
 * Robolectric tests of the items shop opened from the board's items button. Coins come from a
 * local count in the preferences and a server balance held by AppConnect, and openShop seeds both
 * before opening a new board and its shop. Purchases go through the grid's item clicks, and
 * network access is switched off and on through the ConnectivityManager shadow.
 */
package com.evletix.triplemanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import com.evletix.cheatyoureyes.AppConnect;
import com.evletix.cheatyoureyes.UpdatePointsNotifier;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ShopTest extends GameTestBase {

	private TriplePXActivity openShop(int local, int server) throws Exception {
		context.getSharedPreferences("preference", 0).edit().putInt("local_points", local).commit();
		AppConnect.getInstance(context).setPoints(server);
		TriplePXActivity board = openBoard(true).get();
		TriplePXActivity.moreGameButton.performClick();
		return board;
	}

	/**
	 * Holds the device's original active network, captured on the first setOnline call, so going
	 * back online restores that same NetworkInfo.
	 */
	private NetworkInfo network;

	private void setOnline(boolean online) {
		ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
		if (network == null) {
			network = manager.getActiveNetworkInfo();
		}
		shadowOf(manager).setActiveNetworkInfo(online ? network : null);
	}

	/**
	 * The value is taken only if the notifier was called before getPoints returned; otherwise 0 is
	 * returned.
	 */
	private int serverBalance() {
		int[] balance = new int[1];
		AppConnect.getInstance(context).getPoints(new UpdatePointsNotifier() {
			public void getUpdatePoints(String currencyName, int pointTotal) {
				balance[0] = pointTotal;
			}

			public void getUpdatePointsFailed(String error) {
			}
		});
		return balance[0];
	}

	private static void buy(TriplePXActivity board, int position) {
		((GridView) board.dialogView.findViewById(R.id.gridview)).performItemClick(null, position, position);
	}

	@Test
	public void itemsButtonShowsTheCoinTotalAndNineItems() throws Exception {
		TriplePXActivity board = openShop(15, 10);
		assertTrue(board.dialog.isShowing());
		// The total shown is local plus server coins: 15 + 10 = 25.
		assertEquals("25", ((TextView) board.dialogView.findViewById(R.id.pointstv)).getText().toString());
		assertEquals(9, ((GridView) board.dialogView.findViewById(R.id.gridview)).getAdapter().getCount());
	}

	@Test
	public void buyingTakesLocalCoinsFirstThenTheRestFromTheServer() throws Exception {
		TriplePXActivity board = openShop(30, 10);
		// Item 2 costs 20 and is paid from the 30 local coins alone, leaving 10 local and the
		// server's 10 untouched; the bought piece becomes the next piece and the dialog closes.
		buy(board, 2);
		assertEquals(10, TriplePXActivity.localPoints);
		assertEquals(10, serverBalance());
		assertEquals(3, board.panel.getToInsert().getImageIndex());
		assertEquals(1, board.panel.getToInsert().getKind());
		assertFalse(board.dialog.isShowing());

		board = openShop(15, 10);
		// Item 1 also costs 20: the 15 local coins go first and the other 5 come from the server,
		// leaving 10 − 5 = 5.
		buy(board, 1);
		assertEquals(0, context.getSharedPreferences("preference", 0).getInt("local_points", -1));
		assertEquals(5, serverBalance());
		assertEquals(2, board.panel.getToInsert().getKind());
		assertFalse(board.dialog.isShowing());

		board = openShop(15, 4);
		// With 15 + 4 = 19 coins the purchase is refused, no coins move and the dialog stays open.
		buy(board, 1);
		assertEquals(TriplePXActivity.insufficientPointsText, ShadowToast.getTextOfLatestToast());
		assertEquals(15, TriplePXActivity.localPoints);
		assertTrue(board.dialog.isShowing());

		board = openShop(15, 10);
		// Offline, the purchase stops with a network toast before any coins are taken.
		setOnline(false);
		buy(board, 1);
		assertEquals("请连接网络！", ShadowToast.getTextOfLatestToast());
		assertEquals(15, TriplePXActivity.localPoints);
		assertEquals(10, serverBalance());
		assertTrue(board.dialog.isShowing());
	}

	@Test
	public void offersIconOpensTheOfferWallOnlyOnlineWithStorage() throws Exception {
		TriplePXActivity board = openShop(0, 0);
		// One click asks for the offer wall exactly once when online with storage mounted.
		board.dialogView.findViewById(R.id.appstoreiv).performClick();
		assertEquals(1, ShadowLog.getLogsForTag("AppConnect").stream()
				.filter(log -> log.msg.startsWith("offer wall asked for")).count());

		TriplePXActivity.storageState = Environment.MEDIA_REMOVED;
		board.dialogView.findViewById(R.id.appstoreiv).performClick();
		assertEquals("请连接网络并插入SD卡", ShadowToast.getTextOfLatestToast());
		TriplePXActivity.storageState = Environment.MEDIA_MOUNTED;
		// Clearing toasts ensures the next check sees a toast from the offline click rather than
		// the one left by the storage case.
		ShadowToast.reset();
		setOnline(false);
		board.dialogView.findViewById(R.id.appstoreiv).performClick();
		assertEquals("请连接网络并插入SD卡", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverCoinsAreReadOnResumeAndTheServiceClosedOnLeaving() throws Exception {
		ActivityController<TriplePXActivity> board = openBoard(true);
		AppConnect.getInstance(context).setPoints(40);
		// Each resume reads the server balance into serverPoints while online; offline the last
		// value, 40, is kept even though the server now holds 70.
		board.pause().resume();
		assertEquals(40, TriplePXActivity.serverPoints);
		setOnline(false);
		AppConnect.getInstance(context).setPoints(70);
		board.pause().resume();
		assertEquals(40, TriplePXActivity.serverPoints);
		setOnline(true);
		// Destroying the activity closes the AppConnect service, which logs "closed".
		board.pause().stop().destroy();
		assertTrue(ShadowLog.getLogsForTag("AppConnect").stream().anyMatch(log -> log.msg.equals("closed")));
	}
}
