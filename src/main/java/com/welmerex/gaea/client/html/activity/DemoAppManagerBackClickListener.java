/*
 * Back button of DemoAppManagerActivity: finishes the activity and replaces the default exit
 * transition with right-slide animations resolved by resource name.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

import com.welmerex.gaea.client.image.AppUtils;

final class DemoAppManagerBackClickListener implements android.view.View.OnClickListener
{

	final DemoAppManagerActivity activity;

	DemoAppManagerBackClickListener(DemoAppManagerActivity appManagerActivity)
	{
		activity = appManagerActivity;
	}

	public void onClick(View view)
	{
		activity.finish();
		// Must follow finish() for these animations to apply to this exit.
		activity.overridePendingTransition(
				AppUtils.getResourceId(activity, "R.anim.exmobi_slide_right_in"), AppUtils.getResourceId(activity, "R.anim.exmobi_slide_right_out"));
	}

}
