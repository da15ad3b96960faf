package com.welmerex.gaea.client.html.view;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.welmerex.gaea.client.base.GaeaMain;

import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/**
 * A finger on the page host's canvas: touches go in as Android MotionEvents with the looper run
 * between them, and a release lets the click it posts run. The canvas drops a press or a release
 * that comes within 300 ms (wall clock) of the one before, so those wait that long.
 */
final class Fingers {

	private static long last;
	private static long downTime;

	private Fingers() {
	}

	static void down(int x, int y) {
		downTime = SystemClock.uptimeMillis();
		send(MotionEvent.ACTION_DOWN, x, y);
	}

	static void move(int x, int y) {
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		send(MotionEvent.ACTION_MOVE, x, y);
	}

	/** Lifts the finger and lets the click posted for the release run. */
	static void up(int x, int y) {
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		send(MotionEvent.ACTION_UP, x, y);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	/** Lifts the finger without running the looper: what the release posts stays queued. */
	static void lift(int x, int y) {
		send(MotionEvent.ACTION_UP, x, y);
	}

	static void tap(int x, int y) {
		down(x, y);
		up(x, y);
	}

	/** A drag from one point to another in steps, then the release. */
	static void drag(int x0, int y0, int x1, int y1, int steps) {
		down(x0, y0);
		for (int i = 1; i <= steps; i++) {
			move(x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
		}
		up(x1, y1);
	}

	private static void send(int action, int x, int y) {
		if (action != MotionEvent.ACTION_MOVE) {
			long wait = last + 310 - System.currentTimeMillis();
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			last = System.currentTimeMillis();
		}
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		GaeaMain.getInstance().primaryScreen.getCanvas().dispatchTouchEvent(e);
		e.recycle();
	}
}
