/*
 * Uninstall action for AppListAdapter rows whose installed app is full-screen. It opens the system
 * uninstall screen for the package named by the installed record's appKey, then registers an
 * AppUninstallBroadCastReceiver for package removals on the adapter's context.
 */
package com.welmerex.gaea.client.nativeapp.adapter;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.nativeapp.AppUninstallBroadCastReceiver;

final class UninstallClickListener implements View.OnClickListener {
    final AppListAdapter adapter;
    final AppConfig appInfo;

    UninstallClickListener(AppListAdapter adapter, AppConfig app) {
    	this.adapter = adapter;
    	this.appInfo = app;
    }

	@Override
	public void onClick(View v) {
		Uri packageURI = Uri.parse("package:" + appInfo.appKey);
		try {
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
			// All steps share one try block, so a failure to start the activity skips registering
			// the receiver, and any exception is dropped.
			adapter.context.startActivity(uninstallIntent);
            AppUninstallBroadCastReceiver br = new AppUninstallBroadCastReceiver();
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
            intentFilter.addDataScheme("package");
            adapter.context.registerReceiver(br, intentFilter);
        } catch (Exception e) {
        }
    }
}
