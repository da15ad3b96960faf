/*
 * Holds the state of one web view: name, URL, index, type, text-size bounds, a rectangle and a
 * WebViewInfo. style starts at Colors.DEFAULT and state at -1, and the constructor sets info and
 * style to the same values again.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.config.Colors;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.html.view.WebViewInfo;

/**
 * WebView消息
 * 
 * 
 */
public class WebViewState
{
    public String name;

    public TextSize bounds;

    public boolean closed;

    public boolean visible;

    public String url;

    public int index;

    public int type;

    public int style = Colors.DEFAULT;

    public int state = -1;

    public Rect2 rect = new Rect2();

    public WebViewInfo info = null;

    public WebViewState()
    {
        this.info = null;
        this.style = Colors.DEFAULT;
    }
}
