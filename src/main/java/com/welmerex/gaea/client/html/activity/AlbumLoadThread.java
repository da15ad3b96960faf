/*
 * Background thread that loads the preview activity's photo list off the UI thread, then signals
 * the activity's load handler with message 0.
 */
package com.welmerex.gaea.client.html.activity;

final class AlbumLoadThread extends Thread {
	final CameraPreviewActivity activity;
	AlbumLoadThread(CameraPreviewActivity cameraPreviewActivity) {
		this.activity = cameraPreviewActivity;
	}

	@Override
	public void run() {
		activity.photos = activity.loadPhotos();
		activity.loadHandler.sendEmptyMessage(0);
	}
}
