package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.HtmlView;

/**
 * Script wrapper of an html view, handed to the script functions the view's page calls: the page
 * script answers a bridge call, tells the web page's bridge, runs script in it and moves it.
 */
public class JSHtmlViewValue extends JSCtrlValue {

	private static final long serialVersionUID = -6406834972156620447L;

	public JSHtmlViewValue() {
	}

	@Override
	public String getClassName() {
		return "JSHtmlViewValue";
	}

	private HtmlView html() {
		return (HtmlView) view_;
	}

	/** The answer to the web page's call callId, which waits for it. */
	public void jsFunction_bridgeReturnStr(double callId, String value) {
		html().onBridgeReturn((long) callId, value);
	}

	public void jsFunction_bridgeNotify(String json) {
		html().notifyBridge(json);
	}

	public void jsFunction_evaluateJs(String script) {
		html().evaluateJs(script);
	}

	public void jsFunction_loadUrlWithCookie(String url, String cookie) {
		html().loadUrlWithCookie(url, cookie);
	}

	public void jsFunction_loadHtmlWithBase(String html, String base) {
		html().loadHtmlWithBase(html, base);
	}

	public void jsFunction_goBackIfPossible() {
		html().goBackIfPossible();
	}

	public void jsFunction_goForwardIfPossible() {
		html().goForwardIfPossible();
	}
}
