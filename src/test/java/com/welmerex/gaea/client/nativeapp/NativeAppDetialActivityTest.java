package com.welmerex.gaea.client.nativeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welmerex.gaea.client.image.AppUtils;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NativeAppDetialActivityTest {

	private Application app;

	@After
	public void restoreConnection() {
		StoreFixtures.restoreConnection();
	}

	@Before
	public void startEngine() {
		app = RuntimeEnvironment.getApplication();
		StoreFixtures.startStore();
	}

	/** Opens the detail of a store app as the store's grid does (NativeAppItemClickListener). */
	private NativeAppDetialActivity openDetail(String json) throws Exception {
		AppManager.getInstance().refreshInstalledApps();
		NativeAppDetialActivity.currentApp = AppUtils.parseAppConfig(new JSONObject(json));
		NativeAppDetialActivity detail = Robolectric.buildActivity(NativeAppDetialActivity.class,
				new Intent(app, NativeAppDetialActivity.class)).setup().get();
		ShadowLooper.idleMainLooper();
		return detail;
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private void drainStarted() {
		while (Shadows.shadowOf(app).getNextStartedActivity() != null) {
		}
	}

	/**
	 * A downloaded app not yet installed: "Set up" hands its apk to the system installer; once the
	 * package is added the apk is dropped and the screen offers to open the app.
	 */
	@Test
	public void setUpInstallsTheStoredApkAndThenOpensTheApp() throws Exception {
		File apk = StoreFixtures.storeApp("mail", "Mail", "1.2", "com.example.mail", true);
		NativeAppDetialActivity detail = openDetail(
				"{\"appid\":\"mail\",\"appname\":\"Mail\",\"version\":\"1.2\",\"packageandroid\":\"com.example.mail\"}");
		assertEquals("Mail", text(detail.findViewById(AppUtils.getResourceId(detail, "R.id.exmobi_appdetial_name"))));
		assertEquals("Set up", text(detail.installButton));
		assertEquals(View.VISIBLE, detail.installButton.getVisibility());
		assertEquals(View.VISIBLE, detail.actionButton.getVisibility());

		drainStarted();
		detail.installButton.performClick();
		Intent installer = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(apk.getAbsolutePath(), installer.getData().getPath());

		StoreFixtures.installed("com.example.mail", true);
		StoreFixtures.packageChanged(detail, Intent.ACTION_PACKAGE_ADDED, "com.example.mail");
		assertFalse(apk.exists());
		assertEquals(View.GONE, detail.installButton.getVisibility());
		assertEquals(View.VISIBLE, detail.actionButton.getVisibility());
		assertEquals("Open", text(detail.actionButton));

		drainStarted();
		detail.actionButton.performClick();
		Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals("com.example.mail", opened.getComponent().getPackageName());
		assertEquals("com.example.mail.MainActivity", opened.getComponent().getClassName());
	}

	/**
	 * The buttons follow the app's state: not downloaded offers the download, a newer version on
	 * the server the update, an installed package opens; another package being added changes nothing.
	 */
	@Test
	public void buttonsFollowTheAppsState() throws Exception {
		NativeAppDetialActivity detail = openDetail("{\"appid\":\"maps\",\"appname\":\"Maps\",\"version\":\"2.0\"}");
		assertEquals("Download", text(detail.installButton));
		assertEquals(View.GONE, detail.actionButton.getVisibility());

		StoreFixtures.storeApp("chat", "Chat", "1.0", "com.example.chat", false);
		StoreFixtures.installed("com.example.chat", true);
		detail = openDetail("{\"appid\":\"chat\",\"appname\":\"Chat\",\"version\":\"1.5\",\"packageandroid\":\"com.example.chat\"}");
		assertEquals("Update", text(detail.installButton));
		assertEquals("Open", text(detail.actionButton));
		detail = openDetail("{\"appid\":\"chat\",\"appname\":\"Chat\",\"version\":\"1.0\",\"packageandroid\":\"com.example.chat\"}");
		assertEquals(View.GONE, detail.installButton.getVisibility());
		assertEquals("Open", text(detail.actionButton));

		File apk = StoreFixtures.storeApp("mail", "Mail", "1.2", "com.example.mail", true);
		detail = openDetail("{\"appid\":\"mail\",\"appname\":\"Mail\",\"version\":\"1.2\",\"packageandroid\":\"com.example.mail\"}");
		detail.installButton.performClick();
		StoreFixtures.packageChanged(detail, Intent.ACTION_PACKAGE_ADDED, "com.example.other");
		assertTrue(apk.exists());
		assertEquals("Set up", text(detail.installButton));
		assertEquals(View.VISIBLE, detail.installButton.getVisibility());
	}
}
