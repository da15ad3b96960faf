/*
 * Decodes each captured frame into photoBitmap on the ContinueCameraActivity, rotating it and,
 * when maxSize is set, downsampling it, then derives a rotated 48x48 thumbnail for thumbView. All
 * state is shared through the activity's fields. The preview, the capture button and the
 * orientation listener are restored at the end of every callback.
 */
package com.welmerex.gaea.client.html.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.widget.ImageView;

import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.image.ImageUtils;
import com.welmerex.xloc.locate.Log2;

final class ContinuePictureCallback implements Camera.PictureCallback {
	
	final ContinueCameraActivity activity;
	
	ContinuePictureCallback (ContinueCameraActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// Counted before the null check, so a callback with no data still increments captureCount.
		activity.captureCount++;
		BitmapFactory.Options options = new BitmapFactory.Options();
		Matrix mat = new Matrix();
		if (null != data) {
			mat.reset();
			// Front-facing captures rotate by the negated photoRotation, and all others by
			// photoRotation as is.
			if (activity.cameraFacing.equals("FRONT"))
				mat.postRotate(-activity.photoRotation);
			else
				mat.postRotate(activity.photoRotation);
			try {
				// A maxSize of 0 skips the bounds pass, so the decode below runs with default
				// options at full size.
				if (activity.maxSize != 0) {
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(data, 0, data.length,
							options);
					// Integer division of the short side by maxSize: a 3000x4000 frame with
					// maxSize 800 gives 3000/800 = 3, and results of 0 or 1 become 1.
					options.inSampleSize = Math.min(options.outWidth,
							options.outHeight) / activity.maxSize;// 取短边/最大尺寸的值作为缩小倍数
					if (options.inSampleSize <= 1) {
						options.inSampleSize = 1;
					}
					options.inJustDecodeBounds = false;
					options.inDensity = GlobalConfig.getInstance()
							.densityDpi;
				}
				activity.photoBitmap = BitmapFactory.decodeByteArray(data, 0,
						data.length, options);
				if (null != activity.photoBitmap) {
					Log2.logInfo("camera photoBitmap width = " + activity.photoBitmap.getWidth());
					Log2.logInfo("camera photoBitmap height = " + activity.photoBitmap.getHeight());
					int w = activity.photoBitmap.getWidth();
					int h = activity.photoBitmap.getHeight();
					activity.photoBitmap = Bitmap.createBitmap(activity.photoBitmap, 0, 0, w, h, mat, true);
				}
			} catch (OutOfMemoryError e) {
				try {
					// Each out-of-memory retry adds 2 to inSampleSize, for example 3, then 5, then
					// 7. After a third failure, photoBitmap keeps whatever was last assigned to
					// it.
					options.inSampleSize = options.inSampleSize + 2;
					activity.photoBitmap = BitmapFactory.decodeByteArray(data, 0,
							data.length, options);
					activity.photoBitmap = Bitmap.createBitmap(activity.photoBitmap, 0, 0, activity.photoBitmap.getWidth(), activity.photoBitmap.getHeight(), mat, true);
				} catch (OutOfMemoryError e1) {
					try {
						options.inSampleSize = options.inSampleSize + 2;
						activity.photoBitmap = BitmapFactory.decodeByteArray(data, 0,
								data.length, options);
						activity.photoBitmap = Bitmap.createBitmap(activity.photoBitmap, 0, 0, activity.photoBitmap.getWidth(), activity.photoBitmap.getHeight(), mat, true);
					} catch (OutOfMemoryError e2) {
					}
				}
			}
		}
		
		if (null != activity.photoBitmap) {
			// 缩略图
			activity.thumbBitmap = ImageUtils.scaleBitmap(activity.photoBitmap, 48, 48, true);
			// The thumbnail is rotated by the negated thumbRotation, which is separate from the
			// photo rotation.
			Matrix matT = new Matrix();
			matT.postRotate(-activity.thumbRotation);
			activity.thumbBitmap = Bitmap.createBitmap(activity.thumbBitmap, 0, 0, activity.thumbBitmap.getWidth(), activity.thumbBitmap.getHeight(), matT, true);
			activity.thumbView.setImageBitmap(activity.thumbBitmap);
			activity.thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			activity.thumbView.setPadding(8, 8, 8, 8);
			// Only a successfully decoded photo sets hasPicture and refreshes the capture state.
			activity.hasPicture = true;
			activity.updateCaptureState();
		}
		// These steps run whether or not a bitmap was produced, so a failed decode still lets the
		// user capture again.
		camera.startPreview();
		activity.captureButton.setEnabled(true);
		if (activity.orientationListener != null && activity.orientationListener.canDetectOrientation()) {
			activity.orientationListener.enable();
		}
	}
}
