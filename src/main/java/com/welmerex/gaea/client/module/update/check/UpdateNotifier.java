package com.welmerex.gaea.client.module.update.check;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the app that an update check has finished: a broadcast within the package, with
 * "client" true after the client check (QUERYLATESTCLIENT) and false after an app check.
 */
public class UpdateNotifier {
	public static final String ACTION_SUFFIX = ".update.check.finished";

	public static void onCheckFinished(Context context, boolean client) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context.getPackageName() + ACTION_SUFFIX);
		intent.setPackage(context.getPackageName());
		intent.putExtra("client", client);
		context.sendBroadcast(intent);
	}
}
