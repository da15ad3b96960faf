package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.xpush.model.AppEntry;
import com.welmerex.xpush.register.PushRegistrar;

import java.util.ArrayList;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

/**
 * The script class PushManager, registered on the window: registers the client with the push
 * server and subscribes apps to it through one PushRegistrar, calling the script back when the
 * server has answered.
 */
public class JSPushManager extends ScriptableObject {

	private static final long serialVersionUID = -3003411346011365833L;

	private PushRegistrar registrar;

	public JSPushManager() {
	}

	@Override
	public String getClassName() {
		return "PushManager";
	}

	private PushRegistrar registrar() {
		if (registrar == null) {
			registrar = new PushRegistrar(GaeaMain.getAppContext());
		}
		return registrar;
	}

	/** Registers with the push type (UDP, TCP, …). */
	public void jsFunction_registerWithCallback(String pushType, Object callback, boolean showProgress) {
		registrar().registerWithCallback(GaeaMain.getAppContext(), pushType, null, function(callback), showProgress);
	}

	/** Fetches the push servers, then registers. */
	public void jsFunction_registerAsync(Object callback, boolean showProgress) {
		registrar().registerAsync(function(callback), showProgress);
	}

	/** Subscribes the apps whose ids are in the array. */
	public void jsFunction_subscribeList(Object appIds, Object callback, boolean showProgress) {
		ArrayList apps = new ArrayList();
		for (String id : ids(appIds)) {
			AppEntry app = new AppEntry();
			app.packageName = id;
			apps.add(app);
		}
		registrar().subscribeList(GaeaMain.getAppContext(), apps, function(callback), showProgress);
	}

	/** Asks for the subscription list of the apps whose ids are in the array. */
	public void jsFunction_queryListAsync(Object appIds, Object callback, boolean showProgress) {
		ArrayList apps = new ArrayList();
		for (String id : ids(appIds)) {
			apps.add(id);
		}
		registrar().queryListAsync(GaeaMain.getAppContext(), apps, function(callback), showProgress);
	}

	public void jsFunction_markPending(Object callback, boolean showProgress) {
		registrar().markPending(GaeaMain.getAppContext(), function(callback), showProgress);
	}

	private static Function function(Object callback) {
		return callback instanceof Function ? (Function) callback : null;
	}

	private static String[] ids(Object appIds) {
		return appIds instanceof NativeArray ? JSUtil.toStringArray(((NativeArray) appIds).toArray(), 0) : new String[0];
	}
}
