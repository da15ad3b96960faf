package com.welmerex.gaea.client.core.conn;

import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.xpush.TCPPushService;

/**
 * The TCP push connection of the client; stopped before a new client package is installed.
 */
public class PushChannel {
	private static PushChannel instance = null;

	public boolean stopped = false;

	public static synchronized PushChannel getInstance() {
		if (instance == null) {
			instance = new PushChannel();
		}
		return instance;
	}

	/**
	 * Stops the TCP push service.
	 */
	public void stop() {
		Context context = GaeaMain.getAppContext();
		if (context != null) {
			Intent intent = new Intent("android.intent.action.RUN");
			intent.setClass(context, TCPPushService.class);
			context.stopService(intent);
		}
	}
}
