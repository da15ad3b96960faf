/*
 * Sets SettingActivity's notification manner to Vibrate, then passes it to selectManner and then
 * applyManner, in that order.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

final class SettingVibrateClickListener implements View.OnClickListener
{

	final SettingActivity activity;

	SettingVibrateClickListener(SettingActivity settingActivity)
	{
		this.activity = settingActivity;
	}

	public void onClick(View v)
	{
		activity.manner = PushNotiManner.Vibrate;
		activity.selectManner(activity.manner);
		activity.applyManner(activity.manner);
	}

}
