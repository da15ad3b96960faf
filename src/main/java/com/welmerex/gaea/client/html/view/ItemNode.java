/*
 * A tree node for an item: it holds text, icon paths, per-state IconState objects, box rects,
 * flags, and a list of child ItemNodes under a BlockView2 parent. The two index setters walk the
 * children and flag at most one.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.html.css.SizeParser;

import java.util.ArrayList;

public class ItemNode {
	String iconPath;
	String pressedPath;
	String disabledPath;

	public String text;

	String tooltip;

	short kind;

	boolean expanded;

	String url;

	public String cdata;

	public String nodeType;

	public String code;

	boolean selected;
	boolean focused;

	BlockView2 parentNode; // 父节点

	/**
	 * A raw list whose elements are cast to ItemNode.
	 */
	ArrayList children = new ArrayList(); // 子节点

	IconState normalState = new IconState();
	IconState pressedState = new IconState();
	IconState focusedState = new IconState();
	IconState disabledState = new IconState();
	IconState selectedState = new IconState();
	IconState checkedState = new IconState();

	SizeParser sizeParser = new SizeParser();

	Rect2 marginRect = new Rect2();
	Rect2 paddingRect = new Rect2();
	Rect2 borderRect = new Rect2();

	/**
	 * -1 until a position is assigned.
	 */
	int index = -1;

	AnchorPosition hitState = AnchorPosition.NULL;

	public boolean highlighted = false;
	// 通过索引设置当前点击的节点
    public void setFocusedItem(int index){
        // The child at index is marked focused while its selected flag is kept; every other child
        // loses both flags, so an out-of-range index clears all of them.
        for(int i  = 0;i<children.size();i++){
            ItemNode child = (ItemNode)children.get(i);
            if(i == index){
                child.focused = true;
            }else{
                child.selected = false;
                child.focused = false;
            }
        }
    }
	/**
	 * Only the child at index ends up selected, and no child stays focused; an index of -1, for
	 * example, deselects every child.
	 */
	public void setSelectedItem(int index){
		for(int i = 0; i < this.children.size(); i++){
			ItemNode child = (ItemNode)this.children.get(i);
			if(i == index){
				child.selected = true;
				child.focused = false;
			}else{
				child.selected = false;
				child.focused = false;
			}
		}
	}
	public CalloutView callout = new CalloutView();
}
