/*
 * Back button of AppViewActivity: with xpush enabled it defers to the shared DeskTopPadActivity
 * instance's goBack. Otherwise it finishes the activity with right-slide animations.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.html.activity.pad.DeskTopPadActivity;
import com.welmerex.gaea.client.image.AppUtils;

final class AppViewBackClickListener implements View.OnClickListener
{

	final AppViewActivity activity;

	AppViewBackClickListener(AppViewActivity appViewActivity)
	{
		activity = appViewActivity;
	}

	public void onClick(View view)
	{
		if (GlobalConfig.xpushEnabled)
			DeskTopPadActivity.instance.goBack();
		else
		{
			activity.finish();
			// Called after finish() so these animations replace the default exit transition; both
			// are looked up by resource name at run time.
			activity.overridePendingTransition(
					AppUtils.getResourceId(activity, "R.anim.exmobi_slide_right_in"),
					AppUtils.getResourceId(activity, "R.anim.exmobi_slide_right_out"));
		}
	}

}
