package com.welmerex.xpush.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.xpush.net.AjaxClient;
import com.welmerex.xpush.session.PushSession;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the push client in one process: its context and settings, the push database, the push
 * server addresses, the TCP connection values, the sync state and sessions, and the saved session
 * cookie (instance).
 */
public class AppContextHolder {
	/** The push context: the push service in the push process, the application elsewhere. */
	public static Context context;
	public static PushConfig pushConfig;
	public static PushDatabase pushDb = new PushDatabase();

	/** Push server URLs and state, loaded from preferences by the registrar; null until loaded. */
	public static String pushPNSUrl;
	public static String pushSslPNSUrl;
	public static String pushServerVersion;
	public static boolean pushSubscribed;

	/** TCP push server host, port and token of the connection; emptied to force a reconnect. */
	public static String cachedHost = "";
	public static String cachedPort = "";
	public static String cachedToken = "";

	/** Register over TCP (push type TCP in the settings). */
	public static boolean tcpEnabled;
	/** Registered over UDP: the heartbeat sends a datagram before polling. */
	public static boolean udpEnabled;

	public static PushState pushState = new PushState();
	/** PushSession of each channel the server answered on. */
	public static List activeSessions = new ArrayList();
	/** Push list fetches under way. */
	public static List pendingTasks = new ArrayList();
	public static PushHandler pushHandler = PushHandler.instance;
	public static AjaxClient httpSender = new AjaxClient();
	public static RequestParams deviceInfo = new RequestParams();
	public static AppContextHolder instance = new AppContextHolder();

	/** Hands the context to the push connection and takes the push type from the settings. */
	public static void init() {
		if (pushHandler.context == null) {
			pushHandler.context = context;
		}
		if (pushConfig != null) {
			tcpEnabled = "TCP".equalsIgnoreCase(pushConfig.pushType);
		}
	}

	/** The push context, else the one the client was started with. */
	static Context currentContext() {
		return context != null ? context : GlobalConfig.appContext;
	}

	/** Notes that the server answered on a channel. */
	static void touchSession(String type) {
		synchronized (activeSessions) {
			for (int i = 0; i < activeSessions.size(); i++) {
				PushSession session = (PushSession) activeSessions.get(i);
				if (session.type.equals(type)) {
					session.lastActiveTime = System.currentTimeMillis();
					return;
				}
			}
			activeSessions.add(new PushSession(type));
		}
	}

	private SharedPreferences preferences() {
		Context ctx = currentContext();
		return ctx == null ? null : ctx.getSharedPreferences(ctx.getPackageName(), 0);
	}

	/** The session cookie last saved, or "". */
	public String getCookie() {
		SharedPreferences settings = preferences();
		return settings == null ? "" : settings.getString("cookie", "");
	}

	/** When the cookie was saved, in milliseconds as text, or "". */
	public String getTimestamp() {
		SharedPreferences settings = preferences();
		return settings == null ? "" : settings.getString("cookieTime", "");
	}

	public void saveCookie(String cookie, long time) {
		SharedPreferences settings = preferences();
		if (settings != null) {
			settings.edit().putString("cookie", cookie).putString("cookieTime", String.valueOf(time)).commit();
		}
	}
}
