package com.welmerex.gaea.client.html.activity;

import android.hardware.Camera;

public final class CustCameraPictureCallback implements Camera.PictureCallback {

	final CustCameraActivity activity;
	public CustCameraPictureCallback(CustCameraActivity a) {
		activity=a;
	}
	
	/**
	 * The captured picture data is not used in this callback.
	 */
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
	}
}
