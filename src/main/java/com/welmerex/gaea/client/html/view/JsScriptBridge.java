/*
 * Methods the page's JavaScript can call: running engine scripts, rewriting HTML, mapping URLs to
 * loadable ones, reporting the app folder and switching whether links are treated as actions. Such
 * calls arrive on the WebView's bridge thread, and executeScript hands its work to
 * AppUtils.handler.
 */
package com.welmerex.gaea.client.html.view;

import android.webkit.JavascriptInterface;

import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.image.AppUtils;

final class JsScriptBridge {

	final HtmlView	htmlView;

	JsScriptBridge(HtmlView htmlView) {
		this.htmlView = htmlView;
	}

	/**
	 * 执行JavaScript脚本。
	 * 
	 * @param script
	 *            脚本内容
	 */
	@JavascriptInterface
	public void executeScript(String script) {
		// The script engine is captured now, so the posted task runs against the document that was
		// current at call time.
		JScript jscript = htmlView.getDocument().script;
		AppUtils.handler.post(new ExecuteScriptTask(this, jscript,script));
	}

	/**
	 * 对html文本进行适配。 若s为null或者length==0，返回null。
	 * 
	 * @param s
	 * @return
	 */
	@JavascriptInterface
	public String getAdapterHtml(String s) {
		if (s != null && s.length() > 0) {
			return htmlView.rewriteHtml(s, false);

		} else {
			return null;
		}
	}

	/**
	 * 获取适配器可直接使用的Url路径。
	 * 
	 * @param url
	 * @return http开头的地址返回经服务器代理的地址；res:和sys:开头的路径返回本地文件路径。
	 */
	@JavascriptInterface
	public String getAdapterUrlPath(String url) {
		// Any http or https URL becomes a proxy request: /process/c in the server address turns
		// into /process/w, the original URL is Base64-encoded and then URL-encoded into url, and
		// the document's appId is appended. res: and sys: paths become file URLs, and other
		// schemes pass through unchanged.
		if (url.startsWith("http")) {
			url = GlobalConfig.getInstance().getServerAddress()
					.replace("/process/c", "/process/w")
					+ "?url="
					+ AppUtils.encodeUrl(AppUtils.toBase64(url))
					+ "&appid="
					+ AppUtils.encodeUrl(htmlView.getDocument().appId);
		} else if (url.startsWith("res:") || url.startsWith("sys:")) {
			url = "file://" + htmlView.resolveUrl(url);
		}
		return url;
	}

	/**
	 * 获取当前应用路径。
	 * 
	 * @return 当前应用路径。
	 */
	@JavascriptInterface
	public String getAppPath() {
		return GlobalConfig.getFileRootPath() + "apps/"
				+ htmlView.getDocument().appId;
	}

	@JavascriptInterface
	public boolean isAction() {
		return htmlView.overrideUrlLoading;
	}

	/**
	 * 
	 * @param action
	 *            当前页面是否进行业务处理。为false时，所有Url链接将以页面链接跳转，而不是指令。
	 */
	@JavascriptInterface
	public void setAction(boolean action) {
		// Ignored unless the view uses the web engine; UrlLoader.load reads the same flag.
		if (htmlView.usesWebEngine()) {
			htmlView.overrideUrlLoading = action;
		}
	}
}
