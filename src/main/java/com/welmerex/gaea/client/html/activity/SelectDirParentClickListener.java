/*
 * Sets navigating, points currentDir at a new File built from rootPath and loads it, so every tap
 * returns to the root directory.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

import java.io.File;

final class SelectDirParentClickListener implements View.OnClickListener {
	
	final SelectDirActivity activity;
	
	SelectDirParentClickListener (SelectDirActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.navigating = true;
		activity.currentDir = new File(activity.rootPath);
		activity.loadDir(activity.currentDir);
	}
}
