/*
 * Keeps app settings in the private SharedPreferences file "AppSetting", storing each key and
 * value as Base64 text, so ints, floats and booleans are turned into strings and parsed back on
 * read. Each put or remove commits at once and returns this for chaining. It also reads
 * application meta-data from the manifest. CDirector.activity must be set before an instance is
 * built.
 */
package com.telmera.libcgame.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import com.telmera.libcgame.CDirector;

/**
 * 对系统配置参数的操作类
 */
public final class CConfig {
	private SharedPreferences appSp;

	/**
	 * 创建一个配置类对象
	 */
	public CConfig() {
		appSp = CDirector.activity.getSharedPreferences("AppSetting",
				Context.MODE_PRIVATE);
	}

	public final int getInt(String key, int defValue) {
		String v = getString(key, Integer.toString(defValue));
		// Throws NumberFormatException if the text stored under this key is not an int, for
		// example a value written by putFloat.
		return Integer.parseInt(v);
	}

	public final float getFloat(String key, float defValue) {
		String v = getString(key, Float.toString(defValue));
		return Float.parseFloat(v);
	}

	public final boolean getBoolean(String key, boolean defValue) {
		String v = getString(key, Boolean.toString(defValue));
		return Boolean.parseBoolean(v);
	}

	public final String getString(String key, String defValue) {
		// The key is encoded as putString encodes it so lookups match, and the default is encoded
		// too so a missing key decodes back to it.
		String v = appSp.getString(encode(key), encode(defValue));
		return decode(v);
	}

	public final CConfig putInt(String key, int value) {
		return putString(key, Integer.toString(value));
	}

	public final CConfig putFloat(String key, float value) {
		return putString(key, Float.toString(value));
	}

	public final CConfig putBoolean(String key, boolean value) {
		return putString(key, Boolean.toString(value));
	}

	public final CConfig putString(String key, String value) {
		appSp.edit().putString(encode(key), encode(value)).commit();
		return this;
	}

	public final void clear() {
		appSp.edit().clear().commit();
	}

	public final CConfig removeValue(String key) {
		appSp.edit().remove(encode(key)).commit();
		return this;
	}

	private static String encode(String str) {
		// Flag 3 is NO_PADDING | NO_WRAP: no trailing '=' and no line breaks, and decode must use
		// the same flags.
		return Base64.encodeToString(str.getBytes(), 3);
	}

	private static String decode(String str) {
		return new String(Base64.decode(str, 3));
	}

	/**
	 * 读Manifest文件的meta-data。
	 * 如果没有找到相应的meta-data值则打印错误信息。
	 * 
	 * @param name 查找数据的名称
	 * @return 读取到的Manifest文件的string值
	 */
	public final String getAppMetaData(String name) {
		PackageManager pm = CDirector.activity.getPackageManager();
		Object value = null;

		try {
			ApplicationInfo ai = pm.getApplicationInfo(
					CDirector.activity.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai != null && ai.metaData != null) {
				// get returns the raw value, so an integer or boolean entry comes back through
				// toString below.
				value = ai.metaData.get(name);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// 应该不会运行至此
			throw new RuntimeException(
					"Could not read the name in the manifest file.", e);
		}

		String ret = null;
		if (value == null) {
			Log.e("LibCGame", "[CConfig] AppMetaDate not find : " + name);
			// A missing entry gives an empty string, not null.
			ret = "";
		} else {
			ret = value.toString();
		}
		return ret;
	}
}
