package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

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
public class ContinueCameraActivityTest {

	private Application app;
	private File dir;

	@Before
	public void backCamera() throws Exception {
		app = RuntimeEnvironment.getApplication();
		MediaFixtures.backCamera();
		dir = new File(app.getFilesDir(), "upload" + System.nanoTime());
	}

	/** As a photo upload view opens it (AppUtils.openCameraPicker): dir, maxcount left, screen width. */
	private ContinueCameraActivity openCamera(int maxCount) {
		Intent intent = new Intent(app, ContinueCameraActivity.class);
		intent.putExtra("dir", dir.getPath());
		intent.putExtra("maxcount", maxCount);
		intent.putExtra("screenwidth", 32);
		return Robolectric.buildActivity(ContinueCameraActivity.class, intent).setup().get();
	}

	private int photos() {
		String[] names = dir.list();
		return names == null ? 0 : names.length;
	}

	/** Each shot is saved as a new jpg in dir; closing returns dir. */
	@Test
	public void eachShotIsSavedInTheFolder() throws Exception {
		ContinueCameraActivity camera = openCamera(5);
		camera.captureButton.performClick();
		Thread.sleep(5);
		camera.captureButton.performClick();
		assertEquals(2, photos());
		for (File photo : dir.listFiles()) {
			assertTrue(photo.getName().endsWith(".jpg"));
			assertTrue(photo.length() > 0);
		}
		assertTrue(camera.hasPicture);

		camera.backView.performClick();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(camera).getResultCode());
		assertEquals(dir.getPath() + "/", Shadows.shadowOf(camera).getResultIntent().getStringExtra("dir"));
	}

	/** No more shots than maxcount; closing with no photo cancels. */
	@Test
	public void shotsStopAtTheMaximum() throws Exception {
		ContinueCameraActivity empty = openCamera(1);
		empty.backView.performClick();
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(empty).getResultCode());

		ContinueCameraActivity camera = openCamera(1);
		camera.captureButton.performClick();
		Thread.sleep(5);
		camera.captureButton.performClick();
		assertEquals(1, photos());
		assertEquals("You can select at most 1 pictures.", ShadowToast.getTextOfLatestToast());
	}
}
