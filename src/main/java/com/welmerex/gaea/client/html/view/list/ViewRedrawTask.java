/*
 * Runnable that holds a ListPresenter and a WindowMessage; when run, it dispatches the message
 * with code 1 through the EventDispatcher singleton, using the app context.
 */
package com.welmerex.gaea.client.html.view.list;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.WindowMessage;

final class ViewRedrawTask implements Runnable {
	final ListPresenter presenter;

	final WindowMessage view;

	ViewRedrawTask(ListPresenter presenter, WindowMessage view) {
		this.presenter = presenter;
		this.view = view;
	}

	@Override
	public void run() {
		EventDispatcher.getInstance().dispatch(1, this.view, GaeaMain.getAppContext());
	}
}
