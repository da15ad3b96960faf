/*
 * Runs after an uninstall finishes, holding the UninstallThread whose context it reads. It
 * dismisses the AppRegistry progress, refreshes whichever desktop activity the context is, then
 * opens an info alert reporting the removal through the PageStack registered as handler 0 of
 * EventDispatcher. The alert carries "script:closeactivity" only when the context is an
 * AppViewActivity and xpush is disabled; every other case leaves the script empty.
 */
package com.welmerex.gaea.client.appmgr;

import com.welmerex.gaea.client.common.AppRegistry;
import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.JsCallMessage;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.html.activity.AppViewActivity;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.pad.DeskTopPadActivity;

final class CloseAppTask implements Runnable {
	final UninstallThread thread;

	CloseAppTask(UninstallThread _thread) {
		super();
		this.thread = _thread;
	}

	@Override
	public void run() {
		String script = "";
		String s1 = "";
		AppRegistry.getInstance().dismissProgress();
		if(this.thread.context instanceof AppViewActivity) {
			// With xpush enabled the pad desktop instance, when present, is refreshed and its app
			// view closed here, so the alert gets no close script.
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
		else if(this.thread.context instanceof DeskTopActivity) {
			((DeskTopActivity)this.thread.context).refreshDesktop();
		}
		else if(this.thread.context instanceof DeskTopPadActivity) {
			((DeskTopPadActivity)this.thread.context).refreshDesktop();
			script = s1;
		}
		else{
			script = s1;
		}
		String Str = ThemeManager.localizeText("EXMOBI_RES_MSG_TIP",this.thread.context);
		JsCallMessage call = new JsCallMessage(AlertType.ALERT_INFO,Str,ThemeManager.localizeText("exmobi_res_msg_removesuccess",this.thread.context),script,"",null);
		// The cast requires handler 0 to be a PageStack; any other handler type throws
		// ClassCastException.
		PageStack stack = ((PageStack)EventDispatcher.getInstance().getHandler(0));
		stack.openPageAsync(call.engine,call.scriptName,call.callerId,call.functionName,null,"",this.thread.context,false,"");
	}

}
