package com.welmerex.gaea.client.html.activity;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.BitmapUtils;
import com.welmerex.gaea.client.image.ImageUtils;
import com.welmerex.xloc.locate.Log2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Camera screen for taking several photos in a row, held in landscape. Each photo is saved
 * upright as a new jpg in extra "dir", decoded down to about extra "screenwidth" on its short side
 * (0 keeps the full size), at most extra "maxcount" photos; closing returns the folder as extra
 * "dir".
 */
public class ContinueCameraActivity extends CustCameraActivity {

	/** Work bitmap of CameraOrientationListener. */
	Bitmap bitmap;
	ImageView backView;
	ImageView captureButton;
	ImageView switchButton;
	ImageView thumbView;
	/** Photos taken on this screen. */
	int captureCount = 0;
	int maxCount;
	/** "BACK" or "FRONT". */
	String cameraFacing = "BACK";
	/** rotation when the photo being saved was taken. */
	int photoRotation;
	int thumbRotation;
	int maxSize;
	Bitmap photoBitmap;
	Bitmap thumbBitmap;
	String photoDir;

	/** The photo folder, the views and CameraOrientationListener; a photo there is the thumbnail. */
	@Override
	void setupScreen() {
		setContentView(AppUtils.getResourceId(this, "R.layout.exmobi_camera_continue"));

		photoDir = getIntent().getStringExtra("dir");
		if (photoDir == null) {
			photoDir = AppUtils.getDirectory("tmp");
		}
		if (!photoDir.endsWith("/")) {
			photoDir = photoDir + "/";
		}
		new File(photoDir).mkdirs();
		maxCount = getIntent().getIntExtra("maxcount", 0);
		maxSize = getIntent().getIntExtra("screenwidth", 0);

		backView = (ImageView) findViewById(AppUtils.getResourceId(this, "R.id.exmobi_closePhoto"));
		captureButton = (ImageView) findViewById(AppUtils.getResourceId(this, "R.id.exmobi_takePhoto"));
		switchButton = (ImageView) findViewById(AppUtils.getResourceId(this, "R.id.exmobi_photo_switch_camera"));
		thumbView = (ImageView) findViewById(AppUtils.getResourceId(this, "R.id.exmobi_current_picture"));
		backView.setOnClickListener(this);
		captureButton.setOnClickListener(this);
		switchButton.setOnClickListener(this);
		if (Camera.getNumberOfCameras() < 2) {
			switchButton.setVisibility(View.GONE);
		}

		// The newest photo already in the folder is the first thumbnail.
		File[] photos = new File(photoDir).listFiles(new JpgEndsWithFilter(this));
		if (photos != null && photos.length > 0) {
			File newest = photos[0];
			for (int i = 1; i < photos.length; i++) {
				if (photos[i].lastModified() > newest.lastModified()) {
					newest = photos[i];
				}
			}
			picturePath = newest.getAbsolutePath();
			hasPicture = true;
			thumbView.setImageBitmap(BitmapUtils.decodeFile(picturePath, 48, 48));
		}

		orientationListener = new CameraOrientationListener(this, this, SensorManager.SENSOR_DELAY_NORMAL);
	}

	/** Opens the first camera facing cameraFacing (or camera 0) and shows its preview. */
	@Override
	void openCamera() {
		int wanted = "FRONT".equals(cameraFacing) ? Camera.CameraInfo.CAMERA_FACING_FRONT
				: Camera.CameraInfo.CAMERA_FACING_BACK;
		cameraId = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == wanted) {
				cameraId = i;
				break;
			}
		}
		super.openCamera();
	}

	@Override
	public void onClick(View v) {
		if (v == backView) {
			finishCapture();
		} else if (v == captureButton) {
			if (maxCount > 0 && captureCount >= maxCount) {
				Toast.makeText(this, ThemeManager.localizeText("exmobi_cameraalbum_canselect", this) + maxCount
						+ ThemeManager.localizeText("exmobi_cameraalbum_image", this), Toast.LENGTH_LONG).show();
				return;
			}
			if (camera != null) {
				// ContinuePictureCallback enables the button and the listener again.
				captureButton.setEnabled(false);
				orientationListener.disable();
				photoRotation = rotation;
				thumbRotation = rotation;
				try {
					camera.takePicture(null, null, new ContinuePictureCallback(this));
				} catch (RuntimeException e) {
					Log2.logError("take picture failed: " + e.getMessage());
					captureButton.setEnabled(true);
				}
			}
		} else if (v == switchButton) {
			releaseCamera();
			cameraFacing = "FRONT".equals(cameraFacing) ? "BACK" : "FRONT";
			openCamera();
		}
	}

	/**
	 * Saves photoBitmap, the photo just taken, as a new jpg in photoDir, named like the album
	 * copies (time to the millisecond and the last 8 characters of the subscriber or device id).
	 */
	void updateCaptureState() {
		String time = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(Calendar.getInstance().getTime());
		GlobalConfig gc = GlobalConfig.getInstance();
		String name;
		if (gc.subscriberId != null && gc.subscriberId.length() > 8) {
			name = time + "_" + gc.subscriberId.substring(gc.subscriberId.length() - 8) + ".jpg";
		} else if (gc.deviceId != null && gc.deviceId.length() > 8) {
			name = time + "_" + gc.deviceId.substring(gc.deviceId.length() - 8) + ".jpg";
		} else {
			name = time + ".jpg";
		}
		String path = photoDir + name;
		if (ImageUtils.saveBitmapAsJpeg(photoBitmap, path)) {
			picturePath = path;
		} else {
			captureCount--;
			Toast.makeText(this, ThemeManager.localizeText("exmobi_continuecamera_savefail", this),
					Toast.LENGTH_SHORT).show();
		}
		// Dropped so that a later frame that fails to decode is not saved again as this one.
		photoBitmap.recycle();
		photoBitmap = null;
	}

	/** Closes the screen; the folder goes back as extra "dir", as a result only when it holds photos. */
	void finishCapture() {
		String[] names = new File(photoDir).list(new JpgContainsFilter(this));
		getIntent().putExtra("dir", photoDir);
		setResult((names != null && names.length > 0) ? RESULT_OK : RESULT_CANCELED, getIntent());
		finish();
	}

	@Override
	public void onBackPressed() {
		finishCapture();
	}
}
