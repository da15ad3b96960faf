/*
 * Caches the views of one push-message row so recycled rows skip view lookups.
 */
package com.welmerex.gaea.client.common;

import android.widget.ImageView;
import android.widget.TextView;

class ListItemHolder
{
    ImageView iconView;
    ImageView tipView;
    TextView titleView;
    TextView dateView;
    TextView commentView;
}
