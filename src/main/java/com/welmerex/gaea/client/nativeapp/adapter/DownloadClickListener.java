/*
 * Download action for a row with no installed record. The click shows a ConfirmDialog with the
 * localized download question and attaches a ShareClickListener built from this listener. On
 * confirm, that listener reads appInfo here and requests setup of the app through SrvManager with
 * its id, version and start page.
 */
package com.welmerex.gaea.client.nativeapp.adapter;

import android.view.View;

import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.html.activity.ConfirmDialog;

final class DownloadClickListener implements View.OnClickListener {
    final AppListAdapter adapter;
    final AppConfig appInfo;

    DownloadClickListener(AppListAdapter adapter, AppConfig app) {
    	this.adapter = adapter;
    	this.appInfo = app;
    }

	@Override
	public void onClick(View v) {
        ConfirmDialog d = new ConfirmDialog(adapter.context,
                AlertType.ALERT_ASK, ThemeManager.localizeText(
                        "exmobi_nativeshare_downloadapp", adapter.context),
                ThemeManager.localizeText("exmobi_res_msg_ask",
                        adapter.context), GlobalConfig.getInstance().appId);
        d.show();
        d.setConfirmListener(new ShareClickListener(this));
	}

}
