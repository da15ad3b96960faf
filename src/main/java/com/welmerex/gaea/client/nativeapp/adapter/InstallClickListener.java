package com.welmerex.gaea.client.nativeapp.adapter;

import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.nativeapp.AppInstallBroadCastReceiver;
import com.welmerex.gaea.client.nativeapp.AppManager;

/**
 * Install action for a row whose app is recorded as installed but not full-screen; it starts
 * listening for the package events, then hands off to AppManager.installApp.
 */
final class InstallClickListener implements View.OnClickListener {
    final AppListAdapter adapter;
    final AppConfig appInfo;

    InstallClickListener(AppListAdapter adapter, AppConfig appConfig) {
        this.adapter = adapter;
        this.appInfo = appConfig;
    }

	@Override
	public void onClick(View v) {
		AppInstallBroadCastReceiver br = new AppInstallBroadCastReceiver();
		
        br.apkPath = AppUtils.findApkPath(v.getContext(), this.appInfo.appKey);
        // The "package" data scheme is required, because package broadcasts carry a package: URI
        // and a filter without the scheme would not match them.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addDataScheme("package");
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        try{
        	// Registration failures are swallowed, so the installApp call below still runs.
        	v.getContext().registerReceiver(br, intentFilter);
        }catch(Exception e){}
        
        AppManager.installApp(this.appInfo.appId);
	}
}
