package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;

import java.util.HashMap;

import org.mozilla.javascript.Function;

/**
 * One web request made from a script: what is sent, the answer and the function told of it.
 */
public class WebRequestHolder {

	private JScript jscript_;
	private HtmlPage htmlPage_;

	public String url_ = "";
	public boolean isPost_;
	public HashMap headers_ = new HashMap();
	public StringBuffer sendData_ = new StringBuffer();
	public boolean isShowProgress_;
	/** The request id the answer is matched by. */
	public int dlgId_;

	public int readyState_;
	public int status_ = -1;
	public String statusText_ = "";
	public byte[] responseText_;
	public Function callBackFun_;

	public WebRequestHolder(JScript jscript) {
		jscript_ = jscript;
	}

	public JScript getJscript() {
		return jscript_;
	}

	public void setHtmlPage(HtmlPage page) {
		htmlPage_ = page;
	}

	/**
	 * Hands the answered request to the callback function.
	 */
	public void callBackFun(WebRequestHolder info) {
		if (callBackFun_ != null && jscript_ != null) {
			jscript_.callJSFunction(callBackFun_, new Object[] { info });
		}
	}
}
