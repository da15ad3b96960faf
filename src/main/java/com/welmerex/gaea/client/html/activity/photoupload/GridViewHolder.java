package com.welmerex.gaea.client.html.activity.photoupload;

import android.widget.ImageView;

/** 图片格View保持者 */
class GridViewHolder {

    /** The holder is stored as the cell view's tag. */
    final ImageGridAdapter adapter;

    GridViewHolder(ImageGridAdapter owner) {
        adapter = owner;
    }

    /** 图片 */
    ImageView imageView;
    /** 勾选框 */
    ImageView checkBox;
}
