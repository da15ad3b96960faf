/*
 * Hides the keyboard outside top-level navigation, then notifies a page change unless a touch
 * moved.
 */
package com.welmerex.gaea.client.html.view;

final class LayoutTask implements Runnable {
	final ViewElement view;

	LayoutTask(ViewElement view) {
		this.view = view;
	}

	@Override
	public void run() {
		if(!view.isInTopLevelNavigation()){
			view.hideKeyboard() ;
		}
		if(!view.touchMoved){
			view.notifyPageChange();
		}
	}
}
