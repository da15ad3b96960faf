/*
 * Opens the detail screen for an app tapped in the activity's app list, handing the chosen app
 * over through a static field of the detail activity instead of intent extras.
 */
package com.welmerex.gaea.client.nativeapp;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.welmerex.gaea.client.config.AppConfig;

final class NativeAppItemClickListener implements AdapterView.OnItemClickListener {

    final NativeAppMarkActivity activity;

    NativeAppItemClickListener(NativeAppMarkActivity nativeAppMarkActivity) {
        this.activity = nativeAppMarkActivity;
    }
    
    @Override
    public void onItemClick(AdapterView adapterview, View view, int index, long l)
    {
        // The tapped index maps directly to an adapter item, which must be an AppConfig; it is
        // stored before the start call so the detail screen finds it when created.
        NativeAppDetialActivity.currentApp = (AppConfig) activity.appAdapter.getItem(index);
        Intent intent = new Intent(activity, NativeAppDetialActivity.class);
        activity.startActivity(intent);
    }
}
