/*
 * Holds the three child views of one album row so AlbumBucketAdapter can rebind a reused row
 * without searching its layout again.
 */
package com.welmerex.gaea.client.html.activity.photoupload;

import android.widget.ImageView;
import android.widget.TextView;

/** 相册项View保持者 */
class AlbumBucketViewHolder {
    
    final AlbumBucketAdapter adapter;
    
    AlbumBucketViewHolder(AlbumBucketAdapter owner) {
        adapter = owner;
    }
    
    /** 相册缩略图 */
    ImageView thumbnail;
    /** 名称 */
    TextView nameView;
    /** 是否被选中 */
    ImageView selectedIcon;
}
