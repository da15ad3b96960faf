package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
public class ContinueCameraActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {

	/** Degrees a photo is turned to stand upright; CameraOrientationListener keeps it. */
	int rotation = 90;
	int lastRotation = -1;
	/** Work bitmap of CameraOrientationListener. */
	Bitmap bitmap;
	ImageView backView;
	ImageView captureButton;
	ImageView switchButton;
	ImageView thumbView;
	/** True once a photo is at picturePath. */
	boolean hasPicture = false;
	String picturePath;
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
	CameraOrientationListener orientationListener;

	Camera camera;
	SurfaceHolder surfaceHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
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

		SurfaceView surfaceView = (SurfaceView) findViewById(AppUtils.getResourceId(this, "R.id.exmobi_cameraSurfaceView"));
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		orientationListener = new CameraOrientationListener(this, this, SensorManager.SENSOR_DELAY_NORMAL);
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

	/** Opens the first camera facing cameraFacing (or camera 0) and shows its preview. */
	void openCamera() {
		if (camera != null) {
			return;
		}
		int wanted = "FRONT".equals(cameraFacing) ? Camera.CameraInfo.CAMERA_FACING_FRONT
				: Camera.CameraInfo.CAMERA_FACING_BACK;
		int id = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == wanted) {
				id = i;
				break;
			}
		}
		try {
			camera = Camera.open(id);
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
