package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.config.Colors;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;

/**
 * The page's canvas layer (tag 28): laid out at the width of the page and drawn by the root block
 * over everything else. It paints its background color at its opacity, its background image
 * (or src) kept to its proportions and centred, and its value as text in the middle.
 */
public class CanvasView extends ViewElement {

	private Drawable image;
	private TextSize textFont;

	public CanvasView(HtmlElement e) {
		super(e);
		AttributeMap attrs = getAttrs();
		this.name = attrs.getString(200, "");
		this.value = attrs.getString(201, "");
		this.hidden = attrs.getBoolean(215, false);
	}

	@Override
	public void onLayout(int width, int height, int styleWidth, int styleHeight, Context context) {
		leftOffset = styleWidth > 0 ? styleWidth : width;
		fixedHeight = styleHeight > 0 ? styleHeight : computeHeight(false);
	}

	@Override
	public int resolveIntValue(int type, Context context) {
		switch (type) {
		case 0:
			return leftOffset > 0 ? leftOffset : AppUtils.getScreenWidth();
		case 1:
			return fixedHeight > 0 ? fixedHeight : computeHeight(false);
		default:
			return 0;
		}
	}

	@Override
	public void onDraw(Painter painter, Rect2 rect, Context context, SettingsHolder settings) {
		menuOffset.copyFrom(rect);
		if (!focusable) {
			String src = styleSheet.getBackgroundImage(getAttrs().getString(253, ""));
			HtmlPage doc = getDocument();
			if (src.length() > 0 && doc != null) {
				String imagePath = AppUtils.resolveUrl(doc.appId, src, doc.pageToken, doc.pushIdentifier,
						doc.ownerPage);
				image = SystemImageCache.getInstance().getCustomImage2(imagePath, HtmlPage.getGlobalCounter());
			}
			textFont = ThemeManager.instance.obtainFontSpec(styleSheet.getFontStyle(),
					styleSheet.getFontSize(AppUtils.scaledFontSize(1.0, isFormMode()), isFormMode()));
			this.focusable = true;
		}
		double opacity = styleSheet.getOpacity(1.0f);
		int background = styleSheet.getBackgroundColor(0, false);
		if (background != 0) {
			painter.drawRect(rect, background, 0, opacity, Paint.Style.FILL);
		}
		if (image != null) {
			painter.drawDrawable(image, painter.getCanvas(), rect, 1, this);
		}
		if (value != null && value.length() > 0) {
			painter.drawText(value, styleSheet.getTextColor(Colors.textColor, false), rect, 50, 50, textFont, -1);
		}
	}

	@Override
	public void release() {
		image = null;
		super.release();
	}
}
