/*
 * Download callback for CategoryAppAdapter that redraws the list only when an item is removed. Add
 * and refresh calls do nothing.
 */
package com.welmerex.gaea.client.nativeapp.adapter;

import com.welmerex.gaea.client.appmgr.DownloadItem;
import com.welmerex.gaea.client.html.activity.TaskCallback;

class AppAdapterRefreshCallback implements TaskCallback
{

    final CategoryAppAdapter adapter;

    AppAdapterRefreshCallback(CategoryAppAdapter categoryappadapter)
    {
        adapter = categoryappadapter;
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
        adapter.notifyDataSetChanged();
    }
}
