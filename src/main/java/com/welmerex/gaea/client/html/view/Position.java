package com.welmerex.gaea.client.html.view;

/**
 * The two-argument constructor sets x and y to the given coordinates.
 */
public class Position {
	public int x;
	public int y;

	public Position() {
	}

	public Position(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
