package com.welmerex.xloc.net.message;

import android.content.Context;

import com.welmerex.gaea.client.image.AppUtils;

/**
 * The server's answer to a ResultMessage2; result 1 means the task is running (restarted) on
 * the device.
 */
public class StatusNotifyResponse {
	public Context respContext;
	private String result = "";

	public StatusNotifyResponse(Context context, String body) {
		respContext = context;
		result = TaskCheckResponse.readResult(body);
	}

	public int getResult() {
		return AppUtils.parseInt(result, -1);
	}
}
