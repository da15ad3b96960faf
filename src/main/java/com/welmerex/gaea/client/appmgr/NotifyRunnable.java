/*
 * Posts a CacheRunnable to AppUtils.handler, so the cache clear runs on that handler's thread
 * instead of the caller's.
 */
package com.welmerex.gaea.client.appmgr;

import com.welmerex.gaea.client.image.AppUtils;

final class NotifyRunnable implements Runnable {


    final HttpRequestInfo task;

    NotifyRunnable(HttpRequestInfo task) {
        this.task = task;
    }

    @Override
    public void run() {
        AppUtils.handler.post(
                new CacheRunnable(this));
    }

}
