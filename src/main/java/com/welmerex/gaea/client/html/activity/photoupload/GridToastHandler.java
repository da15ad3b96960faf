/*
 * On message code 0, shows a long toast built from two localized strings around
 * PhotoUploadState.maxSelectCount; it ignores every other code. Because this is a Handler, code on
 * another thread can post the message and the toast is shown on the handler's thread.
 */
package com.welmerex.gaea.client.html.activity.photoupload;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.welmerex.gaea.client.config.ThemeManager;

/** 提示吐司消息处理器 */
final class GridToastHandler extends Handler {
    
    final ImageGridActivity activity;
    
    GridToastHandler(ImageGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            Toast.makeText(
                    activity,
                    ThemeManager.localizeText("exmobi_cameraalbum_canselect", 
                            activity) + PhotoUploadState.maxSelectCount +
                            ThemeManager.localizeText("exmobi_cameraalbum_image", 
                                    activity), 
                                    Toast.LENGTH_LONG).show();
            break;
        default:
            break;
        }
    }

}
