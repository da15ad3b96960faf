package com.welmerex.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.activity.BgServiceUploadManagerActivity;
import com.welmerex.gaea.client.html.js.JSBgServiceUtil;
import com.welmerex.stubserver.upload.UploadServer;
import com.welmerex.upload.manager.UploadJobManager;
import com.welmerex.upload.model.UploadJob;
import com.welmerex.xloc.XlocTestState;
import com.welmerex.xloc.location.LocationGlobals;
import com.welmerex.xpush.EventBroadcastReceiver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UpLoadServiceTest {
	private static final byte[] PHOTO = { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, '\r', '\n', '-', '-', 4, (byte) 0xFF, (byte) 0xD9 };

	private Application app;
	private UploadServer server;
	private File photo;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		GaeaMain.setAppContext(app);
		Field manager = UploadJobManager.class.getDeclaredField("instance");
		manager.setAccessible(true);
		manager.set(null, null);
		new File(app.getFilesDir(), "upload/uploadjobs.json").delete();
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		server = new UploadServer();
		photo = new File(app.getFilesDir(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		out.write(PHOTO);
		out.close();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The JSON a script passes to BgServiceUtil.addFormSubmitJob. */
	private String form(String title, boolean onlyWifi) throws Exception {
		JSONArray data = new JSONArray();
		data.put(new JSONObject().put("type", 0).put("name", "title").put("value", title));
		data.put(new JSONObject().put("type", 1).put("name", "photo").put("value", "file:" + photo.getPath()));
		return new JSONObject().put("url", server.url("/forms/report")).put("jobName", "daily report")
				.put("isOnlyWifi", onlyWifi).put("data", data).toString();
	}

	/** Runs the upload service the way the app asked for it and waits until it has stopped. */
	private void runStartedService() throws Exception {
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(UpLoadService.class.getName(), start.getComponent().getClassName());
		UpLoadService service = Robolectric.buildService(UpLoadService.class, start).create()
				.startCommand(0, 1).get();
		assertTrue(waitFor(() -> shadowOf(service).isStoppedBySelf()));
	}

	private static boolean waitFor(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	private UploadJob job(String id) {
		return UploadJobManager.getInstance(app).findById(id);
	}

	/**
	 * A form a script adds reaches the server as multipart with its field and its file; the job
	 * ends with resultCode "0" and the user is told. The same form again while the job waits is
	 * the same job; once the job has ended it is a new one.
	 */
	@Test
	public void addedFormReachesTheServerOnce() throws Exception {
		JSBgServiceUtil util = new JSBgServiceUtil();
		String id = util.addFormSubmitJob(form("Daily", false));
		assertEquals(id, util.addFormSubmitJob(form("Daily", false)));
		assertNotEquals(id, util.addFormSubmitJob(form("Weekly", false)));
		assertEquals(2, UploadJobManager.getInstance(app).getJobs().size());
		shadowOf(app).getNextStartedService();

		runStartedService();

		assertEquals("0", job(id).resultCode);
		assertEquals(2, server.forms().size());
		UploadServer.Form received = server.forms().get(0);
		assertEquals("/forms/report", received.path);
		assertEquals("Daily", received.fields.get("title"));
		assertEquals("photo.jpg", received.files.get("photo").fileName);
		assertEquals("image/jpeg", received.files.get("photo").contentType);
		assertArrayEquals(PHOTO, received.files.get("photo").data);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("daily report", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		shown.contentIntent.send();
		assertEquals(BgServiceUploadManagerActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		String again = util.addFormSubmitJob(form("Daily", false));
		assertNotEquals(id, again);
		assertEquals(3, UploadJobManager.getInstance(app).getJobs().size());
	}

	/** A Wi-Fi-only job waits on a mobile network and goes once Wi-Fi is back. */
	@Test
	public void wifiOnlyJobWaitsForWifi() throws Exception {
		String id = new JSBgServiceUtil().addFormSubmitJob(form("Daily", true));
		runStartedService();
		assertEquals("-1", job(id).resultCode);
		assertEquals(0, server.forms().size());

		setNetwork(ConnectivityManager.TYPE_WIFI);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		runStartedService();
		assertEquals("0", job(id).resultCode);
		assertEquals(1, server.forms().size());
	}

	/** A job the server refuses, or whose file is gone, ends with resultCode "1". */
	@Test
	public void refusedOrBrokenJobEndsWithCodeOne() throws Exception {
		server.setRefusing(true);
		String refused = new JSBgServiceUtil().addFormSubmitJob(form("Daily", false));
		runStartedService();
		assertEquals("1", job(refused).resultCode);

		server.setRefusing(false);
		photo.delete();
		String broken = new JSBgServiceUtil().addFormSubmitJob(form("Weekly", false));
		runStartedService();
		assertEquals("1", job(broken).resultCode);
		assertEquals(0, server.forms().size());
	}

	/**
	 * A push asking for the location logs zips them into one file, which goes to the given URL as
	 * a background upload; the logs themselves are then gone.
	 */
	@Test
	public void pushedLogUploadSendsTheZippedLogs() throws Exception {
		XlocTestState.reset(app);
		File log1 = new File(LocationGlobals.sdXlocDir, "xlocLog2.txt");
		File log2 = new File(LocationGlobals.sdXlocDir, "xlocLog3.txt");
		Files.write(log1.toPath(), "older entries".getBytes("UTF-8"));
		Files.write(log2.toPath(), "oldest entries".getBytes("UTF-8"));

		Intent push = new Intent(app.getPackageName() + "com.fh.xpush.derecttcppush.locationtask");
		push.putExtra("locationtasktype", "uploadlog");
		push.putExtra("pushmsgcontent", "{\"uploadurl\":\"" + server.url("/logs") + "\",\"type\":1,\"isonlywifi\":1}");
		new EventBroadcastReceiver().onReceive(app, push);
		assertTrue(waitFor(() -> shadowOf(app).peekNextStartedService() != null));
		runStartedService();

		assertEquals(1, server.forms().size());
		UploadServer.StoredFile zip = server.forms().get(0).files.get("xloclog");
		assertEquals("uploadxloclog.zip", zip.fileName);
		Map<String, String> entries = new HashMap<String, String>();
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.data));
		for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
			entries.put(entry.getName(), new String(in.readAllBytes(), "UTF-8"));
		}
		assertEquals("older entries", entries.get("xlocLog2.txt"));
		assertEquals("oldest entries", entries.get("xlocLog3.txt"));
		assertFalse(log1.exists() || log2.exists());
	}
}
