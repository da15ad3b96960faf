/*
 * Launches the app behind a tapped grid item, unless a panel is open or DeskTopTouchListener has
 * just set suppressClick.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;
import android.widget.AdapterView;

import com.welmerex.gaea.client.common.AppGridAdapter;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.image.AppUtils;

final class DeskTopAppClickListener implements AdapterView.OnItemClickListener {
	
	final DeskTopActivity activity;
	
	DeskTopAppClickListener (DeskTopActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A swallowed tap resets suppressClick, so only the single click from a panel-closing
		// release is ignored.
		if (activity.suppressClick || activity.rightPanelOpen
				|| activity.leftPanelOpen) {
			activity.suppressClick = false;
			return;
		}
		String appId = ((AppConfig) ((AppGridAdapter) parent.getAdapter())
				.getItem(position)).appId;
		AppUtils.launchApp(appId, activity);
	}
}
