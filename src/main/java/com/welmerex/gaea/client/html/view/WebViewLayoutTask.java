/*
 * Positions a web view on the screen from a layout state's rect, but only while the view's
 * WebViewTag marks it as neither pending nor loaded. A view with no layout params is added to the
 * screen with new ones; a view that already has params gets them updated in place and reapplied.
 */
package com.welmerex.gaea.client.html.view;

import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.core.event.WebViewState;

final class WebViewLayoutTask implements Runnable {
    final ScreenView screenView;
    final WebViewState layoutInfo;

    WebViewLayoutTask(ScreenView screenView, WebViewState layoutInfo) {
        this.screenView = screenView;
        this.layoutInfo = layoutInfo;
    }

    public void run() {
        if (layoutInfo.info.webView != null) {
            // The view's tag must be a WebViewTag; a null tag makes the field reads below throw
            // NullPointerException.
            WebViewTag webViewTag = (WebViewTag) layoutInfo.info.webView.getTag();

            if (!webViewTag.pending && !webViewTag.loaded) {
                // Each view positioned here gets the fixed id 90011.
                layoutInfo.info.webView.setId(90011);

                int w = layoutInfo.rect.width;
                int h = layoutInfo.rect.height;
                int x = layoutInfo.rect.x;
                int y = layoutInfo.rect.y;

                AbsoluteLayout.LayoutParams params = (android.widget.AbsoluteLayout.LayoutParams) layoutInfo.info.webView
                        .getLayoutParams();
                // A view with no layout params is added with new ones; e.g. a rect with x 0, y
                // 100, width 320 and height 400 gives params (320, 400, 0, 100).
                if (params == null) {
                    params = new AbsoluteLayout.LayoutParams(w, h, x, y);

                    screenView.addView(layoutInfo.info.webView, params);
                } else {
                    params.x = x;
                    params.y = y;
                    params.width = w;
                    params.height = h;

                    // setLayoutParams is called again after the params are edited in place so that
                    // the new position and size take effect.
                    layoutInfo.info.webView.setLayoutParams(params);
                }

            }
        }

    }
}
