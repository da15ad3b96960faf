/*
 * Mutable set of layout and state values tied to an owning HtmlPage: display mode, size limits,
 * stacking, order, grid cell, pressed and focused flags, and a scale factor. New instances start
 * with "normal", -1 for every integer, false for both flags and 0.7 for scale.
 */
package com.welmerex.gaea.client.html;

public class ElementStyle
{
	final HtmlPage owner;
	
	public String displayMode;
	public int maxWidth, maxHeight;
	public int minWidth, minHeight;
	public int zIndex;
	public int order;
	public int columnIndex;
	public int rowIndex;
	public boolean pressed;
	public boolean focused;
	public double scale;
	
	public ElementStyle(HtmlPage owner)
	{
		this.owner = owner;
		
		this.displayMode = "normal";
		
		this.maxWidth = -1;
		this.maxHeight = -1;
		this.minWidth = -1;
		this.minHeight = -1;
		this.zIndex = -1;
		this.order = -1;
		this.columnIndex = -1;
		this.rowIndex = -1;
		
		this.pressed = false;
		this.focused = false;
		
		this.scale = 0.7;
	}
}
