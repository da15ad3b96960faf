/*
 * Enumerates the two overflow modes, OVERFLOW_VISIABLE and OVERFLOW_SCROLL.
 */
package com.welmerex.gaea.client.html.view;

enum OverflowMode {
	OVERFLOW_VISIABLE, OVERFLOW_SCROLL
}
