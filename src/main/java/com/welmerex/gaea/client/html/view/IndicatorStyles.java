/*
 * Integer constants for the line and circle indicator styles.
 */
package com.welmerex.gaea.client.html.view;

public class IndicatorStyles {
	public static int STYLE_LINE=1 ;
	public static int STYLE_CIRCLE= 2;
}
