/*
 * Static helpers that read and write typed values in one private SharedPreferences file named
 * LinePlayer_Policy. Every method synchronizes on the class, and each setter commits at once, so
 * the write finishes before the method returns. A null context raises a NullPointerException
 * inside, which every public method swallows: setters then store nothing and getters return the
 * given default.
 */
package com.naver.android.lineplayer.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {
	private static final String PREFERENCE_NAME = "LinePlayer_Policy";


	private static synchronized SharedPreferences getSharedPreferences(Context context) throws NullPointerException {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}


	private static synchronized SharedPreferences.Editor getEditor(Context context) throws NullPointerException {
		SharedPreferences preferences = getSharedPreferences(context);
		return preferences.edit();
	}


	/**
	 * Only NullPointerException is caught. A failed commit goes unreported because its boolean
	 * result is discarded.
	 */
	public static synchronized void setBoolean(Context context, String key, boolean value) {
		try {
	        SharedPreferences.Editor editor = getEditor(context);
	        editor.putBoolean(key, value);
	        editor.commit();
		} catch (NullPointerException e) {}
	}


	public static synchronized void setInteger(Context context, String key, int value) {
		try {
	        SharedPreferences.Editor editor = getEditor(context);
	        editor.putInt(key, value);
	        editor.commit();
		} catch (NullPointerException e) {}
	}


	public static synchronized void setString(Context context, String key, String value) {
		try {
	        SharedPreferences.Editor editor = getEditor(context);
	        editor.putString(key, value);
	        editor.commit();
		} catch (NullPointerException e) {}
	}


	public static synchronized void setLong(Context context, String key, long value) {
		try {
	        SharedPreferences.Editor editor = getEditor(context);
	        editor.putLong(key, value);
	        editor.commit();
		} catch (NullPointerException e) {}
	}


	/**
	 * If the key holds a value of another type, SharedPreferences throws ClassCastException. It is
	 * not caught here and reaches the caller.
	 */
	public static synchronized boolean getBoolean(Context context, String key, boolean defaultValue) {
		try {
	        SharedPreferences preferences = getSharedPreferences(context);
	        return preferences.getBoolean(key, defaultValue);
		} catch (NullPointerException e) {}

		return defaultValue;
	}


	public static synchronized int getInt(Context context, String key, int defaultValue) {
		try {
	        SharedPreferences preferences = getSharedPreferences(context);
	        return preferences.getInt(key, defaultValue);
		} catch (NullPointerException e) {}

		return defaultValue;
	}

	public static synchronized long getLong(Context context, String key, long defaultValue) {
		try {
	        SharedPreferences preferences = getSharedPreferences(context);
	        return preferences.getLong(key, defaultValue);
		} catch (NullPointerException e) {}

		return defaultValue;
	}


	public static synchronized String getString(Context context, String key, String defaultValue) {
		try {
	        SharedPreferences preferences = getSharedPreferences(context);
	        return preferences.getString(key, defaultValue);
		} catch (NullPointerException e) {}

		return defaultValue;
	}

}
