package com.welmerex.gaea.client.html.view;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.Offset;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.core.event.ActivityState;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;

import java.util.ArrayList;

/**
 * One node of a check tree: its text, value and links, its checkbox and open state, and the rects
 * of its row. A row is a first slot (the open/close toggle of a node that can expand, else the
 * leaf icon), an optional checkbox and the text; every row takes rowHeight plus nodeGap above and
 * below, and children are indented by indentSize under an open node.
 */
public class TreeItem {
	public TreeItem parent;
	public ArrayList children = new ArrayList();
	/** The element the node was built from; null for nodes made by script. */
	public HtmlElement element;

	public String id = "";
	public String text = "";
	public String value = "";
	public String href = "";
	/** Url type of the text link. */
	public String target = "";
	/** Download file name of the text link. */
	public String data = "";
	/** Target of the text link, as AppUtils.parseTarget gives it. */
	public short hrefMode = 1;
	public String align = "";
	public boolean isFolder;

	public String checkHref = "";
	public String checkMode = "";
	public String checkTarget = "";
	public String checkData = "";
	public String deployHref = "";
	public String deployMode = "";
	public String deployTarget = "";
	public String deployData = "";

	/** 1: shows a checkbox, 2: shows none, 3: as the tree's default. */
	public int checkedState = 3;
	/** Set once the checkbox state was given by script, so adding the node keeps it. */
	public boolean checkboxSet;
	/** Whether the checkbox is ticked. */
	public boolean selected;
	public boolean focused;

	/** 4: open, 5: closed, 6: as the parent. */
	public int openState = 6;
	/** Whether the node's children are shown. */
	public boolean open;

	public boolean toggleClicked;
	public boolean checkClicked;
	public boolean textClicked;

	/** Set once contentRect holds the measured text size. */
	public boolean measured;
	public Rect2 contentRect = new Rect2();
	public Rect2 rowRect = new Rect2();
	public Rect2 iconRect = new Rect2();
	public Rect2 checkboxRect = new Rect2();
	public Rect2 toggleRect = new Rect2();

	public TreeItem() {
	}

	public TreeItem(TreeItem parent, HtmlElement element) {
		this.parent = parent;
		this.element = element;
	}

	public int getChildCount() {
		return children.size();
	}

	public TreeItem getChild(int index) {
		if (index >= 0 && index < children.size()) {
			return (TreeItem) children.get(index);
		}
		return null;
	}

	/**
	 * Adds child right after the given sibling, or last when after is null or not a child.
	 */
	public void addChild(TreeItem after, TreeItem child) {
		int index = after == null ? -1 : children.indexOf(after);
		child.parent = this;
		if (index < 0) {
			children.add(child);
		} else {
			children.add(index + 1, child);
		}
	}

	/**
	 * Removes the child at index of owner, or of this node when owner is null. An index out of
	 * range removes nothing.
	 */
	public void removeChildAt(TreeItem owner, int index) {
		TreeItem node = owner != null ? owner : this;
		if (index >= 0 && index < node.children.size()) {
			TreeItem child = (TreeItem) node.children.remove(index);
			child.parent = null;
		}
	}

	/** The size of the node's text in the style's font. */
	public Size measure(TreeStyle style) {
		Size size = new Size(0, 0);
		if (style.font != null) {
			if (text != null && text.length() > 0) {
				Painter measurer = style.measurer != null ? style.measurer : GaeaMain.getDrawer();
				if (measurer != null) {
					size.width = measurer.measureText(style.font, text);
				}
			}
			size.height = AppUtils.getTextHeight(style.font);
		}
		return size;
	}

	public boolean hasCheckbox(TreeStyle style) {
		return hasCheckbox(style.checked);
	}

	private boolean hasCheckbox(boolean treeDefault) {
		return checkedState == 1 || (checkedState == 3 && treeDefault);
	}

	private boolean canExpand() {
		return children.size() > 0 || isFolder;
	}

	public boolean isChecked() {
		return selected;
	}

	/** Gives the node a checkbox or takes it away. */
	public void setChecked(boolean value) {
		checkedState = value ? 1 : 2;
	}

