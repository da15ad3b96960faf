package com.welmerex.gaea.client.html.view;

/**
 * Holds the page body a view belongs to, so a posted task can refresh it later.
 */
public class ParentViewHolder {
	public BodyView2 parent;

	public ParentViewHolder(BodyView2 parent) {
		this.parent = parent;
	}
}
