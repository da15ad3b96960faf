/*
 * Runs the current page's animator callback. It takes handler 0 from the EventDispatcher as a
 * PageStack and does nothing when there is no stack, no current page or no animator. GaeaCanvas
 * posts it after each captured draw.
 */
package com.welmerex.gaea.client.view.canvas;

import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.callback.PageStack2;
import com.welmerex.gaea.client.core.event.EventDispatcher;

final class RefreshRunnable implements Runnable {

	final GaeaCanvas canvas;

	RefreshRunnable(GaeaCanvas canvas) {
		this.canvas = canvas;
	}

	@Override
	public void run() {
		PageStack stack = (PageStack) EventDispatcher.getInstance().getHandler(
				0);
		PageStack2 page = null;
		if (stack != null && ((page = stack.currentPage()) != null)) {
			if (page.animator != null) {
				page.animator.runCallback();
			}
		}
	}
}
