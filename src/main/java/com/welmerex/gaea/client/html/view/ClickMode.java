package com.welmerex.gaea.client.html.view;

/**
 * Click behaviour modes for list windows.
 */
public enum ClickMode {
	
	/**
	 * listdata 窗口，list的模式为onclick
	 */
	LISTDATAONCLICK,
	
	
	/**
	 * list的模式为onclick
	 */
	ONCLICK,

	/**
	 * list的模式为noclick
	 */
	NOCLICK

}
