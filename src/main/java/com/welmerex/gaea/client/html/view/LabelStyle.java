/*
 * Holds label display settings with defaults: empty text, flags off, hidden property area, label
 * style type, and em-unit lengths of 1em, with 0em for the top margin.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.core.event.ReportType;

public class LabelStyle {
	public String text = "";
	public boolean wrapText = false;
	public boolean bold = false;
	public boolean italic = false;
	public boolean underline = false;
	public ReportType propAreaMode = ReportType.RT_PROPAREA_HIDDEN;
	public ReportType styleType = ReportType.RT_XSTYLE_LABEL;
	public boolean visible = false;
	public String fontSize = "1em";
	public boolean hasFontFamily = false;
	public String fontFamily = "";
	public String marginTop = "0em";
	public String lineHeight = "1em";
}