	/**
	 * Ticks or clears the node. Unless independent, the whole subtree follows, and each ancestor
	 * is ticked exactly when all its children are. The page is repainted.
	 */
	public void setChecked(boolean value, HtmlPage page, boolean independent) {
		if (independent) {
			selected = value;
		} else {
			checkSubtree(value);
			for (TreeItem node = parent; node != null; node = node.parent) {
				boolean all = true;
				for (int i = 0; i < node.children.size(); i++) {
					if (!((TreeItem) node.children.get(i)).selected) {
						all = false;
						break;
					}
				}
				node.selected = all;
			}
		}
		if (page != null && !page.isTransitioning) {
			ActivityState state = new ActivityState();
			state.params = null;
			state.htmlNode = page;
			GaeaMain.getInstance().dispatchActivityState(state);
		}
	}

	private void checkSubtree(boolean value) {
		selected = value;
		for (int i = 0; i < children.size(); i++) {
			((TreeItem) children.get(i)).checkSubtree(value);
		}
	}

	/**
	 * The tree's default checkbox changed: nodes that follow it and lose their checkbox lose their
	 * tick too.
	 */
	public void setDefaultChecked(boolean checked) {
		if (checkedState == 3 && !checked) {
			selected = false;
		}
		for (int i = 0; i < children.size(); i++) {
			((TreeItem) children.get(i)).setDefaultChecked(checked);
		}
	}

	/**
	 * Ticks the nodes whose value is one of the ";"-separated values and clears all others, in
	 * the whole subtree.
	 */
	public void setValue(String newValue) {
		String values = ";" + (newValue == null ? "" : newValue) + ";";
		setValues(values);
	}

	private void setValues(String values) {
		selected = value.length() > 0 && values.indexOf(";" + value + ";") >= 0;
		for (int i = 0; i < children.size(); i++) {
			((TreeItem) children.get(i)).setValues(values);
		}
	}

	public void setFocused(boolean focused) {
		this.focused = focused;
	}

	public boolean isOpen() {
		return open;
	}

	public boolean isExpanded() {
		return open;
	}

	/** Opens or closes the node, and with all set its whole subtree too. */
	public void setExpanded(boolean expanded, boolean all) {
		open = expanded;
		if (all) {
			for (int i = 0; i < children.size(); i++) {
				((TreeItem) children.get(i)).setExpanded(expanded, true);
			}
		}
	}

	/**
	 * Places this node's row with its top gap at origin, and the rows of its open subtree below
	 * it.
	 */
	public void layout(Offset origin, TreeStyle style) {
		layoutRows(origin.dx, origin.dy, style);
	}

	/** Lays out the row at x, y and its open subtree; returns the y below the last row. */
	private int layoutRows(int x, int y, TreeStyle style) {
		if (!measured) {
			Size size = measure(style);
			contentRect.width = size.width;
			contentRect.height = size.height;
			measured = true;
		}
		int rowHeight = style.rowHeight;
		rowRect.x = x;
		rowRect.y = y + style.nodeGap;
		rowRect.height = rowHeight;

		boolean siblingHasCheckbox = false;
		if (parent != null) {
			for (int i = 0; i < parent.children.size(); i++) {
				if (((TreeItem) parent.children.get(i)).hasCheckbox(style)) {
					siblingHasCheckbox = true;
					break;
				}
			}
		}
		int left = x;
		if (canExpand() || style.iconSize.width <= 0) {
			placeCentered(toggleRect, left, style.toggleSize.width, style.toggleSize.height, rowRect);
			iconRect.width = 0;
			left += style.toggleSize.width + style.nodeGap;
		} else {
			placeCentered(iconRect, left, style.iconSize.width, style.iconSize.height, rowRect);
			toggleRect.width = 0;
			left += style.iconSize.width + style.nodeGap;
		}
		boolean checkbox = hasCheckbox(style);
		boolean checkboxFirst = "left".equalsIgnoreCase(align);
		if (checkboxFirst) {
			if (checkbox) {
				placeCentered(checkboxRect, left, style.checkboxSize.width, style.checkboxSize.height, rowRect);
			}
			if (checkbox || siblingHasCheckbox) {
				left += style.checkboxSize.width + style.nodeGap;
			}
		}
		contentRect.x = left;
		contentRect.y = rowRect.y + (rowHeight - contentRect.height) / 2;
		left += contentRect.width;
		if (!checkboxFirst && checkbox) {
			left += style.nodeGap;
			placeCentered(checkboxRect, left, style.checkboxSize.width, style.checkboxSize.height, rowRect);
			left += style.checkboxSize.width;
		}
		if (!checkbox) {
			checkboxRect.width = 0;
			checkboxRect.height = 0;
		}
		rowRect.width = left - x;

		int next = y + rowHeight + style.nodeGap * 2;
		if (open) {
			for (int i = 0; i < children.size(); i++) {
				next = ((TreeItem) children.get(i)).layoutRows(x + style.indentSize.width, next, style);
			}
		}
		return next;
	}

