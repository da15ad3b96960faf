/*
 * Ordered list of ListItemInfo rows, each wrapping one JSONObject, shared by ListView2 and its
 * presenter. Rows are looked up by position, by key, or by the decimal text of their JSON's
 * hashCode.
 */
package com.welmerex.gaea.client.html.view.list;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class ListItemList {
	private ArrayList items;

	public ListItemList() {
		this.items = new ArrayList();
	}

	public ListItemInfo findByKey(String key) {
		ListItemInfo info;
		Iterator itor = this.items.iterator();
		while (itor.hasNext()) {
			info = (ListItemInfo) itor.next();
			if (key.equals(info.key)) {
				return info;
			}
		}
		return null;
	}

	public void clear() {
		this.items.clear();
	}

	/**
	 * Positions at or past the end are ignored.
	 */
	public void removeAt(int position) {
		if (position < this.items.size()) {
			this.items.remove(position);
		}
	}

	public void add(JSONObject json) {
		ListItemInfo info = new ListItemInfo();
		info.json = json;
		this.items.add(info);
	}

	/**
	 * An out-of-range position appends instead: inserting at 5 into three rows throws inside add,
	 * and the row lands at index 3.
	 */
	public void insert(JSONObject json, int position) {
		ListItemInfo info = new ListItemInfo();
		info.json = json;
		try {
			this.items.add(position, info);
		} catch (IndexOutOfBoundsException e) {
			this.items.add(info);
		}
	}

	public boolean remove(ListItemInfo info) {
		return this.items.remove(info);
	}

	public int size() {
		return this.items.size();
	}

	/**
	 * Compares against the JSON's hashCode written as decimal text, so "-42" matches a row whose
	 * JSON hashCode is -42; the first match wins.
	 */
	public ListItemInfo findByJsonHash(String hash) {
		ListItemInfo info;
		Iterator itor = this.items.iterator();
		while (itor.hasNext()) {
			info = (ListItemInfo) itor.next();
			if (hash.equals("" + info.json.hashCode())) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Returns null for positions at or past the end.
	 */
	public JSONObject getJson(int position) {
		return position >= this.items.size() ? null : ((ListItemInfo) this.items.get(position)).json;
	}

	public ListItemInfo get(int position) {
		return position >= this.items.size() ? null : (ListItemInfo) this.items.get(position);
	}

	/**
	 * Returns the backing list itself, so changes made through it change this list.
	 */
	public ArrayList getAll() {
		return this.items;
	}

	/**
	 * After destroy the list field is null, and the object cannot be used again.
	 */
	public void destroy() {
		this.items.clear();
		this.items = null;
	}
}
