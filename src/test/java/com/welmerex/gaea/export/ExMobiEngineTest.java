package com.welmerex.gaea.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.welmerex.gaea.client.GatewayHarness;
import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.core.event.EventDispatcher;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The engine API a host app calls (ExMobiEngine). */
@RunWith(RobolectricTestRunner.class)
public class ExMobiEngineTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// init marks the engine as started by a host app for the rest of the process
		GaeaMain.running = false;
	}

	/**
	 * init starts the engine with the host's server and user; the settings and registration read
	 * back are those, also in a later process that has not loaded the settings yet.
	 */
	@Test
	public void initStartsTheEngineWithTheHostsSettings() throws Exception {
		GaeaMain.initialized = false;
		GlobalConfig.initialized = false;
		GlobalConfig.fileRootPath = "";
		EventDispatcher.instance = null;
		assertFalse(ExMobiEngine.isInit());
		ExMobiSettingInfo setting = new ExMobiSettingInfo();
		setting.ip = "127.0.0.1";
		setting.port = "18001";
		setting.sslPort = "18443";
		setting.isSsl = true;
		setting.rootActivityName = "com.example.Main";
		ExMobiRegisterInfo register = new ExMobiRegisterInfo();
		register.name = "Ann";
		register.phone = "13800000000";
		register.ec = "ACME";
		ExMobiEngine.init(app, setting, register);
		assertTrue(ExMobiEngine.isInit());

		for (int run = 0; run < 2; run++) {
			ExMobiSettingInfo read = ExMobiEngine.getSettingInfo(app);
			assertEquals("127.0.0.1", read.ip);
			assertEquals("18001", read.port);
			assertEquals("18443", read.sslPort);
			assertTrue(read.isSsl);
			assertEquals("com.example.Main", read.rootActivityName);
			assertEquals(7, read.cacheTime);
			ExMobiRegisterInfo user = ExMobiEngine.getRegisterInfo(app);
			assertEquals("Ann", user.name);
			assertEquals("13800000000", user.phone);
			assertEquals("ACME", user.ec);
			// a later process: the settings are read from what init saved
			ReflectionHelpers.setStaticField(GlobalConfig.class, "setting", null);
		}
	}

	/** An installed app is known by id, with its details and the real path of its home page. */
	@Test
	public void installedAppsAreFoundWithTheirDetails() throws Exception {
		PageHarness.startEngine();
		PageHarness.install("news", "res:page/index.xhtml", "MANIFEST.data", "page/index.xhtml",
				"page/index.xhtml", "<html><body>news</body></html>");
		assertTrue(ExMobiEngine.isAppExist(app, "news"));
		assertFalse(ExMobiEngine.isAppExist(app, "absent"));

		ExMobiAppInfo info = ExMobiEngine.getAppInfo(app, "news");
		assertEquals("news", info.appId);
		assertEquals("news", info.appName);
		assertEquals("1.0.0", info.version);
		assertTrue(new File(info.homePageSrc).isFile());
		assertEquals("", ExMobiEngine.getAppInfo(app, "absent").appId);

		ArrayList infos = ExMobiEngine.getAppInfos(app);
		boolean listed = false;
		for (Object o : infos) {
			listed |= ((ExMobiAppInfo) o).appId.equals("news");
		}
		assertTrue(listed);
	}

	/**
	 * A host app with no screen of the engine open installs an app package it holds (upadateApp
	 * with its application context); a path to no file is refused.
	 */
	@Test
	public void hostInstallsALocalPackageWithItsApplicationContext() throws Exception {
		PageHarness.startEngine();
		File zip = tmp.newFile("news.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("config.xml"));
		out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><config><appid>news</appid><appname>news</appname>"
				+ "<version>1.2.0</version><homepage src=\"res:page/index.xhtml\"/></config>").getBytes("UTF-8"));
		out.putNextEntry(new ZipEntry("MANIFEST.data"));
		out.write("config.xml".getBytes("UTF-8"));
		out.close();
		final StringBuffer result = new StringBuffer();
		ExMobiEngineListener listener = new ExMobiEngineListener() {
			public void onError(int operation, int code) {
				result.append("error " + operation + " " + code);
			}

			public void onSuccess(int operation) {
				result.append("success " + operation);
			}
		};
		ExMobiEngine.upadateApp(app, "news", 0, zip.getPath(), listener);
		GatewayHarness.await("install", () -> ExMobiEngine.isAppExist(app, "news") && result.length() > 0);
		assertEquals("success 2", result.toString());
		assertEquals("1.2.0", ExMobiEngine.getAppInfo(app, "news").version);

		result.setLength(0);
		ExMobiEngine.upadateApp(app, "mail", 0, new File(tmp.getRoot(), "none.zip").getPath(), listener);
		assertEquals("error 2 -1", result.toString());
	}

	/** removeApp tells the server, deletes the app and tells the host it succeeded. */
	@Test
	public void removeAppDeletesTheAppAndReportsSuccess() throws Exception {
		GatewayHarness gw = new GatewayHarness(tmp.getRoot());
		try {
			final File dir = PageHarness.install("news", "res:page/index.xhtml", "MANIFEST.data", "page/index.xhtml");
			final StringBuffer result = new StringBuffer();
			ExMobiEngine.removeApp(app, "news", new ExMobiEngineListener() {
				public void onError(int operation, int code) {
					result.append("error " + operation + " " + code);
				}

				public void onSuccess(int operation) {
					result.append("success " + operation);
				}
			});
			GatewayHarness.await("removal", () -> result.length() > 0);
			assertEquals("success 1", result.toString());
			assertFalse(dir.exists());
			assertFalse(ExMobiEngine.isAppExist(app, "news"));
			GatewayHarness.await("UNINSTALLAPP", () -> gw.server.last("UNINSTALLAPP") != null);
			assertEquals("news", gw.server.last("UNINSTALLAPP").headers.get("appid"));
		} finally {
			gw.stop();
		}
	}
}
