/*
 * Sets SettingActivity's notification manner to Ring, then hands it to selectManner and afterwards
 * applyManner.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

final class SettingRingClickListener implements View.OnClickListener
{

	final SettingActivity activity;

	SettingRingClickListener(SettingActivity settingActivity)
	{
		this.activity = settingActivity;
	}

	public void onClick(View v)
	{
		activity.manner = PushNotiManner.Ring;
		activity.selectManner(activity.manner);
		activity.applyManner(activity.manner);
	}

}
