/*
 * Runnable that DownloadTask posts to AppUtils.handler once a download has been written; it calls
 * remove(null) on the downloader's TaskCallback.
 */
package com.welmerex.gaea.client.nativeapp.network;

final class DownloadCompletedTask
  implements Runnable
{
  final DownloadTask task;

  DownloadCompletedTask(DownloadTask paramDownloadTask)
  {
    this.task = paramDownloadTask;
  }

  public final void run()
  {
    this.task.downloader.callback.remove(null);
  }
}
