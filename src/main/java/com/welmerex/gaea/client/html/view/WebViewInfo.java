package com.welmerex.gaea.client.html.view;

import android.webkit.WebView;

/**
 * The native web view of an HtmlView element, handed to the screen that shows it.
 */
public class WebViewInfo {
    public WebView webView = null;

    public String fullUrl = "";

    public boolean isLocalFile = true;

    /**
     * The id the web view was given.
     */
    public int viewId = 0;
}
