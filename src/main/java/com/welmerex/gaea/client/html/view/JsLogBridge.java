package com.welmerex.gaea.client.html.view;

import android.util.Log;
import android.webkit.JavascriptInterface;

/**
 * The web page's "Log" object: writes the page's messages to the system log at the level asked.
 */
final class JsLogBridge {

	final HtmlView htmlView;

	JsLogBridge(HtmlView htmlView) {
		this.htmlView = htmlView;
	}

	@JavascriptInterface
	public void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	@JavascriptInterface
	public void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	@JavascriptInterface
	public void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	@JavascriptInterface
	public void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
