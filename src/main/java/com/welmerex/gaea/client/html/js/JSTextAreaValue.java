package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.TextAreaView;
import com.welmerex.gaea.client.html.view.ViewElement;

/**
 * The script class of textarea elements (TextAreaView), registered on the window.
 */
public class JSTextAreaValue extends JSCtrlValue {

	private static final long serialVersionUID = 2982375725015190438L;

	private TextAreaView textArea_;

	public JSTextAreaValue() {
	}

	@Override
	public String getClassName() {
		return "JSTextAreaValue";
	}

	@Override
	public void setView(ViewElement view) {
		super.setView(view);
		textArea_ = (TextAreaView) view;
	}

	public int jsGet_rows() {
		return textArea_.getRows();
	}

	public void jsSet_rows(int rows) {
		textArea_.setRows(rows);
	}

	public int jsGet_cols() {
		return textArea_.getCols();
	}

	public void jsSet_cols(int cols) {
		textArea_.setCols(cols);
	}

	public String jsGet_hint() {
		return textArea_.getHint();
	}

	public void jsSet_hint(String hint) {
		textArea_.setHint(hint);
	}

	public void jsFunction_setSpellCheck(boolean checked) {
		textArea_.setSpellCheck(checked);
	}

	public void jsFunction_setPlaceholder(String caption) {
		textArea_.setPlaceholder(caption);
	}

	public void jsFunction_refreshEditor() {
		textArea_.refreshEditor();
	}
}
