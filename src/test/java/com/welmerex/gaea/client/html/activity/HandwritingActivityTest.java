package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.ViewFactory;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.HandImage;
import com.welmerex.gaea.client.html.view.SnapshotView;
import com.welmerex.gaea.client.html.view.ViewElement;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HandwritingActivityTest {

	/**
	 * A page with a snapshot pad in its body. The markup names the element as a handsign: no tag
	 * name gives the snapshot view's tag (81) yet, so the view is made from that element as
	 * ViewFactory makes tag 81.
	 */
	private SnapshotView openPadPage() throws Exception {
		PageHarness.startEngine();
		PageHarness.install("sign", "res:page/index.xhtml", "page/index.xhtml",
				"<html><head><title>Sign</title></head><body><handsign id=\"sig\" type=\"1\" album=\"visit\"/></body></html>");
		GaeaAndroid host = PageHarness.launch("sign");
		GaeaMain.setAppContext(host);
		HtmlPage page = PageHarness.top();
		ViewElement handsign = page.findElementByName("sig");
		handsign.getSource().tagId = 81;
		SnapshotView pad = (SnapshotView) ViewFactory.createView(handsign.getSource());
		BlockView body = ((PageStack) EventDispatcher.getInstance().getHandler(0)).currentPage().getBody();
		body.children.set(body.children.indexOf(handsign), pad);
		return pad;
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

	/** As the pad opens it (extra "viewid"): strokes drawn and confirmed are saved as the pad's signature image. */
	@Test
	public void drawnSignatureIsSavedForThePad() throws Exception {
		SnapshotView pad = openPadPage();
		Bundle bundle = new Bundle();
		bundle.putInt("viewid", pad.deviceDensity);
		Intent intent = new Intent(GaeaMain.getAppContext(), HandwritingActivity.class).putExtras(bundle);
		ActivityController<HandwritingActivity> controller = Robolectric.buildActivity(HandwritingActivity.class, intent).setup();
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
