package com.welmerex.xpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.PushListActivity;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.stubserver.push.PushServer;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 36: a push opens its page or document when the user taps its notification. */
@RunWith(RobolectricTestRunner.class)
public class PushOpenPageTest {
	static final String LEAVE = "<html><head><title>Leave</title></head><body>Leave request 7</body></html>";

	private PushServer server;

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
		PushTestSupport.tearDown();
	}

	/**
	 * With the desktop shown, a tapped App notification hands the pushed page of its app, with the
	 * push parameters, to the page host.
	 */
	@Test
	public void tappedAppPushOpensItsPage() throws Exception {
		PageHarness.startEngine();
		Application app = PushTestSupport.setUp();
		PageHarness.install("oa", "res:page/index.xhtml", "page/index.xhtml", "<html><body>home</body></html>",
				"page/leave.xhtml", LEAVE);
		Robolectric.buildActivity(DeskTopActivity.class, new Intent(app, DeskTopActivity.class)).setup();
		shadowOf(app).clearNextStartedActivities();
		server = new PushServer("TCP");
		PushTestSupport.connectTcp(app, server, "user7");

		final int id = server.push(PushTestSupport.DEVICE, "App", "{\"titlehead\":\"Leave\",\"title\":\"Approve it\","
				+ "\"app\":\"oa\",\"page\":\"page/leave.xhtml\",\"immediately\":\"0\",\"param\":[\"id=7\"]}");
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		PushTestSupport.waitFor("notification", () -> shadowOf(nm).getNotification(id) != null);
		Notification n = shadowOf(nm).getNotification(id);

		n.contentIntent.send();
		PushTestSupport.waitFor("page host start", () -> {
			Intent next = shadowOf(app).getNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(GaeaAndroid.class.getName());
		});
		assertEquals(LEAVE, GaeaAndroid.controller.name);
		assertEquals("oa", GaeaAndroid.controller.text);
		JSONObject param = new JSONObject((String) GaeaAndroid.controller.headers.get("drectpushparam"));
		assertEquals("7", param.getString("id"));
		assertEquals("Approve it", param.getString("title"));
	}

	/**
	 * A list push whose message carries a document: tapping its notification downloads the
	 * document into newpushfile/ and has the engine open it.
	 */
	@Test
	public void tappedDocumentMessageOpensTheDocument() throws Exception {
		PageHarness.startEngine();
		Application app = PushTestSupport.setUp();
		server = new PushServer("TCP");
		PushTestSupport.setPushUrl(app, server.url());
		server.putDocument(5, "Holiday policy".getBytes("UTF-8"));
		server.queueListMessage(PushTestSupport.DEVICE, "Policy", "oa", "", 5);
		PushTestSupport.connectTcp(app, server, "user7");

		server.push(PushTestSupport.DEVICE, "list", "");
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		final int notifyId = AppUtils.getResourceId(app, "R.drawable.exmobi_xpush_logo");
		PushTestSupport.waitFor("notification", () -> shadowOf(nm).getNotification(notifyId) != null);

		shadowOf(nm).getNotification(notifyId).contentIntent.send();
		final Intent[] view = new Intent[1];
		PushTestSupport.waitFor("document view", () -> (view[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		File doc = new File(view[0].getData().getPath());
		assertEquals(new File(GlobalConfig.getFileRootPath(), "newpushfile").getCanonicalPath(), doc.getParentFile().getCanonicalPath());
		assertEquals("Holiday policy", FileUtil.readText(doc.getPath()));
	}

	/** With the desktop shown, tapping the notification of list messages opens the push list. */
	@Test
	public void tappedListNotificationOpensThePushList() throws Exception {
		PageHarness.startEngine();
		Application app = PushTestSupport.setUp();
		Robolectric.buildActivity(DeskTopActivity.class, new Intent(app, DeskTopActivity.class)).setup();
		shadowOf(app).clearNextStartedActivities();
		server = new PushServer("TCP");
		PushTestSupport.setPushUrl(app, server.url());
		server.queueListMessage(PushTestSupport.DEVICE, "Leave approved", "oa", "res:page/leave.xhtml", -1);
		PushTestSupport.connectTcp(app, server, "user7");

		server.push(PushTestSupport.DEVICE, "list", "");
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		final int notifyId = AppUtils.getResourceId(app, "R.drawable.exmobi_xpush_logo");
		PushTestSupport.waitFor("notification", () -> shadowOf(nm).getNotification(notifyId) != null);

		shadowOf(nm).getNotification(notifyId).contentIntent.send();
		PushTestSupport.waitFor("push list", () -> {
			Intent next = shadowOf(app).getNextStartedActivity();
			return next != null && next.getComponent() != null
					&& next.getComponent().getClassName().equals(PushListActivity.class.getName());
		});
		assertNull(shadowOf(nm).getNotification(notifyId));
	}
}
