/*
 * Timer task that, on each tick, reads the media player's current position, writes it to the
 * progress bar and posts a ProgressRunnable carrying that position to AppUtils.handler.
 */
package com.welmerex.gaea.client.html.activity;

import com.welmerex.gaea.client.image.AppUtils;

import java.util.TimerTask;

/**
 * 播放进度更新
 */
final class ProgressUpdateTask extends TimerTask {
	final RecordListActivity recordActivity;

	ProgressUpdateTask(RecordListActivity activity) {
		this.recordActivity = activity;
	}

	@Override
	public void run() {
		// The tick is skipped while the bar or player is missing or playback is stopped.
		if (recordActivity.progressBar == null
				|| recordActivity.mediaPlayer == null
				|| recordActivity.playState == RecordListActivity.STATE_STOPPED) {
			return;
		}

		int position = recordActivity.mediaPlayer.getCurrentPosition();

		recordActivity.progressBar.setProgress(position);

		AppUtils.handler
				.post(new ProgressRunnable(this, position));

	}
}
