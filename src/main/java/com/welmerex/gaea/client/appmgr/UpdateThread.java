/*
 * Background thread that checks the task's stream connection and then runs its request with the
 * stored context, in that order.
 */
package com.welmerex.gaea.client.appmgr;

import android.content.Context;

final class UpdateThread extends Thread {

    final HttpRequestInfo task;
    final Context context;

    UpdateThread(HttpRequestInfo task, Context context) {
        this.task = task;
        this.context = context;
    }

    @Override
    public void run() {
        task.streamConn.checkConnection();
        task.streamConn.executeRequest(context);
    }

}
