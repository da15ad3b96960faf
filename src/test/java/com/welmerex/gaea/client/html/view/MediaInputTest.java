package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;

import com.welmerex.gaea.client.GatewayHarness;
import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.common.RecordItem;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.CustCameraActivity;
import com.welmerex.gaea.client.html.activity.JpegCamera;
import com.welmerex.gaea.client.html.activity.MediaFixtures;
import com.welmerex.gaea.client.html.activity.RecordActivity;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.stubserver.gateway.GatewayServer;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Inputs that take their value from another screen or pad: the camera input, the voice
 * record input and the hand signature; what they take is sent with their form.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaInputTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A tap on a camera input opens the client's camera (as the shipped settings ask), asked to
	 * write where the input saves photos; the photo shot and saved there (handed on by
	 * GaeaActivityController) becomes the input's value, and the form's submit uploads the file
	 * under the input's name. Without the setting a tap sends the system's capture request.
	 */
	@Test
	@Config(shadows = JpegCamera.class)
	public void cameraPhotoBecomesTheValueAndIsUploaded() throws Exception {
		GatewayHarness gw = new GatewayHarness(tmp.getRoot());
		try {
			MediaFixtures.backCamera();
			PageHarness.install("demo", "res:page/index.xhtml", "page/index.xhtml",
					"<html><body><form id=\"f\" action=\"" + gw.url("upload") + "\">"
					+ "<input type=\"camera\" id=\"cam\" name=\"photo\"/><input type=\"submit\" id=\"send\" value=\"Send\"/>"
					+ "</form></body></html>");
			GaeaAndroid host = PageHarness.launch("demo");
			HtmlPage page = PageHarness.top();
			CameraInputView camera = (CameraInputView) page.findElementByName("cam");
			Taps.tap(camera);

			ShadowActivity.IntentForResult asked = Shadows.shadowOf(host).getNextStartedActivityForResult();
			assertEquals(CustCameraActivity.class.getName(), asked.intent.getComponent().getClassName());
			assertEquals(camera.getRequestCode(), asked.requestCode);
			CustCameraActivity shooter = Robolectric.buildActivity(CustCameraActivity.class, asked.intent).setup().get();
			shooter.findViewById(AppUtils.getResourceId(shooter, "R.id.exmobi_takePhoto")).performClick();
			Camera device = (Camera) field(shooter, "camera");
			Shadows.shadowOf(device).invokeAutoFocusCallback(true, device);
			shooter.findViewById(AppUtils.getResourceId(shooter, "R.id.exmobi_savePhoto")).performClick();
			Shadows.shadowOf(host).receiveResult(asked.intent, Shadows.shadowOf(shooter).getResultCode(),
					Shadows.shadowOf(shooter).getResultIntent());
			ShadowLooper.idleMainLooper();
			File photo = new File(camera.getAttrs().getString(201, ""));
			assertTrue(photo.getPath().startsWith(camera.savePath));
			assertTrue(photo.length() > 0);
			assertEquals("photo=tempfilepath:" + photo.getPath(), FormControlTest.data(page));
			// the thumbnail of the photo shows in the input
			GatewayHarness.await("thumbnail", () -> PageHarness.pixels(PageHarness.draw(), camera, c -> Color.green(c) > 0xc0 && Color.red(c) < 0x40) > 100);

			GlobalConfig.getSetting().useCustomCamera = false;
			Taps.tap(camera);
			asked = Shadows.shadowOf(host).getNextStartedActivityForResult();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
			assertNull(asked.intent.getComponent());
			Taps.tap(page.findElementByName("send"));
			GatewayHarness.await("form submit", () -> gw.server.last("FORMSUBMIT") != null);
			GatewayServer.Request sent = gw.server.last("FORMSUBMIT");
			assertEquals(photo.getName(), sent.fields.get("photo.filename"));
			assertTrue(sent.fields.containsKey("photo.data=" + photo.length()));
		} finally {
			gw.stop();
		}
	}

	/**
	 * A camera input saving to a folder with a dot in a parent folder's name has the system camera
	 * write the photo into that folder, and the photo there becomes the input's value.
	 */
	@Test
	public void cameraPhotoIsSavedInsideAFolderWithADotInItsPath() throws Exception {
		PageHarness.startEngine();
		GlobalConfig.getSetting().useCustomCamera = false;
		PageHarness.install("demo", "res:page/index.xhtml", "page/index.xhtml",
				"<html><body><form id=\"f\"><input type=\"camera\" id=\"cam\" name=\"photo\" path=\"sys:shots.v2/photos\"/></form></body></html>");
		GaeaAndroid host = PageHarness.launch("demo");
		CameraInputView camera = (CameraInputView) PageHarness.top().findElementByName("cam");
		Taps.tap(camera);
		ShadowActivity.IntentForResult asked = Shadows.shadowOf(host).getNextStartedActivityForResult();
		Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		MediaFixtures.writeJpeg(new File(output.getPath()), 64, 48);
		Shadows.shadowOf(host).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
		ShadowLooper.idleMainLooper();
		File photo = new File(camera.getAttrs().getString(201, ""));
		assertEquals(new File(camera.savePath), photo.getParentFile());
		assertTrue(photo.isFile());
	}

	/**
	 * A tap on the record input's icon opens the recorder; the recording made there is the
	 * input's choice when the recorder closes, and the form gives its file.
	 */
	@Test
	public void recordingMadeInTheRecorderIsTheInputsFile() throws Exception {
		PageHarness.startEngine();
		PageHarness.install("demo", "res:page/index.xhtml", "page/index.xhtml",
				"<html><body><form id=\"f\"><input type=\"record\" id=\"voice\" name=\"voice\"/></form></body></html>");
		GaeaAndroid host = PageHarness.launch("demo");
		HtmlPage page = PageHarness.top();
		RecordView control = (RecordView) page.findElementByName("voice");
		Rect2 icon = (Rect2) field(control, "iconRect");
		Taps.tap(icon.x + icon.width / 2, icon.y + icon.height / 2);
		Intent opened = Shadows.shadowOf(host).getNextStartedActivity();
		assertEquals(RecordActivity.class.getName(), opened.getComponent().getClassName());
		assertSame(control, RecordActivity.currentView);

		ActivityController<RecordActivity> recorder = Robolectric.buildActivity(RecordActivity.class, opened).setup();
		RecordActivity screen = recorder.get();
		screen.findViewById(screen.getResources().getIdentifier("exmobi_record_button_control", "id",
				screen.getPackageName())).performClick();
		Thread.sleep(1100);
		screen.findViewById(screen.getResources().getIdentifier("exmobi_record_button_right", "id",
				screen.getPackageName())).performClick();
		recorder.pause().stop().destroy();
		ShadowLooper.idleMainLooper();
		assertEquals(1, control.items.size());
		RecordItem item = (RecordItem) control.items.get(0);
		assertTrue(item.selected);
		Taps.settle();
		assertEquals("voice=tempfilepath:" + item.filePath, FormControlTest.data(page));
	}

	/**
	 * A tap on a hand signature opens its pad over the page; a stroke drawn there and the pad's
	 * OK make the saved signature the input's image, which the form gives as a file.
	 */
	@Test
	public void signatureDrawnOnThePadIsTheInputsImage() throws Exception {
		PageHarness.startEngine();
		PageHarness.install("demo", "res:page/index.xhtml", "page/index.xhtml",
				"<html><body><form id=\"f\"><handsign id=\"sign\" name=\"sig\"/></form></body></html>");
		PageHarness.launch("demo");
		HtmlPage page = PageHarness.top();
		HandSignView sign = (HandSignView) page.findElementByName("sign");
		Taps.tap(sign);
		HtmlPage padPage = PageHarness.top();
		assertNotSame(page, padPage);
		HandSignView2 pad = (HandSignView2) find(padPage.rootView, HandSignView2.class);
		assertNotNull(pad);
		int[] c = Taps.centre(pad);
		Taps.drag(c[0] - 40, c[1] - 30, c[1] + 10);
		// the pad's buttons are placed on the screen as it was drawn
		Rect2 ok = (Rect2) field(pad, "okButtonRect");
		Taps.tap(ok.x + ok.width / 2, ok.y + ok.height / 2);
		assertSame(page, PageHarness.top());
		assertTrue(new File((String) field(sign, "imagePath")).length() > 0);
		// the form gives the image, moved to the input's folder under a name of its own, as a file
		String data = FormControlTest.data(page);
		assertTrue(data, data.startsWith("sig=tempfilepath:"));
		byte[] png = java.nio.file.Files.readAllBytes(new File(data.substring(17)).toPath());
		assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
	}

	static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	static ViewElement find(ViewElement v, Class c) {
		if (c.isInstance(v)) {
			return v;
		}
		if (v instanceof BlockView) {
			BlockView b = (BlockView) v;
			for (int i = 0; i < b.getChildCount(); i++) {
				ViewElement found = find(b.getChild(i), c);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
