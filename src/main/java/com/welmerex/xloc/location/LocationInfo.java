/*
 * Carries one location result and the request context needed to hand it back to a Rhino JavaScript
 * callback. toString gives a one-line log form whose fields depend on type.
 */
package com.welmerex.xloc.location;

import android.content.Context;

import org.mozilla.javascript.Function;

public class LocationInfo {

	public int mode = 0;
	public String requestId = "";
	public String type = "";

	public int errorCode = -1;

	public String ssid = "";

	public String cellId = "";

	public String mcc = "";

	public String bssid = "";

	public String longitude = "";
	public String latitude = "";
	public String address = "";
	public String accuracy = "";
	public String time = "";

	public String lac = "";
	
	public String netOpen = "";
	public String gpsOpen = "";
	public String locationType = "";
	public String battery = "-1";
	public String startupTime = "-1";
	public boolean fromCache = false;
	public boolean timedOut = false;
	
	/**
	 * From here on the fields hold the caller's context and callback rather than location data;
	 * toString ignores them.
	 */
	public Context appContext;
	public Function jsCallback;
	public String requestKey;
	public boolean callbackPending;

	/**
	 * A type of cellid, in any letter case, adds cellId, bssid and lac; other types omit them.
	 * mode, requestId, errorCode, ssid, mcc and fromCache/timedOut never appear in either form.
	 */
	@Override
	public String toString() {
		String strRet;
		if("cellid".equalsIgnoreCase(type)) {
			strRet = "type=" + type + " cellid=" + cellId + " bssid=" + bssid
					+ "  longitude=" + longitude + "  latitude=" + latitude
					+ "  address=" + address + "  accuracy=" + accuracy
					+ "  time=" + time +  " lac=" + lac 
					+ " netopen=" + netOpen + " gpsopen=" + gpsOpen + " ltype="  + locationType + " battery=" + battery + " startuptime=" + startupTime;
		}
		else {
			strRet = "type=" + type + "  longitude=" + longitude
					+ "  latitude=" + latitude + "  address=" + address
					+ "  accuracy=" + accuracy + "  time=" + time
					+ " netopen=" + netOpen + " gpsopen=" + gpsOpen + " ltype="  + locationType + " battery=" + battery + " startuptime=" + startupTime;
		}
		
		return strRet;
	}
}
