/*
 * Switches the mark screen to its first tab when that tab is tapped. The listener writes straight
 * into the activity's package-visible tab flags, indicators, backgrounds, icons, title colors and
 * flipper. Each of the three tab listeners sets its own flag and clears the other two, so they
 * share that state.
 */
package com.welmerex.gaea.client.nativeapp;

import android.view.View;

import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.ValueParser;

final class MarkTabOneClickListener implements View.OnClickListener {

    /**
     * The activity whose tab fields this listener reads and changes; it is set once, at
     * construction.
     */
    final NativeAppMarkActivity activity;

    MarkTabOneClickListener(NativeAppMarkActivity nativeAppMarkActivity) {
        activity = nativeAppMarkActivity;
    }

    @Override
    public void onClick(View v)
    {
        // A tap on the tab that is already selected does nothing, so no view is restyled and the
        // flipper stays on its page.
        if(!activity.firstTabSelected)
        {
            activity.firstTabSelected = true;
            activity.thirdTabSelected = false;
            activity.secondTabSelected = false;
            // Only the selected tab shows its indicator; the others use GONE, so they take no room
            // in the layout.
            activity.firstTabIndicator.setVisibility(View.VISIBLE);
            activity.secondTabIndicator.setVisibility(View.GONE);
            activity.thirdTabIndicator.setVisibility(View.GONE);
            activity.firstTabLayout.setBackgroundResource(AppUtils.getResourceId(activity, "R.color.exmobi_native_app_mark_bg_color"));
            activity.secondTabLayout.setBackgroundResource(AppUtils.getResourceId(activity, "R.color.exmobi_native_app_mark_bg_color1"));
            activity.thirdTabLayout.setBackgroundResource(AppUtils.getResourceId(activity, "R.color.exmobi_native_app_mark_bg_color1"));
            // The selected first tab gets its own icon resource, while the second and third get
            // the icons they show when not selected.
            activity.firstTabIcon.setBackgroundResource(AppUtils.getResourceId(activity, "R.drawable.exmobi_native_yingyongchaoshi_tuijians"));
            activity.thirdTabIcon.setBackgroundResource(AppUtils.getResourceId(activity, "R.drawable.exmobi_myapp"));
            activity.secondTabIcon.setBackgroundResource(AppUtils.getResourceId(activity, "R.drawable.exmobi_native_yinyongchaoshifenlei"));
            // The selected title is drawn in white and the other two in gray.
            activity.firstTabTitle.setTextColor(ValueParser.parseColor("#ffffff", 0));
            activity.thirdTabTitle.setTextColor(ValueParser.parseColor("#666666", 0));
            activity.secondTabTitle.setTextColor(ValueParser.parseColor("#666666", 0));
            // Child 0 of the flipper is the first tab's page; the second and third listeners use 1
            // and 2.
            activity.tabFlipper.setDisplayedChild(0);
        }
    }
}
