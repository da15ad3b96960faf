package com.selrelio.locus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.base.GaeaMain;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScreenLockTaskTest {

	private Application app;

	@Before
	public void clearLockState() {
		app = RuntimeEnvironment.getApplication();
		DrawPatternActivity.isLocked = false;
		DrawPatternActivity.isLockShowing = false;
		LocusPassWordView.inBackground = false;
		LocusPassWordView.backgroundTime = -1;
		drainStarted();
		inForeground(true);
	}

	@After
	public void unlock() {
		DrawPatternActivity.isLocked = false;
		DrawPatternActivity.isLockShowing = false;
		LocusPassWordView.inBackground = false;
		LocusPassWordView.backgroundTime = -1;
	}

	private void inForeground(boolean foreground) {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(),
				android.os.Process.myPid(), null);
		info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(info));
	}

	/** Whether the unlock screen was started since the last look (LaunchPatternRunnable is posted). */
	private boolean lockStarted() {
		ShadowLooper.idleMainLooper();
		return drainStarted();
	}

	private boolean drainStarted() {
		boolean lock = false;
		Intent next;
		while ((next = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
			lock |= DrawPatternActivity.class.getName().equals(next.getComponent().getClassName());
		}
		return lock;
	}

	/** An app page open, as when the user works in an app. */
	private void openAppPage() throws Exception {
		PageHarness.startEngine();
		PageHarness.install("demo", "res:page/index.xhtml", "page/index.xhtml",
				"<html><head><title>Demo</title></head><body><div>Hello</div></body></html>");
		GaeaMain.setAppContext(PageHarness.launch("demo"));
		drainStarted();
	}

	/**
	 * As the splash screen starts it when a pattern is saved: the lock timer shows the unlock screen
	 * once the app is in the background, not while it is in front.
	 */
	@Test
	public void lockTimerShowsTheLockWhenTheAppGoesToTheBackground() throws Exception {
		openAppPage();
		LocusPassWordView.savePassword("01258");
		assertTrue(LocusPassWordView.h());
		LocusPassWordView.a(app);
		try {
			boolean shown = false;
			for (int i = 0; i < 30 && !shown; i++) {
				Thread.sleep(50);
				shown = lockStarted();
			}
			assertFalse(shown);
			inForeground(false);
			for (int i = 0; i < 60 && !shown; i++) {
				Thread.sleep(50);
				shown = lockStarted();
			}
			assertTrue(shown);
			assertTrue(DrawPatternActivity.isLocked);
		} finally {
			Field timer = LocusPassWordView.class.getDeclaredField("lockTimer");
			timer.setAccessible(true);
			((Timer) timer.get(null)).cancel();
			timer.set(null, null);
		}
	}

	/** The lock waits for its minutes in the background, needs an app page open, and shows once. */
	@Test
	public void lockWaitsForItsMinutesInTheBackground() throws Exception {
		PageHarness.startEngine();
		inForeground(false);
		new ScreenLockTask(app, 0).run();
		assertFalse("no app page open", lockStarted());

		openAppPage();
		ScreenLockTask task = new ScreenLockTask(app, 2);
		task.run();
		assertTrue(LocusPassWordView.inBackground);
		assertFalse("just went to the background", lockStarted());
		LocusPassWordView.backgroundTime -= 100 * 1000;
		task.run();
		assertFalse("under two minutes", lockStarted());
		LocusPassWordView.backgroundTime -= 21 * 1000;
		task.run();
		assertTrue(lockStarted());
		task.run();
		assertFalse("already showing", lockStarted());

		inForeground(true);
		task.run();
		assertFalse(LocusPassWordView.inBackground);
		assertTrue(LocusPassWordView.backgroundTime == -1);
	}
}
