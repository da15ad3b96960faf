/*
 * Worker-thread body started by NativeAppDownloader.start2 that copies the downloader's URL into a
 * file under BaseEvent.imageCacheRoot named by the MD5 of the URL, the same path resolveLocalPath
 * gives. After a full copy it records that key and path in SystemImageCache and posts a
 * DownloadCompletedTask to AppUtils.handler 10 ms later. Any exception is printed and ends the run
 * before those two steps.
 */
package com.welmerex.gaea.client.nativeapp.network;

import com.welmerex.gaea.client.core.event.BaseEvent;
import com.welmerex.gaea.client.html.view.SystemImageCache;
import com.welmerex.gaea.client.image.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

final class DownloadTask
  implements Runnable
{
  final NativeAppDownloader downloader;

  DownloadTask(NativeAppDownloader paramNativeAppDownloader)
  {
    this.downloader = paramNativeAppDownloader;
  }

  public final void run()
  {
    FileOutputStream localFileOutputStream = null;
    String str = BaseEvent.imageCacheRoot + AppUtils.md5(this.downloader.url);
    InputStream localInputStream = null;
    try
    {
      localInputStream = new URL(this.downloader.url).openConnection().getInputStream();
      File localFile = new File(str);
      // Any earlier file at this path is removed and a new empty one created.
      if (localFile.exists())
        localFile.delete();
      localFile.createNewFile();
      localFileOutputStream = new FileOutputStream(localFile);
      byte[] arrayOfByte = new byte[1024];
      while (true)
      {
        int i = localInputStream.read(arrayOfByte);
        // read returns -1 at the end of the stream; a zero count also stops the loop.
        if (i <= 0)
          break;
        localFileOutputStream.write(arrayOfByte, 0, i);
      }
      SystemImageCache.getInstance().saveImgInfoCache(AppUtils.md5(this.downloader.url), str);
      AppUtils.handler.postDelayed(new DownloadCompletedTask(this), 10L);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    finally
    {
      try
      {
        if (localInputStream != null)
          localInputStream.close();
        if (localFileOutputStream != null)
          localFileOutputStream.close();
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
  }
}
