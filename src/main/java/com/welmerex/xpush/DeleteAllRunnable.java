/*
 * Runs on a worker thread for the receiver's delete-all action. It cancels the summary push
 * notification, then clears the whole push store only when the intent's docid is missing or
 * negative.
 */
package com.welmerex.xpush;

import android.content.Context;
import android.content.Intent;

import com.welmerex.xpush.core.AppContextHolder;

final class DeleteAllRunnable implements Runnable {
	final ExmobiSDKReceiver receiver;
	final Context context;
	final Intent intent;

	DeleteAllRunnable(ExmobiSDKReceiver rec,Context ctx,Intent itt) {
		this.receiver = rec;
		this.context = ctx;
		this.intent = itt;
	}
	
	

	public void run(){
		receiver.cancelNotification(-1,context);
		//全删
		long docId = intent.getLongExtra("docid", -1);
		if(docId<0){
			AppContextHolder.pushDb.deleteAll();
		}
	}


	
}
