/*
 * Forwards a tap to the activity's showFileList; all list handling happens in SelectDirActivity.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

final class SelectDirShowListClickListener implements View.OnClickListener {
	
	final SelectDirActivity activity;
	
	SelectDirShowListClickListener (SelectDirActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.showFileList();
	}
}
