/* Plain stand-in for the AMap search SDK's geocode result (obfuscated name a_2); not the SDK. */
package com.amap.api.services.geocoder;

import java.util.List;

/** A geocode result; the stand-in search gives none. */
public class a_2 {

	private List<GeocodeAddress> addresses;

	/** Returns the addresses found. */
	public List<GeocodeAddress> a() {
		return addresses;
	}
}
