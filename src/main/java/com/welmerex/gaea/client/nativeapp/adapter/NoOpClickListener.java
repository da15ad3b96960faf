/*
 * Click listener whose onClick returns at once; AppListAdapter sets it on each newly inflated
 * row's detail panel.
 */
package com.welmerex.gaea.client.nativeapp.adapter;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
    final AppListAdapter adapter;
    NoOpClickListener(AppListAdapter adapter) {
    	this.adapter = adapter;
    }

	@Override
	public void onClick(View v) {
		return;
	}
}
