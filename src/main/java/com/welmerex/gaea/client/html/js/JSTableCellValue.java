package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class TableCell, registered on the window.
 */
public class JSTableCellValue extends ScriptableObject {

	private static final long serialVersionUID = -1261481839255367625L;

	public JSTableCellValue() {
	}

	@Override
	public String getClassName() {
		return "TableCell";
	}
}
