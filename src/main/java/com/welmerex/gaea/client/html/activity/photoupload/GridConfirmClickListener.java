/*
 * Confirm closes the selection screen through finishSelection and, unlike the cancel listener,
 * leaves PhotoUploadState.enabled untouched.
 */
package com.welmerex.gaea.client.html.activity.photoupload;

import android.view.View;

/** 点击确认按钮处理 */
final class GridConfirmClickListener implements View.OnClickListener {
    
    final ImageGridActivity activity;
    
    GridConfirmClickListener(ImageGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finishSelection();
    }
    
}
