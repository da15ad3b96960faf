/*
 * Uninstall action for LocalAppAdapter rows. It opens the system uninstall screen for the package
 * named by appInfo.appKey, then registers an AppUninstallBroadCastReceiver for package-removed
 * broadcasts on the adapter's context. Any exception is swallowed; if starting the activity fails,
 * the receiver is not registered.
 */
package com.welmerex.gaea.client.nativeapp.adapter;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.nativeapp.AppUninstallBroadCastReceiver;

final class ManagerUninstallClickListener implements View.OnClickListener {
    final LocalAppAdapter manager;
    final AppConfig appInfo;

    ManagerUninstallClickListener(LocalAppAdapter manager, AppConfig app) {
    	this.manager = manager;
    	this.appInfo = app;
    }

	@Override
	public void onClick(View v) {
		Uri packageURI = Uri.parse("package:" + appInfo.appKey);
		try {
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
			manager.context.startActivity(uninstallIntent);
            AppUninstallBroadCastReceiver br = new AppUninstallBroadCastReceiver();
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
            // Package broadcasts carry a package: data URI, so without this scheme the filter
            // would match none of them.
            intentFilter.addDataScheme("package");
            manager.context.registerReceiver(br, intentFilter);
        } catch (Exception e) {
        }
    }
}
