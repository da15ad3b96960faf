/*
 * Starts a download of one app's entry page for the category app list, handing the adapter's
 * asyncLoader to the downloader. A new downloader is created on every run.
 */
package com.welmerex.gaea.client.nativeapp.adapter;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.nativeapp.network.NativeAppDownloader;

final class AppDownloadTask implements Runnable {

    final CategoryAppAdapter adapter;
    final AppConfig app;

    AppDownloadTask(CategoryAppAdapter categoryappadapter, AppConfig appconfig) {
        adapter = categoryappadapter;
        app = appconfig;
    }

    @Override
    public void run()
    {
        NativeAppDownloader nativeappdownloader = new NativeAppDownloader(app.entryPage, adapter.asyncLoader);
        nativeappdownloader.start2();
    }
}
