/*
 * Delete action for a row whose installed app is not full-screen. The click shows a ConfirmDialog
 * with the localized delete question. Its confirm listener is an OperateClickListener built from
 * this listener, which gives it the adapter and appInfo fields.
 */
package com.welmerex.gaea.client.nativeapp.adapter;

import android.view.View;

import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.html.activity.ConfirmDialog;

final class DeleteClickListener implements View.OnClickListener {
	final AppListAdapter adapter;
	final AppConfig appInfo;
	DeleteClickListener(AppListAdapter adapter, AppConfig app) {
    	this.adapter = adapter;
    	this.appInfo = app;
    }

	@Override
	public void onClick(View v) {
        ConfirmDialog d = new ConfirmDialog(adapter.context,
                AlertType.ALERT_ASK, ThemeManager.localizeText(
                        "exmobi_nativeshare_deleteapp", adapter.context),
                ThemeManager.localizeText("exmobi_res_msg_ask",
                        adapter.context), GlobalConfig.getInstance().appId);
        d.show();
        d.setConfirmListener(new OperateClickListener(this));
	}

}
