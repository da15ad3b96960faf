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
		result = readResult(body);
	}

	/** The "result" of a JSON answer; "" when the body is empty or not JSON. */
	static String readResult(String body) {
		try {
			if (body != null && body.length() > 0) {
				return new JSONObject(body).optString("result", "");
			}
		} catch (Exception e) {
		}
		return "";
	}

	public String getResult() {
		return result;
	}
}
