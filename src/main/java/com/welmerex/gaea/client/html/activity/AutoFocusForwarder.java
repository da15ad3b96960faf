/*
 * Relays each camera auto-focus callback to the CustCameraActivity given at construction, passing
 * the success flag and the Camera unchanged to its handleAutoFocus method.
 */
package com.welmerex.gaea.client.html.activity;

import android.hardware.Camera;

/**
 * 自动聚焦监听器
 */
final class AutoFocusForwarder implements Camera.AutoFocusCallback {
	/** 照相 Activity */
	final CustCameraActivity activity;

	/**
	 * 自定义自动聚焦构造函数
	 */
	AutoFocusForwarder(CustCameraActivity activity) {
		this.activity = activity;
	}

	/**
	 * 自定义自动聚焦监听器
	 */
	@Override
	public void onAutoFocus(final boolean success, final Camera camera) {
		activity.handleAutoFocus(success, camera);
	}
}
