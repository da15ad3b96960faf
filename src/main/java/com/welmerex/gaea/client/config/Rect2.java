/*
 * Mutable integer rectangle stored as an origin plus a size, with right and bottom derived as
 * x+width and y+height. It supports intersection, either allocating a result or writing into a
 * supplied rectangle, as well as inflation, copying and hit tests. The point tests are inclusive,
 * so points on the right and bottom edges count as inside.
 */
package com.welmerex.gaea.client.config;

public class Rect2
{
    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;

    public Rect2()
    {
    }

    public Rect2(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Rect2(Rect2 src)
    {
        if (src != null)
        {
            x = src.x;
            y = src.y;
            width = src.width;
            height = src.height;
        }
        else
        {
            x = 0;
            y = 0;
            width = 0;
            height = 0;
        }
    }

    /**
     * Takes the overlap as the larger left and top and the smaller right and bottom. For
     * a=(0,0,10,10) and b=(5,5,10,10): x1=5, y1=5, x2=10, y2=10, giving (5,5,5,5). A null argument
     * returns an empty rectangle at 0,0.
     */
    public static Rect2 intersection(Rect2 a, Rect2 b)
    {
        int x1 = 0;
        int y1 = 0;
        int x2 = 0;
        int y2 = 0;
        int width = 0;
        int height = 0;
        
        Rect2 rect = new Rect2();

        if ((a != null) && (b != null))
        {
            int r1 = a.x + a.width;
            int b1 = a.y + a.height;
            int r2 = b.x + b.width;
            int b2 = b.y + b.height;

            x1 = Math.max(a.x, b.x);
            y1 = Math.max(a.y, b.y);
            x2 = Math.min(r1, r2);
            y2 = Math.min(b1, b2);

            // Disjoint rectangles give all zeros. Rectangles that only touch along an edge have x1
            // == x2, which passes this test, so the result is a zero-width rectangle at the shared
            // edge rather than at the origin.
            if ((x1 > x2) || (y1 > y2))
            {
                width = 0;
                height = 0;
                x1 = 0;
                y1 = 0;
            }
            else
            {
                width = x2 - x1;
                height = y2 - y1;
            }
            
            rect.setBounds(x1, y1, width, height);
        }

        return rect;
    }
    
    /**
     * Works like intersection but writes into the supplied rectangle. All reads happen before
     * setBounds, so into may be a or b itself. If any argument is null, into is left untouched.
     */
    public static void intersectInto(Rect2 a, Rect2 b, Rect2 into)
    {
        int x1 = 0;
        int y1 = 0;
        int x2 = 0;
        int y2 = 0;
        int width = 0;
        int height = 0;

        if ((a != null) && (b != null) && (into != null))
        {
            int r1 = a.x + a.width;
            int b1 = a.y + a.height;
            int r2 = b.x + b.width;
            int b2 = b.y + b.height;

            x1 = Math.max(a.x, b.x);
            y1 = Math.max(a.y, b.y);
            x2 = Math.min(r1, r2);
            y2 = Math.min(b1, b2);

            if ((x1 > x2) || (y1 > y2))
            {
                width = 0;
                height = 0;
                x1 = 0;
                y1 = 0;
            }
            else
            {
                width = x2 - x1;
                height = y2 - y1;
            }
            
            into.setBounds(x1, y1, width, height);
        }
    }

    public void clear()
    {
        x = 0;
        y = 0;
        width = 0;
        height = 0;
    }

    /**
     * Grows the rectangle on every side: (10,10,20,20) inflated by 5 becomes (5,5,30,30). A
     * negative value shrinks it, and width or height can go negative.
     */
    public void inflate(int value)
    {
        this.x -= value;
        this.y -= value;
        this.width += value * 2;
        this.height += value * 2;
    }

    public void copyFrom(Rect2 source)
    {
        if (source != null)
        {
            this.x = source.x;
            this.y = source.y;
            this.width = source.width;
            this.height = source.height;
        }
    }

    /**
     * Both ends are inclusive: for (0,0,10,10), the point (10,10) is inside.
     */
    public boolean contains(int cx, int cy)
    {
        return (cx >= this.x) && (cy >= this.y) && (cx - this.x <= this.width) && (cy - this.y <= this.height);
    }

    /**
     * The left and top edges move out by half the margin, using integer division, while the right
     * and bottom edges move out by the full margin. For (0,0,10,10) with mx=4, x is accepted from
     * -2 to 14.
     */
    public boolean containsWithMargin(int cx, int cy, int mx, int my)
    {
        return (cx >= this.x - mx / 2) && (cy >= this.y - my / 2) && (cx - this.x <= this.width + mx)
                && (cy - this.y <= this.height + my);
    }

    public int getRight()
    {
        return this.x + this.width;
    }

    public void setBounds(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Performs the same inclusive test as contains.
     */
    public boolean containsPoint(int px, int py)
    {
        return (px >= this.x) && (py >= this.y) && (px - this.x <= this.width) && (py - this.y <= this.height);
    }

    /**
     * The argument must be non-null.
     */
    public boolean equalsRect(Rect2 a)
    {
        return (this.x == a.x) && (this.y == a.y) && (this.width == a.width) && (this.height == a.height);
    }

    public int getBottom()
    {
        return this.y + this.height;
    }

    /**
     * Edges may coincide, so a rectangle contains itself; the argument must be non-null.
     */
    public boolean containsRect(Rect2 rect)
    {
        return rect.x >= this.x && rect.y >= this.y && rect.x + rect.width <= this.x + this.width
                && rect.y + rect.height <= this.y + this.height;
    }

    /**
     * Behaves like copyFrom; a null source leaves this rectangle unchanged.
     */
    public void assignFrom(Rect2 source)
    {
        if (source != null)
        {
            this.x = source.x;
            this.y = source.y;
            this.width = source.width;
            this.height = source.height;
        }
    }

    @Override
    public String toString()
    {
        // Formats as x,y,width,height with no spaces, e.g. "5,5,30,30".
        return x + "," + y + "," + width + "," + height;
    }
}
