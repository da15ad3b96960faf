package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.image.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WelcomMessagePushActivityTest {

	static final String NEWS = "<html><body>news</body></html>";

	/** The intent a push notification opens the client with: its data names app, page and parameter. */
	static Intent notification() {
		return new Intent(RuntimeEnvironment.getApplication(), WelcomMessagePushActivity.class)
				.setData(Uri.parse("app://push?appid=notes&pagename=news&drectpushparam=id%3D7"));
	}

	/** Waits for the screen the activity starts next. */
	static Intent next(Activity activity) throws Exception {
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			ShadowLooper.idleMainLooper();
			next = Shadows.shadowOf(activity).getNextStartedActivity();
			if (next == null || !GaeaAndroid.class.getName().equals(next.getComponent().getClassName())) {
				next = null;
				Thread.sleep(20);
			}
		}
		assertNotNull(next);
		return next;
	}

	static void assertNewsOpened() {
		assertEquals(AppUtils.getAppFilePath("notes", "page/news.xhtml"), GaeaAndroid.controller.url);
		assertEquals(NEWS, GaeaAndroid.controller.name);
		assertEquals("id=7", GaeaAndroid.controller.headers.get("drectpushparam"));
	}

	/** With the client not running, the notification starts it and opens the named page of the app. */
	@Test
	public void notificationStartsTheClientOnThePushedPage() throws Exception {
		Screens.newProcess();
		PageHarness.install("notes", "res:page/index.xhtml", "page/index.xhtml", "<html><body>i</body></html>",
				"page/news.xhtml", NEWS);
		WelcomMessagePushActivity screen = Robolectric.buildActivity(WelcomMessagePushActivity.class, notification())
				.setup().get();
		next(screen);
		assertNewsOpened();
	}

	/** With the desktop showing, the notification opens the named page of the app over it. */
	@Test
	public void notificationOpensThePushedPageOverTheDesktop() throws Exception {
		Screens.newProcess();
		PageHarness.install("notes", "res:page/index.xhtml", "page/index.xhtml", "<html><body>i</body></html>",
				"page/news.xhtml", NEWS);
		DeskTopActivity desk = Robolectric.buildActivity(DeskTopActivity.class, Screens.splash()).setup().get();
		WelcomMessagePushActivity screen = Robolectric.buildActivity(WelcomMessagePushActivity.class, notification())
				.setup().get();
		next(desk);
		assertNewsOpened();
	}

	/** A pushed page name leaving the app's page folder opens the app's home page instead. */
	@Test
	public void pageNameLeavingThePageFolderOpensTheHomePage() throws Exception {
		Screens.newProcess();
		PageHarness.install("notes", "res:page/index.xhtml", "page/index.xhtml", "<html><body>i</body></html>",
				"secret.xhtml", "secret");
		Intent push = new Intent(RuntimeEnvironment.getApplication(), WelcomMessagePushActivity.class)
				.setData(Uri.parse("app://push?appid=notes&pagename=..%2Fsecret"));
		WelcomMessagePushActivity screen = Robolectric.buildActivity(WelcomMessagePushActivity.class, push).setup().get();
		next(screen);
		assertEquals(AppUtils.getAppFilePath("notes", "page/index.xhtml"), GaeaAndroid.controller.url);
	}
}
