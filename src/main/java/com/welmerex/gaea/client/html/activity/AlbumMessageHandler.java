/*
 * Handles album activity messages on the handler's thread. Code 1000 only closes the progress
 * dialog. Code 2000 also returns the photo directory to the caller and finishes the activity.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

final class AlbumMessageHandler extends Handler {

	final CameraAlbumActivity activity;
	AlbumMessageHandler(CameraAlbumActivity cameraAlbumActivity) {
		super();
		this.activity = cameraAlbumActivity;
	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {

		case 1000:
			if (this.activity.progressDialog != null) {
				this.activity.progressDialog.dismiss();
			}
			break;
		case 2000:
			if (this.activity.progressDialog != null) {
				this.activity.progressDialog.dismiss();
			}
			// The activity's own launch intent is reused as the result, with the directory added
			// under "dir".
			this.activity.getIntent().putExtra("dir",
					this.activity.photoDir);
			this.activity.setResult(Activity.RESULT_OK, this.activity.getIntent());
			this.activity.finish();
			break;
		}
	}
}
