/*
 * Plain field bag that keeps the views of a detail-style list row, so an adapter can store it as
 * the row tag and refill a recycled row without looking them up again.
 */
package com.welmerex.gaea.client.common;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class DetailItemHolder
{
    RelativeLayout container;

    LinearLayout layout;

    TextView titleView;

    TextView subtitleView;

    TextView versionView;

    TextView timeView;

    TextView sizeView;

    TextView statusView;

    TextView descView;

    ImageView tipIcon;

    ImageView iconView;

    ImageView arrowView;

    TextView actionView;

    TextView extraView;
}
