/*
 * Check-box or radio-style line item. A tap toggles selected. Checking it sets the CSS display of
 * one named target element and clears the other non-multiple items of the same group. Attributes
 * are read once in the constructor through loadAttributes2. applyInitialState applies the default
 * checked state a single time, while check, uncheck, setChecked and openLink handle later changes.
 * The target is found by name in the owning HtmlPage, and group members are found by tag name,
 * element type 127 and group attribute 720.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.core.event.ViewState;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.html.dom.TagIds;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.ViewNode;

import java.util.ArrayList;

/**
 * Checkable line item. selected holds the checked state, and the element named by targetId is
 * shown while checked and hidden while unchecked.
 */
public class CheckInputView extends LineItemView
{
	/**
	 * Name of the element whose display follows the checked state. It is empty when attribute 719
	 * is absent, and then applyTargetDisplay and applyInitialState change no element.
	 */
	public String targetId;
	public String groupName;
	/**
	 * Read from attribute 232 and used only by applyInitialState.
	 */
	public boolean defaultChecked;
	public boolean initialized;
	/**
	 * Set when attribute 663 equals "multiple" in any case. Such an item is skipped when another
	 * member clears its group.
	 */
	public boolean multiple;

	@Override
	public void onLayout(int width, int height, int maxWidth, int maxHeight, Context rc)
	{
		super.onLayout(width, height, maxWidth, maxHeight, rc);
	}
	
	public CheckInputView(HtmlElement node)
	{
		super(node);
		lineType = 9;
		initialized = false;
		multiple = false;
		loadAttributes2();
	}

	/**
	 * Clears the other items of this group. Candidates share this item's tag name and element type
	 * 127, match groupName ignoring case, and are not multiple. isInit is passed on so that during
	 * start-up the target gets a disabled view state.
	 */
	public void uncheckGroupSiblings(boolean isInit){
		HtmlPage curDocument = this.getDocument();
		if(curDocument == null){
			return;
		}
		ArrayList<ViewElement> list = curDocument.getElementsByType(TagIds.getTagName(this.getElementType()));
		if (list != null)
		{
			for(int i=0; i<list.size(); i++){
				ViewElement curElement = list.get(i);
				if (curElement.getElementType() == 127){
					String groupName = (String)curElement.getAttrs().get(720);
					if(groupName == null){
						continue;
					}
					CheckInputView cIv = (CheckInputView)curElement;
					if(groupName.equalsIgnoreCase(this.groupName) && curElement != this && !cIv.multiple){
						if(isInit)
							cIv.applyTargetDisplay(false, true);
						else
							cIv.applyTargetDisplay(false, false);
						cIv.selected = false;
					}
				}
			}
		}
	}
	/**
	 * When b is true and the target is not selectable, the target gets display block. When b is
	 * false and the target is selectable, it gets display none. Otherwise nothing changes. Only a
	 * change makes the target non-focusable and sends it a visible, focused ViewState, which is
	 * disabled when isInit is true.
	 */
	public void applyTargetDisplay(boolean b, boolean isInit){
		if(this.targetId==null||this.targetId.length()<=0){
			return;
		}
		boolean flag = false;
		HtmlPage curDocument = this.getDocument();
		ViewElement e = curDocument.findElementByName(this.targetId);
		if(e!=null){
			if(b){
				if(e.isSelectable())
					flag = false;
				else{
					flag = true;
					e.styleSheet.put("display", "block");
				}
			}else{
				if(e.isSelectable()){
					flag = true;
					e.styleSheet.put("display", "none");
				}
				else
					flag = false;
			}
			if(flag){
				e.setFocusable(false);
				ViewState viewState = new ViewState();
				viewState.visible = true;
				viewState.focused = true;
				if(isInit){
					viewState.enabled = false;
				}
				e.handleViewState(viewState);
			}
		}
		
	}
	/**
	 * Unlike assigning selected directly, this also updates the target and, when checking, the
	 * group.
	 */
	public void setChecked(boolean var) {
		this.selected = var;
		if(this.selected){
			check();
		}else{
			uncheck();
		}
	}
	@Override
	public void loadAttributes2()
	{
		HtmlPage curDocument = this.getDocument();
		int viewId = ViewManager.getInstance().getViewId(this);
		AttributeMap attrs = this.getAttrs();
		String s = attrs.getString(203, "");
		ViewNode viewNode = ViewManager.getInstance().findNode(viewId, curDocument.appId, s);
		super.applyStyle(viewNode);
		
		this.targetId = attrs.getString(719, "");
		groupName = attrs.getString(720, "");
		// The current selected icon is read before iconUrl is replaced, and it is set back only
		// for local icons. The right icon follows the same pattern.
		String caption = this.getSelectedIconUrl(); 
		iconUrl = attrs.getString(258, "").trim(); 
		iconUrl = this.resolveUrl(iconUrl);
		// Any icon without a remote or cache@ prefix counts as local. Only local icons take their
		// selected icon.
		iconIsLocal  = !iconUrl.startsWith("http") && !iconUrl.startsWith("https") 
					&& !iconUrl.startsWith("ftp://") && !iconUrl.startsWith("sftp://")
					&& !iconUrl.startsWith("cache@") ? true : false;
		if(iconIsLocal){
			this.setSelectedIconUrl(caption);
		}
		caption = this.getSelectedRIconUrl();
		rIconUrl = attrs.getString(277, "").trim();
		rIconUrl = this.resolveUrl(rIconUrl);
		rIconIsLocal  = !rIconUrl.startsWith("http") && !rIconUrl.startsWith("https") 
				&& !rIconUrl.startsWith("ftp://") && !rIconUrl.startsWith("sftp://")
				&& !rIconUrl.startsWith("cache@") ? true : false;
		if(rIconIsLocal)
			this.setSelectedRIconUrl(caption);		
		caption = this.loadSelectedRIconText();
		this.setSelectedRIconText(caption);
		caption = this.loadSelectedTitle(); 
		this.setSelectedTitle(caption);
		this.defaultChecked = attrs.getBoolean(232, false);
		String isPopup = attrs.getString(663, "");
		if(isPopup.equalsIgnoreCase("multiple")){
			multiple = true;
		}else{
			multiple = false; 
		}
	}
	@Override
	public boolean openLink() {
		if(selected){
			uncheck();
    	}else{
    		check();
    	}
        return true;
	}
	
