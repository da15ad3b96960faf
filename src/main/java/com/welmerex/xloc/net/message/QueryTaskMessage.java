package com.welmerex.xloc.net.message;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the location task of a user (type 5, sent to the config's query task URL).
 * The server echoes messageType in its answer.
 */
public class QueryTaskMessage {
	public Context context;
	public String userId = "";
	public String ecId = "";
	public int messageType = 0;

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("messagetype", messageType);
		json.put("userid", userId);
		json.put("ecid", ecId);
		return json;
	}
}
