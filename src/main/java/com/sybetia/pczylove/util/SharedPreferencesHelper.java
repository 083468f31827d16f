package com.sybetia.pczylove.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file, one helper per application. A null context (a field
 * initializer that runs before its class has a context) falls back to the application.
 */
public class SharedPreferencesHelper {
	private static final String NAME = "pczylove";

	private static SharedPreferencesHelper instance;

	private Context appContext;

	private SharedPreferences sp;

	private SharedPreferencesHelper(Context appContext) {
		this.appContext = appContext;
		sp = appContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static synchronized SharedPreferencesHelper getInstance(Context context) {
		Context app = context == null ? GSApplication.getInstance()
				: context.getApplicationContext();
		if (instance == null || (app != null && app != instance.appContext)) {
			instance = new SharedPreferencesHelper(app);
		}
		return instance;
	}

	/** 没有该键时返回"" */
	public String getStringValue(String key) {
		return sp.getString(key, "");
	}

	public void putStringValue(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public boolean getBooleanValue(String key) {
		return sp.getBoolean(key, false);
	}

	public void putBooleanValue(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public long getLongValue(String key) {
		return sp.getLong(key, 0);
	}

	public void putLongValue(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}
}
