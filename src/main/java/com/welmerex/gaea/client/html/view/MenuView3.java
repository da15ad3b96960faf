/*
 * Draws a vertical popup menu whose rows come from the element's children, and turns taps into
 * actions. attachToParent builds the MenuItemInfo list, onLayout positions the rows and sums their
 * heights, and onDraw paints the background, highlights, text, a selection icon and separators.
 * Touch spans three calls: onCanvas marks the pressed row and sets focusFlag, onRange sets
 * pressedFlag, and onCanvasUpdate acts on release only when focusFlag is set and pressedFlag is
 * not. Acting dispatches an HtmlDocMessage, tells the page's parent view the chosen index and
 * follows the row's href if it has one.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.HtmlDocMessage;
import com.welmerex.gaea.client.core.event.ListMessage;
import com.welmerex.gaea.client.core.event.RangeMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.core.event.ViewUpdateMessage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;

import java.util.ArrayList;

public class MenuView3 extends ViewElement {
	/**
	 * One MenuItemInfo per child element, in document order; nested children go into each item's
	 * subItems, not into this list.
	 */
	private ArrayList items = new ArrayList();

	/**
	 * 
	 * 窗口边界
	 */
	private Rect2 windowBounds = new Rect2();

	/**
	 * Horizontal inset applied to each side of the background in onDraw.
	 */
	private int padding;

	/**
	 * Starts as 6 on pad devices and 4 otherwise, then goes through AppUtils.parseInt on attribute
	 * 766 with that value as the fallback.
	 */
	private int rowHeight;

	/**
	 * Passed to AppUtils.layoutMenuItems, and selects which drawText overload onDraw uses.
	 */
	private boolean compact;

	/**
	 * -1 means no row is selected; draw skips the selection fill and icon, but onCanvasUpdate reads
	 * items.get(selectedIndex) and needs a valid index.
	 */
	private int selectedIndex = -1;

	/**
	 * Selection icon, resolved once on the first draw and drawn only on the selected row, and only
	 * when its drawable is non-null.
	 */
	public IconState imageState;

	/**
	 * Copied from the page's buttonTextColor on the first draw and passed to fillRoundRect on
	 * every draw.
	 */
	private int itemHeight;

	/**
	 * 按钮文本前颜色
	 */
	private int textColor10;

	/**
	 * 按钮边框颜色
	 */
	private int separatorColor;

	/**
	 * 按钮点击后的颜色
	 */
	private int highlightColor;

	/**
	 * 选择项的颜色
	 */
	private int selectedColor;

	/**
	 * readAttributes runs last so attribute values override the device defaults set above.
	 */
	public MenuView3(HtmlElement tagNode) {
		super(tagNode);
		this.padding = AppUtils.scaleSize(2);
		this.rowHeight = GlobalConfig.getInstance().getDeviceType()
				.equalsIgnoreCase("pad") ? 6 : 4;
		this.compact = false;
		readAttributes();
	}

	/**
	 * Requires a valid selectedIndex, and does nothing for a disabled row. Otherwise both paths
	 * dispatch an HtmlDocMessage (marked visible when the page has a custom rect) and send the
	 * parent view a ListMessage with the chosen index. A row with a non-empty href then also opens
	 * a link built from href, linkTitle, linkText and the parsed target.
	 */
	private void openSelectedItem() {
		MenuItemInfo item = (MenuItemInfo) items.get(selectedIndex);
		if (!item.disabled) {
			HtmlPage page = getDocument();

			Context context = GaeaMain.getAppContext();
			if (item.href.length() <= 0) {
				HtmlDocMessage event = new HtmlDocMessage();
				if (page.hasCustomRect) {
					event.visible = true;
				}
				EventDispatcher.getInstance().dispatch(0, event, context);
				ViewElement parent = (ViewElement) page.parentElement;
				if (parent != null) {
					ListMessage listevent = new ListMessage();
					listevent.index = selectedIndex;
					parent.handleEvent(listevent, context);
				}
			} else {
				HtmlDocMessage event = new HtmlDocMessage();
				if (page.hasCustomRect) {
					event.visible = true;
				}
				EventDispatcher.getInstance().dispatch(0, event, context);
				ViewElement parent = (ViewElement) page.parentElement;
				if (parent != null) {
					ListMessage listevent = new ListMessage();
					listevent.index = selectedIndex;
					parent.handleEvent(listevent, context);
				}

				String href = buildLinkUrl(item.href, item.linkTitle);

				short target = AppUtils.parseTarget(item.target);

				HtmlAction link = buildUrlItem(href, item.linkText, item.linkTitle, target);
				page.openLink(link, this, false, context);
			}
		}
	}

	/**
	 * Axis 0 returns the width cached by onLayout and axis 1 the summed row height; any other
	 * axis returns 0.
	 */
	@Override
	public int resolveIntValue(int axis, Context context) {
		int extent = 0;
		switch (axis) {
		case 0:
			extent = this.leftOffset;
			break;
		case 1:
			extent = this.fixedHeight;
			break;
		}
		return extent;
	}

	/**
	 * leftOffset becomes the page's current rect width when the page has a custom rect, and 0
	 * otherwise. fixedHeight is the sum of every row's bounds.height after layoutMenuItems runs:
	 * three 40-pixel rows give 120, and an empty menu gives 0.
	 */
	@Override
	public void onLayout(int x, int y, int parentWidth, int parentHeight,
			Context context) {
		MenuItemInfo ppimg;

		HtmlPage root = getDocument();
		this.leftOffset = 0;
		if (root.hasCustomRect == true) {
			this.leftOffset = root.currentRect.width;
		}
		AppUtils.layoutMenuItems(x, items, this.compact, true);
		this.fixedHeight = 0;
		for (int i = 0; i < items.size(); i++) {
			ppimg = (MenuItemInfo) items.get(i);
			this.fixedHeight += ppimg.bounds.height;
		}
	}

	@Override
	public void onDraw(Painter painter, Rect2 rect, Context context,
			SettingsHolder viewDraw) {
		int top = 0;
		int left = 0;
		int lastX = 0;
		int lastY = 0;

		int yOffset;

		this.windowBounds.copyFrom(rect);
		this.menuOffset.copyFrom(rect);

		// Page colors and the selection icon are captured only on the first draw; focusable marks
		// that this step has run.
		if (this.focusable == false) {
			HtmlPage root = getDocument();
			this.itemHeight = root.buttonTextColor;
			this.textColor10 = root.borderWidth;
			this.separatorColor = root.textColor;
			this.defaultFontSize = root.fontSize;
			this.highlightColor = root.focusColor;
			this.selectedColor = root.buttonColor;

			Rect2 clientRect = new Rect2();
			fillOffsets(clientRect);

			yOffset = 0;
			// If the selected row's bottom lies below the client area, the row's own y is posted
			// in a ViewUpdateMessage. With a client area from 0 to 400 and a 40-high row at y 380,
			// 380 > 360, so 380 is posted. A row at y 0 never posts, since only a positive offset
			// is sent.
			if (selectedIndex >= 0) {
				MenuItemInfo ppimg = (MenuItemInfo) items
						.get(selectedIndex);
				if (ppimg != null) {
					Rect2 bounds = new Rect2(ppimg.bounds);
					bounds.x += rect.x;
					bounds.y += rect.y;
					if (bounds.y > (clientRect.y + clientRect.height - bounds.height)) {
						yOffset = ppimg.bounds.y;
					}
				}
			}

			if (yOffset > 0) {
				ViewUpdateMessage event = new ViewUpdateMessage();
				event.depth = 2;
				event.kind = yOffset;
				event.htmlNode = root;
				AppUtils.handler.post(new SendMessageRunnable(this, event));
			}
			SystemImageCache sysimg = GaeaMain.screenHolder;
			if (imageState == null) {
				imageState = new IconState();
			}

			AppUtils.loadIcon(root.fontName,
					this.imageState, this,
					SystemImage.SYSTEM_IMAGE_OPTION_SELECTED);

			// System icons come from the image cache by system path. Otherwise a custom path is
			// loaded unless isNone is set, which leaves the drawable as it was.
			if (imageState.isSystem) {
				imageState.drawable = sysimg.getSystemImage(
						imageState.systemPath, HtmlPage.getGlobalCounter());
			} else {
				if (!imageState.isNone) {
					imageState.drawable = sysimg.getCustomImage2(
							imageState.path, HtmlPage.getGlobalCounter());
				}
			}

			this.focusable = true;
		}
		// windowBounds was copied from rect above, so the padding inset is applied afresh on each
		// draw instead of accumulating: padding 3 on a 300-wide rect at x 0 gives x 3 and width
		// 294.
		yOffset = this.itemHeight;
		this.windowBounds.width -= 2 * this.padding;
		this.windowBounds.x += this.padding;
		painter.fillRoundRect(this.windowBounds, this.getDocument().backgroundColor, 0, yOffset,
				Painter.CORNERS_ALL, Paint.Style.FILL);

		Rect2 bounds = new Rect2();
		Rect2 clientRect;
		TextSize fnt = new TextSize(8,
				ThemeManager.getInstance().getFontIndex(20));
		MenuItemInfo ppimg;
		// Rows are offset by rect's origin and skipped when they miss the visible area, which is
		// rect intersected with the painter clip.
		clientRect = Rect2.intersection(painter.getClip(), rect);
		int j;
		for (j = 0; j < items.size(); j++) {
			ppimg = (MenuItemInfo) items.get(j);
			Rect2 bounds3 = new Rect2(ppimg.bounds);
			bounds3.x += rect.x;
			bounds3.y += rect.y;

			Rect2 clipRect = Rect2.intersection(bounds3, clientRect);
			if (clipRect.width <= 0 || clipRect.height <= 0) {
				continue;
			}

			// The pressed fill needs a non-zero highlight color. It starts defaultFontSize below
			// the row top, the same value used as the separator line width.
			if (this.highlightColor != 0 && ppimg.pressed == true) {
				Rect2 fill = new Rect2(bounds3);
				fill.y = fill.y + this.defaultFontSize;
				fill.height = fill.height - this.defaultFontSize;
				painter
						.drawRect(fill, this.highlightColor, 0,
								0, Paint.Style.FILL);
			}
			bounds.copyFrom(ppimg.textBounds);
			bounds.x += rect.x;
			bounds.y += rect.y;
			// Pressed rows take the page's buttonTextColor for their text, and other rows its
			// borderWidth value.
			if (ppimg.pressed) {
				textColor10 = getDocument().buttonTextColor;
			} else {
				textColor10 = getDocument().borderWidth;
			}
			// Both branches draw the same things and differ only in the drawText overload.
			// Disabled rows are drawn in silver with no fill or icon. The selected row gets the
			// selected-color fill when not pressed, plus the selection icon at its iconBounds.
			if (compact) {
				if (ppimg.disabled) {
					painter.drawText(ppimg.title,
							ThemeManager.colorSilver, bounds, 0, 50,
							fnt, -1, null);
				} else {
					if (j == selectedIndex) {
						if (ppimg.pressed == false) {
							Rect2 fill = new Rect2(bounds3);
							fill.y = fill.y + this.defaultFontSize;
							fill.height = fill.height - this.defaultFontSize;
							painter.drawRect(fill, this.selectedColor,
									0, 0, Paint.Style.FILL);
						}
					}
					painter.drawText(ppimg.title, this.textColor10,
							bounds, 0, 50, fnt, -1, null);

					if (j == selectedIndex) {
						Rect2 iconRect = new Rect2(ppimg.iconBounds);
						iconRect.x += rect.x;
						iconRect.y += rect.y;
						if (imageState != null && imageState.drawable != null) {
							painter.drawDrawable(imageState.drawable, painter.getCanvas(),
									iconRect, this);
						}
					}
				}
			} else {
				if (ppimg.disabled) {
					painter.drawText(ppimg.title,
							ThemeManager.colorSilver, bounds, 0, 50,
							fnt, -1);
				} else {
					if (j == selectedIndex) {
						if (ppimg.pressed == false) {
							Rect2 fill = new Rect2(bounds3);
							fill.y = fill.y + this.defaultFontSize;
							fill.height = fill.height - this.defaultFontSize;
							painter.drawRect(fill, this.selectedColor,
									0, 0, Paint.Style.FILL);
						}
					}
					painter.drawText(ppimg.title, this.textColor10,
							bounds, 0, 50, fnt, -1);

					if (j == selectedIndex) {
						Rect2 iconRect = new Rect2(ppimg.iconBounds);
						iconRect.x += rect.x;
						iconRect.y += rect.y;
						if (imageState != null && imageState.drawable != null) {
							painter.drawDrawable(imageState.drawable, painter.getCanvas(),
									iconRect, this);
						}
					}
				}
			}
			// Every row except the last gets a line along its bottom edge.
			if (j != (items.size() - 1)) {
				left = bounds3.x;
				top = bounds3.y + bounds3.height;
				lastX = bounds3.x + bounds3.width;
				lastY = top;
				painter.drawLine(left, top, lastX, lastY,
						this.separatorColor, this.defaultFontSize);
			}
			bounds3.y = bounds3.getBottom() + this.defaultFontSize;
			bounds.y = bounds3.y;

		}
	}

	/**
	 * Builds the row list once the element is attached. Each child element becomes a MenuItemInfo
	 * with default method get and default target _blank, and its own children become subItems.
	 * When several children are marked selected, the last one sets selectedIndex.
	 */
	@Override
	public void attachToParent(ViewElement parent, Context context) {
		int count, subCount, j;
		MenuItemInfo item;
		HtmlElement elt;

		super.attachToParent(parent, context);

		count = this.elementSource.getChildCount();

		if (count > 0) {
			for (int i = 0; i < count; i++) {
				item = new MenuItemInfo();
				elt = this.elementSource.getChild(i);
				item.id = elt.attributes.getString(201, "");
				item.title = elt.attributes.getString(233, "");
				item.selected = elt.attributes.getBoolean(232, false);
				item.disabled = elt.attributes.getBoolean(222, false);
				item.href = elt.attributes.getString(219, "");
				item.method = elt.attributes.getString(224, "get");
				item.target = elt.attributes.getString(234, "_blank");
				item.linkTitle = elt.attributes.getString(287, "");
				item.linkText = elt.attributes.getString(357, "");
				subCount = elt.getChildCount();

				for (j = 0; j < subCount; j++) {
					HtmlElement subElt = elt.getChild(j);
					MenuItemInfo subItem = new MenuItemInfo();
					subItem.id = subElt.attributes.getString(201, "");
					subItem.title = subElt.attributes.getString(233, "");
					subItem.href = subElt.attributes.getString(219, "");
					subItem.method = subElt.attributes.getString(224, "get");
					subItem.target = subElt.attributes.getString(234,
							"_blank");
					subItem.linkTitle = elt.attributes.getString(287, "");
					subItem.linkText = elt.attributes.getString(357, "");
					subItem.selected = subElt.attributes.getBoolean(232, false);
					subItem.disabled = subElt.attributes.getBoolean(222, false);
					item.subItems.add(subItem);
				}
				items.add(item);
				if (item.selected) {
					this.selectedIndex = i;
				}
			}
		}

	}

	/**
	 * Every pressed mark is cleared first so no highlight outlives the touch. The row action runs
	 * only after a press (focusFlag) with no movement (pressedFlag). The method returns false in
	 * top-level navigation or when the touch is outside the view.
	 */
	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage event) {
		int j;
		int x = event.x;
		int y = event.y;

		for (int i = 0; i < items.size(); i++) {
			MenuItemInfo item = (MenuItemInfo) items.get(i);
			item.pressed = false;
		}

		if (this.focusFlag == true && this.pressedFlag == false) {
			for (int i = 0; i < items.size(); i++) {
				MenuItemInfo item = (MenuItemInfo) items.get(i);
				if (item.bounds.contains(x, y)) {
					selectedIndex = i;
					notifyPageChange();
					break;
				}
			}

			this.focusFlag = false;
			this.pressedFlag = false;
			if (isInTopLevelNavigation()) {
				return false;
			}

			if (isOutOfBounds(event.x, event.y))
				return false;

			HtmlPage root = getDocument();
			if (root == null) {
				return true;
			}

			for (j = 0; j < items.size(); j++) {
				MenuItemInfo item = (MenuItemInfo) items.get(j);
				if (item.bounds.contains(x, y)) {
					// A row titled "-" acts as a separator: it only dispatches an HtmlDocMessage
					// and opens nothing.
					if (item.title.equals("-")) {
						HtmlDocMessage eventt = new HtmlDocMessage();
						EventDispatcher.getInstance().dispatch(0,
								eventt, GaeaMain.getAppContext());

						return true;
					}
					this.selectedIndex = j;
					break;
				}
			}

			// If the touch hit no row, the earlier selection is used; with selectedIndex -1 there
			// is nothing to act on.
			if (this.selectedIndex < 0)
				return true;
			MenuItemInfo item = (MenuItemInfo) items
					.get(this.selectedIndex);
			if (item == null)
				return true;
			// Disabled rows likewise only dispatch the HtmlDocMessage.
			if (item.disabled == true) {
				HtmlDocMessage eventt = new HtmlDocMessage();
				EventDispatcher.getInstance().dispatch(0, eventt,
						GaeaMain.getAppContext());
				return true;
			}
			openSelectedItem();
		}

		return true;
	}

	/**
	 * Marks the touch as moved, so the next release skips the row action; returning false leaves
	 * the event unconsumed.
	 */
	@Override
	public boolean onRange(RangeMessage e) {
		this.pressedFlag = true;
		return false;
	}

	/**
	 * Ignored while disabled or hidden. The event's width and height fields serve as the touch
	 * point; the first row containing it becomes selected and pressed, and notifyPageChange is
	 * called.
	 */
	@Override
	public boolean onCanvas(CanvasMessage event) {
		if (this.disabled || this.hidden)
			return true;
		int x = event.width;
		int y = event.height;
		this.focusFlag = true;

		for (int i = 0; i < items.size(); i++) {
			MenuItemInfo item = (MenuItemInfo) items.get(i);
			if (item.bounds.contains(x, y)) {
				this.selectedIndex = i;
				item.pressed = true;
				notifyPageChange();
				break;
			}
		}
		return true;
	}

	/**
	 * Does nothing when the element has no attributes; otherwise reads compact (default false) and
	 * rowHeight, passing the current rowHeight as the fallback.
	 */
	public void readAttributes() {
		AttributeMap clientAttr = this.getAttrs();
		if (clientAttr == null)
			return;
		this.compact = clientAttr.getBoolean(231, false);
		this.rowHeight = AppUtils.parseInt(clientAttr.getString(766, ""),
				this.rowHeight);
	}

	/**
	 * Releases each item, then clears and drops the list; the null check makes a second call a
	 * no-op.
	 */
	@Override
	public void release() {
		if (items != null) {
			for (int i = 0; i < items.size(); i++)
				((MenuItemInfo) items.get(i)).release();
			items.clear();
			items = null;
		}
	}
}
