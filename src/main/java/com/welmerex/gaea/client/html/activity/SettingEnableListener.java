/*
 * Click listener that leaves the settings screen through exitSetting(true), the same call
 * SettingConfirmListener makes.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

final class SettingEnableListener implements View.OnClickListener {
    final SettingActivity activity;
    
    SettingEnableListener(SettingActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onClick(View v) {
        activity.exitSetting(true);
    }
}
