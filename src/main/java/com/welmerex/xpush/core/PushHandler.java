package com.welmerex.xpush.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;

import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config2.AppConfig;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.ScriptMessage;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.CallEntry;
import com.welmerex.xloc.locate.Log2;
import com.welmerex.xpush.model.HttpResponse2;
import com.welmerex.xpush.model.PushMessage;
import com.welmerex.xpush.net.AjaxClient;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The TCP push connection, and the fetch of list messages.
 * <p>
 * It connects to the cached host and port (AppContextHolder.cachedHost/cachedPort, taken from the
 * newpush setting "scheme://host:port/userid" or else pnstcpurl when empty) and speaks plain
 * UTF-8 text, one message per line ending in '\n':
 * <ul>
 * <li>client: {@code REG <token> <deviceId>} once connected (token: the cached token, else the
 * device id), then {@code HB} at each timer check;</li>
 * <li>server: {@code MSG <id> <type> <content>}, content being the rest of the line (JSON without
 * line breaks); any other line (such as {@code OK}) only shows the server is alive.</li>
 * </ul>
 * Types Notify, App and appinstall are broadcast as &lt;pkg&gt;com.fh.xpush.derecttcppush,
 * bomb as &lt;pkg&gt;com.fh.xpush.derecttcppush.bomb, location, getlocationtask and uploadlog as
 * &lt;pkg&gt;com.fh.xpush.derecttcppush.locationtask, and list fetches the push list. A connection
 * that heard nothing for two heartbeats is dropped and made again.
 * <p>
 * The push list is fetched with GET {pns}/poll, whose body is a JSON array of messages
 * ({"pushid","docid","appid","url","param","content","title","channel","operator","updated",
 * "hasattach","nextaction"}); they are stored and announced as &lt;pkg&gt;com.fh.xpush.tonotification.
 */
public class PushHandler extends Handler {
	public static final PushHandler instance = new PushHandler();

	public Context context;

	private Socket socket;
	private BufferedWriter writer;
	private volatile long lastHeard;

	private PushHandler() {
		super(Looper.getMainLooper());
	}

	private Context pushContext() {
		return context != null ? context : AppContextHolder.currentContext();
	}

	/**
	 * what EVENT_CHECK_MSG (obj: a held wake lock, released when done) sends the heartbeat,
	 * EVENT_RECONNECT connects again; both run off the main thread and arm the next check.
	 */
	@Override
	public void handleMessage(final Message msg) {
		final int what = msg.what;
		final Object lock = msg.obj;
		new Thread() {
			@Override
			public void run() {
				try {
					if (what == PushConstants.EVENT_RECONNECT) {
						close();
						connect();
					} else if (what == PushConstants.EVENT_CHECK_MSG) {
						checkMessages();
					}
					scheduleEvent(pushContext(), PushConstants.EVENT_CHECK_MSG);
				} finally {
					if (lock instanceof PowerManager.WakeLock && ((PowerManager.WakeLock) lock).isHeld()) {
						((PowerManager.WakeLock) lock).release();
					}
				}
			}
		}.start();
	}

	/**
	 * Arms the timer alarm (&lt;pkg&gt;com.fh.xpush.com.welmerex.timer, request 999, as the
	 * registrar cancels it) one heartbeat from now for EVENT_CHECK_MSG; other events are posted
	 * to this handler after one heartbeat.
	 */
	public void scheduleEvent(Context ctx, int event) {
		if (ctx == null) {
			return;
		}
		if (context == null) {
			context = ctx;
		}
		// the push process may have started with this service alone; AjaxClient needs the context
		if (AppContextHolder.context == null) {
			AppContextHolder.context = ctx;
		}
		long interval = heartbeatMillis(ctx);
		if (event != PushConstants.EVENT_CHECK_MSG) {
			sendEmptyMessageDelayed(event, interval);
			return;
		}
		Intent intent = new Intent();
		intent.setAction(ctx.getPackageName() + "com.fh.xpush.com.welmerex.timer");
		PendingIntent sender = PendingIntent.getBroadcast(ctx, 999, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, sender);
		Log2.logDebug("TCPPush===scheduleEvent==" + interval);
	}

	private static AppConfig settings(Context ctx) {
		if (!GlobalConfig.initialized && ctx != null) {
			GlobalConfig.getInstance().initialize(ctx, 0, true);
		}
		return GlobalConfig.getSetting();
	}

	/** The heartbeat setting in ms; under one second it is 120 s, as for BGForPushService. */
	private static long heartbeatMillis(Context ctx) {
		AppConfig setting = settings(ctx);
		long interval = setting == null ? 0 : setting.heartBeatTime * 1000L;
		return interval < 1000L ? 120 * 1000L : interval;
	}

