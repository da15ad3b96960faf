package com.welmerex.gaea.client.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welmerex.xloc.locate.Log2;

/**
 * Decodes image files at a reduced size for thumbnails and previews.
 */
public class BitmapUtils {

	/**
	 * Picks a BitmapFactory sample size for an image whose bounds are in options. minSideLength
	 * asks that the shorter side stays at least that long and maxNumOfPixels that the result holds
	 * no more pixels than that; -1 leaves either out. Sizes up to 8 are powers of two, larger ones
	 * multiples of 8. For example 4000x3000 with (-1, 10000) gives 64.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength,
			int maxNumOfPixels) {
		double width = options.outWidth;
		double height = options.outHeight;
		int byPixels = 1;
		if (maxNumOfPixels > 0) {
			byPixels = (int) Math.ceil(Math.sqrt(width * height / maxNumOfPixels));
		}
		int bySide = 128;
		if (minSideLength > 0) {
			bySide = (int) Math.min(Math.floor(width / minSideLength), Math.floor(height / minSideLength));
		}
		int sample;
		if (maxNumOfPixels <= 0 && minSideLength <= 0) {
			sample = 1;
		} else if (minSideLength <= 0 || bySide < byPixels) {
			sample = byPixels;
		} else {
			sample = bySide;
		}
		if (sample <= 8) {
			int power = 1;
			while (power < sample) {
				power <<= 1;
			}
			return power;
		}
		return (sample + 7) / 8 * 8;
	}

	/**
	 * Decodes the file sampled down to about width x height pixels; null when the file is missing
	 * or cannot be decoded.
	 */
	public static Bitmap decodeFile(String path, int width, int height) {
		if (path == null) {
			return null;
		}
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			if (opts.outWidth <= 0 || opts.outHeight <= 0) {
				return null;
			}
			opts.inSampleSize = computeSampleSize(opts, -1, width * height);
			opts.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			Log2.logInfo("decodeFile(): out of memory for " + path);
			return null;
		}
	}
}
