/*
 * Clears the application cache by calling AppUtils.clearCache with the global app context and
 * true. NotifyRunnable posts it to the shared handler.
 */
package com.welmerex.gaea.client.appmgr;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.image.AppUtils;

final class CacheRunnable implements Runnable {
    final NotifyRunnable task;

    CacheRunnable(NotifyRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        AppUtils.clearCache(GaeaMain.appContext, true);
    }
}
