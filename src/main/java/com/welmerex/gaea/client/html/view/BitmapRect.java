package com.welmerex.gaea.client.html.view;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * A bitmap together with its bounds rect.
 */
public class BitmapRect {
    /**
     * Optional bitmap paired with its bounds; bounds is created up front so callers can fill it in
     * directly.
     */
    public Bitmap bitmap;
    public Rect bounds = new Rect();
}
