/*
 * Task callback that lets a DownloadAdapter react to download-list changes: refresh and remove
 * redraw the list, and remove also tells the adapter's activity, which must be a
 * DownLoadManagerActivity for the cast to succeed; add does nothing.
 */
package com.welmerex.gaea.client.common;

import com.welmerex.gaea.client.appmgr.DownloadItem;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.html.activity.TaskCallback;

class DownloadAdapterListener implements TaskCallback
{
    final DownloadAdapter adapter;

    @Override
    public void refresh()
    {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void add(DownloadItem task)
    {
    }

    @Override
    public void remove(DownloadItem task)
    {
        adapter.notifyDataSetChanged();
        ((DownLoadManagerActivity) adapter.activity).onDownloadRemoved();
    }

    DownloadAdapterListener(DownloadAdapter adapter)
    {
        this.adapter = adapter;
    }
}
