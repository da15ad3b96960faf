/*
 * Opens a pushed page from a Bundle's "app", "page" and "param" strings once GaeaMain.appContext
 * is set and the receiver has a rootActivityName, posting itself again every 500 ms until then.
 * Unlike BroadcastOpenPageHandler, it brings no activity forward and uses the application context
 * for toasts, dispatching and opening. The page is resolved to a local file and wrapped in a
 * StreamMessage. That message is either dispatched through EventDispatcher or opened directly,
 * depending on whether the main activity is running.
 */
package com.welmerex.xpush;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.NamedMessage;
import com.welmerex.gaea.client.core.event.StreamMessage;
import com.welmerex.gaea.client.core.event.VisibilityMessage;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.xloc.locate.Log2;

final class PushOpenHandler extends android.os.Handler {

	final Context context;
	final ExmobiSDKReceiver receiver;
	final Bundle bundle;
	
	PushOpenHandler(ExmobiSDKReceiver receiver, Bundle bundle, Context context){
		this.receiver = receiver;
		this.bundle = bundle;
		this.context = context;
	}
	
	/**
	 * Opens the pushed app page once the app context and root activity are ready,
	 * otherwise checks again after 500 ms.
	 */
	@Override
	public void handleMessage(Message msg) {
		if (GaeaMain.appContext != null && receiver.rootActivityName != "") {
			String openApp = this.bundle.getString("app");
			String openPage = this.bundle.getString("page");
			String param = this.bundle.getString("param");
			// Missing or empty app or page ends with the message-failure toast and no further
			// retry.
			if (openApp == null || openApp.length() <= 0 || openPage == null
					|| openPage.length() <= 0) {
				Toast.makeText(
						GaeaMain.appContext,
						ThemeManager.localizeText("exmobi_eventbroadcast_msgfail", GaeaMain.appContext),
						Toast.LENGTH_LONG).show();
			} else {
				String url = AppUtils.getAppFilePath(openApp, openPage, context);
				String filepath = FileUtil.readLocalPage(url, context);
				Log2.logDebug("alex@@####startActivity openPage===com.fh.xpush.derecttcppush==openPage==" + url);
				Log2.logDebug("alex@@####startActivity openPage===com.fh.xpush.derecttcppush==openPage==" + filepath);
				if (filepath != null) {
					StreamMessage sm = new StreamMessage();
					sm.text = openApp;
					sm.name = filepath;
					if (param != null && param.length() > 0) {
						sm.headers.put("drectpushparam", param);
					}
					sm.done = true;
					sm.priority = 1;
					sm.status = "pushidentifier";
					// done is cleared before dispatch and set again only on the branch that opens
					// the page directly.
					if (AppUtils.isRunning(GaeaMain.getGaeaActivity())) {
						sm.done = false;
						String appid2 = GlobalConfig.getInstance().homeAppName;
						// Example: with homeAppName "" and appId "a", openApp "b" switches the
						// page stack here, while "a" in any case falls to the plain dispatch.
						if (appid2.length() <= 0 && !openApp.equalsIgnoreCase(GlobalConfig.getInstance().appId)) {
							PageStack pageStack = (PageStack) EventDispatcher
									.getInstance().getHandler(0);
							NamedMessage msgcl = new NamedMessage(GlobalConfig.getInstance().appId);
							msgcl.autoClose = false;
							EventDispatcher.getInstance().dispatch(3,msgcl, GaeaMain.getAppContext());

							VisibilityMessage msg2 = new VisibilityMessage();
							msg2.mode = pageStack.currentIndex;
							msg2.visible = true;
							EventDispatcher.getInstance().dispatch(0,msg2, GaeaMain.getAppContext());
							
							sm.done = true;
							
							AppUtils.openPage(sm, GaeaMain.appContext);
						} else {
							EventDispatcher.getInstance().dispatch(0,sm, GaeaMain.appContext);
						}
					} else {
						AppUtils.openPage(sm, GaeaMain.appContext);
					}
				} else {
					// A null file path means the page could not be read locally; this is reported
					// with the link-failure toast.
					Toast.makeText(
							GaeaMain.appContext,
							ThemeManager.localizeText("exmobi_eventbroadcast_linkfail", context),
							Toast.LENGTH_LONG).show();
				}
				
			}
		} else {
			PushOpenHandler.this.sendEmptyMessageDelayed(0, 500);
		}
	
	}
	
}
