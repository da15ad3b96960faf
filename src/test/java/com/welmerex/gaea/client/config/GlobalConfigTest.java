package com.welmerex.gaea.client.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.config2.AppConfig;
import com.welmerex.gaea.client.html.activity.AnimationType;
import com.welmerex.gaea.client.html.activity.PageOpenManner;
import com.welmerex.gaea.client.html.activity.PushNotiManner;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.xloc.location.LocationConfig;
import com.welmerex.xloc.location.LocationGlobals;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlobalConfigTest {

	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	private Application app;

	/** The client keeps its last version in /data/data/<package>/softversion, a host path here. */
	private File versionFile;

	private byte[] versionBefore;

	/** Starts the client settings the way the start chain does: AppInfo.init, then initialize. */
	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		versionFile = new File("/data/data/" + app.getPackageName() + "/softversion");
		versionBefore = FileUtil.readFile(versionFile.getPath());
		installVersion("5.9.0");
		GlobalConfig.fileRootPath = storage.getRoot().getPath() + "/";
		GlobalConfig.initialized = false;
		AppInfo.init(app);
		GlobalConfig.getInstance().initialize(app, 0, false);
	}

	/**
	 * Leaves the version file as it was, so later tests see no update from these versions, and
	 * drops the home app and headers a test set (initialize does not reset them).
	 */
	@After
	public void restore() {
		GlobalConfig.userDefinedHome = "";
		GlobalConfig.getInstance().httpHeaders = new HeaderMap();
		if (versionBefore != null) {
			FileUtil.writeFile(versionFile.getPath(), versionBefore);
		} else {
			versionFile.delete();
		}
	}

	private void installVersion(String versionName) {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
	}

	@Test
	public void shippedSettingsLoadAtStartAndAreSavedToStorage() {
		AppConfig s = GlobalConfig.getSetting();
		assertEquals("127.0.0.1", s.serverUrl);
		assertEquals(8001, s.port);
		assertEquals(8443, s.httpsPort);
		assertEquals("127.0.0.1", s.pushServer);
		assertEquals("Gaea", s.title);
		assertEquals("zh-cn", s.country);
		assertEquals("7", s.saveCacheDays);
		assertEquals(120, s.heartBeatTime);
		assertEquals("UDP", s.pushType);
		assertFalse(s.autoCreateShortcut);
		assertEquals(PageOpenManner.slideleft, s.openAnim);
		assertEquals(AnimationType.slideright, s.closeAnim);
		assertEquals("http://127.0.0.1:8001/process/c", GlobalConfig.getInstance().getCommandUrl());
		assertTrue(new File(storage.getRoot(), "data/sys/setting.xml").isFile());
	}

	/** Every setting kept in setting.xml: set, saved, loaded again, read back under the same field. */
	@Test
	public void changedSettingsSurviveSaveAndLoad() throws Exception {
		GlobalConfig config = GlobalConfig.getInstance();
		AppConfig s = GlobalConfig.getSetting();
		String[] texts = { "serverUrl", "pnsTcpUrl", "pnsUrl", "pnsSslUrl", "pushServer", "title", "delayTime",
				"apnTime", "name", "home", "country", "pin", "protectPassword", "saveCacheDays", "apnType", "apnName",
				"apnValue", "apnUser", "apnPassword", "vpnIp", "vpnPort", "vpnAuthName", "vpnAuthPassword",
				"vpnCertFile", "vpnCertPassword", "proxyAddress", "rootActivityName", "clientId", "wxAppId",
				"sinaAppKey", "sinaRedirectUrl", "tencentAppKey", "tencentAppSecret", "tencentRedirectUrl" };
		String[] numbers = { "port", "httpsPort", "pushPort", "proxyPort", "heartBeatTime", "udpTimeout", "maxDocId",
				"pageDataCacheDay" };
		String[] flags = { "useHttps", "printLog", "orientationEnabled", "useCustomCamera", "saveImageToAlbum",
				"protectEnabled", "showApnType", "useProxy", "pushEnabled", "isLocal", "prohibitScreenshot",
				"pushNightModeEnabled", "useOpenSwitch", "useCloseSwitch", "autoCreateShortcut", "pushSubscribe",
				"pushRegister", "screenCaptureSupported" };
		boolean[] flagValues = new boolean[flags.length];
		for (int i = 0; i < texts.length; i++) {
			field(texts[i]).set(s, texts[i] + "." + i);
		}
		for (int i = 0; i < numbers.length; i++) {
			field(numbers[i]).setInt(s, 9000 + i);
		}
		for (int i = 0; i < flags.length; i++) {
			flagValues[i] = !field(flags[i]).getBoolean(s);
			field(flags[i]).setBoolean(s, flagValues[i]);
		}
		s.userName = "张三";
		s.msisdn = "13800138000";
		s.ecCode = "acme";
		s.pushDocId = "42";
		s.notificationStyle = "2";
		s.imageCacheMode = "page";
		s.fontSize = "18";
		s.pushType = "TCP";
		s.pushParam = "tcp://push.example:9100/u1";
		s.remindMode = PushNotiManner.Vibrate;
		s.openAnim = PageOpenManner.fade;
		s.closeAnim = AnimationType.values()[AnimationType.values().length - 1];
		config.isFullScreen = true;
		GlobalConfig.userDefinedHome = "crm";
		config.httpHeaders = new HeaderMap();
		config.httpHeaders.put("x-tenant", "t1");

		assertTrue(config.saveSettings());
		GlobalConfig.userDefinedHome = "";
		config.isFullScreen = false;
		config.httpHeaders = new HeaderMap();
		config.loadSettings(app);

		AppConfig r = GlobalConfig.getSetting();
		assertTrue(r != s);
		for (int i = 0; i < texts.length; i++) {
			assertEquals(texts[i], texts[i] + "." + i, field(texts[i]).get(r));
		}
		for (int i = 0; i < numbers.length; i++) {
			assertEquals(numbers[i], 9000 + i, field(numbers[i]).getInt(r));
		}
		for (int i = 0; i < flags.length; i++) {
			assertEquals(flags[i], flagValues[i], field(flags[i]).getBoolean(r));
		}
		assertEquals("张三", r.userName);
		assertEquals("13800138000", r.msisdn);
		assertEquals("acme", r.ecCode);
		assertEquals("42", r.pushDocId);
		assertEquals("2", r.notificationStyle);
		assertEquals("page", r.imageCacheMode);
		assertEquals("18", r.fontSize);
		assertEquals("TCP", r.pushType);
		assertEquals("push.example", r.newPushHost);
		assertEquals(9100, r.newPushPort);
		assertEquals("u1", r.newPushUserId);
		assertEquals(PushNotiManner.Vibrate, r.remindMode);
		assertEquals(PageOpenManner.fade, r.openAnim);
		assertEquals(s.closeAnim, r.closeAnim);
		assertTrue(config.isFullScreen);
		assertEquals("crm", GlobalConfig.userDefinedHome);
		assertEquals("t1", config.httpHeaders.get("x-tenant"));
	}

	/** A newer client version reloads the shipped settings but keeps the registered user. */
	@Test
	public void updateReloadsShippedSettingsAndKeepsTheRegistration() {
		AppConfig s = GlobalConfig.getSetting();
		s.serverUrl = "gateway.example";
		s.userName = "张三";
		s.msisdn = "13800138000";
		GlobalConfig.getInstance().saveSettings();

		installVersion("5.10.0");
		AppInfo.init(app);
		GlobalConfig.getInstance().loadSettings(app);

		AppConfig r = GlobalConfig.getSetting();
		assertEquals("127.0.0.1", r.serverUrl);
		assertEquals("张三", r.userName);
		assertEquals("13800138000", r.msisdn);
	}

	/**
	 * On a new install first started by the push service (settings started before the app's
	 * identity is read), a setting the user saves survives the next such start.
	 */
	@Test
	public void savedSettingSurvivesStartsFromThePushService() {
		ActivityHelper.put(app, "softversion", "");
		versionFile.delete();
		startFromPushService();
		GlobalConfig.getSetting().serverUrl = "gateway.example";
		assertTrue(GlobalConfig.getInstance().saveSettings());

		startFromPushService();

		assertEquals("gateway.example", GlobalConfig.getSetting().serverUrl);
	}

	/** Without phone-state access the client still starts and the saved location task still loads. */
	@Test
	public void startsWithoutPhoneStateAccess() {
		LocationGlobals.getInstance().init(app);
		LocationConfig task = new LocationConfig();
		task.queryTaskUrl = "http://127.0.0.1:1/q";
		assertTrue(task.saveConfig());
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);

		GlobalConfig.initialized = false;
		GlobalConfig.getInstance().initialize(app, 0, false);
		LocationGlobals.getInstance().init(app);

		assertTrue(GlobalConfig.initialized);
		assertEquals("http://127.0.0.1:1/q", LocationGlobals.getConfigUrl(5));
	}

	/** A new process of the push service: it starts the settings without AppInfo.init. */
	private void startFromPushService() {
		GlobalConfig.softVersion = "";
		GlobalConfig.initialized = false;
		GlobalConfig.getInstance().initialize(app, 0, true);
	}

	private static Field field(String name) throws NoSuchFieldException {
		return AppConfig.class.getField(name);
	}
}
