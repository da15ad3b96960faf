package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;

import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config2.AppConfig;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.xml.XmlDomParser;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	static String settingXml() {
		return AppUtils.joinPath("sys", "setting.xml");
	}

	/** The settings as the next start reads them from setting.xml. */
	static AppConfig saved() {
		AppConfig setting = new AppConfig();
		GlobalConfig.getInstance().loadSettingFromXml(setting,
				XmlDomParser.parseFile(settingXml(), RuntimeEnvironment.getApplication()), RuntimeEnvironment.getApplication());
		return setting;
	}

	static SettingActivity open() {
		// as the desktop menu's settings item opens it
		return Robolectric.buildActivity(SettingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
	}

	/** Push on, vibrate, other animations and a 30-day cache: OK writes them all to setting.xml. */
	@Test
	public void okSavesTheChoicesToSettingXml() throws Exception {
		Screens.startEngine();
		assertEquals(false, saved().pushEnabled);
		SettingActivity screen = open();
		Screens.find(screen, "exmobi_setting_advance_push_image").performClick();
		Screens.find(screen, "exmobi_setting_push_manner_vibrate_image").performClick();
		Shadows.shadowOf((GridView) Screens.find(screen, "exmobi_switch_mGridView")).performItemClick(3);
		Shadows.shadowOf((GridView) Screens.find(screen, "exmobi_closeswitch_mGridView")).performItemClick(4);
		Screens.find(screen, "exmobi_setting_advance_cache_threshold_button").performClick();
		AlertDialog cacheList = ShadowAlertDialog.getLatestAlertDialog();
		Shadows.shadowOf(cacheList).clickOnItem(2);
		Screens.find(screen, "exmobi_desktop_taskbar_gohome").performClick();
		ShadowLooper.idleMainLooper();

		assertTrue(screen.isFinishing());
		AppConfig saved = saved();
		assertEquals(true, saved.pushEnabled);
		assertEquals(PushNotiManner.Vibrate, saved.remindMode);
		assertEquals(PageOpenManner.slidedown, saved.openAnim);
		assertEquals(AnimationType.fade, saved.closeAnim);
		assertEquals("30 days", saved.saveCacheDays);
		assertEquals(true, GlobalConfig.getSetting().pushEnabled);
		// the push service is told to start again with the new switch
		List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".restartpusherver",
				sent.get(sent.size() - 1).getAction());
	}

	/** Changes left with the back button are dropped: setting.xml and the settings stay as they were. */
	@Test
	public void backDropsTheChoices() throws Exception {
		Screens.startEngine();
		GlobalConfig.getInstance().saveSettings();
		String before = FileUtil.readText(settingXml());
		SettingActivity screen = open();
		Screens.find(screen, "exmobi_setting_advance_push_image").performClick();
		Screens.find(screen, "exmobi_setting_push_manner_vibrate_image").performClick();
		Screens.find(screen, "exmobi_setting_advance_closeswitch_image").performClick();
		Screens.find(screen, "exmobi_desktop_taskbar_goback").performClick();

		assertTrue(screen.isFinishing());
		assertEquals(before, FileUtil.readText(settingXml()));
		assertEquals(false, GlobalConfig.getSetting().pushEnabled);
		assertEquals(PushNotiManner.Ring, GlobalConfig.getSetting().remindMode);
		assertEquals(true, GlobalConfig.getSetting().useCloseSwitch);
	}

	/** Switching the close animation off saves it off and puts the close animation back to slideright. */
	@Test
	public void closeAnimationOffResetsItToSlideRight() throws Exception {
		Screens.startEngine();
		SettingActivity screen = open();
		Shadows.shadowOf((GridView) Screens.find(screen, "exmobi_closeswitch_mGridView")).performItemClick(5);
		Screens.find(screen, "exmobi_setting_advance_closeswitch_image").performClick();
		assertEquals(android.view.View.GONE, screen.animationLayout.getVisibility());
		Screens.find(screen, "exmobi_desktop_taskbar_gohome").performClick();
		AppConfig saved = saved();
		assertEquals(false, saved.useCloseSwitch);
		assertEquals(AnimationType.slideright, saved.closeAnim);
	}
}
