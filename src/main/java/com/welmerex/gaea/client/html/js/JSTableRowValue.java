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

	public String jsGet_id() {
		return tableRow.id;
	}

	public void jsSet_id(String id) {
		tableRow.id = id;
	}

	public String jsGet_className() {
		return tableRow.className;
	}

	public void jsSet_className(String className) {
		tableRow.className = className;
	}

	public String jsGet_bgColor() {
		return tableRow.bgColor;
	}

	public void jsSet_bgColor(String bgColor) {
		tableRow.bgColor = bgColor;
	}

	public String jsGet_bgImage() {
		return tableRow.bgImage;
	}

	public void jsSet_bgImage(String bgImage) {
		tableRow.bgImage = bgImage;
	}

	public String jsGet_display() {
		return tableRow.display;
	}

	public void jsSet_display(String display) {
		tableRow.display = display;
	}

	/** Appends the cell a script made (TableCell) to the row's cells. */
	public void jsFunction_addCell(JSTableCellValue cell) {
		tableRow.cells.add(cell.cell);
	}
}
