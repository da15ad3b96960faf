package com.welmerex.gaea.client.html.activity.photoupload;

import android.view.View;

import com.welmerex.gaea.client.image.AppUtils;

import java.util.Iterator;

/** 勾选框单击监听器：选择或取消选择一张图片 */
final class GridCheckBoxClickListener implements View.OnClickListener {

    final ImageGridAdapter adapter;
    final int position;
    final PhotoItem item;
    final GridViewHolder holder;

    GridCheckBoxClickListener(ImageGridAdapter adapter, int position, PhotoItem item,
            GridViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.item = item;
        this.holder = holder;
    }

    /**
     * Deselecting is always allowed. Selecting at the limit (maxSelectCount) only sends message 0
     * to the adapter's handler, which shows the limit toast. Each change updates the check mark,
     * selectedPhotos and selectedCount, then tells the selection listener.
     */
    @Override
    public void onClick(View v) {
        if (item.selected) {
            item.selected = false;
            for (Iterator iterator = PhotoUploadState.selectedPhotos.iterator(); iterator.hasNext();) {
                PhotoItem photo = (PhotoItem) iterator.next();
                if (photo != null && photo.path != null && photo.path.equals(item.path)) {
                    iterator.remove();
                }
            }
            PhotoUploadState.selectedCount = PhotoUploadState.selectedPhotos.size();
            holder.checkBox.setImageResource(AppUtils.getResourceId(adapter.activity,
                    "R.drawable.exmobi_photo_album_noselect"));
        } else {
            if (PhotoUploadState.selectedPhotos.size() >= PhotoUploadState.maxSelectCount) {
                if (adapter.handler != null) {
                    adapter.handler.sendEmptyMessage(0);
                }
                return;
            }
            item.selected = true;
            PhotoUploadState.selectedPhotos.add(item);
            PhotoUploadState.selectedCount = PhotoUploadState.selectedPhotos.size();
            holder.checkBox.setImageResource(AppUtils.getResourceId(adapter.activity,
                    "R.drawable.exmobi_photo_album_selected"));
        }
        if (adapter.selectionListener != null) {
            adapter.selectionListener.onSelectionChanged(PhotoUploadState.selectedPhotos.size());
        }
    }

}
