package com.welmerex.gaea.client.html.view;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * One written glyph of a HandImage: its thumbnail bitmap and the rect it was last drawn in.
 */
class PageEntry {
	Bitmap bitmap;
	final Rect bounds = new Rect();
}
