package com.welmerex.xloc.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welmerex.xloc.locate.Log2;
import com.welmerex.xloc.location.LocationConfig;
import com.welmerex.xloc.location.LocationGlobals;
import com.welmerex.xloc.net.message.QueryTaskMessage;
import com.welmerex.xloc.net.message.QueryTaskResponse;
import com.welmerex.xloc.net.message.ResultMessage2;
import com.welmerex.xloc.net.message.StatusNotifyResponse;
import com.welmerex.xloc.net.message.TaskInfo;
import com.welmerex.xloc.net.message.UploadMessage;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Posts one location message as JSON to the URL its type picks (LocationGlobals.getConfigUrl)
 * on its own thread, then sends the handler a Message: what is the message type (5 query, 1
 * status, 2 or 8 upload), arg1 2001 when the server answered HTTP 200 and 2002 otherwise, obj the
 * parsed answer, which always carries the message's context.
 */
public class MessageSender extends Thread {
	public static final int RESULT_OK = 2001;
	public static final int RESULT_FAILED = 2002;

	private Handler handler;
	private int type;
	private Context context;
	private JSONObject body;

	public MessageSender(Handler handler, QueryTaskMessage message) {
		this.handler = handler;
		this.type = 5;
		this.context = message.context;
		try {
			this.body = message.toJson();
		} catch (Exception e) {
			Log2.logError("MessageSender query task " + e.getMessage());
		}
	}

	public MessageSender(Handler handler, ResultMessage2 message) {
		this.handler = handler;
		this.type = 1;
		this.context = message.context;
		try {
			this.body = message.toJson();
		} catch (Exception e) {
			Log2.logError("MessageSender task result " + e.getMessage());
		}
	}

	public MessageSender(Handler handler, UploadMessage message) {
		this.handler = handler;
		this.type = message.getType();
		this.context = message.context;
		try {
			this.body = message.toJson();
		} catch (Exception e) {
			Log2.logError("MessageSender upload " + e.getMessage());
		}
	}

	@Override
	public void run() {
		String answer = null;
		int event = RESULT_FAILED;
		int timeout = 15;
		if (context != null) {
			LocationConfig config = LocationGlobals.getConfig(context);
			timeout = config.timeout > 0 ? config.timeout : 15;
			if (body != null) {
				try {
					// device identity and the config's AES token go with every message
					body.put("deviceid", LocationGlobals.deviceId);
					body.put("imsi", LocationGlobals.subscriberId);
					body.put("clientid", LocationGlobals.clientId);
					body.put("clientversion", LocationGlobals.clientVersion);
					body.put("os", LocationGlobals.osName);
					body.put("osversion", LocationGlobals.osVersion);
					body.put("token", config.encrypt());
				} catch (Exception e) {
					Log2.logError("MessageSender identity " + e.getMessage());
				}
			}
		}
		String url = LocationGlobals.getConfigUrl(type);
		if (url != null && url.length() > 0 && body != null) {
			HttpURLConnection conn = null;
			try {
				Log2.writeLog("发送定位消息 type=" + type + " url=" + url);
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(timeout * 1000);
				conn.setReadTimeout(timeout * 1000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				os.write(body.toString().getBytes("UTF-8"));
				os.close();
				int status = conn.getResponseCode();
				if (status == HttpURLConnection.HTTP_OK) {
					InputStream is = conn.getInputStream();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int n;
					while ((n = is.read(buf)) > 0) {
						bos.write(buf, 0, n);
					}
					is.close();
					answer = new String(bos.toByteArray(), "UTF-8");
					event = RESULT_OK;
				}
				Log2.writeLog("定位消息返回 type=" + type + " status=" + status + " " + answer);
			} catch (Exception e) {
				Log2.writeLog("定位消息发送失败 type=" + type + " " + e.getMessage());
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		} else {
			Log2.writeLog("定位消息没有服务器地址 type=" + type);
		}

		Object response;
		if (type == 5) {
			response = new QueryTaskResponse(context, answer);
		} else if (type == 1) {
			response = new StatusNotifyResponse(context, answer);
		} else {
			response = new TaskInfo(context, answer);
		}
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(type, event, 0, response));
		}
	}
}
