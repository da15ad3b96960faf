package com.welmerex.gaea.client.html.view;

/**
 * Possible outcomes of a click on a control.
 */
public enum ClickAction{
	DELETE,

	ONCLICK,

	NOCLICK

}
