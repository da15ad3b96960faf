package com.welmerex.gaea.client.nativeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welmerex.gaea.client.GatewayHarness;
import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.html.js.ScriptPage;
import com.welmerex.gaea.client.image.AppUtils;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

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
}
