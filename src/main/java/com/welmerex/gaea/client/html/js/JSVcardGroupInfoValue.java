package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class GroupInfo, registered on the window.
 */
public class JSVcardGroupInfoValue extends ScriptableObject {

	private static final long serialVersionUID = -1307976315657626670L;

	public JSVcardGroupInfoValue() {
	}

	@Override
	public String getClassName() {
		return "GroupInfo";
	}
}
