package com.welmerex.gaea.client.html.activity;

import android.view.View;

import com.welmerex.gaea.client.appmgr.SrvManager;

/**
 * Confirmed uninstall of an app installed only here: the uninstall thread removes it with its
 * data and then reports to this screen.
 */
final class AppUninstallAltConfirmListener implements View.OnClickListener
{

	final AppUninstallAltClickListener holder;

	AppUninstallAltConfirmListener(AppUninstallAltClickListener holder)
	{
		this.holder = holder;
	}

	public void onClick(View view)
	{
		SrvManager.openAppWithCallback(holder.item.appId, "", holder.activity, null, false);
	}

}
