package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** With no home app in setting.xml, the splash screen starts the engine and opens the desktop. */
	@Test
	public void startWithoutHomeAppOpensTheDesktop() throws Exception {
		Screens.newProcess();
		WelcomActivity splash = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			ShadowLooper.idleMainLooper();
			next = Shadows.shadowOf(splash).getNextStartedActivity();
			Thread.sleep(50);
		}
		assertNotNull(next);
		assertEquals(DeskTopActivity.class.getName(), next.getComponent().getClassName());
	}
}
