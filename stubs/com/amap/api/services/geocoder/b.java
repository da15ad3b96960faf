/* Plain stand-in for the AMap search SDK's geocode listener (obfuscated name b); not the SDK. */
package com.amap.api.services.geocoder;

/** Receives the results of a geocode search. */
public interface b {

	/** A reverse geocode result. */
	void a(c result, int code);

	/** A geocode result. */
	void a(a_2 result, int code);
}
