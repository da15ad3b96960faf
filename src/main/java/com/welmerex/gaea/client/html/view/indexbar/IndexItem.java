/*
 * One row of the index list: its display text, group key and header text, the link data used on
 * click, and the image state shared between IndexAdapter and IndexBarComponent.onData.
 */
package com.welmerex.gaea.client.html.view.indexbar;

import android.graphics.drawable.Drawable;

public class IndexItem{

	private String title = "";
	private String phone = "";
	private String groupKey = "";
	private String catalogText = "";
	public Drawable image;
	public String imageUrl = "";
	/**
	 * Set once a load starts, so the adapter requests each item's image at most once.
	 */
	public boolean imageRequested;
	public String pageUrl = "";
	public String target = "";
	
	public String sourceId = "";
	public String extra = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * A null or empty key reads as "#", so such rows group together and match the side bar's "#".
	 */
	public String getGroupKey() {
		if(groupKey == null || groupKey.length() == 0)
			return "#";
		return groupKey;
	}

	public void setGroupKey(String groupKey) {
		this.groupKey = groupKey;
	}
	
	public String getPhone(){
		return phone;
	}
	
	public void setPhone(String phone){
		this.phone = phone;
	}

	public String getCatalogText() {
		if(catalogText == null)
			return "";
		return catalogText;
	}

	public void setCatalogText(String catalogText) {
		this.catalogText = catalogText;
	}
}
