/*
 * Asks before uninstalling an app: a click shows an ask-type ConfirmDialog with the localized
 * uninstall title and ask message. Confirming goes to AppUninstallConfirmListener, which reaches
 * the activity and the AppConfig item through this listener's fields.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.ThemeManager;

final class AppUninstallClickListener implements View.OnClickListener
{

	final AppViewActivity activity;
	final com.welmerex.gaea.client.config.AppConfig item;

	AppUninstallClickListener(AppViewActivity appViewActivity, com.welmerex.gaea.client.config.AppConfig item)
	{
		activity = appViewActivity;
		this.item = item;
	}

	public void onClick(View view)
	{
		ConfirmDialog confirmDialog = new ConfirmDialog(view.getContext(), com.welmerex.gaea.client.config.AlertType.ALERT_ASK,
				ThemeManager.localizeText("exmobi_desktopappmanageadapter_uninstall", activity),
				ThemeManager.localizeText("exmobi_res_msg_ask", activity), GlobalConfig.getInstance().appId);
		confirmDialog.show();
		confirmDialog.setConfirmListener(new AppUninstallConfirmListener(this));
	}

}
