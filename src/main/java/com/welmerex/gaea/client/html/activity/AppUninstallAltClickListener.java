/*
 * Asks before uninstalling an app: a click shows an ask-type ConfirmDialog with the uninstall
 * title, and AppUninstallAltConfirmListener, given this listener, acts on confirm. The dialog text
 * is the same as AppUninstallClickListener's; only the confirm listener differs.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.ThemeManager;

final class AppUninstallAltClickListener implements View.OnClickListener
{

	final AppViewActivity activity;
	final com.welmerex.gaea.client.config.AppConfig item;

	AppUninstallAltClickListener(AppViewActivity appViewActivity, com.welmerex.gaea.client.config.AppConfig item2)
	{
		activity = appViewActivity;
		item = item2;
	}

	public void onClick(View view)
	{
		ConfirmDialog confirmDialog = new ConfirmDialog(view.getContext(), com.welmerex.gaea.client.config.AlertType.ALERT_ASK,
				ThemeManager.localizeText("exmobi_desktopappmanageadapter_uninstall", activity),
				ThemeManager.localizeText("exmobi_res_msg_ask", activity), GlobalConfig.getInstance().appId);
		confirmDialog.show();
		confirmDialog.setConfirmListener(new AppUninstallAltConfirmListener(this));
	}

}
