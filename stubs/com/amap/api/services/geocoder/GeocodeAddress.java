/* Plain stand-in for the AMap search SDK's GeocodeAddress; not the SDK. */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/** One address of a geocode result. */
public class GeocodeAddress {

	private String formatAddress;
	private LatLonPoint point;

	/** Returns the address text. */
	public String a() {
		return formatAddress;
	}

	/** Returns the point of the address. */
	public LatLonPoint b() {
		return point;
	}
}
