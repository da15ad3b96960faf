package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.config.GlobalConfig;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The engine test screen, without its Init button (which points the client at a fixed address). */
@RunWith(RobolectricTestRunner.class)
public class ExmobiMainTestActivityTest {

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
}
