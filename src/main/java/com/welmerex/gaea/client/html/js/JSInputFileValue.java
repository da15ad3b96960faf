package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.FileInputElement;
import com.welmerex.gaea.client.html.view.ViewElement;

/**
 * The script class of file inputs (FileInputElement), registered on the window.
 */
public class JSInputFileValue extends JSCtrlValue {

	private static final long serialVersionUID = -540266494160624458L;

	private FileInputElement file_;

	public JSInputFileValue() {
	}

	@Override
	public String getClassName() {
		return "JSInputFileValue";
	}

	@Override
	public void setView(ViewElement view) {
		super.setView(view);
		file_ = (FileInputElement) view;
	}

	public String jsFunction_getRootDir() {
		return file_.getRootDir();
	}
}
