package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.Function;

/**
 * The script functions a dialog calls on OK and on cancel, and the script they run in.
 */
public class JsCallBack {

	public Function okCallBackFun_;
	public Function cancelCallBackFun_;
	public JScript jsScript_;

	public JsCallBack() {
	}
}
