/*
 * Holds a row's four child views in its tag so recycled rows skip lookups.
 */
package com.welmerex.gaea.client.html.view.indexbar;

import android.widget.ImageView;
import android.widget.TextView;

final class ItemViewHolder {
	TextView titleView;
	TextView catalogView;
	TextView phoneView;
	ImageView imageView;
}
