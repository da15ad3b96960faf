/*
 * Registers the device with a push server and keeps app subscription lists in sync, while tracking
 * progress dialogs and script callbacks for the calling page. register() loads stored push
 * settings and copies the stored server addresses into AppContextHolder once. It then registers
 * over TCP or UDP, or, when push is off, cancels the alarms and stops the push services.
 * sendRegisterRequest builds the register address from the plain or SSL base and posts it;
 * RegisterResponseHandler acts on the reply. registerAsync starts a RegisterThread that fetches
 * the server list and then signals a RegisterHandler, and the list methods hand app entries to
 * PushSyncTask.syncAppList. Every method that shows a progress dialog first dismisses and drops
 * the one stored in the shared progressDialog field.
 */
package com.welmerex.xpush.register;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;

import com.welmerex.gaea.client.appmgr.PushSyncTask;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.view.ProgressDialog2;
import com.welmerex.xpush.BackgroundService;
import com.welmerex.xpush.TCPPushService;
import com.welmerex.xpush.model.AppEntry;
import com.welmerex.xpush.model.PushAppInfo;
import com.welmerex.xpush.core.AppContextHolder;
import com.welmerex.xpush.core.PushState;
import com.welmerex.xpush.core.RegisterRequest;
import com.welmerex.xpush.core.RequestParams;
import com.welmerex.xloc.locate.Log2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.mozilla.javascript.Function;

public class PushRegistrar
{
    /**
     * Set to true only by markPending; nothing in this class resets it.
     */
    public boolean pending;
    /**
     * Script callback recorded by queryListAsync; syncAppList also receives the same callback
     * directly.
     */
    public Function refreshCallback;
    /**
     * Recorded by subscribeList only after the push-enabled check passes, even when the list then
     * turns out empty; listRequested is set at the same point.
     */
    public Function listCallback;
    /**
     * Set by registerAsync and called by RegisterHandler once RegisterThread finishes; while it is
     * non-null, RegisterResponseHandler does not retry registration with a server-suggested type.
     */
    public Function registerCallback;
    /**
     * Set to true by registerAsync; this class never clears it.
     */
    public boolean registering;
    public boolean listRequested;
    public boolean sslEnabled;
    /**
     * Written by RegisterResponseHandler: 1 for a UDP or POLL reply, 0 when the push-type header
     * is SMS, 4 when it is C2DM; a TCP reply leaves it unchanged.
     */
    public int pushType;
    /**
     * Set by registerWithCallback and cleared by RegisterResponseHandler on every reply, whatever
     * its status.
     */
    public boolean busy;
    Context context;
    /**
     * Filled by RegisterThread with the result of PushSyncTask.fetchServerList; stays null until
     * that thread finishes.
     */
    public List serverList = null;
    private boolean showDialog;
    private boolean showListDialog;
    private boolean showUnregDialog;
    /**
     * One dialog shared by the methods here and by both handlers, which dismiss it when their work
     * ends.
     */
    ProgressDialog2 progressDialog;

    /**
     * The stored context supplies preferences, system services and the dialog owner when no
     * activity is on top.
     */
    public PushRegistrar(Context context1)
    {
        context = context1;
    }

