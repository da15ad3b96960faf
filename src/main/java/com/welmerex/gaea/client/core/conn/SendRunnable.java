/*
 * Runnable that calls its owner's aSend with code 0, the stored JsCallMessage and the stored
 * context, so the send runs on whichever thread runs it.
 */
package com.welmerex.gaea.client.core.conn;

import android.content.Context;

import com.welmerex.gaea.client.core.event.JsCallMessage;

final class SendRunnable implements Runnable {
    final ConnectManager2 owner;
    final Context context;
    
    final JsCallMessage message;
    
    SendRunnable(ConnectManager2 owner, JsCallMessage message, Context context) {
        this.owner = owner;
        this.message = message;
        this.context = context;
    }

    @Override
	public void run() {
	    owner.aSend(0, this.message, this.context);
	}
}
