/*
 * Closes the directory picker by finishing SelectDirActivity when the close control is tapped.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

final class SelectDirCloseClickListener implements View.OnClickListener {
	
	final SelectDirActivity activity;
	
	SelectDirCloseClickListener (SelectDirActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
