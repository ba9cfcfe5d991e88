package com.bellarix.UI.util;

import android.util.Log;

import com.bellarix.UI.AppConfig;

/**
 * Log output of the library, switched off as a whole by AppConfig.logEnabled. The one-argument
 * forms log under the app tag.
 */
public class Logger {

	private static final String TAG = AppConfig.appName;

	public static void debug(String msg) {
		debug(TAG, msg);
	}

	public static void debug(String tag, String msg) {
		if (AppConfig.logEnabled) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void info(String msg) {
		if (AppConfig.logEnabled) {
			Log.i(TAG, String.valueOf(msg));
		}
	}

	public static void log(String msg) {
		log(TAG, msg);
	}

	public static void log(String tag, String msg) {
		if (AppConfig.logEnabled) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void error(String tag, String msg) {
		if (AppConfig.logEnabled) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
