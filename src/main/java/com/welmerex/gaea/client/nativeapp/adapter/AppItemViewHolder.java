/*
 * Holds the name, layout and logo views of one category app row, together with the adapter that
 * created it.
 */
package com.welmerex.gaea.client.nativeapp.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class AppItemViewHolder
{

    final CategoryAppAdapter adapter;
    TextView nameText;
    RelativeLayout itemLayout;
    ImageView logoImage;

    AppItemViewHolder(CategoryAppAdapter categoryappadapter)
    {
        adapter = categoryappadapter;
    }
}
