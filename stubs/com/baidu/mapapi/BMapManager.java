/* Plain stand-in for the Baidu map SDK's BMapManager; not the SDK. */
package com.baidu.mapapi;

import android.content.Context;

/**
 * The map engine handle. It keeps the key and the listener it is started with, but checks no key
 * and asks no server, so it never calls the listener back; destroy has nothing to free.
 */
public class BMapManager {

	private String key;
	private MKGeneralListener listener;

	public BMapManager(Context context) {
	}

	/** Starts the engine with the key; the stand-in has nothing that can fail to start. */
	public boolean init(String key, MKGeneralListener listener) {
		this.key = key;
		this.listener = listener;
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
