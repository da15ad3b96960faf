package com.welmerex.gaea.client.common;

/**
 * One recording of a record form control: its file, its length in milliseconds, the url it was
 * uploaded to, and whether the page selected it.
 */
public class RecordItem
{
    public String filePath = "";
    public long duration = 0;
    public String url = "";
    public boolean selected = false;
}
