/*
 * When the receiver's bombDialog is set, dismisses it, shows an info alert naming the app with the
 * action "script:forceexit", and resets the field to null. Without a dialog the message is
 * ignored.
 */
package com.welmerex.xpush;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.common.AppRegistry;
import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.AppInfo;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.image.AppUtils;

final class ForceExitCallback implements Handler.Callback {

	final Context context;
	final EventBroadcastReceiver receiver;
	
	ForceExitCallback(EventBroadcastReceiver receiver, Context context){
		this.receiver = receiver;
		this.context = context;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		if (receiver.bombDialog != null) {
			receiver.bombDialog.dismiss();
			String appName = "";
			// A non-empty homeAppName selects its registered appName; otherwise the project name
			// is used.
			if (GlobalConfig.getInstance().homeAppName != null && GlobalConfig.getInstance().homeAppName.length() > 0) {
				appName = AppRegistry.getInstance().getAppInfo(GlobalConfig.getInstance().homeAppName).appName;
			} else {
				appName = AppInfo.getProjectName(context);
			}
			AppUtils.showAlert(AlertType.ALERT_INFO,
					context.getResources().getString(AppUtils.getResourceId(context, "R.string.exmobi_res_msg_tip")),
					context.getResources().getString(AppUtils.getResourceId(context, "R.string.exmobi_message_bombexit")) + appName,
					"script:forceexit", null, 0, context);
			// Resetting to null means a repeated message will not show the alert again.
			receiver.bombDialog = null;
		}
		
		// False means the message is not consumed, so the Handler's own handleMessage still runs.
		return false;
	}
	
}
