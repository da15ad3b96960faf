/*
 * Switches the desktop to the first tab. It recolors both tab headers, swaps the visible content,
 * rebuilds the list with an AppGridAdapter in mode 1 and sets the first tip text.
 */
package com.welmerex.gaea.client.html.activity;

import android.graphics.Color;
import android.view.View;

import com.welmerex.gaea.client.common.AppGridAdapter;
import com.welmerex.gaea.client.image.AppUtils;

final class DeskTopTabOneClickListener implements View.OnClickListener {
	
	final DeskTopActivity activity;
	
	DeskTopTabOneClickListener (DeskTopActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// Taps while tab one is already selected do nothing, so the list is rebuilt only on a real
		// switch; DeskTopTabTwoClickListener clears this flag.
		if (!activity.tabOneSelected) {
			activity.tabOneSelected = true;
			activity.tabOneView.setBackgroundColor(Color.parseColor("#ed6c00"));
			activity.tabTwoView.setBackgroundColor(Color.parseColor("#e5e5e5"));
			activity.tabOneText.setTextColor(Color.parseColor("#f7f7f7"));
			activity.tabTwoText.setTextColor(Color.parseColor("#808080"));
			activity.tabOneContent.setVisibility(View.VISIBLE);
			activity.tabTwoContent.setVisibility(View.GONE);
			// The old adapter is cleared before the new AppGridAdapter with mode 1 is set.
			activity.listView.setAdapter(null);
			AppGridAdapter adapter = new AppGridAdapter(activity,
					1);
			activity.listView.setAdapter(adapter);
			// The empty view is attached again after each adapter swap.
			activity.listView.setEmptyView(activity.emptyView);
			activity.tipText.setTextColor(Color.parseColor("#cfcfcf"));
			activity.tipText.setText(AppUtils.getResourceId(activity,
					"R.string.exmobi_desktop_tip_1"));
		}
	}
}
