package com.welmerex.gaea.client.config;

/**
 * Shared colour values (ARGB) and the marker values views start their style fields with.
 */
public class Colors {
    /**
     * Marks a value as not set, so it can be told from a set zero.
     */
    public static final int UNSET = -1;

    /**
     * The default for mode, alignment and style codes.
     */
    public static final int DEFAULT = 0;

    public static final int defaultState = 0;

    public static final int DEFAULT_FONT = 0;

    public static final int transparent = 0x00000000;

    public static final int defaultColor = 0xFF000000;

    public static final int DEFAULT_TEXT = 0xFF333333;

    public static final int DEFAULT_TEXT_COLOR = 0xFF333333;

    public static final int TEXT_COLOR = 0xFF333333;

    public static final int textColor = 0xFF333333;

    public static final int colorText = 0xFF333333;

    public static final int defaultText = 0xFF333333;

    public static final int DEFAULT_FOREGROUND = 0xFF333333;

    public static final int disabledColor = 0xFFAAAAAA;

    public static final int PLACEHOLDER = 0xFF999999;

    public static final int BACKGROUND = 0xFFFFFFFF;

    public static final int BACKGROUND_COLOR = 0xFFFFFFFF;

    public static final int DEFAULT_BACKGROUND = 0xFFFFFFFF;

    public static final int backgroundColor = 0xFFFFFFFF;

    public static final int defaultBackgroundColor = 0xFFFFFFFF;

    public static final int colorBackground = 0xFFF3F3F3;

    public static final int pressedBackground = 0xFFDDDDDD;

    public static final int highlightColor = 0xFFDDDDDD;

    public static final int selectedColor = 0xFFFF8800;

    public static final int focusColor = 0xFFFF8800;

    public static final int DEFAULT_FOCUS = 0xFFFF8800;

    public static final int defaultLineColor = 0xFF3385FF;

    public static final int defaultStrokeColor = 0xFF000000;

    public static final int defaultBorder = 0xFFDDDDDD;

    /**
     * Scroll bar thumb: half-transparent grey.
     */
    public static final int SCROLLBAR = 0x80666666;
}
