package com.welmerex.gaea.client.html.view;

import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;

/**
 * One row of an AttachmentListView: the attachment's attributes, its file icon and the rects its
 * row, icon, title and text take on screen.
 */
public class AttachmentItem {
	public String group;
	public String name;
	/** The file name shown as the row text. */
	public String url;
	public String linkUrl;
	/** Which actions the row offers, e.g. "0000" for none. */
	public String action;
	public String method;
	/** The file extension in lower case. */
	public String extension;
	public String style;
	public boolean previewable;
	public boolean post;
	/** A placeholder keeps its row slot but draws no icon or text. */
	public boolean placeholder;
	public boolean pressed;
	public Drawable icon;

	public Rect2 bounds = new Rect2();
	public Rect2 iconRect = new Rect2();
	public Rect2 titleRect = new Rect2();
	public Rect2 textRect = new Rect2();

	/**
	 * Places the row at row (whose height the list measured for it), the icon padding in from its
	 * left edge and centred vertically, and the text gapX after the icon, textWidth wide and
	 * centred vertically too. An icon the list has not sized yet takes iconSize.
	 */
	public void layout(Rect2 row, AttachmentListView owner, Point3 iconSize, int padding, int gapX,
			int textWidth) {
		bounds.copyFrom(row);
		if (iconRect.width <= 0 || iconRect.height <= 0) {
			iconRect.width = iconSize.x;
			iconRect.height = iconSize.y;
		}
		iconRect.x = row.x + padding;
		iconRect.y = row.y + (row.height - iconRect.height) / 2;

		textRect.x = row.x + padding + gapX;
		textRect.width = textWidth;
		textRect.y = row.y + (row.height - textRect.height) / 2;

		titleRect.x = textRect.x;
		titleRect.y = row.y;
		titleRect.width = textWidth;
	}

	/**
	 * Drops the icon; the drawable belongs to the image cache, so it is not recycled here.
	 */
	public void release() {
		icon = null;
	}
}
