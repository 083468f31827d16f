/*
 * Wraps android.util.Log so that calls log only when BuildConfig.DEBUG is true. The one-argument i
 * uses the tag "pczylove".
 */
package com.sybetia.pczylove.util;

import android.util.Log;

import com.sybetia.pczylove.BuildConfig;

/**
 * Log output, only in debug builds. A null message is logged as "null".
 */
public class Prints {
	private static final String TAG = "pczylove";

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void v(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
