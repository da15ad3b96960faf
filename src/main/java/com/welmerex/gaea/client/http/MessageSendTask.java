/*
 * When run, delivers the stored StreamMessage together with the stored Context, choosing the route
 * on each run.
 */
package com.welmerex.gaea.client.http;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.StreamMessage;
import com.welmerex.gaea.client.image.AppUtils;

final class MessageSendTask implements Runnable {
	final HttpRequest owner;
	final StreamMessage message;
	final Context context;
	
	MessageSendTask(HttpRequest owner, StreamMessage messge, Context context) {
		this.owner = owner;
		message = messge;
		this.context = context;
	}

	@Override
	public void run() {
		// Dispatches through the event system while the app is active; otherwise the message goes
		// to AppUtils.openPage.
		if(AppUtils.isAppRunning(GaeaMain.appContext)){
			EventDispatcher.getInstance().dispatch(0, message, context);
		}else{
			AppUtils.openPage(message, context);
		}
	}
}
