/*
 * Plain holder for a view's text, label, image, geometry and style; size and position start at -1,
 * and the rectangles and style are created up front.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.config.Rect2;

public class ViewState {
	public String text;
	public String content;	
	public String label = "";
	public IconState image = null;
	public String tag = "";
	public int width = -1;
	public int height = -1;
	public int x = -1;
	public int y = -1;
	public Rect2 bounds = new Rect2();
	public Rect2 padding = new Rect2();
	public Rect2 margin = new Rect2();
	public boolean visible=false;
	public CalloutView style = new CalloutView();
	public String target;
	public short alignment;
	
	/**
	 * Releases the image, then drops the rectangles and style, so every object field except the
	 * strings and target is null afterwards.
	 */
	public void release() {
		if(image != null){
			image.release();
			image = null;
		}
		
		style = null;
		margin = null;
		padding = null;
		bounds = null;
	}
	
}
