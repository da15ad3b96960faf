/*
 * LinearLayout that paints a rounded rectangle behind its children with a fill color and, when
 * borderWidth is above 0, a stroked outline. setAttribute stores the fill color, ratio, corner
 * radius, border width and border color and rebuilds the paints, so it must run before the first
 * draw, which otherwise has no fill paint.
 */
package com.welmerex.gaea.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ToastLinearView extends LinearLayout
{
  public int borderWidth;
  private int borderColor;
  private Paint borderPaint;
  public int cornerRadius;
  private int fillColor;
  private Paint fillPaint;
  public double ratio;

  public ToastLinearView(Context paramContext)
  {
    super(paramContext);
  }

  public ToastLinearView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }

  private void initPaints()
  {
    this.fillPaint = new Paint();
    this.fillPaint.setAntiAlias(true);
    this.fillPaint.setDither(true);
    this.fillPaint.setColor(this.fillColor);
    this.fillPaint.setStyle(Paint.Style.FILL);
    // No border paint is made for a width of 0 or less, matching the check in dispatchDraw.
    if (this.borderWidth > 0)
    {
      this.borderPaint = new Paint();
      this.borderPaint.setStyle(Paint.Style.STROKE);
      this.borderPaint.setColor(this.borderColor);
      this.borderPaint.setAntiAlias(true);
      this.borderPaint.setStrokeWidth(this.borderWidth);
    }
  }

  protected void dispatchDraw(Canvas paramCanvas)
  {
    RectF localRectF = new RectF();
    // The border width is inset equally on every side,
    // e.g. width 200 and border 4 gives a rect from 4 to 196.
    localRectF.set(this.borderWidth, this.borderWidth, getMeasuredWidth() - this.borderWidth, getMeasuredHeight() - this.borderWidth);
    // Fill and outline share the inset rect, so the stroke is centred on the fill's edge.
    paramCanvas.drawRoundRect(localRectF, this.cornerRadius, this.cornerRadius, this.fillPaint);
    if (this.borderWidth > 0)
      paramCanvas.drawRoundRect(localRectF, this.cornerRadius, this.cornerRadius, this.borderPaint);
    super.dispatchDraw(paramCanvas);
  }

  public void setAttribute(int paramInt1, double paramDouble, int paramInt2, int paramInt3, int paramInt4)
  {
    this.fillColor = paramInt1;
    this.ratio = paramDouble;
    this.cornerRadius = paramInt2;
    this.borderWidth = paramInt3;
    this.borderColor = paramInt4;
    initPaints();
  }

  /**
   * A paint set here is drawn only while borderWidth is above 0, and the next setAttribute
   * replaces it when the width is positive.
   */
  public void setBorderPaint(Paint paramPaint)
  {
    this.borderPaint = paramPaint;
  }
}
