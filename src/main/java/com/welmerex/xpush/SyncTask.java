package com.welmerex.xpush;

import android.content.Context;
import android.content.Intent;

import com.welmerex.xpush.core.AppContextHolder;

final class SyncTask implements Runnable {

	final Context context;
	final Intent intent;
	final EventBroadcastReceiver receiver;
	
	SyncTask(EventBroadcastReceiver receiver, Context context, Intent intent){
		this.receiver = receiver;
		this.context = context;
		this.intent = intent;
	}
	
	@Override
	public void run() {
		// -1 is passed to cancelNotification before deleting.
		receiver.cancelNotification(-1, context);

		long docid = intent.getLongExtra("docid", -1);
		// The messages are deleted only when the intent has no docid, which defaults to -1, or a negative one.
		if (docid < 0)
			AppContextHolder.pushDb.deleteAll();
	}
	
}
