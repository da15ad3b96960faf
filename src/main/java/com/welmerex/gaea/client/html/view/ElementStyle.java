/*
 * Holds an element's style state: text, name and url strings, focus and highlight flags, level,
 * ratio, default colour and report type. It also holds separate rectangles for bounds, padding,
 * margin, inner, content and clip areas, plus an offset, and every field starts non-null.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.config.Colors;
import com.welmerex.gaea.client.config.Offset;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.event.ReportType;

public class ElementStyle {
	public double ratio = 0.0;
	public String text = "";
	public boolean highlighted = false;
	public short level = 1;
	public String url = "";
	public boolean focused = false;
	public String name = "";
	public int defaultColor = Colors.defaultColor; 	
	public ReportType reportType = ReportType.RT_CURVENODES_NULL;

	public Rect2 bounds = new Rect2();
	public Rect2 padding = new Rect2();

	public Rect2 margin = new Rect2();
	public Rect2 innerBounds = new Rect2();
	public Rect2 contentBounds = new Rect2();
	public Rect2 clipBounds = new Rect2();

	public Offset offset = new Offset();

}
