package com.welmerex.xloc.net.message;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the server whether a task it sent was taken over: result "0" for yes, "1" for no (type
 * 1, sent to the config's confirm task URL).
 */
public class ResultMessage2 {
	public Context context;
	public String taskId = "";
	public String result = "";
	public String userId = "";
	public String ecId = "";
	public int messageType = 0;

	public ResultMessage2(String taskId, String result) {
		this.taskId = taskId;
		this.result = result;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("messagetype", messageType);
		json.put("taskid", taskId);
		json.put("result", result);
		json.put("userid", userId);
		json.put("ecid", ecId);
		return json;
	}
}
