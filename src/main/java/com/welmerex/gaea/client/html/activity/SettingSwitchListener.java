/*
 * Flips the settings switch flag and shows the matching on or off drawable, looked up by resource
 * name and fit-centred in its image view.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;
import android.widget.ImageView;

import com.welmerex.gaea.client.image.AppUtils;

final class SettingSwitchListener implements View.OnClickListener {
     final SettingActivity activity;

     SettingSwitchListener(SettingActivity activity2) {
         activity = activity2;
     }

     @Override
     public void onClick(View v) {
         activity.switchOn = !activity.switchOn ;
         // The flag is flipped first, so the drawable is picked from the new state.
         int resId = activity.switchOn?AppUtils.getResourceId(activity, "R.drawable.exmobi_switch_on"):AppUtils.getResourceId(activity, "R.drawable.exmobi_switch_off");
         activity.switchImage.setImageResource(resId);
         activity.switchImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
     }        }
