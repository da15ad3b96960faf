/*
 * Pairs a display name with a Drawable icon and an int tag that defaults to -1, and orders items
 * by name through the raw Comparable.
 */
package com.welmerex.gaea.client.view;

import android.graphics.drawable.Drawable;

public class IconItem implements Comparable {

	private String name = "";
	private Drawable icon;
	private int tag = -1;
	private int position;
	private int group;
	private boolean selected = false;

	public IconItem(String name, Drawable icon) {
		this.icon = icon;
		this.name = name;
	}

	public int getGroup() {
		return group;
	}

	/**
	 * Compares names with String.compareTo. It throws IllegalArgumentException when this item's
	 * name is null.
	 */
	public int compareName(IconItem buttonItem) {
		if (this.name != null) {
			return name.compareTo(buttonItem.getName());
		} else {
			throw new IllegalArgumentException();
		}

	}

	@Override
	public int compareTo(Object comParable) {
		return this.compareName((IconItem) comParable);
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getPosition() {
		return position;
	}

	public int getTag() {
		return tag;
	}

	public String getName() {
		return name;
	}

	public Drawable getIcon() {
		return icon;
	}
}
