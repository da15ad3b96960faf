/*
 * Size settings for a view. The limits are scaled with AppUtils.dp once, in the static block,
 * before any instance exists. New instances start at minSpacing, minSize and defaultLineWidth.
 * setSize clamps its input into the range minSize to maxSize, setSpacing ignores values below
 * minSpacing, and setLineWidth accepts any value.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.image.AppUtils;

public class ViewSizeConfig {

    public static int minSize;
    public static int maxSize;
    public static int defaultColumns;
    public static int defaultLineWidth;
    public static int defaultRows;
    public static int defaultFontSize;
    public static int minSpacing;
    public static int defaultRadius;
    public static int largeSize;

    static {
        minSize = AppUtils.dp(6);
        maxSize = AppUtils.dp(20);
        minSpacing = AppUtils.dp(14);
        largeSize = AppUtils.dp(32);
        defaultColumns = 3;
        defaultRows = 11;
        defaultFontSize = 12;
        defaultLineWidth = AppUtils.dp(1);
        defaultRadius = AppUtils.dp(16);
    }
    
    public int spacing = minSpacing;

    public int size = minSize;

    public int lineWidth = defaultLineWidth;
    
    public int getLineWidth() {
        return this.lineWidth;
    }

    public void setSpacing(int twConfig) {
        if (twConfig >= minSpacing) {
            this.spacing = twConfig;
        }
    }

    public int getSpacing() {
        return this.spacing;
    }

    public void setSize(int twConfig) {
        // Example with limits 12 and 40: 50 becomes 40, any value up to 12 becomes 12, and 30
        // stays 30.
        if (twConfig > maxSize) {
            this.size = maxSize;
        } else if (twConfig <= minSize) {
            this.size = minSize;
        } else {
            this.size = twConfig;
        }
    }

    public int getSize() {
        return this.size;
    }

    public void setLineWidth(int twConfig) {
        this.lineWidth = twConfig;
    }

    /**
     * Returns the static default, not the lineWidth set through setLineWidth.
     */
    public int getBorderWidth() {
        return defaultLineWidth;
    }

    public int getRadius() {
        return defaultRadius;
    }

    public int getLargeSize() {
        return largeSize;
    }
}
