/*
 * Opens ImageGridActivity for the tapped album, passing the activity's width and its left, right
 * and center text colors and font sizes as int extras, together with that album's photo list.
 */
package com.welmerex.gaea.client.html.activity.photoupload;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.io.Serializable;

/**
 * 监听用户单击相册列表某项的事件监听器。 点击进入图片选择页面。
 */
final class AlbumItemClickListener implements AdapterView.OnItemClickListener {
    
    final PhotoUploadAbumActivity activity;
    
    AlbumItemClickListener(PhotoUploadAbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        Intent intent = new Intent(activity, ImageGridActivity.class);
        /* 传递屏幕属性 */
        Bundle bd = new Bundle();
        bd.putInt("pwidth", activity.pWidth);
        bd.putInt("leftextcolor", activity.leftTextColor);
        bd.putInt("rightextcolor", activity.rightTextColor);
        bd.putInt("centertextcolor", activity.centerTextColor);
        bd.putInt("leftfontsize", activity.leftFontSize);
        bd.putInt("rightfontsize", activity.rightFontSize);
        bd.putInt("centerfontsize", activity.centerFontSize);
        intent.putExtras(bd);
        /* 传递图片列表 */
        intent.putExtra("imagelist", (Serializable)((PhotoBucket) activity.buckets.get(position)).photos);
        // The photo list sent above is the bucket's own list cast to Serializable, which relies on
        // PhotoItem being Serializable and on the list being an ArrayList as PhotoAlbumLoader
        // builds it.
        activity.startActivity(intent);
    }

}
