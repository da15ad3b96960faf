package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.HandSignView;
import com.welmerex.gaea.client.html.view.ViewElement;

/**
 * The script class of handsign elements (HandSignView), registered on the window.
 */
public class JSHandSignValue extends JSCtrlValue {

	private static final long serialVersionUID = -170841920072210418L;

	private HandSignView handSign_;

	public JSHandSignValue() {
	}

	@Override
	public String getClassName() {
		return "JSHandSignValue";
	}

	@Override
	public void setView(ViewElement view) {
		super.setView(view);
		handSign_ = (HandSignView) view;
	}

	public String jsFunction_getPenColorHex() {
		return handSign_.getPenColorHex();
	}

	public void jsFunction_setPenColor(String color) {
		handSign_.setPenColor(color);
	}
}
