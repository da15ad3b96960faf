package com.welmerex.mobiark.uaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.welmerex.gaea.client.GatewayHarness;
import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.html.js.ScriptPage;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.mobiark.uaa.util.ReadAllFile;
import com.welmerex.mobiark.uaa.util.ReadFile;
import com.welmerex.mobiark.uaa.util.UaaConstants;
import com.welmerex.mobiark.uaa.util.WriteFile;
import com.welmerex.stubserver.gateway.GatewayServer;
import com.welmerex.stubserver.stats.StatsServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MobArkAgentTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private StatsServer server;

	@Before
	public void setUp() throws Exception {
		// a fresh start of the agent, as in a new process
		Field done = MobArkAgent.class.getDeclaredField("done");
		done.setAccessible(true);
		done.set(null, false);
		MobArkAgent.start_millis = 0;
		MobArkAgent.end_millis = 0;
		server = new StatsServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Waits until the agent's queue is empty and its cache threads have ended. */
	private static void settle() throws Exception {
		final CountDownLatch latch = new CountDownLatch(1);
		MobArkAgent.handler.post(new Runnable() {
			public void run() {
				latch.countDown();
			}
		});
		assertTrue(latch.await(10, TimeUnit.SECONDS));
		for (int i = 0; i < 500; i++) {
			boolean busy = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				busy |= t.isAlive() && (t instanceof WriteFile || t instanceof ReadFile || t instanceof ReadAllFile);
			}
			if (!busy) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("cache threads still running");
	}

	/**
	 * A session and an event are kept in the cache file; a report the server refuses leaves the
	 * file, one it takes brings it the client, session and event records and deletes the file.
	 */
	@Test
	public void sessionAndEventAreReportedAndTheCacheDropped() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		server.setRefusing(true);
		MobArkAgent.setReportUrl(server.baseUrl());
		MobArkAgent.onResume(context);
		settle();
		MobArkAgent.onEvent(context, "login", "by password");
		settle();
		MobArkAgent.onPause(context);
		settle();

		File cache = new File(Environment.getExternalStorageDirectory(), "mobclick_agent_cached_" + MobArkAgent.appkey);
		JSONObject cached = new JSONObject(new String(Files.readAllBytes(cache.toPath()), "UTF-8"));
		assertEquals("exmobi", cached.getJSONObject("clientinfo").getString("requestsource"));
		assertEquals("login", cached.getJSONArray("selfdefine").getJSONObject(0).getString("eventid"));
		assertEquals(MobArkAgent.session_id, cached.getJSONArray("runinfo").getJSONObject(0).getString("sessionid"));

		List<String> appKeys = new ArrayList<String>();
		appKeys.add(MobArkAgent.appkey);
		MobArkAgent.uploadAllData(context, new ArrayList<String>(appKeys));
		settle();
		assertTrue(server.posts() > 0);
		assertTrue(cache.exists());

		server.setRefusing(false);
		MobArkAgent.uploadAllData(context, new ArrayList<String>(appKeys));
		settle();
		assertFalse(cache.exists());
		JSONObject event = server.records("selfdefine").get(0);
		assertEquals("login", event.getString("eventid"));
		assertEquals("by password", event.getString("eventlable"));
		assertEquals("welmerex", event.getJSONObject("clientinfo").getString("ecid"));
		JSONObject session = server.records("runinfo").get(0);
		assertEquals(MobArkAgent.session_id, session.getString("sessionid"));
		assertEquals(context.getClass().getName(), session.getString("activity"));
		assertTrue(session.getLong("startmillis") > 0);
		assertTrue(session.getLong("endmillis") >= session.getLong("startmillis"));
	}

	/**
	 * Once the gateway announces the statistics (accept-feature uploadstatisticaldata), a page's
	 * UaaManager.onResume reports to the gateway of the settings; the agent's test screen takes
	 * the same address.
	 */
	@Test
	public void reportsGoToTheGatewayOnceItAnnouncesThem() throws Exception {
		UaaConstants.Url = null;
		GatewayHarness gw = new GatewayHarness(tmp.getRoot());
		try {
			gw.server.acceptFeature = "breakpointupload;uploadstatisticaldata";
			AppUtils.runScript("script:srvmng.list", GaeaMain.getAppContext());
			GatewayHarness.await("app list", () -> GlobalConfig.getInstance().uploadStatisticalData);
			PageHarness.install("demo", "res:page/index.xhtml", "page/index.xhtml", ScriptPage.page("index",
					"function init(){ UaaManager.onResume(); }", ""));
			PageHarness.launch("demo");
			GatewayHarness.await("report", () -> report(gw) != null);
			assertEquals("exmobi", new JSONObject(new String(report(gw).body, "UTF-8"))
					.getJSONObject("clientinfo").getString("requestsource"));

			Robolectric.buildActivity(MainActivity.class).create();
			assertEquals(gw.url("uaaup"), MobArkAgent.getReportUrl());
		} finally {
			UaaConstants.Url = null;
			GlobalConfig.getInstance().uploadStatisticalData = false;
			gw.stop();
		}
	}

	private static GatewayServer.Request report(GatewayHarness gw) {
		synchronized (gw.server.requests) {
			for (GatewayServer.Request r : gw.server.requests) {
				if (r.path.equals("/uaaup") && "POST".equals(r.method)) {
					return r;
				}
			}
		}
		return null;
	}
}
