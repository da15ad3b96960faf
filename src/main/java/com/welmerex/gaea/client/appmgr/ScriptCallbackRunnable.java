/*
 * Calls the task's failCallback on the current page's script with one empty-string argument, and
 * does nothing when no fail callback is set.
 */
package com.welmerex.gaea.client.appmgr;

import com.welmerex.gaea.client.image.AppUtils;

final class ScriptCallbackRunnable implements Runnable {

    final HttpRequestInfo task;

    ScriptCallbackRunnable(HttpRequestInfo task) {
        this.task = task;
    }

    @Override
    public void run() {
		if (task.failCallback != null) {
			AppUtils.getCurrentPage().getScript().callJSFunction(task.failCallback, new Object[] { "" });
		}
    }

}
