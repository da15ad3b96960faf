package com.welmerex.gaea.client.html.view;

import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.config.TextSize;

/**
 * What a check tree's nodes are measured, laid out, drawn and hit-tested with: the font, the part
 * sizes of a row, the images and colours, filled by CheckTreeView.fillStyle.
 */
public class TreeStyle {
	public CheckTreeView view;
	public TextSize font;
	/** Measures node text. */
	public Painter measurer;
	/** The tree's default: nodes without their own check attribute show a checkbox when set. */
	public boolean checked;
	public boolean disabled;
	public Size checkboxSize = new Size();
	public Size indentSize = new Size();
	public Size toggleSize = new Size();
	public Size iconSize = new Size();
	public Size treeSize = new Size();
	public int rowHeight;
	public int nodeGap;
	public int spacing;
	public int lineWidth;
	public int lineColor;
	public int focusColor;
	public int textColor;
	public int selectedTextColor;
	public Drawable checkboxNormal;
	public Drawable checkboxSelected;
	public Drawable checkboxNormalDisabled;
	public Drawable checkboxSelectedDisabled;
	/** Drawn in the toggle slot of an expanded node. */
	public Drawable deployImage;
	/** Drawn in the toggle slot of a collapsed node. */
	public Drawable undeployImage;
	/** Drawn in the first slot of a leaf. */
	public Drawable iconImage;
}
