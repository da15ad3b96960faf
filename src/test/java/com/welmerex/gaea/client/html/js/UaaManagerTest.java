package com.welmerex.gaea.client.html.js;

import static com.welmerex.gaea.client.html.js.ScriptPage.await;
import static com.welmerex.gaea.client.html.js.ScriptPage.run;
import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.welmerex.mobiark.uaa.MobArkAgent;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Usage statistics a page script records through window.UaaManager. */
@RunWith(RobolectricTestRunner.class)
public class UaaManagerTest {

	/** Two events are kept in the statistics cache under their own names, their attributes as labels. */
	@Test
	public void scriptEventsAreRecordedUnderTheirNames() throws Exception {
		ScriptPage.open(ScriptClassesTest.MARK, ScriptClassesTest.BUTTON);
		run("UaaManager.onEvent('login', 'user=ann'); UaaManager.onEvent('search', 'q=rain', '1500');");
		File cache = new File(Environment.getExternalStorageDirectory(), "mobclick_agent_cached_" + MobArkAgent.appkey);
		JSONArray[] events = new JSONArray[1];
		await(() -> {
			try {
				events[0] = new JSONObject(new String(Files.readAllBytes(cache.toPath()), "UTF-8")).getJSONArray("selfdefine");
				return events[0].length() == 2;
			} catch (Exception e) {
				return false;
			}
		});
		assertEquals("login", events[0].getJSONObject(0).getString("eventid"));
		assertEquals("user=ann", events[0].getJSONObject(0).getString("eventlable"));
		assertEquals("search", events[0].getJSONObject(1).getString("eventid"));
		assertEquals("q=rain", events[0].getJSONObject(1).getString("eventlable"));
		assertEquals(1500, events[0].getJSONObject(1).getLong("eventtime"));
	}
}
