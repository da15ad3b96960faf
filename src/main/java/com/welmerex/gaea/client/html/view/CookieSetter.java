/*
 * Runnable that stores the view's cookie value for one URL and then syncs the cookie store;
 * cookieValue is read when run, not when built.
 */
package com.welmerex.gaea.client.html.view;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

final class CookieSetter implements Runnable {

	final HtmlView	htmlView;
	final CookieManager	cookieManager;
	final String	url;

	CookieSetter(HtmlView htmlview,CookieManager cm, String targetUrl) {
		htmlView = htmlview;
		cookieManager = cm;
		url = targetUrl;
	}

	@Override
	public void run() {
			cookieManager.setCookie(url, htmlView.cookieValue);
			CookieSyncManager.getInstance().sync();
	}
}
