/*
 * Switches DemoAppManagerActivity to its download tab. It clears installedSelected, highlights the
 * download tab colors, shows the download panel and hides the installed one, rebinds the list and
 * sets the tip text. Unlike the installed-tab listener, it redoes all of this on every click, even
 * when download is already shown.
 */
package com.welmerex.gaea.client.html.activity;

import android.graphics.Color;
import android.view.View;

import com.welmerex.gaea.client.common.AppGridAdapter;
import com.welmerex.gaea.client.image.AppUtils;

final class DemoAppManagerDownloadTabListener implements View.OnClickListener
{

	final DemoAppManagerActivity activity;

	DemoAppManagerDownloadTabListener(DemoAppManagerActivity appManagerActivity)
	{
		this.activity = appManagerActivity;
	}

	public void onClick(View view)
	{
		// Clearing installedSelected lets the next installed-tab click run its full switch.
		activity.installedSelected = false;
		activity.installedTab.setBackgroundColor(Color.parseColor("#e5e5e5"));
		activity.downloadTab.setBackgroundColor(Color.parseColor("#ed6c00"));
		activity.installedTabText.setTextColor(Color.parseColor("#808080"));
		activity.downloadTabText.setTextColor(Color.parseColor("#f7f7f7"));
		activity.installedPanel.setVisibility(View.GONE);
		activity.downloadPanel.setVisibility(View.VISIBLE);

		// A type-4 AppGridAdapter replaces the current one, and the empty view covers an empty list.
		activity.listView.setAdapter(null);
		AppGridAdapter adapter = new AppGridAdapter(activity, 4);
		activity.listView.setAdapter(adapter);
		activity.listView.setEmptyView(activity.emptyView);

		activity.tipText.setTextColor(Color.parseColor("#cfcfcf"));
		activity.tipText.setText(AppUtils.getResourceId(activity, "R.string.exmobi_desktop_tip_1"));

	}

}
