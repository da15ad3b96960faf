/*
 * Holds one box's style values: name and value, color, background, size, zero-started margin,
 * padding, border and bounds rectangles, stacking order and alignment.
 */
package com.welmerex.gaea.client.html.view;

import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.config.Rect2;

public class BoxStyle {
	public String name;
	public String value;

	public String color;

	public Drawable background;

	public int width;

	public int height;

	public Rect2 margin = new Rect2(0, 0, 0, 0);
	public Rect2 padding = new Rect2(0, 0, 0, 0);
	public Rect2 border = new Rect2(0, 0, 0, 0);

	public Rect2 bounds = new Rect2(0, 0, 0, 0);
	
	public int zIndex;
	
	public Byte align;

	BoxStyle() {}
}
