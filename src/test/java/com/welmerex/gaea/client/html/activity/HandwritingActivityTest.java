package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.HandImage;
import com.welmerex.gaea.client.html.view.ListTaps;
import com.welmerex.gaea.client.html.view.SnapshotView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HandwritingActivityTest {

	/** The page host of a page with a snapshot pad in its body. */
	private GaeaAndroid host;

	/** Opens a page holding a snapshot pad and returns the pad. */
	private SnapshotView openPadPage() throws Exception {
		PageHarness.startEngine();
		PageHarness.install("sign", "res:page/index.xhtml", "page/index.xhtml",
				"<html><head><title>Sign</title></head><body><snapshotview id=\"sig\" type=\"1\" album=\"visit\"/></body></html>");
		host = PageHarness.launch("sign");
		return (SnapshotView) PageHarness.top().findElementByName("sig");
	}

	private static void stroke(android.view.View view, float... xy) {
		long now = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : (i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE);
			MotionEvent event = MotionEvent.obtain(now, now + i, action, xy[i], xy[i + 1], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/** A tap on the pad opens the handwriting screen; strokes drawn and confirmed there are the pad's image. */
	@Test
	public void drawnSignatureIsSavedForThePad() throws Exception {
		SnapshotView pad = openPadPage();
		Point3 at = pad.computeOffset();
		BlockView body = (BlockView) pad.getParentView();
		Point3 size = body.getChildSize(body.getChildren().indexOf(pad));
		ListTaps.tap(at.x + size.x / 2, at.y + size.y / 2);
		ShadowActivity.IntentForResult opened = Shadows.shadowOf(host).getNextStartedActivityForResult();
		assertEquals(HandwritingActivity.class.getName(), opened.intent.getComponent().getClassName());
		assertEquals(pad.requestCode, opened.requestCode);
		ActivityController<HandwritingActivity> controller = Robolectric.buildActivity(HandwritingActivity.class, opened.intent).setup();
		HandwritingActivity writing = controller.get();
		ShadowLooper.idleMainLooper();
		// The pad as the screen shows it before the first touch.
		HandImage padView = writing.handImage;
		assertTrue(padView.getWidth() > 0 && padView.getHeight() > 0);
		padView.draw(new Canvas(Bitmap.createBitmap(padView.getWidth(), padView.getHeight(), Bitmap.Config.ARGB_8888)));

		stroke(writing.handImage, 40, 40, 80, 60, 120, 90, 160, 100);
		stroke(writing.handImage, 60, 150, 140, 150);
		findAndClick(writing, "exmobi_handwriting_confirm");
		assertTrue(writing.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(writing).getResultCode());

		File image = new File(pad.imagePath);
		assertTrue(pad.imagePath, image.exists() && image.length() > 0);
		assertTrue(pad.imagePath, image.getParent().endsWith("handwriting/visit"));
		controller.pause().stop().destroy();
	}

	private static void findAndClick(Activity activity, String id) {
		activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())).performClick();
	}
}
