/*
 * Exposes one tree node to Rhino scripts. jsGet_ and jsSet_ methods read and write fields of the
 * wrapped TreeItem held in pItem, and jsFunction_ methods add, remove, expand, collapse or click
 * nodes through the owning CheckTreeView held in pTree_. Changes that affect display mostly end
 * with a refresh of that tree when one is attached. Child wrappers are cached per TreeItem in a
 * map, so repeated script reads of childNodes return the same wrapper objects. pTree_ is filled by
 * setView or setTreeItem.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.CheckTreeView;
import com.welmerex.gaea.client.html.view.ViewElement;
import com.welmerex.gaea.client.html.view.TreeItem;
import com.welmerex.gaea.client.html.view.TreeStyle;
import com.welmerex.gaea.client.image.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.mozilla.javascript.NativeArray;

public class JSTreeItemVlaue extends JSCtrlValue{

	private static final long serialVersionUID = -4716431927713740940L;

	/**
	 * Starts as a fresh empty TreeItem, so a wrapper created from a script holds a node before any
	 * setTreeItem call replaces it.
	 */
	public TreeItem pItem = new TreeItem();

	/**
	 * Owning tree view; null until setView or setTreeItem supplies one, and refreshes and node
	 * actions are skipped while it is null.
	 */
	public CheckTreeView pTree_;
	
	/**
	 * Maps each TreeItem to the wrapper handed out for it. It is filled by addTreeItem and
	 * getJSTreeItem, and keys compare by TreeItem's equals and hashCode.
	 */
	private HashMap jsTreeItemMap_ = new HashMap();
	
	public JSTreeItemVlaue(){
		
	}
    public JSTreeItemVlaue(JSWindowValue glob_,Object[] args){
		
	}
	@Override
	public String getClassName() {
		return "TreeItem";
	}
	
	/**
	 * args[0] must be a JSTreeItemVlaue. A child whose checkbox was never set explicitly inherits
	 * this node's checkedState before it is appended, so new children start in the parent's check
	 * state. The child is then cached so childNodes returns this same wrapper.
	 */
	public void jsFunction_addTreeItem(Object[] args) {
		
		JSTreeItemVlaue item = (JSTreeItemVlaue) args[0];
		if(item != null && item.pItem != null){
			if(!item.pItem.checkboxSet){
				item.pItem.checkedState = this.pItem.checkedState; 
			}
			this.pItem.addChild(null, item.pItem);
			
			this.jsTreeItemMap_.put(item.pItem,item);
			
			if(this.pTree_ != null){
		       this.pTree_.refresh();
			}
		}
		
	}
	
	/**
	 * Returns the cached wrapper for item. Otherwise it creates one bound to item and this
	 * wrapper's tree and caches it, so each TreeItem gets one wrapper per parent wrapper.
	 */
	private JSTreeItemVlaue getJSTreeItem(TreeItem item){
		JSTreeItemVlaue jsItem = null;
		if(this.jsTreeItemMap_.containsKey(item)){
			jsItem = (JSTreeItemVlaue) this.jsTreeItemMap_.get(item);
		}else{
			jsItem = new JSTreeItemVlaue();
			jsItem.setTreeItem(item,this.pTree_);
			
			this.jsTreeItemMap_.put(item,jsItem);
		}
		return jsItem;
	}
	
	/**
	 * Delegates to the tree's checkNode and does nothing unless both the item and the tree are
	 * present.
	 */
	public void jsFunction_checkboxClick() {

		if(this.pItem != null && this.pTree_ != null){
			pTree_.checkNode(this.pItem);
		}
	}
	
    public void jsFunction_click() {
    	if(this.pItem != null && this.pTree_ != null){
			pTree_.clickNode(this.pItem);
		}
		
	}
	
    public void jsFunction_collapse() {
		
		if(this.pItem != null){
			// collapse and collapseAll differ only in the second argument to setExpanded, false
			// here and true there; expand and expandAll follow the same pattern.
			this.pItem.setExpanded(false, false);
			if(this.pTree_ != null){
				this.pTree_.refresh();
			}
		}
	}
    
    public void jsFunction_collapseAll() {
    	
    	if(this.pItem != null){
			this.pItem.setExpanded(false, true);
			if(this.pTree_ != null){
				this.pTree_.refresh();
			}
		}
	}
    
    /**
     * Toggles through the tree view instead of setExpanded and issues no refresh of its own.
     */
    public void jsFunction_collapseClick() {
    	if(this.pItem != null && this.pTree_ != null){
			pTree_.toggleNode(this.pItem);
		}
	}
    
    public void jsFunction_expand() {
		
		if(this.pItem != null){
			this.pItem.setExpanded(true, false);
			if(this.pTree_ != null){
				this.pTree_.refresh();
			}
		}
	}
	
    public void jsFunction_expandAll() {
		
		if(this.pItem != null){
			this.pItem.setExpanded(true, true);
			if(this.pTree_ != null){
				this.pTree_.refresh();
			}
		}
	}
    
	public Object jsFunction_getNextSibling() {
		return null;
	}
	
	
	public Object jsFunction_getPreviousSibling() {
		return null;
	}
	
	public void jsFunction_removeTreeItemAt(Object[] args) {
		
		// A missing index makes this a no-op. With an index, the tree is refreshed even when pItem
		// is null.
		Integer index = JSUtil.getParamInteger(args, 0);
		if(index != null){
			if(this.pItem != null){
				this.pItem.removeChildAt(this.pItem,index);
			}
			if(this.pTree_ != null){
				this.pTree_.refresh();
			}
		}
	}
	
	public boolean jsGet_checkbox() {
		// A fresh TreeStyle is filled from the tree when one is attached, or left unfilled
		// otherwise; the item then decides from that style whether it shows a checkbox.
		TreeStyle state = new TreeStyle();
        if(this.pTree_ != null){
        	this.pTree_.fillStyle(state);
		}
		boolean rt = this.pItem.hasCheckbox(state);
		if(this.pItem == null){
			return false;
		}else{
		    return rt;
		}
		
	}

	
	/**
	 * Without an item, these checkbox getters fall back to fixed defaults: an empty href, target
	 * _blank and url type normal.
	 */
	public String jsGet_checkboxhref() {
		return (this.pItem != null)?this.pItem.checkHref : "";
		
	}
	
	public String jsGet_checkboxtarget() {
		return (this.pItem != null)?this.pItem.checkTarget : "_blank";
		
	}
	
	public String jsGet_checkboxurltype() {
		return (this.pItem != null)?this.pItem.checkMode : "normal";
		
	}
	
	/**
	 * Returns null, not an empty array, when there is no item. Otherwise each direct child is
	 * taken through the cache and rebound to this tree, so the wrapper sees the current tree view.
	 */
	public Object jsGet_childNodes() {
		NativeArray te = null;
		if(this.pItem != null){
		
			int count = this.pItem.getChildCount();
			ArrayList arrs = new ArrayList(count);
			for(int i = 0;i < count;i++){
				 TreeItem item = (TreeItem) this.pItem.children.get(i);
				 
				 JSTreeItemVlaue jsItem = getJSTreeItem(item);
				 jsItem.setTreeItem(item, this.pTree_);
				 arrs.add(jsItem);
			 }
		
		 Object[] rts = arrs.toArray();
		 te = new NativeArray(rts);
		}
		return te;
	}
	
	public String jsGet_collapsehref() {
		
		if(this.pItem != null){
			return (this.pItem.deployHref == null)?"":this.pItem.deployHref;
		}else{
			return "";
		}
		
	}
	
	/**
	 * Any deploy target other than _blank, _self, _parent or _top (compared ignoring case), null
	 * included, is reported as _blank. With no item the result is an empty string.
	 */
	public String jsGet_collapsetarget() {
		String target = "";
		if(this.pItem != null){
			target = this.pItem.deployTarget;
			if(target != null 
					&& (target.equalsIgnoreCase("_blank") || target.equalsIgnoreCase("_self") || 
                        target.equalsIgnoreCase("_parent") || target.equalsIgnoreCase("_top"))){
			
			}else{
				target = "_blank";
			}
		}
		return target;
	}
	
	public String jsGet_href() {
		
		if(this.pItem != null){
			return (this.pItem.href == null)?"":this.pItem.href;
		}else{
			return "";
		}
	}
	
	public String jsGet_id() {
		return (this.pItem != null) ? pItem.id : "";
	}
	
	public boolean jsGet_isSelected() {
		if(pItem != null){
			return pItem.selected;
		}else{
			return false;
		}
	}
	
	
	public boolean jsGet_iscollapse() {
	   return !this.pItem.isExpanded();
    }
	
	public String jsGet_objName() {
		return "treeitem";
	}

	public boolean jsGet_open() {
		return this.pItem.isOpen();
	}
	

	/**
	 * Looks up the cached wrapper keyed by this node itself and rebinds it to the node's parent.
	 * Repeated calls return the same object, and a null parent yields a wrapper holding null.
	 */
	public Object jsGet_parentNode() {
		JSTreeItemVlaue jsItem = null;
		if(this.pItem != null){
			jsItem = this.getJSTreeItem(this.pItem);
			jsItem.setTreeItem(this.pItem.parent,this.pTree_);
		}
		return jsItem;
	}
	
	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}
	
	public String jsGet_target() {
		
		// hrefMode is stored in parsed form; this getter converts it with targetToString, and
		// jsSet_target converts back with parseTarget.
		return (this.pItem != null)?AppUtils.targetToString(this.pItem.hrefMode):"";
	}
	
	public String jsGet_text() {
		return this.pItem.text;
	}

	public String jsGet_value() {
		return (this.pItem != null)?pItem.value : "";
	}
	
	public void jsSet_checkbox(boolean val) {
		// Marking the checkbox as explicitly set stops a later addTreeItem from overwriting
		// checkedState with the parent's state.
		this.pItem.checkboxSet = true;
		if (this.pItem != null) {
		    this.pItem.setChecked(val);
		    if(this.pTree_ != null){
		       this.pTree_.refresh();
		    }
		}
		
	}
	
	
	public void jsSet_checkboxhref(String val) {
		if (this.pItem != null) {
			this.pItem.checkHref = val;
		}
	}
	
	public void jsSet_checkboxtarget(String val) {
		if (this.pItem != null) {
			this.pItem.checkTarget = val;
		}
	}
	
	public void jsSet_checkboxurltype(String val) {
		if (this.pItem != null) {
			this.pItem.checkMode = val;
		}
	}
	
	
	public void jsSet_collapsehref(String val) {
		if (this.pItem != null) {
			this.pItem.deployHref = val;
		}
	}
	
	
	public void jsSet_collapsetarget(String val) {
		if (this.pItem != null) {
			this.pItem.deployTarget = val;
		}
	}
	
	
	public void jsSet_href(String val) {
		if (this.pItem != null) {
			this.pItem.href = val;
		}
	}
	
	
	public void jsSet_id(String val) {
		if (this.pItem != null) {
			this.pItem.id = val;
		}
	}
	
	
	/**
	 * Takes a string and treats only "true", in any case, as true. Selection and the tree's check
	 * state change only when the item shows a checkbox under the tree's style; the tree is then
	 * told the page changed.
	 */
	public void jsSet_isSelected(String val) {
		boolean bval = false;
		TreeStyle state = new TreeStyle();
		if(this.pTree_ != null){
        	this.pTree_.fillStyle(state);
		}
		boolean rt = this.pItem.hasCheckbox(state);
		if("true".equalsIgnoreCase(val)){
			bval = true;
		}else{
			bval = false;
		}
		if (pItem != null && rt) {
			pItem.selected = bval;
		}
		
		if(pItem != null && this.pTree_ != null && rt){
			this.pTree_.setNodeChecked(this.pItem, bval);
			this.pTree_.notifyPageChange();
		}
	}
	

	/**
	 * val is the collapsed flag, so the node changes only when isExpanded equals val, that is,
	 * when it is not already in the requested state. For example, val true on an expanded item
	 * collapses it and refreshes the tree.
	 */
	public void jsSet_iscollapse(boolean val) {
    
		if(this.pItem.isExpanded() == val){
			this.pItem.setExpanded(!val, false);
		    if(this.pTree_ != null){
			   this.pTree_.refresh();
		    }
		}
		
	}
	
	public void jsSet_target(String val) {
		if (this.pItem != null) {
			this.pItem.hrefMode = AppUtils.parseTarget(val);
		}
	}
	
	public void jsSet_text(String val) {
		if (this.pItem != null) {
			this.pItem.text = val;
			// Clearing measured forces the new text to be measured again on the next layout.
			this.pItem.measured = false;
		    if(this.pTree_ != null){
			   this.pTree_.refresh();
		    }
		}
	}
	
	public void jsSet_value(String val) {
		if (this.pItem != null) {
			this.pItem.value = val;
		}
	}
	
	/**
	 * Replaces the node but keeps whatever tree view is already attached.
	 */
	public void setTreeItem(TreeItem data){
		this.pItem = data;
	}
	
	public void setTreeItem(TreeItem data,CheckTreeView tree){
		this.pItem = data;
		this.pTree_ = tree;
	}
	
	/**
	 * Views that are not a CheckTreeView are ignored, and pTree_ keeps its current value.
	 */
	@Override
	public void setView(ViewElement view){
		if(view instanceof CheckTreeView){
			this.pTree_ = (CheckTreeView) view;
		}
	}
	
	@Override
	public String toString() {
		return "Object TreeItem";
	}
}
