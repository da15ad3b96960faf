/*
 * Plain data for one map marker's text, image and styling. Numeric style fields start as
 * Colors.UNSET, and colours default to black text and border on a white background.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.config.Colors;

import java.util.ArrayList;

public class MapMarkerInfo{
	public String title;
	public int pointIndex;
	public String description = "";
	public int textSize = Colors.UNSET;
	public int lineHeight = Colors.UNSET;
	public int gravity = Colors.UNSET;
	public String imageUrl = "";
	public String textColor = "#000000";
	public String borderColor = "#000000";
	public String backgroundColor = "#FFFFFF";
	public ArrayList items = new ArrayList();
}