	private static void placeCentered(Rect2 rect, int x, int width, int height, Rect2 row) {
		rect.x = x;
		rect.width = width;
		rect.height = height;
		rect.y = row.y + (row.height - height) / 2;
	}

	/**
	 * Draws the node's row and its open subtree, with the connecting lines, where they meet the
	 * rect.
	 */
	public void draw(Painter painter, TreeStyle style, Rect2 rect, Rect2 viewRect, SettingsHolder paintInfo) {
		int top = rowRect.y - style.nodeGap;
		int bottom = rowRect.y + rowRect.height + style.nodeGap;
		if (bottom > rect.y && top < rect.y + rect.height) {
			drawRow(painter, style, rect);
		}
		if (open && children.size() > 0) {
			int lineX = toggleRect.x + toggleRect.width / 2;
			TreeItem last = (TreeItem) children.get(children.size() - 1);
			if (style.lineWidth > 0) {
				painter.drawLine(lineX, toggleRect.y + toggleRect.height, lineX,
						last.rowRect.y + last.rowRect.height / 2, style.lineColor, style.lineWidth);
			}
			for (int i = 0; i < children.size(); i++) {
				TreeItem child = (TreeItem) children.get(i);
				if (style.lineWidth > 0) {
					int y = child.rowRect.y + child.rowRect.height / 2;
					painter.drawLine(lineX, y, child.rowRect.x, y, style.lineColor, style.lineWidth);
				}
				child.draw(painter, style, rect, viewRect, paintInfo);
			}
		}
	}

	private void drawRow(Painter painter, TreeStyle style, Rect2 rect) {
		if (focused) {
			Rect2 band = new Rect2(rect.x, rowRect.y, rect.width, rowRect.height);
			painter.drawRect(band, style.focusColor, 0, -1.0, Paint.Style.FILL);
		}
		if (canExpand()) {
			Drawable toggle = open ? style.deployImage : style.undeployImage;
			if (toggle != null) {
				painter.drawDrawable(toggle, painter.getCanvas(), new Rect2(toggleRect), style.view);
			}
		} else if (style.iconImage != null && iconRect.width > 0) {
			painter.drawDrawable(style.iconImage, painter.getCanvas(), new Rect2(iconRect), style.view);
		}
		if (hasCheckbox(style)) {
			Drawable box;
			if (style.disabled) {
				box = selected ? style.checkboxSelectedDisabled : style.checkboxNormalDisabled;
			} else {
				box = selected ? style.checkboxSelected : style.checkboxNormal;
			}
			if (box != null) {
				painter.drawDrawable(box, painter.getCanvas(), new Rect2(checkboxRect), style.view);
			}
		}
		if (text != null && text.length() > 0) {
			Rect2 textRect = new Rect2(contentRect.x, rowRect.y, contentRect.width + 1, rowRect.height);
			int color = focused ? style.selectedTextColor : style.textColor;
			painter.drawText(text, color, textRect, 0, 50, style.font, -1);
		}
	}

	/**
	 * The node whose row holds the point, searched through the shown rows. hit.dx tells the part:
	 * 0 the toggle of a node that can expand, 1 its checkbox, 2 anything else on the row; it stays
	 * as given when no row holds the point.
	 */
	public TreeItem hitTest(int x, int y, Offset hit, TreeStyle style, boolean checked) {
		int top = rowRect.y - style.nodeGap;
		int bottom = rowRect.y + rowRect.height + style.nodeGap;
		if (y >= top && y < bottom) {
			if (canExpand() && x >= toggleRect.x && x < toggleRect.x + toggleRect.width) {
				hit.dx = 0;
			} else if (hasCheckbox(checked) && x >= checkboxRect.x && x < checkboxRect.x + checkboxRect.width) {
				hit.dx = 1;
			} else {
				hit.dx = 2;
			}
			return this;
		}
		if (open) {
			for (int i = 0; i < children.size(); i++) {
				TreeItem found = ((TreeItem) children.get(i)).hitTest(x, y, hit, style, checked);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Drops the subtree and every link out of it. */
	public void release() {
		for (int i = children.size() - 1; i >= 0; i--) {
			((TreeItem) children.get(i)).release();
		}
		children.clear();
		parent = null;
		element = null;
	}
}
