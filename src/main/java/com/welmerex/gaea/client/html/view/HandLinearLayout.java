/*
 * Clips its children to a rounded rectangle the size of the layout, with 10-pixel corners. It
 * fills that area with a translucent dark grey, alpha 178 of 255.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class HandLinearLayout extends LinearLayout {

	public HandLinearLayout(Context context) {
		super(context);
	}

	public HandLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void dispatchDraw(Canvas canvas) {
		Path path = new Path();
		int w = getWidth();
		int h = getHeight();
		// 外边框跟随外容器
		path.addRoundRect(new RectF(0f, 0f, w, h), 10, 10, Path.Direction.CW);
		canvas.clipPath(path);
		// 画布背景设置
		canvas.drawColor(Color.argb(178, 64, 64, 64));
		// Children are drawn after the clip and fill, so they appear on the grey and are cut at
		// the rounded corners.
		super.dispatchDraw(canvas);
	}
}
