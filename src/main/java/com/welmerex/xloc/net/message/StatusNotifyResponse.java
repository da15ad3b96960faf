package com.welmerex.xloc.net.message;

import android.content.Context;

import com.welmerex.gaea.client.image.AppUtils;

import org.json.JSONObject;

/**
 * The server's answer to a ResultMessage2; result 1 means the task is running (restarted) on
 * the device.
 */
public class StatusNotifyResponse {
	public Context respContext;
	private String result = "";

	public StatusNotifyResponse(Context context, String body) {
		respContext = context;
		try {
			if (body != null && body.length() > 0) {
				JSONObject json = new JSONObject(body);
				result = json.optString("result", "");
			}
		} catch (Exception e) {
			result = "";
		}
	}

	public int getResult() {
		return AppUtils.parseInt(result, -1);
	}
}
