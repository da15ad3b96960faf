package com.welmerex.gaea.client.html.view;

/**
 * A pen or cursor position in view pixels.
 */
public class CursorPoint {
	public int x;
	public int y;

	public CursorPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
