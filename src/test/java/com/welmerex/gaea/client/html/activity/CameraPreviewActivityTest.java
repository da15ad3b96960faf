package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.image.AppUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class CameraPreviewActivityTest {

	private Application app;

	@Before
	public void startEngine() {
		app = RuntimeEnvironment.getApplication();
		PageHarness.startEngine();
	}

	/**
	 * As a camera upload view opens it (extra "path"): the folder's jpgs are shown, a photo chosen
	 * in the gallery is shown with its place in the row, and back returns the folder as "dir".
	 */
	@Test
	public void folderPhotosAreShownAndTheFolderReturned() throws Exception {
		File dir = new File(AppUtils.toRealPath("sys:data/preview"));
		MediaFixtures.writeJpeg(new File(dir, "a.jpg"), 40, 30);
		MediaFixtures.writeJpeg(new File(dir, "b.jpg"), 30, 40);
		FileOutputStream note = new FileOutputStream(new File(dir, "notes.txt"));
		note.write(1);
		note.close();

		Intent intent = new Intent(app, CameraPreviewActivity.class).putExtra("path", "sys:data/preview");
		CameraPreviewActivity preview = Robolectric.buildActivity(CameraPreviewActivity.class, intent).setup().get();
		MediaFixtures.waitFor(() -> preview.photos != null && preview.gallery.getAdapter() == preview.adapter
				&& !((PreviewItem) preview.adapter.getItem(0)).getPath().equals(CameraPreviewActivity.loadingPath));
		assertEquals(2, preview.gallery.getAdapter().getCount());
		assertTrue(((PreviewItem) preview.adapter.getItem(1)).getPath().endsWith("b.jpg"));

		preview.gallery.setSelection(1);
		MediaFixtures.waitFor(() -> "2/2".equals(preview.totalView.getText().toString()));
		MediaFixtures.waitFor(() -> ((PreviewItem) preview.adapter.getItem(1)).getBitmap() != null);
		assertNotNull(((PreviewItem) preview.adapter.getItem(0)).getBitmap());

		View back = preview.findViewById(AppUtils.getResourceId(preview, "R.id.exmobi_preview_back"));
		back.performClick();
		assertTrue(preview.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(preview).getResultCode());
		assertEquals(dir.getPath(), new File(Shadows.shadowOf(preview).getResultIntent().getStringExtra("dir")).getPath());
	}
}
