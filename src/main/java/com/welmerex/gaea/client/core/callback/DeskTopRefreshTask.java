/*
 * Runnable that turns on the refreshing state of a desktop screen, phone or pad variant, but only
 * while the app's main context is a GaeaAndroid, GaodeMapActivity or GMapActivity that is not
 * finishing.
 */
package com.welmerex.gaea.client.core.callback;

import android.app.Activity;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.GMapActivity;
import com.welmerex.gaea.client.html.activity.GaodeMapActivity;
import com.welmerex.gaea.client.html.activity.pad.DeskTopPadActivity;

final class DeskTopRefreshTask implements Runnable {

    final PageStack owner;
    final Activity activity;

    DeskTopRefreshTask(PageStack owner, Activity activity) {
        super();
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Any other type of GaeaMain.appContext, or one that is finishing, skips the refresh, so a
        // task that runs late during shutdown does nothing.
        if (((GaeaMain.appContext instanceof GaeaAndroid) && !((GaeaAndroid) GaeaMain.appContext)
                .isFinishing())
                || ((GaeaMain.appContext instanceof GaodeMapActivity) && !((GaodeMapActivity) GaeaMain.appContext)
                        .isFinishing())
                || ((GaeaMain.appContext instanceof GMapActivity) && !((GMapActivity) GaeaMain.appContext)
                        .isFinishing())) {
            // An activity of neither desktop type is left untouched.
            if (activity instanceof DeskTopActivity) {
                DeskTopActivity act = ((DeskTopActivity) activity);
                act.setRefreshing(true);
            } else if (activity instanceof DeskTopPadActivity) {
                DeskTopPadActivity act = ((DeskTopPadActivity) activity);
                act.setRefreshing(true);
            }
        }
    }
}
