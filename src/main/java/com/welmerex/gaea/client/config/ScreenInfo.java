package com.welmerex.gaea.client.config;

/**
 * Screen orientation used by pages that have no owner page to ask.
 */
public class ScreenInfo {
    /**
     * One of the android.content.res.Configuration.ORIENTATION_* values.
     */
    public static int orientation = android.content.res.Configuration.ORIENTATION_PORTRAIT;
}
