package com.welmerex.gaea.client.html.js;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welmerex.xloc.db.LocationStore;
import com.welmerex.xloc.locate.GpsLocator2;
import com.welmerex.xloc.locate.Log2;
import com.welmerex.xloc.location.LocationInfo;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Runs the background-location jobs that come without a page (from push messages) and the
 * immediate fixes pages ask for. Task queries and log uploads go through one JSBgLocationUtil
 * that belongs to no window.
 */
public class JSBgLocationHolder {

	private static JSBgLocationHolder instance;

	private final JSBgLocationUtil util = new JSBgLocationUtil();

	/** Request keys of the fixes a push asked for. */
	private final HashSet pushRequests = new HashSet();

	/**
	 * Fixes come back on the main thread, where the script callbacks run.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			onFix(msg);
		}
	};

	private JSBgLocationHolder() {
	}

	public static synchronized JSBgLocationHolder getInstance() {
		if (instance == null) {
			instance = new JSBgLocationHolder();
		}
		return instance;
	}

	/**
	 * Starts one GPS fix. A page's fix goes to callback(code, json): code 0 with the latitude,
	 * longitude, accuracy, type and time, or -1 with "" when no fix came. A fix a push asked for
	 * (param is then its task id) is stored and reported to the server at once.
	 */
	public void startImmediateLocation(String param, Context context, Function callback, boolean fromPush) {
		LocationInfo info = new LocationInfo();
		info.requestKey = param;
		info.jsCallback = callback;
		info.callbackPending = callback != null;
		if (fromPush) {
			pushRequests.add(param);
		}
		Log2.logInfo("immediate location " + param + " push=" + fromPush);
		new GpsLocator2(context, handler, info).start();
	}

	final void onFix(Message msg) {
		LocationInfo item = (LocationInfo) msg.obj;
		boolean valid = msg.what == 200;
		boolean push = pushRequests.remove(item.requestKey);
		if (valid && push && item.appContext != null) {
			item.requestId = item.requestKey == null ? "" : item.requestKey;
			LocationStore.getInstance(item.appContext).insertRecord(item, "GPS");
			util.uploadXLocImmediately(item.appContext);
		}
		if (item.jsCallback != null) {
			String json = "";
			if (valid) {
				JSONObject obj = new JSONObject();
				try {
					obj.put("latitude", item.latitude);
					obj.put("longitude", item.longitude);
					obj.put("accuracy", item.accuracy);
					obj.put("type", item.type);
					obj.put("time", item.time);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				json = obj.toString();
			}
			Scriptable scope = ScriptableObject.getTopLevelScope(item.jsCallback);
			if (scope instanceof JSWindowValue && ((JSWindowValue) scope).getPageWindow() != null
					&& ((JSWindowValue) scope).getPageWindow().getScript() != null) {
				((JSWindowValue) scope).getPageWindow().getScript().callJSFunction(item.jsCallback,
						new Object[] { Integer.valueOf(valid ? 0 : -1), json });
			}
		}
	}

	/**
	 * Queries the location task a push named: content is JSON with userId and ecId.
	 */
	public void queryTask(String content, Context context) {
		try {
			JSONObject json = new JSONObject(content);
			util.setTask(json.getString("ecId"), json.getString("userId"), context);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads the location logs a push asked for: content is JSON with uploadurl, type and
	 * isonlywifi.
	 */
	public void uploadXLocLog(String content, Context context) {
		try {
			JSONObject json = new JSONObject(content);
			util.uploadXlocLog(json.getString("uploadurl"), json.getInt("type"),
					json.getInt("isonlywifi"), context);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
