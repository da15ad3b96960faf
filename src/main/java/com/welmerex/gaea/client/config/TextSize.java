/*
 * Holds a text size together with padding, spacing, an extra value and an enabled flag.
 * defaultFontSize asks the ThemeManager singleton for the index that matches 24. measureTextHeight
 * returns a single line's pixel height for a given size.
 */
package com.welmerex.gaea.client.config;

import android.graphics.Paint;

public class TextSize
{
    public int textSize;
    public int padding = 0;
    public int spacing = 0;
    public int extraValue = 0;
    public boolean enabled = true;
    
    public TextSize()
    {
    }
    
    public TextSize(int hPadding, int size)
    {
        textSize = size;
        padding = hPadding;
    }
    
    public TextSize(int hPadding, int size, int hspacing)
    {
        textSize = size;
        padding = hPadding;
        spacing = hspacing;
    }
    
    public static int defaultFontSize()
    {
        return ThemeManager.getInstance().getFontIndex(24);
    }
    public static int measureTextHeight(int textSize) {
        
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Paint.FontMetrics fm =paint.getFontMetrics();
        // Uses the same height formula as TextLayout.layoutLines, ceil(descent - top + 0.5), but
        // with a fresh default Paint.
        int textHeight = (int)Math.ceil(fm.descent - fm.top + 0.5);
        
        return textHeight;
    }
}
