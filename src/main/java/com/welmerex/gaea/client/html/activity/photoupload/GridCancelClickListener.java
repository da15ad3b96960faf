/*
 * Cancel clears the shared PhotoUploadState.enabled flag before closing the selection screen, so
 * code reading that flag can tell a cancel from a confirm.
 */
package com.welmerex.gaea.client.html.activity.photoupload;

import android.view.View;

/** 取消按钮单击事件监听器 */
final class GridCancelClickListener implements View.OnClickListener {
    
    final ImageGridActivity activity;
    
    GridCancelClickListener(ImageGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PhotoUploadState.enabled = false;
        activity.finishSelection();
    }
    
}
