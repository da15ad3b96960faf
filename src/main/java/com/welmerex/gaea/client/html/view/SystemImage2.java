package com.welmerex.gaea.client.html.view;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * A system image loaded once from its resource, with the page it was loaded for.
 */
class SystemImage2 {
	private int resId;
	private long pageUid;
	private Drawable drawable;

	public SystemImage2(int resId, long pageUid) {
		this.resId = resId;
		this.pageUid = pageUid;
		try {
			drawable = SystemImageCache.appResources.getDrawable(resId, null);
		} catch (Resources.NotFoundException e) {
			// An id the package does not hold leaves the image without a drawable.
		}
	}

	public int getKey() {
		return resId;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public long getPageUid() {
		return pageUid;
	}
}
