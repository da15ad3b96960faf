/*
 * Puts a thumbnail loaded in the background into the album grid view whose tag equals the image
 * URL; if no view carries that tag any more, the image is dropped.
 */
package com.welmerex.gaea.client.html.activity;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

final class ThumbnailCallback implements ImageLoadCallback {

	final CameraAlbumAdapter holder;
	
	ThumbnailCallback(CameraAlbumAdapter ch){
		holder = ch;
	}

	/**
	 * 将异步加载回来的图片显示在对应的view中
	 */
	@Override
	public void onImageLoaded(Drawable imageDrawable, String imageUrl) {
		ImageView t = (ImageView) holder.activity.albumGrid.
				findViewWithTag(imageUrl);
		if (t != null) {
			t.setImageDrawable(imageDrawable);
		}
	}

}
