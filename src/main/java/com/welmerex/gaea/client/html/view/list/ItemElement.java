package com.welmerex.gaea.client.html.view.list;

import com.welmerex.gaea.client.core.event.ViewState;

/**
 * Ends a pull-to-refresh that no script ended within the list's refresh delay: the refresh views
 * are hidden again, the list is resized without them and a new release may be scheduled.
 */
final class ItemElement implements Runnable {
	final ReleaseTimerTask task;

	ItemElement(ReleaseTimerTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		ListView2 list = task.list;
		list.refreshScheduled = false;
		if (list.items == null) {
			return;
		}
		if (list.topRefreshEnabled || list.bottomRefreshEnabled) {
			list.topRefreshEnabled = false;
			list.bottomRefreshEnabled = false;
			ViewState state = new ViewState();
			state.visible = true;
			state.focused = true;
			list.handleViewState(state);
		}
	}
}
