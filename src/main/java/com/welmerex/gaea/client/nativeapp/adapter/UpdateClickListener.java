/*
 * Update action, offered when the list entry's version is newer than the installed one. The click
 * shows a ConfirmDialog with the localized update question. It attaches an ActionClickListener
 * built from this listener, which gives it access to the adapter and the list entry.
 */
package com.welmerex.gaea.client.nativeapp.adapter;

import android.view.View;

import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.html.activity.ConfirmDialog;

final class UpdateClickListener implements View.OnClickListener {
	final AppConfig appInfo;
	final AppListAdapter adapter;
	UpdateClickListener(AppListAdapter adapter, AppConfig app) {
    	this.adapter = adapter;
    	this.appInfo = app;
    }

	@Override
	public void onClick(View v) {
        ConfirmDialog d = new ConfirmDialog(adapter.context,
                AlertType.ALERT_ASK, ThemeManager.localizeText(
                        "exmobi_nativecategory_updateapp", adapter.context),
                ThemeManager.localizeText("exmobi_res_msg_ask",
                        adapter.context), GlobalConfig.getInstance().appId);
        d.show();
        d.setConfirmListener(new ActionClickListener(this));
	}

}
