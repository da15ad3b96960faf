/*
 * Record of one drawn element: its style page, attribute strings, stacking and visibility flags,
 * three layout boxes, up to three icons and a callout border.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.config.Rect2;

public class DrawItem {
	public BlockView2 style;
	/** Set once style holds the page named by tagName. */
	public boolean bound;
	public String id;
	/** Whether the item shows its tip badge (border). */
	public boolean showTip;
	public String tagName;
	public String valueAttr;
	public boolean visible;
	public short zIndex;
	public String nameAttr;
	public String hrefAttr;
	public String alignAttr;
	public String valignAttr;
	public boolean disabled;
	public String titleAttr;
	public String srcAttr;
	public IconState topIcon;
	public IconState bottomIcon;
	public IconState middleIcon;
	public Rect2 outerBox;
	public Rect2 innerBox;
	public Rect2 contentBox;
	public CalloutView border;
	/**
	 * Releases each icon that is set before dropping it, then nulls the style, the boxes and the
	 * border, which only the constructor allocates.
	 */
	public void recycle() {
		this.style = null;
		this.innerBox = null;
		this.outerBox = null;
		this.contentBox = null;
		if(this.topIcon != null) {
			this.topIcon.release();
			this.topIcon = null;
		}

		if(this.bottomIcon != null) {
			this.bottomIcon.release();
			this.bottomIcon = null;
		}

		if(this.middleIcon != null) {
			this.middleIcon.release();
			this.middleIcon = null;
		}

		this.border = null;
	}
	
	/**
	 * Starts the name, value, href and src attributes as empty strings rather than null and
	 * allocates the border and the three boxes; icons start null.
	 */
	public DrawItem() {
		super();
		this.topIcon = null;
		this.bottomIcon = null;
		this.middleIcon = null;
		this.border = new CalloutView();
		this.outerBox = new Rect2();
		this.innerBox = new Rect2();
		this.contentBox = new Rect2();
		this.nameAttr = "";
		this.valueAttr = "";
		this.hrefAttr = "";
		this.srcAttr = "";
	}
}
