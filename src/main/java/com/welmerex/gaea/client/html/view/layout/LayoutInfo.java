package com.welmerex.gaea.client.html.view.layout;

/**
 * Layout information a page can hold (HtmlPage.layoutInfo); no code fills or reads it.
 */
public class LayoutInfo {
}
