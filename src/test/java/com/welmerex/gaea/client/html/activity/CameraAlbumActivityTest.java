package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.GridView;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.image.AppUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CameraAlbumActivityTest {

	private Application app;
	private final List<File> pictures = new ArrayList<>();

	@Before
	public void devicePictures() throws Exception {
		app = RuntimeEnvironment.getApplication();
		PageHarness.startEngine();
		List<Map<String, Object>> rows = new ArrayList<>();
		for (int i = 1; i <= 3; i++) {
			File file = MediaFixtures.writeJpeg(new File(app.getFilesDir(), "DCIM/IMG_" + i + ".jpg"), 20 + i * 10, 30);
			pictures.add(file);
			Map<String, Object> row = new HashMap<>();
			row.put(MediaStore.Images.Media._ID, Long.valueOf(i));
			row.put(MediaStore.Images.Media.DATA, file.getPath());
			rows.add(row);
		}
		MediaFixtures.mediaStore(rows);
	}

	/** Ticks the check mark of the picture shown at position, as the user does. */
	private static void tick(CameraAlbumActivity album, int position) {
		GridView grid = album.albumGrid;
		grid.getAdapter().getView(position, null, grid)
				.findViewById(AppUtils.getResourceId(album, "R.id.exmobi_photoCheckBox")).performClick();
	}

	/**
	 * The device's pictures are listed newest first; the ticked ones (at most "maxcount") are copied
	 * into "dir", which comes back as the result.
	 */
	@Test
	public void tickedPicturesAreCopiedIntoTheFolder() throws Exception {
		File dir = new File(app.getFilesDir(), "album");
		Intent intent = new Intent(app, CameraAlbumActivity.class).putExtra("dir", dir.getPath()).putExtra("maxcount", 2);
		CameraAlbumActivity album = Robolectric.buildActivity(CameraAlbumActivity.class, intent).setup().get();
		assertEquals(3, album.albumGrid.getAdapter().getCount());

		tick(album, 0);
		tick(album, 1);
		tick(album, 2);
		assertEquals("You can select at most 2 pictures.", ShadowToast.getTextOfLatestToast());
		tick(album, 1);
		tick(album, 2);
		assertEquals(Arrays.asList("3", "1"), album.selectedImages);

		album.findViewById(AppUtils.getResourceId(album, "R.id.exmobi_camera_confirm")).performClick();
		MediaFixtures.waitFor(album::isFinishing);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(album).getResultCode());
		assertEquals(dir.getPath(), Shadows.shadowOf(album).getResultIntent().getStringExtra("dir"));
		File[] copies = dir.listFiles();
		assertEquals(2, copies.length);
		Arrays.sort(copies);
		assertArrayEquals(Files.readAllBytes(pictures.get(2).toPath()), Files.readAllBytes(copies[0].toPath()));
		assertArrayEquals(Files.readAllBytes(pictures.get(0).toPath()), Files.readAllBytes(copies[1].toPath()));
	}
}
