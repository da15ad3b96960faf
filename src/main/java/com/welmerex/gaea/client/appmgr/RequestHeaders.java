/*
 * Builds one shared map of HTTP headers describing this device and client, once, when the class is
 * first loaded, and hands out that same map from a(). Values are read from GlobalConfig at that
 * moment, so later changes to the device id or screen size are not reflected.
 */
package com.welmerex.gaea.client.appmgr;

import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.image.AppUtils;

import java.util.HashMap;

public class RequestHeaders {
	private static HashMap headers;

	static{
		headers = new HashMap(16);
		String esn = GlobalConfig.getInstance().deviceId;
		// A null or empty device id is replaced by a fixed esn string, so the esn header is never
		// blank.
		if(esn == null || esn.length() == 0) {
			esn = "s00000000000004";
		}
		String s3 = GlobalConfig.getInstance().osVersion;
		String softVersion = GlobalConfig.softVersion;
		String platformId = GlobalConfig.getInstance().getPlatformId();
		String screenW = String.valueOf(GlobalConfig.getInstance().screenWidth);
		String screenH = String.valueOf(GlobalConfig.getInstance().screenHeight);
		String dpi = GlobalConfig.getInstance().getDensityBucket();
		headers.put("User-Agent", "GAEA-Client");
		headers.put("Connection", "keep-alive");
		headers.put("esn", esn);
		headers.put("dpi", dpi);
		headers.put("devicetype", "phone");
		headers.put("osversion", s3);
		headers.put("platformid", platformId);
		headers.put("clientid", AppUtils.getClientId());
		headers.put("clientversion", softVersion);
		headers.put("screenwidth", screenW);
		headers.put("screenheight", screenH);
	}

	/**
	 * Returns the live map, not a copy, so a caller that edits it changes the headers for every
	 * later caller.
	 */
	public static HashMap a() {
		return headers;
	}
}
