/*
 * Click handler installed by DetailLoadRunnable that opens NativeAppDetialActivity.currentApp
 * through the runnable's activity.
 */
package com.welmerex.gaea.client.nativeapp;

import android.view.View;
import android.view.View.OnClickListener;

final class DetailInstallClickListener implements OnClickListener
{
    final DetailLoadRunnable runnable;
    
    DetailInstallClickListener(DetailLoadRunnable detailloadrunnable)
    {
        runnable = detailloadrunnable;
    }

    public void onClick(View view)
    {
        // currentApp is read at click time, so the app opened is whatever the static field holds
        // then.
        runnable.activity.openApp(
            NativeAppDetialActivity.currentApp, runnable.activity);
    }

}
