package com.welmerex.gaea.client.html.view;

/**
 * Shows the view bound to a tab that was selected from script, on the UI thread, and redraws the
 * tab bar.
 */
final class SelectTabTask implements Runnable {
	final TabBarView owner;
	final DrawItem item;

	SelectTabTask(TabBarView owner, DrawItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void run() {
		if (item.style != null) {
			item.style.startTransition();
		}
		owner.notifyPageChange();
	}
}