    /**
     * Cancels the push alarms, clears the running flag, and stops and kills the running services
     * that belong to the push processes; register() calls it when neither TCP nor UDP push
     * applies.
     */
    private void stopPushServices(Context context1)
    {
           Intent intent = new Intent();
           intent.setAction(context1.getPackageName()+".com.welmerex.xpush.startBackgroundService");
           // AlarmManager.cancel matches alarms by intent action and request code, so changing
           // this action or the 0 here means an alarm set with the old values is no longer
           // cancelled.
           PendingIntent sender = PendingIntent.getBroadcast(context1, 0, intent, 0);
           SystemClock.elapsedRealtime();
           AlarmManager am = (AlarmManager)context1.getSystemService(Context.ALARM_SERVICE);
           am.cancel(sender);
           
         //移除定时器
           Intent Allintent = new Intent();
     	  	// Timer alarm: the same action and request code 999 that RegisterResponseHandler
     	  	// cancels; the suffix is appended directly to the package name.
     	  	Allintent.setAction(context1.getPackageName() +"com.fh.xpush.com.welmerex.timer");
  	        PendingIntent Allsender = PendingIntent.getBroadcast(context1, 999, Allintent, PendingIntent.FLAG_UPDATE_CURRENT);
  	        AlarmManager Allam = (AlarmManager) context1.getSystemService(Context.ALARM_SERVICE);
  	        Allam.cancel(Allsender);
  	        
  	        
  	      Log2.logInfo("xpush============> toStopAlarm");
  	        PushState pushState = AppContextHolder.pushState;
  	        // running is static, so this clears the shared flag that RegisterResponseHandler sets
  	        // to true after a UDP or POLL registration.
  	        PushState.running = false;
  	        
  	        
    
    ActivityManager localActivityManager = (ActivityManager)context.getSystemService("activity");
    
  	        
  	    // At most 100 running services are returned, so a service beyond that count is not
  	    // checked.
  	    List mRunningService = localActivityManager.getRunningServices(100);
  	    
  	    for(int i=0,size=mRunningService.size();i<size;i++){
  	    	
  	    	ActivityManager.RunningServiceInfo s = (ActivityManager.RunningServiceInfo) mRunningService.get(i);
  	    	Log2.logInfo("xpush----running service name==="+s.getClass().toString());
	    	Log2.logInfo("xpush----running service name==="+s.service.toString());
	    	// A service matches when its component string contains the BackgroundService class
	    	// name at an index above 0, or when its process is this package's ":push" process; for
	    	// package a.b that process is a.b:push. A match is stopped and then its process is
	    	// killed.
	    	if(s.service.toString().indexOf("com.welmerex.xpush.BackgroundService") > 0 || 
	    		(this.context.getApplicationInfo().packageName + ":push").equals(s.process)){
  	    		Intent service = new Intent("android.intent.action.RUN");
			    service.setClass(context, BackgroundService.class);
		        service.setAction("osboot");
		        context.stopService(service);
		        android.os.Process.killProcess(s.pid);		        

  	    	}
  	    	
  	    	// The same test for TCPPushService; a service in the ":push" process meets both tests,
  	    	// so both stop calls and both kills run for it.
  	    	if (s.service.toString().indexOf("com.welmerex.xpush.TCPPushService") > 0
  	    		|| (this.context.getApplicationInfo().packageName + ":push").equals(s.process)) {
  	    		
  	    		// 关闭tcpPush
	    		Intent tcpServiceIntent = new Intent("android.intent.action.RUN");
	    		tcpServiceIntent.setClass(context, TCPPushService.class);
	    		tcpServiceIntent.setAction("osboot");
	    		context.stopService(tcpServiceIntent);
	    		android.os.Process.killProcess(s.pid);		        

  	    	}
  	    }
    
    }

