/*
 * A TaskCallback whose add, refresh and remove all do nothing, so download events passed to it
 * leave the installed-app list unchanged.
 */
package com.welmerex.gaea.client.nativeapp.adapter;

import com.welmerex.gaea.client.appmgr.DownloadItem;
import com.welmerex.gaea.client.html.activity.TaskCallback;

class LocalAppRefreshCallback implements TaskCallback
{

    final LocalAppAdapter adapter;

    LocalAppRefreshCallback(LocalAppAdapter nativeappadapter)
    {
        adapter = nativeappadapter;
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
    }
}
