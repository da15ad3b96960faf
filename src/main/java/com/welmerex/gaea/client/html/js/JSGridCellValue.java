package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class GridCell, registered on the window.
 */
public class JSGridCellValue extends ScriptableObject {

	private static final long serialVersionUID = 829951988173852333L;

	public JSGridCellValue() {
	}

	@Override
	public String getClassName() {
		return "GridCell";
	}
}
