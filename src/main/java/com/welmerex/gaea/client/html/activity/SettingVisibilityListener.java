/*
 * Toggles whether animations are on. On shows the animation options and the on switch image. Off
 * hides them, shows the off image and resets closeAnimation to slideright.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;
import android.widget.ImageView;

import com.welmerex.gaea.client.image.AppUtils;

final class SettingVisibilityListener implements View.OnClickListener {
     final SettingActivity activity;

     SettingVisibilityListener(SettingActivity activity2) {
         activity = activity2;
     }
     @Override
     public void onClick(View v) {
         activity.animationEnabled = !activity.animationEnabled;
         if(activity.animationEnabled){
             activity.animationLayout.setVisibility(View.VISIBLE);
             activity.animationSwitch.setImageResource(AppUtils.getResourceId(activity, "R.drawable.exmobi_switch_on"));
         }else{
             activity.animationLayout.setVisibility(View.GONE);
             activity.animationSwitch.setImageResource(AppUtils.getResourceId(activity, "R.drawable.exmobi_switch_off"));
             // Turning animations off overrides any close animation picked in
             // SettingOptionClickListener; the open animation is left as it is.
             activity.closeAnimation = AnimationType.slideright;
         }
         activity.animationSwitch.setScaleType(ImageView.ScaleType.FIT_CENTER);
     }        }
