/*
 * Three constants naming click regions; the enum carries no fields or behaviour.
 */
package com.welmerex.gaea.client.html.view;

public enum ClickArea {
	DELBUTTONRC, VIEWRC, NOCLICK
}
