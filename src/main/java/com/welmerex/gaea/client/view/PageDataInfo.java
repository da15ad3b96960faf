package com.welmerex.gaea.client.view;

/**
 * One saved value of a page field, a row of the PageDataInfoTab table: the page layout (url),
 * the field name (key), the element id or name (id), the value's type and text, and the time it
 * was written ("yyyy-MM-dd HH:mm:ss").
 */
public class PageDataInfo {
	public String url;
	public String key;
	public String id;
	public String type;
	public String value;
	public String updateTime;
}
