/*
 * Runnable that tells the preview activity's adapter its data has changed, so the gallery rebuilds
 * its views when the runnable runs.
 */
package com.welmerex.gaea.client.html.activity;

final class AdapterRefreshRunnable implements Runnable {
	final CameraPreviewActivity activity;
	AdapterRefreshRunnable(CameraPreviewActivity cameraPreviewActivity) {
		this.activity = cameraPreviewActivity;
	}

	@Override
	public void run() {
		activity.adapter.notifyDataSetChanged();
	}
}
