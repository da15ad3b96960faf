package com.welmerex.gaea.client.html.activity;

import android.view.View;

import com.welmerex.gaea.client.image.AppUtils;

/**
 * Confirmed uninstall of an app: the app manager removes it at once.
 */
final class AppUninstallConfirmListener implements View.OnClickListener
{

	final AppUninstallClickListener holder;

	AppUninstallConfirmListener(AppUninstallClickListener holder)
	{
		this.holder = holder;
	}

	public void onClick(View view)
	{
		AppUtils.runScript("script:srvmng.removeimmediate?id=" + holder.item.appId, holder.activity);
	}

}
