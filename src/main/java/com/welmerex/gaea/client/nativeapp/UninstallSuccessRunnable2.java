/*
 * Runs after an app is removed. It first updates the screen that started the removal, then
 * dispatches an async info message with the localized success text to that same context.
 */
package com.welmerex.gaea.client.nativeapp;

import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.JsCallMessage;

final class UninstallSuccessRunnable2 implements Runnable {

    final RemoveAppTask host;

    UninstallSuccessRunnable2(RemoveAppTask removeapptask) {
        host = removeapptask;
    }

    @Override
    public void run() {
        // The script passed with the message stays empty unless the context is the detail
        // activity. Category and mark screens reload their lists instead, and any other context
        // only gets the message.
        String s = "";
        
        if (host.context instanceof NativeAppDetialActivity) {
            s = "script:closeactivity";
        } else if(host.context instanceof NativeCategoryDetailActivity) {
            ((NativeCategoryDetailActivity)host.context).refreshList();
        } else if(host.context instanceof NativeAppMarkActivity) {
            ((NativeAppMarkActivity)host.context).refreshApps();
        }
        JsCallMessage jscallmessage = new JsCallMessage(AlertType.ALERT_INFO,
                ThemeManager.localizeText("EXMOBI_RES_MSG_TIP", host.context),
                ThemeManager.localizeText("exmobi_nativeappmanager_deleteappsucess", host.context), s, "",
                null);
        // The message is flagged async and not cancelled before it is dispatched.
        jscallmessage.async = true;
        jscallmessage.cancelled = false;
        EventDispatcher.getInstance().dispatch(0, jscallmessage, host.context);
    }
}
