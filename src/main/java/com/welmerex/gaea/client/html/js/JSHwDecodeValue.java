package com.welmerex.gaea.client.html.js;

/**
 * The script class of hwscandecode inputs (RichTextView), registered on the window.
 */
public class JSHwDecodeValue extends JSCtrlValue {

	private static final long serialVersionUID = 1562161506536157271L;

	public JSHwDecodeValue() {
	}

	@Override
	public String getClassName() {
		return "JSHwDecodeValue";
	}
}
