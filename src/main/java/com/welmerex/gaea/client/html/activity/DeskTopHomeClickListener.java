/*
 * Opens DemoHomeActivity from the desktop after setting the global useMiapServer flag to true.
 * DeskTopSettingsClickListener clears the same flag.
 */
package com.welmerex.gaea.client.html.activity;

import android.content.Intent;
import android.view.View;

import com.welmerex.gaea.client.config.GlobalConfig;

final class DeskTopHomeClickListener implements View.OnClickListener
{

	final DeskTopActivity activity;

	DeskTopHomeClickListener(DeskTopActivity deskTopActivity)
	{
		activity = deskTopActivity;
	}

	public void onClick(View view)
	{
		GlobalConfig.getInstance().useMiapServer = true;
		Intent intent = new Intent(activity, DemoHomeActivity.class);
		activity.startActivity(intent);
	}

}
