/*
 * Toggles one image path in the album's selection set on each click and keeps selectedCount in
 * step with it. A new selection is refused with a toast once maxCount is reached. After every
 * change the adapter is notified.
 */
package com.welmerex.gaea.client.html.activity;

import android.widget.Toast;

import com.welmerex.gaea.client.config.ThemeManager;

final class SelectClickListener implements android.view.View.OnClickListener {

    /** the image preview which is triggered by the click event */
	final CameraAlbumAdapter holder;
	/** 图片保存地址 */
    final String imageKey;

 
    SelectClickListener(CameraAlbumAdapter ch,String filepath){
    	holder = ch;
    	imageKey = filepath;
    }
    
    @Override
    public void onClick(android.view.View v) {
		// A path that is already selected is removed, and the counter drops by one.
		if (holder.activity.selectedImages.contains(imageKey)) {
			holder.activity.selectedImages.remove(imageKey);
			holder.activity.selectedCount--;
		} else {
			// Either the set size or the counter reaching maxCount blocks the click; for example,
			// with maxCount 3 and three images selected, a fourth click shows the limit text with
			// 3 in it and returns without a refresh.
			if (holder.activity.selectedImages.size() >= holder.activity.maxCount
					|| holder.activity.selectedCount >= holder.activity.maxCount) {
				String str=ThemeManager
						.localizeText("exmobi_cameraalbum_canselect", holder.activity)
						+ holder.activity.maxCount
						+ ThemeManager.localizeText("exmobi_cameraalbum_image",
								holder.activity);
				Toast.makeText(holder.activity, str,
						Toast.LENGTH_LONG).show();
				return;
			}
			holder.activity.selectedCount++;
			holder.activity.selectedImages.add(imageKey);
		}
		// Notifying the adapter redraws the bound grid views with the new selection.
		holder.notifyDataSetChanged();
    }
}
