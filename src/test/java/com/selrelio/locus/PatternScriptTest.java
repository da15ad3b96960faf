package com.selrelio.locus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.welmerex.gaea.client.html.js.ScriptPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PatternScriptTest {

	@After
	public void unlock() {
		DrawPatternActivity.isLocked = false;
		DrawPatternActivity.isLockShowing = false;
	}

	/** The screen the page's script opened, set up as Android starts it. */
	private static <T extends Activity> ActivityController<T> opened(Class<T> screen) {
		Intent next = Shadows.shadowOf(ScriptPage.host).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(screen, next).setup();
		ShadowLooper.idleMainLooper();
		return controller;
	}

	/**
	 * A page script sets a lock pattern (drawn twice) and is told it was saved; then it has the
	 * pattern checked: a wrong one keeps the lock, the right one calls the script back.
	 */
	@Test
	public void pageScriptSetsThePatternAndHasItChecked() throws Exception {
		LocusPassWordView.savePassword(null);
		ScriptPage.open("function init(){} function mark(t){ document.getElementById('b').value = t; }",
				"<input type=\"button\" id=\"b\" value=\"-\"/>");
		ScriptPage.run("Util.setPattern(function(saved){ mark('saved ' + saved); })");
		ActivityController<SetPatternActivity> set = opened(SetPatternActivity.class);
		Strokes.draw(set.get().passwordView, 2, 4, 6, 7);
		Strokes.draw(set.get().passwordView, 2, 4, 6, 7);
		assertTrue(set.get().isFinishing());
		set.pause().stop().destroy();
		ScriptPage.await(() -> "saved true".equals(ScriptPage.value("b")));

		ScriptPage.run("Util.drawPattern(function(){ mark('unlocked'); })");
		ShadowLooper.idleMainLooper();
		ActivityController<DrawPatternActivity> lock = opened(DrawPatternActivity.class);
		Strokes.draw(lock.get().passwordView, 0, 1, 2, 5);
		assertEquals("Wrong pattern, 4 tries left", lock.get().tipView.getText().toString());
		assertEquals("saved true", ScriptPage.value("b"));
		Strokes.draw(lock.get().passwordView, 2, 4, 6, 7);
		assertTrue(lock.get().isFinishing());
		ScriptPage.await(() -> "unlocked".equals(ScriptPage.value("b")));
	}
}
