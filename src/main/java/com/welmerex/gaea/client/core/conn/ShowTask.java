/*
 * Runnable that shows the loading indicator of one HttpRequestInfo by calling showLoading(true);
 * the ConnectManager3 owner is not used here.
 */
package com.welmerex.gaea.client.core.conn;

import com.welmerex.gaea.client.appmgr.HttpRequestInfo;

final class ShowTask implements Runnable {

    final ConnectManager3 owner;
    final HttpRequestInfo page;

    ShowTask(ConnectManager3 owner, HttpRequestInfo page) {
        this.owner = owner;
        this.page = page;
    }

    @Override
    public void run() {
        page.showLoading(true);
    }
}
