/*
 * Mutable record for one page entry: its addresses, tree position (index, depth, parentIndex,
 * children), display text and state flags, all public fields that other code reads and writes
 * directly.
 */
package com.welmerex.gaea.client.core.data;

import com.welmerex.gaea.client.core.event.ModuleBase;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.ViewElement;

import java.util.ArrayList;

public class PageInfo {
	public String entryName;
	public String baseUrl;
	public String url;
	public String category;
	public ViewElement view = null;
	public HtmlPage document = null;
	public boolean loaded = false;
	public String hash = "";
	public ArrayList children;
	public int index;
	public int depth;
	public int parentIndex;
	public String displayName;
	public String label;
	public String tag;
	public String target;
	public boolean visible;
	public boolean enabled;
	public boolean cached;
	public boolean expanded;
	public boolean editable;
	public String content;
	public String referer;
	public String source;
	public ModuleBase module;
	public int kind;
	public boolean selected;
	public int anchorId;
	public int sequence;
	public String header;
	public String footer;


	/**
	 * Package-private, so only this package creates entries. Strings start empty except entryName,
	 * url and category, which stay null; parentIndex, anchorId and sequence start at -1; expanded
	 * and editable start true, the other flags false.
	 */
	PageInfo() {
		baseUrl = "";
		children = new ArrayList();
		depth = 0;
		index = 0;
		label = "";
		parentIndex = -1;
		visible = false;
		enabled = false;
		tag = "";
		cached = false;
		expanded = true;
		referer = "";
		source = "";
		target = "";
		content = "";
		displayName = "";
		editable = true;
		selected = false;
		anchorId = -1;
		sequence = -1;
		header = "";
		footer = "";
	}
}
