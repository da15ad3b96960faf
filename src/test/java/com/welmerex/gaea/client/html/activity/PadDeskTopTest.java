package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.common.AppRegistry;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.html.activity.pad.DeskTopPadActivity;
import com.welmerex.gaea.client.html.activity.pad.IndexPadActivity;
import com.welmerex.gaea.client.image.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** A pad build (system.properties key.emp.ispad=true sets GlobalConfig.xpushEnabled). */
@RunWith(RobolectricTestRunner.class)
public class PadDeskTopTest {

	@After
	public void phoneAgain() {
		GlobalConfig.xpushEnabled = false;
	}

	/** The pad start screen opens the pad desktop: its grid lists and launches apps, its entries open screens. */
	@Test
	public void padDesktopListsAndLaunchesAppsAndOpensScreens() throws Exception {
		Screens.startEngine();
		PageHarness.install("notes", "res:page/index.xhtml", "page/index.xhtml", "<html><body>n</body></html>");
		AppRegistry.getInstance().load();
		GlobalConfig.xpushEnabled = true;
		// as WelcomActivity.openMainPage opens it on a pad
		IndexPadActivity index = Robolectric.buildActivity(IndexPadActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), IndexPadActivity.class)).setup().get();
		assertTrue(index.isFinishing());
		Intent padIntent = Shadows.shadowOf(index).getNextStartedActivity();
		DeskTopPadActivity pad = Robolectric.buildActivity(DeskTopPadActivity.class, padIntent).setup().get();
		GridView grid = (GridView) pad.findViewById(AppUtils.getResourceId(pad, "R.id.exmobi_pad_desktop_grid"));
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("notes", ((AppConfig) grid.getAdapter().getItem(0)).appId);
		Shadows.shadowOf(grid).performItemClick(0);
		Intent host = Shadows.shadowOf(pad).getNextStartedActivity();
		assertEquals(GaeaAndroid.class.getName(), host.getComponent().getClassName());

		Class[] screens = { AppViewActivity.class, DownLoadManagerActivity.class, PushListActivity.class,
				SettingActivity.class, RegisterActivity.class, AboutActivity.class };
		for (int i = 0; i < screens.length; i++) {
			pad.findViewById(AppUtils.getResourceId(pad, "R.id.exmobi_pad_desktop_left_text" + i)).performClick();
			assertEquals(screens[i].getName(), Shadows.shadowOf(pad).getNextStartedActivity().getComponent().getClassName());
		}

		// once an app has opened over it, taps wait until the desktop shows again
		pad.setRefreshing(true);
		Shadows.shadowOf(grid).performItemClick(0);
		assertEquals(null, Shadows.shadowOf(pad).getNextStartedActivity());
	}
}
