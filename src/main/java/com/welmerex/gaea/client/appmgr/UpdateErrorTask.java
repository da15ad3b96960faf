/*
 * Reports a failed update to the params' listener as onError(op, ret): op is 2 for a retry and 0
 * otherwise, ret is -3 for a forced update and -2 otherwise. Example: a forced retry gives
 * onError(2, -3).
 */
package com.welmerex.gaea.client.appmgr;

final class UpdateErrorTask implements Runnable {
	final UpdateParams params;

	UpdateErrorTask(UpdateParams _updateParams) {
		super();
		this.params = _updateParams;
	}

	@Override
	public void run() {
		int op = 0;
		int ret = -2;
		if(this.params.isRetry) {
			op = 2;
		}
		if(this.params.isRetry) {
		}
		if(this.params.forceUpdate) {
			ret = -3;
		}
		this.params.listener.onError(op, ret);
	}
}
