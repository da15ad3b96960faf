package com.welmerex.gaea.client.common;

/**
 * Tells an app list adapter that the app registry changed.
 */
class AppGridObserver
{
    final AppGridAdapter adapter;

    AppGridObserver(AppGridAdapter adapter)
    {
        this.adapter = adapter;
    }

    public void onChanged()
    {
        adapter.notifyDataSetChanged();
    }
}
