/*
 * Sends the captured WebRequestMessage through the dispatcher's handler 3 via aSend, passing the
 * request's own resultType as the first argument.
 */
package com.welmerex.gaea.client.appmgr;

import android.content.Context;

import com.welmerex.gaea.client.core.conn.ConnectManager2;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.WebRequestMessage;

final class SendRequestRunnable implements Runnable {

    final WebRequestMessage request;
    final Context context;
    final HttpRequestInfo task;

    SendRequestRunnable(HttpRequestInfo task, WebRequestMessage request, Context context) {
        this.task = task;
        this.request = request;
        this.context = context;
    }

    /**
     * The cast throws ClassCastException if handler 3 is not a ConnectManager2.
     */
    @Override
    public void run() {
        ((ConnectManager2) EventDispatcher.getInstance().getHandler(3)).aSend(
                request.resultType, request, context);
    }

}
