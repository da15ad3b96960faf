package com.welmerex.gaea.client.html.activity.photoupload;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

/** 图片格缩略图加载回调，验证tag、设置图片 */
final class GridImageLoadCallback implements ImageLoadCallback {

    final ImageGridAdapter adapter;

    GridImageLoadCallback(ImageGridAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * params[0] is the path the cell was bound to when the load began; a cell reused for another
     * photo carries a newer tag, and the late bitmap is dropped.
     */
    @Override
    public void onImageLoaded(ImageView imageView, Bitmap bitmap,
            Object... params) {
        if (imageView != null && bitmap != null) {
            String bindedPath = (String) params[0];
            String tag = (String) imageView.getTag();
            if (bindedPath != null && bindedPath.equals(tag)) {
                imageView.setImageBitmap(bitmap);
            } else {
                Log.e(adapter.tag, "callback, bmp not match");
            }
        } else {
            Log.e(adapter.tag, "callback, bmp null");
        }
    }
}
