package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.TitleBarView;
import com.welmerex.gaea.client.html.view.ViewElement;

/**
 * The script class of titlebar elements (TitleBarView), registered on the window.
 */
public class JSTitleBar extends JSCtrlValue {

	private static final long serialVersionUID = -3956965406836809496L;

	private TitleBarView titleBar_;

	public JSTitleBar() {
	}

	@Override
	public String getClassName() {
		return "JSTitleBar";
	}

	@Override
	public void setView(ViewElement view) {
		super.setView(view);
		titleBar_ = (TitleBarView) view;
	}

	public void jsFunction_setLeftKeyName(String name) {
		titleBar_.setLeftKeyName(name);
	}

	public void jsFunction_setRightKeyName(String name) {
		titleBar_.setRightKeyName(name);
	}

	public void jsFunction_setBackIcon(String value) {
		titleBar_.setBackIcon(value);
	}

	public void jsFunction_setBackClickIcon(String value) {
		titleBar_.setBackClickIcon(value);
	}

	public void jsFunction_setOkIcon(String value) {
		titleBar_.setOkIcon(value);
	}

	public void jsFunction_setOkClickIcon(String value) {
		titleBar_.setOkClickIcon(value);
	}

	public int jsFunction_getLeftTextColor() {
		return titleBar_.getLeftTextColor();
	}

	public int jsFunction_getCenterTextColor() {
		return titleBar_.getCenterTextColor();
	}

	public int jsFunction_getRightTextColor() {
		return titleBar_.getRightTextColor();
	}

	public int jsFunction_getLeftTextWidth() {
		return titleBar_.getLeftTextWidth();
	}

	public int jsFunction_getCenterTextWidth() {
		return titleBar_.getCenterTextWidth();
	}

	public int jsFunction_getRightTextWidth() {
		return titleBar_.getRightTextWidth();
	}
}
