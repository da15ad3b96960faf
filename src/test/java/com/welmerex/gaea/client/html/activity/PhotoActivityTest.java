package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.welmerex.gaea.client.PageHarness;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {

	private static PhotoActivity.Photo photo(String name, File file, boolean local) {
		PhotoActivity.Photo photo = new PhotoActivity.Photo();
		photo.name = name;
		photo.path = local ? file.getPath() : "http://photos.invalid/" + name + ".jpg";
		photo.thumbnailPath = local ? "" : file.getPath();
		photo.local = local;
		return photo;
	}

	private static Intent viewerIntent(Application app, ArrayList<PhotoActivity.Photo> photos, int index) {
		Bundle data = new Bundle();
		data.putParcelableArrayList("photoList", photos);
		data.putInt("index", index);
		return new Intent(app, PhotoActivity.class).putExtra("bundle", data);
	}

	private static TimerThread timer() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof TimerThread && thread.isAlive()) {
				return (TimerThread) thread;
			}
		}
		return null;
	}

	/**
	 * The viewer shows the passed photos from "index", pages between them, marks the shown one,
	 * returns the list with its marks, and its idle timer ends with it.
	 */
	@Test
	public void viewerPagesMarksAndReturnsThePhotos() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PageHarness.startEngine();
		ArrayList<PhotoActivity.Photo> photos = new ArrayList<>();
		photos.add(photo("first", MediaFixtures.writeJpeg(new File(app.getFilesDir(), "v/1.jpg"), 40, 30), true));
		photos.add(photo("second", MediaFixtures.writeJpeg(new File(app.getFilesDir(), "v/2.jpg"), 30, 40), true));
		photos.add(photo("third", MediaFixtures.writeJpeg(new File(app.getFilesDir(), "v/3-thumb.jpg"), 16, 16), false));
		ActivityController<PhotoActivity> controller = Robolectric.buildActivity(PhotoActivity.class,
				viewerIntent(app, photos, 1)).setup();
		PhotoActivity viewer = controller.get();
		ShadowLooper.idleMainLooper();
		assertEquals(3, viewer.gallery.getAdapter().getCount());
		assertEquals(1, viewer.currentIndex);

		viewer.gallery.setSelection(2);
		ShadowLooper.idleMainLooper();
		assertEquals(2, viewer.currentIndex);
		viewer.gallery.getAdapter().getView(2, null, viewer.gallery);
		assertTrue(((ImageView) viewer.imageViews.get(2)).getDrawable() != null);
		viewer.onPrimaryAction();
		viewer.onBackPressed();

		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(viewer).getResultCode());
		Bundle result = Shadows.shadowOf(viewer).getResultIntent().getBundleExtra("bundle");
		ArrayList<PhotoActivity.Photo> back = result.getParcelableArrayList("photoList");
		assertEquals(3, back.size());
		assertFalse(back.get(1).selected);
		assertTrue(back.get(2).selected);
		assertEquals(2, result.getInt("index"));

		TimerThread timer = timer();
		assertTrue(timer != null);
		controller.pause().stop().destroy();
		timer.join(3000);
		assertFalse("the idle timer outlives the viewer", timer.isAlive());
	}
}
