/*
 * Enumerates the indicator kinds circle, lineh and linev.
 */
package com.welmerex.gaea.client.html.view;

public enum IndicatorType {
	circle,lineh,linev
}
