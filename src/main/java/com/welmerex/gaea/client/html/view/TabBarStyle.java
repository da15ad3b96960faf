/*
 * Holds a background drawable for each tab state, a border width that defaults to 6, a visibility
 * flag and bounds.
 */
package com.welmerex.gaea.client.html.view;

import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.config.Rect2;

public class TabBarStyle {
	public int borderWidth = 6;
	
	public Drawable normalBackground = null;
	public Drawable selectedBackground = null;
	public Drawable disabledBackground = null;
	public Drawable focusBackground = null;
	public Drawable highlightBackground = null;
	public boolean visible = false;
	public Rect2 bounds = new Rect2();
	
	/**
	 * Sets every drawable and bounds to null but leaves borderWidth and visible unchanged; bounds
	 * stays null until it is assigned again.
	 */
	public void reset(){
		normalBackground = null;
		selectedBackground = null;
		disabledBackground = null;
		bounds = null;
		focusBackground = null;
		highlightBackground = null;
	}
	
	public TabBarStyle(){
		super();
	}
}
