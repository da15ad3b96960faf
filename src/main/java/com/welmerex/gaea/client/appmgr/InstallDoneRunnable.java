/*
 * Runs after an install completes. It refreshes the installed-app list, redraws the calling screen
 * if that screen is an app detail or category detail activity, and then dispatches an info alert
 * with localized tip and download-success texts.
 */
package com.welmerex.gaea.client.appmgr;

import android.content.Context;

import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.JsCallMessage;
import com.welmerex.gaea.client.nativeapp.AppManager;
import com.welmerex.gaea.client.nativeapp.NativeAppDetialActivity;
import com.welmerex.gaea.client.nativeapp.NativeCategoryDetailActivity;

final class InstallDoneRunnable implements Runnable {

	final SrvManager owner;
	final Context context;
	InstallDoneRunnable(SrvManager owner, Context context) {
		this.owner = owner;
		this.context = context;
	}
	
	@Override
	public void run(){
    	AppManager.getInstance().refreshInstalledApps();
    	// Only these two activity types are refreshed. Any other context gets just the list
    	// refresh and the alert.
    	if(context instanceof NativeAppDetialActivity){
    		((NativeAppDetialActivity) context).refreshView();
    	}else if(context instanceof NativeCategoryDetailActivity){
    		((NativeCategoryDetailActivity) context).refreshList();
    	}
    	JsCallMessage jcm = new JsCallMessage(AlertType.ALERT_INFO,
				ThemeManager.localizeText("EXMOBI_RES_MSG_TIP",
						context), ThemeManager.localizeText("exmobi_srvmanager_appdownloadsucess", context), "",
						"", null);
		// The message is marked async and not cancelled before being dispatched with code 0.
		jcm.async = true;		
		jcm.cancelled = false;		
		EventDispatcher
				.getInstance()
				.dispatch(
						0,
						jcm,
						context);
    }
}
