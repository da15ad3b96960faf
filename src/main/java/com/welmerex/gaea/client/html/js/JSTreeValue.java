/*
 * Exposes a whole CheckTreeView to Rhino scripts. Tree-wide getters and setters forward to the
 * view or its rootNode, while node lookups return JSTreeItemVlaue wrappers. Wrappers are cached
 * per TreeItem in jsTreeItemMap_ and rebound to this tree each time they are returned, so scripts
 * see one object per node through this tree object. setView must run before scripts call in, since
 * most members read treeView without a null check.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.config.Offset;
import com.welmerex.gaea.client.html.view.CheckTreeView;
import com.welmerex.gaea.client.html.view.ViewElement;
import com.welmerex.gaea.client.html.view.TreeItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.mozilla.javascript.NativeArray;

/**
 * <p>
 * Description:树控件的java脚本类
 * </p>
 */
public class JSTreeValue extends JSCtrlValue {

	private static final long serialVersionUID = 2353356116355761345L;

	/**
	 * Set only by setView, which casts the given view to CheckTreeView.
	 */
	private CheckTreeView treeView;
	
	/**
	 * Maps each TreeItem to its wrapper; addTreeItem and getJSTreeItem fill it.
	 */
	private HashMap jsTreeItemMap_ = new HashMap();

	public JSTreeValue() {
	}

	/**
	 * @功能描述 终止该节点的展开
	 */
	public void jsFunction_collapse() {
		this.treeView.collapse();
	}

	/**
	 * @功能描述 终止所有节点的展开
	 */
	public void jsFunction_collapseAll() {
		this.treeView.collapseAll();
	}

	/**
	 * @功能描述 展开该节点
	 */
	public void jsFunction_expand() {
		this.treeView.expand();
	}

	/**
	 * @功能描述 展开所有节点
	 */
	public void jsFunction_expandAll() {
		this.treeView.expandAll();
	}

	/**
	 * @功能描述 得到所有被选中的节点项
	 */
	public Object jsFunction_getSelectedItem() {
		// Returns null when there is no root or no checked node; otherwise it returns an array of
		// wrappers in pre-order from the root. The document's focused element is cleared even when
		// nothing turns out to be checked.
		TreeItem rootNode = this.treeView.rootNode;
		if (rootNode == null) {
			return null;
		}

		NativeArray rts = null;
		this.treeView.getDocument().focusedElement = null;
		ArrayList itemarr = new ArrayList(0);
		// Offset.dx serves as a counter shared across the recursion. For example, an unchecked
		// root with two checked leaf children ends with dx 2 and two list entries.
		Offset offset = new Offset(0, 0);
		this.getAllCheckItem(rootNode, offset, itemarr);
		if (offset.dx == 0) {
			return null;
		}
		ArrayList arrlist = new ArrayList(0);

		for (int i = 0; i < offset.dx; i++) {
			TreeItem item = (TreeItem) itemarr.get(i);
			JSTreeItemVlaue jsItem = getJSTreeItem(item);
			jsItem.setTreeItem(item, this.treeView);
			arrlist.add(jsItem);
		}
		rts = new NativeArray(arrlist.toArray());
		return rts;
	}

	/**
	 * @功能描述 根据节点ID得到节点项的对象
	 * @return 节点对象
	 */
	public Object jsFunction_getTreeItemById(Object[] args) {
        
		Object val = null;
		
		// Returns null when the id argument is missing or findNode finds no match.
		String name = JSUtil.getParamString(args, 0);
		if(name != null){
			TreeItem item = this.treeView.findNode(name);
			if(item != null){
			    JSTreeItemVlaue jsItem = getJSTreeItem(item);				
			    jsItem.setTreeItem(item, this.treeView);
			    val = jsItem;
			}
			
		}
		return val;
	}

	
	public void jsFunction_removeItemById(Object[] args) {
		// Skipped when there is no id, view or root; unlike removeTreeItemAt, no refresh is issued
		// here.
		String token = JSUtil.getParamString(args, 0);
		if (token != null && this.treeView != null && this.treeView.rootNode != null) {
			this.treeView.removeItemById(token);
		}
	}
	
	public void jsFunction_removeTreeItemAt(Object[] args) {
		
		Integer index = JSUtil.getParamInteger(args, 0);
		if(index != null && this.treeView != null && this.treeView.rootNode != null){
			// Passes null as the first argument, where JSTreeItemVlaue.removeTreeItemAt passes its
			// own node.
			this.treeView.rootNode.removeChildAt(null,index.intValue());
			this.treeView.refresh();
		}
	}
	
	public void jsFunction_addTreeItem(Object[] args) {
		
		// args[0] must be a JSTreeItemVlaue. A child with no explicitly set checkbox gets
		// checkedState 1 when the tree's checked flag is set and 2 otherwise; it is then bound to
		// this view, appended to the root and cached.
		JSTreeItemVlaue item = (JSTreeItemVlaue) args[0];
		if(this.treeView != null){
			if(!item.pItem.checkboxSet){
				if(this.treeView.checked){
					item.pItem.checkedState = 1; 
				}else{
					item.pItem.checkedState = 2;
				}
			}
			item.setView(this.treeView);
			this.treeView.rootNode.addChild(null, item.pItem);
			
			this.jsTreeItemMap_.put(item.pItem,item);
			
			this.treeView.refresh();
		}
		
	}
	
	/**
	 * 递归作为的到所有选中的项
	 * @param item
	 * @param offset
	 * @param collto
	 */
	private void getAllCheckItem(TreeItem item,Offset offset,ArrayList collto){
		// Visits a node before its children, so the list comes out in pre-order and the root
		// itself is counted if it is checked.
		if(item.isChecked()){
			collto.add(item);
			offset.dx= offset.dx +1;
		}
		int count = item.getChildCount();
		for(int i = 0; i < count; i++){
			//get childno
			 TreeItem tmpitem = (TreeItem) item.children.get(i);
			 getAllCheckItem(tmpitem, offset, collto);
		 }
		return;
	}
	
