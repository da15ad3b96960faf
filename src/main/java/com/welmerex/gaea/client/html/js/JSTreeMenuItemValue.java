/*
 * Script wrapper for a menu tree node that reads and writes only the href, text and value of the
 * TreeItem given to setTreeItem; its other members return fixed values. setTreeItem must be called
 * before those accessors, because they read treeNodeView directly.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.TreeItem;

public class JSTreeMenuItemValue extends JSCtrlValue{
	
	private static final long serialVersionUID = -4716431927713740944L;
	
	/**
	 * Node read and written by the href, text and value accessors; null until setTreeItem.
	 */
	private TreeItem treeNodeView;
	
	
	@Override
	public String getClassName() {
		return "JSTreeMenuItemValue";
	}

	public void jsFunction_collapse() {
		
	}

	public void jsFunction_collapseAll() {
		
	}

	public void jsFunction_expand() {
		
	}

	public void jsFunction_expandAll() {
		
	}

	public void jsFunction_getNextSibling() {
		
	}

	public void jsFunction_getPreviousSibling() {
		
	}

	public boolean jsGet_childNodes() {
		return false;
	}

	public String jsGet_href() {
		// A null href is reported as an empty string, while text and value are returned as stored,
		// null included.
		String href = this.treeNodeView.href;
		if(href == null)href="";
		return href;
	}

	public String jsGet_id() {
		return null;
	}

	public String jsGet_objName() {
		return "treemenuitem";
	}

	public boolean jsGet_open() {
		return false;
	}

	public boolean jsGet_parentNode() {
		return false;
	}
	
	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}

	public String jsGet_target() {
		return "";
	}

	public String jsGet_text() {
		return this.treeNodeView.text;
	}

	public String jsGet_value() {
		return this.treeNodeView.value;
	}

	public void jsSet_childNodes(boolean val) {
		
	}

	public void jsSet_href(String val) {
		
		this.treeNodeView.href = val;
	}

	public void jsSet_open(boolean val) {
		
	}

	public void jsSet_parentNode(boolean val) {
		
	}

	public void jsSet_target(String val) {
		
	}

	public void jsSet_text(boolean val) {
		
	}

	public void jsSet_value(boolean val) {
		
	}
	
	public void setTreeItem(TreeItem node){
		this.treeNodeView =node;
	}

}
