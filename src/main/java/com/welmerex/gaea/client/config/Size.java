package com.welmerex.gaea.client.config;

/**
 * Mutable integer width and height.
 */
public class Size {
    public int width = 0;

    public int height = 0;

    public Size() {
    }

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * A null source leaves the current value unchanged.
     */
    public void set(Size src) {
        if (src != null) {
            width = src.width;
            height = src.height;
        }
    }
}
