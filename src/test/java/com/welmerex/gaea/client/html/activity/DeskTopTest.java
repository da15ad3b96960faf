package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.common.AppRegistry;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.image.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DeskTopTest {

	/** An app installed under the storage root is on the desktop the splash opens; a tap opens it. */
	@Test
	public void desktopListsTheInstalledAppAndATapLaunchesIt() throws Exception {
		Screens.newProcess();
		PageHarness.install("notes", "res:page/index.xhtml", "page/index.xhtml", "<html><body>n</body></html>");
		DeskTopActivity desk = Robolectric.buildActivity(DeskTopActivity.class, Screens.splash()).setup().get();
		ShadowLooper.idleMainLooper();

		GridView grid = (GridView) Screens.find(desk, "exmobi_pageone_appview_list");
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("notes", ((AppConfig) grid.getAdapter().getItem(0)).appId);
		TextView title = (TextView) grid.getAdapter().getView(0, null, grid)
				.findViewById(AppUtils.getResourceId(desk, "R.id.exmobi_desktop_appview_list_item_text"));
		assertEquals("notes", title.getText().toString());
		// the name shows in the app's cell of the grid, beside the cells of other apps
		TextView shown = (TextView) grid.getChildAt(0)
				.findViewById(AppUtils.getResourceId(desk, "R.id.exmobi_desktop_appview_list_item_text"));
		assertTrue(shown.getWidth() > 30);

		Shadows.shadowOf(grid).performItemClick(0);
		Intent host = Shadows.shadowOf(desk).getNextStartedActivity();
		assertNotNull(host);
		assertEquals(GaeaAndroid.class.getName(), host.getComponent().getClassName());
		assertEquals(AppUtils.getAppFilePath("notes", "page/index.xhtml"), GaeaAndroid.controller.url);
		assertEquals("<html><body>n</body></html>", GaeaAndroid.controller.name);
	}

	/** Switching the app manager's tabs lets the app registry drop the adapters the list showed before. */
	@Test
	public void tabSwitchesLeaveNoAdapterBehind() throws Exception {
		Screens.newProcess();
		DeskTopActivity desk = Robolectric.buildActivity(DeskTopActivity.class, Screens.splash()).setup().get();
		java.lang.reflect.Field observers = AppRegistry.class.getDeclaredField("observers");
		observers.setAccessible(true);
		java.util.List registered = (java.util.List) observers.get(AppRegistry.getInstance());
		int shown = registered.size();
		desk.tabTwoView.performClick();
		desk.tabOneView.performClick();
		desk.tabTwoView.performClick();
		assertEquals(shown, registered.size());
	}

	/** The menu's settings, register and about items open their screens; exit first asks. */
	@Test
	public void menuItemsOpenTheirScreensAndExitAsksFirst() throws Exception {
		Screens.newProcess();
		DeskTopActivity desk = Robolectric.buildActivity(DeskTopActivity.class, Screens.splash()).setup().get();
		ListView menu = (ListView) Screens.find(desk, "exmobi_pagethree_more_list");
		Class[] screens = { SettingActivity.class, RegisterActivity.class, AboutActivity.class };
		for (int i = 0; i < screens.length; i++) {
			Shadows.shadowOf(menu).performItemClick(2 + i);
			Intent next = Shadows.shadowOf(desk).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}

		Shadows.shadowOf(menu).performItemClick(6);
		ConfirmDialog ask = Screens.confirm();
		assertTrue(ask.isShowing());
		assertEquals("Exit the client?", ((TextView) Screens.find(ask, "exmobi_alert_message")).getText().toString());
		Screens.tap(ask, false);
		assertFalse(ask.isShowing());
		assertFalse(desk.isFinishing());
		assertNull(Shadows.shadowOf(desk).getNextStartedActivity());
	}

	/**
	 * The taskbar's menu button slides the content aside to show the menu and a touch on the grid
	 * slides it back; with the side panel flung open, the tap that closes it opens no app.
	 */
	@Test
	public void panelsOpenAndCloseAndTheClosingTapOpensNothing() throws Exception {
		Screens.newProcess();
		PageHarness.install("notes", "res:page/index.xhtml", "page/index.xhtml", "<html><body>n</body></html>");
		DeskTopActivity desk = Robolectric.buildActivity(DeskTopActivity.class, Screens.splash()).setup().get();
		int strip = AppUtils.dp(48);

		Screens.find(desk, "exmobi_desktop_taskbar_gohome").performClick();
		assertTrue(desk.leftMenuOpen);
		assertEquals(strip - desk.menuWidth, desk.contentParams.x);
		assertEquals(View.VISIBLE, desk.installedPanel.getVisibility());
		View grid = Screens.find(desk, "exmobi_desktop_grid_scrollview");
		touch(grid, MotionEvent.ACTION_DOWN, 100);
		touch(grid, MotionEvent.ACTION_UP, 100);
		assertFalse(desk.leftMenuOpen);
		assertEquals(0, desk.contentParams.x);

		long now = SystemClock.uptimeMillis();
		assertTrue(desk.onFling(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 300, 0),
				MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 300, 0), -3000, 0));
		assertTrue(desk.rightPanelOpen);
		assertEquals(strip - desk.menuWidth, desk.contentParams.x);
		GridView apps = (GridView) Screens.find(desk, "exmobi_pageone_appview_list");
		touch(apps, MotionEvent.ACTION_DOWN, 100);
		touch(apps, MotionEvent.ACTION_UP, 100);
		Shadows.shadowOf(apps).performItemClick(0);
		assertFalse(desk.rightPanelOpen);
		assertEquals(0, desk.contentParams.x);
		assertNull(Shadows.shadowOf(desk).getNextStartedActivity());
		Shadows.shadowOf(apps).performItemClick(0);
		assertEquals(GaeaAndroid.class.getName(), Shadows.shadowOf(desk).getNextStartedActivity().getComponent().getClassName());
	}

	/** With the left panel flung open, the release that closes it opens no app. */
	@Test
	public void theReleaseClosingTheLeftPanelOpensNothing() throws Exception {
		Screens.newProcess();
		PageHarness.install("notes", "res:page/index.xhtml", "page/index.xhtml", "<html><body>n</body></html>");
		DeskTopActivity desk = Robolectric.buildActivity(DeskTopActivity.class, Screens.splash()).setup().get();

		long now = SystemClock.uptimeMillis();
		assertTrue(desk.onFling(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0),
				MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 400, 300, 0), 3000, 0));
		assertTrue(desk.leftPanelOpen);
		GridView apps = (GridView) Screens.find(desk, "exmobi_pageone_appview_list");
		touch(apps, MotionEvent.ACTION_DOWN, 100);
		touch(apps, MotionEvent.ACTION_UP, 100);
		Shadows.shadowOf(apps).performItemClick(0);
		assertFalse(desk.leftPanelOpen);
		assertEquals(0, desk.contentParams.x);
		assertNull(Shadows.shadowOf(desk).getNextStartedActivity());
	}

	static void touch(View view, int action, int x) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 200, 0));
	}
}
