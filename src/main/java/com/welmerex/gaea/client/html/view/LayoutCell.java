/*
 * Tree node with a name, label, weight, parent and sibling links, an icon, an alignment value and
 * four box rectangles that start at zero. children is untyped, but getChild casts its entries to
 * LayoutCell and returns null for any index outside the list.
 */
package com.welmerex.gaea.client.html.view;

import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.config.Colors;
import com.welmerex.gaea.client.config.Rect2;

import java.util.ArrayList;

public class LayoutCell {
	
	String name;
	String label;
	double weight;
	LayoutCell parent = null;
	LayoutCell sibling = null;
	int rowIndex = -1;
	Drawable icon = null;
	int textAlign = Colors.defaultColor;
	ArrayList children = new ArrayList();
	Rect2 paddingRect = new Rect2(0,0,0,0);
	Rect2 marginRect = new Rect2(0,0,0,0);
	Rect2 borderRect = new Rect2(0,0,0,0);
	Rect2 contentRect = new Rect2(0,0,0,0);

	LayoutCell()
	{
		
	}
	
	public LayoutCell getChild(int index) {
		LayoutCell element = null;
		if (index >= 0 && index < children.size()) {
			if (children.size() > 0) {
				element = (LayoutCell) children.get(index);
			}
		}
		return element;
	}

}
