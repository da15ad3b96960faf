/*
 * Resets the playback display to its idle state: both time labels show 00:00 and the progress bar
 * returns to zero.
 */
package com.welmerex.gaea.client.html.activity;

/**
 * 重置进度条
 */
final class ResetProgressTask implements Runnable {
	final RecordListActivity recordActivity;

	ResetProgressTask(RecordListActivity activity) {
		this.recordActivity = activity;
	}

	@Override
	public void run() {
		recordActivity.elapsedText.setText("00:00");
		recordActivity.durationText.setText("00:00");
		recordActivity.progressBar.setProgress(0);
	}
}
