package com.welmerex.gaea.client.core.conn;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.base.GaeaMain;

/**
 * The repeating heartbeat of the push client; stopped before a new client package is installed.
 */
public class HeartbeatChannel {
	private static HeartbeatChannel instance = null;

	public boolean stopped = false;

	public static synchronized HeartbeatChannel getInstance() {
		if (instance == null) {
			instance = new HeartbeatChannel();
		}
		return instance;
	}

	/**
	 * Cancels the heartbeat alarm (the repeating broadcast the push service arms).
	 */
	public void stop() {
		Context context = GaeaMain.getAppContext();
		if (context != null) {
			Intent intent = new Intent();
			intent.setAction(context.getPackageName() + ".com.welmerex.xpush.repeating");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 995, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			if (alarmManager != null) {
				alarmManager.cancel(pendingIntent);
			}
		}
	}
}
