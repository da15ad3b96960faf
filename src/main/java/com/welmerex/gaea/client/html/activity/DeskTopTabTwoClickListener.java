/*
 * Switches the desktop to the second tab, mirroring DeskTopTabOneClickListener with the colors
 * swapped, an AppGridAdapter in mode 4 and the second tip string.
 */
package com.welmerex.gaea.client.html.activity;

import android.graphics.Color;
import android.view.View;

import com.welmerex.gaea.client.common.AppGridAdapter;
import com.welmerex.gaea.client.image.AppUtils;

final class DeskTopTabTwoClickListener implements View.OnClickListener {
	
	final DeskTopActivity activity;
	
	DeskTopTabTwoClickListener (DeskTopActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// No check is made here, so every tap rebuilds the list with a new AppGridAdapter of mode 4.
		activity.tabOneSelected = false;
		// Because tabOneSelected is now false, the next tap on tab one passes its guard and
		// rebuilds that list.
		activity.tabOneView.setBackgroundColor(Color.parseColor("#e5e5e5"));
		activity.tabTwoView.setBackgroundColor(Color.parseColor("#ed6c00"));
		activity.tabOneText.setTextColor(Color.parseColor("#808080"));
		activity.tabTwoText.setTextColor(Color.parseColor("#f7f7f7"));
		activity.tabOneContent.setVisibility(View.GONE);
		activity.tabTwoContent.setVisibility(View.VISIBLE);
		// Setting a null adapter first detaches the previous one before the new adapter is
		// installed.
		activity.listView.setAdapter(null);
		AppGridAdapter adapter = new AppGridAdapter(activity, 4);
		activity.listView.setAdapter(adapter);
		activity.listView.setEmptyView(activity.emptyView);
		// The tip text is resolved by resource name at runtime, like the text for tab one.
		activity.tipText.setTextColor(Color.parseColor("#cfcfcf"));
		activity.tipText.setText(AppUtils
				.getResourceId(activity, "R.string.exmobi_desktop_tip_2"));
	}
}
