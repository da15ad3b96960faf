package com.welmerex.gaea.client.config;

import com.welmerex.gaea.client.core.event.BaseEvent;

/**
 * A window that takes over input while it is shown: the host screen or a view that opens the
 * native editor, a popup or a web view over the page.
 */
public interface ActiveWindow {
    /**
     * View mode of a preview that is drawn on and so is not zoomed.
     */
    int MODE_FIXED = 1;

    /**
     * The kind of window: 100 autocomplete input, 101 text input, 102 scanner input, 103 web
     * view, 56 select popup.
     */
    int getViewType();

    /**
     * Takes a message for the window, such as the editor result (event type 11).
     */
    boolean onEvent(BaseEvent event);

    /**
     * Takes the text the native editor closed with, its extra data and a code.
     */
    void setText(String text, Object data, int code);
}
