/*
 * Reports an update outcome to the script message's listener: onSuccess(1) when it succeeded,
 * otherwise onError(1, -1).
 */
package com.welmerex.gaea.client.appmgr;

import com.welmerex.gaea.client.core.event.ScriptMessage;

final class UpdateCallbackTask implements Runnable {
	final SrvManager owner;
	final boolean success;
	final ScriptMessage callback;

	UpdateCallbackTask(SrvManager _srvmanager, boolean result,
			ScriptMessage message) {
		super();
		owner = _srvmanager;
		success = result;
		callback = message;
	}

	@Override
	public void run() {
		if (success) {
			callback.listener.onSuccess(1);
		} else {
			callback.listener.onError(1,
					-1);
		}
	}
}
