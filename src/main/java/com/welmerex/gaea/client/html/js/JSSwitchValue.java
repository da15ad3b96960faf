package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.SwitchView;
import com.welmerex.gaea.client.html.view.ViewElement;

/**
 * The script class of switch elements (SwitchView), registered on the window.
 */
public class JSSwitchValue extends JSCtrlValue {

	private static final long serialVersionUID = -92013073142840527L;

	private SwitchView switch_;

	public JSSwitchValue() {
	}

	@Override
	public String getClassName() {
		return "JSSwitchValue";
	}

	@Override
	public void setView(ViewElement view) {
		super.setView(view);
		switch_ = (SwitchView) view;
	}

	public boolean jsGet_checked() {
		return switch_.isChecked();
	}

	public void jsSet_checked(boolean checked) {
		switch_.setChecked(checked);
	}

	public void jsFunction_setCurrentValue(String value) {
		switch_.setCurrentValue(value);
	}

	public String jsFunction_getValueOrDefault() {
		return switch_.getValueOrDefault();
	}
}
