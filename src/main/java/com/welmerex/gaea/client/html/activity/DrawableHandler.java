/*
 * Handler that passes a loaded thumbnail to its callback, together with the url it was built for.
 * It runs on the looper of the thread that created it, so the callback runs there too.
 */
package com.welmerex.gaea.client.html.activity;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

final class DrawableHandler
  extends Handler
{
  final ThumbnailLoader loader;
  final ImageLoadCallback callback;
  final String url;
  
  DrawableHandler(ThumbnailLoader paramThumbnailLoader, ImageLoadCallback paramImageLoadCallback, String paramString)
  {
    this.loader = paramThumbnailLoader;
    this.callback = paramImageLoadCallback;
    this.url = paramString;
  }
  
  public void handleMessage(Message paramMessage)
  {
    // The message's obj must be a Drawable or null; anything else throws ClassCastException.
    this.callback.onImageLoaded((Drawable)paramMessage.obj, this.url);
  }
}
