package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.welmerex.gaea.client.html.js.ScriptPage;
import com.welmerex.gaea.client.image.AppUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoActivityTest {

	private static TimerThread timer() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof TimerThread && thread.isAlive()) {
				return (TimerThread) thread;
			}
		}
		return null;
	}

	/**
	 * A page script shows its Photo objects in the viewer from an index; the viewer pages between
	 * them and marks the shown one, a new list the script hands on replaces the shown one, and its
	 * idle timer ends with it.
	 */
	@Test
	public void pageScriptShowsItsPhotosInTheViewer() throws Exception {
		String photo = "function photo(src, icon, caption) { var p = new Photo(); p.src = src; p.icon = icon;"
				+ " p.caption = caption; return p; }"
				+ "var album, photos; function init() {}";
		ScriptPage.open(photo, "");
		File app = new File(AppUtils.getRootPath() + "apps/demo/img");
		MediaFixtures.writeJpeg(new File(app, "1.jpg"), 40, 30);
		MediaFixtures.writeJpeg(new File(app, "2-thumb.jpg"), 16, 16);

		ScriptPage.run("album = new JSAlbumValue(); photos = [photo('res:img/1.jpg', '', 'first'),"
				+ " photo('http://photos.invalid/2.jpg', 'res:img/2-thumb.jpg', 'second')]; album.show(photos, 1)");
		Intent opened = Shadows.shadowOf(ScriptPage.host).getNextStartedActivity();
		ActivityController<PhotoActivity> controller = Robolectric.buildActivity(PhotoActivity.class, opened).setup();
		PhotoActivity viewer = controller.get();
		ShadowLooper.idleMainLooper();
		assertEquals(2, viewer.gallery.getAdapter().getCount());
		assertEquals(1, viewer.currentIndex);
		// each shows its picture: the first its own file, the second (not on the device) its icon
		for (int i = 0; i < 2; i++) {
			viewer.gallery.getAdapter().getView(i, null, viewer.gallery);
			Drawable shown = ((ImageView) viewer.imageViews.get(i)).getDrawable();
			assertEquals(i == 0 ? 40 : 16, ((BitmapDrawable) shown).getBitmap().getWidth());
		}
		viewer.gallery.setSelection(0);
		ShadowLooper.idleMainLooper();
		viewer.onPrimaryAction();
		assertTrue(((PhotoActivity.Photo) viewer.photoList.get(0)).selected);

		ScriptPage.run("photos.push(photo('res:img/1.jpg', '', 'third')); album.setPhotoList(photos)");
		ShadowLooper.idleMainLooper();
		assertEquals(3, viewer.gallery.getAdapter().getCount());
		assertEquals("third", ((PhotoActivity.Photo) viewer.photoList.get(2)).name);

		TimerThread timer = timer();
		assertTrue(timer != null);
		controller.pause().stop().destroy();
		timer.join(3000);
		assertFalse("the idle timer outlives the viewer", timer.isAlive());
	}
}
