/*
 * Reloads the page of the AppInstallThread's activity through AppUtils.reloadPage when run.
 */
package com.welmerex.gaea.client.appmgr;

import com.welmerex.gaea.client.image.AppUtils;

final class ShowResultRunnable implements Runnable {

    final AppInstallThread holder;

    ShowResultRunnable(AppInstallThread holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        AppUtils.reloadPage(holder.activity);
    }

}
