/*
 * An item-click listener for the desktop that ignores every click; it only stores the activity
 * reference.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;
import android.widget.AdapterView;

final class DeskTopEmptyItemClickListener implements AdapterView.OnItemClickListener {
	
	final DeskTopActivity activity;
	
	DeskTopEmptyItemClickListener (DeskTopActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
}
