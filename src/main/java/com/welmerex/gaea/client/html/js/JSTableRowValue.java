package com.welmerex.gaea.client.html.js;

import java.util.ArrayList;

import org.mozilla.javascript.ScriptableObject;

/**
 * A table row made by a script (TableRow); the table builds its tr markup from tableRow.
 */
public class JSTableRowValue extends ScriptableObject {

	private static final long serialVersionUID = 4512996087418553650L;

	/**
	 * The row's attributes and cells; every text starts empty.
	 */
	public static class TableRow {
		public String id = "";
		public String className = "";
		public String bgColor = "";
		public String bgImage = "";
		public String display = "";
		public ArrayList cells = new ArrayList();
	}

	public TableRow tableRow = new TableRow();

	public JSTableRowValue() {
	}

	@Override
	public String getClassName() {
		return "TableRow";
	}
}
