/*
 * Unbound service that drives the push handler. Creating it schedules a message check, and each
 * start command may forward a timer tick that carries a held partial wake lock, or clear the
 * cached host, port and token and request a socket retry.
 */
package com.welmerex.xpush;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.welmerex.xloc.locate.Log2;
import com.welmerex.xpush.core.AppContextHolder;
import com.welmerex.xpush.core.PushConstants;
import com.welmerex.xpush.core.PushHandler;

public class TCPPushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		Log2.logDebug("TCPPush---Service started");
		PushHandler.instance.scheduleEvent(this,PushConstants.EVENT_CHECK_MSG);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onStart(Intent intent, int startId) {
		// The two extras are checked independently, so one intent carrying both sends message 1
		// and then message 2.
		if(intent != null && intent.getBooleanExtra("com.welmerex.timer", false)){ // triger check msg
			Log2.logDebug("TCPPush===timer==EVENT_CHECK_MSG");
			PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TCPPushService.class.getName());
			lock.acquire();
			PushHandler.instance.context = this;
			Message message = Message.obtain();				
			message.what = 1;
			// The acquired lock travels in message.obj; this service never releases it itself.
			message.obj = lock;
			PushHandler.instance.sendMessage(message);
		}
		if(intent != null && intent.getBooleanExtra("com.welmerex.tcppush.net.change", false)){//triger retry socket
			Log2.logDebug("TCPPush---com.welmerex.tcppush.net.change");
			// The cached endpoint and token are blanked before message 2 is sent, so they are
			// already empty when the handler processes the retry.
			AppContextHolder.cachedHost = "";
			AppContextHolder.cachedPort = "";
			AppContextHolder.cachedToken = "";
			PushHandler.instance.context = this;
			PushHandler.instance.sendEmptyMessage(2);
		}
		super.onStart(intent, startId);
	}
}
