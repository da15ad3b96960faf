package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.os.Message;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;

import java.util.ArrayList;

/**
 * Round menu button whose items (its child elements: caption, href, icon) slide out in a row
 * beside it when it is tapped and slide back when it is tapped again or the back key is pressed.
 * ScrollAnimHandler moves the items a fifth of the way per message; a tapped item opens its link.
 */
public class ProgressBarView extends ViewElement {

	/** Messages one slide takes: five steps and the closing one. */
	private static final int ANIMATION_MESSAGES = 6;

	/** The items, as ButtonState. */
	public ArrayList items = new ArrayList();
	public int itemCount;
	/** How far each item moves between its closed and its open place. */
	public int[] deltaX;
	public int[] deltaY;
	public int step;
	public boolean animating;
	/** Set when the last slide opened the menu; ScrollAnimHandler flips it as a slide ends. */
	public boolean flipped;
	/** Set while the menu is open or opening. */
	public boolean loadable;

	private ScrollAnimHandler animHandler;
	private Rect2 buttonRect;
	private int buttonSize;
	private int itemSize;
	private int gap;
	/** Item pressed, -1 for the button itself, -2 for none. */
	private int pressedIndex = -2;
	private boolean iconsLoaded;
	private String target;

	public ProgressBarView(HtmlElement element) {
		super(element);
		flags |= 1;
		menuOffset = new Rect2();
		buttonRect = new Rect2();
		buttonSize = AppUtils.dp(48);
		itemSize = AppUtils.dp(40);
		gap = AppUtils.dp(12);
		target = getAttrs().getString(234, "_blank");
		int count = element.getChildCount();
		for (int i = 0; i < count; i++) {
			AttributeMap attrs = element.getChild(i).attributes;
			ButtonState item = new ButtonState(this);
			item.url = attrs.getString(216, "");
			item.title = attrs.getString(233, "");
			// hint keeps the icon's path until the first draw loads it.
			item.hint = attrs.getString(258, "");
			item.bounds.width = itemSize;
			item.bounds.height = itemSize;
			items.add(item);
		}
		itemCount = items.size();
		deltaX = new int[itemCount];
		deltaY = new int[itemCount];
		for (int i = 0; i < itemCount; i++) {
			deltaX[i] = buttonSize + gap + i * (itemSize + gap);
			deltaY[i] = 0;
		}
	}

	/**
	 * Places the items for a button drawn at x, y: at their open places while the menu is open,
	 * under the button otherwise.
	 */
	public void setPosition(int x, int y) {
		int baseX = x + (buttonSize - itemSize) / 2;
		int baseY = y + (menuOffset.height - itemSize) / 2;
		for (int i = 0; i < itemCount; i++) {
			ButtonState item = (ButtonState) items.get(i);
			item.bounds.x = baseX + (loadable ? deltaX[i] : 0);
			item.bounds.y = baseY + (loadable ? deltaY[i] : 0);
			item.visible = loadable;
		}
	}

	/**
	 * Opens the menu when it is closed and closes it when it is open, sliding the items.
	 */
	public void toggle() {
		if (animating || itemCount == 0) {
			return;
		}
		if (animHandler == null) {
			animHandler = new ScrollAnimHandler(this);
		}
		boolean opening = !flipped;
		// The slide starts from where the items stand now.
		loadable = !opening;
		setPosition(menuOffset.x, menuOffset.y);
		loadable = opening;
		for (int i = 0; i < itemCount; i++) {
			((ButtonState) items.get(i)).visible = true;
		}
		animating = true;
		scrolling = true;
		step = 0;
		for (int i = 0; i < ANIMATION_MESSAGES; i++) {
			Message msg = animHandler.obtainMessage(1014);
			// arg1 11 moves the items back.
			msg.arg1 = opening ? 0 : 11;
			animHandler.sendMessageDelayed(msg, 40L * i);
		}
		notifyPageChange();
	}

	private void loadIcons() {
		SystemImageCache cache = SystemImageCache.getInstance();
		for (int i = 0; i < itemCount; i++) {
			ButtonState item = (ButtonState) items.get(i);
			if (item.hint.length() > 0) {
				item.icon = cache.getCustomImage2(resolveUrl(item.hint), HtmlPage.getGlobalCounter());
			}
		}
	}

	@Override
	public int resolveIntValue(int axis, Context context) {
		return axis == 0 ? leftOffset : (axis == 1 ? fixedHeight : 0);
	}

