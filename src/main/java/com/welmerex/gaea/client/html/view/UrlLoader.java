/*
 * Page-script entry for following a link: while the view handles links as actions, the URL is
 * resolved and sent to a network load, a script action or a local load.
 */
package com.welmerex.gaea.client.html.view;

import android.webkit.JavascriptInterface;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.image.AppUtils;

final class UrlLoader {
	final HtmlView	htmlView;

	UrlLoader(HtmlView hv) {
		htmlView = hv;
	}

	@JavascriptInterface
	public void load(String url) {
		// 仅在当前页面进行业务处理时处理链接。
		if (htmlView.overrideUrlLoading) {
			htmlView.url = url;
			// A URL counts as network or cache when http or cache@ appears anywhere in the
			// resolved text; script: URLs never take that branch.
			htmlView.resolvedUrl = htmlView.resolveUrl(url);
			// 网络地址或缓存地址，不是本地页面。
			if (!htmlView.resolvedUrl.startsWith("script:")
					&& (htmlView.resolvedUrl.contains("http")
					|| htmlView.resolvedUrl.contains("cache@"))) {
				htmlView.isLocalPage = false;
				htmlView.loadUrl(htmlView.resolvedUrl);
			} else {
				// 是否为脚本指令
				if (htmlView.resolvedUrl.startsWith("script:")) {
					HtmlAction action = htmlView.buildUrlItem(htmlView.resolvedUrl,
							"", "",
							AppUtils.parseTarget("_black"));
					// The action is opened only when it carries a non-empty script; other script:
					// URLs are dropped.
					if (action != null && action.script != null
							&& action.script.length() > 0) {
						htmlView.hostPage.openLink(action, null, false,
								GaeaMain.getAppContext());
					}
				} else {
					// 有可能是aaa:/xxx之类的
					htmlView.isLocalPage = true;
					htmlView.loadUrl(htmlView.resolvedUrl);
				}
			}
		}
	}
}
