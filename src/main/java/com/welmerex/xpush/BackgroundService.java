/*
 * A service that starts the push subsystem. onCreate stores itself as a static context, takes a
 * partial wake lock, builds PushConfig and initialises AppContextHolder. It then checks
 * permissions and whether push is enabled. If either check fails, it schedules a repeating
 * two-minute broadcast with the startBackgroundService action and stops; otherwise it starts
 * NetworkCheckThread. onStart handles two extras: one prunes idle sessions and may release the
 * lock and stop BGForPushService, and the other retakes the lock. onDestroy may start the service
 * again when keepAlive is set and push sessions remain.
 */
package com.welmerex.xpush;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import com.welmerex.gaea.client.config.AppInfo;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.xloc.locate.Log2;
import com.welmerex.xloc.location.LocationGlobals;
import com.welmerex.xpush.session.PushSession;
import com.welmerex.xpush.core.AppContextHolder;
import com.welmerex.xpush.core.PushConfig;
import com.welmerex.xpush.core.PushState;
import com.welmerex.xpush.util.permission.PushPermissionChecker;

import java.util.List;

/**
 * <p>
 * 功能描述:后台服务BackgroundService
 * </p>
 * 
 */
public class BackgroundService extends Service
{
	public static Context context;
	private PowerManager.WakeLock wakeLock = null;
	
	private void scheduleAlarm(Context context) 
	{

		Intent intent = new Intent();
		intent.setAction(context.getPackageName()+".com.welmerex.xpush.startBackgroundService");
		// Request code 0 and flags 0 give one PendingIntent per action for this package.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

		// The alarm uses the wall clock with RTC_WAKEUP, fires first two minutes from now and then
		// repeats every two minutes.
		long toStartTime = System.currentTimeMillis();
		long tt = 2 * 60 * 1000;
		
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				toStartTime + tt, tt, pendingIntent);
		
