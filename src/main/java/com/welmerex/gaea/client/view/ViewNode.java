/*
 * Tree node with an index, a url, a SizeParser of attributes and child nodes, tied to the
 * ViewManager that owns it.
 */
package com.welmerex.gaea.client.view;

import com.welmerex.gaea.client.html.css.SizeParser;

import java.util.ArrayList;

public class ViewNode {
	public int index;
	public String url;
	public SizeParser attributes;
	public ArrayList children;
	final ViewManager owner;

	public ViewNode(ViewManager owner) {
		this.owner = owner;
		index = -1;
		url = "";
		attributes = new SizeParser();
		children = new ArrayList();
	}
	
	public ViewNode clone() {
		ViewNode node = new ViewNode(this.owner);
		node.index = this.index;
		node.url = this.url;
		node.attributes = this.attributes.clone();
		node.children.clear();
		// Shallow in children: the new list holds the same child nodes, so changes to a child show
		// in both trees.
		for (int i = 0; i < this.children.size(); i++) {
			ViewNode child = (ViewNode) this.children.get(i);
			node.children.add(child);
		}
		return node;
	}
}
