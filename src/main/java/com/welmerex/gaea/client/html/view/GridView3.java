package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;

import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;

/**
 * Shows a file path on one line: the element's path attribute at first, then the folder chosen
 * in the file browser, which setFilePath hands over. A path too long for the view keeps its end,
 * the part that names the file or folder.
 */
public class GridView3 extends ViewElement {
	public String filePath;
	private TextSize textFont;
	private int viewWidth;
	private final int inset = AppUtils.dp(4);

	public GridView3(HtmlElement e) {
		super(e);
		filePath = getAttrs().getString(267, "");
		value = filePath;
		// the browser's rows find it under this id when a folder opens in place
		registerById(19999, this);
	}

	public void setFilePath(String path) {
		filePath = path == null ? "" : path;
		value = filePath;
		notifyPageChange();
	}

	private TextSize getFont() {
		if (textFont == null) {
			textFont = ThemeManager.instance.obtainFontSpec(styleSheet.getFontWeight(8) | styleSheet.getFontStyle(),
					styleSheet.getFontSize(AppUtils.scaledFontSize(1.0, isFormMode()), isFormMode()));
		}
		return textFont;
	}

	@Override
	public int resolveIntValue(int axis, Context context) {
		if (axis == 0) {
			return viewWidth > 0 ? viewWidth : AppUtils.getScreenWidth();
		} else if (axis == 1) {
			return AppUtils.getTextHeight(getFont()) + inset * 2;
		}
		return 0;
	}

	@Override
	public void onLayout(int width, int height, int x, int y, Context context) {
		viewWidth = width;
		textFont = null;
	}

	@Override
	public void onDraw(Painter painter, Rect2 rect, Context context, SettingsHolder settings) {
		int background = styleSheet.getBackgroundColor(0, true);
		if (background != 0) {
			painter.drawRect(new Rect2(rect), background, 0, -1.0, Paint.Style.FILL);
		}
		String text = filePath;
		if (text == null || text.length() == 0) {
			return;
		}
		TextSize font = getFont();
		int room = rect.width - inset * 2;
		// Leading characters give way first, so the end of the path stays in sight.
		if (room > 0 && painter.measureText(font, text) > room) {
			while (text.length() > 1 && painter.measureText(font, "..." + text) > room) {
				text = text.substring(1);
			}
			text = "..." + text;
		}
		Rect2 textRect = new Rect2(rect.x + inset, rect.y, room, rect.height);
		painter.drawText(text, styleSheet.getTextColor(ThemeManager.colorText, false), textRect, 0, 50, font, -1);
	}
}
