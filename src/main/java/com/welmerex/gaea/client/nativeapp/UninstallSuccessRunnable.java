/*
 * Runnable that reports a successful uninstall. It builds an info-type JsCallMessage with a
 * localized tip title, the localized removal-success text and a script:closeactivity action. It
 * marks the message async and not cancelled, then dispatches it to EventDispatcher handler 0 with
 * the stored context.
 */
package com.welmerex.gaea.client.nativeapp;

import android.content.Context;

import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.JsCallMessage;

final class UninstallSuccessRunnable implements Runnable
{
	final AppUninstallBroadCastReceiver receiver;
	final Context context;
	
    UninstallSuccessRunnable(AppUninstallBroadCastReceiver receiver, Context context)
    {
    	this.receiver = receiver;
    	this.context = context;
    }

    public void run()
    {
        JsCallMessage msg = new JsCallMessage(
                 AlertType.ALERT_INFO, 
                 ThemeManager.localizeText("EXMOBI_RES_MSG_TIP",
                		 this.context),
                 ThemeManager.localizeText("exmobi_res_msg_removesuccess",
                		 this.context),
                "script:closeactivity",
                "",
                null
               );
        msg.async = true;
        msg.cancelled = false;
        EventDispatcher.getInstance().dispatch(0, msg, this.context);
    }
}
