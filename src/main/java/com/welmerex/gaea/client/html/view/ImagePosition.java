/*
 * Enumerates three constants, LEFTIMGRECT, RIGHTTEXTRECT and NOCLICK, with no fields or behavior.
 */
package com.welmerex.gaea.client.html.view;

public enum ImagePosition {
	LEFTIMGRECT,RIGHTTEXTRECT,NOCLICK;
}
