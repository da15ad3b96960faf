package com.welmerex.xpush.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to the register POST, a JSON object:
 * {"resultCode":"0","pushType":"UDP|POLL|TCP","message":"..."}.
 */
public class RegisterResponse {
	/** "0" accepted, "1" register again with pushType. */
	public String resultCode;
	public String pushType;
	public String message;

	/** Reads the fields from the body; a body that is not a JSON object leaves them null. */
	public void parse(String body) {
		if (body == null) {
			return;
		}
		try {
			JSONObject json = new JSONObject(body.trim());
			resultCode = json.optString("resultCode", null);
			pushType = json.optString("pushType", null);
			message = json.optString("message", null);
		} catch (JSONException e) {
			resultCode = null;
		}
	}
}
