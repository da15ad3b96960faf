package com.welmerex.xpush;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config2.AppConfig;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.xml.XmlDomParser;
import com.welmerex.stubserver.push.PushServer;
import com.welmerex.xpush.core.AppContextHolder;
import com.welmerex.xpush.core.PushDatabase;
import com.welmerex.xpush.core.PushHandler;
import com.welmerex.xpush.core.PushState;
import com.welmerex.xpush.net.AjaxClient;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared setup of the push tests: the client's settings with push on, a fresh push process, and
 * waiting for the push threads. As a JUnit rule it does {@link #setUp} and starts a push server
 * before each test, and stops the server and does {@link #tearDown} after it.
 */
final class PushTestSupport implements TestRule {
	/** The device id the client sends when the phone gives none. */
	static final String DEVICE = "s00000000000004";

	private static String savedSettings;

	/** Under the rule: the application and the test's push server. */
	Application app;
	PushServer server;
	private final String serverKind;

	/** The rule, with a push server of the kind ("TCP", "UDP"). */
	PushTestSupport(String serverKind) {
		this.serverKind = serverKind;
	}

	@Override
	public Statement apply(final Statement test, Description description) {
		return new Statement() {
			@Override
			public void evaluate() throws Throwable {
				app = setUp();
				server = new PushServer(serverKind);
				try {
					test.evaluate();
				} finally {
					server.stop();
					tearDown();
				}
			}
		};
	}

	/**
	 * Loads the client settings, switches push on (night mode too, so the hour of the run does not
	 * matter) in setting.xml, grants the permissions the manifest asks for, and clears what an
	 * earlier push process left in the statics.
	 */
	static Application setUp() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.WAKE_LOCK, Manifest.permission.RECEIVE_BOOT_COMPLETED);
		GlobalConfig.getInstance().initialize(app, 0, true);
		savedSettings = FileUtil.readText(settingFile(), app);
		AppConfig setting = GlobalConfig.getSetting();
		setting.pushEnabled = true;
		setting.pushNightModeEnabled = true;
		GlobalConfig.getInstance().tcpPush = false;
		GlobalConfig.channel = "";
		saveSettings();
		while (GaeaMain.getTopActivity() != null) {
			GaeaMain.removeActivity(GaeaMain.getTopActivity());
		}
		AppContextHolder.context = null;
		AppContextHolder.pushConfig = null;
		AppContextHolder.pushDb = new PushDatabase();
		AppContextHolder.pushPNSUrl = null;
		AppContextHolder.pushSslPNSUrl = null;
		AppContextHolder.pushServerVersion = null;
		AppContextHolder.cachedHost = "";
		AppContextHolder.cachedPort = "";
		AppContextHolder.cachedToken = "";
		AppContextHolder.tcpEnabled = false;
		AppContextHolder.udpEnabled = false;
		AppContextHolder.activeSessions.clear();
		AppContextHolder.pendingTasks.clear();
		PushState.running = false;
		AjaxClient.requestRunning = false;
		PushHandler.instance.context = null;
		return app;
	}

	/**
	 * Puts setting.xml back as it was and reads it again; the fields an empty newpush address
	 * leaves as they were are cleared.
	 */
	static void tearDown() {
		if (savedSettings != null) {
			FileUtil.writeFile(settingFile(), savedSettings);
			AppConfig setting = GlobalConfig.getSetting();
			setting.newPushHost = "";
			setting.newPushPort = 0;
			setting.newPushUserId = "";
			setting.keepAlive = false;
			readSettings();
		}
	}

	static String settingFile() {
		return AppUtils.joinPath("sys", "setting.xml");
	}

	/** Writes the settings to setting.xml as the settings screen does, and reads the file back. */
	static void saveSettings() {
		assertTrue(GlobalConfig.getInstance().saveSettings());
		readSettings();
	}

	private static void readSettings() {
		GlobalConfig.getInstance().loadSettingFromXml(GlobalConfig.getSetting(),
				XmlDomParser.parseFile(settingFile(), RuntimeEnvironment.getApplication()),
				RuntimeEnvironment.getApplication());
	}

	/** The push server URL (pnsurl) of setting.xml; reading the settings hands it to the registrar. */
	static void setPushUrl(Context context, String url) {
		GlobalConfig.getSetting().pnsUrl = url;
		saveSettings();
	}

	/**
	 * Runs the main looper, its clock 20 ms further each turn, until the condition holds, for at
	 * most ten seconds.
	 */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/**
	 * Sets the newpush address of setting.xml to the server's TCP port with this user id, starts
	 * TCPPushService as the registrar does after a TCP registration, and waits until the server
	 * has the connection.
	 */
	static void connectTcp(Context context, final PushServer server, String userId) throws Exception {
		GlobalConfig.getSetting().pushParam = "tcp://127.0.0.1:" + server.tcpPort() + "/" + userId;
		saveSettings();
		Intent start = new Intent("android.intent.action.RUN");
		start.setClass(context, TCPPushService.class);
		start.setAction("osboot");
		start.putExtra("com.welmerex.tcppush.net.change", true);
		Robolectric.buildService(TCPPushService.class, start).create().startCommand(0, 1);
		waitFor("TCP register", () -> server.connectedToken(DEVICE) != null);
	}

	/**
	 * Waits for the next start of service cls, or its stop when stop is true; starts and stops of
	 * other services are passed over.
	 */
	static Intent waitForService(final Class cls, final boolean stop) throws Exception {
		final ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
		final Intent[] found = new Intent[1];
		waitFor((stop ? "stop of " : "start of ") + cls.getSimpleName(), () -> {
			Intent next;
			while (found[0] == null && (next = stop ? shadow.getNextStoppedService() : shadow.getNextStartedService()) != null) {
				if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
					found[0] = next;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Whether service cls was started at all in this test. */
	static boolean wasStarted(Class cls) {
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
				return true;
			}
		}
		return false;
	}

	/** The alarm whose broadcast has this action, or null. */
	static ShadowAlarmManager.ScheduledAlarm alarm(Context context, String action) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (alarm.operation != null && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				return alarm;
			}
		}
		return null;
	}
}
