/*
 * Stand-in for the Umeng game analytics SDK, which can't be had here. It records each call
 * (event name and values) to the log, and answers getConfigParams from the online parameters
 * kept in the settings file stubs/umeng_online.properties (another file may be named by the
 * system property umeng.online).
 */
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

public class UMGameAgent {
	private static final String TAG = "UMGameAgent";

	private static void record(String call) {
		Log.i(TAG, call);
	}

	public static void init(Context context) { record("init"); }
	public static void setDebugMode(boolean debug) { record("setDebugMode " + debug); }
	public static void updateOnlineConfig(Context context) { record("updateOnlineConfig"); }
	public static void onPause(Context context) { record("onPause"); }
	public static void onResume(Context context) { record("onResume"); }
	public static void onKillProcess(Context context) { record("onKillProcess"); }
	public static void reportError(Context context, Throwable error) { record("reportError " + error); }
	public static void onEvent(Context context, String event) { record("onEvent " + event); }
	public static void onEvent(Context context, String event, Map<String, String> values) {
		record("onEvent " + event + " " + values);
	}
	public static void pay(double money, double coin, int source) {
		record("pay " + money + " " + coin + " " + source);
	}
	public static void buy(String item, int amount, double price) {
		record("buy " + item + " " + amount + " " + price);
	}
	public static void use(String item, int amount, double price) {
		record("use " + item + " " + amount + " " + price);
	}

	/** The online parameter of that name, or null when none is set. */
	public static String getConfigParams(Context context, String key) {
		Properties params = new Properties();
		try (InputStream in = new FileInputStream(
				System.getProperty("umeng.online", "stubs/umeng_online.properties"))) {
			params.load(in);
		} catch (IOException e) {
			record("no online parameters: " + e);
		}
		String value = params.getProperty(key);
		record("getConfigParams " + key + " = " + value);
		return value;
	}
}
