/*
 * Closes the push message list screen and replaces its exit transition with slide-right enter and
 * exit animations looked up by resource name.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

import com.welmerex.gaea.client.image.AppUtils;

/**
 * 做点过度效果
 * 
 *
 */
final class PushCloseClickListener implements View.OnClickListener {
    final PushListActivity activity;
    
    PushCloseClickListener(PushListActivity activity2) {
        activity = activity2;
    }

    public void onClick(View v) {
        // Calling overridePendingTransition just after finish makes it apply to this screen's
        // exit.
        activity.finish();
        // 添加了向右滑动退出动画
        activity.overridePendingTransition(AppUtils.getResourceId(activity, "R.anim.exmobi_slide_right_in"), AppUtils.getResourceId(activity, "R.anim.exmobi_slide_right_out"));
    }
}
