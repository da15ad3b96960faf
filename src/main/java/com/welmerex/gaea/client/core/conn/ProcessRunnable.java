/*
 * Runnable holding one HttpRequestInfo and a context; running it calls that request's
 * handleDownloadStart with the context, on whichever thread runs it.
 */
package com.welmerex.gaea.client.core.conn;

import android.content.Context;

import com.welmerex.gaea.client.appmgr.HttpRequestInfo;

final class ProcessRunnable implements Runnable {
	final ConnectManager2 owner;
	final Context context;

	final HttpRequestInfo request;

	ProcessRunnable(ConnectManager2 owner,
			HttpRequestInfo requestInfo, Context context) {
		this.owner = owner;
		this.request = requestInfo;
		this.context = context;
	}

	@Override
	public void run() {
		request.handleDownloadStart(context);
	}
}
