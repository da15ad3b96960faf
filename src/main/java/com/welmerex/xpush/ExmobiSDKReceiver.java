/*
 * Dispatches push-related broadcasts by comparing the intent action with the app package name
 * directly followed by a fixed suffix. A direct push arrives as a JSON payload, is unpacked into a
 * Bundle and shown as a notification, and may also start the app or open a page. Pressing that
 * notification returns as another action, which cancels it, removes its stored record and brings
 * the app forward. Other actions show a summary notification built from stored messages, wipe
 * files or all stored messages on worker threads, or dismiss the shared static progress dialog.
 * Each onReceive first sets rootActivityName, because the start-app branches build their component
 * from it.
 */
package com.welmerex.xpush;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RemoteViews;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.config.AppInfo;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.html.js.JSPushInfo;
import com.welmerex.gaea.client.xml.DomElement;
import com.welmerex.gaea.client.xml.XmlDomParser;
import com.welmerex.xloc.locate.Log2;
import com.welmerex.xpush.model.PushMessage;
import com.welmerex.xpush.core.AppContextHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExmobiSDKReceiver extends BroadcastReceiver {

	boolean loaded = true;
	/**
	 * Wipe dialog held by this receiver instance; it is created only when GaeaMain has an app
	 * context to attach it to.
	 */
	ProgressDialog bombDialog = null;
	
	/**
	 * Static so other code can register a dialog for the todismissdialog action to close; that
	 * action clears it even when dismissal throws.
	 */
	public static ProgressDialog progressDialog;
	/**
	 * Starts empty and is refilled at the top of every onReceive, either from the global setting
	 * or from sys/setting.xml.
	 */
	public String rootActivityName = "";
	
	/**
	 * Reads the text of the rootactivity child of sys/setting.xml. If the file does not parse or
	 * lacks that child, rootActivityName keeps its previous value.
	 */
	private void loadPushSetting(Context ctx){
		String setXml = AppUtils.joinPath("sys","setting.xml");
		DomElement settingE = XmlDomParser.parseFile(setXml, ctx);
		Log2.logDebug("xpush---======loadPushSetting======> onReceive=="+settingE);
		if(settingE != null){
			DomElement rootactivityE_temp =  null;
			rootactivityE_temp =  settingE.findChild("rootactivity");
			if(rootactivityE_temp != null){
				rootActivityName = rootactivityE_temp.getText();
			}
		}
	}
	/**
	 * Scans up to 20 running tasks and relaunches the top activity class of each task whose top
	 * activity belongs to this package. REORDER_TO_FRONT brings an existing instance forward
	 * instead of stacking a new one.
	 */
	private void relaunchTopActivity(Context ctx){
		ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> appProcesses = activityManager.getRunningTasks(20);
		for (int i = 0; i < appProcesses.size(); i++) {
		    if (AppInfo.getPackageName(ctx).equals(appProcesses.get(i).topActivity.getPackageName())) {
		    	System.out.println("后台  "+  appProcesses.get(i).topActivity.getClassName());
		    	String topActivityClass = appProcesses.get(i).topActivity.getClassName();
		    	Intent activity = new Intent();
		    	activity.setAction(Intent.ACTION_MAIN);
		    	activity.addCategory(Intent.CATEGORY_LAUNCHER);
		    	try {
					// If the class cannot be loaded, the error is printed and the intent is still
					// started without an explicit component.
					activity.setComponent(new ComponentName(ctx, Class.forName(topActivityClass)));
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
		    	activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		    	ctx.startActivity(activity);
		    }
		}
	}
	/**
	 * A non-negative id cancels that notification. Any negative id cancels the summary
	 * notification, which showNotification posts under the logo drawable's resource id.
	 */
	public void cancelNotification(int id,Context context){
		NotificationManager n = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (id >= 0 ){
			n.cancel(id);
		}
		else{
			n.cancel( AppUtils.getResourceId(context, "R.drawable.exmobi_xpush_logo"));
		}
	}
	/**
	 * Called by both notification builders when GlobalConfig.getSetting() is null, just before
	 * they read remindMode.
	 */
	public void initSdk(Context ctx){
		AppContextHolder.init();
		GlobalConfig.getInstance().initialize(ctx, 0, true);
	}
	/**
	 * Posts the summary notification under the logo resource id, so each call replaces the
	 * previous one instead of adding another. Clicking it broadcasts the openmessage action with
	 * the bundle as extras, and the page callback runs after posting.
	 */
	public void showNotification(Bundle bundle,Context ctx){
		Long docid = bundle.getLong("docid", -1);
		int maxid = bundle.getInt("maxid", -1);
		String pushid = bundle.getString("pushid");
		
		NotificationManager n = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		int smallIcon = AppUtils.getResourceId(ctx, "R.drawable.exmobi_xpush_logo");
		CharSequence tickerText = ctx.getString(AppUtils.getResourceId(ctx, "R.string.exmobi_NoticificationMessage"));
		long when = System.currentTimeMillis();
		Notification notify = new Notification(smallIcon,tickerText,when);
		notify.contentView = new RemoteViews(ctx.getPackageName(),AppUtils.getResourceId(ctx, "R.layout.exmobi_xpushnotification"));
		Intent bombIntent = new Intent(ctx.getApplicationInfo().packageName + "com.fh.xpush.openmessage");

		int notId = -1;
		if (maxid>-1){
			// maxid is taken out before the bundle becomes the intent extras. For example, maxid 7
			// gives request code 7; with no maxid and docid 123, the code is 123.
			bundle.remove("maxid");
			notId = maxid;
		}
		else {
			notId = docid.intValue();
		}
		bombIntent.replaceExtras(bundle);
		
		// With flags 0, a pending broadcast that already exists for the same request code and
		// intent keeps its old extras.
		PendingIntent contentBombIntent = PendingIntent.getBroadcast(ctx, notId, bombIntent,0);
		notify.flags = 402653200;
		notify.contentIntent = contentBombIntent;
		notify.ledOnMS = 5000;
		notify.ledARGB = 0x01;
		
		if (GlobalConfig.getSetting() == null) {
			initSdk(ctx);
		}
		// Vibrate, Ring and RingAndVibrate map to the matching defaults, Mute still lights the
		// LED, and any other mode falls back to sound.
		switch (GlobalConfig.getSetting().remindMode) {
			case Vibrate:
				notify.defaults = Notification.DEFAULT_VIBRATE;
				break;
			case Ring:
				notify.defaults = Notification.DEFAULT_SOUND;
				break;
			case Mute:
				notify.defaults = Notification.DEFAULT_LIGHTS;
				break;
			case RingAndVibrate:
				notify.defaults = Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE;
				break;
			default:
				notify.defaults = Notification.DEFAULT_SOUND;
				break;
		}
	
		int count = AppContextHolder.pushDb.getMessageCount();
		CharSequence line = new String();
		 
		// For a count of 3, English gives has-text, space, 3, space, newmessage-text, while other
		// languages join the parts without spaces. With one or zero stored messages, the push
		// title is shown instead.
		if (count>1){
			Configuration config = ctx.getResources().getConfiguration();
			if (config.locale != null && config.locale.getLanguage() != null&& config.locale.getLanguage().equals(java.util.Locale.ENGLISH.getLanguage())){
				line = ThemeManager.localizeText("exmobi_eventbroadcast_has", ctx) +" "+count+" "+ThemeManager.localizeText("exmobi_eventbroadcast_newmessage", ctx);
			}
			else {
				line = ThemeManager.localizeText("exmobi_eventbroadcast_has", ctx) +count+ThemeManager.localizeText("exmobi_eventbroadcast_newmessage", ctx);
			}
		}
		else {
			line = bundle.getCharSequence("title");
		}
		
		notify.setLatestEventInfo(ctx, line, "", contentBombIntent);
		
		// This is the same id that cancelNotification uses for a negative argument, which is how
		// the delete-all action removes this notification.
		n.notify(AppUtils.getResourceId(ctx, "R.drawable.exmobi_xpush_logo"), notify);
		
		callPushCallback(pushid);
	}

	/**
	 * Runs only while the main lifecycle is running and the current page has both a script and a
	 * non-empty deviceScript. It then calls that JS function with a JSPushInfo whose pushInfo is
	 * the first stored message matching pushid, left unset when pushid is empty or nothing
	 * matches. Any exception is logged and not rethrown.
	 */
	public void callPushCallback(String pushid){
		boolean owningActivity = false;
		owningActivity = (AppUtils.isRunning(GaeaMain.getInstance().getLifecycle()));
		if(owningActivity){
    		// Handler 0 is cast to PageStack; a null stack or null current page leaves htmlPage
    		// null and skips the call.
    		PageStack pageStack = (PageStack) EventDispatcher.getInstance().getHandler(0); 
    		HtmlPage htmlPage = pageStack == null || pageStack.currentPage() == null ? null : pageStack.currentPage().getCurrentPage();
    		if(htmlPage != null){
    			try {
    				if( htmlPage.script!= null && htmlPage.deviceScript != null && htmlPage.deviceScript.length() >0){
    					JSPushInfo jsPush = new JSPushInfo();

    					if( pushid!= null && pushid.length() >0){
    						// quotes are doubled so the id stays inside the SQL string literal
    						String query = "where pushid='" + pushid.replace("'", "''") + "'";
    						ArrayList<PushMessage> msgs = AppContextHolder.pushDb.query(query);
    						if( msgs!= null && msgs.size() >0){
    				            jsPush.pushInfo = (PushMessage)msgs.get(0);
    						}
    					}
    					Object args[] = {jsPush};
    					htmlPage.script.callJSFunction(htmlPage.deviceScript, args);
    				}
    			} catch (Exception e) {
    				Log2.logInfo("ExmobiSDKReceiver---onpush(): "+ e.getMessage());
    			}
    		}
		}
	
	}

	/**
	 * Posts a notification under drectpushid, so pushes with different ids stack and a repeated id
	 * replaces its own. Clicking it broadcasts the pressderecttcppush action.
	 */
	public void showDirectNotification(Bundle bundle,Context ctx){
		String titleHead = bundle.getString("titlehead");
		int drectPushId = bundle.getInt("drectpushid");

		NotificationManager n = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		int smallIcon = AppUtils.getResourceId(ctx, "R.drawable.exmobi_xpush_logo");
		CharSequence tickerText = null;
		// The stock message is used only for a null titlehead. onReceive stores an empty string
		// when the JSON lacks one, so in that case the ticker is empty.
		if(titleHead == null)
			tickerText = ctx.getString(AppUtils.getResourceId(ctx, "R.string.exmobi_NoticificationMessage"));
		else tickerText = titleHead;
		long when = System.currentTimeMillis();
		Notification notify = new Notification(smallIcon,tickerText,when);
		Intent bombIntent = new Intent(ctx.getApplicationInfo().packageName + "com.fh.exmobisdk.pressderecttcppush");

		bombIntent.removeExtra("titlehead");
		bombIntent.removeExtra("title");
		bombIntent.removeExtra("app");
		bombIntent.removeExtra("immediately");
		bombIntent.removeExtra("page");
		bombIntent.removeExtra("pushmsgtype");
		bombIntent.removeExtra("param");
		bombIntent.putExtra("titlehead",bundle.getString("titlehead"));		
		bombIntent.putExtra("title",bundle.getString("title"));
		bombIntent.putExtra("app",bundle.getString("app"));
		bombIntent.putExtra("immediately",bundle.getString("immediately"));
		bombIntent.putExtra("param",bundle.getString("param"));
		bombIntent.putExtra("pushmsgtype",bundle.getString("pushmsgtype"));
		bombIntent.putExtra("page",bundle.getString("page"));
		// pushnotifyid carries the id back, so the click branch can cancel this notification and
		// remove its stored record.
		bombIntent.putExtra("pushnotifyid",drectPushId);

		// FLAG_UPDATE_CURRENT with drectPushId as request code means a later push with the same id
		// refreshes the extras of the existing pending intent.
		PendingIntent contentBombIntent = PendingIntent.getBroadcast(ctx, drectPushId, bombIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notify.flags = 268435472;
		notify.contentIntent = contentBombIntent;
		notify.ledOnMS = 5000;
		notify.ledARGB = 0x01;
		
		if (GlobalConfig.getSetting() == null) {
			initSdk(ctx);
		}
		switch (GlobalConfig.getSetting().remindMode) {
			case Vibrate:
				notify.defaults = Notification.DEFAULT_VIBRATE;
				break;
			case Ring:
				notify.defaults = Notification.DEFAULT_SOUND;
				break;
			case Mute:
				notify.defaults = Notification.DEFAULT_LIGHTS;
				break;
			case RingAndVibrate:
				notify.defaults = Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE;
				break;
			default:
				notify.defaults = Notification.DEFAULT_SOUND;
				break;
		}
	
		notify.setLatestEventInfo(ctx, titleHead, bundle.getString("title"), contentBombIntent);
		
		n.notify(drectPushId, notify);
	}

	public void delayOpenPage(Bundle bundle,Context ctx)
    {
		// Posts message 0 with a 10 ms delay to a new PushOpenHandler that holds this receiver,
		// the bundle and the context.
		PushOpenHandler pushOpenHandler = new PushOpenHandler(this,bundle, ctx);
		
		pushOpenHandler.sendEmptyMessageDelayed(0,10L);
    
    }

	@Override
	public void onReceive(Context context, Intent intent) {

		AppInfo.init(context);
		Log2.logDebug("xpush---======ExmobiSDKReceiver======> onReceive");
		// Without a loaded global setting, the root activity comes from sys/setting.xml; otherwise
		// the setting's value replaces whatever was read before.
		if (GlobalConfig.getSetting() == null) {	
			loadPushSetting(context);
		}else
		{
			rootActivityName = GlobalConfig.getSetting().rootActivityName;
		}
		
		// Prefixing each suffix with the package name keeps broadcasts for other apps that use the
		// same suffixes from matching here.
		if((context.getApplicationInfo().packageName + "com.fh.exmobisdk.derecttcppush").equals(intent.getAction())) {
			{//直接推送，显示notification即可
				Log2.logInfo("tester@@####===com.fh.exmobisdk.derecttcppush");
				
				String titleHead = "";
				String title = "";
				String app = "";
				String page = "";
				String immediately = "0";
				String param = "";
				String drectPushInfo = "";
				String drectPushType = "";
				int drectPushId = -1;
				String appId = "";
				String appVersion = "";
				
				drectPushType = intent.getStringExtra("pushmsgtype");
				drectPushInfo= intent.getStringExtra("pushmsgcontent");
				// drectpushid arrives as a string and is parsed with -1 as the fallback.
				drectPushId = AppUtils.parseInt(intent.getStringExtra("drectpushid"), -1);
				JSONObject json = null;
				
				try {
					// A malformed payload leaves json null, so every field keeps its default:
					// empty strings, with immediately set to "0".
					json = new JSONObject(drectPushInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Bundle bundle = new Bundle();
				if(json != null ){
					// Each field has its own try, so a missing key keeps its default without
					// stopping the reads after it.
					try {
						titleHead = json.getString("titlehead");
					} catch (JSONException e) {}
					try {
						title = json.getString("title");
					} catch (JSONException e) {}
					try {
						app = json.getString("app");
					} catch (JSONException e) {}
					try {
						page = json.getString("page");
						
					} catch (JSONException e) {}
					try {
						immediately = json.getString("immediately");
					} catch (JSONException e) {}	
					try {
						appId = json.getString("appid");
					} catch (JSONException e) {}	
					try {
						appVersion = json.getString("appversion");
					} catch (JSONException e) {}	
					try {
						param = json.getString("param");

						// param is an array of "key=value" entries
						Map map = new HashMap();  
						// Entries split at the first "=", so ["id=5","mode=a=b"] becomes
						// {"id":"5","mode":"a=b"}, and an entry like "=x" is skipped for its empty
						// key. An entry with no "=" throws from substring and, like any parse
						// error, leaves param as the raw string already read.
						JSONArray jsonArray = new JSONArray(param);
						for(int i=0;i<jsonArray.length();i++){
							String param1 = jsonArray.getString(i);
							String key = param1.substring(0,param1.indexOf("="));
							String value = param1.substring(param1.indexOf("=") +1);
							if(key != null && key.length()>0)
								map.put(key, value);
						}
						JSONObject jsonobject = new JSONObject(map);
						// A non-empty titlehead and title are added to the rebuilt object,
						// overwriting any param keys with the same names.
						if(titleHead != null && titleHead.length()>0)
							jsonobject.put("titlehead",titleHead);
						if(title != null && title.length()>0)
							jsonobject.put("title",title);
						param = jsonobject.toString();
						
					} catch (JSONException e) {}
					catch (Exception silent) {
					}
				}
				bundle.putString("titlehead",titleHead);	
				bundle.putString("title",title);
				bundle.putString("app",app);
				bundle.putString("immediately",immediately);
				bundle.putString("page",page);
				bundle.putString("pushmsgtype",drectPushType);
				bundle.putString("param",param);
				bundle.putInt("drectpushid",drectPushId);

				// Types match case-insensitively, and any other or missing type shows nothing.
				// Notify starts the welcome activity only when the app is not running and
				// immediately is "1", then always posts the notification.
				if (drectPushType != null && drectPushType.equalsIgnoreCase("Notify")){
					Log2.logInfo("tester@@####===com.fh.exmobisdk.derecttcppush==drectPushType==" + drectPushType);
					if (GaeaMain.appContext == null) {
						if(bundle.getString("immediately").equalsIgnoreCase("1")){
							Intent mainv = new Intent(Intent.ACTION_MAIN);
							mainv.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mainv.setClass(context.getApplicationContext(), WelcomActivity.class);
							context.startActivity(mainv);
						}
					}
					showDirectNotification(bundle,context);
				}
				else if (drectPushType != null && drectPushType.equalsIgnoreCase("App")){
					if (GaeaMain.appContext == null) { // APP没起来,拉起应用
							if(bundle.getString("immediately").equalsIgnoreCase("1")){
								String[] acy = {context.getApplicationInfo().packageName,rootActivityName,""};
								ComponentName cn = new ComponentName(acy[0], acy[1]);
								Intent mainv = new Intent();
								mainv.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
								mainv.setComponent(cn);
								context.startActivity(mainv);
							}
					}
					if(bundle.getString("immediately").equalsIgnoreCase("1")){
						Log2.logInfo("tester@@####startActivity openPage===com.fh.exmobisdk.derecttcppush==openPage==" + "immediately==" +immediately);
						delayOpenPage(bundle,context);
					}
					showDirectNotification(bundle,context);
				}
				else if (drectPushType != null && drectPushType.equalsIgnoreCase("appinstall")){
					try {
					JSONObject jsonobject = new JSONObject();
					if(title != null && title.length()>0)
						jsonobject.put("title",title);
					if(appId != null && appId.length()>0)
						jsonobject.put("appid",appId);
					if(appVersion != null && appVersion.length()>0)
						jsonobject.put("appversion",appVersion);
					jsonobject.put("pushnotifyid",drectPushId);
					param = jsonobject.toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					bundle.putString("param",param);
					showDirectNotification(bundle,context);
				}
			}
		}else if((context.getApplicationInfo().packageName + "com.fh.exmobisdk.pressderecttcppush").equals(intent.getAction())) {
				//后台push点击事件
			Log2.logInfo("tester@@####===com.fh.exmobisdk.pressderecttcppush");

			String drectPushType = "";
			drectPushType = intent.getStringExtra("pushmsgtype");

			String titleHead = "";
			String title = "";
			String app = "";
			String page = "";
			String immediately = "0";
			String param = "";
			
			// Null extras become empty strings and immediately becomes "0", so the bundle rebuilt
			// for delayOpenPage holds no nulls except possibly pushmsgtype.
			titleHead = intent.getStringExtra("titlehead");
			titleHead = titleHead == null ? "" : titleHead;
			title = intent.getStringExtra("title");
			title = title == null ? "" : title;
			app = intent.getStringExtra("app");
			app = app == null ? "" : app;
			page = intent.getStringExtra("page");
			page = page == null ? "" : page;
			immediately = intent.getStringExtra("immediately");
			immediately = immediately == null ? "0" : immediately;
			param = intent.getStringExtra("param");
			param = param == null ? "" : param;

			int drectPushId = -1; 
			drectPushId = intent.getIntExtra("pushnotifyid", -1);

			Bundle bundle = new Bundle();	
			bundle.putString("titlehead",titleHead);	
			bundle.putString("title",title);
			bundle.putString("app",app);
			bundle.putString("immediately",immediately);
			bundle.putString("page",page);
			bundle.putString("pushmsgtype",drectPushType);
			bundle.putString("param",param);
			
			// This runs before the type check, so even unknown types clear the notification. A
			// missing pushnotifyid gives -1, which cancels the summary notification instead.
			cancelNotification(drectPushId,context);
			AppContextHolder.pushDb.remove(drectPushId);

			// Notify only brings the app up: the root activity when the app is not running,
			// otherwise the current top activity of each of its tasks.
			if (drectPushType != null && drectPushType.equalsIgnoreCase("Notify")){
				if (GaeaMain.appContext == null){
					String[] acy = {context.getApplicationInfo().packageName,rootActivityName,""};
					ComponentName cn = new ComponentName(acy[0], acy[1]);
					Intent mainv = new Intent();
					mainv.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					mainv.setComponent(cn);
					context.startActivity(mainv);
				}
				else {
					relaunchTopActivity(context);
				}
			}

			else if (drectPushType != null && drectPushType.equalsIgnoreCase("App")){
				if (GaeaMain.appContext == null){
					String[] acy = {context.getApplicationInfo().packageName,rootActivityName,""};
					ComponentName cn = new ComponentName(acy[0], acy[1]);
					Intent mainv = new Intent();
					mainv.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					mainv.setComponent(cn);
					context.startActivity(mainv);
				}
				else {
					relaunchTopActivity(context);
				}
				// App always opens the page after 10 ms here, regardless of immediately or whether
				// the app was running.
				delayOpenPage(bundle,context);
			}
        }else if((context.getApplicationInfo().packageName + "com.fh.exmobisdk.derecttcppush.bomb").equals(intent.getAction())) {
			Log2.logDebug("bomb短信收到");
			Context curActivity = GaeaMain.appContext;
			if(curActivity != null) {
				// The dialog is non-cancelable and attached to the app context, since the
				// receiver's own context cannot host it.
				bombDialog = new ProgressDialog(curActivity);
				bombDialog.setIcon(AppUtils.getResourceId(context, "R.drawable.exmobi_msgbox_tip"));
				bombDialog.setTitle(AppUtils.getResourceId( context,"R.string.exmobi_res_msg_tip")); 
				bombDialog.setMessage(curActivity.getText(AppUtils.getResourceId( context,"R.string.exmobi_res_msg_deletedata"))); 
				bombDialog.setCancelable(false); 
				bombDialog.show(); 
			}
			// Handler(Callback) binds to the looper of the thread running onReceive, which
			// receives message 0 once DeleteDataRunnable finishes.
			Handler mforceexit = new Handler(new ExmobiForceExitCallback(this,context));		
			new Thread(new DeleteDataRunnable(this, context, mforceexit)).start();
        }
        else if((context.getApplicationInfo().packageName + "com.fh.xpush.openmessage.deleteall").equals(intent.getAction())) {
        	// The intent is handed over so the thread can read docid after onReceive returns.
        	Thread notCancelPushMsg = new Thread(new DeleteAllRunnable(this,context,intent));
 			notCancelPushMsg.start();	
        }
        else if((context.getApplicationInfo().packageName + "com.fh.xpush.tonotification").equals(intent.getAction())) { 
        	// The intent's extras serve as the bundle, supplying docid, maxid, pushid and title.
        	showNotification(intent.getExtras(), context);
        }
		else if((context.getApplicationInfo().packageName + "com.fh.xpush.todismissdialog").equals(intent.getAction())) {
            if(progressDialog != null ){
                boolean needdismiss = true;
                // The finally block clears the static reference even when dismiss throws
                // IllegalArgumentException, so a dialog whose window is already gone is still
                // dropped.
                try {
                    progressDialog.dismiss();
                }catch (IllegalArgumentException ex) {
                    Log2.logDebug("ExmobiSDKReceiver---onReceive():line 202,java.lang.IllegalArgumentException!");
                    needdismiss = false;

                }finally {
                    progressDialog = null;
                }
                if(! needdismiss) return;
            }
		}
    }
	
}
