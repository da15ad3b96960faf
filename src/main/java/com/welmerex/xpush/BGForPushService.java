/*
 * A service that holds a partial wake lock while push synchronization runs. On creation it takes
 * the lock. If push is enabled and PushState.running is set, it resets the shared push state and
 * starts synchronization; otherwise it stops itself. On destruction it resets that state, cancels
 * the repeating broadcast alarm and releases the lock. If sync had started, it then schedules the
 * alarm again at the configured heartbeat interval.
 */
package com.welmerex.xpush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;

import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.xloc.locate.Log2;
import com.welmerex.xpush.core.AppContextHolder;
import com.welmerex.xpush.core.PushState;

/**
 * <p>
 * 功能描述：后台推送服务BGForPushService
 * </p>
 * 
 */
public class BGForPushService extends Service
{
	/**
	 * Set in onCreate and used by startAlarm when the configuration still has to be loaded.
	 */
	public static Context context;
	PowerManager.WakeLock wakeLock = null;
	
	private boolean syncStarted=false;

	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		try
		{
			// A failure to get or acquire the lock is only logged, and the service carries on
			// without it.
			PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
			if (powerManager != null)
			{
				wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						BGForPushService.class.getName());
			}

			if (wakeLock != null)
			{
				wakeLock.acquire();
			}
		}
		catch (Exception e)
		{
			Log2.logDebug("xpush--LocalService_onCreate_Exception "+e.getMessage());
		}
		
		super.onCreate();
		Log2.logDebug("xpush============> BGForPushService.onCreate");
		
		context = this;
		
		// Both conditions are needed. Otherwise syncStarted stays false, so onDestroy will not
		// reschedule the alarm.
		if(AppContextHolder.pushConfig.isPushEnabled()&&PushState.running){

			AppContextHolder.pushState.reset();
			syncStarted=true;
			Log2.logDebug("xpush============> BGForPushService.startSync");
			AppContextHolder.pushState.startSync();
		}else{
			stopSelf();
		}
	}
	
	private void releaseWakeLock() 
	{
		if (wakeLock != null) 
		{
			wakeLock.release();
			wakeLock = null;
		}
	}
	
	private void startAlarm(Context context){

		Intent intent = new Intent();
		// The action string and request code 995 match those in onDestroy, so the cancel there
		// targets this same PendingIntent.
		intent.setAction(context.getPackageName()+".com.welmerex.xpush.repeating");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 995, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		long toStartTime = SystemClock.elapsedRealtime();
		GlobalConfig.getInstance();
		// 配置尚未加载时先加载配置
		if (!GlobalConfig.initialized) {
			GlobalConfig.getInstance().initialize(BGForPushService.context, 0, true);
		}
		// heartBeatTime is in seconds, so 60 gives a 60000 ms period. Any value under one second,
		// including 0 or a negative value, falls back to 120 seconds.
		long tt = GlobalConfig.getSetting().heartBeatTime * 1000L;
		if(tt < 1000L){
			tt = 120 * 1000L;
		}
		
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		// The alarm first fires one period from now on the elapsed-realtime clock, waking the
		// device, and then repeats every period.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				toStartTime + tt, tt, pendingIntent);

		Log2.logDebug("xpush============> toStartAlarm-------delaytime------"
				+ tt);

	}

	@Override
	public void onDestroy()
	{
		Log2.logDebug("xpush============> BGForPushService.onDestroy");
		super.onDestroy();
		AppContextHolder.pushState.reset();
		
		Intent intent = new Intent();
		intent.setAction(getPackageName()+".com.welmerex.xpush.repeating");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 995, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
		// The alarm is always cancelled first. startAlarm below sets it again only when onCreate
		// started sync.
		alarmManager.cancel(pendingIntent);
		
		releaseWakeLock();
		
		if(syncStarted)
			startAlarm(this);
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		
		super.onStart(intent, startId);
	}

	@Override
	public void onRebind(Intent intent) {
		
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return false;
	}
	
}
