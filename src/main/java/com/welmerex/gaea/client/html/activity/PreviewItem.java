package com.welmerex.gaea.client.html.activity;

import android.graphics.Bitmap;

/**
 * One photo of the preview gallery: its file path, the bitmap decoded from it and a state tag
 * saying whether that bitmap is held (CameraPreviewActivity.loadedTag) or still to be decoded
 * (CameraPreviewActivity.unloadedTag).
 */
class PreviewItem {

	private String path;
	private Bitmap bitmap;
	private String state;

	PreviewItem(String path, String state) {
		this.path = path;
		this.state = state;
	}

	public String getPath() {
		return path;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
