/*
 * On a list item tap, marks RecordActivity's static instance as having a selection, selects that
 * position in the record list and notifies the adapter so the list redraws.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * 语音列表项单击监听器
 */
final class RecordItemClickListener implements
		AdapterView.OnItemClickListener {
	final RecordListActivity recordActivity;

	RecordItemClickListener(RecordListActivity activity) {
		this.recordActivity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {

		RecordActivity.instance.selected = true;

		recordActivity.selectItem(position);

		recordActivity.adapter.notifyDataSetChanged();
	}
}
