package com.welmerex.gaea.client.html.view;

import java.util.ArrayList;

/**
 * Row of a DrawerView holding text, position and size for one entry, with optional children and a
 * parent.
 */
class ItemCell {
	public String name;
	public String caption;
	public int height;

	public int index;
	public int color;
	public int highlightColor;
	public com.welmerex.gaea.client.config.Point3 size;
	public com.welmerex.gaea.client.config.Rect2 bounds;
	public String text;
	public String hint;
	public String subtitle;
	public String summary;
	public String iconUrl;
	/** Tag id of the row the cell comes from: 45 text, 84 spacer, 141 and 142 list items. */
	public int elementType;
	public int itemKind;
	public int order;
	public int level;
	public String tag;
	public String description;
	public String url;
	public String title;
	public String value;
	public boolean highlighted;
	public com.welmerex.gaea.client.config.TextSize textSize;

	public ArrayList children;
	public ItemCell parent;
	
	final DrawerView owner;

	public ItemCell(DrawerView pagecontrl) {
		owner = pagecontrl;
		children = new ArrayList();
		size = new com.welmerex.gaea.client.config.Point3 ();
		bounds = new com.welmerex.gaea.client.config.Rect2 ();
		highlighted = false;
		height = 50;
	}

	/**
	 * draws the text, falling back to the given text size and colours
	 */
	void drawText(com.welmerex.gaea.client.config.Painter painter, com.welmerex.gaea.client.config.Rect2 yOffset, com.welmerex.gaea.client.config.TextSize defaultTextSize,int defaultColor,int defaultHighlightColor) {
		if (this.text != null && this.text.length() > 0) {
			com.welmerex.gaea.client.config.TextSize size = null;
			if (this.textSize != null) {
				size = this.textSize;
				// A text size that still equals the owner's default picks up the caller's size,
				// and that change is written into this cell.
				if (this.textSize.enabled && this.textSize.textSize == owner.baseFontSize && defaultTextSize != null) {
					this.textSize.textSize = defaultTextSize.textSize;
				}
			} else {
				size = defaultTextSize;
			}
			int textColor = 0;
			if (this.highlighted) {
				// A highlight colour of 0 means "unset" and falls back to the caller's.
				if (this.highlightColor != 0)
					textColor = this.highlightColor;
				else
					textColor = defaultHighlightColor;
			} else {
				// A colour of 0, or the owner's default text colour, falls back to the caller's.
				if (this.color == 0 || this.color == owner.defaultTextColor)
					textColor = defaultColor;
				else
					textColor = this.color;
			}
			
			painter.drawText(this.text, textColor, yOffset, 50, this.height, size, -1);

		} 
	}
}
