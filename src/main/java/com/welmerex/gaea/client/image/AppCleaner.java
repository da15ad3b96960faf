package com.welmerex.gaea.client.image;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welmerex.gaea.client.config.GlobalConfig;

import java.io.File;

/**
 * Clears the client's temporary files when it exits and keeps the run state that tells whether
 * the last run exited that way. Also reads the network channel (the mobile APN name).
 */
public class AppCleaner {

	private static final String PREFS = "appcleaner";
	private static final String KEY_STATE = "appstate";

	/**
	 * 1 while the client runs, 0 after clearCache; loadAppState reads the stored value, so at
	 * start-up 1 means the last run ended without clearing up.
	 */
	public static int appState = 0;

	public static int loadAppState(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		return prefs.getInt(KEY_STATE, 0);
	}

	/**
	 * Clears what a run that did not exit cleanly left in the temporary folder, then marks the
	 * client as running.
	 */
	public static void initialize(Context context) {
		if (appState == 1) {
			clearTempFolder();
		}
		appState = 1;
		saveAppState(context);
	}

	/**
	 * 清除资源缓存: empties the temporary folder and marks a clean exit.
	 */
	public static void clearCache(Context context) {
		clearTempFolder();
		appState = 0;
		saveAppState(context);
	}

	/**
	 * The APN name of the active mobile network in lower case, such as "cmwap"; "" on Wi-Fi or with
	 * no network.
	 */
	public static String getChannel(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return "";
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return "";
		}
		String apn = info.getExtraInfo();
		return apn == null ? "" : apn.toLowerCase();
	}

	private static void saveAppState(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putInt(KEY_STATE, appState).commit();
	}

	private static void clearTempFolder() {
		File[] files = new File(GlobalConfig.getFileRootPath() + "data/tmp").listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			FileUtil.deleteFile(files[i]);
		}
	}
}
