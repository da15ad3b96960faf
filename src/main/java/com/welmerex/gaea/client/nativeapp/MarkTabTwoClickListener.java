/*
 * Switches the mark screen to its second tab when that tab is tapped. It sets the second flag,
 * clears the other two and updates indicators, title colors, backgrounds and icons on the
 * activity. It also turns the flipper to the middle page.
 */
package com.welmerex.gaea.client.nativeapp;

import android.view.View;

import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.ValueParser;

final class MarkTabTwoClickListener implements View.OnClickListener {

    /**
     * The activity whose package-visible tab state this listener updates; it is assigned once.
     */
    final NativeAppMarkActivity activity;

    MarkTabTwoClickListener(NativeAppMarkActivity nativeAppMarkActivity) {
        activity = nativeAppMarkActivity;
    }

    @Override
    public void onClick(View v)
    {
        // When the second tab is already selected the tap is ignored, so the views and flipper
        // stay as they are.
        if(!activity.secondTabSelected)
        {
            // These three flags are shared with the other two tab listeners, which use them for
            // the same guard.
            activity.firstTabSelected = false;
            activity.thirdTabSelected = false;
            activity.secondTabSelected = true;
            activity.firstTabIndicator.setVisibility(View.GONE);
            activity.thirdTabIndicator.setVisibility(View.GONE);
            // Only the second tab's indicator is visible afterwards.
            activity.secondTabIndicator.setVisibility(View.VISIBLE);
            activity.firstTabTitle.setTextColor(ValueParser.parseColor("#666666", 0));
            activity.thirdTabTitle.setTextColor(ValueParser.parseColor("#666666", 0));
            // White marks the selected title and gray the others.
            activity.secondTabTitle.setTextColor(ValueParser.parseColor("#ffffff", 0));
            activity.firstTabLayout.setBackgroundResource(AppUtils.getResourceId(activity, "R.color.exmobi_native_app_mark_bg_color1"));
            activity.thirdTabLayout.setBackgroundResource(AppUtils.getResourceId(activity, "R.color.exmobi_native_app_mark_bg_color1"));
            activity.secondTabLayout.setBackgroundResource(AppUtils.getResourceId(activity, "R.color.exmobi_native_app_mark_bg_color"));
            activity.firstTabIcon.setBackgroundResource(AppUtils.getResourceId(activity, "R.drawable.exmobi_native_yingyongchaoshi_tuijian"));
            activity.thirdTabIcon.setBackgroundResource(AppUtils.getResourceId(activity, "R.drawable.exmobi_myapp"));
            // The second tab gets its selected icon variant, while the first and third get their
            // plain icons.
            activity.secondTabIcon.setBackgroundResource(AppUtils.getResourceId(activity, "R.drawable.exmobi_native_yinyongchaoshifenleis"));
            // Page 1 of the flipper belongs to the second tab.
            activity.tabFlipper.setDisplayedChild(1);
        }
    }
}
