package com.welmerex.gaea.client.html.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;

/**
 * Pictures for the photo screens: real JPEG files, the device's picture list (MediaStore) and its
 * back camera; and a wait for the screens' loader threads.
 */
public final class MediaFixtures {

	private MediaFixtures() {
	}

	/** Lets background threads and the main looper run until done holds (at most 5 s). */
	public static void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		if (!done.getAsBoolean()) {
			throw new AssertionError("not done after 5 s");
		}
	}

	/** JPEG data of a width x height picture. */
	public static byte[] jpeg(int width, int height) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, (x * 255 / width) << 16 | (y * 255 / height) << 8);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	/** A back camera (id 0) on the device, whose shots (JpegCamera) are 64 x 48 JPEG pictures. */
	public static void backCamera() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		JpegCamera.picture = jpeg(64, 48);
	}

	/** Writes a width x height JPEG picture at file. */
	public static File writeJpeg(File file, int width, int height) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(jpeg(width, height));
		out.close();
		return file;
	}

	/**
	 * Serves the given pictures as the device's MediaStore (authority "media"): each row maps
	 * column names (_id as a number, _data, bucket_id, bucket_display_name, ...) to values. There are no
	 * thumbnails.
	 */
	public static void mediaStore(List<Map<String, Object>> pictures) {
		Pictures.rows = pictures;
		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
	}

	/** The device's picture list. */
	public static class Pictures extends ContentProvider {

		static List<Map<String, Object>> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			if (uri.getPath().contains("thumbnails")) {
				return cursor;
			}
			List<Map<String, Object>> ordered = new ArrayList<>(rows);
			if (sortOrder != null && sortOrder.endsWith(" desc")) {
				// The one order the screens ask for: newest (highest _id) first.
				ordered.sort((a, b) -> Long.compare(((Number) b.get(MediaStore.Images.Media._ID)).longValue(),
						((Number) a.get(MediaStore.Images.Media._ID)).longValue()));
			}
			for (Map<String, Object> row : ordered) {
				// The one selection the screens use: "_id=?".
				if (selection != null && !String.valueOf(row.get(MediaStore.Images.Media._ID)).equals(args[0])) {
					continue;
				}
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					values[i] = row.get(projection[i]);
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
