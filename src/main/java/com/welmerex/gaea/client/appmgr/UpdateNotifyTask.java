/*
 * Runs when an update finishes: it dismisses the registry progress, picks a follow-up script from
 * the kind of activity in the params' context, and, only when no engine listener is set, shows an
 * info alert carrying that script. Desktop and app-manager contexts get refreshed or get no
 * script, a welcome screen with a home app configured opens that home app, and any other context
 * reopens the updated app by id. With showToast set, success is shown as a toast instead and the
 * alert body is blanked.
 */
package com.welmerex.gaea.client.appmgr;

import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.AppRegistry;
import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.JsCallMessage;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.html.activity.AppViewActivity;
import com.welmerex.gaea.client.html.activity.DemoAppManagerActivity;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.html.activity.pad.DeskTopPadActivity;

final class UpdateNotifyTask implements Runnable {
	final UpdateParams info;
	final String message;

	UpdateNotifyTask(UpdateParams _updateinfo, String msg) {
		super();
		this.info = _updateinfo;
		this.message = msg;
	}
	
	@Override
	public void run() {
		AppRegistry.getInstance().dismissProgress();
		String script = "";
		String s1 = "";
		if(this.info.context instanceof AppViewActivity) {
			if(GlobalConfig.xpushEnabled) {
				if(DeskTopPadActivity.instance != null) {
					DeskTopPadActivity.instance.refreshDesktop();
					DeskTopPadActivity.instance.closeAppView();
				}
				s1 = "";
			}
			else{
				s1 = "script:closeactivity";
			}
			script = s1;
		}
		else if(this.info.context instanceof DeskTopActivity) {
			DeskTopActivity d1 = (DeskTopActivity)this.info.context;
			d1.refreshDesktop();
			script = s1;
		}
		else if(this.info.context instanceof DeskTopPadActivity) {
			DeskTopPadActivity d2 = (DeskTopPadActivity)this.info.context;
			d2.refreshDesktop();
			script = s1;
		}
		else if((this.info.context instanceof DemoAppManagerActivity)){
			script = s1;
		}
		else if(this.info.context instanceof WelcomActivity && GlobalConfig.getInstance().homeAppName.length() > 0) {
			script = "script:desktop_openapp(" + GlobalConfig.getInstance().homeAppName + ")";
		}
		else{
			script = "script:desktop_openapp("+this.info.appId+")";
		}
		String msg = this.message;
		// With a listener set nothing below runs, so neither toast nor alert appears.
		if(this.info.listener == null) {
			if(this.info.showToast) {
				msg = ThemeManager.localizeText("exmobi_srvmanager_appupdatesucess",this.info.context);
				Toast toast = Toast.makeText(this.info.context,msg,Toast.LENGTH_SHORT);
				toast.show();
				msg = "";
			}
			JsCallMessage call = new JsCallMessage(AlertType.ALERT_INFO,
					ThemeManager.localizeText("EXMOBI_RES_MSG_TIP",this.info.context),msg,script,"",null);
			PageStack stack = ((PageStack)EventDispatcher.getInstance().getHandler(0));
			// The alert opens only when the stack has no current page (index below 0) and no
			// dialogs, so it never opens over a visible page or dialog.
			if(stack.currentIndex < 0 && stack.dialogs.size() <= 0) {
				// The top activity, not the stored context, hosts the alert, and the updated app
				// id is passed along.
				stack.openPageAsync(call.engine,call.scriptName,call.callerId,call.functionName,null,"",GaeaMain.getTopActivity(),false,this.info.appId);
			}
		}
	}
}
