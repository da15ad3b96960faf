/*
 * Click handler for the preview's back control; it hands each tap to the activity's goBack method.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

final class PreviewBackClickListener implements View.OnClickListener {

	final CameraPreviewActivity activity;

	PreviewBackClickListener(CameraPreviewActivity cameraPreviewActivity) {
		super();
		this.activity = cameraPreviewActivity;
	}

	@Override
	public void onClick(View v) {
		activity.goBack();
	}

}
