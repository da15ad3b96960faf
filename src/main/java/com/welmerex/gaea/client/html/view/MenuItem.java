package com.welmerex.gaea.client.html.view;

import java.util.ArrayList;

/**
 * One entry of a pop menu, read from a menu element's child (see ViewElement.collectMenuItems),
 * with the entries nested under it.
 */
public class MenuItem {
	public String caption = "";
	public String value = "";
	public String onclick = "";
	public String method = "get";
	public String target = "_blank";
	public String id = "";
	public String urlType = "";
	public String fileName = "";
	public String style = "";
	public String icon = "";
	public boolean disabled;
	public boolean hidden;
	public boolean selected;
	public ArrayList children = new ArrayList();
}
