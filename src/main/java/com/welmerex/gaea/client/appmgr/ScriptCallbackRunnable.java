package com.welmerex.gaea.client.appmgr;

final class ScriptCallbackRunnable implements Runnable {

    final HttpRequestInfo task;

    ScriptCallbackRunnable(HttpRequestInfo task) {
        this.task = task;
    }

    @Override
    public void run() {
		if (task.failCallback != null) {
			task.failCallback.call(new Object[] { "" });
		}
    }

}
