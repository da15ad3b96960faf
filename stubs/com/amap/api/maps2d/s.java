/* Plain stand-in for the AMap 2D SDK's info window click listener (obfuscated name s); not the SDK. */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.o;

/** Told when a marker's info window is clicked. */
public interface s {

	void a(o marker);
}
