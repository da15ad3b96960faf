/*
 * A tap on a grid cell only asks the grid adapter to redraw, which rebinds every checkbox icon
 * from its PhotoItem.selected flag.
 */
package com.welmerex.gaea.client.html.activity.photoupload;

import android.view.View;
import android.widget.AdapterView;

/** 列表项单击监听器 */
final class GridItemClickListener implements AdapterView.OnItemClickListener {
    
    final ImageGridActivity activity;
    
    GridItemClickListener(ImageGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        activity.adapter.notifyDataSetChanged();
    }
    
}
