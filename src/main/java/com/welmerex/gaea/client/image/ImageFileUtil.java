package com.welmerex.gaea.client.image;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.welmerex.xloc.locate.Log2;

/**
 * Looks up the files behind the media store's images.
 */
public class ImageFileUtil {

	/**
	 * The file path of the media store image with the given id, or null when there is none. A
	 * value that is not a number is taken as a path already.
	 */
	public static String resolvePath(Context context, String imageId) {
		if (imageId == null) {
			return null;
		}
		try {
			Long.parseLong(imageId);
		} catch (NumberFormatException e) {
			return imageId;
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA },
					MediaStore.Images.Media._ID + "=?", new String[] { imageId }, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			Log2.logInfo("resolvePath(): " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
