package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.welmerex.gaea.client.GatewayHarness;
import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.Point3;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The zoomable image viewer (marquee): a pinch spread enlarges the image it shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarqueeTextViewTest {

	/** Sends a touch with the given pointers to the page host's canvas. */
	static void touch(long down, int action, int... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[i * 2];
			coords[i].y = xy[i * 2 + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		GaeaMain.getInstance().primaryScreen.getCanvas().dispatchTouchEvent(e);
		e.recycle();
		ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	static int red(MarqueeTextView v) {
		return PageHarness.pixels(PageHarness.draw(), v, c -> Color.red(c) > 0xe0 && Color.green(c) < 0x20 && Color.blue(c) < 0x20);
	}

	@Test
	public void pinchSpreadEnlargesTheImage() throws Exception {
		PageHarness.startEngine();
		File app = PageHarness.install("zoom", "res:page/index.xhtml", "page/index.xhtml",
				"<html><body><marquee id=\"m\" src=\"res:img/big.png\" style=\"width:320px;height:200px\"/></body></html>");
		GatewayHarness.write(new File(app, "img/big.png"), ImageFixtures.png(640, 320, Color.RED));
		PageHarness.launch("zoom");
		MarqueeTextView viewer = (MarqueeTextView) PageHarness.top().findElementByName("m");
		// the whole image is fitted into the box at first: 320 x 160
		int fitted = red(viewer);
		assertEquals(320 * 160, fitted, 320);

		Point3 at = viewer.computeOffset();
		int cx = at.x + 160, cy = at.y + 100;
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, cx - 40, cy);
		int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		touch(down, pointerDown, cx - 40, cy, cx + 40, cy);
		touch(down, MotionEvent.ACTION_MOVE, cx - 60, cy, cx + 60, cy);
		touch(down, MotionEvent.ACTION_MOVE, cx - 80, cy, cx + 80, cy);
		assertTrue(viewer.scale > 0.5);
		int zoomed = red(viewer);
		assertTrue(zoomed > fitted);
	}
}
