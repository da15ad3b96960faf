/*
 * Sets SettingActivity's notification manner to Mute, then passes it to selectManner and then
 * applyManner, in that order.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

final class SettingMuteClickListener implements View.OnClickListener
{

	final SettingActivity activity;

	SettingMuteClickListener(SettingActivity settingActivity)
	{
		this.activity = settingActivity;
	}

	public void onClick(View v)
	{
		activity.manner = PushNotiManner.Mute;
		activity.selectManner(activity.manner);
		activity.applyManner(activity.manner);
	}

}
