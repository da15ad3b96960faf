package com.welmerex.gaea.client.html.activity;

import com.welmerex.gaea.client.common.CommonUtils;

/**
 * Shows the playing position of the recordings list on the main thread.
 */
final class ProgressRunnable implements Runnable {
	final ProgressUpdateTask task;
	final int position;

	ProgressRunnable(ProgressUpdateTask task, int position) {
		this.task = task;
		this.position = position;
	}

	@Override
	public void run() {
		if (task.recordActivity.elapsedText != null) {
			task.recordActivity.elapsedText.setText(CommonUtils.formatDuration(position));
		}
	}
}
