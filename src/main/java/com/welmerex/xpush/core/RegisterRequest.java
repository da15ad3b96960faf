package com.welmerex.xpush.core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Body of the register POST to {pns}/services/register.
 */
public class RegisterRequest {
	/** TCP, UDP or POLL. */
	public String type;
	public String phoneNumber;
	public String deviceId;

	/**
	 * The fields form-encoded: type=..&amp;phonenumber=..&amp;deviceid=.. (UTF-8; null is sent as
	 * empty).
	 */
	public String buildParams() {
		return new StringBuilder().append("type=").append(encode(type))
				.append("&phonenumber=").append(encode(phoneNumber))
				.append("&deviceid=").append(encode(deviceId)).toString();
	}

	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
