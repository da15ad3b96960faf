package com.welmerex.xloc.net.message;

import android.content.Context;

import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.xloc.location.LocationTaskSettings;

import org.json.JSONObject;

/**
 * The server's answer to an UploadMessage: result 0 when the records were taken, 1 when the
 * server has a new task for the device (then in "task"), anything else on failure.
 */
public class TaskInfo {
	public Context respContext;
	public int respMessageType = 0;
	public String respUserId = "";
	public String respEcId = "";
	public String respMessage = "";
	private String result = "";
	private boolean valid = false;
	private LocationTaskSettings taskSettings;

	public TaskInfo(Context context, String body) {
		respContext = context;
		try {
			if (body != null && body.length() > 0) {
				JSONObject json = new JSONObject(body);
				result = json.optString("result", "");
				respMessage = json.optString("message", "");
				respMessageType = json.optInt("messagetype", 0);
				respUserId = json.optString("userid", "");
				respEcId = json.optString("ecid", "");
				taskSettings = LocationTaskSettings.fromJson(json.optJSONObject("task"));
				valid = json.has("result");
			}
		} catch (Exception e) {
			valid = false;
		}
	}

	public int getResult() {
		return AppUtils.parseInt(result, -1);
	}

	public boolean isValid() {
		return valid;
	}

	public LocationTaskSettings getTaskSettings() {
		return taskSettings;
	}
}
