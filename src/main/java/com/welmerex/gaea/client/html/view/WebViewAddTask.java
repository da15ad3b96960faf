/*
 * Adds the screen's amapView at the stored position and size. It uses the same mapMode flag as
 * MapViewLayoutTask, so once either task has added its view neither one adds a view again. While
 * the screen is not suspended, it also applies the position, shows the view with overlay
 * scrollbars and gives it focus.
 */
package com.welmerex.gaea.client.html.view;

import android.view.View;
import android.widget.AbsoluteLayout;

final class WebViewAddTask implements Runnable {
    final ScreenView screenView;
    final AbsoluteLayout.LayoutParams params;

    WebViewAddTask(ScreenView screenView, AbsoluteLayout.LayoutParams params) {
        this.screenView = screenView;
        this.params = params;
    }

    public void run() {
        // A new params object is built from the stored one, so the view is not handed the caller's
        // object.
        AbsoluteLayout.LayoutParams info = new AbsoluteLayout.LayoutParams(params.width, params.height, params.x,
                params.y);

        if (!screenView.mapMode) {
            screenView.mapMode = true;
            screenView.addView(screenView.amapView, info);
        }
        if (!screenView.suspended) {
            screenView.amapView.setLayoutParams(info);
            screenView.amapView.setVisibility(View.VISIBLE);
            screenView.amapView.setScrollBarStyle(
                    View.SCROLLBARS_OUTSIDE_OVERLAY);
            screenView.amapView.requestFocus();
        }
    }
}
