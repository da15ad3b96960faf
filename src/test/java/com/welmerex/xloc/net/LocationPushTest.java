package com.welmerex.xloc.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.util.Base64;

import com.welmerex.gaea.client.html.js.JSBgLocationUtil;
import com.welmerex.stubserver.location.LocationServer;
import com.welmerex.xloc.XlocTestState;
import com.welmerex.xloc.broadcast.LocalService;
import com.welmerex.xloc.db.LocationStore;
import com.welmerex.xloc.location.LocationConfig;
import com.welmerex.xloc.location.LocationGlobals;
import com.welmerex.xpush.EventBroadcastReceiver;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationPushTest {
	private Application app;
	private LocationServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = XlocTestState.resetWithServer(app);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The push that asks the device to fetch its location task, as the push service sends it. */
	private void pushQueryTask(String userId) {
		Intent push = new Intent(app.getPackageName() + "com.fh.xpush.derecttcppush.locationtask");
		push.putExtra("locationtasktype", "getlocationtask");
		push.putExtra("pushmsgcontent", "{\"userId\":\"" + userId + "\",\"ecId\":\"ec1\"}");
		new EventBroadcastReceiver().onReceive(app, push);
	}

	/**
	 * A pushed task query reaches the query URL with the user, EC and the identity token; the
	 * task the server answers with is saved, the location service restarted and the server told
	 * the task was taken. A user the server has no task for keeps the task it had.
	 */
	@Test
	public void pushedQueryTakesOverTheServerTask() throws Exception {
		new JSBgLocationUtil().setTaskServer(server.url("/querytask"), server.url("/confirmtask"),
				server.url("/upload"), app);
		JSONObject task = new JSONObject();
		task.put("taskid", "T9");
		task.put("cellidfrequence", "60");
		task.put("gpsfrequence", "600");
		task.put("reportfrequence", "900");
		task.put("weekfilter", "1111100");
		task.put("timefilter", "08001800");
		task.put("enddate", "2031-12-31");
		server.setTask("u1", task);

		pushQueryTask("u2");
		assertTrue(XlocTestState.settle(() -> server.queries().size() == 1));
		assertEquals("", LocationConfig.loadConfig(app).taskId);
		assertEquals(0, server.confirms().size());
		while (shadowOf(app).getNextStartedService() != null) {
		}

		pushQueryTask("u1");
		assertTrue(XlocTestState.settle(() -> server.confirms().size() == 1));
		JSONObject query = server.queries().get(1);
		assertEquals("u1", query.getString("userid"));
		assertEquals("ec1", query.getString("ecid"));
		assertEquals(XlocTestState.DEVICE_ID, query.getString("deviceid"));
		assertEquals(token(XlocTestState.IMSI + "|" + XlocTestState.DEVICE_ID + "|ec1|u1|"
				+ LocationGlobals.appChannel + "|android|" + LocationGlobals.osVersion + "|"
				+ LocationGlobals.deviceModel), query.getString("token"));

		LocationConfig saved = LocationConfig.loadConfig(app);
		assertEquals("T9", saved.taskId);
		assertEquals("u1", saved.userId);
		assertEquals("ec1", saved.ecId);
		assertEquals("60", saved.cellIdFrequency);
		assertEquals("600", saved.gpsFrequency);
		assertEquals("900", saved.reportFrequency);
		assertEquals("1111100", saved.weekFilter);
		assertEquals("08001800", saved.timeFilter);
		assertEquals("2031-12-31", saved.endDate);
		assertEquals(server.url("/upload"), saved.uploadUrl);

		assertEquals("T9", server.confirms().get(0).getString("taskid"));
		assertEquals("0", server.confirms().get(0).getString("result"));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LocalService.class.getName(), started.getComponent().getClassName());
	}

	/** The identity token as the server expects it: AES (ECB, PKCS5) with the shared key, Base64. */
	private static String token(String identity) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("AES_KEY_16_BYTES".getBytes("UTF-8"), "AES"));
		return Base64.encodeToString(cipher.doFinal(identity.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	/**
	 * A pushed request for the device's position: the GPS fix goes at once to the upload URL with
	 * the request's id and leaves the store once taken. When the server answers with another task
	 * instead, the device takes that task over and tells the confirm URL.
	 */
	@Test
	public void pushedLocationRequestIsAnsweredAtOnce() throws Exception {
		XlocTestState.saveTask(server.url(""), "T1", "60", "300");
		JSONObject task = new JSONObject();
		task.put("taskid", "T1");
		server.setTask("u1", task);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		pushLocationRequest("R5", lm, 31.2304);
		assertTrue(XlocTestState.settle(() -> server.records().size() == 1
				&& LocationStore.getInstance(app).count() == 0));
		JSONObject record = server.records().get(0);
		assertEquals("gps", record.getString("type"));
		assertEquals("31.2304", record.getString("latitude"));
		assertEquals("R5", record.getString("applicationid"));
		assertEquals("T1", record.getString("taskid"));
		assertEquals(1, server.uploads().get(0).getInt("uploadtype"));

		task.put("taskid", "T2");
		task.put("cellidfrequence", "120");
		pushLocationRequest("R6", lm, 31.2305);
		assertTrue(XlocTestState.settle(() -> server.confirms().size() == 1));
		assertEquals("T2", server.confirms().get(0).getString("taskid"));
		assertEquals("0", server.confirms().get(0).getString("result"));
		assertEquals("T2", LocationConfig.loadConfig(app).taskId);
		assertEquals("120", LocationConfig.loadConfig(app).cellIdFrequency);
		assertEquals(1, LocationStore.getInstance(app).count());
	}

	private void pushLocationRequest(String requestId, LocationManager lm, double latitude) throws Exception {
		Intent push = new Intent(app.getPackageName() + "com.fh.xpush.derecttcppush.locationtask");
		push.putExtra("locationtasktype", "location");
		push.putExtra("pushmsgcontent", "{\"taskId\":\"" + requestId + "\"}");
		new EventBroadcastReceiver().onReceive(app, push);
		// the locator takes a fix in its first second for a mock position and drops it
		Thread.sleep(1100);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(121.4737);
		location.setAccuracy(8);
		location.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(location);
	}
}
