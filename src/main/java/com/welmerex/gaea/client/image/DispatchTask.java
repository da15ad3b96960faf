/*
 * Runnable that, when run, passes the stored message and code 0 to the shared EventDispatcher,
 * with whatever activity GaeaMain reports as top at run time rather than at construction.
 */
package com.welmerex.gaea.client.image;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.StringMessage;

final class DispatchTask implements Runnable {
	final ApplyConfigTask loader;
	final StringMessage request;
	
	DispatchTask(ApplyConfigTask loader, StringMessage result) {
		this.loader = loader;
	    this.request = result;
	}
	
	@Override
	public void run() {
		EventDispatcher.getInstance().dispatch(0, request, GaeaMain.getTopActivity());
	}
}
