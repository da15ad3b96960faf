/* Plain stand-in for the AMap search SDK's geocode query (obfuscated name f); not the SDK. */
package com.amap.api.services.geocoder;

/** What to geocode: an address and a city code, as given. */
public class f {

	public final String address;
	public final String cityCode;

	public f(String address, String cityCode) {
		this.address = address;
		this.cityCode = cityCode;
	}
}
