/*
 * Reads and writes typed values in one private SharedPreferences file. Every call fetches the file
 * by name, so all callers share the same store and need no object of this class. Each save is
 * committed before it returns.
 */
package com.teldario.until;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好设置存取：全部数据存在同一个文件里
 */
public class UtilSharedPreference {
	private static final String NAME = "weidiwei";

	/**
	 * MODE_PRIVATE keeps the file readable only by this app.
	 */
	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getStringValue(Context context, String key, String defValue) {
		return sp(context).getString(key, defValue);
	}

	public static int getIntValue(Context context, String key, int defValue) {
		return sp(context).getInt(key, defValue);
	}

	/**
	 * false when the key was never saved.
	 */
	public static boolean getBooleanValue(Context context, String key) {
		// Reading a key that holds a value of another type throws ClassCastException, as for any
		// SharedPreferences getter.
		return sp(context).getBoolean(key, false);
	}

	/**
	 * true when the key was never saved, for switches that start on.
	 */
	public static boolean getBooleanValue2(Context context, String key) {
		return sp(context).getBoolean(key, true);
	}

	public static void saveString(Context context, String key, String value) {
		// commit writes synchronously, so a read made right after the save sees the new value. Its
		// boolean result is not checked.
		sp(context).edit().putString(key, value).commit();
	}

	public static void saveInt(Context context, String key, int value) {
		sp(context).edit().putInt(key, value).commit();
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).commit();
	}
}
