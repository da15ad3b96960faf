package com.welmerex.gaea.client.config;

/**
 * Theme configuration a page stack gets from the view manager, online or offline, and hands
 * back to it when the theme is applied.
 */
public class ViewConfig {
}
