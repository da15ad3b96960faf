/*
 * Caches a row's content and header layouts plus its icon, title, tip, date and comment views.
 */
package com.welmerex.gaea.client.common;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class SlideItemHolder
{
    RelativeLayout contentLayout;
    RelativeLayout headerLayout;
    ImageView iconView;
    TextView titleView;
    ImageView tipView;
    TextView dateView;
    TextView commentView;
}
