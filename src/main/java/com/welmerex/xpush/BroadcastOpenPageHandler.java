/*
 * Opens a pushed page described by a Bundle's "app", "page" and "param" strings once a non-welcome
 * activity is on top, posting itself again every 500 ms until then. It first brings the top
 * activity's task forward, then resolves the page to a local file and wraps it in a StreamMessage
 * tagged "pushidentifier" with priority 1. If the main activity is running, the message goes
 * through EventDispatcher, with a page-stack switch in one case; otherwise the page is opened
 * directly. Missing input or an unreadable page gives a localized toast instead.
 */
package com.welmerex.xpush;

import android.content.Context;
import android.content.Intent;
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
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.xloc.locate.Log2;

final class BroadcastOpenPageHandler extends android.os.Handler {

	final Context context;
	final EventBroadcastReceiver receiver;
	/**
	 * The push payload; only the keys "app", "page" and "param" are read from it.
	 */
	final Bundle bundle;
	
	BroadcastOpenPageHandler(EventBroadcastReceiver receiver, Context context, Bundle bundle){
		this.receiver = receiver;
		this.context = context;
		this.bundle = bundle;
	}
	
	/**
	 * Brings the top activity to front and opens the pushed app page,
	 * checking again after 500 ms while the welcome screen is still shown.
	 */
	@Override
	public void handleMessage(Message msg) {
		// A null top activity, as before any activity exists, also reaches the else branch and
		// schedules another check.
		if (GaeaMain.getTopActivity() != null && (!(GaeaMain
				.getTopActivity() instanceof WelcomActivity)) ) {
			if (GaeaMain.getTopActivity() instanceof WelcomActivity) {
				this.sendEmptyMessageDelayed(0, 500);
			} else {
				// Targeting the top activity's own class lets REORDER_TO_FRONT bring that existing
				// instance forward; NEW_TASK lets the start work from a context that is not an
				// activity.
				Intent intent = new Intent(Intent.ACTION_VIEW, null, GaeaMain.getTopActivity(), GaeaMain.getTopActivity()
						.getClass());
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				
				String openApp = this.bundle.getString("app");
				String openPage = this.bundle.getString("page");
				String param = this.bundle.getString("param");
				
				// Both app and page must be non-empty; param is optional and only added when
				// present.
				if (openApp == null || openApp.length() <= 0 || openPage == null
						|| openPage.length() <= 0) {
					Toast.makeText(
							GaeaMain.getTopActivity(),
							ThemeManager.localizeText("exmobi_eventbroadcast_msgfail",
									GaeaMain.getTopActivity()), Toast.LENGTH_LONG).show();
				} else {
					String url = AppUtils.getAppFilePath(openApp, openPage, context);
					// A null result means the page could not be read locally and leads to the
					// link-failure toast below.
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
						// done is cleared before the message is dispatched and set back only on
						// the branch that opens the page directly.
						if (AppUtils.isRunning(GaeaMain.getGaeaActivity())) {
							sm.done = false;
							String appid2 = GlobalConfig.getInstance().homeAppName;
							// Example: with homeAppName "" and appId "a", openApp "b" takes this
							// branch, while openApp "A" or "a" goes to the plain dispatch below.
							if (appid2.length() <= 0 && !openApp.equalsIgnoreCase(GlobalConfig.getInstance().appId)) {
								// Handler 0 of the dispatcher is cast to PageStack so its
								// currentIndex can be re-shown after the id 3 dispatch.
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
								
								AppUtils.openPage(sm, GaeaMain.getTopActivity());
							} else {
								EventDispatcher.getInstance().dispatch(0,sm, GaeaMain.getTopActivity());
							}
						} else {
							AppUtils.openPage(sm, GaeaMain.getTopActivity());
						}
					} else {
						Toast.makeText(
								GaeaMain.getTopActivity(),
								ThemeManager.localizeText("exmobi_eventbroadcast_linkfail",
										context), Toast.LENGTH_LONG).show();
					}
					
				}
			}
		} else {
			this.sendEmptyMessageDelayed(0, 500);
		} 
	
	}
	
}
