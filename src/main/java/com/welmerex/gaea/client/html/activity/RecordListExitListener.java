/*
 * Clears the adapter selection to -1, then finishes the static parent activity when one is set,
 * and the record list itself, so both screens close together.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

/**
 * 录音列表退出监听器
 */
final class RecordListExitListener implements View.OnClickListener {
	final RecordListActivity recordActivity;

	RecordListExitListener(RecordListActivity activity) {
		this.recordActivity = activity;
	}

	@Override
	public void onClick(View view) {
		recordActivity.adapter.setSelectedIndex(-1);

		if (RecordListActivity.parentActivity != null) {
			RecordListActivity.parentActivity.finish();
		}

		recordActivity.finish();
	}
}
