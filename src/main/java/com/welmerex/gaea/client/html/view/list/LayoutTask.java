/*
 * Runnable that calls notifyPageChange on its list; handleViewState posts it to AppUtils.handler.
 */
package com.welmerex.gaea.client.html.view.list;

final class LayoutTask implements Runnable {
	final ListView2 list;

	LayoutTask(ListView2 list) {
		this.list = list;
	}

	@Override
	public void run() {
		this.list.notifyPageChange();
	}
}
