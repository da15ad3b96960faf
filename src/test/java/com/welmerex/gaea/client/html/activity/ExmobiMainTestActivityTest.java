package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.welmerex.gaea.client.GatewayHarness;
import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.appmgr.SrvManager;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.image.AppUtils;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The engine test screen. */
@RunWith(RobolectricTestRunner.class)
public class ExmobiMainTestActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** On a started engine it sees the installed test app, shows the registration and removes the app. */
	@Test
	public void showsRegistrationAndRemovesTheTestApp() throws Exception {
		Screens.startEngine();
		GlobalConfig.getSetting().ecCode = "acme";
		GlobalConfig.getSetting().userName = "Li Lei";
		GlobalConfig.getSetting().msisdn = "13912345678";
		final File app = PageHarness.install("sampleapp", "res:page/index.xhtml", "MANIFEST.data", "1");
		final ExmobiMainTestActivity screen = Robolectric.buildActivity(ExmobiMainTestActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ExmobiMainTestActivity.class)).setup().get();
		assertTrue(screen.initialized);
		assertTrue(screen.ready);

		Screens.find(screen, "exmobi_getregister_bt").performClick();
		assertEquals("注册信息：ec=acme phone=13912345678 name=Li Lei", ShadowToast.getTextOfLatestToast());

		Screens.find(screen, "exmobi_remove_app_bt").performClick();
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return !screen.ready;
			}
		});
		assertFalse(app.exists());
		assertEquals("应用卸载成功！", ShadowToast.getTextOfLatestToast());
		Screens.find(screen, "exmobi_remove_app_bt").performClick();
		assertEquals("未安装该应用！", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * In a new process Init starts the engine on the server of the client settings (here the
	 * replacement gateway), whose apps the app manager then lists; setup before Init asks for
	 * Init first.
	 */
	@Test
	public void initStartsTheEngineOnTheServerOfTheSettings() throws Exception {
		GatewayHarness gw = new GatewayHarness(tmp.getRoot());
		try {
			gw.serverApp("sampleapp", "1.0.0");
			GlobalConfig.getInstance().saveSettings();
			Screens.newProcess();
			ReflectionHelpers.setStaticField(GlobalConfig.class, "setting", null);
			ExmobiMainTestActivity screen = Robolectric.buildActivity(ExmobiMainTestActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), ExmobiMainTestActivity.class)).setup().get();
			Screens.find(screen, "exmobi_setupapp_bt").performClick();
			assertEquals("还未初始化，请先初始化！", ShadowToast.getTextOfLatestToast());

			Screens.find(screen, "exmobi_initexmobi_bt").performClick();
			assertEquals("127.0.0.1", GlobalConfig.getSetting().serverUrl);
			assertEquals(gw.server.port(), GlobalConfig.getSetting().port);
			SrvManager.appList.clear(); // a list an earlier test's process left
			AppUtils.runScript("script:srvmng.list", screen);
			GatewayHarness.await("app list", () -> SrvManager.appList.size() == 1);
			assertEquals("sampleapp", ((AppConfig) SrvManager.appList.get(0)).appId);
		} finally {
			gw.stop();
			GaeaMain.running = false;
		}
	}
}
