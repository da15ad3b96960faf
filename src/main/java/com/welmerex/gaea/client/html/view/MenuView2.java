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

import java.util.ArrayList;

/**
 * Menu bar (tag 62): each menuitem child becomes a cell. The cells stand side by side
 * (MENUBARLAYOUT_H) or one under another (layout="vertical", MENUBARLAYOUT_V), each taking room in
 * proportion to its span, and show their caption, their icon or both (MenuCellType). A tap on a
 * cell selects it and opens its onclick.
 */
public class MenuView2 extends ViewElement {
	/** Cells are at least this tall. */
	private static final int MIN_CELL_HEIGHT = AppUtils.dp(48);
	private static final int ICON_SIZE = AppUtils.dp(24);
	private static final int PADDING = AppUtils.dp(4);

	private MenuBarLayout layout = MenuBarLayout.MENUBARLAYOUT_H;
	/** One MenuCellStyle per menuitem; margin holds the cell's rect inside the bar. */
	private ArrayList cells = new ArrayList();
	private ArrayList icons = new ArrayList();
	private int pressedIndex = -1;
	private TextSize font;

	public MenuView2(HtmlElement element) {
		super(element);
		AttributeMap attrs = getAttrs();
		disabled = attrs.getBoolean(222, false);
		if (attrs.getString(663, "").equalsIgnoreCase("vertical")) {
			layout = MenuBarLayout.MENUBARLAYOUT_V;
		}
		for (int i = 0, count = element.getChildCount(); i < count; i++) {
			AttributeMap itemAttrs = element.getChild(i).getAttributes();
			MenuCellStyle cell = new MenuCellStyle();
			cell.label = itemAttrs.getString(233, "");
			cell.text = itemAttrs.getString(219, "");
			cell.iconPath = itemAttrs.getString(258, "");
			cell.selected = itemAttrs.getBoolean(232, false);
			cell.hidden = itemAttrs.getString(610, "block").equalsIgnoreCase("none");
			cells.add(cell);
			icons.add(null);
		}
	}

	/**
	 * Text only, icon only, or icon with text, from what the cell names.
	 */
	private MenuCellType getCellType(MenuCellStyle cell) {
		if (cell.iconPath.length() == 0) {
			return MenuCellType.MENUCELLTYPE_TEXT;
		}
		return cell.label.length() == 0 ? MenuCellType.MENUCELLTYPE_IMAGE : MenuCellType.MENUCELLTYPE_MIX;
	}

	private int getVisibleSpan() {
		int span = 0;
		for (int i = 0; i < cells.size(); i++) {
			MenuCellStyle cell = (MenuCellStyle) cells.get(i);
			if (!cell.hidden) {
				span += cell.spanCount;
			}
		}
		return span;
	}

