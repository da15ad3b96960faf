/*
 * Carries a progress count, total, action and context, and passes them to setProgress on the
 * task's webView when run.
 */
package com.welmerex.gaea.client.appmgr;

import android.content.Context;

import com.welmerex.gaea.client.core.event.ClientAction;

final class ReceiveRunnable2 implements Runnable {

    final ClientAction action;
    final Context context;
    final int progress;
    final int total;
    final HttpRequestInfo task;

    /**
     * Values are fixed at construction, so run shows the snapshot taken then, not the current
     * progress.
     */
    ReceiveRunnable2(HttpRequestInfo task, int progress, int total, ClientAction action, Context context) {
        this.task = task;
        this.progress = progress;
        this.total = total;
        this.action = action;
        this.context = context;
    }

    @Override
    public void run() {
        task.webView.setProgress(progress, total, action, context);
    }


}
