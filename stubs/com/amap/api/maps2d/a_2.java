/* Plain stand-in for the AMap 2D SDK's location source (obfuscated name a_2); not the SDK. */
package com.amap.api.maps2d;

/** A source of location fixes for the map. */
public interface a_2 {

	/** Starts the source; fixes go to the listener. */
	void a(q listener);

	/** Stops the source. */
	void a();
}
