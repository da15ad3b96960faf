package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.Function;

/**
 * A pending camera, album or recorder request: its options and the script function told the
 * result.
 */
public class JSCameraWindowHolder {

	/** Whether a picked or taken image is also put in the system album. */
	public boolean savealbum;
	/** Width the image is scaled down to; 0 keeps it. */
	public int dstWidth;
	public Function callback;
	public JScript script;

	public JSCameraWindowHolder() {
	}

	/**
	 * Tells the script whether the request succeeded and the file it gave.
	 */
	public void afterReturn(boolean success, String path) {
		if (script != null && callback != null) {
			script.callJSFunction(callback, new Object[] { Boolean.valueOf(success), path });
		}
	}
}
