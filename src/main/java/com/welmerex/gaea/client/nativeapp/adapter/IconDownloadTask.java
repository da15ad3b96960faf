/*
 * Downloads the icon of one category row. It reads the icon source from the adapter's list when
 * the task runs and passes the adapter's callback, which redraws the list when the downloader
 * reports back.
 */
package com.welmerex.gaea.client.nativeapp.adapter;

import com.welmerex.gaea.client.nativeapp.network.NativeAppDownloader;

final class IconDownloadTask implements Runnable {

    final int position;
    final AppMarkAdapter adapter;

    IconDownloadTask(AppMarkAdapter appmarkadapter, int i) {
        adapter = appmarkadapter;
        position = i;
    }

    @Override
    public void run()
    {
        // Reading at run time means the source comes from whatever item sits at this position 300
        // ms after posting.
        NativeAppDownloader nativeappdownloader = new NativeAppDownloader(((String[])adapter.items.get(position))[2], adapter.callback);
        nativeappdownloader.start2();
    }
}
