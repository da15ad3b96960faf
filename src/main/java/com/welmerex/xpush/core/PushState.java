package com.welmerex.xpush.core;

import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.xloc.locate.Log2;
import com.welmerex.xpush.BGForPushService;
import com.welmerex.xpush.model.HttpResponse2;
import com.welmerex.xpush.net.AjaxClient;

/**
 * The timer-driven push path (UDP or POLL): one sync per heartbeat of BGForPushService.
 */
public class PushState {
	/** Push is registered in a timer-driven mode, so its services may run. */
	public static boolean running = false;

	/**
	 * Starts one sync off the calling thread, unless one is running. Over UDP a datagram asks the
	 * server how many messages wait (reply: a count as text); when some do, or over POLL, the
	 * push list is fetched. The heartbeat service is stopped when there is nothing to fetch, and
	 * otherwise when the fetch ends (AjaxClient.doGet), so the next heartbeat gets scheduled.
	 */
	public void startSync() {
		synchronized (AjaxClient.class) {
			if (AjaxClient.requestRunning) {
				return;
			}
			AjaxClient.requestRunning = true;
		}
		new Thread() {
			@Override
			public void run() {
				if (AppContextHolder.udpEnabled) {
					HttpResponse2 resp = new AjaxClient().getUdp(PushHandler.instance.pnsUrl());
					Log2.writeXpushLog("xpush---udp reply==" + resp.statusCode + "==" + resp.body);
					if (resp.statusCode == 200) {
						AppContextHolder.touchSession("UDP");
					}
					if (resp.statusCode != 200 || AppUtils.parseInt(resp.body, 0) <= 0) {
						synchronized (AjaxClient.class) {
							AjaxClient.requestRunning = false;
						}
						Context context = AppContextHolder.context;
						if (context != null) {
							Intent intent = new Intent("android.intent.action.RUN");
							intent.setClass(context, BGForPushService.class);
							intent.setAction("osboot");
							context.stopService(intent);
						}
						return;
					}
				}
				PushHandler.instance.getPushList();
			}
		}.start();
	}

	/** Forgets a sync or list fetch left running, so the next heartbeat can start one. */
	public void reset() {
		synchronized (AjaxClient.class) {
			AjaxClient.requestRunning = false;
		}
		synchronized (AppContextHolder.pendingTasks) {
			AppContextHolder.pendingTasks.clear();
		}
	}
}
