package com.welmerex.gaea.client.html.view;

/**
 * Which part of a select control a touch landed on: the text, the rest of the view, or none.
 */
public enum SelectClickArea {
	RIGHTTEXTRECT, VIEWRC, NOCLICK
}
