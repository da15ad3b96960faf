/*
 * On click, posts message code 2000 to the activity's handler, the same code PhotoFileCopyThread
 * sends when copying ends, so confirming takes the same finishing path in AlbumResultHandler.
 */
package com.welmerex.gaea.client.html.activity.photoupload;

import android.os.Message;
import android.view.View;

/**
 * 点击后向界面发送完成消息的监听器。
 */
final class AlbumConfirmClickListener implements View.OnClickListener {
    
    final PhotoUploadAbumActivity activity;
    
    AlbumConfirmClickListener(PhotoUploadAbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        Message resultMsg = new Message();
        resultMsg.what = 2000;
        activity.handler.sendMessage(resultMsg);
    }   
    
}
