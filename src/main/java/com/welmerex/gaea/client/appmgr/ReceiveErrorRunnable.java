/*
 * Carries a progress count, total, text, action and context, and passes them all to setProgress on
 * the task's webView when run.
 */
package com.welmerex.gaea.client.appmgr;

import android.content.Context;

import com.welmerex.gaea.client.core.event.ClientAction;

final class ReceiveErrorRunnable implements Runnable {

    final ClientAction action;
    final Context context;
    final int progress;
    final int total;
    final String text;
    final HttpRequestInfo task;

    /**
     * Values are captured here, so run reports the progress as it stood when this object was
     * created.
     */
    ReceiveErrorRunnable(HttpRequestInfo task, int progress, int total, String text, ClientAction action, Context context) {
        this.task = task;
        this.progress = progress;
        this.total = total;
        this.text = text;
        this.action = action;
        this.context = context;
    }

    @Override
    public void run() {
        task.webView.setProgress(progress, total, text, action, context);
    }


}
