/*
 * Decodes the image file at fullPath, inserts it into the device's media store images, then
 * broadcasts a media-scan request for the external storage directory. Nothing happens when the
 * file cannot be decoded, and no broadcast is sent when the insert returns null.
 */
package com.welmerex.gaea.client.html.js;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.welmerex.gaea.client.base.GaeaMain;

final class SaveToAlbumTask implements Runnable {
    final JSUtil jsUtil;
    final String fullPath;
    
    SaveToAlbumTask(JSUtil jsutil, String fullPath){
        this.jsUtil = jsutil;
        this.fullPath = fullPath;
    }
    
    @Override
    public void run(){
        // android底层直接读取bitmap信息
        Bitmap bitmap = BitmapFactory.decodeFile(fullPath);
        if (bitmap != null) {
            // The image is inserted with an empty title and an empty description.
            String url = MediaStore.Images.Media.insertImage(GaeaMain.appContext.getContentResolver(),bitmap, "","");
            if(url != null){
                // 广播通知
                GaeaMain.appContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://"+ Environment.getExternalStorageDirectory())));
            }
        }
    }
}
