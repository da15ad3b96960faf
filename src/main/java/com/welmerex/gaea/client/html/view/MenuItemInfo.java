package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.config.Rect2;

import java.util.ArrayList;

/**
 * One row of a MenuView3 menu: the menuitem's attributes (value in id, caption in title, onclick
 * in href, url type in linkTitle, file name in linkText), its sub-items, its press state and the
 * rects AppUtils.layoutMenuItems gives the row, its text and its icon.
 */
public class MenuItemInfo {
	public String id = "";
	public String title = "";
	public String href = "";
	public String method = "get";
	public String target = "_blank";
	public String linkTitle = "";
	public String linkText = "";
	public boolean selected;
	public boolean disabled;
	public boolean pressed;
	public ArrayList subItems = new ArrayList();

	public Rect2 bounds = new Rect2();
	public Rect2 textBounds = new Rect2();
	public Rect2 iconBounds = new Rect2();

	/**
	 * Releases the sub-items, then drops them.
	 */
	public void release() {
		if (subItems != null) {
			for (int i = 0; i < subItems.size(); i++) {
				((MenuItemInfo) subItems.get(i)).release();
			}
			subItems.clear();
		}
	}
}
