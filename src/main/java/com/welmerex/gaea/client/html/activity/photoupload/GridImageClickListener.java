package com.welmerex.gaea.client.html.activity.photoupload;

import android.content.Intent;
import android.view.View;

import com.welmerex.gaea.client.html.activity.CameraPreviewActivity;

/** 点击图片：从该图片起全屏预览当前列表，可在预览中选择 */
final class GridImageClickListener implements View.OnClickListener {

    final ImageGridAdapter adapter;
    final int position;

    GridImageClickListener(ImageGridAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    /**
     * Without a "path" extra the preview shows PhotoUploadState.currentPhotos, the list this
     * adapter shows, starting at the tapped one.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.activity, CameraPreviewActivity.class);
        intent.putExtra("position", position);
        adapter.activity.startActivity(intent);
    }

}
