/* Plain stand-in for the AMap search SDK's POI search (obfuscated name c); not the SDK. */
package com.amap.api.services.poisearch;

import android.content.Context;

/** A POI search. It asks no server, so its listener is never called. */
public class c {

	private final e query;
	private f listener;

	public c(Context context, e query) {
		this.query = query;
	}

	/** Sets the listener for results. */
	public void a(f listener) {
		this.listener = listener;
	}

	/** Starts the search; no result comes. */
	public void b() {
	}
}
