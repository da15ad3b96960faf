/*
 * Click listener that switches the download manager screen to its downloaded tab through the
 * activity's showDownloadedTab.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

final class DownloadRetryClickListener implements View.OnClickListener {
    final DownLoadManagerActivity activity;
    
    DownloadRetryClickListener(DownLoadManagerActivity activity2) {
        activity = activity2;
    }

    public void onClick(View arg0) {
        activity.showDownloadedTab();
    }
}
