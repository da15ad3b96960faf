/*
 * Delete action for LocalAppAdapter rows. The click shows a ConfirmDialog with the localized
 * delete question and attaches a ShareConfirmListener built from this listener. On confirm, that
 * listener reads appInfo and the adapter's context from here and asks AppManager to remove the
 * installed app by id and version.
 */
package com.welmerex.gaea.client.nativeapp.adapter;

import android.view.View;

import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.html.activity.ConfirmDialog;

final class ManagerDeleteClickListener implements View.OnClickListener {
	final LocalAppAdapter manager;
	final AppConfig appInfo;
	ManagerDeleteClickListener(LocalAppAdapter manager, AppConfig app) {
    	this.manager = manager;
    	this.appInfo = app;
    }

	@Override
	public void onClick(View v) {
        ConfirmDialog d = new ConfirmDialog(manager.context,
                AlertType.ALERT_ASK, ThemeManager.localizeText(
                        "exmobi_nativeshare_deleteapp", manager.context),
                ThemeManager.localizeText("exmobi_res_msg_ask",
                        manager.context), GlobalConfig.getInstance().appId);
        d.show();
        d.setConfirmListener(new ShareConfirmListener(this));
	}
}
