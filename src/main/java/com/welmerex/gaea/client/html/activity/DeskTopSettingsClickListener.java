/*
 * Opens SettingActivity from the desktop, first clearing the global useMiapServer flag that
 * DeskTopHomeClickListener sets. The request code -1 means no result is delivered back.
 */
package com.welmerex.gaea.client.html.activity;

import android.content.Intent;
import android.view.View;

import com.welmerex.gaea.client.config.GlobalConfig;

final class DeskTopSettingsClickListener implements View.OnClickListener
{

	final DeskTopActivity activity;

	DeskTopSettingsClickListener(DeskTopActivity deskTopActivity)
	{
		activity = deskTopActivity;
	}

	public void onClick(View view)
	{
		if (GlobalConfig.getInstance().useMiapServer)
		{
			GlobalConfig.getInstance().useMiapServer = false;
		}
		Intent intent = new Intent(activity, SettingActivity.class);
		activity.startActivityForResult(intent, -1);
	}

}
