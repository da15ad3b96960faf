/*
 * Flips SettingActivity's switchOn flag and shows the matching on or off switch drawable in
 * switchImage, looked up by resource name and fit-centred. The flag is flipped first, so the image
 * always matches the new value.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

import com.welmerex.gaea.client.image.AppUtils;

final class SettingSwitchClickListener implements android.view.View.OnClickListener
{

	final SettingActivity activity;

	SettingSwitchClickListener(SettingActivity settingActivity)
	{
		activity = settingActivity;
	}

	public void onClick(View view)
	{
		activity.switchOn = !activity.switchOn;
		if (activity.switchOn)
		{
			activity.switchImage.setImageResource(AppUtils.getResourceId(activity, "R.drawable.exmobi_switch_on"));
		}
		else
		{
			activity.switchImage.setImageResource(AppUtils.getResourceId(activity, "R.drawable.exmobi_switch_off"));
		}
		activity.switchImage.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);

	}

}
