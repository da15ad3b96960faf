package com.welmerex.xpush.core;

import com.welmerex.gaea.client.image.AppUtils;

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
		return new StringBuilder().append("type=").append(AppUtils.encodeUrl(type))
				.append("&phonenumber=").append(AppUtils.encodeUrl(phoneNumber))
				.append("&deviceid=").append(AppUtils.encodeUrl(deviceId)).toString();
	}
}
