package com.welmerex.mobiark.uaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.welmerex.mobiark.uaa.util.ReadAllFile;
import com.welmerex.mobiark.uaa.util.ReadFile;
import com.welmerex.mobiark.uaa.util.WriteFile;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MobArkAgentTest {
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
}
