/*
 * LinearLayout that fills its whole measured area with innerPaint as a square-cornered rectangle
 * before drawing its children. Both default paints get alpha 0 after their colors are set, so the
 * panel shows nothing until setInnerPaint supplies a visible paint.
 */
package com.welmerex.gaea.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TransPanelImage extends LinearLayout {
    private Paint borderPaint;
    private Paint innerPaint;

    public TransPanelImage(Context paramContext) {
        super(paramContext);
        initPaints();
    }

    public TransPanelImage(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        initPaints();
    }

    private void initPaints() {
        this.innerPaint = new Paint();
        this.innerPaint.setARGB(255, 245, 245, 245);
        this.innerPaint.setAntiAlias(true);
        this.innerPaint.setAlpha(0);
        this.borderPaint = new Paint();
        this.borderPaint.setARGB(255, 255, 255, 255);
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setAlpha(0);
    }

    protected void dispatchDraw(Canvas canvas) {
        RectF localRectF = new RectF();
        localRectF.set(0.0F, 0.0F, getMeasuredWidth(), getMeasuredHeight());
        canvas.drawRoundRect(localRectF, 0.0F, 0.0F, this.innerPaint);
        super.dispatchDraw(canvas);
    }

    public void setBorderPaint(Paint paramPaint) {
        this.borderPaint = paramPaint;
    }

    /**
     * The new paint is used from the next draw; nothing here requests one.
     */
    public void setInnerPaint(Paint paramPaint) {
        this.innerPaint = paramPaint;
    }
}
