/*
 * Forwards a tap on the refresh control to the activity's refreshFiles; it keeps no state of its
 * own.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

final class SelectDirRefreshClickListener implements View.OnClickListener {
	
	final SelectDirActivity activity;
	
	SelectDirRefreshClickListener (SelectDirActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.refreshFiles();
	}
}
