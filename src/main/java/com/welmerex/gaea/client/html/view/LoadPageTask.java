/*
 * Builds an HtmlAction from the stored URL and target path, then opens it on the target page with
 * the owner view and the app context.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.image.AppUtils;

final class LoadPageTask implements Runnable{
	final TextInputView2 loader;
	final String url ;
	final String rawPath;
	final HtmlPage target;
	final ViewElement owner ;
	LoadPageTask(TextInputView2 ImageView,final String pageUrl, String jtarget, final HtmlPage target, ViewElement view) {
		this.loader = ImageView;
		this.url = pageUrl ;
		this.rawPath = jtarget;
		this.target = target;
		this.owner = view ;
	}

	@Override
	public void run() {
		// rawPath is parsed only when the task runs; both middle arguments are empty strings.
		HtmlAction action = loader.createAction(this.url, "", "", AppUtils.parseTarget(rawPath)) ;
		target.openLink(action , owner,false, GaeaMain.getAppContext());
	}
}
