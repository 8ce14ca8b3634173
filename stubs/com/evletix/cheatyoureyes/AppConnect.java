/*
 * Stand-in for the offer-wall and points SDK's AppConnect, an ad service that is not rebuilt here.
 * One instance keeps a points balance in memory: it starts at 0, unpaid, and only a test's own
 * call to setPoints changes it besides spendPoints. There is no offer wall to open and no ad server
 * behind it: the members AdReportTask and InstallReportTask use hold plain values.
 */
package com.evletix.cheatyoureyes;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.security.MessageDigest;

public class AppConnect {

	static final String TAG = "AppConnect";
	static final String CURRENCY = "金币";

	static String b = "";
	static String c = "";
	static String aD = "";
	static String aE = "offer_id";
	static final Requester t = new Requester();

	final Context a;
	String z = "";
	String aW = "";
	String aV = "";
	boolean m = false;

	private static AppConnect instance = null;
	private int points = 0;

	private AppConnect(Context context) {
		this.a = context.getApplicationContext();
	}

	public static AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect(context);
		}
		return instance;
	}

	/** For tests: the balance the points service holds. */
	public void setPoints(int points) {
		this.points = points;
	}

	public void getPoints(UpdatePointsNotifier notifier) {
		notifier.getUpdatePoints(CURRENCY, points);
	}

	public void spendPoints(int amount, UpdatePointsNotifier notifier) {
		if (amount > points) {
			notifier.getUpdatePointsFailed("balance " + points + " is below " + amount);
			return;
		}
		points -= amount;
		notifier.getUpdatePoints(CURRENCY, points);
	}

	public void showOffers(Activity activity) {
		Log.i(TAG, "offer wall asked for by " + activity.getClass().getSimpleName());
	}

	public void close() {
		Log.i(TAG, "closed");
	}

	/** Reports an offer's install again: with no ad server there is nothing to send. */
	void a(String offerId, int attempt) {
	}

	/** The request signature: an MD5 digest in hex. */
	static String a(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02X", x));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** Reads the ad server's answer to an install report: only "true" confirms it. */
	static boolean isInstallConfirmed(AppConnect connect, String response) {
		return "true".equals(response.trim());
	}

	/** The ad server's HTTP client: with no server, every request gets an empty answer. */
	static final class Requester {
		String a(String url, String params) {
			return "";
		}
	}
}
