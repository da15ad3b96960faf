/* Plain stand-in for the AMap 2D SDK's bitmap descriptor factory (obfuscated name p); not the SDK. */
package com.amap.api.maps2d.model;

import android.graphics.Bitmap;

/** Makes marker images. */
public class p {

	/** An image from a drawable resource id. */
	public static BitmapDescriptor a(int resourceId) {
		return new BitmapDescriptor(resourceId, null);
	}

	/** An image from a bitmap; null when there is no bitmap. */
	public static BitmapDescriptor b(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		return new BitmapDescriptor(0, bitmap);
	}
}
