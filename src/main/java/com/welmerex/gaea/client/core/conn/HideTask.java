/*
 * Runnable that hides the loading indicator of one HttpRequestInfo by calling showLoading(false);
 * the ConnectManager3 owner is not used here.
 */
package com.welmerex.gaea.client.core.conn;

import com.welmerex.gaea.client.appmgr.HttpRequestInfo;

final class HideTask implements Runnable {

    final ConnectManager3 owner;
    final HttpRequestInfo page;

    HideTask(ConnectManager3 owner, HttpRequestInfo page) {
        this.owner = owner;
        this.page = page;
    }

    @Override
    public void run() {
        page.showLoading(false);
    }
}
