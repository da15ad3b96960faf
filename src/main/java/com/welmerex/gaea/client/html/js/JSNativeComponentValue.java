package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.NativeComponentView;
import com.welmerex.gaea.client.html.view.ViewElement;

/**
 * The script class of nativecomponent elements (NativeComponentView), registered on the window.
 */
public class JSNativeComponentValue extends JSCtrlValue {

	private static final long serialVersionUID = 1877126775096358452L;

	private NativeComponentView component_;

	public JSNativeComponentValue() {
	}

	@Override
	public String getClassName() {
		return "JSNativeComponentValue";
	}

	@Override
	public void setView(ViewElement view) {
		super.setView(view);
		component_ = (NativeComponentView) view;
	}

	public String jsFunction_callMethod(Object[] args) {
		return component_.callMethod(JSUtil.toStringArray(args, 0));
	}

	public void jsFunction_startComponent() {
		component_.startComponent();
	}

	public void jsFunction_stopComponent() {
		component_.stopComponent();
	}
}