	@Override
	public void onLayout(int width, int height, int styleWidth, int styleHeight, Context context) {
		leftOffset = styleWidth > 0 ? styleWidth : AppUtils.getScreenWidth();
		fixedHeight = buttonSize + AppUtils.dp(8);
		font = ThemeManager.instance.obtainFontSpec(0, AppUtils.scaledFontSize(1.0, isFormMode()));
	}

	@Override
	public void onDraw(Painter painter, Rect2 rect, Context context, SettingsHolder settings) {
		boolean moved = menuOffset.x != rect.x || menuOffset.y != rect.y;
		menuOffset.copyFrom(rect);
		if (!iconsLoaded) {
			loadIcons();
			iconsLoaded = true;
		}
		if (moved && !animating) {
			setPosition(menuOffset.x, menuOffset.y);
		}
		if (loadable || animating) {
			for (int i = 0; i < itemCount; i++) {
				ButtonState item = (ButtonState) items.get(i);
				int color = i == pressedIndex ? ThemeManager.colorGray : ThemeManager.colorWhite;
				painter.drawCircle(item.bounds, color, 0, -1.0);
				painter.drawCircle(item.bounds, ThemeManager.colorPaleGray, AppUtils.dp(1), -1.0);
				if (item.icon != null) {
					Rect2 iconRect = new Rect2(item.bounds);
					iconRect.inflate(-AppUtils.dp(8));
					painter.drawDrawable(item.icon, painter.getCanvas(), iconRect, 1, this);
				} else if (item.title.length() > 0) {
					painter.drawText(item.title.substring(0, 1), ThemeManager.colorDarkGray, item.bounds, 50, 50, font, -1);
				}
			}
		}
		buttonRect.setBounds(rect.x, rect.y + (rect.height - buttonSize) / 2, buttonSize, buttonSize);
		painter.drawCircle(buttonRect, pressedIndex == -1 ? ThemeManager.colorSteel
				: styleSheet.getBackgroundColor(ThemeManager.colorOrange, false), 0, -1.0);
		int cx = buttonRect.x + buttonSize / 2;
		int cy = buttonRect.y + buttonSize / 2;
		int half = buttonSize / 5;
		int lineWidth = AppUtils.dp(3);
		painter.drawLine(cx - half, cy, cx + half, cy, ThemeManager.colorWhite, lineWidth);
		// The plus loses its upright stroke while the menu is open.
		if (!loadable) {
			painter.drawLine(cx, cy - half, cx, cy + half, ThemeManager.colorWhite, lineWidth);
		}
	}

	/** The item under x, y (relative to this view), -1 for the button, -2 for none. */
	private int hitTest(int x, int y) {
		int ax = x + menuOffset.x;
		int ay = y + menuOffset.y;
		if (buttonRect.contains(ax, ay)) {
			return -1;
		}
		if (loadable && !animating) {
			for (int i = 0; i < itemCount; i++) {
				if (((ButtonState) items.get(i)).bounds.contains(ax, ay)) {
					return i;
				}
			}
		}
		return -2;
	}

	@Override
	public boolean onCanvas(CanvasMessage msg) {
		pressedIndex = hitTest(msg.width, msg.height);
		if (pressedIndex == -2) {
			return false;
		}
		msg.shape.touchedView = this;
		focusFlag = true;
		notifyPageChange();
		return true;
	}

	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage msg) {
		if (!focusFlag || hitTest(msg.x, msg.y) != pressedIndex) {
			return false;
		}
		msg.canvas.targetView = this;
		return true;
	}

	/**
	 * Runs after the tap: the button opens or closes the menu; an item opens its link and closes
	 * the menu.
	 */
	@Override
	public boolean onClickReleased() {
		if (!focusFlag) {
			return false;
		}
		focusFlag = false;
		int index = pressedIndex;
		pressedIndex = -2;
		if (index == -1) {
			toggle();
		} else if (index >= 0) {
			ButtonState item = (ButtonState) items.get(index);
			toggle();
			if (item.url.length() > 0) {
				String url = resolveUrl(item.url);
				if (!handlePopMenuLink(url)) {
					getDocument().openLink(buildUrlItem(url, "", "", AppUtils.parseTarget(target)), this, false,
							GaeaMain.getAppContext());
				}
			}
		}
		notifyPageChange();
		return false;
	}

	@Override
	public void release() {
		if (animHandler != null) {
			animHandler.removeMessages(1014);
		}
		items.clear();
		itemCount = 0;
		super.release();
	}
}
