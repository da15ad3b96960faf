package com.welmerex.gaea.client.common;

/**
 * Text helpers shared by the list screens.
 */
public class CommonUtils
{
    /**
     * A duration in milliseconds as minutes and seconds, for example 83000 as "01:23"; an hour
     * or more keeps counting minutes ("75:00").
     */
    public static String formatDuration(long millis)
    {
        long seconds = millis < 0 ? 0 : millis / 1000;
        long minutes = seconds / 60;
        seconds = seconds % 60;
        return (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
    }
}
