package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The answer to a script's request, handed to its success or error callback.
 */
public class JSResponseInfoValue extends ScriptableObject {

	private static final long serialVersionUID = 2219837714038151296L;

	public int status = -1;
	public String responseText;

	public JSResponseInfoValue() {
	}

	@Override
	public String getClassName() {
		return "JSResponseInfoValue";
	}

	public int jsGet_status() {
		return status;
	}

	public String jsGet_responseText() {
		return responseText;
	}
}
