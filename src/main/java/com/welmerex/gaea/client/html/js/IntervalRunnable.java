/*
 * Runs one tick of a repeating script timer: it evaluates a script string, or calls a script
 * function, in the page behind the scope window, then asks that page's root view to refresh. A
 * callback of any other type, or any exception, shows an alert and cancels the timer task.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.html.HtmlPage;

import java.util.TimerTask;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

final class IntervalRunnable implements Runnable {
	
	public IntervalRunnable(JSWindowValue owner, Object javaScript, Scriptable scope, TimerTask timerTask) {
		super();
		this.owner = owner;
		this.javaScript = javaScript;
		this.scope = scope;
		this.timerTask = timerTask;
	}

	@Override
	public void run() {
		// The scope must be a JSWindowValue. The tick does nothing once its page or the page's
		// script is gone.
		HtmlPage pageWindow = ((JSWindowValue)scope).getPageWindow();
		if (pageWindow != null && pageWindow.script != null) {
			Context context = pageWindow.script.getContext();
			
			if (pageWindow != null) {
				try {
					if (javaScript instanceof String) {
						context.evaluateString(pageWindow.script.glob_, (String) javaScript, "javaScript", 1, null);
					} else if (javaScript instanceof Function) {
						((Function)javaScript).call(context, scope, scope, new Object[0]);
					} else {
						// A callback that is neither string nor function cancels the task, so the
						// alert is not repeated on every tick.
						owner.win_alert(GaeaMain.getAppContext(), "setInterval"+ThemeManager.localizeText("exmobi_jswindowvalue_paramsfail", GaeaMain.getAppContext()));
						timerTask.cancel();
					}
					//刷新本页面
					pageWindow.getRootView().notifyPageChange();
				} catch (Exception e) {
					owner.win_alert(GaeaMain.getAppContext(), e.getMessage());
					e.printStackTrace();
					timerTask.cancel();
				}
			}
		}
	}

	final JSWindowValue owner;
	Object javaScript;
	Scriptable scope;
	TimerTask timerTask;
}
