/*
 * Holds the five views of one category row, found once when the row is inflated and kept as its
 * tag, plus the adapter that created it.
 */
package com.welmerex.gaea.client.nativeapp.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class AppMarkViewHolder
{

    final AppMarkAdapter adapter;
    TextView nameText;
    TextView contentText;
    ImageView tipImage;
    ImageView logoImage;
    RelativeLayout itemLayout;

    AppMarkViewHolder(AppMarkAdapter appmarkadapter)
    {
        adapter = appmarkadapter;
    }
}
