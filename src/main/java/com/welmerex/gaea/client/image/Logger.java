package com.welmerex.gaea.client.image;

import android.util.Log;

import com.welmerex.gaea.client.config.AppInfo;

/**
 * The client's logcat log; every level is written only while AppInfo.logEnabled is set.
 */
public class Logger {

	private final static String TAG = "GaeaClient";

	public static void log(String message) {
		if (AppInfo.logEnabled) {
			Log.i(TAG, String.valueOf(message));
		}
	}

	public static void debug(String message) {
		if (AppInfo.logEnabled) {
			Log.d(TAG, String.valueOf(message));
		}
	}

	public static void error(String message) {
		if (AppInfo.logEnabled) {
			Log.e(TAG, String.valueOf(message));
		}
	}
}
