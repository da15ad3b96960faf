/*
 * Holds an index and a fresh rectangle for one item of the TooltipView that owns it.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.config.Rect2;

public class ItemHolder {
	public int index;
	public Rect2 rect;
	final TooltipView owner;

	public ItemHolder(TooltipView owner) {
		super();
		this.owner = owner;
		rect = new Rect2();
	}

}
