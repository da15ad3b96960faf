package com.welmerex.gaea.client.html.view;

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
		drawable = SystemImageCache.appResources.getDrawable(resId, null);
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
