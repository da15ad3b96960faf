/*
 * Mutable integer point with copying, setting and reset helpers.
 */
package com.welmerex.gaea.client.config;

public class Point3
{
    public int x = 0;
    public int y = 0;

    public Point3()
    {
        this.x = 0;
        this.y = 0;
    }

    public Point3(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * A null source yields the origin.
     */
    public Point3(Point3 srcPnt)
    {
        if (srcPnt != null)
        {
            x = srcPnt.x;
            y = srcPnt.y;
        }
        else
        {
            x = 0;
            y = 0;
        }
    }

    public void reset()
    {
        x = 0;
        y = 0;
    }

    /**
     * Unlike the copying constructor, a null source leaves the point unchanged instead of zeroing
     * it.
     */
    public void set(Point3 srcPnt)
    {
        if (srcPnt != null)
        {
            x = srcPnt.x;
            y = srcPnt.y;
        }
    }

}