	/**
	 * The bar takes the style width or else the width it is given. A cell is as tall as an icon
	 * over a line of text plus padding, at least MIN_CELL_HEIGHT; horizontal cells share the width
	 * by span, vertical ones take the full width each.
	 */
	@Override
	public void onLayout(int width, int height, int styleWidth, int styleHeight, Context context) {
		font = ThemeManager.instance.obtainFontSpec(8, styleSheet.getFontSize(
				AppUtils.scaledFontSize(1.0, isFormMode()), isFormMode()));
		leftOffset = styleWidth > 0 ? styleWidth : width;
		int cellHeight = Math.max(MIN_CELL_HEIGHT, ICON_SIZE + AppUtils.getTextHeight(font) + PADDING * 3);
		int span = getVisibleSpan();
		int x = 0;
		int y = 0;
		for (int i = 0; i < cells.size(); i++) {
			MenuCellStyle cell = (MenuCellStyle) cells.get(i);
			if (cell.hidden || span == 0) {
				cell.margin.setBounds(0, 0, 0, 0);
			} else if (layout == MenuBarLayout.MENUBARLAYOUT_H) {
				// E.g. a 300 px bar with three single-span cells gives 100 px each.
				int w = leftOffset * cell.spanCount / span;
				cell.margin.setBounds(x, 0, w, cellHeight);
				x += w;
			} else {
				cell.margin.setBounds(0, y, leftOffset, cellHeight);
				y += cellHeight;
			}
		}
		fixedHeight = layout == MenuBarLayout.MENUBARLAYOUT_H ? (span > 0 ? cellHeight : 0) : y;
		if (styleHeight > 0) {
			fixedHeight = styleHeight;
		}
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
		int background = styleSheet.getBackgroundColor(ThemeManager.colorOffWhite, true);
		int textColor = styleSheet.getTextColor(ThemeManager.colorText, false);
		int selectedColor = styleSheet.getSelectedColor(ThemeManager.colorGray, true);
		int pressedColor = styleSheet.getPressedColor(ThemeManager.colorSilver, true);
		int lineColor = styleSheet.getLineColor(ThemeManager.colorBorder, false);
		if (background != 0) {
			painter.drawRect(rect, background, 0, -1.0, Paint.Style.FILL);
		}
		for (int i = 0; i < cells.size(); i++) {
			MenuCellStyle cell = (MenuCellStyle) cells.get(i);
			if (cell.hidden || cell.margin.width <= 0 || cell.margin.height <= 0) {
				continue;
			}
			Rect2 cellRect = new Rect2(cell.margin);
			cellRect.x += rect.x;
			cellRect.y += rect.y;
			if (i == pressedIndex) {
				painter.drawRect(cellRect, pressedColor, 0, -1.0, Paint.Style.FILL);
			} else if (cell.selected) {
				painter.drawRect(cellRect, selectedColor, 0, -1.0, Paint.Style.FILL);
			}
			MenuCellType type = getCellType(cell);
			Drawable icon = null;
			if (type != MenuCellType.MENUCELLTYPE_TEXT) {
				icon = (Drawable) icons.get(i);
				if (icon == null) {
					icon = GaeaMain.screenHolder.getCustomImage2(resolveUrl(cell.iconPath),
							HtmlPage.getGlobalCounter());
					icons.set(i, icon);
				}
			}
			int color = disabled ? ThemeManager.colorSilver : textColor;
			if (type == MenuCellType.MENUCELLTYPE_TEXT || icon == null) {
				painter.drawText(cell.label, color, cellRect, 50, 50, font, -1);
			} else if (type == MenuCellType.MENUCELLTYPE_IMAGE) {
				Rect2 iconRect = new Rect2(cellRect.x + (cellRect.width - ICON_SIZE) / 2,
						cellRect.y + (cellRect.height - ICON_SIZE) / 2, ICON_SIZE, ICON_SIZE);
				painter.drawDrawable(icon, painter.getCanvas(), iconRect, this);
			} else {
				// The icon sits above the caption; both are centred in the cell.
				int textHeight = AppUtils.getTextHeight(font);
				int top = cellRect.y + (cellRect.height - ICON_SIZE - PADDING - textHeight) / 2;
				Rect2 iconRect = new Rect2(cellRect.x + (cellRect.width - ICON_SIZE) / 2, top,
						ICON_SIZE, ICON_SIZE);
				painter.drawDrawable(icon, painter.getCanvas(), iconRect, this);
				Rect2 textRect = new Rect2(cellRect.x, top + ICON_SIZE + PADDING, cellRect.width, textHeight);
				painter.drawText(cell.label, color, textRect, 50, 50, font, -1);
			}
			// A separator follows every cell but the last.
			if (i < cells.size() - 1) {
				if (layout == MenuBarLayout.MENUBARLAYOUT_H) {
					painter.drawLine(cellRect.getRight(), cellRect.y + PADDING, cellRect.getRight(),
							cellRect.getBottom() - PADDING, lineColor, 1);
				} else {
					painter.drawLine(cellRect.x, cellRect.getBottom(), cellRect.getRight(), cellRect.getBottom(),
							lineColor, 1);
				}
			}
		}
	}

	private int findCell(int x, int y) {
		for (int i = 0; i < cells.size(); i++) {
			MenuCellStyle cell = (MenuCellStyle) cells.get(i);
			if (!cell.hidden && cell.margin.contains(x, y)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The touch point is in the message's width and height, relative to the bar.
	 */
	@Override
	public boolean onCanvas(CanvasMessage msg) {
		if (disabled || hidden) {
			return true;
		}
		focusFlag = true;
		pressedIndex = findCell(msg.width, msg.height);
		markTouchTime();
		notifyPageChange();
		return true;
	}

	/**
	 * A release over the pressed cell selects it alone and opens its onclick; a pop menu link is
	 * handled there instead of being opened as a page.
	 */
	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage msg) {
		int pressed = pressedIndex;
		pressedIndex = -1;
		if (disabled || !focusFlag) {
			return true;
		}
		focusFlag = false;
		if (pressed < 0 || findCell(msg.x, msg.y) != pressed || isInTopLevelNavigation()) {
			notifyPageChange();
			return true;
		}
		for (int i = 0; i < cells.size(); i++) {
			((MenuCellStyle) cells.get(i)).selected = i == pressed;
		}
		notifyPageChange();
		MenuCellStyle cell = (MenuCellStyle) cells.get(pressed);
		if (cell.text.length() > 0) {
			String href = resolveUrl(cell.text);
			if (!handlePopMenuLink(href)) {
				HtmlAction action = buildUrlItem(href, "", "", (short) -1);
				HtmlPage doc = getDocument();
				if (action != null && doc != null) {
					doc.openLink(action, this, false, GaeaMain.getAppContext());
				}
			}
		}
		return true;
	}

	@Override
	public void release() {
		super.release();
		icons.clear();
		cells.clear();
	}
}
