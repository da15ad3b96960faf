package com.selrelio.locus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Function;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DrawPatternActivityTest {

	private ActivityController<DrawPatternActivity> controller;

	@Before
	public void clearLockState() {
		DrawPatternActivity.jsCallback = null;
		DrawPatternActivity.page = null;
		DrawPatternActivity.isLocked = false;
		DrawPatternActivity.isLockShowing = false;
		SetPatternActivity.jsCallback = null;
		SetPatternActivity.page = null;
	}

	@After
	public void closeScreen() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		DrawPatternActivity.isLocked = false;
		DrawPatternActivity.isLockShowing = false;
		SetPatternActivity.jsCallback = null;
	}

	/** The unlock screen as ScreenLockTask opens it (DrawPatternActivity.show), laid out. */
	private DrawPatternActivity openLock() {
		Application app = RuntimeEnvironment.getApplication();
		DrawPatternActivity.isLocked = true;
		DrawPatternActivity.isLockShowing = true;
		controller = Robolectric.buildActivity(DrawPatternActivity.class, new Intent(app, DrawPatternActivity.class)).setup();
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	/** Drawing the saved pattern unlocks: the lock is off and the screen closes. */
	@Test
	public void savedPatternUnlocks() {
		LocusPassWordView.savePassword("03678");
		DrawPatternActivity lock = openLock();
		Strokes.draw(lock.passwordView, 0, 3, 6, 7, 8);
		assertFalse(DrawPatternActivity.isLocked);
		assertTrue(lock.isFinishing());
	}

	/** A wrong pattern counts as an error: the lock stays and the tip tells the tries left. */
	@Test
	public void wrongPatternCountsAsAnError() {
		LocusPassWordView.savePassword("03678");
		DrawPatternActivity lock = openLock();
		Strokes.draw(lock.passwordView, 0, 1, 2, 5);
		assertTrue(DrawPatternActivity.isLocked);
		assertFalse(lock.isFinishing());
		assertEquals(1, lock.failCount);
		assertEquals("Wrong pattern, 4 tries left", lock.tipView.getText().toString());
		Strokes.draw(lock.passwordView, 0, 1, 2, 5, 4);
		assertEquals("Wrong pattern, 3 tries left", lock.tipView.getText().toString());
		assertTrue(LocusPassWordView.h());
	}

	/** With no pattern saved there is nothing to check: the screen hands its caller to SetPatternActivity. */
	@Test
	public void withoutPatternTheSetPatternScreenOpens() {
		Function callback = new BaseFunction();
		DrawPatternActivity.jsCallback = callback;
		DrawPatternActivity lock = Robolectric.buildActivity(DrawPatternActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DrawPatternActivity.class)).create().get();
		Intent next = Shadows.shadowOf(lock).getNextStartedActivity();
		assertEquals(SetPatternActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(lock.isFinishing());
		assertFalse(DrawPatternActivity.isLocked);
		assertSame(callback, SetPatternActivity.jsCallback);
		assertNull(DrawPatternActivity.jsCallback);
	}
}
