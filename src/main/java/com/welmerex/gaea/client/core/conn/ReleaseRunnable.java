/*
 * Runnable that calls reset on the EventDispatcher singleton with the context it was built with,
 * on whichever thread runs it.
 */
package com.welmerex.gaea.client.core.conn;

import android.content.Context;

import com.welmerex.gaea.client.core.event.EventDispatcher;

final class ReleaseRunnable implements Runnable {
    final ConnectManager2 owner;
    final Context context;
    
    ReleaseRunnable(ConnectManager2 owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
	public void run() {
	    EventDispatcher.getInstance().reset(context);

	}
}
