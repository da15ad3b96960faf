package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.BitmapUtils;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.image.ImageUtils;
import com.welmerex.xloc.locate.Log2;

import java.io.File;

/**
 * The client's own camera screen, held in landscape: shoot (after auto focus), shoot again,
 * switch between back and front camera, and save. The picture goes to the file of extra
 * MediaStore.EXTRA_OUTPUT (else a file in the temporary folder), turned upright; saving returns
 * that file as the result's data and as extra "path". ContinueCameraActivity extends it with its
 * own views, keeping the window, the camera preview and its life cycle.
 */
public class CustCameraActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {

	/**
	 * Degrees the picture is turned to stand upright; the orientation listener
	 * (CameraOrientationListener2, or CameraOrientationListener on ContinueCameraActivity) keeps it.
	 */
	int rotation = 90;
	int lastRotation = -1;
	ImageView backButton;
	ImageView shotButton;
	ImageView saveButton;
	ImageView switchCameraButton;
	ImageView previewThumbnail;
	ImageView focusImage;
	/** True once a picture is saved at picturePath. */
	boolean hasPicture = false;
	String picturePath;
	int screenWidth;
	int screenHeight;

	Camera camera;
	int cameraId = 0;
	SurfaceHolder surfaceHolder;
	OrientationEventListener orientationListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setupScreen();
		SurfaceView surfaceView = (SurfaceView) findViewById(AppUtils.getResourceId(this, "R.id.exmobi_cameraSurfaceView"));
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
	}

	/** Sets the layout, the views and the orientation listener of this screen. */
	void setupScreen() {
		setContentView(AppUtils.getResourceId(this, "R.layout.exmobi_camera"));

		Uri output = (Uri) getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (output != null && output.getPath() != null) {
			picturePath = output.getPath();
		} else {
			picturePath = AppUtils.getDirectory("tmp") + "camera_" + AppUtils.formatNow("%d%02d%02d%02d%02d%02d") + ".jpg";
		}
		File parent = new File(picturePath).getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}

		backButton = (ImageView) findViewById(AppUtils.getResourceId(this, "R.id.exmobi_closePhoto"));
		shotButton = (ImageView) findViewById(AppUtils.getResourceId(this, "R.id.exmobi_takePhoto"));
		saveButton = (ImageView) findViewById(AppUtils.getResourceId(this, "R.id.exmobi_savePhoto"));
		switchCameraButton = (ImageView) findViewById(AppUtils.getResourceId(this, "R.id.exmobi_switch_camera"));
		previewThumbnail = (ImageView) findViewById(AppUtils.getResourceId(this, "R.id.exmobi_current_picture"));
		focusImage = (ImageView) findViewById(AppUtils.getResourceId(this, "R.id.exmobi_focus_image"));
		backButton.setOnClickListener(this);
		shotButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		switchCameraButton.setOnClickListener(this);
		if (Camera.getNumberOfCameras() < 2) {
			switchCameraButton.setVisibility(View.GONE);
		}
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		orientationListener = new CameraOrientationListener2(this, this, SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
		if (orientationListener.canDetectOrientation()) {
			orientationListener.enable();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		orientationListener.disable();
		releaseCamera();
	}

	/** Opens camera cameraId and, once the surface exists, shows its preview. */
	void openCamera() {
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open(cameraId);
			startPreview();
		} catch (RuntimeException e) {
			Log2.logError("open camera failed: " + e.getMessage());
			camera = null;
		}
	}

	void startPreview() {
		if (camera == null || surfaceHolder.getSurface() == null || !surfaceHolder.getSurface().isValid()) {
			return;
		}
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (Exception e) {
			Log2.logError("camera preview failed: " + e.getMessage());
		}
	}

	void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	boolean isFrontCamera() {
		if (cameraId >= Camera.getNumberOfCameras()) {
			return false;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (v == shotButton) {
			if (camera != null) {
				shotButton.setEnabled(false);
				focusImage.setVisibility(View.VISIBLE);
				camera.autoFocus(new AutoFocusForwarder(this));
			}
		} else if (v == saveButton) {
			if (hasPicture) {
				Intent data = new Intent();
				data.setData(Uri.fromFile(new File(picturePath)));
				data.putExtra("path", picturePath);
				setResult(RESULT_OK, data);
				finish();
			} else {
				Toast.makeText(this, ThemeManager.localizeText("exmobi_continuecamera_nottake", this),
						Toast.LENGTH_SHORT).show();
			}
		} else if (v == switchCameraButton) {
			releaseCamera();
			cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
			openCamera();
		}
	}

	/** Focus done, whether or not it succeeded: the picture is taken. */
	void handleAutoFocus(boolean success, Camera cam) {
		focusImage.setVisibility(View.GONE);
		try {
			cam.takePicture(new SilentShutterCallback(this), null, new CustCameraPictureCallback(this));
		} catch (RuntimeException e) {
			Log2.logError("take picture failed: " + e.getMessage());
			shotButton.setEnabled(true);
		}
	}

	/**
	 * Saves the JPEG data at picturePath turned by rotation (the other way for the front camera,
	 * which is mirrored); when it cannot be decoded the data is written as it is. Then the
	 * thumbnail shows the picture and the preview starts again.
	 */
	void savePicture(byte[] data, Camera cam) {
		boolean saved = false;
		if (data != null) {
			try {
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap != null) {
					Matrix matrix = new Matrix();
					matrix.postRotate(isFrontCamera() ? -rotation : rotation);
					Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					saved = ImageUtils.saveBitmapAsJpeg(turned, picturePath);
				}
			} catch (OutOfMemoryError e) {
				Log2.logError("picture too large to turn, saved as taken");
			}
			if (!saved) {
				saved = FileUtil.writeFile(picturePath, data);
			}
		}
		hasPicture = hasPicture || saved;
		if (saved) {
			Bitmap thumb = BitmapUtils.decodeFile(picturePath, 100, 100);
			if (thumb != null) {
				Matrix matrix = new Matrix();
				matrix.postRotate(-rotation);
				previewThumbnail.setImageBitmap(Bitmap.createBitmap(thumb, 0, 0, thumb.getWidth(), thumb.getHeight(), matrix, true));
			}
		} else {
			Toast.makeText(this, ThemeManager.localizeText("exmobi_continuecamera_savefail", this),
					Toast.LENGTH_SHORT).show();
		}
		if (cam != null) {
			cam.startPreview();
		}
		shotButton.setEnabled(true);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera != null) {
			camera.stopPreview();
			startPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.stopPreview();
		}
	}
}
