/*
 * Holds static state shared across the app: a mutable context, activity and update settings, plus
 * fixed version text; any assignment here is seen by every class reading these fields.
 */
package com.evletix.triplemanor;

import android.app.Activity;
import android.content.Context;

public class AppGlobals {
	public static boolean enabled = true;
	public static Context context = null;
	public static Activity activity = null;
	public static int versionCode = 4;
	//更新服务器地址
	public static String serverAddress = "http://203.0.113.10";
	public static final CharSequence version = "v2.0";
	public static final CharSequence updateNotes = "新增特性：\n"
			+ "1. 升级到终极城堡可得额外奖励 \n"
			+ "2. 打开宝箱可获得金币，用于兑换急需的建筑";

}
