package com.welmerex.mobiark.uaa.util;

/**
 * Statistics settings shared by the agent and its reader and writer threads.
 */
public class UaaConstants {
    /** Report address, "<reportUrl>/uaaup"; null until MobArkAgent.setReportUrl. */
    public static String Url = null;
    public static boolean debugMode = false;
    /** False while a thread reads or writes a cache file; the others wait for it. */
    public static volatile boolean fileAvailable = true;
}
