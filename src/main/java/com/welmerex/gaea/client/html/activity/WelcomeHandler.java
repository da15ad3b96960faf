/*
 * Handles the welcome screen's outcome: message 2000 shows an install-failure alert, and any other
 * message starts the app. Startup runs the wait thread and the push and background services, and
 * records the first launch in the default shared preferences. It then picks a home app: pushAppId
 * if given, otherwise the configured homeAppName, otherwise userDefinedHome. A candidate counts
 * only if its config.xml exists, and with no home app the main page opens instead. On the first
 * launch with autoCreateShortcut set, a shortcut is made for the chosen app or for the whole
 * application.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.AppRegistry;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.image.AppUtils;

import java.io.File;
import java.util.ArrayList;

final class WelcomeHandler extends Handler {
	final WelcomActivity activity;
	WelcomeHandler(WelcomActivity welcomActivity) {
		super();
		this.activity = welcomActivity;
	}

	@Override
	public void handleMessage(Message msg) {

		if (msg.what == 2000) {
			AlertDialog.Builder b = new AlertDialog.Builder(activity).setTitle(AppUtils.getResourceId(activity, "R.string.exmobi_res_msg_tip")).setMessage(
					AppUtils.getResourceId(activity, "R.string.exmobi_install_fail")).setIcon(AppUtils.getResourceId(activity, "R.drawable.exmobi_alert_aks"))
					.setPositiveButton(AppUtils.getResourceId(activity, "R.string.exmobi_ok"), new DialogOkListener(this));
			b.show();
		} else {
			
				
			activity.startWaitThread();
			
			 activity.restartPushService(activity);
			 GaeaMain.startBackgroundService(activity);
			 
			ArrayList items = AppRegistry.getInstance().getApps();
			boolean first_time;
			SharedPreferences store = PreferenceManager
					.getDefaultSharedPreferences(activity);
			// A missing key defaults to true, so a fresh install counts as the first launch.
			first_time = store.getBoolean("first_time", true);
			if (first_time) {
				// overwriteAssets is raised only on the first launch.
				GaeaMain.overwriteAssets = true;
				SharedPreferences.Editor edt = store.edit();
				edt.putBoolean("first_time", false);
				// commit writes synchronously, so the flag is stored before any app is launched
				// below.
				edt.commit();
			}
			if(activity.pushAppId==null|| activity.pushAppId.length()<=0)
			{
			}
			else
			{
				// A non-empty pushAppId replaces the home app in the shared config, for this and
				// any later reads.
				GlobalConfig.getInstance().homeAppName = activity.pushAppId;
			}

			String fn = AppUtils.getAppFilePath(GlobalConfig.getInstance().homeAppName,
					"config.xml", activity);
			// Clears a home name whose config.xml is missing, so the checks below fall through to
			// the next choice.
			if (new File(fn).exists() == false) {
				GlobalConfig.getInstance().homeAppName = "";
			}
			fn = AppUtils.getAppFilePath(GlobalConfig.userDefinedHome, "config.xml",
					activity);
			if (new File(fn).exists() == false) {
				GlobalConfig.userDefinedHome = "";
			}
			if (GlobalConfig.getInstance().homeAppName != null
					&& GlobalConfig.getInstance().homeAppName.trim().length() > 0) {
				AppUtils.launchApp(GlobalConfig.getInstance().homeAppName, activity);

				if (first_time && GlobalConfig.getSetting().autoCreateShortcut) {
					// Every registry entry whose appId matches, ignoring case, gets a shortcut
					// with its own logo and name.
					for (int i = 0; i < items.size(); i++) {
						if (GlobalConfig.getInstance().homeAppName
								.equalsIgnoreCase(((AppConfig) items.get(i)).appId)) {
							AppUtils.createShortcut(activity, ((AppConfig) items.get(i)).logo,
									((AppConfig) items.get(i)).appId,
									((AppConfig) items.get(i)).appName);
						}
					}
				}

			} else if (GlobalConfig.userDefinedHome != null
					&& GlobalConfig.userDefinedHome.trim().length() > 0) {
				AppUtils.launchApp(GlobalConfig.userDefinedHome, activity);

				if (first_time&& GlobalConfig.getSetting().autoCreateShortcut) {
					for (int i = 0; i < items.size(); i++) {
						if (GlobalConfig.userDefinedHome
								.equalsIgnoreCase(((AppConfig) items.get(i)).appId)) {
							AppUtils.createShortcut(activity, ((AppConfig) items.get(i)).logo,
									((AppConfig) items.get(i)).appId,
									((AppConfig) items.get(i)).appName);
						}
					}
				}

			} else {
				// With no home app, the shortcut has an empty logo and id and uses the
				// application's name.
				if (first_time&& GlobalConfig.getSetting().autoCreateShortcut) {
					AppUtils.createShortcut(activity, "", "",activity.getResources()
							.getString(AppUtils.getResourceId(activity, "R.string.exmobi_app_name")));
				}

				// The transition must be set before openMainPage starts the next activity.
				activity.overridePendingTransition(AppUtils.getResourceId(activity, "R.anim.exmobi_slide_left_in"), AppUtils.getResourceId(activity, "R.anim.exmobi_slide_left_out"));
				activity.openMainPage();

			}


		}
	}
}
