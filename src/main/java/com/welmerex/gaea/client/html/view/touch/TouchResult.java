package com.welmerex.gaea.client.html.view.touch;

/**
 * What came of a touch-down passed down the view tree: handled is set by the view that took it.
 */
public class TouchResult {
	public boolean handled;
}
