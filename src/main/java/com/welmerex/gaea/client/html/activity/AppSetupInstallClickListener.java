/*
 * Same ask-first flow for setup with install: a click shows an ask-type ConfirmDialog, and
 * confirming hands over to ActionClickListener2, which gets this listener and through it the
 * activity and AppConfig item. Its title key differs from the plain setup listener's only by the
 * "_install" suffix.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.ThemeManager;

final class AppSetupInstallClickListener implements View.OnClickListener
{

	final AppViewActivity activity;
	final com.welmerex.gaea.client.config.AppConfig item;

	AppSetupInstallClickListener(AppViewActivity appViewActivity, com.welmerex.gaea.client.config.AppConfig item)
	{
		activity = appViewActivity;
		this.item = item;
	}

	public void onClick(View view)
	{
		ConfirmDialog confirmDialog = new ConfirmDialog(view.getContext(), com.welmerex.gaea.client.config.AlertType.ALERT_ASK,
				ThemeManager.localizeText("exmobi_desktopappmanageadapter_setub_install", activity),
				ThemeManager.localizeText("exmobi_res_msg_ask", activity), GlobalConfig.getInstance().appId);
		confirmDialog.show();
		confirmDialog.setConfirmListener(new ActionClickListener2(this));
	}

}
