/*
 * Runs when the debounce fires. If the touched index differs from the shown one, it becomes
 * current, and that photo is shown if the list is loaded and the index is in range.
 */
package com.welmerex.gaea.client.html.activity;

import android.os.Handler;
import android.os.Message;

final class PageChangeHandler extends Handler {
	final CameraPreviewActivity activity;
	PageChangeHandler(CameraPreviewActivity cameraPreviewActivity) {
		this.activity = cameraPreviewActivity;
	}

	@Override
	public void handleMessage(Message msg) {

		if (activity.currentIndex != activity.touchIndex) {
			// currentIndex is updated even when the photo cannot be shown, so the same index is
			// not tried again.
			activity.currentIndex = activity.touchIndex;
			if(activity.photos==null)
			{
				return ;
			}
			
			if(activity.touchIndex<activity.photos.size())
			{
			activity.showPhoto(activity.touchIndex);
			}
		}
	}
}
