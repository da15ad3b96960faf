/*
 * Background thread that decodes the preview image at one index when its state is unloadedTag,
 * marks it loaded and asks the activity to refresh.
 */
package com.welmerex.gaea.client.html.activity;

class ImageLoadThread
  extends Thread
{
  final CameraPreviewActivity activity;
  int index;
  
  public ImageLoadThread(CameraPreviewActivity paramCameraPreviewActivity, int paramInt)
  {
    this.activity = paramCameraPreviewActivity;
    this.index = paramInt;
  }
  
  public void run()
  {
    if (this.activity.images != null)
    {
      PreviewItem file = (PreviewItem)this.activity.images.get(this.index);
      if ((file != null) && 
        (file.getState().equals(CameraPreviewActivity.unloadedTag)))
      {
        // loadBitmap returns null on failure, and the state is still set to loadedTag afterwards.
        file.setBitmap(BitmapCache.loadBitmap(((PreviewItem)this.activity.images.get(this.index)).getPath()));
        file.setState(CameraPreviewActivity.loadedTag);
      }
      // The refresh runs whenever the list exists, even if nothing was loaded.
      this.activity.refreshImages();
    }
  }
}
