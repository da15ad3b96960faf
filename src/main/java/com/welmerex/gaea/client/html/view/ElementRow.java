package com.welmerex.gaea.client.html.view;

import java.util.ArrayList;

/*
 * A row of cells belonging to its owner view
 */
class ElementRow {

	/**
	 * Holds the cells of one row of the owning grid view.
	 */
	public int count;
	final DrawerView owner;
	public ArrayList cells;

	public ElementRow(DrawerView gridView) {
		owner = gridView;
		cells = new ArrayList();
	}
}
