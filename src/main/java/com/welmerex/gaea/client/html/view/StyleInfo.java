/*
 * Style record for a label: font, colors, link and an initially empty child list. Back and text
 * colors start as Colors.transparent, border "#000000", fill "#FFFFFF", strings empty.
 */
package com.welmerex.gaea.client.html.view;

import java.util.ArrayList;

import com.welmerex.gaea.client.config.Colors;

public class StyleInfo {
	public String label;
	public String fontFace;
	public int fontSize;
	public ArrayList children = new ArrayList(0);
	public int backColor;
	public int textColor;
	public String linkUrl;
	public String borderColor;
	public String fillColor;
	public StyleInfo() {
		super();
		this.fontFace = "";
		this.backColor = Colors.transparent;
		this.textColor = Colors.transparent;
		this.linkUrl = "";
		this.borderColor = "#000000";
		this.fillColor = "#FFFFFF";
	}
}
