/*
 * Runnable that, when run, passes the stored connection's status code and response headers, with
 * the saved Context, to onCompleteWithHeaders on that connection's requestInfo.
 */
package com.welmerex.gaea.client.http;

import android.content.Context;

final class ResultDispatchTask implements Runnable {
    final HttpConnection connection;
    final Context context;

    ResultDispatchTask(HttpConnection conn, Context aContext) {
        this.connection = conn;
        this.context = aContext;
    }

    @Override
    public void run() {
        connection.requestInfo.onCompleteWithHeaders(this.connection.statusCode,
        		this.connection.responseHeaders, this.context);
    }
}
