package com.welmerex.gaea.client.html.view;

/** Taps for the tests of the list and index bar packages. */
public final class ListTaps {

	private ListTaps() {
	}

	public static void tap(int x, int y) {
		Fingers.tap(x, y);
		com.welmerex.gaea.client.PageHarness.draw();
	}
}
