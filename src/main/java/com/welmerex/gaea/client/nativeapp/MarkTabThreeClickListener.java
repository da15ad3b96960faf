/*
 * Switches the mark screen to its third tab when that tab is tapped. It restyles all three tabs
 * through the activity's shared fields and shows the third flipper page. The selected flag it sets
 * is the same one the other two tab listeners clear.
 */
package com.welmerex.gaea.client.nativeapp;

import android.view.View;

import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.ValueParser;

final class MarkTabThreeClickListener implements View.OnClickListener {

    /**
     * The activity whose tab flags and views are changed here, fixed at construction.
     */
    final NativeAppMarkActivity activity;

    MarkTabThreeClickListener(NativeAppMarkActivity nativeAppMarkActivity) {
        activity = nativeAppMarkActivity;
    }

    @Override
    public void onClick(View v)
    {
        // Nothing changes if the third tab is already selected, which avoids restyling and
        // reloading resources on repeated taps.
        if(!activity.thirdTabSelected)
        {
            // Clearing the other two flags lets their listeners act on their next tap.
            activity.firstTabSelected = false;
            activity.secondTabSelected = false;
            activity.thirdTabSelected = true;
            activity.firstTabIndicator.setVisibility(View.GONE);
            activity.secondTabIndicator.setVisibility(View.GONE);
            // Only the third indicator stays visible; the first and second are set to GONE.
            activity.thirdTabIndicator.setVisibility(View.VISIBLE);
            activity.firstTabTitle.setTextColor(ValueParser.parseColor("#666666", 0));
            activity.secondTabTitle.setTextColor(ValueParser.parseColor("#666666", 0));
            activity.thirdTabTitle.setTextColor(ValueParser.parseColor("#ffffff", 0));
            activity.firstTabLayout.setBackgroundResource(AppUtils.getResourceId(activity, "R.color.exmobi_native_app_mark_bg_color1"));
            activity.secondTabLayout.setBackgroundResource(AppUtils.getResourceId(activity, "R.color.exmobi_native_app_mark_bg_color1"));
            activity.thirdTabLayout.setBackgroundResource(AppUtils.getResourceId(activity, "R.color.exmobi_native_app_mark_bg_color"));
            // The first two tabs get their unselected icons, and the third gets its selected
            // variant.
            activity.firstTabIcon.setBackgroundResource(AppUtils.getResourceId(activity, "R.drawable.exmobi_native_yingyongchaoshi_tuijian"));
            activity.secondTabIcon.setBackgroundResource(AppUtils.getResourceId(activity, "R.drawable.exmobi_native_yinyongchaoshifenlei"));
            activity.thirdTabIcon.setBackgroundResource(AppUtils.getResourceId(activity, "R.drawable.exmobi_myapp_c"));
            // Index 2 is the third tab's page in the flipper, matching 0 and 1 in the other tab
            // listeners.
            activity.tabFlipper.setDisplayedChild(2);
        }
    }
}
