/*
 * Moves and resizes the view's WebView to a given rectangle by rewriting its AbsoluteLayout
 * parameters, and does nothing when there is no WebView.
 */
package com.welmerex.gaea.client.html.view;

import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.config.Rect2;

final class LayoutUpdateTask implements Runnable {

	final HtmlView htmlView;
	final Rect2 htmlRect;

	LayoutUpdateTask(HtmlView htmlview, Rect2 htmlrect) {
		htmlView = htmlview;
		htmlRect = htmlrect;
	}

	@Override
	public void run() {
		try {
			if (htmlView.m_webView != null) {
				AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) htmlView.m_webView
						.getLayoutParams();
				lp.x = htmlRect.x;
				lp.y = htmlRect.y;
				lp.width = htmlRect.width;
				lp.height = htmlRect.height;
				// Setting the parameters back triggers a new layout; changing the fields alone
				// would not move the view.
				htmlView.m_webView.setLayoutParams(lp);
			} 
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
