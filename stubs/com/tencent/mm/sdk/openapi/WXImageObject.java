/* Plain stand-in for the old WeChat SDK's WXImageObject; not the SDK. */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** Image content of a message: the image as PNG bytes, or a link to it. */
public class WXImageObject implements WXMediaMessage.IMediaObject {

	public byte[] imageData;
	public String imageUrl;

	public WXImageObject() {
	}

	/** Keeps the image as PNG bytes, so the caller may recycle the bitmap afterwards. */
	public WXImageObject(Bitmap bitmap) {
		if (bitmap != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			imageData = out.toByteArray();
		}
	}
}
