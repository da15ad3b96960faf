/*
 * Debounce thread for the preview. It records touchIndex and waits 500 ms. It sends message 0 to
 * the handler only if touchIndex has not changed in that time, so a quick run of swipes triggers
 * just the last position.
 */
package com.welmerex.gaea.client.html.activity;

import android.os.Handler;

final class DelayedSelectThread extends Thread {
	final Handler handler;
	final CameraPreviewActivity activity;

	DelayedSelectThread(CameraPreviewActivity cameraPreviewActivity,
			Handler handler1) {
		super();
		this.activity = cameraPreviewActivity;
		this.handler = handler1;
	}

	@Override
	public void run() {
		int touchIndex = activity.touchIndex;
		try {

			sleep(500);

			if (touchIndex == activity.touchIndex) {
				handler.sendEmptyMessage(0);
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
