package com.welmerex.xloc.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts and stops the background location service; its alarm (set by LocalService for the
 * next sample or report that falls due) arrives here and starts the service again.
 */
public class LocTaskReceiver extends BroadcastReceiver {

	public static void startLocationService(Context context) {
		Intent intent = new Intent("android.intent.action.RUN");
		intent.setClass(context, LocalService.class);
		context.startService(intent);
	}

	public static void stopLocationService(Context context) {
		Intent intent = new Intent("android.intent.action.RUN");
		intent.setClass(context, LocalService.class);
		context.stopService(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		startLocationService(context);
	}
}
