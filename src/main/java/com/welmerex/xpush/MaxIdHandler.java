/*
 * On any message, reads "maxid" and "cookie" from the captured intent and passes them to the
 * receiver's openPushMessage.
 */
package com.welmerex.xpush;

import android.content.Intent;
import android.os.Message;

final class MaxIdHandler extends android.os.Handler {

	final EventBroadcastReceiver receiver;
	final Intent intent;
	
	MaxIdHandler(EventBroadcastReceiver receiver, Intent intent){
		this.receiver = receiver;
		this.intent = intent;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Without a "maxid" extra, -1 is passed on.
		int maxid = intent.getIntExtra("maxid", -1);
		String lastMessageTaskID = intent.getStringExtra("cookie");
		receiver.openPushMessage(maxid, lastMessageTaskID);
	}
	
}
