package com.welmerex.gaea.client.html.activity.photoupload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.html.activity.CameraPreviewActivity;
import com.welmerex.gaea.client.html.activity.MediaFixtures;
import com.welmerex.gaea.client.image.AppUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoUploadAbumActivityTest {

	private Application app;
	private final List<File> pictures = new ArrayList<>();
	private File dir;

	@Before
	public void devicePictures() throws Exception {
		app = RuntimeEnvironment.getApplication();
		PageHarness.startEngine();
		PhotoAlbumLoader.getInstance().release();
		PhotoUploadState.recycleBitmaps(true);
		List<Map<String, Object>> rows = new ArrayList<>();
		String[][] albums = { { "11", "Camera" }, { "11", "Camera" }, { "22", "Screenshots" } };
		for (int i = 0; i < albums.length; i++) {
			File file = MediaFixtures.writeJpeg(new File(app.getFilesDir(), "DCIM/P" + i + ".jpg"), 30 + i * 10, 20);
			pictures.add(file);
			Map<String, Object> row = new HashMap<>();
			row.put(MediaStore.Images.Media._ID, Long.valueOf(i + 1));
			row.put(MediaStore.Images.Media.DATA, file.getPath());
			row.put(MediaStore.Images.Media.BUCKET_ID, albums[i][0]);
			row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, albums[i][1]);
			rows.add(row);
		}
		MediaFixtures.mediaStore(rows);
		dir = new File(app.getFilesDir(), "upload");
	}

	@After
	public void clearSelection() {
		PhotoAlbumLoader.getInstance().release();
		PhotoUploadState.recycleBitmaps(true);
		PhotoUploadState.selectedCount = 0;
	}

	/** As a photo upload view opens it (AppUtils.openPhotoPicker) for at most maxCount photos. */
	private ActivityController<PhotoUploadAbumActivity> openAlbums(int maxCount) {
		PhotoUploadState.maxSelectCount = maxCount;
		PhotoUploadState.selectedCount = 0;
		Intent intent = new Intent(app, PhotoUploadAbumActivity.class);
		intent.putExtra("dir", dir.getPath());
		intent.putExtra("maxcount", maxCount);
		intent.putExtra("allowedit", false);
		intent.putExtra("autoupload", false);
		intent.putExtra("key", "7");
		return Robolectric.buildActivity(PhotoUploadAbumActivity.class, intent).setup();
	}

	/** Taps the album named name and opens the picture grid the tap starts. */
	private ActivityController<ImageGridActivity> openAlbum(PhotoUploadAbumActivity albums, String name) {
		AdapterView grid = (AdapterView) albums.findViewById(AppUtils.getResourceId(albums, "R.id.exmobi_photoupload_gridview"));
		int position = -1;
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TextView label = (TextView) grid.getAdapter().getView(i, null, grid)
					.findViewById(AppUtils.getResourceId(albums, "R.id.exmobi_photoupload_name"));
			if (label.getText().toString().startsWith(name + " ")) {
				position = i;
			}
		}
		grid.performItemClick(null, position, position);
		Intent next = Shadows.shadowOf(albums).getNextStartedActivity();
		assertEquals(ImageGridActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ImageGridActivity.class, next).setup();
	}

	private static void tick(ImageGridActivity pictures, int position) {
		pictures.gridView.getAdapter().getView(position, null, pictures.gridView)
				.findViewById(AppUtils.getResourceId(pictures, "R.id.exmobi_photoCheckBox")).performClick();
	}

	/** Back from the picture grid to the album list, as Android resumes it. */
	private static void backTo(ActivityController<PhotoUploadAbumActivity> albums) {
		albums.pause().stop().restart().start().resume();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The device's albums are listed with their counts; an album's pictures are shown, ticked ones
	 * are copied into "dir" once the grid is finished, and "dir" comes back as the result.
	 */
	@Test
	public void tickedPicturesAreCopiedIntoTheFolder() throws Exception {
		ActivityController<PhotoUploadAbumActivity> controller = openAlbums(3);
		PhotoUploadAbumActivity albums = controller.get();
		assertEquals(2, albums.buckets.size());

		ImageGridActivity grid = openAlbum(albums, "Camera").get();
		assertEquals(2, grid.gridView.getAdapter().getCount());
		assertEquals("Finish(0)", grid.confirmButton.getText().toString());
		tick(grid, 0);
		tick(grid, 1);
		assertEquals("Finish(2)", grid.confirmButton.getText().toString());
		grid.confirmButton.performClick();
		assertTrue(grid.isFinishing());

		backTo(controller);
		MediaFixtures.waitFor(albums::isFinishing);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(albums).getResultCode());
		assertEquals(dir.getPath() + "/", Shadows.shadowOf(albums).getResultIntent().getStringExtra("dir"));
		File[] copies = dir.listFiles();
		assertEquals(2, copies.length);
		List<Integer> sizes = new ArrayList<>();
		for (File copy : copies) {
			sizes.add((int) copy.length());
		}
		sizes.sort(null);
		assertEquals(Arrays.asList((int) pictures.get(0).length(), (int) pictures.get(1).length()), sizes);
		assertArrayEquals(new Object[0], PhotoUploadState.selectedPhotos.toArray());
	}

	/** Ticks stop at the maximum; a cancelled grid copies nothing; the album list's back returns "dir" with nothing copied. */
	@Test
	public void cancelledGridCopiesNothing() throws Exception {
		ActivityController<PhotoUploadAbumActivity> controller = openAlbums(1);
		PhotoUploadAbumActivity albums = controller.get();
		ImageGridActivity grid = openAlbum(albums, "Camera").get();
		tick(grid, 0);
		tick(grid, 1);
		ShadowLooper.idleMainLooper();
		assertEquals("You can select at most 1 pictures.", ShadowToast.getTextOfLatestToast());
		assertEquals("Finish(1)", grid.confirmButton.getText().toString());
		grid.findViewById(AppUtils.getResourceId(grid, "R.id.exmobi_imagegrid_back")).performClick();
		assertTrue(grid.isFinishing());

		backTo(controller);
		assertFalse(albums.isFinishing());
		assertFalse(dir.exists() && dir.list().length > 0);
		albums.findViewById(AppUtils.getResourceId(albums, "R.id.exmobi_photoupload_back")).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(albums.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(albums).getResultCode());
		assertEquals(0, dir.list().length);
	}

	/** Every ticked picture gets a copy of its own, however fast they are copied. */
	@Test
	public void everyTickedPictureGetsACopyOfItsOwn() throws Exception {
		PhotoUploadAbumActivity albums = openAlbums(12).get();
		for (int i = 0; i < 12; i++) {
			PhotoItem item = new PhotoItem();
			item.path = MediaFixtures.writeJpeg(new File(app.getFilesDir(), "many/P" + i + ".jpg"), 8, 8).getPath();
			item.selected = true;
			PhotoUploadState.selectedPhotos.add(item);
		}
		albums.findViewById(AppUtils.getResourceId(albums, "R.id.exmobi_photoupload_confirm")).performClick();
		MediaFixtures.waitFor(albums::isFinishing);
		assertEquals(12, dir.list().length);
	}

	/** A tapped picture opens the preview at it; its mark selects it, and the grid shows the choice on return. */
	@Test
	public void previewMarksPicturesForTheGrid() throws Exception {
		ActivityController<ImageGridActivity> gridController = openAlbum(openAlbums(2).get(), "Camera");
		ImageGridActivity grid = gridController.get();
		grid.gridView.getAdapter().getView(1, null, grid.gridView)
				.findViewById(AppUtils.getResourceId(grid, "R.id.exmobi_photoImageView")).performClick();
		Intent next = Shadows.shadowOf(grid).getNextStartedActivity();
		assertEquals(CameraPreviewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("position", -1));

		CameraPreviewActivity preview = Robolectric.buildActivity(CameraPreviewActivity.class, next).setup().get();
		TextView total = (TextView) preview.findViewById(AppUtils.getResourceId(preview, "R.id.exmobi_gallery_total"));
		MediaFixtures.waitFor(() -> "2/2".equals(total.getText().toString()));
		preview.findViewById(AppUtils.getResourceId(preview, "R.id.exmobi_selectimage")).performClick();
		assertEquals(1, PhotoUploadState.selectedPhotos.size());
		// The album lists its pictures newest first: P1, then P0.
		assertEquals(pictures.get(0).getPath(), ((PhotoItem) PhotoUploadState.selectedPhotos.get(0)).path);
		preview.onBackPressed();

		gridController.pause().stop().restart().start().resume();
		assertEquals("Finish(1)", grid.confirmButton.getText().toString());
	}
}
