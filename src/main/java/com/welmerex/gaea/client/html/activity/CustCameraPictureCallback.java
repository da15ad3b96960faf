package com.welmerex.gaea.client.html.activity;

import android.hardware.Camera;

public final class CustCameraPictureCallback implements Camera.PictureCallback {

	final CustCameraActivity activity;
	public CustCameraPictureCallback(CustCameraActivity a) {
		activity=a;
	}
	
	/**
	 * Hands the captured picture to the activity, which saves it at its picturePath.
	 */
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		activity.savePicture(data, camera);
	}
}
