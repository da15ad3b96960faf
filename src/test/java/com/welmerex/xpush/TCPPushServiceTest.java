package com.welmerex.xpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.xpush.core.AppContextHolder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** Job 34: the TCP push connection of TCPPushService and PushHandler. */
@RunWith(RobolectricTestRunner.class)
public class TCPPushServiceTest {
	@Rule
	public PushTestSupport push = new PushTestSupport("TCP");

	/**
	 * Started as the registrar starts it, the service connects to the newpush address of
	 * setting.xml and registers with its user id; a Notify pushed by the server becomes a
	 * notification, and the timer alarm it arms brings the service back to send a heartbeat, or
	 * stops it once push is switched off.
	 */
	@Test
	public void pushedNotifyIsShownAndTimerSendsHeartbeat() throws Exception {
		PushTestSupport.connectTcp(push.app, push.server, "user7");
		assertEquals("user7", push.server.connectedToken(PushTestSupport.DEVICE));

		final int id = push.server.push(PushTestSupport.DEVICE, "Notify",
				"{\"titlehead\":\"Meeting\",\"title\":\"Room 5 at ten\",\"app\":\"oa\",\"page\":\"index.xhtml\",\"immediately\":\"0\"}");
		final NotificationManager nm = (NotificationManager) push.app.getSystemService(Context.NOTIFICATION_SERVICE);
		PushTestSupport.waitFor("notification", () -> shadowOf(nm).getNotification(id) != null);
		Notification n = shadowOf(nm).getNotification(id);
		assertEquals("Meeting", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Room 5 at ten", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		ShadowAlarmManager.ScheduledAlarm timer = PushTestSupport.alarm(push.app, push.app.getPackageName() + "com.fh.xpush.com.welmerex.timer");
		assertNotNull(timer);
		shadowOf((AlarmManager) push.app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(timer);
		Intent check = PushTestSupport.waitForService(TCPPushService.class, false);
		Robolectric.buildService(TCPPushService.class, check).create().startCommand(0, 2);
		PushTestSupport.waitFor("heartbeat", () -> push.server.heartbeats(PushTestSupport.DEVICE) == 1);

		GlobalConfig.getSetting().pushEnabled = false;
		PushTestSupport.saveSettings();
		timer = PushTestSupport.alarm(push.app, push.app.getPackageName() + "com.fh.xpush.com.welmerex.timer");
		shadowOf((AlarmManager) push.app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(timer);
		PushTestSupport.waitForService(TCPPushService.class, true);
	}

	/** A list push makes the service fetch the push list and store it. */
	@Test
	public void listPushFetchesThePushList() throws Exception {
		PushTestSupport.setPushUrl(push.app, push.server.url());
		PushTestSupport.connectTcp(push.app, push.server, "user7");
		push.server.queueListMessage(PushTestSupport.DEVICE, "Leave approved", "oa", "res:page/leave.xhtml", -1);
		push.server.push(PushTestSupport.DEVICE, "list", "");
		PushTestSupport.waitFor("list stored", () -> AppContextHolder.pushDb.getMessageCount() == 1);
		assertEquals("Leave approved", AppContextHolder.pushDb.query("").get(0).title);
		assertEquals(0, push.server.waiting(PushTestSupport.DEVICE));
	}
}
