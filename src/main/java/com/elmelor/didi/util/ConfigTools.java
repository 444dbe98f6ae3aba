/*
 * Gives static access to the app's private preferences file named config. getSharedPreferences
 * fills a static field, and the string getter and setter use that field.
 */
package com.elmelor.didi.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one SharedPreferences file. getSharedPreferences must run before the
 * values are read or written; every screen calls it in onCreate.
 */
public class ConfigTools {

	private static final String CONFIG_NAME = "config";
	private static SharedPreferences sharedPreferences;

	public static SharedPreferences getSharedPreferences(Context context) {
		sharedPreferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
		return sharedPreferences;
	}

	public static String getConfigValue(String key, String defValue) {
		return sharedPreferences.getString(key, defValue);
	}

	public static void setConfigValue(String key, String value) {
		// commit writes synchronously on the calling thread before it returns.
		sharedPreferences.edit().putString(key, value).commit();
	}
}
