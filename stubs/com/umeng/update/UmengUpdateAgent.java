/*
 * Stand-in for the Umeng update SDK, which can't be had here: it logs each check and each
 * forced update, and never offers a newer version.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
	private static final String TAG = "UmengUpdateAgent";

	public static void setUpdateOnlyWifi(boolean onlyWifi) { Log.i(TAG, "setUpdateOnlyWifi " + onlyWifi); }
	public static void update(Context context) { Log.i(TAG, "update check: no newer version"); }
	public static void forceUpdate(Context context) { Log.i(TAG, "forced update check: no newer version"); }
}
