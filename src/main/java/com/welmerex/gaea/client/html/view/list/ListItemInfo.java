/*
 * Holds one list row: its JSON data, the bounds and top used for hit tests, touch and display
 * flags, and an action with its parameter that ListView2.acceptHeaders sends when the row is
 * enabled. Action, parameter and key start as empty strings, and bounds start as a new Rect2.
 */
package com.welmerex.gaea.client.html.view.list;

import com.welmerex.gaea.client.config.Rect2;

import org.json.JSONObject;

public class ListItemInfo {
	public int top;
	public String text;
	public Rect2 bounds;
	public JSONObject json;
	public boolean pressed;
	public boolean selected;
	public String label;
	public boolean expanded;
	public boolean enabled;
	public boolean loading;
	public String action;
	public String actionParam;
	public String key;

	public ListItemInfo() {
		this.loading = false;
		this.action = "";
		this.actionParam = "";
		this.bounds = new Rect2();
		this.key = "";
	}
}
