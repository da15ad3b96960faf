package com.welmerex.xloc.net.message;

import android.content.Context;

import org.json.JSONObject;

/**
 * The server's answer to a task check (type 7); result "0" means the report was taken.
 */
public class TaskCheckResponse {
	public Context respContext;
	private String result = "";

	public TaskCheckResponse(Context context, String body) {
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

	public String getResult() {
		return result;
	}
}
