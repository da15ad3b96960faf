/*
 * Toggles the advanced settings section. It shows the layout with a down arrow or hides it with
 * the plain arrow, and keeps the arrow fit-centred in both cases.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;
import android.widget.ImageView;

import com.welmerex.gaea.client.image.AppUtils;

final class SettingArrowListener implements View.OnClickListener {
     final SettingActivity activity;

     SettingArrowListener(SettingActivity activity2) {
         activity = activity2;
     }
    @Override
    public void onClick(View v) {
        // The flag is flipped before it is read, so the branch taken shows the new state.
        activity.advanceExpanded = !activity.advanceExpanded;
        if(activity.advanceExpanded){
            activity.advanceArrow.setImageResource(AppUtils.getResourceId(activity, "R.drawable.exmobi_setting_icon_arrowdown"));
            activity.advanceArrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
            activity.advanceLayout.setVisibility(View.VISIBLE);
        }else{
            activity.advanceArrow.setImageResource(AppUtils.getResourceId(activity, "R.drawable.exmobi_setting_icon_arrow"));
            activity.advanceArrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
            activity.advanceLayout.setVisibility(View.GONE);
        }
    }
}
