package com.welmerex.xpush.core;

import com.welmerex.gaea.client.appmgr.RequestHeaders;
import com.welmerex.gaea.client.config.GlobalConfig;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Device parameters sent with push requests.
 */
public class RequestParams {

	/** Adds the client's device headers (esn, osversion, clientid, ...) to a request's headers. */
	public static void addCommonParams(LinkedHashMap params) {
		for (Iterator it = RequestHeaders.a().entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			params.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
		}
	}

	/** Phone model, OS version and client version as "model$osversion$clientversion". */
	public String getValue() {
		GlobalConfig config = GlobalConfig.getInstance();
		return new StringBuilder().append(config.phoneModel == null ? "" : config.phoneModel)
				.append("$").append(config.getOsVersion())
				.append("$").append(GlobalConfig.softVersion).toString();
	}
}
