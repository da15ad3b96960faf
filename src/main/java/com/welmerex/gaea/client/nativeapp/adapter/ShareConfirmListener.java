/*
 * Confirm handler for ManagerDeleteClickListener's dialog. When its appInfo is not null, it
 * removes the installed app through AppManager by id and version, passing the LocalAppAdapter's
 * context.
 */
package com.welmerex.gaea.client.nativeapp.adapter;

import android.view.View;

import com.welmerex.gaea.client.nativeapp.AppManager;

final class ShareConfirmListener implements View.OnClickListener {
    final ManagerDeleteClickListener manager;

    ShareConfirmListener(ManagerDeleteClickListener manager) {
    	this.manager = manager;
    }

	@Override
	public void onClick(View v) {
        if (manager.appInfo != null) {
            AppManager.getInstance().removeInstalledApp(
            		manager.appInfo.appId, manager.appInfo.version, manager.manager.context);
        }
	}
}
