/*
 * Line item view of type 1 that, when built, asks the view manager for a node matching its own
 * view id, the page's app id and a container-type attribute, then applies that node as its style.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.view.ViewManager;

public class AttachPagerContainer extends LineItemView {

	public AttachPagerContainer(HtmlElement data) {
		super(data);
				
		lineType = 1;
		
		loadAttributes2();
	}

	@Override
	public void loadAttributes2() {
		HtmlPage htmlDoc = getDocument();
		
		int nViewPosition = ViewManager.getInstance().getViewId(this);
		String sContainerType = getAttrs().getString(203,
				"");
		
		super.applyStyle(ViewManager
				.getInstance()
				.findNode(nViewPosition, htmlDoc.appId,
						sContainerType));
	}

	@Override
	public void onCleanup() {
		super.onCleanup();
	}

	@Override
	public void release() {
		super.release();
	}
}
