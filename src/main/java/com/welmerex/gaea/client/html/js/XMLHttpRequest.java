package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.core.logic.AjaxManager;

import java.io.UnsupportedEncodingException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * The script class XMLHttpRequest, registered on the window: a web request sent through the
 * gateway, held in a WebRequestHolder; onreadystatechange is called when the answer is in.
 */
public class XMLHttpRequest extends ScriptableObject {

	private static final long serialVersionUID = 2416481560530436311L;

	private WebRequestHolder request;

	public XMLHttpRequest() {
	}

	@Override
	public String getClassName() {
		return "XMLHttpRequest";
	}

	// made once the window is known, on first use
	private WebRequestHolder request() {
		if (request == null) {
			request = new WebRequestHolder(((JSWindowValue) ScriptableObject.getTopLevelScope(this)).getPageWindow().script);
		}
		return request;
	}

	public void jsFunction_open(String method, String url) {
		request().isPost_ = "post".equalsIgnoreCase(method);
		request.sendData_.setLength(0);
		request.headers_.clear();
		request.url_ = url;
		request.readyState_ = 1;
	}

	public void jsFunction_setRequestHeader(String name, String value) {
		request().headers_.put(name, value);
	}

	public void jsFunction_send(Object data) {
		if (data != null && !(data instanceof Undefined)) {
			request().sendData_.append(Context.toString(data));
		}
		AjaxManager.getInstance().sendWebRequest(request());
	}

	public Object jsGet_onreadystatechange() {
		return request().callBackFun_;
	}

	public void jsSet_onreadystatechange(Object function) {
		request().callBackFun_ = function instanceof Function ? (Function) function : null;
	}

	public boolean jsGet_isShowProgress() {
		return request().isShowProgress_;
	}

	public void jsSet_isShowProgress(boolean show) {
		request().isShowProgress_ = show;
	}

	public int jsGet_readyState() {
		return request().readyState_;
	}

	public int jsGet_status() {
		return request().status_;
	}

	public String jsGet_statusText() {
		return request().statusText_;
	}

	public String jsGet_responseText() throws UnsupportedEncodingException {
		return request().responseText_ == null ? "" : new String(request.responseText_, "UTF-8");
	}
}
