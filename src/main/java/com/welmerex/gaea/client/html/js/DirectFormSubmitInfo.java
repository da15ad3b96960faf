package com.welmerex.gaea.client.html.js;

/**
 * One part of a direct form submit: a field (type 0) or a file (type 1), with the multipart
 * header text built for it.
 */
public class DirectFormSubmitInfo {

	/**
	 * The boundary is the same for every part and every form, so equal form contents give equal
	 * multipart text.
	 */
	public static final String BOUNDARY = "-----------------------------7de1b92e1405ec";

	public int type_;
	public String name_ = "";
	public String value_ = "";
	public String boundary_ = BOUNDARY;
	public StringBuffer boundaryInfo_ = new StringBuffer();

	public DirectFormSubmitInfo() {
	}
}
