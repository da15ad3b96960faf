package com.welmerex.gaea.client.html.view;

import android.graphics.drawable.Drawable;

/**
 * An icon a view draws, as AppUtils.loadIcon reads it from an image spec: the page's own image
 * path, or the system image that stands in when the spec names none, or no image at all for
 * "none"; and the picture loaded from that.
 */
public class IconState {

	/** Resolved path of the page's own image, or "". */
	public String path = "";

	/** Set when the spec named no image and the system image stands in. */
	public boolean isSystem;

	/** The system image that stands in when the spec names no image. */
	public SystemImage systemPath;

	/** Set when the spec is "none": the icon shows nothing. */
	public boolean isNone;

	/** The loaded picture, or null. */
	public Drawable drawable;

	/** Forgets the image path; the loaded picture is kept. */
	public void clearPath() {
		path = "";
	}

	/** Drops the loaded picture, which the image cache still holds for its other users. */
	public void release() {
		if (drawable != null) {
			drawable.setCallback(null);
			drawable = null;
		}
	}
}
