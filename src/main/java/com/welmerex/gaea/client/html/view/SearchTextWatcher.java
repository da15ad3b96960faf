/*
 * Forwards text edits from the screen's input field to the active window when that window is an
 * autocomplete view (type 100) or a text input (type 101). The new text is sent as a title message
 * and the view is refreshed. The last text is kept in the screen's inputText, and an edit that
 * leaves it unchanged is not forwarded.
 */
package com.welmerex.gaea.client.html.view;

import android.text.Editable;
import android.text.TextWatcher;

import com.welmerex.gaea.client.core.event.TitleMessage;

final class SearchTextWatcher implements TextWatcher {
    final ScreenView screenView;

    SearchTextWatcher(ScreenView screenView) {
        this.screenView = screenView;
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        TitleMessage evt = new TitleMessage();
        evt.title = s.toString();

        boolean changed = true;
        // inputText must be non-null here. For example, with inputText ab, an edit whose text is
        // ab sets changed to false and updates no view, though inputText is still overwritten.
        if (screenView.inputText.equals(evt.title))
            changed = false;
        screenView.inputText = evt.title;

        if (screenView.activeWindow != null) {
            if ((screenView.activeWindow.getViewType() == 100) && changed) {
                AutoCompleteTextView view = (AutoCompleteTextView) screenView.activeWindow;

                view.updateText(evt);
                view.refresh();
            } else if ((screenView.activeWindow.getViewType() == 101) && changed) {
                TextInputView2 view = (TextInputView2) screenView.activeWindow;

                view.updateText(evt);
                view.refresh();
            }

        }
    }
}