	private synchronized void checkMessages() {
		if (socket != null && SystemClock.elapsedRealtime() - lastHeard > 2 * heartbeatMillis(pushContext())) {
			Log2.writeXpushLog("TCPPush---no answer, reconnect");
			close();
		}
		if (socket == null) {
			connect();
		} else if (!send("HB")) {
			close();
			connect();
		}
	}

	/** Connects to the cached host and port and registers, unless already connected. */
	private synchronized boolean connect() {
		if (socket != null) {
			return true;
		}
		Context ctx = pushContext();
		if (AppContextHolder.cachedHost == null || AppContextHolder.cachedHost.length() == 0) {
			AppConfig setting = settings(ctx);
			if (setting != null && setting.newPushHost.length() > 0) {
				AppContextHolder.cachedHost = setting.newPushHost;
				AppContextHolder.cachedPort = String.valueOf(setting.newPushPort);
				AppContextHolder.cachedToken = setting.newPushUserId;
			} else if (setting != null && AppUtils.parseAddress(setting.pnsTcpUrl) != null) {
				CallEntry entry = AppUtils.parseAddress(setting.pnsTcpUrl);
				AppContextHolder.cachedHost = entry.label;
				AppContextHolder.cachedPort = String.valueOf(entry.count);
				AppContextHolder.cachedToken = "";
			}
		}
		String host = AppContextHolder.cachedHost;
		int port = AppUtils.parseInt(AppContextHolder.cachedPort, -1);
		if (host == null || host.length() == 0 || port <= 0) {
			Log2.writeXpushLog("TCPPush---no push server address");
			return false;
		}
		String deviceId = GlobalConfig.getInstance().deviceId;
		String token = AppContextHolder.cachedToken;
		if (token == null || token.length() == 0) {
			token = deviceId;
		}
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(host, port), 30 * 1000);
			writer = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"));
			final BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			socket = s;
			lastHeard = SystemClock.elapsedRealtime();
			if (!send("REG " + token + " " + (deviceId == null || deviceId.length() == 0 ? "s00000000000004" : deviceId))) {
				close();
				return false;
			}
			Log2.writeXpushLog("TCPPush---connected " + host + ":" + port);
			AppContextHolder.touchSession("TCP");
			final Socket current = s;
			new Thread() {
				@Override
				public void run() {
					read(current, in);
				}
			}.start();
			return true;
		} catch (IOException e) {
			Log2.writeXpushLog("TCPPush---connect fail " + host + ":" + port + " " + e.getMessage());
			try {
				s.close();
			} catch (IOException e1) {
			}
			return false;
		}
	}

	private synchronized boolean send(String line) {
		if (writer == null) {
			return false;
		}
		try {
			writer.write(line);
			writer.write('\n');
			writer.flush();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private synchronized void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
		socket = null;
		writer = null;
	}

	/** Reads lines until the connection ends, then drops it; the next check connects again. */
	private void read(Socket s, BufferedReader in) {
		try {
			String line;
			while ((line = in.readLine()) != null) {
				lastHeard = SystemClock.elapsedRealtime();
				AppContextHolder.touchSession("TCP");
				onLine(line.trim());
			}
		} catch (IOException e) {
			Log2.writeXpushLog("TCPPush---read fail " + e.getMessage());
		}
		synchronized (this) {
			if (socket == s) {
				close();
			}
		}
	}

	private void onLine(String line) {
		if (!line.startsWith("MSG ")) {
			return;
		}
		String[] parts = line.split(" ", 4);
		if (parts.length < 3) {
			return;
		}
		String id = parts[1];
		String type = parts[2];
		String content = parts.length > 3 ? parts[3] : "";
		Log2.writeXpushLog("TCPPush---MSG " + id + " " + type);
		if ("list".equalsIgnoreCase(type)) {
			getPushList();
			return;
		}
		Context ctx = pushContext();
		if (ctx == null) {
			return;
		}
		String pkg = ctx.getApplicationInfo().packageName;
		Intent intent;
		if ("bomb".equalsIgnoreCase(type)) {
			intent = new Intent(pkg + "com.fh.xpush.derecttcppush.bomb");
		} else if ("location".equalsIgnoreCase(type) || "getlocationtask".equalsIgnoreCase(type)
				|| "uploadlog".equalsIgnoreCase(type)) {
			intent = new Intent(pkg + "com.fh.xpush.derecttcppush.locationtask");
			intent.putExtra("locationtasktype", type);
		} else {
			intent = new Intent(pkg + "com.fh.xpush.derecttcppush");
			intent.putExtra("pushmsgtype", type);
		}
		intent.putExtra("pushmsgcontent", content);
		intent.putExtra("drectpushid", id);
		intent.setPackage(pkg);
		ctx.sendBroadcast(intent);
	}

	/** The push server URL, SSL when the settings ask for HTTPS, else from the preferences. */
	public String pnsUrl() {
		AppConfig setting = GlobalConfig.getSetting();
		boolean https = setting != null && setting.useHttps;
		String url = https ? AppContextHolder.pushSslPNSUrl : AppContextHolder.pushPNSUrl;
		Context ctx = pushContext();
		if ((url == null || url.length() == 0) && ctx != null) {
			SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName(), 0);
			url = prefs.getString(https ? "pushSslPNSUrl" : "pushPNSUrl", "");
		}
		return url == null ? "" : url;
	}

	/**
	 * Fetches the push list off the calling thread, unless a fetch is under way, stores the
	 * messages and announces the newest.
	 */
	public void getPushList() {
		synchronized (AppContextHolder.pendingTasks) {
			if (AppContextHolder.pendingTasks.size() > 0) {
				return;
			}
			AppContextHolder.pendingTasks.add("pushlist");
		}
		new Thread() {
			@Override
			public void run() {
				try {
					LinkedHashMap headers = new LinkedHashMap();
					RequestParams.addCommonParams(headers);
					HttpResponse2 resp = new AjaxClient().doGet(pnsUrl() + "/poll", headers, false, 0);
					if (resp.statusCode == 200) {
						AppContextHolder.touchSession(AppContextHolder.udpEnabled ? "UDP" : "POLL");
						saveList(resp.body);
					}
				} finally {
					synchronized (AppContextHolder.pendingTasks) {
						AppContextHolder.pendingTasks.remove("pushlist");
					}
				}
			}
		}.start();
	}

	private void saveList(String body) {
		if (body == null || body.trim().length() == 0) {
			return;
		}
		PushMessage newest = null;
		int maxId = -1;
		try {
			JSONArray list = new JSONArray(body.trim());
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				PushMessage message = new PushMessage();
				message.id = item.optString("pushid", "");
				message.docId = item.optLong("docid", -1);
				message.appId = item.optString("appid", "");
				message.url = item.optString("url", "");
				message.param = item.optString("param", "");
				message.content = item.optString("content", "");
				message.title = item.optString("title", "");
				message.channel = item.optString("channel", "");
				message.operator = item.optString("operator", "");
				message.updated = item.optString("updated", "");
				message.hasAttach = item.optString("hasattach", "false");
				message.nextAction = item.optString("nextaction", "");
				int rid = AppContextHolder.pushDb.insert(message);
				if (rid > maxId) {
					maxId = rid;
					newest = message;
				}
			}
		} catch (JSONException e) {
			Log2.writeXpushLog("xpush---bad push list " + e.getMessage());
		}
		Context ctx = pushContext();
		if (newest == null || ctx == null) {
			return;
		}
		String pkg = ctx.getApplicationInfo().packageName;
		Intent intent = new Intent(pkg + "com.fh.xpush.tonotification");
		intent.putExtra("maxid", maxId);
		intent.putExtra("pushid", newest.id);
		intent.putExtra("title", newest.title);
		intent.putExtra("channel", newest.channel);
		if (newest.docId > 0) {
			intent.putExtra("docid", newest.docId);
		}
		intent.setPackage(pkg);
		ctx.sendBroadcast(intent);
	}

	/**
	 * Downloads a document message (GET {pns}/getdoc?id=N, saved under newpushfile/) off the
	 * calling thread and opens it as a page.
	 */
	public void showMessage(final PushMessage message, final Context ctx) {
		new Thread() {
			@Override
			public void run() {
				new File(GlobalConfig.getFileRootPath() + "newpushfile/").mkdirs();
				LinkedHashMap headers = new LinkedHashMap();
				RequestParams.addCommonParams(headers);
				HttpResponse2 resp = new AjaxClient().doGet(pnsUrl() + "/getdoc?id=" + message.docId, headers, true, 0);
				if (resp.statusCode != 200 || resp.filePath == null) {
					Log2.writeXpushLog("xpush---getdoc fail " + message.docId + " " + resp.statusCode);
					return;
				}
				final ScriptMessage open = new ScriptMessage();
				open.name = "open:" + resp.filePath;
				post(new Runnable() {
					@Override
					public void run() {
						EventDispatcher.getInstance().dispatch(2, open, ctx);
					}
				});
			}
		}.start();
	}
}
