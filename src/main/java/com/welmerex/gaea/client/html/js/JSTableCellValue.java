package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.tabledata.TableCellValue;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class TableCell, registered on the window: a cell a script makes for a TableRow.
 */
public class JSTableCellValue extends ScriptableObject {

	private static final long serialVersionUID = -1261481839255367625L;

	public TableCellValue cell = new TableCellValue();

	public JSTableCellValue() {
	}

	@Override
	public String getClassName() {
		return "TableCell";
	}

	public String jsGet_id() {
		return cell.id;
	}

	public void jsSet_id(String id) {
		cell.id = id;
	}

	public String jsGet_text() {
		return cell.text;
	}

	public void jsSet_text(String text) {
		cell.text = text;
	}

	public String jsGet_className() {
		return cell.className;
	}

	public void jsSet_className(String className) {
		cell.className = className;
	}

	public String jsGet_bgColor() {
		return cell.bgColor;
	}

	public void jsSet_bgColor(String bgColor) {
		cell.bgColor = bgColor;
	}

	public String jsGet_bgImage() {
		return cell.bgImage;
	}

	public void jsSet_bgImage(String bgImage) {
		cell.bgImage = bgImage;
	}

	public String jsGet_width() {
		return cell.width;
	}

	public void jsSet_width(String width) {
		cell.width = width;
	}

	public String jsGet_height() {
		return cell.height;
	}

	public void jsSet_height(String height) {
		cell.height = height;
	}
}
