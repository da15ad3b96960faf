/*
 * Broadcast receiver for the push list. It refreshes the list and shows the clear button when a
 * notification broadcast carries a maxid extra of zero or more.
 */
package com.welmerex.gaea.client.html.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * 接收推送通知广播，有新消息时刷新消息列表
 * 
 *
 */
final class PushNotificationReceiver extends BroadcastReceiver {
    final PushListActivity activity;
    
    PushNotificationReceiver(PushListActivity activity2) {
        activity = activity2;
    }

    public void onReceive(Context arg0, android.content.Intent intent) {
		// The action must be the package name joined to the suffix, as the push sender builds it.
		if ((arg0.getApplicationInfo().packageName
				+ "com.fh.xpush.tonotification").equals(intent.getAction())) {
            // A missing maxid defaults to -1, so such broadcasts change nothing; the intent must
            // have an extras bundle.
            int maxid = intent.getExtras().getInt("maxid", -1);
            if (maxid > -1) {
                activity.refreshList();
                // The clear button may not exist, so it is checked for null.
                if (activity.clearButton != null) {
                    activity.clearButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    
}
