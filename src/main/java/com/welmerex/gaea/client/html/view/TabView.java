package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;

/**
 * A single tab (tag 94) standing on its own, read like one item of a TabBarView: its text, icon,
 * link and bound page. A tap shows the bound page (a BlockView2 named by bindpage) or else opens
 * the link; the tab is drawn highlighted while selected.
 */
public class TabView extends ViewElement {
	private static final int MIN_HEIGHT = AppUtils.dp(48);
	private static final int ICON_SIZE = AppUtils.dp(24);
	private static final int PADDING = AppUtils.dp(4);

	private String text;
	private String href;
	private String target;
	private String bindPage;
	private String iconPath;
	private Drawable icon;
	private TextSize font;

	public TabView(HtmlElement element) {
		super(element);
		AttributeMap attrs = getAttrs();
		text = attrs.getString(251, attrs.getString(233, ""));
		href = attrs.getString(216, "");
		target = attrs.getString(234, "");
		bindPage = attrs.getString(714, "");
		iconPath = attrs.getString(258, "");
		selectedFlag = attrs.getBoolean(232, false);
		disabled = attrs.getBoolean(222, false);
	}

	/**
	 * The tab takes the style width or else the width it is given; it is as tall as its icon over
	 * a line of text plus padding, at least MIN_HEIGHT, unless a style height is set.
	 */
	@Override
	public void onLayout(int width, int height, int styleWidth, int styleHeight, Context context) {
		font = ThemeManager.instance.obtainFontSpec(8, styleSheet.getFontSize(
				AppUtils.scaledFontSize(1.0, isFormMode()), isFormMode()));
		leftOffset = styleWidth > 0 ? styleWidth : width;
		int content = AppUtils.getTextHeight(font) + PADDING * 2;
		if (iconPath.length() > 0) {
			content += ICON_SIZE + PADDING;
		}
		fixedHeight = styleHeight > 0 ? styleHeight : Math.max(MIN_HEIGHT, content);
	}

	@Override
	public int resolveIntValue(int axis, Context context) {
		switch (axis) {
		case 0:
			return leftOffset;
		case 1:
			return fixedHeight;
		}
		return 0;
	}

	@Override
	public void onDraw(Painter painter, Rect2 rect, Context context, SettingsHolder settings) {
		menuOffset.copyFrom(rect);
		if (font == null) {
			font = ThemeManager.instance.obtainFontSpec(8, AppUtils.scaledFontSize(1.0, isFormMode()));
		}
		int background;
		if (focusFlag) {
			background = styleSheet.getPressedColor(ThemeManager.colorSilver, true);
		} else if (selectedFlag) {
			background = styleSheet.getSelectedColor(ThemeManager.colorGray, true);
		} else {
			background = styleSheet.getBackgroundColor(ThemeManager.colorOffWhite, true);
		}
		if (background != 0) {
			painter.drawRect(rect, background, 0, -1.0, Paint.Style.FILL);
		}
		int color = disabled ? ThemeManager.colorSilver : styleSheet.getTextColor(ThemeManager.colorText, false);
		if (iconPath.length() > 0 && icon == null) {
			icon = GaeaMain.screenHolder.getCustomImage2(resolveUrl(iconPath), HtmlPage.getGlobalCounter());
		}
		if (icon == null) {
			painter.drawText(text, color, rect, 50, 50, font, -1);
			return;
		}
		// The icon sits above the text; both are centred in the tab.
		int textHeight = text.length() > 0 ? AppUtils.getTextHeight(font) : 0;
		int gap = text.length() > 0 ? PADDING : 0;
		int top = rect.y + (rect.height - ICON_SIZE - gap - textHeight) / 2;
		Rect2 iconRect = new Rect2(rect.x + (rect.width - ICON_SIZE) / 2, top, ICON_SIZE, ICON_SIZE);
		painter.drawDrawable(icon, painter.getCanvas(), iconRect, this);
		if (textHeight > 0) {
			Rect2 textRect = new Rect2(rect.x, top + ICON_SIZE + gap, rect.width, textHeight);
			painter.drawText(text, color, textRect, 50, 50, font, -1);
		}
	}

	@Override
	public boolean onCanvas(CanvasMessage msg) {
		if (!disabled && !hidden) {
			focusFlag = true;
			markTouchTime();
			notifyPageChange();
		}
		return true;
	}

	/**
	 * A release inside the tab selects it; its bound page is shown, or else its link opened (a
	 * pop menu link is handled there instead).
	 */
	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage msg) {
		if (disabled || !focusFlag) {
			return true;
		}
		focusFlag = false;
		if (isOutOfBounds(msg.x, msg.y) || isInTopLevelNavigation()) {
			notifyPageChange();
			return true;
		}
		selectedFlag = true;
		HtmlPage doc = getDocument();
		ViewElement page = (doc != null && bindPage.length() > 0) ? doc.findElementByName(bindPage) : null;
		if (page instanceof BlockView2) {
			((BlockView2) page).startTransition();
		} else if (href.length() > 0 && doc != null) {
			String url = resolveUrl(href);
			if (!handlePopMenuLink(url)) {
				HtmlAction action = buildUrlItem(url, "", "", AppUtils.parseTarget(target));
				if (action != null) {
					doc.openLink(action, this, false, GaeaMain.getAppContext());
				}
			}
		}
		notifyPageChange();
		return true;
	}

	@Override
	public void release() {
		super.release();
		icon = null;
	}
}
