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
	final GridLayoutView owner;
	public ArrayList cells;

	public ElementRow(GridLayoutView gridView) {
		owner = gridView;
		cells = new ArrayList();
	}
}
