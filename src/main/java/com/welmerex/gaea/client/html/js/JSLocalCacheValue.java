package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;

import org.mozilla.javascript.ScriptableObject;

/**
 * The window's local cache object (window.localCache), bound to its window and page.
 */
public class JSLocalCacheValue extends ScriptableObject {

	private static final long serialVersionUID = -8551927316028421967L;

	private JSWindowValue glob_;
	private HtmlPage page_;

	public JSLocalCacheValue() {
	}

	public JSLocalCacheValue(JSWindowValue glob) {
		glob_ = glob;
	}

	@Override
	public String getClassName() {
		return "JSLocalCacheValue";
	}

	public void setPage(HtmlPage page) {
		page_ = page;
	}
}
