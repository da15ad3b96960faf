package com.selrelio.locus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.welmerex.gaea.client.PageHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetPatternActivityTest {

	private SetPatternActivity screen;

	@Before
	public void openScreen() {
		SetPatternActivity.jsCallback = null;
		SetPatternActivity.page = null;
		SetPatternActivity.setSuccess = false;
		PageHarness.startEngine();
		// As DrawPatternActivity starts it when no pattern is saved.
		screen = Robolectric.buildActivity(SetPatternActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SetPatternActivity.class)).setup().get();
		ShadowLooper.idleMainLooper();
	}

	/** A pattern drawn twice the same is saved: the lock is on, the stroke verifies, the screen closes. */
	@Test
	public void patternDrawnTwiceTheSameIsSaved() {
		Strokes.draw(screen.passwordView, 2, 4, 6, 7);
		assertEquals("Draw the pattern again to confirm it", screen.tipView.getText().toString());
		assertFalse(LocusPassWordView.h());
		Strokes.draw(screen.passwordView, 2, 4, 6, 7);
		assertTrue(LocusPassWordView.h());
		assertTrue(screen.passwordView.verifyPassword("2467"));
		assertTrue(SetPatternActivity.setSuccess);
		assertEquals(screen.getString(screen.getResources().getIdentifier("exmobi_setpattern_tip_success", "string",
				screen.getPackageName())), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	/** A second draw that differs, or a short one, saves nothing and says why; the first draw still stands. */
	@Test
	public void differentOrShortDrawSavesNothing() {
		Strokes.draw(screen.passwordView, 2, 4, 6, 7);
		Strokes.draw(screen.passwordView, 2, 4, 6, 3);
		assertEquals("The two patterns differ: draw it again", screen.tipView.getText().toString());
		Strokes.draw(screen.passwordView, 2, 4);
		assertEquals("Connect at least 4 points, then try again", screen.tipView.getText().toString());
		assertFalse(LocusPassWordView.h());
		assertFalse(screen.isFinishing());
		Strokes.draw(screen.passwordView, 2, 4, 6, 7);
		assertTrue(LocusPassWordView.h());
	}
}
