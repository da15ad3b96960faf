/*
 * Task that, when run, calls notifyPageChange on the heading view passed in.
 */
package com.welmerex.gaea.client.html.view;

final class InvalidateRunnable implements Runnable {
	final HeadingView view;
	
	InvalidateRunnable(HeadingView view) {
		super();
		this.view = view;
	}
	
	@Override
	public void run() {
		this.view.notifyPageChange();
	}
}
