package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.core.logic.AjaxManager;
import com.welmerex.gaea.client.html.HtmlPage;

import java.io.UnsupportedEncodingException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * An ajax request made by a script (Ajax); ajaxInfo holds its settings, callbacks and result.
 * The direct requests share its members and send through the direct connection instead.
 */
public class JSAjaxValue extends ScriptableObject {

	private static final long serialVersionUID = -4424292916499711097L;

	public AjaxValueInfo ajaxInfo = new AjaxValueInfo();

	public JSAjaxValue() {
	}

	@Override
	public String getClassName() {
		return "Ajax";
	}

	public String jsGet_url() {
		return ajaxInfo.mUrl;
	}

	public void jsSet_url(String url) {
		ajaxInfo.mUrl = url;
	}

	public String jsGet_data() {
		return ajaxInfo.mData;
	}

	public void jsSet_data(String data) {
		ajaxInfo.mData = data;
	}

	public String jsGet_method() {
		return ajaxInfo.mMethod;
	}

	public void jsSet_method(String method) {
		ajaxInfo.mMethod = method;
	}

	public boolean jsGet_isShowProgress() {
		return ajaxInfo.isShowProcess;
	}

	public void jsSet_isShowProgress(boolean show) {
		ajaxInfo.isShowProcess = show;
	}

	public int jsGet_timeout() {
		return ajaxInfo.timeout_;
	}

	public void jsSet_timeout(int seconds) {
		ajaxInfo.timeout_ = seconds;
	}

	/** A function, or the name of a window function. */
	public Object jsGet_successFunction() {
		return ajaxInfo.mSuccessFunction != null ? ajaxInfo.mSuccessFunction : ajaxInfo.mDirectSuccessFunction;
	}

	public void jsSet_successFunction(Object function) {
		ajaxInfo.mSuccessFunction = function instanceof Function ? (Function) function : null;
		ajaxInfo.mDirectSuccessFunction = name(function);
	}

	public Object jsGet_failFunction() {
		return ajaxInfo.mFailFunction != null ? ajaxInfo.mFailFunction : ajaxInfo.mDirectFailFunction;
	}

	public void jsSet_failFunction(Object function) {
		ajaxInfo.mFailFunction = function instanceof Function ? (Function) function : null;
		ajaxInfo.mDirectFailFunction = name(function);
	}

	public String jsGet_responseText() throws UnsupportedEncodingException {
		return ajaxInfo.mResponseText == null ? "" : new String(ajaxInfo.mResponseText, "UTF-8");
	}

	public int jsGet_status() {
		return ajaxInfo.mStatus;
	}

	public void jsFunction_setRequestHeader(String name, String value) {
		ajaxInfo.mRequestHeader.put(name, value);
	}

	public void jsFunction_send() {
		ajaxInfo.mPage = page();
		AjaxManager.getInstance().sendJSAjax(this);
	}

	/** The page of the window the script made this request in. */
	protected HtmlPage page() {
		return ((JSWindowValue) ScriptableObject.getTopLevelScope(this)).getPageWindow();
	}

	private static String name(Object function) {
		return function instanceof Function || function == null || function instanceof Undefined ? "" : Context.toString(function);
	}
}
