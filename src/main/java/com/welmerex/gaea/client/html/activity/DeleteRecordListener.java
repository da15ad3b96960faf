/*
 * Deletes the selected recording when clicked. The entry at the activity's selectedIndex is
 * removed from the records list, the list and its adapter are refreshed, and then the recording's
 * file is deleted from disk.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

import com.welmerex.gaea.client.common.RecordEntry;

import java.io.File;

/**
 * 删除录音监听器
 */
final class DeleteRecordListener implements View.OnClickListener {
	final RecordListActivity recordActivity;

	DeleteRecordListener(RecordListActivity activity) {
		this.recordActivity = activity;
	}

	@Override
	public void onClick(View view) {
		// An index outside the records list, such as -1, makes the click do nothing.
		if(recordActivity.selectedIndex < 0
				|| recordActivity.selectedIndex >= recordActivity.records.size()) {
			return;
		}
		
		RecordEntry record = (RecordEntry) recordActivity.records.get(recordActivity.selectedIndex);

		// Entries that are not deletable, or are in use, are left untouched.
		if (record != null
				&& record.deletable&&!record.inUse) {
			recordActivity.records.remove(record);

			recordActivity.refreshList();

			recordActivity.adapter.notifyDataSetChanged();

			File f = new File(record.filePath);
			f.delete();
		}
	}
}
