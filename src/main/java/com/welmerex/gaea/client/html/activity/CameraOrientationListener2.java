/*
 * Turns raw sensor orientation readings into one of four rotation values on the camera activity.
 * When that value changes, it redraws the five control icons rotated to match.
 * onOrientationChanged writes rotation, compares it with lastRotation and calls
 * refreshRotatedImages; on every known reading it also records the screen size from the current
 * display metrics. All state is shared with CustCameraActivity through its fields: rotation,
 * lastRotation, hasPicture, picturePath, the button views and screenWidth/screenHeight.
 */
package com.welmerex.gaea.client.html.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;

import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.BitmapUtils;
import com.welmerex.xloc.locate.Log2;

/**
 * 监听屏幕旋转
 */
class CameraOrientationListener2 extends OrientationEventListener{
	
	final CustCameraActivity activity;
	
	public CameraOrientationListener2(CustCameraActivity a, Context context, int rate) {
		super(context, rate);
		activity = a;
	}

	/**
	 * 刷新所有控件的图片，让他们按正确的方向显示
	 */ 
	private void refreshRotatedImages() {
		try {	
			Resources rs = activity.getResources();
			Matrix matrix = new Matrix();
			// The negative of rotation is used, so for rotation 90 every icon is turned 90 degrees
			// counterclockwise; the one matrix is reused for all five bitmaps.
			matrix.postRotate(-activity.rotation);
			Bitmap bitmap = null;
			Bitmap resultBmp = null;
//取消			
			bitmap = BitmapFactory.decodeResource(rs, AppUtils.getResourceId(activity,"R.drawable.exmobi_back"));
			resultBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			activity.backButton.setImageBitmap(resultBmp);
//拍照			
			bitmap = BitmapFactory.decodeResource(rs, AppUtils.getResourceId(activity,"R.drawable.exmobi_shot"));
			resultBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			activity.shotButton.setImageBitmap(resultBmp);
//完成是否保存			
			bitmap = BitmapFactory.decodeResource(rs, AppUtils.getResourceId(activity,"R.drawable.exmobi_save"));
			resultBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			activity.saveButton.setImageBitmap(resultBmp);
//切换摄像头			
			bitmap = BitmapFactory.decodeResource(rs, AppUtils.getResourceId(activity,"R.drawable.exmobi_camera_switch"));
			resultBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			activity.switchCameraButton.setImageBitmap(resultBmp);
//图片预览图标
			if(!activity.hasPicture){
				bitmap = BitmapFactory.decodeResource(rs, AppUtils.getResourceId(activity,"R.drawable.exmobi_photo_camera_nopicture"));
			}else{
				// Once a picture has been taken, the thumbnail comes from picturePath through
				// BitmapUtils.decodeFile with the arguments 100 and 100, instead of the
				// placeholder drawable.
				bitmap=BitmapUtils.decodeFile(activity.picturePath, 100, 100);
			}
			resultBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			activity.previewThumbnail.setImageBitmap(resultBmp);
		} catch (Exception e) {
			// One try block covers all five icons, so an exception stops the rest; icons already
			// set keep the new rotation.
			Log2.logError("旋转图片异常="+e.getMessage());
		}
	}
	
	@Override
	public void onOrientationChanged(int orientation) {

		// An unknown reading returns before rotation or screen size is touched.
		if (ORIENTATION_UNKNOWN == orientation) {
			return;
		}
		// Each 90-degree band of the 0 to 359 range maps to one value, so every known reading sets
		// rotation: for example 350 or 30 gives 90, 100 gives 180, 200 gives 270 and 300 gives 0.
		if (orientation >= 315 || orientation < 45) {
			// portrait
			activity.rotation = 90;
		} else {
			if (orientation >= 45 && orientation < 135) {
				// landscape 逆时针
				activity.rotation = 180;
			} else if (orientation >= 135 && orientation < 225) {
				// portrait reverse 逆时针
				activity.rotation = 270;
			} else if (orientation >= 225 && orientation < 315) {
				// landscape reverse 逆时针
				activity.rotation = 0;
			}
		}

		// Bitmaps are decoded again only when the band changes, so repeated readings in the same
		// band do no image work; lastRotation is updated after the redraw.
		if (activity.lastRotation != activity.rotation) {
			refreshRotatedImages();
			activity.lastRotation = activity.rotation;
		}
		
		// Screen size is refreshed on every known reading, even when rotation did not change.
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();   
		activity.screenWidth = dm.widthPixels;   
		activity.screenHeight = dm.heightPixels;  
	}
}
