/*
 * Holds the URL and TaskCallback of one download; start2 runs a DownloadTask on a new thread,
 * which writes to the path resolveLocalPath returns for that URL and later posts the callback
 * step.
 */
package com.welmerex.gaea.client.nativeapp.network;

import com.welmerex.gaea.client.core.event.BaseEvent;
import com.welmerex.gaea.client.html.activity.TaskCallback;
import com.welmerex.gaea.client.image.AppUtils;

public class NativeAppDownloader
{
  TaskCallback callback;
  String url;

  public NativeAppDownloader(String paramString, TaskCallback paramTaskCallback)
  {
    this.url = paramString;
    this.callback = paramTaskCallback;
  }

  public static String resolveLocalPath(String paramString)
  {
    return BaseEvent.imageCacheRoot + AppUtils.md5(paramString);
  }

  public void start2()
  {
    new Thread(new DownloadTask(this)).start();
  }
}
