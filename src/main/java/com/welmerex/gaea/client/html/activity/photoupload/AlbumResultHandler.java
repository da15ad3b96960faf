/*
 * Handles the album screen's result messages: code 1000 only dismisses the progress dialog, while
 * code 2000, from the copy thread or the confirm button, also returns the target directory and
 * ends the upload.
 */
package com.welmerex.gaea.client.html.activity.photoupload;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/** 处理照片复制完成消息 */
final class AlbumResultHandler extends Handler {
    
    final PhotoUploadAbumActivity activity;
    
    AlbumResultHandler(PhotoUploadAbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {

        case 1000:
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            break;

        case 2000:
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            // The directory travels as the "dir" extra on the activity's own launching intent,
            // which is then returned as the RESULT_OK data.
            activity.getIntent().putExtra("dir", activity.targetDir);
            activity.setResult(Activity.RESULT_OK, activity.getIntent());
            activity.finishUpload();
            break;

        default:
            break;
        }
    }

}
