package com.welmerex.gaea.client.html.activity;

import android.view.View;

/**
 * Dismiss {@link PopupWindow} if the close button clicked.
 */

final class DismissClickListener implements View.OnClickListener {
        
    /**
     * {@link PopupWindow} that being processed
     */
    final HandwritingClearPopup popup;
    
    /**
     * @param pop {@link #popup}
     */
    DismissClickListener(HandwritingClearPopup pop){
        popup = pop;
    }
    
    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(android.view.View v) {
        // Any click on the bound view closes the popup.
        popup.dismiss();
    }
}
