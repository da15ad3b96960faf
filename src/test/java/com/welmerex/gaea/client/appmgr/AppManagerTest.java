package com.welmerex.gaea.client.appmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.welmerex.gaea.client.GatewayHarness;
import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.AppRegistry;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.config.AppStatus;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.image.AppUtils;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app manager (SrvManager) through the gateway: list, install, uninstall. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

	@Rule
	public GatewayHarness gw = new GatewayHarness();

	/**
	 * srvmng.list asks the gateway for its apps (GETAPPLIST); the list shown merges them with
	 * the installed ones: a newer server version is an update, a server-only app is to install,
	 * an app only here stays as installed locally.
	 */
	@Test
	public void appListMergesServerAndInstalledApps() throws Exception {
		gw.serverApp("news", "2.1.0");
		gw.serverApp("mail", "1.2.0");
		PageHarness.install("mail", "res:page/index.xhtml");
		PageHarness.install("local", "res:page/index.xhtml");
		AppUtils.runScript("script:srvmng.list", GaeaMain.getAppContext());
		GatewayHarness.await("app list", () -> SrvManager.appList.size() == 3);

		assertEquals(AppStatus.NOTSETUP, find(SrvManager.appList, "news").setupState);
		assertEquals("2.1.0", find(SrvManager.appList, "news").updateUrl);
		assertEquals(AppStatus.NEEDUPDATE, find(SrvManager.appList, "mail").setupState);
		assertEquals("1.2.0", find(SrvManager.appList, "mail").updateUrl);
		assertEquals(AppStatus.LOCALSETUPED, find(SrvManager.appList, "local").setupState);
		assertEquals(2, AppRegistry.getInstance().getCount(AppRegistry.CATEGORY_DOWNLOAD));
	}

	/**
	 * srvmng.setup fetches the package (GETAPP) and unpacks it under apps/<id>/ with its
	 * config.xml; the app registry then lists it. srvmng.removeimmediate tells the server
	 * (UNINSTALLAPP) and deletes it.
	 */
	@Test
	public void installThenUninstallAnApp() throws Exception {
		gw.serverApp("news", "2.1.0", "page/index.xhtml", "<html><body>news</body></html>");
		gw.desktop();
		AppUtils.runScript("script:srvmng.setup?id=news.@%#*2.1.0", GaeaMain.getAppContext());
		final File dir = new File(AppUtils.getAppFilePath("news", ""));
		GatewayHarness.await("install", () -> AppRegistry.getInstance().getAppInfo("news") != null);
		assertTrue(new File(dir, "page/index.xhtml").exists());
		assertEquals("news", gw.server.last("GETAPP").headers.get("appid"));
		assertEquals("2.1.0", AppUtils.loadAppConfig(AppUtils.getAppFilePath("news", "config.xml"), GaeaMain.getAppContext()).version);
		assertTrue(gw.server.installed.contains("news"));

		AppUtils.runScript("script:srvmng.removeimmediate?id=news", GaeaMain.getAppContext());
		GatewayHarness.await("uninstall", () -> !dir.exists());
		assertNull(find(SrvManager.loadLocalApps(), "news"));
		GatewayHarness.await("UNINSTALLAPP", () -> gw.server.last("UNINSTALLAPP") != null);
		assertEquals("news", gw.server.last("UNINSTALLAPP").headers.get("appid"));
		assertFalse(gw.server.installed.contains("news"));
	}

	/**
	 * With the app manager's list open (the server lists apps of its own), removing one of two
	 * installed apps leaves the other on the desktop, the one open and one opened afresh.
	 */
	@Test
	public void removingOneOfTwoAppsLeavesTheOther() throws Exception {
		gw.serverApp("news", "2.1.0");
		final File mail = PageHarness.install("mail", "res:page/index.xhtml");
		PageHarness.install("notes", "res:page/index.xhtml");
		DeskTopActivity desk = gw.desktop();
		final GridView grid = grid(desk);
		desk.findViewById(AppUtils.getResourceId(desk, "R.id.exmobi_home_img_tip_left")).performClick();
		GatewayHarness.await("app list", () -> SrvManager.appList.size() == 3);
		assertEquals(2, grid.getAdapter().getCount());

		AppUtils.runScript("script:srvmng.removeimmediate?id=mail", desk);
		GatewayHarness.await("removal", () -> !mail.exists() && grid.getAdapter().getCount() == 1);
		assertEquals("notes", ((AppConfig) grid.getAdapter().getItem(0)).appId);
		GridView fresh = grid(gw.desktop());
		assertEquals(1, fresh.getAdapter().getCount());
		assertEquals("notes", ((AppConfig) fresh.getAdapter().getItem(0)).appId);
	}

	private static GridView grid(DeskTopActivity desk) {
		return (GridView) desk.findViewById(AppUtils.getResourceId(desk, "R.id.exmobi_pageone_appview_list"));
	}

	private static AppConfig find(List list, String id) {
		for (Object o : list) {
			if (((AppConfig) o).appId.equals(id)) {
				return (AppConfig) o;
			}
		}
		return null;
	}
}
