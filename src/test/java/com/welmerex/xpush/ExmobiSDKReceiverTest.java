package com.welmerex.xpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.html.activity.WelcomActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 37: the receiver of the pushes a host app hands on when the client runs as an SDK. */
@RunWith(RobolectricTestRunner.class)
public class ExmobiSDKReceiverTest {
	private Application app;

	@Before
	public void setUp() {
		app = PushTestSupport.setUp();
	}

	@After
	public void tearDown() {
		PushTestSupport.tearDown();
	}

	/**
	 * A Notify handed on by the host becomes a notification; tapping it clears the notification
	 * and, the client not being up, starts the root activity named in setting.xml.
	 */
	@Test
	public void notifyIsShownAndItsTapStartsTheRootActivity() throws Exception {
		GaeaMain.setAppContext(null);
		GlobalConfig.getSetting().rootActivityName = WelcomActivity.class.getName();
		PushTestSupport.saveSettings();
		Intent push = new Intent(app.getPackageName() + "com.fh.exmobisdk.derecttcppush");
		push.setPackage(app.getPackageName());
		push.putExtra("pushmsgtype", "Notify");
		push.putExtra("pushmsgcontent", "{\"titlehead\":\"Meeting\",\"title\":\"Room 5 at ten\",\"immediately\":\"0\"}");
		push.putExtra("drectpushid", "12");
		app.sendBroadcast(push);

		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		PushTestSupport.waitFor("notification", () -> shadowOf(nm).getNotification(12) != null);
		Notification n = shadowOf(nm).getNotification(12);
		assertEquals("Meeting", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Room 5 at ten", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		n.contentIntent.send();
		final Intent[] started = new Intent[1];
		PushTestSupport.waitFor("root activity", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(WelcomActivity.class.getName(), started[0].getComponent().getClassName());
		assertNull(shadowOf(nm).getNotification(12));
	}

	/** A Notify handed on without an id still shows a notification that a tap can open. */
	@Test
	public void notifyWithoutAnIdCanBeTapped() throws Exception {
		Intent push = new Intent(app.getPackageName() + "com.fh.exmobisdk.derecttcppush");
		push.setPackage(app.getPackageName());
		push.putExtra("pushmsgtype", "Notify");
		push.putExtra("pushmsgcontent", "{\"titlehead\":\"Meeting\",\"title\":\"Room 5 at ten\",\"immediately\":\"0\"}");
		app.sendBroadcast(push);

		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		PushTestSupport.waitFor("notification", () -> !shadowOf(nm).getAllNotifications().isEmpty());
		assertNotNull(shadowOf(nm).getAllNotifications().get(0).contentIntent);
	}
}
