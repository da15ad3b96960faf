/*
 * Keeps the camera screen's icons upright as the device turns. onOrientationChanged maps the
 * sensor angle to one of four rotations stored on ContinueCameraActivity. Only when that differs
 * from lastRotation does refreshCameraImages redecode the back, capture, switch and thumbnail
 * images, rotate each and set them on their views. The activity's bitmap field is reused for every
 * step, so after a refresh it holds the rotated thumbnail.
 */
package com.welmerex.gaea.client.html.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.OrientationEventListener;

import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.BitmapUtils;
import com.welmerex.xloc.locate.Log2;

/**
 * @description 相机视图方向选择监听类
 */
class CameraOrientationListener extends OrientationEventListener {

	/**
	 * Activity whose rotation fields, bitmap and image views this listener reads and writes.
	 */
	final ContinueCameraActivity activity;

	public CameraOrientationListener(ContinueCameraActivity act, Context context, int rate) {
		super(context, rate);
		activity = act;
	}

	/**
	 * @description refresh camera screen
	 */
	private void refreshCameraImages() {
		try {
			Resources res = activity.getResources();
			Matrix matrix = new Matrix();
			// The negative angle counters the device turn; with rotation 90 each image is turned
			// 90 degrees counterclockwise.
			matrix.postRotate(-activity.rotation);
			// back view
			activity.bitmap = BitmapFactory.decodeResource(res,
					AppUtils.getResourceId(activity, "R.drawable.exmobi_photo_preview_back"));
			int bmpWidth = activity.bitmap.getWidth();
			int bmpHeight = activity.bitmap.getHeight();
			activity.bitmap = Bitmap.createBitmap(activity.bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
			activity.backView.setImageBitmap(activity.bitmap);
			// camera button
			activity.bitmap = BitmapFactory.decodeResource(res,
					AppUtils.getResourceId(activity, "R.drawable.exmobi_photo_camera"));
			int cWidth = activity.bitmap.getWidth();
			int cHeight = activity.bitmap.getHeight();
			activity.bitmap = Bitmap.createBitmap(activity.bitmap, 0, 0, cWidth, cHeight, matrix, true);
			activity.captureButton.setImageBitmap(activity.bitmap);
			// switch button
			activity.bitmap = BitmapFactory.decodeResource(res,
					AppUtils.getResourceId(activity, "R.drawable.exmobi_camera_switch"));
			int sWidth = activity.bitmap.getWidth();
			int sHeight = activity.bitmap.getHeight();
			activity.bitmap = Bitmap.createBitmap(activity.bitmap, 0, 0, sWidth, sHeight, matrix, true);
			activity.switchButton.setImageBitmap(activity.bitmap);
			// thumbnail
			if (!activity.hasPicture) {
				activity.bitmap = BitmapFactory.decodeResource(res,
						AppUtils.getResourceId(activity, "R.drawable.exmobi_photo_camera_nopicture"));
			} else {
				activity.bitmap = BitmapUtils.decodeFile(activity.picturePath, 48, 48);
			}
			int tWidth = activity.bitmap.getWidth();
			int tHeight = activity.bitmap.getHeight();
			activity.bitmap = Bitmap.createBitmap(activity.bitmap, 0, 0, tWidth, tHeight, matrix, true);
			activity.thumbView.setImageBitmap(activity.bitmap);
		} catch (Exception e) {
			// Any exception, such as a null bitmap from a failed decode, is logged; views set
			// before it keep their new images.
			Log2.logError("旋转图片异常=" + e.getMessage());
		}
	}

	/**
	 * @description when change rotation,refresh screen
	 */
	@Override
	public void onOrientationChanged(int orientation) {
		// An unknown angle, as when the device lies flat, leaves rotation as it was.
		if (ORIENTATION_UNKNOWN == orientation)
			return;

		// Angles from 45 up to 315 fall into three 90-degree bands; the rest, 315 to 359 and 0 to
		// 44, give 90. For example, 100 gives 180, 200 gives 270 and 300 gives 0.
		if (orientation < 315 && orientation >= 45) {
			if (orientation >= 45 && orientation < 135) {
				activity.rotation = 180;
			} else if (orientation >= 135 && orientation < 225) {
				activity.rotation = 270;
			} else if (orientation >= 225 && orientation < 315) {
				activity.rotation = 0;
			}
		} else {
			activity.rotation = 90;
		}

		// Refreshing only on change avoids redecoding four images on every sensor event;
		// lastRotation is updated even if the refresh was logged as failed.
		if (activity.lastRotation != activity.rotation) {
			refreshCameraImages();
			activity.lastRotation = activity.rotation;
		}
	}

}