    /**
     * Registers over TCP when tcpEnabled is set, over UDP when push is enabled, and otherwise
     * shuts push down; it first loads push info and config through PushSyncTask.
     */
    public void register()
    {
        // Preferences file named after the package, opened in private mode 0.
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), 0);
        PushSyncTask uploadTask = new PushSyncTask();
        uploadTask.loadPushInfo(context);
        uploadTask.loadPushConfig(context);
        
        //初始化一些android客户端中push里面的配置参数值
        if(AppContextHolder.pushServerVersion == null)
        {
            // pushServerVersion doubles as the loaded marker: the empty-string default makes it
            // non-null here, so later calls skip this block.
            AppContextHolder.pushServerVersion = settings.getString("pushServerVersion", "");
            String sslPnsUrl = "";
            // Channel keys are a fixed prefix followed directly by the channel, so channel c reads
            // apnSslPnsUrlc.
            if(GlobalConfig.channel != null && GlobalConfig.channel.length() > 0)
            {
                settings.getString((new StringBuilder()).append("apnPnsUrl").append(GlobalConfig.channel).toString(), "");
                sslPnsUrl = settings.getString((new StringBuilder()).append("apnSslPnsUrl").append(GlobalConfig.channel).toString(), "");
            }
            // A channel SSL URL is used as both the plain URL and the SSL URL. Otherwise both come
            // from the global keys.
            if(sslPnsUrl.length() > 0)
            {
                AppContextHolder.pushPNSUrl = sslPnsUrl;
                AppContextHolder.pushSslPNSUrl = sslPnsUrl;
            } else
            {
                AppContextHolder.pushPNSUrl = settings.getString("pushPNSUrl", "");
                AppContextHolder.pushSslPNSUrl = settings.getString("pushSslPNSUrl", "");
            }
            AppContextHolder.pushSubscribed = settings.getBoolean("pushSubscribed", false);
        }
        
      //存在TCP
        if(AppContextHolder.tcpEnabled){
            Log2.logInfo("xpush---TCPPUSH===toPushServerRegister==TCP==");
            // TCP is chosen without checking pushEnabled; no callback and no dialog are passed.
            sendRegisterRequest("TCP", null, false);
        }else{
	        if(GlobalConfig.getSetting().pushEnabled && !AppContextHolder.tcpEnabled)
	        {
	        	 Log2.logInfo("xpush---TCPPUSH===toPushServerRegister==UDP==");
	            sendRegisterRequest("UDP", null, false);
	        } else
	        {
	            // Push is disabled and TCP is off: cancel the alarms and stop the services instead
	            // of registering.
	            stopPushServices(context);
	        }
	        
     }
        
    }

    /**
     * Builds one AppEntry, holding only a package name, for every pair of stored app and found row
     * whose first element equals that app's package name, then uploads the list when it is not
     * empty. Example: if two rows both name package p and p is stored once, p is added twice.
     */
    public void registerForPackage(Context context1, String packageName)
    {
        List allApps = AppContextHolder.pushDb.getAll();
        List pinfos = AppContextHolder.pushDb.findByPackage(packageName);
        List appList = new ArrayList();
        // A null result from findByPackage leaves appList empty, so nothing is uploaded.
        if(pinfos != null)
        {
            Iterator appIter = allApps.iterator();
            // The do/while with a break on !hasNext walks allApps exactly once, like an ordinary
            // while loop.
            do
            {
                if(!appIter.hasNext())
                    break;
                PushAppInfo ainfo = (PushAppInfo)appIter.next();
                Iterator pinfoIter = pinfos.iterator();
                while(pinfoIter.hasNext())
                {
                    // Each row is a String array whose first element is compared with the stored
                    // app's package name.
                    String apps[] = (String[])pinfoIter.next();
                    if(apps[0].equals(ainfo.packageName))
                    {
                        AppEntry app = new AppEntry();
                        app.packageName = apps[0];
                        appList.add(app);
                    }
                }
            } while(true);
        }
        if(appList.size() > 0){
            // showDialog is false, so syncAppList receives null in place of the list.
            uploadInfoList(appList, false, packageName);
        }
    }

    /**
     * Marks the registrar busy, optionally replaces the progress dialog, then registers with
     * packageName passed as the push type argument.
     */
    public void registerWithCallback(Context context1, String packageName, ArrayList params, Function callback, boolean showDialog1)
    {
        busy = true;
        if(showDialog1)
        {
            if(progressDialog != null)
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // The dialog belongs to the top activity when one exists, otherwise to the stored
            // context.
            progressDialog = new ProgressDialog2(GaeaMain.getTopActivity() != null ? GaeaMain.getTopActivity() : context);
            progressDialog.show();
        }
        sendRegisterRequest(packageName, callback, showDialog1);
    }

    /**
     * Returns without recording anything when push is disabled. Otherwise it records the callback
     * and the dialog flag, and hands the original appList to PushSyncTask.syncAppList when the
     * list holds at least one entry.
     */
    public void subscribeList(Context context1, List appList, Function callback, boolean showDialog1)
    {
        List apps = new ArrayList();
        if(!GlobalConfig.getSetting().pushEnabled)
            return;
        listRequested = true;
        listCallback = callback;
        showListDialog = showDialog1;
        String pageUrl;
        // A null or empty appList gives no iterations; each element must be an AppEntry or the
        // cast throws ClassCastException.
        for(int i = 0; appList != null && appList.size() > 0 && i < appList.size(); i++)
        {
            PushAppInfo ai = new PushAppInfo();
            ai.packageName = ((AppEntry)appList.get(i)).packageName;
            ai.params = ((AppEntry)appList.get(i)).paramList;
            apps.add(ai);
        }

        // An empty list returns here after listRequested and listCallback have already been set.
        if(apps.size() <= 0){
            return;
        }else{
           pageUrl = "";
	        if(GaeaMain.getTopActivity() != null)
	            pageUrl = ((PageStack)EventDispatcher.getInstance().getHandler(0)).currentPage().appId;
	        if(showListDialog)
	        {
	            if(progressDialog != null)
	            {
	                progressDialog.dismiss();
	                progressDialog = null;
	            }
	            progressDialog = new ProgressDialog2(GaeaMain.getTopActivity() != null ? GaeaMain.getTopActivity() : context);
	            progressDialog.show();
	        }
	        (new PushSyncTask()).syncAppList(appList, context, callback, showDialog1, pageUrl, this, progressDialog);
        }
    }

    /**
     * Only sets pending; it sends no request.
     */
    public void markPending(Context context1, Function callback, boolean showDialog1)
    {
        pending = true;
    }

    /**
     * Posts a registration to base/services/register, where base is the SSL or the plain URL
     * according to useHttps. The reply goes to RegisterResponseHandler together with this
     * registrar, the progress flag and the callback.
     */
    public void sendRegisterRequest(String pushType, Function callback, boolean showProgress)
    {
        String pushReg;
        // Unlike register(), this test looks at the URL itself, so the stored values are reloaded
        // whenever pushPNSUrl is null or empty, even after an earlier load.
        if((AppContextHolder.pushPNSUrl == null || AppContextHolder.pushPNSUrl.length() <= 0)){
        	
	        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), 0);
	        AppContextHolder.pushServerVersion = settings.getString("pushServerVersion", "");
	        String pnsUrl = "";
	        String pnsSslUrl = "";
	        if(GlobalConfig.channel != null && GlobalConfig.channel.length() > 0)
	        {
	            pnsUrl = settings.getString((new StringBuilder()).append("apnPnsUrl").append(GlobalConfig.channel).toString(), "");
	            pnsSslUrl = settings.getString((new StringBuilder()).append("apnPnsSslUrl").append(GlobalConfig.channel).toString(), "");
	        }
	        // A non-empty channel plain URL selects both channel values, even when the channel SSL
	        // URL is empty; otherwise both come from the global keys.
	        if(pnsUrl.length() > 0)
	        {
	            AppContextHolder.pushPNSUrl = pnsUrl;
	            AppContextHolder.pushSslPNSUrl = pnsSslUrl;
	        } else
	        {
	            AppContextHolder.pushPNSUrl = settings.getString("pushPNSUrl", "");
	            AppContextHolder.pushSslPNSUrl = settings.getString("pushSslPNSUrl", "");
	        }
	        AppContextHolder.pushSubscribed = settings.getBoolean("pushSubscribed", false);
        }
        
        // Example: with useHttps on and pushSslPNSUrl s, the target is s/services/register; an
        // empty base gives just /services/register.
        if(GlobalConfig.getSetting().useHttps)//采用https
        {
            Log2.logInfo((new StringBuilder()).append("xpush---toPushServerRegister isUseHttps_====").append(GlobalConfig.getSetting().useHttps).toString());
            pushReg = (new StringBuilder()).append(AppContextHolder.pushSslPNSUrl).append("/services/register").toString();
        }
        else
            pushReg = (new StringBuilder()).append(AppContextHolder.pushPNSUrl).append("/services/register").toString();
        Log2.logInfo((new StringBuilder()).append("xpush---toPushServerRegister Services.pushPNSUrl====").append(pushReg).toString());
        // LinkedHashMap keeps the common parameters in the order they are added.
        LinkedHashMap params = new LinkedHashMap();
        RequestParams.addCommonParams(params);
        RegisterRequest regReq = new RegisterRequest();
        // A null or empty type falls back to UDP, so a caller passing null still registers over
        // UDP.
        if(pushType == null || pushType.length() <= 0)
            pushType = "UDP";
        regReq.type = pushType;
        regReq.phoneNumber = GlobalConfig.getSetting().msisdn;
        // When no msisdn is set and the phone model contains sdk in any letter case, a fixed
        // number is sent instead.
        if((regReq.phoneNumber == null || regReq.phoneNumber.length() == 0) && GlobalConfig.getInstance().phoneModel.toLowerCase().contains("sdk"))
            regReq.phoneNumber = "13000000004";
        regReq.deviceId =GlobalConfig.getInstance().deviceId;
  
        AppContextHolder.httpSender.post(pushReg, params, regReq.buildParams(), false, new RegisterResponseHandler(this, showProgress, callback), 30 * 1000);
        
    }

    /**
     * Turns each AppEntry into a PushAppInfo whose params are new maps, with every key and value
     * converted by toString and kept in the original order. The sync call gets appList only when
     * showDialog is true, otherwise null, and gets packageName where the other callers pass the
     * page id.
     */
    public void uploadInfoList(List appList, boolean showDialog, String packageName)
    {
        List apps = new ArrayList();
        PushAppInfo appInfo;
        // The update clause adds appInfo after each body, so every entry yields exactly one
        // PushAppInfo.
        for(Iterator appIter = appList.iterator(); appIter.hasNext(); apps.add(appInfo))
        {
            AppEntry app = (AppEntry)appIter.next();
            appInfo = new PushAppInfo();
            appInfo.packageName = app.packageName;
            appInfo.appName = app.appName;
            appInfo.version = app.versionName;
            appInfo.paramList = app.paramList;
            appInfo.params = new ArrayList();
            // paramList must be non-null and each element is cast to LinkedHashMap; a null key or
            // value makes toString throw NullPointerException.
            for(int j = 0; j < app.paramList.size(); j++)
            {
                LinkedHashMap param = new LinkedHashMap();
                LinkedHashMap oparam = (LinkedHashMap)app.paramList.get(j);
                java.util.Map.Entry entry;
                for(Iterator entryIter = oparam.entrySet().iterator(); entryIter.hasNext(); param.put(entry.getKey().toString(), entry.getValue().toString()))
                    entry = (java.util.Map.Entry)entryIter.next();

                appInfo.params.add(param);
            }

        }

        (new PushSyncTask()).syncAppList(showDialog ? appList : null, context, null, false, packageName, this, progressDialog);
    }

    /**
     * Returns at once when push is disabled. Otherwise it loads the plain server URL once (not the
     * SSL one), records the callback and dialog flag, optionally shows a new dialog, and starts a
     * RegisterThread whose completion message reaches a RegisterHandler.
     */
    public void registerAsync(Function callback, boolean showProgress)
    {
        if(!GlobalConfig.getSetting().pushEnabled)
            return;
        if(AppContextHolder.pushServerVersion == null)
        {
            SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), 0);
            AppContextHolder.pushServerVersion = settings.getString("pushServerVersion", "");
            String pnsUrl = "";
            if(GlobalConfig.channel != null && GlobalConfig.channel.length() > 0)
                pnsUrl = settings.getString((new StringBuilder()).append("apnPnsUrl").append(GlobalConfig.channel).toString(), "");
            if(pnsUrl.length() > 0)
                AppContextHolder.pushPNSUrl = pnsUrl;
            else
                AppContextHolder.pushPNSUrl = settings.getString("pushPNSUrl", "");
            AppContextHolder.pushSubscribed = settings.getBoolean("pushSubscribed", false);
        }
        registering = true;
        registerCallback = callback;
        showDialog = showProgress;
        if(showDialog)
        {
            if(progressDialog != null)
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
            progressDialog = new ProgressDialog2(
                    GaeaMain.getTopActivity() != null ? GaeaMain.getTopActivity() : context);
            progressDialog.show();
        }
        // The Handler is created on the calling thread and uses that thread's Looper, so
        // RegisterHandler runs there; calling this from a thread without a Looper throws.
        Handler handle = new RegisterHandler(this, showProgress);
        // This registrar is passed both as the owner and as the registrar.
        RegisterThread task = new RegisterThread(this, this, callback, showProgress, handle);
        task.start();
    }

    /**
     * Unlike subscribeList, this runs even when push is disabled, and appList here must hold
     * package name strings, otherwise the cast throws. syncAppList receives null as its list.
     */
    public void queryListAsync(Context context1, List appList, Function callback, boolean showDialog1)
    {
        List apps = new ArrayList();
        refreshCallback = callback;
        showUnregDialog = showDialog1;
        for(int i = 0; appList != null && appList.size() > 0 && i < appList.size(); i++)
        {
            PushAppInfo ai = new PushAppInfo();
            ai.packageName = (String)appList.get(i);
            apps.add(ai);
        }

        String pageUrl = "";
        if(GaeaMain.getTopActivity() != null)
            pageUrl = ((PageStack)EventDispatcher.getInstance().getHandler(0)).currentPage().appId;
        if(showUnregDialog)
        {
            if(progressDialog != null)
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
            progressDialog = new ProgressDialog2(GaeaMain.getTopActivity() != null ? GaeaMain.getTopActivity() : context);
            progressDialog.show();
        }
        (new PushSyncTask()).syncAppList(null, context, callback, showUnregDialog, pageUrl, this, progressDialog);
    }
    
    

}
