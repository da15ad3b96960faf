package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.image.AppUtils;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DemoAndAppViewTest {

	static final String PAGE = "<html><body>n</body></html>";

	/**
	 * The desktop's demo entry opens the demo home with the installed apps; a tap launches one,
	 * the manager lists it as installed and nothing to download; home leaves the demo mode.
	 */
	@Test
	public void demoHomeListsAndLaunchesAppsAndOpensTheManager() throws Exception {
		Screens.newProcess();
		PageHarness.install("notes", "res:page/index.xhtml", "page/index.xhtml", PAGE);
		DeskTopActivity desk = Robolectric.buildActivity(DeskTopActivity.class, Screens.splash()).setup().get();
		Screens.find(desk, "exmobi_demo").performClick();
		assertTrue(GlobalConfig.getInstance().useMiapServer);
		DemoHomeActivity home = Robolectric.buildActivity(DemoHomeActivity.class,
				Shadows.shadowOf(desk).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) Screens.find(home, "exmobi_pageone_appview_list");
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("notes", ((AppConfig) grid.getAdapter().getItem(0)).appId);
		// the name shows in the app's cell of the grid
		assertTrue(grid.getChildAt(0).findViewById(AppUtils.getResourceId(home, "R.id.exmobi_desktop_appview_list_item_text"))
				.getWidth() > 30);
		Shadows.shadowOf(grid).performItemClick(0);
		Intent host = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(GaeaAndroid.class.getName(), host.getComponent().getClassName());
		assertEquals(AppUtils.getAppFilePath("notes", "page/index.xhtml"), GaeaAndroid.controller.url);

		Screens.find(home, "exmobi_desktop_taskbar_gohome_demo").performClick();
		DemoAppManagerActivity manager = Robolectric.buildActivity(DemoAppManagerActivity.class,
				Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
		assertTrue(manager.installedSelected);
		assertEquals(1, manager.listView.getAdapter().getCount());
		manager.downloadTab.performClick();
		assertFalse(manager.installedSelected);
		assertEquals(0, manager.listView.getAdapter().getCount());
		assertEquals(View.VISIBLE, manager.downloadPanel.getVisibility());

		Screens.find(home, "exmobi_desktop_taskbar_goback_demo").performClick();
		assertFalse(GlobalConfig.getInstance().useMiapServer);
		assertTrue(home.isFinishing());
	}

	/** The app manager shows an installed app; uninstall, once confirmed, removes its folder. */
	@Test
	public void appViewShowsAnAppAndUninstallsIt() throws Exception {
		Screens.startEngine();
		final File dir = PageHarness.install("notes", "res:page/index.xhtml", "page/index.xhtml", PAGE);
		com.welmerex.gaea.client.common.AppRegistry.getInstance().load();
		// as the pad desktop's first entry opens it
		final AppViewActivity view = Robolectric.buildActivity(AppViewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AppViewActivity.class)).setup().get();
		GaeaAndroid.controller = null;
		assertEquals(1, ((android.widget.ListView) Screens.find(view, "exmobi_app_detail_list")).getAdapter().getCount());
		assertEquals(AppUtils.getResString(view, "R.string.exmobi_appviewactivity_appname") + "notes",
				((TextView) Screens.find(view, "exmobi_app_detail_summary_id")).getText().toString());
		assertEquals(AppUtils.getResString(view, "R.string.exmobi_appviewactivity_appstate")
				+ AppUtils.getResString(view, "R.string.exmobi_localsetuped"),
				((TextView) Screens.find(view, "exmobi_app_detail_summary_state")).getText().toString());

		Screens.find(view, "exmobi_app_detail_summary_operate2").performClick();
		Screens.tap(Screens.confirm(), true);
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return !dir.exists();
			}
		});
		// the removal is also reported to the server, whose failure may be told alongside
		final String removed = ThemeManager.localizeText("exmobi_res_msg_removesuccess", view);
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return shown(removed) != null;
			}
		});
		assertEquals(ThemeManager.localizeText("EXMOBI_RES_MSG_TIP", view), shown(removed).title);
	}

	/** The alert shown with this text, or null. */
	static ConfirmDialog shown(String content) {
		for (Object dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ConfirmDialog && content.equals(((ConfirmDialog) dialog).content)) {
				return (ConfirmDialog) dialog;
			}
		}
		return null;
	}
}
