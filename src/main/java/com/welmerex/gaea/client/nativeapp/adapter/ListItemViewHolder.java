/*
 * Holds the views of one AppListAdapter row: logo, name, version text, install, more, detail and
 * delete controls with their layouts, and download and remove texts. It also keeps the adapter
 * that owns the row.
 */
package com.welmerex.gaea.client.nativeapp.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ListItemViewHolder
{

    final AppListAdapter owner;
    RelativeLayout itemLayout;
    ImageView logoImage;
    TextView nameText;
    LinearLayout installLayout;
    LinearLayout moreOperateLayout;
    LinearLayout deleteLayout;
    LinearLayout detailLayout;
    TextView versionText;
    ImageView installImage;
    ImageView moreImage;
    ImageView detailImage;
    ImageView deleteImage;
    TextView downloadText;
    TextView removeText;

    ListItemViewHolder(AppListAdapter applistadapter)
    {
        owner = applistadapter;
    }
}
