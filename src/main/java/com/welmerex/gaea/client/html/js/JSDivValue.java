package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.view.DivView;
import com.welmerex.gaea.client.html.view.ViewElement;

/**
 * The script class of div elements (DivView), registered on the window.
 */
public class JSDivValue extends JSCtrlValue {

	private static final long serialVersionUID = 1353105972907718465L;

	private DivView div_;

	public JSDivValue() {
	}

	@Override
	public String getClassName() {
		return "JSDivValue";
	}

	@Override
	public void setView(ViewElement view) {
		super.setView(view);
		div_ = (DivView) view;
	}

	public String jsGet_innerHTML() {
		return div_.getInnerHtml();
	}

	public void jsSet_innerHTML(String innerHTML) {
		div_.setInnerHtml(innerHTML, GaeaMain.appContext);
	}

	public boolean jsFunction_insertHtml(String text, int param) {
		return div_.insertHtml(text, param);
	}
}
