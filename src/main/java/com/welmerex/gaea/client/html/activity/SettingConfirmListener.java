/*
 * Confirm button listener that leaves the settings screen through exitSetting(true), the same call
 * SettingEnableListener makes.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

final class SettingConfirmListener implements View.OnClickListener {
     final SettingActivity activity;

     SettingConfirmListener(SettingActivity activity2) {
         activity = activity2;
     }
    @Override
    public void onClick(View v) {
        activity.exitSetting(true);
    }
}