	/**
	 * Returns the cached wrapper for item, or creates one bound to this tree and caches it.
	 */
	private JSTreeItemVlaue getJSTreeItem(TreeItem item){
		JSTreeItemVlaue jsItem = null;
		if(this.jsTreeItemMap_.containsKey(item)){
			jsItem = (JSTreeItemVlaue) this.jsTreeItemMap_.get(item);
		}else{
			jsItem = new JSTreeItemVlaue();
			jsItem.setTreeItem(item,this.treeView);
			
			this.jsTreeItemMap_.put(item,jsItem);
		}
		return jsItem;
	}
	
	/**
	 * 获取checkbox的值
	 * @return true:选中；false未选中
	 */
	public boolean jsGet_checkbox() {
		return this.treeView.isChecked();
	}

	/**
	 * 获取树的节点项数组
	 * 
	 * @return 树的根节点的数组
	 */
	public Object jsGet_childNodes() {
		// Returns an empty array, never null, when there is no root. JSTreeItemVlaue.childNodes
		// instead returns null when it has no item.
		TreeItem rootNode = this.treeView.rootNode;
		ArrayList arrlist = new ArrayList(0);
		if (rootNode != null) {
			int count = rootNode.getChildCount();
			for (int i = 0; i < count; i++) {
				TreeItem item = (TreeItem) rootNode.children.get(i);
				JSTreeItemVlaue jsItem = getJSTreeItem(item);
				jsItem.setTreeItem(item,this.treeView);
				arrlist.add(jsItem);
			}
		}
		NativeArray te = new NativeArray(arrlist.toArray());
		return te;
	}

	/**
	 * 动态获取树的css样式名称
	 * 
	 * @return 设置的样式名
	 */
	public String jsGet_className() {
		// The getter returns the view's title, while jsSet_className passes the name to
		// reloadWithValue.
		return this.treeView.getTitle();
	}

	/**
	 * @功能描述 获取文件夹关闭后式样表
	 * @return 文件夹关闭后式样表
	 */
	public String jsGet_iconclose() {
		return this.treeView.getUndeployImage();
	}

	/**
	 * @功能描述 获取叶子节点的图标
	 * @return 图标名称
	 */
	public String jsGet_iconleaf() {
		return this.treeView.getIconImage();

	}

	/**
	 * @功能描述 获取文件夹打开后的式样表
	 * @return 文件夹打开后的式样表
	 */
	public String jsGet_iconopen() {
		return this.treeView.getDeployImage();

	}

	/**
	 * @功能描述 获取树的ID
	 * @return 树ID
	 */
	public String jsGet_id() {
		// The tree id is the view's group name.
		return this.treeView.getGroupName();
	}

	/**
	 * @功能描述 树组件的name属性，组件有该属性时才有效
	 */
	public String jsGet_name() {
		return this.treeView.getName();
	}

	@Override
	public String getClassName() {
		return "JSTreeValue";
	}

	/**
	 * 获取对象名称
	 * 
	 * @return 对象名tree
	 */
	public String jsGet_objName() {
		return "tree";
	}

	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}

	/**
	 * 动态获取树控件文字
	 * 
	 * @return 树控件文字
	 */
	public String jsGet_text() {
		// Text and value setters write straight into rootNode, and this getter reads it, so these
		// require a non-null root.
		return this.treeView.rootNode.text;
	}

	/**
	 * @功能描述 得到该节点项的值
	 * @return 值
	 */
	public String jsGet_value() {
		// Reads getRootValue, while jsSet_value writes rootNode.value directly; null is reported
		// as an empty string.
		String rt = this.treeView.getRootValue();
		if(rt == null){
			rt = "";
		}
		return rt;
	}

	/**
	 * @功能描述 树节点复选框是否选中
	 * @param val true或false
	 */
	public void jsSet_checkbox(boolean val) {
		this.treeView.setDefaultChecked(val);
	}

	/**
	 * 设置树的式样表
	 * 
	 * @param className
	 *            式样表名称
	 */
	public void jsSet_className(String className) {
		this.treeView.reloadWithValue(className);
	}

	/**
	 * 设置文件夹关闭后的式样表
	 * @param className 式样表名称
	 */
	public void jsSet_iconclose(String className) {
		// A null name is ignored; the view passes itself as the first argument to each of the
		// three image setters.
		if (className != null) {
			this.treeView.setUndeployImage(this.treeView, className);
		}
	}

	/**
	 * 设置叶子节点的图标
	 * @param className 图标名称
	 */
	public void jsSet_iconleaf(String className) {
		if (className != null) {
			this.treeView.setIconImage(this.treeView, className);
		}
	}

	/**
	 * 设置文件夹打开后的式样表
	 * @param className 式样表名称
	 */
	public void jsSet_iconopen(String className) {
		if (className != null) {
			this.treeView.setDeployImage(this.treeView, className);
		}
	}

	/**
	 * 动态设置树控件文字
	 * @param val 树控件文字
	 */
	public void jsSet_text(String val) {
		this.treeView.rootNode.text = val;
	}
	
	
	/**
	 * @功能描述 设置mletree的值
	 * @param val mletree的值
	 */
	public void jsSet_value(String val) {
		
		this.treeView.rootNode.value = val;
			
	}
	
	@Override
	public void setView(ViewElement view){
		// Calls the superclass first, then casts. A view that is not a CheckTreeView makes the
		// cast throw ClassCastException.
		super.setView(view);
		this.treeView = (CheckTreeView)view;
	}
}
