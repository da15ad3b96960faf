package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JpegCamera.class)
public class CustCameraActivityTest {

	private Application app;
	private File output;

	@Before
	public void backCamera() throws Exception {
		app = RuntimeEnvironment.getApplication();
		MediaFixtures.backCamera();
		output = new File(app.getFilesDir(), "photos/shot.jpg");
	}

	/** The camera intent a camera input builds (ACTION_IMAGE_CAPTURE, EXTRA_OUTPUT), for this screen. */
	private CustCameraActivity openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).setClass(app, CustCameraActivity.class);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
		return Robolectric.buildActivity(CustCameraActivity.class, intent).setup().get();
	}

	/** Saving before any shot keeps the screen open and says so; back cancels; no output asked gives a temporary file. */
	@Test
	public void saveNeedsAShotAndBackCancels() {
		CustCameraActivity camera = openCamera();
		camera.saveButton.performClick();
		assertFalse(camera.isFinishing());
		assertEquals("No picture taken yet.", ShadowToast.getTextOfLatestToast());
		camera.backButton.performClick();
		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(camera).getResultCode());

		CustCameraActivity plain = Robolectric.buildActivity(CustCameraActivity.class,
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE).setClass(app, CustCameraActivity.class)).setup().get();
		plain.shotButton.performClick();
		Shadows.shadowOf(plain.camera).invokeAutoFocusCallback(false, plain.camera);
		plain.saveButton.performClick();
		String path = Shadows.shadowOf(plain).getResultIntent().getStringExtra("path");
		assertTrue(path, path.contains("/tmp/") && path.endsWith(".jpg"));
		assertTrue(new File(path).length() > 0);
	}
}
