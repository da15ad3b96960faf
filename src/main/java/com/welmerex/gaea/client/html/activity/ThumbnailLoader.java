/*
 * Loads album thumbnails. loadImage returns a drawable from a path-keyed cache of soft references.
 * On a miss it returns null and starts an ImageDownloadThread, whose result reaches the caller's
 * callback through a DrawableHandler. loadThumbnail first asks MediaStore for the micro thumbnail
 * of the image id. If that fails, it decodes the file at path with a sample size from BitmapUtils.
 */
package com.welmerex.gaea.client.html.activity;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;

import com.welmerex.gaea.client.image.BitmapUtils;
import com.welmerex.xloc.locate.Log2;

import java.io.FileInputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

class ThumbnailLoader {

	public ThumbnailLoader(CameraAlbumActivity cameraAlbumActivity) {
		this.activity = cameraAlbumActivity;
		cache = new HashMap();
	}
	final CameraAlbumActivity activity;

	/**
	 * Maps a path to a SoftReference of its Drawable; the collector may clear the referent under
	 * memory pressure.
	 */
	HashMap cache;


	public Drawable loadThumbnail(String path,String image_id) {

		BitmapFactory.Options opts = new BitmapFactory.Options();
		Bitmap bm = null;
		ContentResolver cr = activity.getContentResolver();
		try{
			 bm = MediaStore.Images.Thumbnails.getThumbnail(cr, Long
					.parseLong(image_id), MediaStore.Images.Thumbnails.MICRO_KIND, opts);
		}catch(OutOfMemoryError e)
		{
			Log2.logInfo("=====加载图片失败内存溢出====");
		}
		

		// Also taken after an OutOfMemoryError in the MediaStore call, since bm stays null.
		if (bm == null) {
			Log2.logInfo("加载原图 path="+path+" id ="+image_id);
			try {
				// The first pass reads only the image bounds into opts, which computeSampleSize
				// needs before the real decode.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opts);
				int width = -1;
				int height = 10000;
					opts.inSampleSize = BitmapUtils.computeSampleSize(opts,
							width, height);
				
				
				opts.inJustDecodeBounds = false;
				FileInputStream fis = new FileInputStream(path);
				try {
					bm = BitmapFactory.decodeFileDescriptor(
							fis.getFD(), null,
							opts);
				} finally {
					fis.close();
				}
			} catch (Exception ex) {
				Log2.logInfo("=====加载图片失败====");
				ex.printStackTrace();
			}
		}
		// If both attempts fail, the drawable wraps a null bitmap.
		return  new BitmapDrawable(bm);
	}

	public Drawable loadImage(String path,String imageId, ImageLoadCallback imageLoadCallback) {
		if(cache.containsKey(path))
		{
			SoftReference ref = (SoftReference)cache.get(path);
			Drawable d = (Drawable)ref.get();
			// A cleared reference falls through to a fresh load.
			if (d != null)
				return d;
		}
		DrawableHandler handler = new DrawableHandler(this, imageLoadCallback, path);
		
		ImageDownloadThread t = new ImageDownloadThread(this,path, imageId, handler);
		t.start();
		return null;
	}

	
}
