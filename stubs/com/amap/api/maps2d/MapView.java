/* Plain stand-in for the AMap 2D SDK's MapView: draws a plain background; not the SDK. */
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

/** A plain view in place of the map; it holds one map object for the caller to fill. */
public class MapView extends FrameLayout {

	private final p map = new p();

	public MapView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0xE8, 0xE8, 0xE8));
	}

	/** Returns the map object of this view. */
	public p b() {
		return map;
	}
}
