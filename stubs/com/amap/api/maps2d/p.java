/* Plain stand-in for the AMap 2D SDK's map object (obfuscated name p); not the SDK. */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.maps2d.model.m;
import com.amap.api.maps2d.model.o;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a MapView. It keeps the markers, lines, camera, type and listeners it is given in
 * plain fields; it draws nothing of them and calls no listener.
 */
public class p {

	public final List<o> markers = new ArrayList<o>();
	public final List<m> polylines = new ArrayList<m>();
	public final UiSettings uiSettings = new UiSettings();
	public LatLng target;
	public float zoom = -1;
	public int mapType = 1;
	public boolean myLocationEnabled;
	public MyLocationStyle myLocationStyle;
	public b loadedListener;
	public j markerClickListener;
	public f infoWindowAdapter;
	public s infoWindowClickListener;
	public a_2 locationSource;

	/** Adds a marker built from the options. */
	public o a(MarkerOptions options) {
		o marker = new o(options);
		markers.add(marker);
		return marker;
	}

	/** Adds a line built from the options. */
	public m a(PolylineOptions options) {
		m polyline = new m(options.points);
		polylines.add(polyline);
		return polyline;
	}

	/** Moves the camera. */
	public void a(l update) {
		if (update.target != null) {
			target = update.target;
		}
		if (update.zoom >= 0) {
			zoom = update.zoom;
		}
	}

	/** Sets the map type (1 normal, 2 satellite). */
	public void a(int type) {
		mapType = type;
	}

	/** Shows or hides the own-location layer. */
	public void a(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void a(MyLocationStyle style) {
		myLocationStyle = style;
	}

	public void a(b listener) {
		loadedListener = listener;
	}

	public void a(j listener) {
		markerClickListener = listener;
	}

	public void a(f adapter) {
		infoWindowAdapter = adapter;
	}

	public void a(s listener) {
		infoWindowClickListener = listener;
	}

	public void a(a_2 source) {
		locationSource = source;
	}

	/** Removes every marker and line. */
	public void b() {
		markers.clear();
		polylines.clear();
	}

	/** Returns the UI settings. */
	public UiSettings c() {
		return uiSettings;
	}
}
