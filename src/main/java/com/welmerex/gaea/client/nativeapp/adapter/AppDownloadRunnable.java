/*
 * Starts a download of one app's entry page, passing the list adapter's callback to the
 * downloader. Each run builds a fresh downloader, so running the task twice starts two downloads.
 */
package com.welmerex.gaea.client.nativeapp.adapter;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.nativeapp.network.NativeAppDownloader;

final class AppDownloadRunnable implements Runnable {

    final AppConfig app;
    final AppListAdapter owner;

    AppDownloadRunnable(AppListAdapter applistadapter, AppConfig appconfig) {
        owner = applistadapter;
        app = appconfig;
    }

    @Override
    public void run()
    {
        NativeAppDownloader nativeappdownloader = new NativeAppDownloader(app.entryPage, owner.callback);
        nativeappdownloader.start2();
    }
}
