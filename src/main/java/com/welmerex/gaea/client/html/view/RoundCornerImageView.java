package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welmerex.gaea.client.image.AppUtils;

/**
 * Image view that fills itself with one colour in a rectangle with rounded corners, as a colour
 * swatch; the image, if any, is drawn over it.
 */
public class RoundCornerImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private int color;

	public RoundCornerImageView(Context context) {
		super(context);
	}

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = AppUtils.dp(4);
		bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		paint.setColor(color);
		canvas.drawRoundRect(bounds, radius, radius, paint);
		super.onDraw(canvas);
	}
}
