/*
 * Reads and writes string and boolean settings in one app preferences file; unset keys read as an
 * empty string and false.
 */
package com.braritor.models;

import android.content.Context;
import android.content.SharedPreferences;

public class Utilities {

	public static final String PREFS_NAME = "green_school_new";

	private static SharedPreferences preferences(Context context) {
		// Mode 0 is Context.MODE_PRIVATE.
		return context.getSharedPreferences(PREFS_NAME, 0);
	}

	public static String getSharedPreferencesString(Context context, String key) {
		return preferences(context).getString(key, "");
	}

	public static void setSharedPreferencesString(Context context, String key, String value) {
		// commit writes synchronously and blocks until the file is saved.
		preferences(context).edit().putString(key, value).commit();
	}

	public static boolean getSharedPreferencesBoolean(Context context, String key) {
		return preferences(context).getBoolean(key, false);
	}

	public static void setSharedPreferencesBoolean(Context context, String key, boolean value) {
		preferences(context).edit().putBoolean(key, value).commit();
	}
}
