package com.welmerex.gaea.client.core.event;

/**
 * 四边留白。
 */
public class Margins
{
    public int top;
    public int right;
    public int bottom;
    public int left;

    public Margins()
    {
    }

    public Margins(int top, int right, int bottom, int left)
    {
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.left = left;
    }
}
