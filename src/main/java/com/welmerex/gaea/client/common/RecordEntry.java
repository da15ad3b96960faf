package com.welmerex.gaea.client.common;

/**
 * One recording in the recordings list: its file, whether the user may delete it, and whether a
 * page is using it.
 */
public class RecordEntry
{
    public String filePath = "";
    public boolean deletable = true;
    public boolean inUse = false;
}
