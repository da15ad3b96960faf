/* Plain stand-in for the AMap 2D SDK's marker click listener (obfuscated name j); not the SDK. */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.o;

/** Told when a marker is clicked; returns true when it handled the click. */
public interface j {

	boolean b(o marker);
}
