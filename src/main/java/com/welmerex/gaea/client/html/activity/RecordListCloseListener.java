/*
 * Clears the adapter selection to -1 and finishes only the record list screen, leaving its parent
 * activity open.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

/**
 * 录音列表关闭监听器
 */
final class RecordListCloseListener implements View.OnClickListener {
	final RecordListActivity recordActivity;

	RecordListCloseListener(RecordListActivity activity) {
		this.recordActivity = activity;
	}

	@Override
	public void onClick(View view) {
		recordActivity.adapter.setSelectedIndex(-1);

		recordActivity.finish();
	}
}
