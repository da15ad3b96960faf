package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.SlidePageView;
import com.welmerex.gaea.client.html.view.ViewElement;

import org.mozilla.javascript.Function;

/**
 * The script class of slide elements (SlidePageView), registered on the window.
 */
public class JSSlidingContainerValue extends JSCtrlValue {

	private static final long serialVersionUID = -1130957375199527617L;

	private SlidePageView slide_;

	public JSSlidingContainerValue() {
	}

	@Override
	public String getClassName() {
		return "JSSlidingContainerValue";
	}

	@Override
	public void setView(ViewElement view) {
		super.setView(view);
		slide_ = (SlidePageView) view;
	}

	public Object jsGet_changeCallback() {
		return slide_.getChangeCallback();
	}

	public void jsSet_changeCallback(Object changeCallback) {
		slide_.setChangeCallback(changeCallback instanceof Function ? (Function) changeCallback : null);
	}

	public boolean jsFunction_removeItemAt(int index) {
		return slide_.removeItemAt(index);
	}
}
