package com.welmerex.gaea.client.config;

/**
 * Page size sent to the server in place of the screen size when set.
 */
public class PageCache {
    public int width = 0;

    public int height = 0;
}
