/*
 * Mutable pair of horizontal and vertical displacements, with a copying constructor and setters.
 */
package com.welmerex.gaea.client.config;

public class Offset
{

    public int dx = 0;

    public int dy = 0;

    public Offset()
    {
        dx = 0;
        dy = 0;
    }

    public Offset(int dx, int dy)
    {
        this.dx = dx;
        this.dy = dy;
    }
    
    /**
     * A null source leaves both values at 0.
     */
    public Offset(Offset srcOffset)
    {
        if (srcOffset != null)
        {
            dx = srcOffset.dx;
            dy = srcOffset.dy;
        }
    }
    
    public void set(int dx, int dy)
    {
        this.dx = dx;
        this.dy = dy;
    }
    
    /**
     * A null source leaves the current values unchanged.
     */
    public void setFrom(Offset srcOffset)
    {
        if (srcOffset != null)
        {
            dx = srcOffset.dx;
            dy = srcOffset.dy;
        }
    }
}
