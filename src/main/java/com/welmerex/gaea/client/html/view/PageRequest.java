package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;

import com.welmerex.gaea.client.config.Colors;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;

/**
 * The page bar of a paged view: one line telling the current page and the page count (attributes
 * currentpage and pagecount). Views laid out under it take its height off their own.
 */
public class PageRequest extends ViewElement {

	/** Height of the page bar laid out last. */
	private static int barHeight = AppUtils.dp(40);

	private int pageCount;
	private int currentPage;

	public PageRequest(HtmlElement e) {
		super(e);
		pageCount = getAttrs().getInt(249, 1);
		currentPage = getAttrs().getInt(250, 1);
	}

	/** Height of the page bar laid out last. */
	public static int getPageBarHeight() {
		return barHeight;
	}

	@Override
	public void onLayout(int width, int height, int styleWidth, int styleHeight, Context context) {
		leftOffset = styleWidth > 0 ? styleWidth : width;
		fixedHeight = styleHeight > 0 ? styleHeight : AppUtils.dp(40);
		barHeight = fixedHeight;
	}

	@Override
	public int resolveIntValue(int type, Context context) {
		return type == 0 ? leftOffset : fixedHeight;
	}

	@Override
	public void onDraw(Painter painter, Rect2 rect, Context context, SettingsHolder settings) {
		painter.drawRect(rect, styleSheet.getBackgroundColor(Colors.colorBackground, false), 0, 0,
				Paint.Style.FILL);
		painter.drawText(currentPage + "/" + pageCount, styleSheet.getTextColor(GlobalConfig.getInstance().getTextColor(), true),
				rect, 50, 50, new TextSize(0, styleSheet.getFontSize(AppUtils.scaledFontSize(1.0, isFormMode()), true)), -1);
	}
}
