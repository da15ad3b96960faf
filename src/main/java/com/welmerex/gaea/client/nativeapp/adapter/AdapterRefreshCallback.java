/*
 * Download callback for AppMarkAdapter. Refresh and remove calls redraw the list, so getView runs
 * again and can find newly downloaded icons on disk; add calls are ignored.
 */
package com.welmerex.gaea.client.nativeapp.adapter;

import com.welmerex.gaea.client.appmgr.DownloadItem;
import com.welmerex.gaea.client.html.activity.TaskCallback;

class AdapterRefreshCallback implements TaskCallback
{

    final AppMarkAdapter adapter;

    AdapterRefreshCallback(AppMarkAdapter appmarkadapter)
    {
        adapter = appmarkadapter;
    }

    @Override
    public void add(DownloadItem downloaditem)
    {
    }

    @Override
    public void refresh()
    {
        // Redraws every visible row, not only the row that changed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void remove(DownloadItem downloaditem)
    {
        adapter.notifyDataSetChanged();
    }
}
