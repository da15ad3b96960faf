package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.image.AppUtils;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared steps of the screen tests: start the client from the launcher screen, find views by the
 * names the screens use, and answer the client's alert box (ConfirmDialog) the way a finger does.
 */
public final class Screens {

	private Screens() {
	}

	/** Starts the engine as PageHarness does, on this test's own storage. */
	static void startEngine() {
		PageHarness.startEngine();
	}

	/**
	 * A new process: the engine's state cleared and the storage root of this test set, the engine
	 * itself left for the splash screen to start.
	 */
	static void newProcess() {
		startEngine();
		GaeaMain.initialized = false;
		EventDispatcher.instance = null;
	}

	/**
	 * Starts WelcomActivity as the launcher does and returns the screen it opens next. The device
	 * reports its memory as mostly in use, so the splash's WelcomeCacheTask (which opens the main
	 * screen a second time, from a thread of its own) does not run alongside.
	 */
	static Intent splash() throws InterruptedException {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.totalMem = 100;
		memory.availMem = 10;
		Shadows.shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		WelcomActivity splash = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			ShadowLooper.idleMainLooper();
			next = Shadows.shadowOf(splash).getNextStartedActivity();
			if (next == null) {
				Thread.sleep(50);
			}
		}
		assertNotNull("the splash screen opened nothing", next);
		return next;
	}

	/** Waits (a bounded while, letting the main thread run) until the condition holds. */
	static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting");
	}

	static View find(Activity activity, String id) {
		return activity.findViewById(AppUtils.getResourceId(activity, "R.id." + id));
	}

	static View find(Dialog dialog, String id) {
		return dialog.findViewById(AppUtils.getResourceId(dialog.getContext(), "R.id." + id));
	}

	/** The alert box shown last. */
	public static ConfirmDialog confirm() {
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no alert shown", dialog);
		return (ConfirmDialog) dialog;
	}

	/**
	 * Taps the OK (or cancel) area of an alert box: the box is drawn (it finds its button areas
	 * while drawing), pressed and released there, and its pop animation played to the end.
	 */
	public static void tap(ConfirmDialog dialog, boolean ok) {
		View panel = find(dialog, "exmobi_alert_customlinear");
		draw(panel.getRootView());
		Rect area = ok ? dialog.okArea : dialog.cancelArea;
		long now = SystemClock.uptimeMillis();
		panel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, area.centerX(), area.centerY(), 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, area.centerX(), area.centerY(), 0));
		Animation pop = panel.getAnimation();
		assertNotNull("the tap missed the alert's buttons", pop);
		pop.getTransformation(now, new Transformation());
		pop.getTransformation(now + pop.getDuration() + 1, new Transformation());
		ShadowLooper.idleMainLooper();
	}

	/** Lays out and draws a view tree into a bitmap, as its window would. */
	static Bitmap draw(View root) {
		int w = root.getWidth() > 0 ? root.getWidth() : 480;
		int h = root.getHeight() > 0 ? root.getHeight() : 800;
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
			root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}
}
