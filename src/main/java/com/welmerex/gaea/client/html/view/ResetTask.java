package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.HtmlAction;

final class ResetTask implements Runnable {

	final PostTimerTask task;

	ResetTask(PostTimerTask task) {
		this.task = task;
	}
	@Override
	public void run() {
		// Does work only while a load is pending; that pending state is cleared, the page is
		// redrawn and any queued redraw action is then run.
		if (task.owner.getViewElement() != null) {
			if (task.owner.loadPending) {
				task.owner.reloadNeeded = true;
				task.owner.loadPending = false;
				task.owner.postId = -1;
				task.owner.loadSettings();
				task.owner.htmlContent = PullState.State_None;
				task.owner.drawToCanvas();
				task.owner.notifyPageChange();
				if (task.owner.needsRedraw != null) {
					HtmlAction action = task.owner.buildAction(
							task.owner.needsRedraw, "", "",
							(short) 1);
					task.owner.getViewElement().runAction(action, null, false, task.owner.getViewElement().pageTarget);
				}
			}
		}
	}
}
