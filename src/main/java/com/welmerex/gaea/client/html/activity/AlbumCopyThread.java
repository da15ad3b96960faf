/*
 * Copies each image the activity has selected into its save directory under a timestamped name,
 * then tells the activity it is done. Each stored entry is resolved to a file path, and entries
 * that resolve to null or to a missing file are skipped. With compressQuality 0 the file is copied
 * as it is; otherwise ImageUtils.resizeImageFile writes the output, and a plain copy is made when
 * it returns false. Message 2000 goes to the activity's handler after the loop, even when nothing
 * was copied.
 */
package com.welmerex.gaea.client.html.activity;

import android.os.Message;

import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.image.ImageFileUtil;
import com.welmerex.gaea.client.image.ImageUtils;
import com.welmerex.xloc.locate.Log2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

final class AlbumCopyThread
  extends Thread
{
  final CameraAlbumActivity activity;
  
  AlbumCopyThread(CameraAlbumActivity paramCameraAlbumActivity)
  {
    this.activity = paramCameraAlbumActivity;
  }
  
  public void run()
  {
    for (int i = 0; i < this.activity.selectedImages.size(); i++)
    {
      String str2 = ImageFileUtil.resolvePath(this.activity, (String)this.activity.selectedImages.get(i));
      if ((str2 != null) && (new File(str2).exists()))
      {
        StringBuilder localStringBuilder = new StringBuilder();
        // Millisecond timestamp, e.g. 20240102030405123, one millisecond on for each copy so that
        // copies made within the same millisecond do not land on one path.
        String localTime = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis() + i));
        String str4;
        // the file name ends with the last 8 characters of the subscriber id, else of the device id
        if ((GlobalConfig.getInstance().subscriberId != null) && (GlobalConfig.getInstance().subscriberId.length() > 8)) {
          // Exactly 8 characters does not pass the length check, so an id of length 8 adds no
          // suffix; an id of 15 characters keeps characters 7 to 14.
          str4 = localTime + "_" + GlobalConfig.getInstance().subscriberId.substring(GlobalConfig.getInstance().subscriberId.length() - 8) + ".jpg";
        } else if ((GlobalConfig.getInstance().deviceId != null) && (GlobalConfig.getInstance().deviceId.length() > 8)) {
          str4 = localTime + "_" + GlobalConfig.getInstance().deviceId.substring(GlobalConfig.getInstance().deviceId.length() - 8) + ".jpg";
        } else {
          str4 = localTime + ".jpg";
        }
        // The file name is appended straight after saveDir, so saveDir must already end with a
        // path separator.
        String str1 = localStringBuilder.append(this.activity.saveDir).append(str4).toString();
        if (this.activity.compressQuality == 0) {
          FileUtil.copyFile(str2, str1);
        } else if (!ImageUtils.resizeImageFile(str2, this.activity.compressQuality, str1, true)) {
          FileUtil.copyFile(str2, str1);
        }
      }
    }
    Log2.logDebug("file copy end");
    // The message is sent from this worker thread and handled on the handler's own thread.
    Message localMessage = new Message();
    localMessage.what = 2000;
    this.activity.handler.sendMessage(localMessage);
  }
}
