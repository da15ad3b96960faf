/*
 * Background thread that connects the task's connection and then sends over it with the stored
 * context, in that order.
 */
package com.welmerex.gaea.client.appmgr;

import android.content.Context;

final class SetupThread extends Thread {

    final HttpRequestInfo task;
    final Context context;

    SetupThread(HttpRequestInfo task, Context context) {
        this.task = task;
        this.context = context;
    }

    @Override
    public void run() {
        task.connection.connect();
        task.connection.send(context);
    }

}
