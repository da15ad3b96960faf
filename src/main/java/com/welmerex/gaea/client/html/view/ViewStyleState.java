/*
 * Holds the drawing and interaction state of one item: bounds, normal, focus and pressed
 * backgrounds, icons and expand or collapse icons, touch and animation points, text, and the
 * owning tree view. It has no behaviour of its own. Point and rect fields start as fresh objects,
 * strings as empty, and the rest as null or zero until set.
 */
package com.welmerex.gaea.client.html.view;

import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.image.ValueParser;

public class ViewStyleState {
	public Rect2 bounds = new Rect2();
	public CheckTreeView treeView;
	public Drawable background;
	public int index;
	public Drawable focusBackground;
	public boolean selected;
	public Point3 startPoint = new Point3();
	public Point3 endPoint = new Point3();
	public Point3 centerPoint = new Point3();
	public TextSize textSize;
	public Point3 touchPoint = new Point3();
	public Point3 lastPoint = new Point3();
	/**
	 * Parsed from a hex string for each new instance, with 0 as the fallback color.
	 */
	public int highlightColor = ValueParser.parseColor("#ff6e02", 0);
	public String title = "";
	public int startX;
	public int startY;
	public int width;
	public int height;
	public int level;
	public String subtitle = "";
	public Drawable pressedBackground;
	public Drawable icon;
	public Drawable focusIcon;
	public int duration;
	public boolean animating;
	public int alpha;
	public Painter painter;
	public Drawable expandIcon;
	public Drawable collapseIcon;
}
