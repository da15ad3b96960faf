package com.welmerex.gaea.client.html.activity.photoupload;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.BitmapUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 缩略图缓存。按源路径以软引用保存位图；未缓存的图片在子线程中解码（有缩略图文件时解码缩略图，
 * 否则按约100dp见方采样解码源图），完成后在界面线程调用回调。
 */
public class BitmapCache {

    final String tag = getClass().getSimpleName();

    /** key - 源路径, value - 位图的软引用 */
    final Map cache = new ConcurrentHashMap();

    /** 回调在界面线程执行 */
    final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 加载图片并回调 callback.onImageLoaded(imageView, bitmap, path)。
     * @param imageView 显示图片的组件
     * @param thumbPath 缩略图路径，可为null
     * @param path 源路径，也是缓存的键和回调的第一个参数
     * @param callback 加载完成回调
     */
    public void load(final ImageView imageView, final String thumbPath, final String path,
            final ImageLoadCallback callback) {
        if (path == null) {
            return;
        }
        SoftReference ref = (SoftReference) cache.get(path);
        Bitmap cached = (ref != null) ? (Bitmap) ref.get() : null;
        if (cached != null && !cached.isRecycled()) {
            callback.onImageLoaded(imageView, cached, path);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(thumbPath, path);
                if (bitmap != null) {
                    cache.put(path, new SoftReference(bitmap));
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onImageLoaded(imageView, bitmap, path);
                    }
                });
            }
        }.start();
    }

    /** The thumbnail file when it exists, else the source sampled to about 100dp square. */
    Bitmap decode(String thumbPath, String path) {
        int side = AppUtils.dp(100);
        Bitmap bitmap = null;
        if (thumbPath != null && new File(thumbPath).exists()) {
            bitmap = BitmapUtils.decodeFile(thumbPath, side, side);
        }
        if (bitmap == null) {
            bitmap = BitmapUtils.decodeFile(path, side, side);
        }
        return bitmap;
    }
}
