package com.welmerex.xpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.xpush.core.AppContextHolder;
import com.welmerex.xpush.model.PushMessage;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/** Job 33: the heartbeat service BGForPushService, its UDP count and the poll of the push list. */
@RunWith(RobolectricTestRunner.class)
public class BGForPushServiceTest {
	@Rule
	public PushTestSupport push = new PushTestSupport("UDP");

	@Before
	public void setUp() throws Exception {
		PushTestSupport.setPushUrl(push.app, push.server.url());
	}

	/** Registers over UDP through the keeper and returns the heartbeat service intent it starts. */
	private Intent registerOverUdp() throws Exception {
		Intent start = new Intent("android.intent.action.RUN");
		start.setClass(push.app, BackgroundService.class);
		start.setAction("osboot");
		Robolectric.buildService(BackgroundService.class, start).create();
		return PushTestSupport.waitForService(BGForPushService.class, false);
	}

	/**
	 * The UDP count says messages wait, so the list is polled: the messages are stored unread, the
	 * server forgets them, a notification tells of them and the service is stopped. When it ends
	 * it arms the heartbeat alarm, pushfrequency seconds apart, which starts it again while the
	 * keeper runs.
	 */
	@Test
	public void waitingMessagesArePolledStoredAndNotified() throws Exception {
		Intent heartbeat = registerOverUdp();
		ActivityManager.RunningServiceInfo keeper = new ActivityManager.RunningServiceInfo();
		keeper.service = new ComponentName(push.app, BackgroundService.class);
		keeper.process = push.app.getPackageName() + ":push";
		shadowOf((ActivityManager) push.app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(keeper));
		push.server.queueListMessage(PushTestSupport.DEVICE, "Leave approved", "oa", "res:page/leave.xhtml", -1);
		push.server.queueListMessage(PushTestSupport.DEVICE, "New order", "shop", "res:page/order.xhtml", -1);

		ServiceController<BGForPushService> service = Robolectric.buildService(BGForPushService.class, heartbeat).create();
		final NotificationManager nm = (NotificationManager) push.app.getSystemService(Context.NOTIFICATION_SERVICE);
		final int notifyId = AppUtils.getResourceId(push.app, "R.drawable.exmobi_xpush_logo");
		PushTestSupport.waitFor("notification", () -> shadowOf(nm).getNotification(notifyId) != null);

		assertEquals(0, push.server.waiting(PushTestSupport.DEVICE));
		List<PushMessage> stored = AppContextHolder.pushDb.query("order by rid");
		assertEquals(2, stored.size());
		assertEquals("Leave approved", stored.get(0).title);
		assertEquals("res:page/order.xhtml", stored.get(1).url);
		assertEquals(2, AppContextHolder.pushDb.getUnreadCount());
		Notification n = shadowOf(nm).getNotification(notifyId);
		assertTrue(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString().contains("2"));
		PushTestSupport.waitForService(BGForPushService.class, true);

		service.destroy();
		ShadowAlarmManager.ScheduledAlarm next = PushTestSupport.alarm(push.app, push.app.getPackageName() + ".com.welmerex.xpush.repeating");
		assertNotNull(next);
		assertEquals(120 * 1000L, next.interval);
		shadowOf((AlarmManager) push.app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(next);
		PushTestSupport.waitForService(BGForPushService.class, false);
	}

	/** When the UDP count is 0 nothing is polled and the heartbeat service is stopped. */
	@Test
	public void nothingWaitingStopsWithoutPolling() throws Exception {
		Intent heartbeat = registerOverUdp();
		Robolectric.buildService(BGForPushService.class, heartbeat).create();
		PushTestSupport.waitForService(BGForPushService.class, true);
		assertEquals(0, push.server.polls());
		assertEquals(0, AppContextHolder.pushDb.getMessageCount());
	}
}
