/*
 * Runnable whose run marks the stored context busy through ActivityHelper.setBusy.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.common.ActivityHelper;

final class ContextNotifyTask implements Runnable {
	final CameraInputView cameraView;
	final Context context;

	ContextNotifyTask(CameraInputView cameraview, Context context) {
		cameraView = cameraview;
		this.context = context;
	}

	@Override
	public void run() {
		ActivityHelper.setBusy(context, true);
	}
}
