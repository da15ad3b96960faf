/*
 * RelativeLayout that, on every size change, writes the display height minus its new height minus
 * its global top offset into two GlobalConfig fields, and keeps the new width and height.
 */
package com.welmerex.gaea.client.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.welmerex.gaea.client.config.GlobalConfig;

public class CustomFrame extends RelativeLayout {
    private Context context;
    private int lastHeight = 0;
    private int lastWidth = 0;

    public CustomFrame(Context paramContext) {
        super(paramContext);
        this.context = paramContext;
    }

    public CustomFrame(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        this.context = paramContext;
    }

    public CustomFrame(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        this.context = paramContext;
    }

    protected void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        Object localObject = new Rect();
        Point localPoint = new Point();
        if ((getGlobalVisibleRect((Rect) localObject, localPoint)) && (localPoint.y > 0)) ;
        this.lastWidth = paramInt1;
        this.lastHeight = paramInt2;
        int i = this.context.getResources().getDisplayMetrics().heightPixels;
        // For example, a display 1920 pixels tall, a new height of 1600 and a top offset of 75
        // give 1920 - 1600 - 75 = 245, and the same value goes to both fields.
        GlobalConfig.customCameraFlag = (i - paramInt2 - localPoint.y);
        GlobalConfig.saveAlbumFlag = (i - paramInt2 - localPoint.y);
        super.onSizeChanged(paramInt1, paramInt2, paramInt3, paramInt4);
    }
}
