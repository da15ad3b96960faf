/* Plain stand-in for the AMap search SDK's geocode search (obfuscated name e); not the SDK. */
package com.amap.api.services.geocoder;

import android.content.Context;

/** A geocode search. It asks no server, so its listener is never called. */
public class e {

	private b listener;

	public e(Context context) {
	}

	/** Sets the listener for results. */
	public void a(b listener) {
		this.listener = listener;
	}

	/** Starts a search for the query; no result comes. */
	public void b(f query) {
	}
}
