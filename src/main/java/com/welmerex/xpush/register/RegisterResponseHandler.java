/*
 * Handles the reply to a registration post: it closes the progress dialog, clears busy, and acts
 * on the result code and push type parsed from the body. Result 0 starts the background services
 * for UDP, POLL or TCP. Result 1 with a type retries registration using that type. A non-200
 * status stops BackgroundService and cancels the timer alarm. The per-request callback runs after
 * all of these branches.
 */
package com.welmerex.xpush.register;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.xpush.BGForPushService;
import com.welmerex.xpush.BackgroundService;
import com.welmerex.xpush.TCPPushService;
import com.welmerex.xpush.model.HttpResponse2;
import com.welmerex.xpush.core.AppContextHolder;
import com.welmerex.xpush.core.PushState;
import com.welmerex.xpush.core.RegisterResponse;
import com.welmerex.xpush.core.ResponseListener;
import com.welmerex.xloc.locate.Log2;

import org.mozilla.javascript.Function;

final class RegisterResponseHandler
        implements ResponseListener
{
    final PushRegistrar registrar;
    final boolean showProgress;
    /**
     * Callback for this single request, separate from registrar.registerCallback.
     */
    final Function callback;

    RegisterResponseHandler(PushRegistrar pushregistrar, boolean flag, Function callback)
    {
        registrar = pushregistrar;
        showProgress = flag;
        this.callback=callback;
    }

    @Override
    public void onResponse(int statusCode, int i, Object obj,Context context)
    {
    	
        // obj must be an HttpResponse2; any other type throws ClassCastException before the dialog
        // or the busy flag is touched.
        HttpResponse2 param = (HttpResponse2)obj;
        if(showProgress && registrar.progressDialog != null)
            registrar.progressDialog.dismiss();
        // Cleared for every reply, so the busy state set by registerWithCallback ends whatever the
        // status.
        registrar.busy = false;
        if(param.statusCode == 200){
        	RegisterResponse rsp_register = new RegisterResponse();
            Log2.logInfo("xpush---rspregevt.rsp.body=" + param.body);
            rsp_register.parse(param.body);
            String resCode=rsp_register.resultCode;
            // Result 0 means registered, and the body's push type picks the transport; the SMS and
            // C2DM cases read the push-type header instead and are reached only when the body type
            // is none of UDP, POLL or TCP.
            if("0".equals(resCode))
            {
            	// UDP and POLL both set pushType 1 and the static running flag; only UDP sets
            	// udpEnabled.
            	if("UDP".equals(rsp_register.pushType) || "POLL".equals(rsp_register.pushType)){
                    registrar.pushType = 1;
                      Log2.logInfo("xpush---============> 定时连接创建");
                      PushState pushState = AppContextHolder.pushState;
                      PushState.running = true;
                      
                      if ("UDP".equals(rsp_register.pushType))
                      {
                        AppContextHolder.udpEnabled = true; 
                      }
                      
                      Intent intent = new Intent();
                      intent.setAction(registrar.context.getPackageName() +"com.fh.xpush.com.welmerex.timer");
                      PendingIntent sender = PendingIntent.getBroadcast(
                    		  registrar.context, 999, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                      AlarmManager am = (AlarmManager) registrar.context.getSystemService(Context.ALARM_SERVICE);

                      // Cancels the timer alarm using the same action and request code 999 as
                      // stopPushServices, so no earlier timer is left pending when the services
                      // start.
                      am.cancel(sender);
                      
                     
                   // 启动push底层service
                      Intent service1 = new Intent("android.intent.action.RUN");
                      service1.putExtra("relesseWakeLock",true); 
                      service1.setClass(registrar.context, BackgroundService.class);
                      service1.setAction("osboot");
                      // BackgroundService starts only while push is enabled, but BGForPushService
                      // is started below without that check.
                      if(GlobalConfig.getSetting().pushEnabled){
                          registrar.context.startService(service1);
                      }
                 
                      Intent service = new Intent("android.intent.action.RUN");
                      service.setClass(registrar.context, BGForPushService.class);
                      service.setAction("osboot");
                      registrar.context.startService(service);
                               
                }else if("TCP".equals(rsp_register.pushType)){
                	    // TCP starts BackgroundService and TCPPushService, each only while push is
                	    // enabled, and leaves registrar.pushType unchanged.
                	    Intent service = new Intent("android.intent.action.RUN");
                	    service.putExtra("relesseWakeLock",true); 
	                    service.setClass(registrar.context, BackgroundService.class);
	                    service.setAction("osboot");
	                    if(GlobalConfig.getSetting().pushEnabled){
	                        registrar.context.startService(service);
	                    }
	                Intent t_service = new Intent("android.intent.action.RUN");
	                t_service.setClass(registrar.context, TCPPushService.class);
	                t_service.setAction("osboot");
	                t_service.putExtra("com.welmerex.tcppush.net.change", true);
	                if(GlobalConfig.getSetting().pushEnabled){
	                    registrar.context.startService(t_service);
	                }
	                Log2.logInfo("xpush---============> 定时连接创建");
                }else if("SMS".equals(param.headers.get("push-type")))
                    registrar.pushType = 0;
                else
                if("C2DM".equals(param.headers.get("push-type")))
                    registrar.pushType = 4;
            } else if("1".equals(rsp_register.resultCode) && (rsp_register.pushType != null) && (rsp_register.pushType.trim().length() > 0)){
            	// Result 1 with a non-blank type retries registration with that type trimmed ("
            	// TCP " becomes "TCP"), passing no callback and no dialog. It retries only when no
            	// registerAsync callback is recorded.
            	if(registrar.registerCallback == null){
            		
            	   registrar.sendRegisterRequest(rsp_register.pushType.trim(), null, false);
            	
            	}
            } else {
                // Any other result code is only logged; no service is started or stopped.
                Log2.logInfo((new StringBuilder()).append("xpush---rspregevt.resultcode=").append(rsp_register.resultCode).append("\n rspregevt.msg====").append(rsp_register.message).toString());
            }
        }else{
			// A non-200 status stops BackgroundService and cancels the timer alarm; the alarm is
			// built from the context passed to onResponse, not from registrar.context.
			Intent service = new Intent("android.intent.action.RUN");
		     service.putExtra("relesseWakeLock", true);
			service.setClass(registrar.context, BackgroundService.class);
	         service.setAction("osboot"); 
	        registrar.context.stopService(service);
	        
	        Intent Allintent = new Intent();
	        Allintent.setAction(context.getPackageName() +"com.fh.xpush.com.welmerex.timer");
	        PendingIntent Allsender = PendingIntent.getBroadcast(context, 999, Allintent, PendingIntent.FLAG_UPDATE_CURRENT);
	        AlarmManager Allam = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	        Allam.cancel(Allsender);
    	  Log2.logInfo("xpush======="+param.statusCode);
        }
    
        // The request's own callback runs after every status branch, inside a Rhino context that
        // is released in finally.
        if(this.callback != null) {
            org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
            try {
                this.callback.call(cx, this.callback.getParentScope(), this.callback.getParentScope(), new Object[0]);
            } finally {
                org.mozilla.javascript.Context.exit();
            }
        }
    }
}
