/*
 * Runnable that, when run, makes the parent of the captured ItemNode notify its listeners, which
 * defers that call to whoever executes the task.
 */
package com.welmerex.gaea.client.html.view;

final class ListenerNotifyTask implements Runnable {

	final BreakView this$0;
	final ItemNode val$brokenNode;

	ListenerNotifyTask(BreakView breakView, ItemNode itemNode) {
		this$0 = breakView;
		val$brokenNode = itemNode;
	}

	@Override
	public void run() {
		val$brokenNode.parentNode.notifyListeners();
	}
}
