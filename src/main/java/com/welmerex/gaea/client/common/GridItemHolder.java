package com.welmerex.gaea.client.common;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.image.AppUtils;

/**
 * Caches the views of one app cell of a grid, with the app the cell opens (item) and what opens
 * it (handler).
 */
class GridItemHolder
{
    ImageView iconView;
    TextView titleView;
    Host handler = new Host();
    Entry item = new Entry();

    /**
     * The app of a cell: its id and the page to open in it ("" for its home page).
     */
    static class Entry
    {
        String id = "";
        String url = "";
    }

    static class Host
    {
        final Opener appManager = new Opener();
    }

    static class Opener
    {
        void openApp(String appId, String url, Context context)
        {
            AppUtils.launchApp(appId, context, url, "");
        }
    }
}
