/*
 * Handles editor actions for the screen's input. On the done action (6, IME_ACTION_DONE) it closes
 * the soft keyboard, and when the active window is a text input (type 101) it tells that view that
 * editing is done.
 */
package com.welmerex.gaea.client.html.view;

import android.view.KeyEvent;
import android.widget.TextView;

import com.welmerex.gaea.client.config.ActiveWindow;
import com.welmerex.gaea.client.image.AppUtils;

final class EditorActionListener implements TextView.OnEditorActionListener {
    final ScreenView screenView;

    EditorActionListener(ScreenView screenView) {
        this.screenView = screenView;
    }

    public boolean onEditorAction(TextView v, int actionId,
            KeyEvent event) {
        ActiveWindow inputView = screenView.activeWindow;
        if (actionId == 6) {
            AppUtils.closeSoftInput(screenView.page, screenView.page.skipRefresh);
        }
        if ((inputView != null) && (inputView.getViewType() == 101)) {
            TextInputView2 textInputView = (TextInputView2) inputView;
            textInputView.onEditorDone();
        }

        // Returning false lets the TextView carry on with its default action handling.
        return false;
    }
}
