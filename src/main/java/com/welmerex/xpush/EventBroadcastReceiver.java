package com.welmerex.xpush;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.config.AppInfo;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.xml.DomElement;
import com.welmerex.gaea.client.xml.XmlDomParser;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.core.event.StreamMessage;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.common.AppRegistry;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSBgLocationHolder;
import com.welmerex.gaea.client.html.js.JSPushInfo;
import com.welmerex.xloc.locate.Log2;
import com.welmerex.xloc.location.LocationGlobals;
import com.welmerex.xpush.model.PushMessage;
import com.welmerex.xpush.core.AppContextHolder;
import com.welmerex.xpush.register.PushRegistrar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventBroadcastReceiver extends BroadcastReceiver {
	public static ProgressDialog pleaseWaitDialog;
	boolean welcomeNotShown = true;
	ProgressDialog bombDialog = null;
	final void loadPushSetting(Context context) {
		DomElement domElement = XmlDomParser.parseFile(AppUtils.joinPath("sys", "setting.xml"), context);
		Log2.logDebug("xpush---======loadPushSetting======> onReceive==" + domElement);
		if (domElement != null) {
			DomElement pushSettingE = domElement.findChild("isusepush");

			if (pushSettingE != null)
			{
				isUsePush = Boolean.valueOf(pushSettingE.getText());
			}
			DomElement nightModePushSettingE = domElement.findChild("isusepushnightmode");
			if (nightModePushSettingE != null)
			{
				isUsePushNightMode = Boolean.valueOf(nightModePushSettingE.getText());
			}
			Log2.logDebug("xpush---======loadPushSetting======> onReceive==" + isUsePush);
		}
	}

	private void bringAppToFront(Context context)  
	{  
	    ActivityManager mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);  
	    List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks (20);  
	    for (int i = 0; i < rti.size (); i++)  
	    {  
	        if (AppInfo.getPackageName(context).equals (rti.get (i).topActivity.getPackageName ()))  
	        {  
	            System.out.println ("后台  " + rti.get (i).topActivity.getClassName ());  
	            String clsName = rti.get (i).topActivity.getClassName ();  
	            Intent _Intent = new Intent ();  
	            _Intent.setAction ("android.intent.action.MAIN");  
	            _Intent.addCategory ("android.intent.category.LAUNCHER");  
	            try
	            {  
	                _Intent.setComponent (new ComponentName (context, Class.forName (clsName)));  
	            }  
	            catch (ClassNotFoundException e)  
	            {  
	                e.printStackTrace ();  
	            }  
	            _Intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);  
	            context.startActivity (_Intent);  
	        }  
	    }  
	}
	
	 public void cancelNotification(int pushid,Context context) { 
	    //通知
	    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    if(pushid >= 0)
	    	nm.cancel(pushid);
	    else
	    	nm.cancel(AppUtils.getResourceId(context,"R.drawable.exmobi_xpush_logo"));
	 }
	 
	 public void openPushMessage(int maxId, String pushNotifyId)
	 {
			 String[] indo = AppContextHolder.pushDb.getPageInfo(maxId);
			 if(indo != null)
			 {
				 String currentPageId = indo[0];
				 StreamMessage message = new StreamMessage();
				 message.text = indo[0];
				 message.url = indo[1];
				 Log2.logInfo("robin@@####===com.fh.xpush.openmessage==xhtml_=="+message.url);
				 message.reload =   false;
				 message.type = 1;
				 boolean appInstalled = isAppInstalled(currentPageId, GaeaMain.getTopActivity());
				 if (appInstalled) {
					 EventDispatcher.getInstance().dispatch(0, message, GaeaMain.getTopActivity());
				 } else {
					 Toast.makeText(GaeaMain.getTopActivity(),ThemeManager.localizeText("exmobi_eventbroadcast_noapp", GaeaMain.getTopActivity()), Toast.LENGTH_LONG).show();
				 }
							
				 Intent i =new Intent(Intent.ACTION_VIEW, null, GaeaMain.getTopActivity(), GaeaAndroid.class);
				 i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED); 
				 GaeaMain.getTopActivity().startActivity(i);
			 }
	 }


	public void initPushService(Context context) {
		AppContextHolder.init();
		int delayTime = 0;
		GlobalConfig.getInstance().initialize(
				context, delayTime, true);
	}
	
	public void showPushNotification(Bundle extra,Context context)
	{
		Long docId = extra.getLong("docid", -1);
		int maxId = extra.getInt("maxid", -1);
		String pushNotifyId = extra.getString("pushid");
		
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = AppUtils.getResourceId(context,"R.drawable.exmobi_xpush_logo");

		CharSequence tickerText = context
				.getString(AppUtils.getResourceId(context,"R.string.exmobi_NoticificationMessage"));

		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);

		notification.contentView =new RemoteViews(
				context.getPackageName(),
				AppUtils.getResourceId(context,"R.layout.exmobi_xpushnotification"));

		Intent localIntent = new Intent(context.getApplicationInfo().packageName+ "com.fh.xpush.openmessage");
		
		
		if (maxId > -1)
			extra.remove("maxid");

		
		localIntent.replaceExtras(extra);
		PendingIntent localPendingIntent = PendingIntent.getBroadcast(context, 
				maxId > -1 ? maxId : docId.intValue(), localIntent, 0);
		
		notification.flags = 402653200;
		notification.contentIntent = localPendingIntent;
		
		notification.ledOnMS = 5000;
		notification.ledARGB = 0x01;
		
		if (GlobalConfig.getSetting() == null)
		{
			initPushService(context);
		}
		switch (GlobalConfig.getSetting().remindMode) {
		case Ring: {
			notification.defaults = Notification.DEFAULT_SOUND;
			break;
		}
		case Vibrate: {
			notification.defaults = Notification.DEFAULT_VIBRATE;
			break;
		}
		case RingAndVibrate: {
			notification.defaults = Notification.DEFAULT_VIBRATE
					| Notification.DEFAULT_SOUND;
			break;
		}
		case Mute: {
			notification.defaults = Notification.DEFAULT_LIGHTS;
			break;
		}
		default:
			notification.defaults = Notification.DEFAULT_SOUND;
			break;
		}

		CharSequence contentTitle = new String();
	    
		int nmc = AppContextHolder.pushDb.getUnreadCount();
		if (nmc > 1) {
			Configuration curConfig = context.getResources().getConfiguration();
			if (curConfig.locale != null
					&& curConfig.locale.getLanguage() != null
					&& curConfig.locale.getLanguage().equals(
							Locale.ENGLISH.getLanguage()))
				contentTitle = ThemeManager.localizeText(
						"exmobi_eventbroadcast_has", context)
						+ " "
						+ nmc
						+ " "
						+ ThemeManager.localizeText(
								"exmobi_eventbroadcast_newmessage", context);
			else
				contentTitle = ThemeManager.localizeText(
						"exmobi_eventbroadcast_has", context)
						+ nmc
						+ ThemeManager.localizeText(
								"exmobi_eventbroadcast_newmessage", context);
		} else
		{
			contentTitle = extra.getCharSequence("title");
		}
		notification.setLatestEventInfo(context, contentTitle, "", localPendingIntent);

		nm.notify(AppUtils.getResourceId(context,"R.drawable.exmobi_xpush_logo"), notification);

		notifyJsPush(pushNotifyId);
	}

	public void notifyJsPush(String pushNotifyId)
	{
		Activity activity = GaeaMain.getGaeaActivity();
		boolean isBackground =AppUtils.isBackground(activity);
		if(isBackground == true)
		{
			PageStack pageStack = (PageStack) EventDispatcher
					.getInstance().getHandler(0);
							
			try
			{
			HtmlPage page = pageStack.currentPage()
					.getCurrentPage();
				if (page != null&&page.script!=null&&page.pushCallback!=null&&page.pushCallback.length()>0) {
					JSPushInfo info = new JSPushInfo();
					if(pushNotifyId != null && pushNotifyId.length() > 0)
					{
						String whereClause = "where pushid='"+pushNotifyId.replace("'", "''")+"'";
						ArrayList infoList = AppContextHolder.pushDb.query(whereClause);
						if(infoList != null && infoList.size() > 0)
						{
							info.pushInfo =  (PushMessage) infoList.get(0);
						}
					}
					page.script.callJSFunction(page.pushCallback, new Object[]{info});
				}
			}
			catch(Exception e)
			{
				Log2.logInfo("EventBroadcastReceiver---onpush(): " + e.getMessage());
			}
		}
	}
	
	public boolean isAppInstalled(String pageId, Context context) {
		List<AppConfig> list = new ArrayList<AppConfig>();
		boolean res = false;
		list = AppRegistry.getInstance().getApps();
		if (pageId == null || 0 == pageId.trim().length()) {
			return false;
		}

		for (int i = 0; i < list.size(); i++) {
			if (pageId.equals(list.get(i).appId)) {
				res = true;
				break;
			}
		}
		if (res == false) {
			PushRegistrar pr = new PushRegistrar(GaeaMain.getTopActivity());
			pr.registerForPackage(GaeaMain.getTopActivity(), pageId);
		}
		return res;
	}

	boolean showPushList(boolean isShowd, Context context)
	{
		List<AppConfig> list = new ArrayList<AppConfig>();
		list = AppRegistry.getInstance().getApps();
		if(list !=null)
		{
			int appConfigSize = list.size();
			for(int i = 0; i < appConfigSize; i++)
			{
				if(list.get(i).startupScript !=null && list.get(i).startupScript.length() > 0 && isShowd == true && list.get(i).appId.equals(GlobalConfig.getInstance().homeAppName) == true)
				{
					StreamMessage message = new StreamMessage();
					message.text = list.get(i).appId;
					message.url = FileUtil.getFullPath(list.get(i).startupScript, new HashMap(), context);
					message.reload =   false;
					message.type = 1;
					message.source = "pushlist";
					EventDispatcher.getInstance().dispatch(0, message, GaeaMain.getTopActivity());
					return true;
				}
			}
			return false;
		}
		
		return false;
		
		
	}

	public void openPageDelayed(Context context) {
		Handler msgListHandler = new MessageListHandler(this, context);
		msgListHandler.sendEmptyMessageDelayed(0, 10);
	}
	
	public void showDirectNotification(Bundle extra, Context context) {
		String drectPushTitleHead = extra.getString("titlehead");
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = AppUtils.getResourceId(context,"R.drawable.exmobi_xpush_logo");
		int thisNotifyId = extra.getInt("drectpushid");
		
		CharSequence tickerText = drectPushTitleHead == null ? context.getString(AppUtils.getResourceId(context,"R.string.exmobi_NoticificationMessage")) :drectPushTitleHead;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);

		Intent localIntent = new Intent(context.getApplicationInfo().packageName+ "com.fh.xpush.pressderecttcppush");
		
		localIntent.removeExtra("titlehead");
		localIntent.removeExtra("title");
		localIntent.removeExtra("app");
		localIntent.removeExtra("immediately");
		localIntent.removeExtra("page");
		localIntent.removeExtra("pushmsgtype");
		localIntent.removeExtra("param");
		
		localIntent.putExtra("titlehead", extra.getString("titlehead"));
		localIntent.putExtra("title", extra.getString("title"));
		localIntent.putExtra("app", extra.getString("app"));
		localIntent.putExtra("immediately", extra.getString("immediately"));
		localIntent.putExtra("param", extra.getString("param"));
		localIntent.putExtra("pushmsgtype", extra.getString("pushmsgtype"));
		localIntent.putExtra("page", extra.getString("page"));
		localIntent.putExtra("pushnotifyid", thisNotifyId);
		PendingIntent localPendingIntent = PendingIntent.getBroadcast(context, thisNotifyId, localIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		notification.flags = 268435472;
		notification.contentIntent = localPendingIntent;
		
		notification.ledOnMS = 5000;
		notification.ledARGB = 0x01;
		
		
		if (GlobalConfig.getSetting() == null)
		{
			initPushService(context);
		}
		switch (GlobalConfig.getSetting().remindMode) {
		case Ring: {
			notification.defaults = Notification.DEFAULT_SOUND;
			break;
		}
		case Vibrate: {
			notification.defaults = Notification.DEFAULT_VIBRATE;
			break;
		}
		case RingAndVibrate: {
			notification.defaults = Notification.DEFAULT_VIBRATE
					| Notification.DEFAULT_SOUND;
			break;
		}
		case Mute: {
			notification.defaults = Notification.DEFAULT_LIGHTS;
			break;
		}
		default:
			notification.defaults = Notification.DEFAULT_SOUND;
			break;
		}

		notification.setLatestEventInfo(context, drectPushTitleHead, extra.getString("title"), localPendingIntent);
		nm.notify(thisNotifyId, notification);
	}
	
	public void openAppDelayed(Bundle extra,Context context) {
		Handler appListHandler = new BroadcastOpenPageHandler(this, context, extra);
		appListHandler.sendEmptyMessageDelayed(0, 10);
	}

		public boolean isUsePush = false;
		public boolean isUsePushNightMode = false;
		
		@Override
		public void onReceive(final Context context, Intent intent) {
		AppInfo.init(context);
		Log2.logDebug("xpush---======EventBroadcastReceiver======> onReceive");
		if(GlobalConfig.getSetting() == null)
		{
			
			this.loadPushSetting(context);
		}
		else
		{
			isUsePush = GlobalConfig.getSetting().pushEnabled;
			isUsePushNightMode = GlobalConfig.getSetting().pushNightModeEnabled;
		}
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
				|| (context.getApplicationInfo().packageName
						+ ".com.welmerex.xpush.startBackgroundService")
						.equals(intent.getAction())) {
			AppContextHolder.context = context.getApplicationContext();
			initPushService(context);
			Log2.logDebug("xpush---======EventBroadcastReceiver======> onReceivepushBOOT_COMPLETED");
			Message msg = new Message();
			Handler bootServiceHandler = new BootServiceHandler(this, context, context);
			bootServiceHandler.sendMessageDelayed(msg, 30000L);
		} else if ((context.getApplicationInfo().packageName + "com.fh.xpush.com.welmerex.timer").equals(intent.getAction()))
		{	        
			if(!isUsePush)
			{
				Intent i = new Intent("android.intent.action.RUN");
				i.setClass(context, TCPPushService.class);
				i.setAction("osboot");
				context.stopService(i);
				
			}
			else
			{	
				Calendar cal = Calendar.getInstance(); 
				int nowtime  = cal.get(Calendar.HOUR); 
				if (cal.get(Calendar.AM_PM) != 0) { 
					nowtime+=12;
				} 
				if((nowtime < 23 && nowtime > 6) || isUsePushNightMode == true)
				{
					Log2.logDebug("xpush---EventBroadcastReceiver===> com.fh.xpush.com.welmerex.timer="+isUsePush);
					Intent i = new Intent("android.intent.action.RUN");
					i.setClass(context, TCPPushService.class);
					i.setAction("osboot");
					i.putExtra("com.welmerex.timer",true);
					context.startService(i);
				}
				else
				{
					 // outside the allowed hours: check again in a minute
					 Intent servieIntent = new Intent(context,EventBroadcastReceiver.class);
			     servieIntent.setAction(context.getApplicationInfo().packageName
								+ "com.fh.xpush.com.welmerex.timer");
			     PendingIntent intent1 = PendingIntent.getBroadcast(context,999,servieIntent,PendingIntent.FLAG_UPDATE_CURRENT);  
			     
			     long triggerAtTime = System.currentTimeMillis();
						 
			     AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			     am.set(AlarmManager.RTC, triggerAtTime+60000L, intent1);
			     
			     Log2.logDebug("xpush---====EventBroadcastReceiver==> com.fh.xpush.com.welmerex.timer=isUsePushNightMode="+isUsePushNightMode);
				}
			}
        } else if ((context.getApplicationInfo().packageName + ".com.welmerex.xpush.repeating").equals(intent.getAction())) {
			Calendar cal = Calendar.getInstance(); 
			int nowtime  = cal.get(Calendar.HOUR);
			boolean isUserPresent = false;
			if (cal.get(Calendar.AM_PM) != 0) { 
				nowtime+=12;
			} 
                      
			Log2.logDebug("xpush----==onReceive=============EventBroadcastReceiver======> com.welmerex.xpush.repeating111"+ "\n nowtime=="+nowtime);
			if((nowtime < 23 && nowtime > 6) || isUsePushNightMode == true)
			{
				Log2.logDebug("xpush---======EventBroadcastReceiver======> android.intent.action.USER_PRESENT");
				isUserPresent = false;
				ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(100);
				int size = serviceList.size();
				for(int i = 0; i < size; i++){
					ActivityManager.RunningServiceInfo runningServiceInfo = serviceList.get(i);
				    
					if (runningServiceInfo.service.toString().indexOf("com.welmerex.xpush.BackgroundService")>0 && (context.getApplicationInfo().packageName+":push").equals(runningServiceInfo.process)) {
				       isUserPresent = true;
				       break;
				    }
				}
				if(!isUserPresent && isUsePush )
				{
					 Intent i = new Intent("android.intent.action.RUN");
					 i.setClass(context, BackgroundService.class);
					 i.setAction("osboot");
					 context.startService(i);
				}
				else if(isUsePush)
				{
					Intent i = new Intent("android.intent.action.RUN");
					i.setClass(context, BGForPushService.class);
					context.startService(i);
				}
			}
			else
			{
				if(isUsePush)
				{
					 Intent i = new Intent("android.intent.action.RUN");
					 i.putExtra("relesseWakeLock", true);
					 i.setClass(context, BackgroundService.class);
					 i.setAction("osboot");
					 context.startService(i);
				}
			}
     } 
		else if ((context.getApplicationInfo().packageName + ".restartpusherver").equals(intent.getAction())) {

			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(100);
			int size = serviceList.size();
			for(int i = 0; i < size; i++){
				ActivityManager.RunningServiceInfo runningServiceInfo = (ActivityManager.RunningServiceInfo) serviceList.get(i);
				if (runningServiceInfo.service.toString().indexOf("com.welmerex.xpush.BackgroundService")>0 || (context.getApplicationInfo().packageName+":push").equals(runningServiceInfo.process)) {
					AppContextHolder.pushPNSUrl = "";
					Intent i1 = new Intent("android.intent.action.RUN");
					i1.setClass(context, BackgroundService.class);
					i1.setAction("osboot");
					context.stopService(i1);
					
					Intent i2 = new Intent("android.intent.action.RUN");
					i2.setClass(context, TCPPushService.class);
					i2.setAction("osboot");
					context.stopService(i2);
					android.os.Process.killProcess(runningServiceInfo.pid);
					break;
				}
			}

        	if(isUsePush )
        	{
				Intent i = new Intent("android.intent.action.RUN");
				i.setClass(context, BackgroundService.class);
				i.setAction("osboot");
				context.startService(i);
			}
		
		} else if (intent.getAction().equalsIgnoreCase(Intent.ACTION_USER_PRESENT)) {
			Log2.logDebug("xpush---======EventBroadcastReceiver======> android.intent.action.USER_PRESENT");
			boolean isUserPresent = false;
			ActivityManager dectectActivityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> serviceList = dectectActivityManager.getRunningServices(100);
			List<ActivityManager.RunningAppProcessInfo> apps = dectectActivityManager.getRunningAppProcesses();
			
			int size = serviceList.size();
			for(int i = 0; i < size; i++){
				ActivityManager.RunningServiceInfo runningServiceInfo = (ActivityManager.RunningServiceInfo) serviceList.get(i);
				if (runningServiceInfo.service.toString().indexOf("com.welmerex.xpush.BackgroundService")>0 || (context.getApplicationInfo().packageName+":push").equals(runningServiceInfo.process)) {
					isUserPresent = true;
					break;
				}
			}
			
			//遍历获取所有的进程，看是否有push进程存在
			if(isUserPresent)
			{
				isUserPresent = false;
				int processSize = apps.size();
				for (int i = 0; i < processSize; i++)
				{
					if(apps.get(i).processName.equalsIgnoreCase(context.getApplicationInfo().packageName+":push"))
					{
						isUserPresent = true;
						break;
					}
				}
			}
			
			if(!isUserPresent && isUsePush )
			{
				Intent i = new Intent("android.intent.action.RUN");
				i.setClass(context, BackgroundService.class);
				i.setAction("osboot");
				context.startService(i);
			}
		} else if ((context.getApplicationInfo().packageName + "com.fh.xpush.openmessage").equals(intent.getAction())) {
			Log2.logInfo("robin@@####===com.fh.xpush.openmessage");
			Long docId = intent.getLongExtra("docid", -1);
			int maxId = intent.getIntExtra("maxid", -1);
			
			if(docId > -1)
			{
				Log2.logInfo("robin@@####===com.fh.xpush.openmessage==docid=="+docId);
				PushMessage pushMessage = new PushMessage();
				pushMessage.title = intent.getStringExtra("title");
				pushMessage.channel = intent.getStringExtra("channel");
				pushMessage.docId = intent.getLongExtra("docid", -1);
				AppContextHolder.pushHandler.showMessage(pushMessage, context.getApplicationContext());
			}
			else if (maxId > -1)
			{
				Log2.logInfo("robin@@####===com.fh.xpush.openmessage==maxid=="+maxId);
			
				cancelNotification(-1,context);
				
				Handler msgHandler = new MaxIdHandler(this, intent);
				msgHandler.sendEmptyMessageDelayed(1, 100);
			}
			else
			{
				cancelNotification(-1,context);
				if (GaeaMain.getTopActivity() == null) 
				{
					Intent intent1 = new Intent(Intent.ACTION_MAIN);
					intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent1.setClass(context.getApplicationContext(), WelcomActivity.class);
					if(showPushList(false, GaeaMain.getTopActivity()))
					{
						intent1.putExtra("showpushlist", true);
						context.startActivity(intent1);
						return;
					}
					
					context.startActivity(intent1);
					welcomeNotShown = false;
				}
				Log2.logInfo("robin@@####startActivity openPage===com.fh.xpush.openmessage==openPage==");
				openPageDelayed(context);
			}
		}
		else if ((context.getApplicationInfo().packageName + "com.fh.xpush.derecttcppush").equals(intent.getAction()))
		{
			Log2.logInfo("robin@@####===com.fh.xpush.derecttcppush");
			String drectPushType = intent.getStringExtra("pushmsgtype");
			String drectPushContent = intent.getStringExtra("pushmsgcontent");
			int drectPushId = AppUtils.parseInt(intent.getStringExtra("drectpushid"), -1);
			String drectTitleHead = "";
			String drectPushTitle = "";
			String appName = "";
			String immediatelyOpen = "0";
			String drectPushUrl = "";
			String drectPushParams = "";
			String appId = "";
			JSONObject pushContent;
			try
			{
				pushContent = new JSONObject(drectPushContent);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				pushContent = null;
			}
			Bundle m_bundle = new Bundle();
			String appVersion;
			if (pushContent != null)
			{
				// every field is optional
				try { drectTitleHead = pushContent.getString("titlehead"); } catch (JSONException e) {}
				try { drectPushTitle = pushContent.getString("title"); } catch (JSONException e) {}
				try { appName = pushContent.getString("app"); } catch (JSONException e) {}
				try { drectPushUrl = pushContent.getString("page"); } catch (JSONException e) {}
				try { immediatelyOpen = pushContent.getString("immediately"); } catch (JSONException e) {}
				try { appId = pushContent.getString("appid"); } catch (JSONException e) {}
				appVersion = "";
				try { appVersion = pushContent.getString("appversion"); } catch (JSONException e) {}
				try
				{
					// "key=value" entries become one JSON object
					drectPushParams = pushContent.getString("param");
					HashMap<String, String> paramMap = new HashMap<String, String>();
					JSONArray paramArray = new JSONArray(drectPushParams);
					for (int i = 0; i < paramArray.length(); i++)
					{
						String pair = paramArray.getString(i);
						String key = pair.substring(0, pair.indexOf("="));
						String value = pair.substring(pair.indexOf("=") + 1);
						if (key != null && key.length() > 0)
						{
							paramMap.put(key, value);
						}
					}
					JSONObject paramObject = new JSONObject(paramMap);
					if (drectTitleHead != null && drectTitleHead.length() > 0)
					{
						paramObject.put("titlehead", drectTitleHead);
					}
					if (drectPushTitle != null && drectPushTitle.length() > 0)
					{
						paramObject.put("title", drectPushTitle);
					}
					drectPushParams = paramObject.toString();
				}
				catch (JSONException e) {}
				catch (Exception e) {}
			}
			else
			{
				appVersion = "";
				appId = "";
				drectPushParams = "";
				drectPushUrl = "";
				immediatelyOpen = "0";
				appName = "";
				drectPushTitle = "";
				drectTitleHead = "";
			}
			m_bundle.putString("titlehead", drectTitleHead);
			m_bundle.putString("title", drectPushTitle);
			m_bundle.putString("app", appName);
			m_bundle.putString("immediately", immediatelyOpen);
			m_bundle.putString("page", drectPushUrl);
			m_bundle.putString("pushmsgtype", drectPushType);
			m_bundle.putString("param", drectPushParams);
			m_bundle.putInt("drectpushid", drectPushId);
			if (drectPushType != null && drectPushType.equalsIgnoreCase("Notify"))
			{
				Log2.logInfo("robin@@####===com.fh.xpush.derecttcppush==drectPushType==" + drectPushType);
				if (GaeaMain.getTopActivity() == null && m_bundle.getString("immediately").equalsIgnoreCase("1"))
				{
					Intent intent1 = new Intent(Intent.ACTION_MAIN);
					intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent1.setClass(context.getApplicationContext(), WelcomActivity.class);
					context.startActivity(intent1);
				}
				showDirectNotification(m_bundle, context);
			}
			else if (drectPushType != null && drectPushType.equalsIgnoreCase("App"))
			{
				if (GaeaMain.getTopActivity() == null && m_bundle.getString("immediately").equalsIgnoreCase("1"))
				{
					Intent intent1 = new Intent(Intent.ACTION_MAIN);
					intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent1.setClass(context.getApplicationContext(), WelcomActivity.class);
					context.startActivity(intent1);
				}
				if (m_bundle.getString("immediately").equalsIgnoreCase("1"))
				{
					Log2.logInfo("robin@@####startActivity openPage===com.fh.xpush.derecttcppush==openPage==immediately==" + immediatelyOpen);
					openAppDelayed(m_bundle, context);
				}
				showDirectNotification(m_bundle, context);
			}
			else if (drectPushType != null && drectPushType.equalsIgnoreCase("appinstall"))
			{
				try
				{
					JSONObject installObject = new JSONObject();
					if (drectPushTitle != null && drectPushTitle.length() > 0)
					{
						installObject.put("title", drectPushTitle);
					}
					if (appId != null && appId.length() > 0)
					{
						installObject.put("appid", appId);
					}
					if (appVersion != null && appVersion.length() > 0)
					{
						installObject.put("appversion", appVersion);
					}
					installObject.put("pushnotifyid", drectPushId);
					drectPushParams = installObject.toString();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				m_bundle.putString("param", drectPushParams);
				showDirectNotification(m_bundle, context);
			}
		}
		else if ((context.getApplicationInfo().packageName + "com.fh.xpush.pressderecttcppush").equals(intent.getAction()))
		{
			String drectPushType = "";
			Log2.logInfo("robin@@####===com.fh.xpush.pressderecttcppush");
			drectPushType = intent.getStringExtra("pushmsgtype");
			Bundle m_bundle = new Bundle();
			
			String desTitleHead = intent.getStringExtra("titlehead") == null ? "" : intent.getStringExtra("titlehead");
	    String desTitle = intent.getStringExtra("title") == null ? "" : intent.getStringExtra("title");
	    String desAppName = intent.getStringExtra("app") == null ? "" : intent.getStringExtra("app");
	    String desPage = intent.getStringExtra("page") == null ? "" : intent.getStringExtra("page");
	    String desParam = intent.getStringExtra("param") == null ? "" : intent.getStringExtra("param");
	    String desImmediatelyOpen = intent.getStringExtra("immediately") == null ? "0" : intent.getStringExtra("immediately");
			
	    int pushNotifyId = intent.getIntExtra("pushnotifyid", -1);
	    m_bundle.putString("titlehead", desTitleHead);
		  m_bundle.putString("title", desTitle);
		  m_bundle.putString("app", desAppName);
		  m_bundle.putString("immediately", desImmediatelyOpen);
		  m_bundle.putString("page", desPage);
		  m_bundle.putString("pushmsgtype", drectPushType);
		  m_bundle.putString("param", desParam);
		  
	    cancelNotification(pushNotifyId,context);
	    AppContextHolder.pushDb.markOpened(String.valueOf(pushNotifyId));
	    
			
			if (drectPushType != null && drectPushType.equalsIgnoreCase("Notify"))
			{	
				if (GaeaMain.getTopActivity() == null ) 
				{
						Intent intent1 = new Intent(Intent.ACTION_MAIN);
						intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent1.setClass(context.getApplicationContext(), WelcomActivity.class);					
						context.startActivity(intent1);

				}else
				{
					bringAppToFront(context);  
				}
				
			}
			else if (drectPushType != null && drectPushType.equalsIgnoreCase("App"))
			{
				if (GaeaMain.getTopActivity() == null) 
				{
					Intent intent1 = new Intent(Intent.ACTION_MAIN);
					intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent1.setClass(context.getApplicationContext(), WelcomActivity.class);					
					context.startActivity(intent1);

			}
				else
				{
					bringAppToFront(context);  
				}
				openAppDelayed(m_bundle,context);
				
			}
        }
		else if ((context.getApplicationInfo().packageName + "com.fh.xpush.derecttcppush.bomb").equals(intent.getAction())) 
		{
			Log2.logDebug("bomb短信收到");
			Activity  activity = GaeaMain.getTopActivity();
			if(activity != null)
			{
				bombDialog = new ProgressDialog(activity);
				bombDialog.setIcon(AppUtils.getResourceId(context,"R.drawable.exmobi_msgbox_tip"));
				bombDialog.setTitle(AppUtils.getResourceId(context,"R.string.exmobi_res_msg_tip"));
				bombDialog.setMessage(activity.getText(AppUtils.getResourceId(context,"R.string.exmobi_res_msg_deletedata")));
				bombDialog.setCancelable(false);
				bombDialog.show();
			}
			Handler handler = new Handler(new ForceExitCallback(this,context)
			);
			new Thread(new DataCleanTask(this, context, handler)).start();
		}
		else if(intent.getAction().equals(Intent.ACTION_SHUTDOWN))//系统关机监听 对流量进行保存;
		{
			//统计出入的字节数
			Long totallength = TrafficStats.getMobileRxBytes()+TrafficStats.getMobileTxBytes();
			//累计上次应用流量统计的字节数
			Long total = (Long) ActivityHelper.get(context.getApplicationContext(), "incMobileRTbytes", 0L);
			ActivityHelper.put(context.getApplicationContext(), "incMobileRTbytes", totallength+total);
			Log2.logDebug("TCPPUSH正在关机...."+(total+totallength));
		}
		else if(intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE"))
		{
			Log2.logDebug("TCPPUSH网络状态已经改变");
			boolean serviceStatus = false;//推送服务的状态;
			ActivityManager ams = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> list = ams.getRunningServices(100);
			int size = list.size();
			for(int i=0;i<size;i++)
			{
				if(list.get(i).service.toString().indexOf("com.welmerex.xpush.TCPPushService")>0)
				{
					serviceStatus =true;
					break;
				}
			}
			if(isUsePush && serviceStatus)
			{
				Intent i2 = new Intent("android.intent.action.RUN");					
				i2.setClass(context, TCPPushService.class);
				i2.setAction("osboot");
				i2.putExtra("com.welmerex.tcppush.net.change", true);
				context.startService(i2);
			}
				ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo.State wifiState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
				NetworkInfo.State mobileState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
				//获取uid的流量计算
				PackageManager pm = context.getPackageManager();
				int uid = 0; //通过packagemanager和包名获取uid
				try {
					uid = pm.getApplicationInfo(context.getApplicationInfo().packageName, PackageManager.GET_ACTIVITIES).uid;
				} catch (PackageManager.NameNotFoundException e) {
					   e.printStackTrace();
				}
				
				long tx = TrafficStats.getUidTxBytes(uid);   //以下uid流量数据信息获取
				long rx = TrafficStats.getUidRxBytes(uid);
				Long nowMyUidbytes = tx+rx;
				
				Long oldMyUidbytes = (Long) ActivityHelper.get(context.getApplicationContext(), "myUidRTbytes", nowMyUidbytes);
				
				String lastNetWorkStatus = ActivityHelper.getString(context.getApplicationContext(), "myUidNetworkStatus", "");
				Long DiffUIdbytes = 0L;
				if (nowMyUidbytes  != oldMyUidbytes ) {
					if((nowMyUidbytes-oldMyUidbytes)>0)
					DiffUIdbytes = nowMyUidbytes-oldMyUidbytes;
				}  
				ActivityHelper.put(context.getApplicationContext(), "myUidRTbytes",nowMyUidbytes);
				String netStatus ="";
				boolean conned = false;
				if (wifiState != null && mobileState != null&& NetworkInfo.State.CONNECTED != wifiState&& NetworkInfo.State.CONNECTED == mobileState) {					
					Log2.logDebug("TCPPUSH手机2G/3G网络连接成功");
					netStatus ="GPRS";
					ActivityHelper.put(context.getApplicationContext(), "myUidNetworkStatus", netStatus);
					conned =true;
				}else if(wifiState != null && mobileState != null&& NetworkInfo.State.CONNECTED != wifiState&& NetworkInfo.State.CONNECTED != mobileState){
					Log2.logDebug("TCPPUSH没有任何的网络");
				}else{
					if (wifiState != null&& NetworkInfo.State.CONNECTED == wifiState) {
						Log2.logDebug("TCPPUSHWifi网络连接成功");
						netStatus ="WIFI";
						ActivityHelper.put(context.getApplicationContext(), "myUidNetworkStatus", netStatus);
						conned = true;
					}
				}

				if(!lastNetWorkStatus.equals(netStatus))
				{
					if(netStatus.equals("WIFI"))
					{
						Long lastTotalGUIdBytes = (Long) ActivityHelper.get(context.getApplicationContext(), "incUidRTbytes", DiffUIdbytes);
						ActivityHelper.put(context.getApplicationContext(), "incUidRTbytes", DiffUIdbytes+lastTotalGUIdBytes);
						Log2.logDebug("TCPPUSH---totalGPRSUIdByte==="+ (DiffUIdbytes+lastTotalGUIdBytes ));
					}
				}
				ActivityHelper.put(context.getApplicationContext(), "incTotalUidRTbytes", DiffUIdbytes+oldMyUidbytes);
				
				Log2.logDebug("TCPPUSH---totalUIdByte==="+ (DiffUIdbytes+oldMyUidbytes));
				Log2.logDebug("TCPPUSH---netStatus==wifiState=="+wifiState+"-mobileState-" + mobileState+"=netType="+netStatus);
					
				if (conned) {
					int connApnFlag = 0;
					
					GlobalConfig.getInstance().loadChannel(context);
					String strApn = ActivityHelper.getString(context,"apnName"+GlobalConfig.channel, "");
					if(GlobalConfig.channel!=null &&GlobalConfig.channel.length()>0 && strApn.length()> 0 && GlobalConfig.channel.equals(strApn))
					{
						connApnFlag = 1;
						ActivityHelper.put(context,"isApnPush", "true");
					}
					else if(ActivityHelper.getString(context,"isApnPush", "false").equals("true"))
					{
						connApnFlag = 1;
					}

	
					if(connApnFlag == 1)
					{
						new TcpConnectThread(this, context).start();
					}

				}
				
		}
		else if ((context.getApplicationInfo().packageName + "com.fh.xpush.openmessage.deleteall")
				.equals(intent.getAction())) {
			Thread dbt = new Thread(new SyncTask(this, context, intent));
			dbt.start();
	    }
		else if ((context.getApplicationInfo().packageName + "com.fh.xpush.tonotification")
				.equals(intent.getAction()))
		{
			showPushNotification(intent.getExtras(),context);
		}
		else if(intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED))
		{
			Intent i = new Intent("android.intent.action.RUN");
			i.setClass(context, BackgroundService.class);
			i.setAction("osboot");
			context.stopService(i);
			if(isUsePush)
			{
				Intent i3 = new Intent("android.intent.action.RUN");
				i3.setClass(context, BackgroundService.class);
				i3.setAction("osboot");
				context.startService(i3);
			}
			
		}
		else if(intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED))
		{
			Intent i = new Intent("android.intent.action.RUN");
			i.setClass(context, BackgroundService.class);
			i.setAction("osboot");
			context.stopService(i);
		}
		else if ((context.getApplicationInfo().packageName + "com.fh.xpush.toshowdialog").equals(intent
				.getAction()))
		{
			if (pleaseWaitDialog == null
					|| (pleaseWaitDialog != null && pleaseWaitDialog.getContext()
							.equals(GaeaMain.getTopActivity()) == false)) {
				if (pleaseWaitDialog != null) 
				{
					pleaseWaitDialog.dismiss();
					pleaseWaitDialog = null;
				}
				pleaseWaitDialog = new ProgressDialog(GaeaMain
						.getTopActivity() != null ? GaeaMain.getTopActivity() : context);
				pleaseWaitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pleaseWaitDialog.setCancelable(false);
				pleaseWaitDialog.setMessage(ThemeManager.localizeText(
						"exmobi_backgroundservice_pleasewait", context));
			}
			if (GaeaMain.getTopActivity() != null && pleaseWaitDialog.isShowing() == false) 
			{
				pleaseWaitDialog.show();
			}

		}
		else if ((context.getApplicationInfo().packageName + "com.fh.xpush.todismissdialog")
				.equals(intent.getAction())) 
		{
			if (pleaseWaitDialog != null) 
			{
				try
				{
					pleaseWaitDialog.dismiss();
				}
				catch(IllegalArgumentException ie)
				{
					Log2.logDebug("EventBroadcastReceiver---onReceive():line 202,java.lang.IllegalArgumentException!");
				}
				finally {
					pleaseWaitDialog = null;
				}
			}

		}
		else if ((context.getApplicationInfo().packageName + "com.fh.xpush.derecttcppush.locationtask").equals(intent.getAction()))
		{
			Log2.logInfo("robin@@####===com.fh.xpush.derecttcppush.locationtask");
			//获取任务类型，根据类型处理
			String locationTaskType = intent.getStringExtra("locationtasktype");
			String locationTaskContent = intent.getStringExtra("pushmsgcontent");
			String drectPushId = intent.getStringExtra("drectpushid");
			if(locationTaskType != null && locationTaskType.length() > 0) 
			{
				LocationGlobals.getInstance().init(context);
				//立即定位任务，调用处理
				if(locationTaskType.equalsIgnoreCase("location"))
				{
					if(locationTaskContent != null && locationTaskContent.length() > 0)
					{
						String taskId = "";
						try
						{
							//立即定位任务，只有taskid
							JSONObject taskContent=new JSONObject(locationTaskContent);
							taskId = taskContent.getString("taskId");
						}
						catch (JSONException e) {
							e.printStackTrace();
							return;
						}
						JSBgLocationHolder.getInstance().startImmediateLocation(taskId, context, null, true);
					}
				}
				else if(locationTaskType.equalsIgnoreCase("getlocationtask"))
				{
					JSBgLocationHolder.getInstance().queryTask(locationTaskContent, context);
				}
				else if(locationTaskType.equalsIgnoreCase("uploadlog"))
				{
					JSBgLocationHolder.getInstance().uploadXLocLog(locationTaskContent,context);
				}
			}
		}
	}
}
