/*
 * Reacts to any message by reloading the receiver's push setting and, if push is then enabled,
 * starting BackgroundService.
 */
package com.welmerex.xpush;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

final class BootServiceHandler extends android.os.Handler {

	final Context context;
	final Context serviceContext;
	final EventBroadcastReceiver receiver;
	
	BootServiceHandler(EventBroadcastReceiver receiver, Context context, Context serviceContext){
		this.receiver = receiver;
		this.context = context;
		this.serviceContext = serviceContext;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Runs before isUsePush is read so the flag reflects the freshly loaded setting.
		receiver.loadPushSetting(context);
		if (receiver.isUsePush) {
			//start push
			Intent intent = new Intent("android.intent.action.RUN");
			intent.setClass(serviceContext, BackgroundService.class);
			// setAction replaces the action given in the constructor, so the service receives
			// "osboot".
			intent.setAction("osboot");
			serviceContext.startService(intent);
		}
	}
	
}
