package com.welmerex.gaea.client.html.view;

import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Takes a released HtmlView's web view off the screen and destroys it.
 */
final class WebViewReleaseTask implements Runnable {

	final HtmlView htmlView;

	WebViewReleaseTask(HtmlView htmlView) {
		this.htmlView = htmlView;
	}

	@Override
	public void run() {
		try {
			if (htmlView.m_webView != null) {
				ViewParent parent = htmlView.m_webView.getParent();
				if (parent instanceof ViewGroup) {
					((ViewGroup) parent).removeView(htmlView.m_webView);
				}
				htmlView.m_webView.stopLoading();
				htmlView.m_webView.destroy();
				htmlView.m_webView = null;
			}
		} catch (Exception e) {
			Log.e("HtmlView", "release web view fail", e);
		}
	}
}
