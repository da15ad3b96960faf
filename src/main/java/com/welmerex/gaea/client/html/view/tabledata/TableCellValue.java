package com.welmerex.gaea.client.html.view.tabledata;

/**
 * One cell of a table row built from script: its id, style parts, class and text, each "" when
 * unset, as the row markup is written from them.
 */
public class TableCellValue {
	public String id = "";
	public String bgColor = "";
	public String bgImage = "";
	public String width = "";
	public String height = "";
	public String className = "";
	public String text = "";
}
