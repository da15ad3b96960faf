package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.MediaStore;
import android.widget.AdapterView;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.CameraPreviewActivity;
import com.welmerex.gaea.client.html.activity.ContinueCameraActivity;
import com.welmerex.gaea.client.html.activity.MediaFixtures;
import com.welmerex.gaea.client.html.activity.photoupload.ImageGridActivity;
import com.welmerex.gaea.client.html.activity.photoupload.PhotoAlbumLoader;
import com.welmerex.gaea.client.html.activity.photoupload.PhotoUploadAbumActivity;
import com.welmerex.gaea.client.html.activity.photoupload.PhotoUploadState;
import com.welmerex.gaea.client.html.js.ScriptPage;
import com.welmerex.gaea.client.image.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * A photo upload control takes pictures from the option page its script opens (take a
 * picture, or select pictures from the albums); the pictures chosen become its items, which its
 * form gives as files and a tap on which previews them.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoUploadViewTest {

	@After
	public void clearSelection() {
		PhotoAlbumLoader.getInstance().release();
		PhotoUploadState.recycleBitmaps(true);
		PhotoUploadState.selectedCount = 0;
	}

	/** Opens the control's option page from its script and taps row (0 or 1) of its two. */
	private static void pickOption(HtmlPage page, int row) throws Exception {
		ScriptPage.run("document.getElementById('up').openCameraUpload(true)");
		Taps.settle();
		HtmlPage options = PageHarness.top();
		assertNotSame(page, options);
		ViewElement rows = MediaInputTest.find(options.rootView, MenuView3.class);
		int[] c = Taps.centre(rows);
		BlockView parent = (BlockView) rows.getParentView();
		Point3 size = parent.getChildSize(parent.getChildren().indexOf(rows));
		Taps.tap(c[0], c[1] - size.y / 2 + size.y * (2 * row + 1) / 4);
		assertSame(page, PageHarness.top());
	}

	/**
	 * "Take a picture" opens the camera; "Select pictures" opens the albums, and the two pictures
	 * ticked there become the control's items: its form gives both as files, and a tap on one
	 * opens the preview of the control's folder, which the control lists again when it closes.
	 */
	@Test
	public void picturesChosenInTheAlbumsBecomeItemsGivenAsFiles() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PageHarness.startEngine();
		List<Map<String, Object>> rows = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			Map<String, Object> row = new HashMap<>();
			row.put(MediaStore.Images.Media._ID, Long.valueOf(i + 1));
			row.put(MediaStore.Images.Media.DATA, MediaFixtures.writeJpeg(new File(app.getFilesDir(), "DCIM/P" + i + ".jpg"), 40, 30).getPath());
			row.put(MediaStore.Images.Media.BUCKET_ID, "11");
			row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
			rows.add(row);
		}
		MediaFixtures.mediaStore(rows);
		PageHarness.install("demo", "res:page/index.xhtml", "page/index.xhtml",
				"<html><body><form id=\"f\"><photoupload id=\"up\" name=\"pics\"/></form></body></html>");
		GaeaAndroid host = PageHarness.launch("demo");
		ScriptPage.host = host;
		HtmlPage page = PageHarness.top();
		PhotoUploadView upload = (PhotoUploadView) page.findElementByName("up");

		pickOption(page, 0);
		ShadowActivity.IntentForResult camera = Shadows.shadowOf(host).getNextStartedActivityForResult();
		assertEquals(ContinueCameraActivity.class.getName(), camera.intent.getComponent().getClassName());

		pickOption(page, 1);
		ShadowActivity.IntentForResult asked = Shadows.shadowOf(host).getNextStartedActivityForResult();
		assertEquals(PhotoUploadAbumActivity.class.getName(), asked.intent.getComponent().getClassName());
		ActivityController<PhotoUploadAbumActivity> albums = Robolectric.buildActivity(PhotoUploadAbumActivity.class, asked.intent).setup();
		AdapterView buckets = (AdapterView) albums.get().findViewById(AppUtils.getResourceId(app, "R.id.exmobi_photoupload_gridview"));
		buckets.performItemClick(null, 0, 0);
		ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class,
				Shadows.shadowOf(albums.get()).getNextStartedActivity()).setup().get();
		AdapterView pictures = (AdapterView) grid.findViewById(AppUtils.getResourceId(app, "R.id.exmobi_imagegrid_gridview"));
		for (int i = 0; i < 2; i++) {
			pictures.getAdapter().getView(i, null, pictures)
					.findViewById(AppUtils.getResourceId(app, "R.id.exmobi_photoCheckBox")).performClick();
		}
		grid.findViewById(AppUtils.getResourceId(app, "R.id.exmobi_img_grid_bt")).performClick();
		albums.pause().stop().restart().start().resume();
		MediaFixtures.waitFor(albums.get()::isFinishing);
		Shadows.shadowOf(host).receiveResult(asked.intent, Shadows.shadowOf(albums.get()).getResultCode(),
				Shadows.shadowOf(albums.get()).getResultIntent());
		ShadowLooper.idleMainLooper();

		assertEquals(2, upload.getPhotoCount());
		String data = FormControlTest.data(page);
		assertEquals(data, "pics=tempfilepath:" + upload.getPhotoPath(0) + " pics=tempfilepath:" + upload.getPhotoPath(1), data);
		assertTrue(new File(upload.getPhotoPath(1)).length() > 0);

		PageHarness.draw();
		Taps.tap(upload.getChild(0));
		ShadowActivity.IntentForResult preview = Shadows.shadowOf(host).getNextStartedActivityForResult();
		assertEquals(CameraPreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
		assertEquals(upload.getBaseDir(), preview.intent.getStringExtra("path"));

		// the preview hands its folder back to the control, which lists it again
		new File(upload.getPhotoPath(0)).delete();
		CameraPreviewActivity shown = Robolectric.buildActivity(CameraPreviewActivity.class, preview.intent).setup().get();
		shown.onBackPressed();
		Shadows.shadowOf(host).receiveResult(preview.intent, Shadows.shadowOf(shown).getResultCode(),
				Shadows.shadowOf(shown).getResultIntent());
		ShadowLooper.idleMainLooper();
		assertEquals(1, upload.getPhotoCount());
	}
}
