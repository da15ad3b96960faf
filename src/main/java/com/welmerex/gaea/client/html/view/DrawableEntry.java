/*
 * Pairs a path with a caller-given timestamp and the drawable loaded from that path. Loading
 * happens once, in the constructor, through the application context, so getDrawable only returns
 * the stored object.
 */
package com.welmerex.gaea.client.html.view;

import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.image.FileUtil;

class DrawableEntry {
	private String key;
	private long timestamp;
	private Drawable drawable;

	public DrawableEntry(String path, long timestamp) {
		key = path;
		this.timestamp = timestamp;
		drawable = FileUtil.loadDrawable(key, GaeaMain.getAppContext());
	}

	public String getKey() {
		return key;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
