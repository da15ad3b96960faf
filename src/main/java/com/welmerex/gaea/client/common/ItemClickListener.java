/*
 * Click handler bound to one grid row holder. Its fields are read at click time, so it opens
 * whichever item, by id and url, the holder currently shows.
 */
package com.welmerex.gaea.client.common;

import android.view.View;

import com.welmerex.gaea.client.base.GaeaMain;

/**
 * 工作事件
 * 
 * 
 */
final class ItemClickListener implements View.OnClickListener
{
    final GridItemHolder holder;

    @Override
    public void onClick(View arg0)
    {
        holder.handler.appManager.openApp(holder.item.id, holder.item.url,
                GaeaMain.appContext);
    }

    ItemClickListener(GridItemHolder holder)
    {
        this.holder = holder;
    }
}