	/**
	 * The siblings are only marked unselected and have their targets updated; their own uncheck is
	 * not called.
	 */
	public void check(){
		this.selected = true;
		applyTargetDisplay(true,false);
		uncheckGroupSiblings(false);
	}
	
	public void uncheck(){
		this.selected = false;
		applyTargetDisplay(false, false);
	}
	/**
	 * Runs its body once, guarded by initialized. It sets the target's display directly, without
	 * the ViewState dispatch that applyTargetDisplay performs. Only the checked case clears the
	 * group, with isInit true.
	 */
	public void applyInitialState()
	{
		if(!initialized){
			HtmlPage curDocument = this.getDocument();
			initialized = true;
			if(defaultChecked){
				this.selected = true;
				boolean flag = false;
				if(this.targetId!=null && this.targetId.length()>0){
					ViewElement e = curDocument.findElementByName(this.targetId);
					if(e!=null){
						if(e.isSelectable()){
							flag = false;
						}
						else{
							flag = true;
							e.styleSheet.put("display", "block");
						}
						if(flag){
							e.setFocusable(false);
						}
					}
				}	
				uncheckGroupSiblings(true);
			}else{
				this.selected  = false;
				boolean flag = false;
				if(this.targetId!=null && this.targetId.length()>0){
					ViewElement e = curDocument.findElementByName(this.targetId);
					if(e!=null){
						if(e.isSelectable()){
							flag = true;
							e.styleSheet.put("display", "none");
						}
						else{
							flag = false;
						}
						if(flag){
							e.setFocusable(false);
						}
					}
				}
			}		
		}
	}
@Override
	public void onCleanup() {
		super.onCleanup();
		
	}
	
	
	@Override
	public void release()
	{
		super.release();
	}
}
