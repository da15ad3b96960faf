package com.welmerex.gaea.client.nativeapp.adapter;

import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.nativeapp.AppInstallBroadCastReceiver;
import com.welmerex.gaea.client.nativeapp.AppManager;

/**
 * Listens for package add and replace events using the APK path found from appKey, then calls
 * AppManager.installApp with the app id.
 */
final class ManagerInstallClickListener implements View.OnClickListener {
    final LocalAppAdapter manager;
    final AppConfig appInfo;

    ManagerInstallClickListener(LocalAppAdapter manager, AppConfig app) {
    	this.manager = manager;
    	this.appInfo = app;
    }

	@Override
	public void onClick(View v) {
		AppInstallBroadCastReceiver br = new AppInstallBroadCastReceiver();
		
        br.apkPath = AppUtils.findApkPath(v.getContext(), this.appInfo.appKey);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: URI, so the filter needs this scheme to match any of
        // them.
        intentFilter.addDataScheme("package");
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        try{
        	// Registration errors are swallowed so that installApp always runs afterwards.
        	v.getContext().registerReceiver(br, intentFilter);
        }catch(Exception e){}
        
        AppManager.installApp(this.appInfo.appId);
	}
}
