/*
 * Download callback for AppListAdapter that asks the adapter to refresh only on remove events; add
 * and refresh calls do nothing.
 */
package com.welmerex.gaea.client.nativeapp.adapter;

import com.welmerex.gaea.client.appmgr.DownloadItem;
import com.welmerex.gaea.client.html.activity.TaskCallback;

class ListRefreshCallback implements TaskCallback
{

    final AppListAdapter adapter;

    ListRefreshCallback(AppListAdapter applistadapter)
    {
        adapter = applistadapter;
    }

    @Override
    public void add(DownloadItem downloaditem)
    {
    }

    @Override
    public void refresh()
    {
    }

    @Override
    public void remove(DownloadItem downloaditem)
    {
        adapter.refresh();
    }
}
