package com.welmerex.xloc.net.message;

import android.content.Context;

import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.xloc.location.LocationTaskSettings;

import org.json.JSONObject;

/**
 * The server's answer to a QueryTaskMessage: result 0 with the task in "task", any other result
 * when there is none. respContext and appContext are the asking message's context.
 */
public class QueryTaskResponse {
	public Context respContext;
	public Context appContext;
	public int respMessageType = 0;
	public String respUserId = "";
	public String respEcId = "";
	public String respMessage = "";
	private String result = "";
	private LocationTaskSettings taskSettings;

	public QueryTaskResponse(Context context, String body) {
		respContext = context;
		appContext = context != null ? context.getApplicationContext() : null;
		try {
			if (body != null && body.length() > 0) {
				JSONObject json = new JSONObject(body);
				result = json.optString("result", "");
				respMessage = json.optString("message", "");
				respMessageType = json.optInt("messagetype", 0);
				respUserId = json.optString("userid", "");
				respEcId = json.optString("ecid", "");
				taskSettings = LocationTaskSettings.fromJson(json.optJSONObject("task"));
			}
		} catch (Exception e) {
			result = "";
		}
	}

	/** 0 when the server sent a task; -1 when the answer held no readable result. */
	public int getResult() {
		return AppUtils.parseInt(result, -1);
	}

	public LocationTaskSettings getTaskSettings() {
		return taskSettings;
	}

	@Override
	public String toString() {
		return "result=" + result + " messagetype=" + respMessageType + " userid=" + respUserId
				+ " ecid=" + respEcId + " message=" + respMessage + " task="
				+ (taskSettings != null ? taskSettings.toString() : "");
	}
}
