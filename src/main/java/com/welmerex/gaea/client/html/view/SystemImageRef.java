package com.welmerex.gaea.client.html.view;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

/**
 * Soft reference to a cached system image that keeps its resource id as the key, so the entry
 * can be dropped once the image is cleared.
 */
class SystemImageRef extends SoftReference {

	int key;

	public SystemImageRef(SystemImage2 r, ReferenceQueue q) {
		super(r, q);
		key = r.getKey();
	}
}
