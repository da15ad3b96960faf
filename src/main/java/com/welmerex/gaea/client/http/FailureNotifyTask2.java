/*
 * Builds an IdMessage from the stored error code, labels it with the owner's requestData.appId,
 * and dispatches it as event type 3 with the stored Context through the EventDispatcher singleton.
 */
package com.welmerex.gaea.client.http;

import android.content.Context;

import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.IdMessage;

final class FailureNotifyTask2 implements Runnable {
	final HttpRequest owner;
	final int errorCode;
	final Context context;

	FailureNotifyTask2(HttpRequest owner, int errorCode, Context context) {
		this.owner = owner;
		this.errorCode = errorCode;
		this.context = context;
	}

	@Override
	public void run() {
		IdMessage message2 = new IdMessage(errorCode);
		message2.label = owner.requestData.appId;
		EventDispatcher.getInstance()
		.dispatch(3, message2,context);
	}
}
