package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;

import com.welmerex.gaea.client.config.Colors;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;

/**
 * The page's title bar (the title node the page puts first in its root): a bar of the global
 * header height with the page title in the middle, shown while the page is auto-sized. The
 * title is the page's: the head's title tag and HtmlPage.setTitle set it.
 */
public class EmbedView extends ViewElement {

	public EmbedView(HtmlElement e) {
		super(e);
	}

	/** True when the title bar shows and takes the header height. */
	public boolean isHeader() {
		HtmlPage page = getDocument();
		return page != null && page.isAutoSize;
	}

	/** Shows the title the page has just been given. */
	public void setTitle(String text) {
		notifyPageChange();
	}

	@Override
	public void onMeasure(Point3 size, Context context) {
		leftOffset = size.x;
		fixedHeight = isHeader() ? GlobalConfig.getInstance().headerHeight : size.y;
	}

	@Override
	public int resolveIntValue(int type, Context context) {
		return type == 0 ? leftOffset : fixedHeight;
	}

	@Override
	public void onDraw(Painter painter, Rect2 rect, Context context, SettingsHolder settings) {
		if (!isHeader() || rect.height <= 0) {
			return;
		}
		painter.drawRect(rect, styleSheet.getTitleBackgroundColor(Colors.colorBackground, false), 0, 0,
				Paint.Style.FILL);
		painter.drawText(getDocument().title, styleSheet.getTitleColor(Colors.TEXT_COLOR, false), rect, 50, 50,
				new TextSize(0, styleSheet.getTitleFontSize(AppUtils.scaledFontSize(1.0, isFormMode()))), -1);
	}
}
