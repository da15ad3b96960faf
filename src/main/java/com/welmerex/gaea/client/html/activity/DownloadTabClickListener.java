/*
 * Selects the downloading tab. It sets the activity's selection flag, gives the downloading tab
 * the highlight colours and the downloaded tab the muted ones, and shows the downloading list and
 * underline while hiding the downloaded ones.
 */
package com.welmerex.gaea.client.html.activity;

import android.graphics.Color;
import android.view.View;

final class DownloadTabClickListener implements View.OnClickListener {
    final DownLoadManagerActivity activity;
    
    DownloadTabClickListener(DownLoadManagerActivity activity2) {
        activity = activity2;
    }

    public void onClick(View arg0) {
        activity.downloadingTabSelected = true;
        activity.downloadingTab.setBackgroundColor(Color.parseColor("#ed6c00"));
        activity.downloadedTab.setBackgroundColor(Color.parseColor("#e5e5e5"));
        activity.downloadingTabText.setTextColor(Color.parseColor("#f7f7f7"));
        activity.downloadedTabText.setTextColor(Color.parseColor("#808080"));
        activity.downloadingTabLine.setVisibility(View.VISIBLE);
        activity.downloadedTabLine.setVisibility(View.GONE);
        activity.downloadingListView.setVisibility(View.VISIBLE);
        activity.downloadedListView.setVisibility(View.GONE);
        // The empty view is hidden first and shown again only when the downloading adapter reports
        // no items, so it never stays on from the other tab.
        activity.emptyView.setVisibility(View.GONE);
        // The downloading list must already have an adapter when this runs.
        if(activity.downloadingListView.getAdapter().isEmpty()){
    		activity.emptyView.setVisibility(View.VISIBLE);
        }
    }
}
