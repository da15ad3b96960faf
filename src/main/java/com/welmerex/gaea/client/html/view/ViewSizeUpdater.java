/*
 * Runnable that scales the camera view's source image into its target path at the preview
 * rectangle's size. It then stores the target bitmap's width, height and height-to-width ratio on
 * the view and dispatches an activity-state event for the view's document.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.core.event.ActivityState;
import com.welmerex.gaea.client.image.AppUtils;

final class ViewSizeUpdater implements Runnable {
	final CameraInputView cameraView;

	ViewSizeUpdater(CameraInputView camerainputview) {
		cameraView = camerainputview;
	}

	@Override
	public void run() {
		
		ActivityState rndevent;
		AppUtils
				.scaleImage(cameraView.sourcePath, cameraView.targetPath,
						GaeaMain.getAppContext(), cameraView.previewRect.width,
						cameraView.previewRect.height);
		Point3 size = AppUtils.getBitmapSize(cameraView.targetPath);
		cameraView.imageWidth = size.x;
		cameraView.imageHeight = size.y;
		// The ratio is height over width; e.g. 480x640 gives about 1.333.
		cameraView.aspectRatio = (float) size.y / size.x;
		rndevent = new ActivityState();
		rndevent.params = null;
		rndevent.htmlNode = cameraView.getDocument();
		GaeaMain.getInstance().dispatchActivityState(rndevent);
	}
}
