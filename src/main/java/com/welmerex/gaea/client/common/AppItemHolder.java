/*
 * Caches the four child views of one app row so getView can skip repeated lookups.
 */
package com.welmerex.gaea.client.common;

import android.widget.ImageView;
import android.widget.TextView;

class AppItemHolder
{
    ImageView iconView;
    ImageView tipView;
    TextView titleView;
    TextView commentView;
}
