package com.selrelio.locus;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** Draws a stroke on a laid-out pattern pad the way a finger does: down, moves, up. */
final class Strokes {

	private Strokes() {
	}

	/** Touches the centres of the given points (0-8, by rows) in order. */
	static void draw(View pad, int... points) {
		float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
		if (cell <= 0) {
			throw new AssertionError("the pattern pad is not laid out");
		}
		float left = (pad.getWidth() - cell * 3) / 2;
		float top = (pad.getHeight() - cell * 3) / 2;
		for (int i = 0; i < points.length; i++) {
			float x = left + cell * (points[i] % 3) + cell / 2;
			float y = top + cell * (points[i] / 3) + cell / 2;
			touch(pad, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
			if (i == points.length - 1) {
				touch(pad, MotionEvent.ACTION_UP, x, y);
			}
		}
	}

	private static void touch(View pad, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		pad.dispatchTouchEvent(event);
		event.recycle();
	}
}
