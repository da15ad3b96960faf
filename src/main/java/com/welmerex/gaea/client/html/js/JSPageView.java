package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.BlockView2;
import com.welmerex.gaea.client.html.view.ViewElement;

/**
 * The script class of page elements (BlockView2), registered on the window.
 */
public class JSPageView extends JSBodyValue {

	private static final long serialVersionUID = -1841612735398279486L;

	private BlockView2 page_;

	public JSPageView() {
	}

	@Override
	public String getClassName() {
		return "JSPageView";
	}

	@Override
	public void setView(ViewElement view) {
		super.setView(view);
		page_ = (BlockView2) view;
	}

	public void jsFunction_setAnimatingFlag(boolean animating) {
		page_.setAnimatingFlag(animating);
	}

	public void jsFunction_setActiveSilently(boolean active) {
		page_.setActiveSilently(active);
	}

	public void jsFunction_resumeAjax() {
		page_.resumeAjax();
	}

	public void jsFunction_refreshAfterInput() {
		page_.refreshAfterInput();
	}
}
