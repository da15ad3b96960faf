/*
 * When run, wraps the stored error code in an IdMessage labelled with the owning request's appId,
 * and dispatches it as event type 3 through the shared EventDispatcher with the stored Context.
 */
package com.welmerex.gaea.client.http;

import android.content.Context;

import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.IdMessage;

final class FailureNotifyTask implements Runnable {
	final HttpRequest owner;
	final int errorCode;
	final Context context;

	FailureNotifyTask(HttpRequest owner, int errorCode, Context context) {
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
