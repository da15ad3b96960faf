package com.welmerex.xpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.welmerex.gaea.client.config.AppInfo;
import com.welmerex.gaea.client.config.GlobalConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 36: what the main receiver does with the tasks a push carries, and at boot. */
@RunWith(RobolectricTestRunner.class)
public class EventBroadcastReceiverTest {
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	@Rule
	public PushTestSupport push = new PushTestSupport("TCP");

	/**
	 * A pushed location task starts a GPS fix for its task id; one without a task id starts none.
	 * The fix ends when the location comes.
	 */
	@Test
	public void locationTaskStartsAFix() throws Exception {
		PushTestSupport.connectTcp(push.app, push.server, "user7");
		push.server.push(PushTestSupport.DEVICE, "location", "{}");
		push.server.push(PushTestSupport.DEVICE, "location", "{\"taskId\":\"t42\"}");
		final LocationManager lm = (LocationManager) push.app.getSystemService(Context.LOCATION_SERVICE);
		PushTestSupport.waitFor("GPS request", () -> !shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		assertEquals(1, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());

		shadowOf(lm).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
		PushTestSupport.waitFor("fix end", () -> shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
	}

	/**
	 * A pushed wipe deletes the data and apps folders of the client's storage and nothing beside
	 * them. With no screen open no exit is offered, so the test process goes on.
	 */
	@Test
	public void wipeDeletesDataAndApps() throws Exception {
		PushTestSupport.connectTcp(push.app, push.server, "user7");
		String external = GlobalConfig.externalStoragePath;
		try {
			GlobalConfig.externalStoragePath = storage.getRoot().getPath();
			File project = new File(storage.getRoot(), AppInfo.getProjectName(push.app));
			File data = touch(new File(project, "data/sys/setting.xml"));
			File app1 = touch(new File(project, "apps/oa/config.xml"));
			File other = touch(new File(project, "nativeapps/shop/config.xml"));

			push.server.push(PushTestSupport.DEVICE, "bomb", "");
			PushTestSupport.waitFor("wipe", () -> !new File(project, "data").exists() && !new File(project, "apps").exists());
			assertFalse(data.exists());
			assertFalse(app1.exists());
			assertTrue(other.exists());
			assertNull(ShadowDialog.getLatestDialog());
		} finally {
			GlobalConfig.externalStoragePath = external;
		}
	}

	private static File touch(File file) throws Exception {
		file.getParentFile().mkdirs();
		new FileOutputStream(file).close();
		return file;
	}

	/** Half a minute after the phone has started, the push keeper is started when push is on. */
	@Test
	public void bootStartsThePushKeeper() throws Exception {
		push.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(push.app.getPackageName()));
		ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
		assertFalse(PushTestSupport.wasStarted(BackgroundService.class));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(PushTestSupport.wasStarted(BackgroundService.class));
	}
}
