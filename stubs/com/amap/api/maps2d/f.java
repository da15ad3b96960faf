/* Plain stand-in for the AMap 2D SDK's info window adapter (obfuscated name f); not the SDK. */
package com.amap.api.maps2d;

import android.view.View;

import com.amap.api.maps2d.model.o;

/** Supplies the views of a marker's info window. */
public interface f {

	View c(o marker);

	View d(o marker);
}
