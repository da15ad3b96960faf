package com.welmerex.xloc;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.welmerex.stubserver.location.LocationServer;
import com.welmerex.xloc.db.LocationStore;
import com.welmerex.xloc.location.LocationConfig;
import com.welmerex.xloc.location.LocationGlobals;
import com.welmerex.xloc.location.LocationInfo;
import com.welmerex.xloc.net.MessageSender;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Fresh background-location state for each test: the location globals and the store point at
 * this test's folders, no task file and no stored record are left from an earlier test.
 */
public class XlocTestState {

	public static final String DEVICE_ID = "860000000000001";
	public static final String IMSI = "460001234567890";

	public static void reset(Application app) throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId(DEVICE_ID);
		shadowOf(tm).setSubscriberId(IMSI);
		Field store = LocationStore.class.getDeclaredField("instance");
		store.setAccessible(true);
		store.set(null, null);
		LocationGlobals.getInstance().init(app);
		new File(LocationGlobals.getInternalConfigPath()).delete();
		new File(LocationGlobals.getSdConfigPath()).delete();
		LocationGlobals.setConfig(null);
		LocationStore records = LocationStore.getInstance(app);
		records.deleteRecords(records.loadAll(new LocationInfo()));
	}

	/** reset(app), then a location server for the test to talk to (stop it after the test). */
	public static LocationServer resetWithServer(Application app) throws Exception {
		reset(app);
		return new LocationServer();
	}

	/** Runs the main looper until no location message is on its way any more and cond holds. */
	public static boolean settle(java.util.function.BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!sending() && shadowOf(Looper.getMainLooper()).isIdle() && cond.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	private static boolean sending() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof MessageSender && t.isAlive()) {
				return true;
			}
		}
		return false;
	}

	/** A task file as the scripts and the server leave it: the server's URLs and the task. */
	public static LocationConfig saveTask(String baseUrl, String taskId, String cellFrequency,
			String reportFrequency) {
		LocationConfig config = new LocationConfig();
		config.queryTaskUrl = baseUrl + "/querytask";
		config.confirmTaskUrl = baseUrl + "/confirmtask";
		config.uploadUrl = baseUrl + "/upload";
		config.userId = "u1";
		config.ecId = "ec1";
		config.taskId = taskId;
		config.cellIdFrequency = cellFrequency;
		config.reportFrequency = reportFrequency;
		config.saveConfig();
		return config;
	}
}
