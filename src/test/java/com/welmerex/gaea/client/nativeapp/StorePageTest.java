package com.welmerex.gaea.client.nativeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welmerex.gaea.client.GatewayHarness;
import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.html.activity.Screens;
import com.welmerex.gaea.client.html.js.ScriptPage;
import com.welmerex.gaea.client.image.AppUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StorePageTest {

	@Rule
	public GatewayHarness gw = new GatewayHarness();

	private static Intent opened(Class screen) {
		Intent next = Shadows.shadowOf(ScriptPage.host).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * A page script opens the app store, which asks the gateway for its home (command 100) and
	 * lists the two apps the gateway holds; and the share-client screen, whose back closes it.
	 */
	@Test
	public void pageScriptOpensTheStoreWithTheGatewaysApps() throws Exception {
		StoreFixtures.clearStore();
		AppManager.getInstance().clearAll();
		gw.serverApp("mail", "1.2");
		gw.serverApp("maps", "2.0");
		PageHarness.install("demo", "res:page/index.xhtml", "page/index.xhtml", ScriptPage.page("index", "function init(){}", ""));
		ScriptPage.host = PageHarness.launch("demo");

		ScriptPage.run("new AppManager().openAppMark()");
		NativeAppMarkActivity store = Robolectric.buildActivity(NativeAppMarkActivity.class, opened(NativeAppMarkActivity.class)).setup().get();
		AdapterView grid = (AdapterView) store.findViewById(AppUtils.getResourceId(store, "R.id.exmobi_native_mark_gridview"));
		GatewayHarness.await("the store's apps", () -> grid.getAdapter().getCount() == 2);
		HashSet<String> names = new HashSet<>();
		for (int i = 0; i < 2; i++) {
			names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(
					AppUtils.getResourceId(store, "R.id.exmobi_native_grid_item_name"))).getText().toString());
		}
		assertEquals(new HashSet<>(Arrays.asList("mail app", "maps app")), names);

		ScriptPage.run("new AppManager().openShareClient()");
		NaiveShareClientActivity share = Robolectric.buildActivity(NaiveShareClientActivity.class, opened(NaiveShareClientActivity.class)).setup().get();
		share.findViewById(AppUtils.getResourceId(share, "R.id.exmobi_emp_category_taskbar_goback")).performClick();
		assertTrue(share.isFinishing());
	}

	/**
	 * A native app of the store (its package named in its config.xml): its details download it
	 * from the gateway, Set up hands its apk to the system installer, and once the package is added
	 * the details offer only Open, the apk is gone and My apps lists the app as installed.
	 */
	@Test
	public void storeAppSetUpIsInstalled() throws Exception {
		StoreFixtures.clearStore();
		AppManager.getInstance().clearAll();
		GatewayHarness.write(new File(gw.serverApp("maps", "2.0", "application.apk", "PK maps"), "config.xml"),
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<config scope=\"all\"><appid>maps</appid><appname>Maps</appname>"
				+ "<version>2.0</version><category>travel</category><packageAndroid>com.example.maps</packageAndroid></config>");
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<NativeAppMarkActivity> shown = Robolectric.buildActivity(NativeAppMarkActivity.class,
				new Intent(app, NativeAppMarkActivity.class)).setup();
		NativeAppMarkActivity store = shown.get();
		AdapterView grid = (AdapterView) store.findViewById(AppUtils.getResourceId(store, "R.id.exmobi_native_mark_gridview"));
		GatewayHarness.await("the store's apps", () -> grid.getAdapter().getCount() == 1);
		grid.performItemClick(null, 0, 0);
		NativeAppDetialActivity detail = Robolectric.buildActivity(NativeAppDetialActivity.class,
				Shadows.shadowOf(store).getNextStartedActivity()).setup().get();
		detail.installButton.performClick();
		Screens.tap(Screens.confirm(), true);
		File apk = new File(AppUtils.getRootPath() + "nativeapps/maps/application.apk");
		GatewayHarness.await("the download", () -> apk.exists());
		GatewayHarness.await("Set up", () -> detail.installButton.getText().toString().equals("Set up"));

		detail.installButton.performClick();
		StoreFixtures.installed("com.example.maps", true);
		StoreFixtures.packageChanged(detail, Intent.ACTION_PACKAGE_ADDED, "com.example.maps");
		assertEquals(View.GONE, detail.installButton.getVisibility());
		assertEquals("Open", detail.actionButton.getText().toString());
		assertFalse(apk.exists());
		// back to the store's My apps
		shown.pause().stop().restart().start().resume();
		AdapterView local = (AdapterView) store.findViewById(AppUtils.getResourceId(store, "R.id.exmobi_native_appmark_list_local"));
		assertEquals(1, local.getAdapter().getCount());
	}
}
