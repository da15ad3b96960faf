/*
 * Runnable that, when run, calls removeFinished on the shared ConnectManager3 instance; it also
 * keeps the HttpConnection it was built with.
 */
package com.welmerex.gaea.client.http;

import com.welmerex.gaea.client.core.conn.ConnectManager3;

final class ConnectionCloseTask implements Runnable {
    final HttpConnection connection;

    ConnectionCloseTask(HttpConnection conn) {
        this.connection = conn;
    }

    @Override
    public void run() {
        ConnectManager3.instance.removeFinished();
    }
}
