/*
 * Sets the confirm button label to the localized finish text followed by the count in parentheses,
 * so three selected photos append "(3)".
 */
package com.welmerex.gaea.client.html.activity.photoupload;

import com.welmerex.gaea.client.config.ThemeManager;

/** 图片选择变化监听器 */
final class GridSelectionListener implements SelectionListener {
    
    final ImageGridActivity activity;
    
    GridSelectionListener(ImageGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelectionChanged(int count) {
        activity.confirmButton.setText(ThemeManager.localizeText("exmobi_finish", activity) + 
                "(" + count + ")");
    }
    
}
