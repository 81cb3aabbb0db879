/*
 * Static wrapper over one private SharedPreferences file named by APP_SETTINGS, holding string and
 * boolean values and two permission-related flags. Each write opens a new editor and commits
 * synchronously, and save and remove return commit's success result. When a key is absent, reads
 * fall back to an empty string or false.
 */
package com.norretra.monetbil.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class MonetbilSession {

	public static final String APP_SETTINGS = "MONETBIL_WIDGET_APP_SETTINGS";

	public static SharedPreferences getSettings(Context context) {
		return context.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
	}

	public static Editor getSettingsEditor(Context context) {
		return getSettings(context).edit();
	}

	public static void clearSettings(Context context) {
		// The boolean that commit() returns is ignored here, unlike in save and remove.
		getSettingsEditor(context).clear().commit();
	}

	public static boolean save(Context context, String key, String value) {
		Editor editor = getSettingsEditor(context);
		editor.putString(key, value);
		return editor.commit();
	}

	/**
	 * putBoolean unboxes the value, so a null Boolean throws NullPointerException.
	 */
	public static boolean save(Context context, String key, Boolean value) {
		Editor editor = getSettingsEditor(context);
		editor.putBoolean(key, value);
		return editor.commit();
	}

	public static boolean remove(Context context, String key) {
		Editor editor = getSettingsEditor(context);
		editor.remove(key);
		return editor.commit();
	}

	public static String getString(Context context, String key) {
		return getString(context, key, "");
	}

	public static String getString(Context context, String key, String defValue) {
		return getSettings(context).getString(key, defValue);
	}

	public static boolean getBoolean(Context context, String key) {
		return getBoolean(context, key, false);
	}

	public static boolean getBoolean(Context context, String key,
			boolean defValue) {
		return getSettings(context).getBoolean(key, defValue);
	}


	/**
	 * The getter and setter share the "canReadSMS" key; an unset flag reads as false, and the
	 * setter returns whether the commit succeeded.
	 */
	public static boolean canReadSMS(Context context) {
		return getBoolean(context, "canReadSMS", false);
	}
	
	public static boolean canReadSMS(Context context, boolean value) {
		return save(context, "canReadSMS", value);
	}


	/**
	 * Works the same way as canReadSMS, using the "canCallPhone" key.
	 */
	public static boolean canCallPhone(Context context) {
		return getBoolean(context, "canCallPhone", false);
	}
	
	public static boolean canCallPhone(Context context, boolean value) {
		return save(context, "canCallPhone", value);
	}
	
}
