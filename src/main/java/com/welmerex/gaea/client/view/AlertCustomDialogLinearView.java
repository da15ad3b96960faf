/*
 * LinearLayout whose background is painted by a ConfirmDialog just before its children are drawn.
 */
package com.welmerex.gaea.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.html.activity.ConfirmDialog;

public class AlertCustomDialogLinearView extends LinearLayout {
    private ConfirmDialog panel;

    public AlertCustomDialogLinearView(Context paramContext) {
        super(paramContext);
    }

    public AlertCustomDialogLinearView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    protected void dispatchDraw(Canvas canvas) {
        // panel is assigned only in setAttribute, so that call has to come before the first draw
        // or this line dereferences null.
        this.panel.drawBackground(canvas);
        super.dispatchDraw(canvas);
    }

    public void setAttribute(AlertType paramAlertType, String str, String paramString, ConfirmDialog paramAlertDialog) {
        this.panel = paramAlertDialog;
    }
}
