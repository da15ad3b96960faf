package com.welmerex.gaea.client.html.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.html.HtmlPage;

import org.robolectric.shadows.ShadowLooper;

/**
 * A finger on the page host's primary screen: taps and drags given in screen pixels or on a view
 * (its centre, placed as the page laid it out), each followed by the frames the page draws.
 */
final class Taps {

	/** The canvas drops a press or a release within 300 ms of the one before. */
	private static long last;

	private Taps() {
	}

	/** Where v's centre is on the screen (a pop-up page is placed at its own rect). */
	static int[] centre(ViewElement v) {
		Point3 at = v.computeOffset();
		BlockView parent = (BlockView) v.getParentView();
		Point3 size = parent.getChildSize(parent.getChildren().indexOf(v));
		HtmlPage page = v.getDocument();
		int x = page.hasCustomRect ? page.currentRect.x : 0;
		int y = page.hasCustomRect ? page.currentRect.y : 0;
		return new int[] { x + at.x + size.x / 2, y + at.y + size.y / 2 };
	}

	static void tap(ViewElement v) throws InterruptedException {
		int[] c = centre(v);
		tap(c[0], c[1]);
	}

	static void tap(int x, int y) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		settle();
	}

	/** Presses at (x, y0), moves to (x, y1) in steps and lifts there. */
	static void drag(int x, int y0, int y1) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, x, y0);
		for (int i = 1; i <= 10; i++) {
			touch(MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10);
		}
		touch(MotionEvent.ACTION_UP, x, y1);
		settle();
	}

	/** The screen of the page on top: a pop-up page has one of its own, laid over the others. */
	static View screen() {
		HtmlPage top = PageHarness.top();
		return top != null && top.primaryScreen != null ? top.primaryScreen : GaeaMain.getInstance().primaryScreen;
	}

	/**
	 * Runs what the tap posted (the click after the pressed-state time) and draws the page, and a
	 * pop-up page's own screen laid over it.
	 */
	static void settle() {
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		PageHarness.draw();
		View over = screen();
		if (over != GaeaMain.getInstance().primaryScreen) {
			int width = GlobalConfig.getInstance().getScreenWidth(), height = GlobalConfig.getInstance().getScreenHeight();
			over.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			over.layout(0, 0, width, height);
			over.draw(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
			ShadowLooper.idleMainLooper();
		}
	}

	private static void touch(int action, int x, int y) throws InterruptedException {
		if (action != MotionEvent.ACTION_MOVE) {
			long wait = last + 320 - System.currentTimeMillis();
			if (wait > 0) {
				Thread.sleep(wait);
			}
			last = System.currentTimeMillis();
		}
		View screen = screen();
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		screen.dispatchTouchEvent(e);
		e.recycle();
	}
}
