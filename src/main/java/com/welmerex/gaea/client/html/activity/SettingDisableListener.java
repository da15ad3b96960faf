/*
 * Click listener that leaves the settings screen through exitSetting(false), the only listener
 * here that passes false.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

final class SettingDisableListener implements View.OnClickListener {
    final SettingActivity activity;
    
    SettingDisableListener(SettingActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onClick(View v) {
        activity.exitSetting(false);
    }
}
