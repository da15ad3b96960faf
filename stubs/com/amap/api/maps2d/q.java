/* Plain stand-in for the AMap 2D SDK's location-changed listener (obfuscated name q); not the SDK. */
package com.amap.api.maps2d;

import android.location.Location;

/** Receives the fixes of a location source. */
public interface q {

	void a(Location location);
}
