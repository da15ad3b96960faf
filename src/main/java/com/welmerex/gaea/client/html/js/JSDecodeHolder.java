package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.Function;

/**
 * A pending barcode scan and the script function told the result.
 */
public class JSDecodeHolder {

	public Function callback;
	public JScript script;

	public JSDecodeHolder() {
	}

	/**
	 * Tells the script whether the scan succeeded, the text read and the time it was read.
	 */
	public void afterReturn(boolean success, String content, String time) {
		if (script != null && callback != null) {
			script.callJSFunction(callback, new Object[] { Boolean.valueOf(success), content, time });
		}
	}
}
