/* Plain stand-in for the AMap location SDK's location manager (obfuscated name b); not the SDK. */
package com.amap.api.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Location client. It keeps the listeners it is given but asks no location service, so it never
 * calls them back.
 */
public class b {

	private final List<h> listeners = new ArrayList<h>();

	/** Returns a new client for the context. */
	public static b a(Context context) {
		return new b();
	}

	/** Registers a listener for the provider; no fix is ever delivered. */
	public void a(String provider, long minTime, float minDistance, h listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/** Removes a listener. */
	public void a(h listener) {
		listeners.remove(listener);
	}

	/** Drops every listener. */
	public void a() {
		listeners.clear();
	}
}
