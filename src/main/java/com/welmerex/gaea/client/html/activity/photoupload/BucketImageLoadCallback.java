/*
 * Receives thumbnails loaded for album rows and shows one only when params[0], the path bound when
 * the load was requested, still equals the ImageView's tag. In every other case, including a null
 * view or bitmap, it only logs.
 */
package com.welmerex.gaea.client.html.activity.photoupload;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

/** bucket缩略图加载回调，验证tag、设置图片 */
final class BucketImageLoadCallback implements ImageLoadCallback {

    final AlbumBucketAdapter adapter;
    
    BucketImageLoadCallback(AlbumBucketAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onImageLoaded(ImageView imageView, Bitmap bitmap, 
            Object... params) {
        if (imageView != null && bitmap != null) {
            // AlbumBucketAdapter passes the photo's source path as this first parameter.
            String bindedPath = (String)params[0];
            String tag = (String)imageView.getTag();
            if(bindedPath != null && bindedPath.equals(tag)) {
                imageView.setImageBitmap(bitmap);
            } else {
                Log.e(adapter.tag, "callback, bmp not match");
            }
        } else {
            Log.e(this.adapter.tag, "callback, bmp null");
        }
    }
}
