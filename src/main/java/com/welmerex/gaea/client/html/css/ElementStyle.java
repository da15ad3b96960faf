package com.welmerex.gaea.client.html.css;

/**
 * The text style a view resolved from its style sheet: colours, font size, font bits and
 * horizontal alignment code (0 left, 50 centre, 100 right). -1 means not set.
 */
public class ElementStyle {
	public int foreground;
	public int background;
	public int textColor;
	public int fontSize = -1;
	public int fontStyle = -1;
	public int textAlign = -1;

	public void setTextColor(int color) {
		this.textColor = color;
	}

	public void setFontSize(int size) {
		this.fontSize = size;
	}

	public void setFontStyle(int style) {
		this.fontStyle = style;
	}

	public void setTextAlign(int align) {
		this.textAlign = align;
	}
}
