package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.MediaStore;
import android.widget.GridView;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.html.js.ScriptPage;
import com.welmerex.gaea.client.html.view.PhotoUploadView;
import com.welmerex.gaea.client.image.AppUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CameraAlbumActivityTest {

	/** Ticks the check mark of the picture shown at position, as the user does. */
	private static void tick(CameraAlbumActivity album, int position) {
		GridView grid = album.albumGrid;
		grid.getAdapter().getView(position, null, grid)
				.findViewById(AppUtils.getResourceId(album, "R.id.exmobi_photoCheckBox")).performClick();
	}

	/**
	 * A photo upload's script opens the album grid: the device's pictures are listed newest first,
	 * at most as many as the control still takes can be ticked, and the ticked ones, copied into the
	 * control's folder, become its photos.
	 */
	@Test
	public void photoUploadScriptOpensTheAlbumAndTakesTheTickedPictures() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ScriptPage.open("function init() {}", "<photoupload id=\"up\" name=\"pics\" visiblepages=\"2\"/>");
		List<File> pictures = new ArrayList<>();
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
		PhotoUploadView upload = (PhotoUploadView) PageHarness.top().findElementByName("up");

		ScriptPage.run("document.getElementById('up').openCameraUpload(false)");
		ShadowActivity.IntentForResult asked = Shadows.shadowOf(ScriptPage.host).getNextStartedActivityForResult();
		CameraAlbumActivity album = Robolectric.buildActivity(CameraAlbumActivity.class, asked.intent).setup().get();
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
		Shadows.shadowOf(ScriptPage.host).receiveResult(asked.intent, Shadows.shadowOf(album).getResultCode(),
				Shadows.shadowOf(album).getResultIntent());
		ShadowLooper.idleMainLooper();

		assertEquals(2, upload.getPhotoCount());
		assertEquals(upload.getBaseDir(), new File(upload.getPhotoPath(0)).getParent() + "/");
		assertArrayEquals(Files.readAllBytes(pictures.get(2).toPath()), Files.readAllBytes(new File(upload.getPhotoPath(0)).toPath()));
		assertArrayEquals(Files.readAllBytes(pictures.get(0).toPath()), Files.readAllBytes(new File(upload.getPhotoPath(1)).toPath()));
	}
}
