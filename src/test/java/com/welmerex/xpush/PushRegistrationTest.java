package com.welmerex.xpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.welmerex.gaea.client.html.js.ScriptPage;
import com.welmerex.stubserver.push.PushServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Jobs 32 and 35: the push keeper (BackgroundService) and the registration it starts
 * (NetworkCheckThread, PushRegistrar, RegisterResponseHandler).
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
	private Application app;
	private PushServer server;

	@Before
	public void setUp() throws Exception {
		app = PushTestSupport.setUp();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
		PushTestSupport.tearDown();
	}

	private ServiceController<BackgroundService> startKeeper() {
		Intent start = new Intent("android.intent.action.RUN");
		start.setClass(app, BackgroundService.class);
		start.setAction("osboot");
		return Robolectric.buildService(BackgroundService.class, start).create();
	}

	/**
	 * The keeper registers over UDP; a server that only does TCP answers "1" with TCP, the
	 * client registers again with TCP, and on "0" the keeper and the TCP push service are started.
	 */
	@Test
	public void keeperRegistersWithTheTypeTheServerAsksFor() throws Exception {
		server = new PushServer("TCP");
		PushTestSupport.setPushUrl(app, server.url());

		startKeeper();
		Intent keeper = PushTestSupport.waitForService(BackgroundService.class, false);
		assertTrue(keeper.getBooleanExtra("relesseWakeLock", false));
		Intent tcp = PushTestSupport.waitForService(TCPPushService.class, false);
		assertTrue(tcp.getBooleanExtra("com.welmerex.tcppush.net.change", false));
		List<PushServer.Registration> regs = server.registrations();
		assertEquals(2, regs.size());
		assertEquals("UDP", regs.get(0).type);
		assertEquals("TCP", regs.get(1).type);
	}

	/** With no server answering, the keeper is stopped and nothing else starts. */
	@Test
	public void failedRegistrationStopsTheKeeper() throws Exception {
		server = new PushServer("UDP");
		PushTestSupport.setPushUrl(app, server.url());
		server.stop();

		startKeeper();
		PushTestSupport.waitForService(BackgroundService.class, true);
		assertFalse(PushTestSupport.wasStarted(TCPPushService.class));
		assertFalse(PushTestSupport.wasStarted(BGForPushService.class));
	}

	/** Without the permissions push needs, nothing registers and the keeper retries every two minutes. */
	@Test
	public void missingPermissionRetriesInTwoMinutes() throws Exception {
		server = new PushServer("UDP");
		PushTestSupport.setPushUrl(app, server.url());
		shadowOf(app).denyPermissions(android.Manifest.permission.WAKE_LOCK);

		ServiceController<BackgroundService> keeper = startKeeper();
		assertTrue(shadowOf(keeper.get()).isStoppedBySelf());
		ShadowAlarmManager.ScheduledAlarm retry = PushTestSupport.alarm(app,
				app.getPackageName() + ".com.welmerex.xpush.startBackgroundService");
		assertNotNull(retry);
		assertEquals(2 * 60 * 1000L, retry.interval);
		assertEquals(0, server.registrations().size());
	}

	/** A page script registers through PushManager; the server's answer calls the script's function back. */
	@Test
	public void pageScriptRegistersAndIsCalledBack() throws Exception {
		server = new PushServer("UDP");
		ScriptPage.open("function init(){}", "<input type=\"button\" id=\"b\" value=\"B\"/>");
		PushTestSupport.setPushUrl(app, server.url());
		ScriptPage.run("new PushManager().registerWithCallback('UDP', function(){ document.getElementById('b').value = 'registered'; }, false)");
		PushTestSupport.waitFor("the script's callback", () -> "registered".equals(ScriptPage.value("b")));
		assertEquals("UDP", server.registrations().get(0).type);
	}
}
