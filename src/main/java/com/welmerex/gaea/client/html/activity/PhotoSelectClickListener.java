/*
 * Toggles whether the photo shown in the preview is selected for upload. It keeps shared static
 * state in PhotoUploadState in step: the item's selected flag, the selectedPhotos list and the
 * selectedCount number, along with the preview's indicator image. Photos are matched by path, so
 * the same path is not added twice. Below maxSelectCount a tap flips the flag. Once the list holds
 * maxSelectCount items, a tap can only deselect, and tapping an unselected photo shows a toast
 * naming the limit.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;
import android.widget.Toast;

import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.html.activity.photoupload.PhotoItem;
import com.welmerex.gaea.client.html.activity.photoupload.PhotoUploadState;
import com.welmerex.gaea.client.image.AppUtils;

import java.util.Iterator;

final class PhotoSelectClickListener implements View.OnClickListener {
	
	final CameraPreviewActivity activity;
	

	PhotoSelectClickListener(CameraPreviewActivity cameraPreviewActivity) {
		super();
		this.activity = cameraPreviewActivity;
	}

	@Override
	public void onClick(View v) {

		// 选择或取消选择
		PhotoItem item = (PhotoItem) PhotoUploadState.currentPhotos.get(activity.currentIndex);
		String id = ((PhotoItem) PhotoUploadState.currentPhotos.get(activity.currentIndex)).path;
		// Both the list size and the counter must be under the limit; e.g. with a limit of 9, 8
		// items and a count of 8, a tap may still select.
		if (PhotoUploadState.selectedPhotos.size() < PhotoUploadState.maxSelectCount
				&& PhotoUploadState.selectedCount < PhotoUploadState.maxSelectCount) {
			item.selected = !item.selected;
			if (item.selected) {

				// 已选中同一路径的照片时不重复添加
				for (Iterator iterator = PhotoUploadState.selectedPhotos
						.iterator(); iterator.hasNext();) {
					PhotoItem currentItem = (PhotoItem) iterator.next();
					if (currentItem != null && currentItem.path != null) {

						if (currentItem.path.equals(id)) {
							return;
						}
					}

				}

				activity.selectIndicator.setImageResource(AppUtils.getResourceId(this.activity,"R.drawable.exmobi_photo_preview_selected"));
				
				PhotoUploadState.selectedPhotos.add(item);
				PhotoUploadState.selectedCount = PhotoUploadState.selectedCount + 1;
			} else {
				// On deselect the count drops first, then the first item with a matching path is
				// removed; returning straight after remove means the loop never continues over the
				// changed list.
				if (!item.selected) {
					activity.selectIndicator.setImageResource(AppUtils.getResourceId(this.activity,"R.drawable.exmobi_photo_preview_noselect"));
				
					PhotoUploadState.selectedCount = PhotoUploadState.selectedCount - 1;

					for (Iterator iterator = PhotoUploadState.selectedPhotos
							.iterator(); iterator.hasNext();) {
						PhotoItem currentItem = (PhotoItem) iterator.next();
						if (currentItem != null && currentItem.path != null) {

							if (currentItem.path.equals(id)) {
								PhotoUploadState.selectedPhotos.remove(currentItem);
								return;
							}
						}

					}
				}
			}
		} else {
			// Reached when either the list size or the counter is at the limit; only a full list
			// gets a response here.
			if (PhotoUploadState.selectedPhotos.size() >= PhotoUploadState.maxSelectCount) {
				if (item.selected) {
					item.selected = !item.selected;
					activity.selectIndicator.setImageResource(AppUtils.getResourceId(this.activity,"R.drawable.exmobi_photo_preview_noselect"));
					PhotoUploadState.selectedCount = PhotoUploadState.selectedCount - 1;

					for (Iterator iterator = PhotoUploadState.selectedPhotos
							.iterator(); iterator.hasNext();) {
						PhotoItem currentItem = (PhotoItem) iterator.next();
						if (currentItem != null && currentItem.path != null) {

							if (currentItem.path.equals(id)) {
								PhotoUploadState.selectedPhotos.remove(currentItem);
								return;
							}
						}

					}

					return;
				} else {
					// The toast text is two localized pieces with the limit number between them.
					Toast.makeText(
							activity,
							ThemeManager.localizeText("exmobi_cameraalbum_canselect", this.activity)
									+ PhotoUploadState.maxSelectCount
									+ ThemeManager.localizeText("exmobi_cameraalbum_image", this.activity),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

}
