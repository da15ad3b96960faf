/*
 * Caches an icon, a tip image and a text view for a simple list row.
 */
package com.welmerex.gaea.client.common;

import android.widget.ImageView;
import android.widget.TextView;

class SimpleItemHolder
{
    ImageView iconView;
    ImageView tipView;
    TextView textView;
}
