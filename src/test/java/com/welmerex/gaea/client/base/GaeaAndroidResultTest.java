package com.welmerex.gaea.client.base;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.html.js.JSCameraWindowHolder;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class GaeaAndroidResultTest {

	/** The camera request of a script, telling what the camera returned. */
	static final class CameraRequest extends JSCameraWindowHolder {
		String told;

		@Override
		public void afterReturn(boolean success, String path) {
			told = success + " " + path;
		}
	}

	/** Takes a photo through the page host: the camera writes (or not) the file and returns. */
	static CameraRequest shoot(GaeaAndroid host, File photo, int resultCode) {
		CameraRequest request = new CameraRequest();
		host.setCameraHolder(request);
		GlobalConfig.uri = Uri.fromFile(photo);
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, GlobalConfig.uri);
		host.startActivityForResult(camera, 1905);
		if (resultCode == Activity.RESULT_OK) {
			FileUtil.writeFile(photo.getPath(), "jpeg");
		}
		Shadows.shadowOf(host).receiveResult(camera, resultCode, resultCode == Activity.RESULT_OK ? new Intent() : null);
		return request;
	}

	/** The page host hands camera results to its controller, a cancelled shot included. */
	@Test
	public void cameraResultsReachTheScriptCancelledOrNot() throws Exception {
		GlobalConfig.externalStoragePath = "";
		PageHarness.startEngine();
		PageHarness.install("cam", "res:page/index.xhtml", "page/index.xhtml", "<html><body>c</body></html>");
		GaeaAndroid host = PageHarness.launch("cam");
		File dir = new File(AppUtils.getDirectory("tmp"));
		dir.mkdirs();

		File cancelled = new File(dir, "cancelled.jpg");
		assertEquals("false " + cancelled.getPath(), shoot(host, cancelled, Activity.RESULT_CANCELED).told);
		File taken = new File(dir, "taken.jpg");
		assertEquals("true " + taken.getPath(), shoot(host, taken, Activity.RESULT_OK).told);
	}
}