		Log2.logDebug("xpush============> toStartAlarm-------delaytime------" + tt);
	}
	
	private void releaseWakeLock() 
	{
		if (wakeLock != null) 
		{
			wakeLock.release();
			Log2.logDebug("xpush============> BackgroundService.relesseWakeLock");
			wakeLock = null;
		}
	}
	
	private void acquireWakeLock() 
	{

		// Releasing any lock already held first means the service holds at most one lock of its
		// own.
		this.releaseWakeLock();
		
		try {
			PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
			if (powerManager != null) 
			{
				wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						BackgroundService.class.getName());
			}

			if (wakeLock != null) 
			{
				wakeLock.acquire();
			}
		} catch (Exception e) {
			Log2.logDebug("xpush" + "LocalService_onCreate_Exception " + e.getMessage());
		}
		
	}

	void initPush(){
		
		Log2.logDebug("xpush============> BackgroundService.onCreate");
		
		// Reads the static context, so it must be assigned first, as onCreate does.
		AppContextHolder.context = context;
		AppContextHolder.pushConfig = new PushConfig(context);
		AppContextHolder.init();
	}

	//绑定服务时回调
	@Override
	public IBinder onBind(Intent arg0) 
	{
		Log2.logDebug("xpush============> BackgroundService.onBind");
		return null;
	}
	
	//创建后台服务后回调
	@Override
	public void onCreate() 
	{
		LocationGlobals.initInstance(this);
		acquireWakeLock();
		// The static context must be assigned before initPush, which passes it to PushConfig and
		// AppContextHolder.
		context = this;
		
		initPush();
		
		super.onCreate();
		PushPermissionChecker permissionCheck = new PushPermissionChecker();

		AppInfo.init(context);
		
		// If the permission check fails, or push is disabled below, the service reschedules the
		// broadcast alarm and stops itself.
		if (!permissionCheck.check()) 
		{
			scheduleAlarm(this.getApplicationContext());
			stopSelf();
		} 
		else 
		{
			if(AppContextHolder.pushConfig.isPushEnabled()){
			    
				new NetworkCheckThread(this).start();
			} else 
			{
				scheduleAlarm(this.getApplicationContext());
				Toast.makeText(
						context,
						ThemeManager.localizeText("exmobi_backgroundservice_exitservice",
								this.getApplicationContext()),
						Toast.LENGTH_LONG).show();

				stopSelf();
			}
		}
	}
	
	//销毁服务时回调
	@Override
	public void onDestroy() 
	{
		Log2.logDebug("xpush============> BackgroundService.onDestroy");
		super.onDestroy();
		releaseWakeLock();
		AppContextHolder.pushState.reset();
		
		int others = 0;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 100 running services that the system reports are examined.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(100);
		int len = serviceList.size();
		
		for (int i = 0; i < len; i++) 
		{
			ActivityManager.RunningServiceInfo service = serviceList.get(i);
			String className = service.service.toString();
			// Counts services whose component string contains this class name after index 0 and
			// that run in this package's ":push" process.
			int pos = className.indexOf("com.welmerex.xpush.BackgroundService");
			if (pos > 0) 
			{
				String explictPkg = context.getApplicationInfo().packageName + ":push";
				if (explictPkg.equals(service.process)) 
				{
					others++;
				}
			}
		}
		
		
		// The service restarts only when no such service was found, keepAlive is configured, the
		// session list is non-empty and PushState.running is true.
		if (others==0&&GlobalConfig.getSetting().keepAlive)
		{
			//推送为开启状态(会话列表非空代表开启)
			List sessionList = AppContextHolder.activeSessions;
			if(sessionList != null && sessionList.size() > 0)
			{
				if(PushState.running)
				{
					Intent keepAliveIntent = new Intent("android.intent.action.RUN");
					keepAliveIntent.setClass(context, BackgroundService.class);
					// The action "osboot" replaces the RUN action given to the constructor.
					keepAliveIntent.setAction("osboot");
					context.startService(keepAliveIntent);
				}
			}
		}
	}
	
	//重新建立与后台服务的连接时回调
	@Override
	public void onRebind(Intent arg0) 
	{
		Log2.logDebug("xpush============> BackgroundService.onRebind");
	}

	//开始后台服务时回调
	@Override
	public void onStart(Intent intent, int startId) 
	{
		if (intent != null) 
		{
			boolean exitService = intent.getBooleanExtra("relesseWakeLock", false);
			if (exitService) 
			{
				int size = 0;
				PushSession sess;
				
				// Counts sessions active within the last five minutes (300000 ms) and removes the
				// rest. The i-- after a removal keeps the next element from being skipped. For
				// example, with idle times of 1, 10 and 2 minutes, the 10-minute session is
				// removed and size ends at 2.
				for (int i = 0; AppContextHolder.activeSessions != null && i < AppContextHolder.activeSessions.size(); i++) 
				{
					sess = (PushSession) AppContextHolder.activeSessions.get(i);
					long session_idle = System.currentTimeMillis() - sess.lastActiveTime;
					if (session_idle <= 5 * 60 * 1000L) {
						size++;
						continue;
					}
					AppContextHolder.activeSessions.remove(i);
					i--;
				}
				
				// Only when no recent session remains is the wake lock released and
				// BGForPushService stopped.
				if (size == 0) 
				{
					releaseWakeLock();
					Intent keepAliveIntent = new Intent("android.intent.action.RUN");
					keepAliveIntent.setClass(context, BGForPushService.class);
					context.stopService(keepAliveIntent);
				} else {
					Log2.logDebug("xpush============> BackgroundService.NotRelesseWakeLock");
				}
				
			}
			// The extra is read as a CharSequence and must equal the text "acquireWakeLock". A
			// missing extra leaves the empty string, and no lock is taken.
			CharSequence cs = intent.getCharSequenceExtra("acquireWakeLock");
			String acquireWakeLock = "";
			if(cs != null)
			{
				acquireWakeLock =cs.toString();
			}
			if (acquireWakeLock != null && "acquireWakeLock".equals(acquireWakeLock)) 
			{
				acquireWakeLock();
				Log2.logDebug("xpush============> BackgroundService.acquireWakeLock");
			}
		}
		super.onStart(intent, startId);
	}

	//解除与后台服务的连接时回调
	@Override
	public boolean onUnbind(Intent arg0) 
	{
		Log2.logDebug("xpush============> BackgroundService.onUnbind");
		return false;
	}
}
