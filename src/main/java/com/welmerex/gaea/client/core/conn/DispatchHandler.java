/*
 * Handler for a LooperThread's looper: message 1 quits the current looper, and message 2 opens the
 * connection of the HttpRequestInfo in obj, using a context reached through the LooperThread's
 * owner.
 */
package com.welmerex.gaea.client.core.conn;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welmerex.gaea.client.appmgr.HttpRequestInfo;

final class DispatchHandler extends Handler {
	final LooperThread owner;

	DispatchHandler(LooperThread owner) {
		this.owner = owner;

	}

	@Override
	public void handleMessage(Message message) {
		if (1 == message.what) {
			Looper.myLooper().quit();
		} else if (2 == message.what) {
			try {
				if (message.obj != null) {
					HttpRequestInfo info = (HttpRequestInfo) message.obj;
					if (info != null && !info.finished) {
						info.openConnection(owner.owner.context);

					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else {
			super.handleMessage(message);
		}
	}

}
