/*
 * Enumerates four click areas, with NOCLICK as the fourth constant.
 */
package com.welmerex.gaea.client.html.view;

public enum ImageClickArea{
	DELETEIMGRECT,LEFTIMGRECT,RIGHTTEXTRECT,NOCLICK
}
