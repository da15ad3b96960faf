package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.dom.HtmlAction;

final class ResetTask implements Runnable {

	final PostTimerTask task;

	ResetTask(PostTimerTask task) {
		this.task = task;
	}
	@Override
	public void run() {
		// Does work only while the refresh timer is pending; the refresh is finished, the page is
		// redrawn and the view's onchange script is then run.
		if (task.owner.getDocument() != null) {
			if (task.owner.timerScheduled) {
				task.owner.finishRefresh();
				task.owner.notifyPageChange();
				if (task.owner.tipText != null) {
					HtmlAction action = task.owner.buildUrlItem(
							task.owner.tipText, "", "",
							(short) 1);
					task.owner.getDocument().openLink(action, task.owner, false, GaeaMain.getAppContext());
				}
			}
		}
	}
}
