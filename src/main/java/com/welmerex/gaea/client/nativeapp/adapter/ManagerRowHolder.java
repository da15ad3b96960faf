/*
 * Caches the views of one LocalAppAdapter row so lookups happen once. Only the adapter reference
 * is set in the constructor; every view field starts null and must be assigned before use.
 */
package com.welmerex.gaea.client.nativeapp.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ManagerRowHolder {
    final LocalAppAdapter manager;
    RelativeLayout layout;
    ImageView logo;
    ImageView operateView;
    TextView name;
    TextView version;
    LinearLayout operateLine;
    ImageView installIcon;
    ImageView detailIcon;
    TextView deleteIcon;
    TextView detailButton;
    ImageView statusIcon;
    
    ManagerRowHolder(LocalAppAdapter manager) {
    	this.manager = manager;
    }
    
}
