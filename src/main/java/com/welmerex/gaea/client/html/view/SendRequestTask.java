/*
 * Runnable that, when run, dispatches its stored WindowMessage through the shared event dispatcher
 * with first argument 1 and the app context, the same first argument that page requests use.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.WindowMessage;

/**
 * A task that dispatches a request message.
 */
final class SendRequestTask implements Runnable {
	final ImgElement imgElement;
	final WindowMessage message;
	
	SendRequestTask(ImgElement element, WindowMessage msg) {
		this.imgElement = element;
		this.message = msg;
	}
	
	@Override
	public void run(){
		EventDispatcher.getInstance().dispatch(1, message, GaeaMain.getAppContext());
	}
}
