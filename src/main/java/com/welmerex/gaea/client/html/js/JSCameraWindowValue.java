package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class CameraWindow, registered on the window.
 */
public class JSCameraWindowValue extends ScriptableObject {

	private static final long serialVersionUID = -1397006373044440466L;

	public JSCameraWindowValue() {
	}

	@Override
	public String getClassName() {
		return "CameraWindow";
	}
}
