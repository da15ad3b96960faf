/*
 * Waits until a non-welcome activity is on top, posting itself again every 500 ms, then brings
 * that activity's task forward and shows the push message list. The list is opened at most once:
 * if no PushListActivity is among the tracked activities, the receiver is asked to show it and
 * PushListActivity is started if it declines. If one already exists below the top, a centered
 * toast is shown instead.
 */
package com.welmerex.xpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.html.activity.PushListActivity;
import com.welmerex.gaea.client.html.activity.WelcomActivity;

/**
 * handler to show push msg list
 */
final class MessageListHandler extends android.os.Handler {

	final Context context;
	final EventBroadcastReceiver receiver;
	
	MessageListHandler(EventBroadcastReceiver receiver, Context context){
		this.receiver = receiver;
		this.context = context;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (GaeaMain.getTopActivity() != null && (!(GaeaMain.getTopActivity() instanceof WelcomActivity)) ) {
			if (GaeaMain.getTopActivity() instanceof WelcomActivity) {
				this.sendEmptyMessageDelayed(0, 500);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, null, GaeaMain.getTopActivity(), GaeaMain.getTopActivity()
						.getClass());
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				//show message list
				boolean open = false;
				// Every tracked activity is scanned, not only the top one, so a list deeper in the
				// stack counts as open.
				for (Object activity : GaeaMain.getActivities()) {
					if (activity instanceof PushListActivity) {
						open = true;
						break;
					}
				}
				if (!open) {
					// A false return means the receiver did not show the list itself, so
					// PushListActivity is started from the top activity.
					if (!receiver.showPushList(true, GaeaMain.getTopActivity())) {
						Intent newintent = new Intent(GaeaMain.getTopActivity(), PushListActivity.class);
						GaeaMain.getTopActivity().startActivity(newintent);
					}
				} else if (!(GaeaMain
						.getTopActivity() instanceof PushListActivity)) {
					// list is already open further down the stack: only tell the user
					Toast toast = Toast.makeText(context, ThemeManager.localizeText("exmobi_eventbroadcast_gotomessage", context), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		} else {
			this.sendEmptyMessageDelayed(0, 500);
		}
	
	}
	
}
