package com.welmerex.xloc.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.welmerex.stubserver.location.LocationServer;
import com.welmerex.xloc.XlocTestState;
import com.welmerex.xloc.db.LocationStore;
import com.welmerex.xloc.location.LocationConfig;
import com.welmerex.xloc.location.LocationGlobals;
import com.welmerex.xloc.location.LocationInfo;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LocalServiceTest {
	private Application app;
	private LocationServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = XlocTestState.resetWithServer(app);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(4100, 21000);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkOperator("46000");
		shadowOf(tm).setCellLocation(cell);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static JSONObject task(String taskId, String cellFrequency) throws Exception {
		JSONObject task = new JSONObject();
		task.put("taskid", taskId);
		task.put("cellidfrequence", cellFrequency);
		task.put("reportfrequence", "300");
		return task;
	}

	/**
	 * The service's first run takes a cell sample and reports it with the fix stored before, the
	 * oldest first; the store lets go of both once the server has them, and the next sample is
	 * set on the alarm.
	 */
	@Test
	public void serviceReportsStoredRecordsAndDropsThemOnceTaken() throws Exception {
		XlocTestState.saveTask(server.url(""), "T1", "60", "300");
		server.setTask("u1", task("T1", "60"));
		LocationInfo fix = new LocationInfo();
		fix.type = "gps";
		fix.latitude = "39.9087";
		fix.longitude = "116.3975";
		fix.accuracy = "12";
		fix.time = "2020-01-01 08:00:00";
		LocationStore.getInstance(app).insertRecord(fix, "GPS");

		long before = System.currentTimeMillis();
		Robolectric.buildService(LocalService.class).create().startCommand(0, 1);
		assertTrue(XlocTestState.settle(() -> server.records().size() == 2));

		List<JSONObject> records = server.records();
		assertEquals("gps", records.get(0).getString("type"));
		assertEquals("39.9087", records.get(0).getString("latitude"));
		assertEquals("cellid", records.get(1).getString("type"));
		assertEquals("21000", records.get(1).getString("cellid"));
		assertTrue(records.get(1).getString("bssid").startsWith("460$00$4100$"));
		assertEquals("T1", records.get(1).getString("taskid"));
		assertEquals(XlocTestState.DEVICE_ID, records.get(1).getString("deviceid"));
		assertEquals(0, LocationStore.getInstance(app).count());

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
		assertNotNull(next);
		assertTrue(next.triggerAtTime >= before + 60000 && next.triggerAtTime <= System.currentTimeMillis() + 60000);
		alarms.fireAlarm(next);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LocalService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/** More than 240 records go in batches of the 240 oldest, each dropped once taken. */
	@Test
	public void recordsGoInBatchesOf240() throws Exception {
		XlocTestState.saveTask(server.url(""), "T1", "", "300");
		server.setTask("u1", task("T1", ""));
		LocationStore store = LocationStore.getInstance(app);
		for (int i = 0; i < 241; i++) {
			LocationInfo fix = new LocationInfo();
			fix.type = "gps";
			fix.latitude = "39." + (1000 + i);
			fix.longitude = "116.3975";
			fix.time = String.format("2020-01-01 08:%02d:%02d", i / 60, i % 60);
			store.insertRecord(fix, "GPS");
		}

		Robolectric.buildService(LocalService.class).create().startCommand(0, 1);
		assertTrue(XlocTestState.settle(() -> server.uploads().size() == 2));

		assertEquals(240, server.uploads().get(0).getJSONArray("locations").length());
		assertEquals(1, server.uploads().get(1).getJSONArray("locations").length());
		for (int i = 0; i < 241; i++) {
			assertEquals("39." + (1000 + i), server.records().get(i).getString("latitude"));
		}
		assertEquals(0, store.count());
	}

	/** A GPS fix the task asks for is kept as a sample with the state of the phone. */
	@Test
	public void gpsFixIsKeptAsASample() throws Exception {
		LocationConfig config = XlocTestState.saveTask(server.url(""), "T1", "", "");
		config.gpsFrequency = "600";
		config.saveConfig();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		Robolectric.buildService(LocalService.class).create().startCommand(0, 1);
		// the locator takes a fix in its first second for a mock position and drops it
		Thread.sleep(1100);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(31.2304);
		location.setLongitude(121.4737);
		location.setAccuracy(8);
		location.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(location);
		assertTrue(XlocTestState.settle(() -> LocationStore.getInstance(app).count() == 1));

		LocationInfo sample = (LocationInfo) LocationStore.getInstance(app).loadAll(new LocationInfo()).get(0);
		assertEquals("gps", sample.type);
		assertEquals("31.2304", sample.latitude);
		assertEquals("121.4737", sample.longitude);
		assertEquals("8.0", sample.accuracy);
		assertEquals("1", sample.gpsOpen);
	}

	/**
	 * A report the server answers with another task (result 1): the service takes the task over,
	 * tells the confirm URL so, and reports its records again under the new task.
	 */
	@Test
	public void reportAnsweredWithAnotherTaskTakesItOver() throws Exception {
		XlocTestState.saveTask(server.url(""), "T1", "60", "300");
		server.setTask("u1", task("T2", "120"));

		Robolectric.buildService(LocalService.class).create().startCommand(0, 1);
		assertTrue(XlocTestState.settle(() -> server.records().size() > 0
				&& LocationStore.getInstance(app).count() == 0));

		assertEquals(1, server.confirms().size());
		assertEquals("T2", server.confirms().get(0).getString("taskid"));
		assertEquals("0", server.confirms().get(0).getString("result"));
		for (JSONObject record : server.records()) {
			assertEquals("T2", record.getString("taskid"));
		}
		LocationConfig saved = LocationConfig.loadConfig(app);
		assertEquals("T2", saved.taskId);
		assertEquals("120", saved.cellIdFrequency);
		assertEquals(server.url("/upload"), saved.uploadUrl);
	}

	/** Records the server does not take stay in the store and go with the next report. */
	@Test
	public void refusedReportKeepsRecordsForTheNextOne() throws Exception {
		XlocTestState.saveTask(server.url(""), "T1", "60", "300");
		server.setTask("u1", task("T1", "60"));
		server.setRefusing(true);

		LocalService service = Robolectric.buildService(LocalService.class).create().startCommand(0, 1).get();
		assertTrue(XlocTestState.settle(() -> server.uploads().isEmpty()));
		assertEquals(1, LocationStore.getInstance(app).count());

		server.setRefusing(false);
		service.runDueTasks(System.currentTimeMillis() + 300 * 1000);
		assertTrue(XlocTestState.settle(() -> server.records().size() == 2));
		assertEquals(0, LocationStore.getInstance(app).count());
	}

	/**
	 * A sample is due only within the task's dates, on its week days (Monday first) and in its
	 * hours, once its frequency has passed; outside them the service looks again a minute later,
	 * and after the end date it sets no alarm.
	 */
	@Test
	public void samplesFollowTheTaskDatesWeekDaysAndHours() throws Exception {
		LocationConfig task = XlocTestState.saveTask(server.url(""), "T1", "60", "");
		task.weekFilter = "1111100";
		task.timeFilter = "08001800";
		task.startDate = "2031-03-03";
		task.endDate = "2031-03-14";
		task.saveConfig();
		LocalService service = Robolectric.buildService(LocalService.class).create().startCommand(0, 1).get();
		LocationStore store = LocationStore.getInstance(app);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(0, store.count());

		long[][] runs = {
				{ time(2031, 2, 28, 10, 0), 0 },	// Friday before the start date
				{ time(2031, 3, 3, 10, 0), 1 },	// Monday 10:00
				{ time(2031, 3, 3, 10, 0) + 30000, 1 },	// the minute has not passed
				{ time(2031, 3, 4, 7, 59), 1 },	// Tuesday before 08:00
				{ time(2031, 3, 4, 8, 0), 2 },
				{ time(2031, 3, 4, 18, 0), 2 },	// 18:00 is past the hours
				{ time(2031, 3, 8, 10, 0), 2 },	// Saturday
		};
		for (long[] run : runs) {
			service.runDueTasks(run[0]);
			assertEquals(new java.util.Date(run[0]).toString(), run[1], store.count());
		}
		assertEquals(time(2031, 3, 8, 10, 1), alarms.peekNextScheduledAlarm().triggerAtTime);

		// hours over midnight
		LocationGlobals.getConfig(app).timeFilter = "22000600";
		service.runDueTasks(time(2031, 3, 11, 12, 0));
		assertEquals(2, store.count());
		service.runDueTasks(time(2031, 3, 11, 23, 0));
		assertEquals(3, store.count());
		service.runDueTasks(time(2031, 3, 12, 5, 59));
		assertEquals(4, store.count());
		service.runDueTasks(time(2031, 3, 14, 23, 30));	// Friday, the end date
		assertEquals(5, store.count());

		service.runDueTasks(time(2031, 3, 17, 10, 0));
		assertEquals(5, store.count());
		assertEquals(null, alarms.peekNextScheduledAlarm());
	}

	private static long time(int year, int month, int day, int hour, int minute) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, hour, minute);
		return c.getTimeInMillis();
	}
}
