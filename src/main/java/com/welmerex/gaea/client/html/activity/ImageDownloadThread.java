/*
 * Background thread that loads one thumbnail through the loader, caches it under its url and posts
 * it to a handler as message 0 with the drawable as obj.
 */
package com.welmerex.gaea.client.html.activity;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;

final class ImageDownloadThread
  extends Thread
{
  final ThumbnailLoader loader;
  final String url;
  final String path;
  final Handler handler;
  
  ImageDownloadThread(ThumbnailLoader paramThumbnailLoader, String paramString1, String paramString2, Handler paramHandler)
  {
    this.loader = paramThumbnailLoader;
    this.url = paramString1;
    this.path = paramString2;
    this.handler = paramHandler;
  }
  
  public void run()
  {
    Drawable localDrawable = this.loader.loadThumbnail(this.url, this.path);
    // The cache entry is written before the message is sent, so a lookup made after the callback
    // finds it; the soft reference can still be cleared by garbage collection, so readers must
    // check for null.
    this.loader.cache.put(this.url, new SoftReference(localDrawable));
    Message localMessage = this.handler.obtainMessage(0, localDrawable);
    this.handler.sendMessage(localMessage);
  }
}
