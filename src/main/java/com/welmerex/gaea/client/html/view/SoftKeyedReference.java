/*
 * Soft reference to a DrawableEntry that keeps the entry's key readable after the entry is
 * collected.
 */
package com.welmerex.gaea.client.html.view;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

class SoftKeyedReference extends SoftReference {

	String key;

	public SoftKeyedReference(DrawableEntry r, ReferenceQueue q) {
		super(r, q);
		key = r.getKey();
	}
}
