/*
 * When run, hands the owning HttpRequest's statusCode and the stored Context to
 * requestData.onComplete.
 */
package com.welmerex.gaea.client.http;

import android.content.Context;

final class StatusCallbackTask implements Runnable {
	final HttpRequest owner;
	final Context context;

	StatusCallbackTask(HttpRequest owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	public void run() {
		owner.requestData.onComplete(owner.statusCode,context);
	}
}
