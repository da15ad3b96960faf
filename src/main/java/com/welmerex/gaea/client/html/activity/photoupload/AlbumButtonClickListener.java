/*
 * Click handler that only forwards the click to the owning activity's copyPhotos method and keeps
 * no state of its own.
 */
package com.welmerex.gaea.client.html.activity.photoupload;

import android.view.View;

/**
 * 点击后开始复制所选照片的监听器。
 */
final class AlbumButtonClickListener implements View.OnClickListener {
    
    final PhotoUploadAbumActivity activity;
    
    AlbumButtonClickListener(PhotoUploadAbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.copyPhotos();
    }
    
}
