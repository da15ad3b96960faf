/* Plain stand-in for the AMap search SDK's POI search listener (obfuscated name f); not the SDK. */
package com.amap.api.services.poisearch;

/** Receives the results of a POI search. */
public interface f {

	void a(a_2 result, int code);

	void a(PoiItemDetail detail, int code);
}
