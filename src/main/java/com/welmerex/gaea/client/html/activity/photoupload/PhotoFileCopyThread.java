/*
 * Copies each selected photo into the activity's target directory on a background thread, then
 * posts message code 2000 to the activity's handler, which AlbumResultHandler treats as
 * completion. Each copy gets a new timestamp-based name. When the activity's pWidth is nonzero the
 * file goes through ImageUtils.resizeImageFile with that width, and a plain copy is the fallback.
 * Photos with an empty path or a missing file are skipped, and code 2000 is sent even if nothing
 * was copied.
 */
package com.welmerex.gaea.client.html.activity.photoupload;

import android.os.Message;

import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.image.ImageUtils;
import com.welmerex.xloc.locate.Log2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 照片复制处理子线程 */
final class PhotoFileCopyThread extends Thread {
    
    final PhotoUploadAbumActivity activity;
    
    PhotoFileCopyThread(PhotoUploadAbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The shared selectedPhotos list is read by index while this runs, so it must not be
        // cleared or reordered before the 2000 message arrives.
        for (int i = 0; i < PhotoUploadState.selectedPhotos.size(); ++ i) {
            PhotoItem item = (PhotoItem) PhotoUploadState.selectedPhotos.get(i);
            if ((item.path == null) || (item.path.length() <= 0)) {
                continue;
            }
            String fpath = item.path;
            if (fpath != null && (new File(fpath).exists())) {
                StringBuilder sb = new StringBuilder();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                // The name is a millisecond timestamp, one millisecond on for each photo so that
                // copies made within the same millisecond do not overwrite each other.
                String photoName = sdf.format(new Date(System.currentTimeMillis() + i));
                
                String fileName;
                
                // The name gets an underscore and the last 8 characters of the subscriber id, or
                // else of the device id, when that value is longer than 8 characters; a
                // 15-character id gives its characters at indexes 7 to 14.
                if(GlobalConfig.getInstance().subscriberId != null && 
                        GlobalConfig.getInstance().subscriberId.length() > 8){
                    fileName = photoName + "_" + 
                        GlobalConfig.getInstance().subscriberId.
                        substring(GlobalConfig.getInstance().subscriberId.length() - 8)
                        + ".jpg";
                }
                else if(GlobalConfig.getInstance().deviceId != null && 
                        GlobalConfig.getInstance().deviceId.length() > 8){
                    fileName = photoName + "_" + 
                            GlobalConfig.getInstance().deviceId.
                            substring(GlobalConfig.getInstance().deviceId.length() - 8)
                            + ".jpg";
                }
                else{
                    fileName = photoName + ".jpg";
                }
                    
                    // targetDir is joined with no separator added, so it has to end with one.
                    sb.append(activity.targetDir).append(fileName);
                    
                String dstPath = sb.toString();
                
                // A pWidth of 0 copies the file unchanged; otherwise a resize that returns false
                // falls back to a plain copy to the same destination path.
                if (activity.pWidth == 0) {
                    FileUtil.copyFile(fpath, dstPath);
                } else {
                    boolean re = ImageUtils.resizeImageFile(fpath, activity.pWidth, dstPath, true);
                    if (!re) {
                        FileUtil.copyFile(fpath, dstPath);
                    }
                }
            }
        }
        Log2.logDebug("file copy end");
        Message resultMsg = new Message();
        resultMsg.what = 2000;
        activity.handler.sendMessage(resultMsg);
    }

}
