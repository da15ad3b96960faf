package com.welmerex.gaea.client.html.activity.photoupload;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** 图片加载完成回调 */
public interface ImageLoadCallback {
    /** 图标显示加载回调
     * @param imageView  需要显示图片的组件
     * @param bitmap  加载出的图片
     * @param params  调用时传入的参数，第一个参数为绑定的图片路径
     */
    public void onImageLoaded(ImageView imageView, Bitmap bitmap, Object... params);
    
}
