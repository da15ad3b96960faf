package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class CellIdInfo, registered on the window.
 */
public class JSCellIdInfo extends ScriptableObject {

	private static final long serialVersionUID = 2078676793821745873L;

	public JSCellIdInfo() {
	}

	@Override
	public String getClassName() {
		return "CellIdInfo";
	}
}
