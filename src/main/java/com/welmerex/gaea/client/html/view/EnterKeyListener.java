/*
 * Closes the screen's soft keyboard when the editor reports the done action, and otherwise does
 * nothing; it never consumes the action.
 */
package com.welmerex.gaea.client.html.view;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.welmerex.gaea.client.image.AppUtils;

final class EnterKeyListener implements TextView.OnEditorActionListener {
    final ScreenView screenView;

    EnterKeyListener(ScreenView screenView) {
        this.screenView = screenView;
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Both comparisons test for IME_ACTION_DONE, whose value is 6.
        if ((actionId == 6) && (actionId == EditorInfo.IME_ACTION_DONE)) {
            AppUtils.closeSoftInput(screenView.page, screenView.page.skipRefresh);
        }
        return false;
    }
}
