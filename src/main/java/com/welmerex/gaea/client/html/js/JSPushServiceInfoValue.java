package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class PushServiceInfo, registered on the window.
 */
public class JSPushServiceInfoValue extends ScriptableObject {

	private static final long serialVersionUID = -2363547631410151848L;

	public JSPushServiceInfoValue() {
	}

	@Override
	public String getClassName() {
		return "PushServiceInfo";
	}
}
