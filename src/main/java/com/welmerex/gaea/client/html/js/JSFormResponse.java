package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.DefaultImageHolder;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

/**
 * The answer to a form submit, handed to the form's success or fail callback: the form, its
 * callbacks, and the status and text the server answered.
 */
public class JSFormResponse extends ScriptableObject {

	private static final long serialVersionUID = -5983170021948302816L;

	private DefaultImageHolder form;
	private Function success;
	private String successStr;
	private Function fail;
	private String failStr;
	private String responseText;
	private int status = -1;

	public JSFormResponse() {
	}

	@Override
	public String getClassName() {
		return "JSFormResponse";
	}

	public DefaultImageHolder getForm() {
		return form;
	}

	public void setForm(DefaultImageHolder form) {
		this.form = form;
	}

	public Function getSuccess() {
		return success;
	}

	public String getSuccessStr() {
		return successStr;
	}

	/**
	 * Sets the success callback, as a function or as the name of one.
	 */
	public void setSuccess(Function success, String successStr) {
		this.success = success;
		this.successStr = successStr;
	}

	public Function getFail() {
		return fail;
	}

	public String getFailStr() {
		return failStr;
	}

	/**
	 * Sets the fail callback, as a function or as the name of one.
	 */
	public void setFail(Function fail, String failStr) {
		this.fail = fail;
		this.failStr = failStr;
	}

	public String getResponseText() {
		return responseText;
	}

	public void setResponseText(String responseText) {
		this.responseText = responseText;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String jsGet_responseText() {
		return responseText;
	}

	public int jsGet_status() {
		return status;
	}
}
