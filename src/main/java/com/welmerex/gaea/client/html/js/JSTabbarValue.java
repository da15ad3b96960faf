package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.TabBarView;
import com.welmerex.gaea.client.html.view.ViewElement;

/**
 * The script class of tabbar elements (TabBarView), registered on the window.
 */
public class JSTabbarValue extends JSCtrlValue {

	private static final long serialVersionUID = -4571840122162009798L;

	private TabBarView tabBar_;

	public JSTabbarValue() {
	}

	@Override
	public String getClassName() {
		return "JSTabbarValue";
	}

	@Override
	public void setView(ViewElement view) {
		super.setView(view);
		tabBar_ = (TabBarView) view;
	}

	public void jsFunction_setTabsHtml(String text) {
		tabBar_.setTabsHtml(text);
	}

	public void jsFunction_selectTab(int index) {
		tabBar_.selectTab(index);
	}

	public boolean jsFunction_insertTabs(String text, int index) {
		return tabBar_.insertTabs(text, index);
	}

	public String jsFunction_toTabXml() {
		return tabBar_.toTabXml();
	}
}
