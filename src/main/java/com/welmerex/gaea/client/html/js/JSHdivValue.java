package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.FrameSetView;
import com.welmerex.gaea.client.html.view.ViewElement;

/**
 * The script class of hdiv elements (FrameSetView), registered on the window.
 */
public class JSHdivValue extends JSCtrlValue {

	private static final long serialVersionUID = -1347565203051043527L;

	private FrameSetView hdiv_;

	public JSHdivValue() {
	}

	@Override
	public String getClassName() {
		return "JSHdivValue";
	}

	@Override
	public void setView(ViewElement view) {
		super.setView(view);
		hdiv_ = (FrameSetView) view;
	}

	public String jsGet_valueText() {
		return hdiv_.getValueText();
	}

	public void jsSet_valueText(String valueText) {
		hdiv_.setValueText(valueText);
	}

	public String jsGet_labelText() {
		return hdiv_.getLabelText();
	}

	public void jsSet_labelText(String labelText) {
		hdiv_.setLabelText(labelText);
	}

	public String jsGet_iconPath() {
		return hdiv_.getIconPath();
	}

	public void jsSet_iconPath(String iconPath) {
		hdiv_.setIconPath(iconPath);
	}

	public String jsFunction_getFilePath() {
		return hdiv_.getFilePath();
	}

	public boolean jsFunction_isCheckboxVisible() {
		return hdiv_.isCheckboxVisible();
	}

	public int jsFunction_getTextMaxWidth() {
		return hdiv_.getTextMaxWidth();
	}

	public int jsFunction_getValueMaxWidth() {
		return hdiv_.getValueMaxWidth();
	}
}
