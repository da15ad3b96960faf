/* Plain stand-in for the AMap location SDK's location listener (obfuscated name h); not the SDK. */
package com.amap.api.location;

import android.location.LocationListener;

/** Receives AMap location fixes. */
public interface h extends LocationListener {

	void a(AMapLocation location);
}
