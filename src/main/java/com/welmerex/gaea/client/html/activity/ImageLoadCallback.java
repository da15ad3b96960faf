/*
 * A callback that receives a loaded Drawable together with the URL it was loaded from.
 */
package com.welmerex.gaea.client.html.activity;

import android.graphics.drawable.Drawable;

interface ImageLoadCallback {
	
	public void onImageLoaded(Drawable drawable, String imageUrl);
	
}
