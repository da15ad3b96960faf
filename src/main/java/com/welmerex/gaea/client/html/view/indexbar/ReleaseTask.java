package com.welmerex.gaea.client.html.view.indexbar;

import android.view.View;
import android.view.ViewGroup;

import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.EventDispatcher;

/**
 * Tears the index bar down on the handler's thread: it leaves the page stack's primary views, its
 * native list leaves the window and the items and placeholder image are dropped.
 */
final class ReleaseTask implements Runnable {
	final IndexBarComponent component;

	ReleaseTask(IndexBarComponent component) {
		this.component = component;
	}

	@Override
	public void run() {
		PageStack pageStack = (PageStack) EventDispatcher.getInstance().getHandler(0);
		if (pageStack != null) {
			pageStack.unregisterPrimaryView(component);
		}
		View view = component.nativeView;
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		component.nativeView = null;
		component.items.clear();
		component.defaultImage = null;
	}
}
