/* Plain stand-in for the AMap 2D SDK's BitmapDescriptor; not the SDK. */
package com.amap.api.maps2d.model;

import android.graphics.Bitmap;

/** A marker image: a drawable resource id or a bitmap, as given. */
public class BitmapDescriptor {

	public final int resourceId;
	public final Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}
}
