/* Plain stand-in for the AMap location SDK's location fix (AMapLocation); not the SDK. */
package com.amap.api.location;

import android.location.Location;

/** A location fix; the stand-in client never delivers one. */
public class AMapLocation extends Location {

	public AMapLocation(String provider) {
		super(provider);
	}
}
