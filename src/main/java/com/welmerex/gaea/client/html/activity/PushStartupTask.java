/*
 * Does the welcome push screen's startup work on a thread that has no Looper yet. It sets the app
 * context, loads global config and installs the preloaded apps. On failure it sends message 2000
 * to activity.handler after 300 ms. On success it initializes the framework and installs the
 * wrapper. It then applies the intent extras and push parameters to GlobalConfig and sends message
 * 100 at once.
 */
package com.welmerex.gaea.client.html.activity;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.ThemeManager;

final class PushStartupTask implements Runnable {
	
	final WelcomMessagePushActivity activity;

	PushStartupTask(WelcomMessagePushActivity a){
	    activity = a;
	}
	
	@Override
	public void run() {

		// Looper.prepare throws if this thread already has a Looper, so each run needs a thread of
		// its own.
		Looper.prepare();
		GaeaMain.setAppContext(activity);
		
		// 首先预安装应用
		GlobalConfig.getInstance().initialize(activity, 0, false);
		// exitBlocked is true only while the preloaded apps install, and is cleared whichever
		// result installPreloadApps returns.
		activity.exitBlocked = true;
		if (!GaeaMain.installPreloadApps(activity)) {
			activity.exitBlocked = false;
			Message msg = new Message();
			msg.what = 2000;
			activity.handler.sendMessageDelayed(msg, 300);
		} else {
			activity.exitBlocked = false;
		
			ThemeManager.getInstance();
			GaeaMain.init(activity);
			GaeaMain.addActivity(activity);

			// The first run after install overwrites the copies a former install left on storage.
			GaeaMain.overwriteAssets |= PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("first_time", true);
			GaeaMain.installWrapper(activity);
			// 根据Intent中的参数配置GlobalConfig
			Bundle extras = activity.getIntent().getExtras();
			if (extras != null) {
				String hp = extras.getString("appid");
				if (hp != null && hp.length() > 0) {
					GlobalConfig.getInstance().homeAppName = hp;
				}
			}
			// The "showpushlist" extra sets isNightMode; an absent extra counts as false.
			if (activity.getIntent().getBooleanExtra("showpushlist", false)) {
				GlobalConfig.getInstance().isNightMode=true;
			}else{
				GlobalConfig.getInstance().isNightMode=false;
			}
			// The push parameter "appid" is applied after the intent's "appid" extra, so when both
			// are non-empty the push value ends up in homeAppName.
			if (activity.pushParams.get("appid") != null
					&& ((String) activity.pushParams
							.get("appid")).length() > 0) {
				GlobalConfig.getInstance().homeAppName = (String) activity.pushParams
						.get("appid");
			}
			
			// Message 100 with no delay sends PushStartupHandler down its normal launch path.
			activity.handler.sendEmptyMessageDelayed(100, 0);
		}
    }
}
