package com.welmerex.gaea.client.appmgr;

import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.http.HttpRequest;
import com.welmerex.gaea.client.view.ProgressDialog2;
import com.welmerex.xpush.BackgroundService;
import com.welmerex.xpush.TCPPushService;
import com.welmerex.xpush.core.AppContextHolder;
import com.welmerex.xpush.model.AppEntry;
import com.welmerex.xpush.register.PushRegistrar;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;

/**
 * Push side of the app manager: loads the push settings, sends the list of push apps to the
 * gateway (command 21, on a SetupThread2) and starts or stops the push services to match.
 */
public class PushSyncTask {
	public Function requestCallback;
	public boolean requestFlag;
	public Function setupCallback;
	public boolean setupFlag;
	/** Whether the last request was answered with 200 (read after a list request). */
	public boolean listPending;
	/** Whether the last request was answered with 200 (read after a setup request). */
	public boolean sslPending;

	/**
	 * Loads the client settings when this process has not loaded them yet (the push process).
	 */
	public void loadPushConfig(Context context) {
		if (!GlobalConfig.initialized) {
			GlobalConfig.getInstance().initialize(context, 0, true);
		}
	}

	/**
	 * TCP push is used when the gateway announced it (accept-feature tcppush).
	 */
	public void loadPushInfo(Context context) {
		AppContextHolder.tcpEnabled = GlobalConfig.getInstance().tcpPush;
	}

	/**
	 * Sends the app list (or, with a null list, the setup request) on a new thread.
	 */
	public void syncAppList(List appList, Context context, Function callback, boolean showDialog,
			String pageUrl, PushRegistrar registrar, ProgressDialog2 dialog) {
		new SetupThread2(this, appList, callback, showDialog, pageUrl, context, dialog, registrar)
				.start();
	}

	/**
	 * The apps stored for push, which registration sends to the server.
	 */
	public List fetchServerList(PushRegistrar registrar, Context context, Function callback,
			boolean showProgress, String pageUrl) {
		loadPushConfig(context);
		return AppContextHolder.pushDb.getAll();
	}

	/**
	 * The request body of a list: a JSON array with each app's package name and parameters.
	 * A null list gives an empty array.
	 */
	public String buildListBody(List list) {
		JSONArray apps = new JSONArray();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				AppEntry app = (AppEntry) list.get(i);
				JSONObject item = new JSONObject();
				try {
					item.put("packagename", app.packageName);
					JSONArray params = new JSONArray();
					if (app.paramList != null) {
						for (int j = 0; j < app.paramList.size(); j++) {
							JSONObject param = new JSONObject();
							Map map = (Map) app.paramList.get(j);
							for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
								Map.Entry entry = (Map.Entry) it.next();
								param.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
							}
							params.put(param);
						}
					}
					item.put("params", params);
				} catch (JSONException e) {
					continue;
				}
				apps.put(item);
			}
		}
		return apps.toString();
	}

	/**
	 * Sends the request on this thread through the gateway connection and waits for the
	 * answer. A url, headers, a timeout (ms, above 0) and callbacks are used when given.
	 */
	public int sendRequest(HttpRequestInfo task, Context context, String url, String charset,
			HeaderMap headers, long timeout, Function success, Function fail) {
		if (url != null) {
			task.appKey = url;
		}
		if (headers != null) {
			task.params = headers;
		}
		if (charset != null) {
			task.params.put("charset", charset);
		}
		task.successCallback = success;
		task.failCallback = fail;
		HttpRequest request = new HttpRequest();
		task.setStreamConn(request);
		task.prepareHeaders();
		if (task.requestPayload != null) {
			request.setEntity(new ByteArrayEntity(task.requestPayload));
		}
		int state = request.checkConnection();
		if (state == 200) {
			request.setSocketTimeout(timeout > 0 ? (int) timeout : 45000);
			state = request.execute(context);
		}
		listPending = state == 200;
		sslPending = state == 200;
		return state;
	}

	/**
	 * Starts the push services: the background service, and the TCP service when TCP push is on.
	 */
	public void prepareServices(Context context) {
		Intent intent = new Intent("android.intent.action.RUN");
		intent.setClass(context, BackgroundService.class);
		intent.setAction("osboot");
		context.startService(intent);
		if (AppContextHolder.tcpEnabled) {
			Intent tcpIntent = new Intent("android.intent.action.RUN");
			tcpIntent.setClass(context, TCPPushService.class);
			context.startService(tcpIntent);
		}
	}

	/**
	 * Stops the TCP push service.
	 */
	public void stopServices(Context context) {
		Intent tcpIntent = new Intent("android.intent.action.RUN");
		tcpIntent.setClass(context, TCPPushService.class);
		tcpIntent.setAction("osboot");
		context.stopService(tcpIntent);
	}
}
