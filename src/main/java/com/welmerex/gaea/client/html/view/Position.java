package com.welmerex.gaea.client.html.view;

/**
 * The two-argument constructor ignores its arguments and leaves x and y at 0.
 */
public class Position {
	public int x;
	public int y;

	public Position() {
	}

	public Position(int x, int y) {
	}
}
