package com.welmerex.gaea.client.html.activity;

import android.graphics.Color;
import android.view.View;

import com.welmerex.gaea.client.common.AppGridAdapter;
import com.welmerex.gaea.client.image.AppUtils;

final class DemoAppManagerInstalledTabListener implements View.OnClickListener
{

	final DemoAppManagerActivity activity;

	DemoAppManagerInstalledTabListener(DemoAppManagerActivity appManagerActivity)
	{

		this.activity = appManagerActivity;
	}

	public void onClick(View view)
	{
		// Does nothing when the installed tab is already selected, so repeat taps skip the list
		// rebuild.
		if (!activity.installedSelected)
		{
			activity.installedSelected = true;
			activity.installedTab.setBackgroundColor(Color.parseColor("#ed6c00"));
			activity.downloadTab.setBackgroundColor(Color.parseColor("#e5e5e5"));
			activity.installedTabText.setTextColor(Color.parseColor("#f7f7f7"));
			activity.downloadTabText.setTextColor(Color.parseColor("#808080"));
			activity.installedPanel.setVisibility(View.VISIBLE);
			activity.downloadPanel.setVisibility(View.GONE);

			// The adapter is cleared before a new type-1 AppGridAdapter is set, so the list rebuilds
			// from scratch. The empty view shows when the list has no rows.
			activity.listView.setAdapter(null);
			AppGridAdapter adapter = new AppGridAdapter(activity, 1);
			activity.listView.setAdapter(adapter);
			activity.listView.setEmptyView(activity.emptyView);

			activity.tipText.setTextColor(Color.parseColor("#cfcfcf"));
			activity.tipText.setText(AppUtils.getResourceId(activity, "R.string.exmobi_desktop_tip_1"));

		}
	}

}
