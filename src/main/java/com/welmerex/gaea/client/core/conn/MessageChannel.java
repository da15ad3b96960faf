package com.welmerex.gaea.client.core.conn;

import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.xpush.BGForPushService;

/**
 * The background message sync of the push client; stopped before a new client package is
 * installed.
 */
public class MessageChannel {
	private static MessageChannel instance = null;

	public boolean stopped = false;

	public static synchronized MessageChannel getInstance() {
		if (instance == null) {
			instance = new MessageChannel();
		}
		return instance;
	}

	/**
	 * Stops the background push sync service.
	 */
	public void stop() {
		Context context = GaeaMain.getAppContext();
		if (context != null) {
			context.stopService(new Intent(context, BGForPushService.class));
		}
	}
}
