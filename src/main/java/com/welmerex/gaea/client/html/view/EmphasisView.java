package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.Colors;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.RangeMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;

import java.util.ArrayList;

/**
 * The pop menu (tag contextmenu): a list of menu items shown over the page, either below or above
 * the element that opened it ("menu" mode) or in the middle of the screen. It unfolds and folds in
 * five steps driven by SlideAnimHandler; a tap on an item closes it and opens the item's link.
 */
public class EmphasisView extends ViewElement {

	/** Set by a touch-down on a page, cleared when the page lets it go. */
	public static boolean menuActive;

	/** Unfolding downward, upward, and upward with the content moving along (centred). */
	private static final int DOWN = 0;
	private static final int UP = 1;
	private static final int CENTRED = 2;

	public ArrayList items = new ArrayList();
	public String title = "";
	/** "menu" anchors the menu at menuOffset, "normal" shows it as a pop-up page, else centred. */
	public String mode = "menu";
	public int popupOption;

	/** The menu's rect on screen as drawn, and where its first item is drawn. */
	public Rect2 bounds = new Rect2();
	public Point3 origin = new Point3();

	/** Height and y of the unfolded menu. */
	public int startHeight;
	public int startY;

	public int step;
	public int stepSize;
	public boolean animating;
	public boolean animatingReverse;

	private int direction = DOWN;
	private int itemHeight = AppUtils.dp(44);
	private int pressedIndex = -1;
	private final SlideAnimHandler handler = new SlideAnimHandler(this);

	public EmphasisView(HtmlElement e) {
		super(e);
	}

	@Override
	public void attachToParent(ViewElement parent, Context context) {
		super.attachToParent(parent, context);
		mode = getAttrs().getString(268, "menu");
		title = getAttrs().getString(382, "");
		popupOption = styleSheet.getPopMode(0);
		fontSize = styleSheet.getFontSize(AppUtils.scaledFontSize(1.0, isFormMode()), true);
		MenuItem root = new MenuItem();
		collectMenuItems(root, elementSource);
		items = root.children;
	}

	private ArrayList visibleItems() {
		ArrayList list = new ArrayList();
		for (int i = 0; i < items.size(); i++) {
			MenuItem item = (MenuItem) items.get(i);
			if (!item.hidden) {
				list.add(item);
			}
		}
		return list;
	}

	/** Width of the widest caption plus padding, at most the screen width less a margin. */
	private int menuWidth() {
		TextSize font = new TextSize(0, fontSize);
		Painter measure = new Painter(GaeaMain.getAppContext(), 0, 0, null);
		int width = AppUtils.dp(120);
		ArrayList list = visibleItems();
		for (int i = 0; i < list.size(); i++) {
			width = Math.max(width, measure.measureText(font, ((MenuItem) list.get(i)).caption)
					+ AppUtils.dp(32));
		}
		return Math.min(width, AppUtils.getScreenWidth() - AppUtils.dp(16));
	}

	/**
	 * Places the menu below the point in menuOffset, or above it when it does not fit below, kept
	 * inside the screen.
	 */
	public void computePosition() {
		int width = menuWidth();
		int height = visibleItems().size() * itemHeight;
		int screenWidth = AppUtils.getScreenWidth();
		int screenHeight = AppUtils.getScreenHeight();
		bounds.width = width;
		bounds.height = height;
		bounds.x = Math.max(0, Math.min(menuOffset.x, screenWidth - width));
		int below = menuOffset.y + menuOffset.height;
		if (below + height <= screenHeight || menuOffset.y - height < 0) {
			direction = DOWN;
			bounds.y = Math.max(0, Math.min(below, screenHeight - height));
		} else {
			direction = UP;
			bounds.y = menuOffset.y - height;
		}
	}

	/** Readies the anchored menu to unfold from its anchor edge. */
	public void layoutMenu() {
		startHeight = bounds.height;
		startY = bounds.y;
		origin.x = bounds.x;
		origin.y = startY;
		if (direction == UP) {
			bounds.y = startY + startHeight;
		}
		bounds.height = 0;
		stepSize = Math.max(1, startHeight / 5);
	}

	/** Centres the menu on the screen, ready to unfold upward from its bottom edge. */
	public void layoutCentered() {
		direction = CENTRED;
		bounds.width = menuWidth();
		startHeight = visibleItems().size() * itemHeight;
		bounds.x = (AppUtils.getScreenWidth() - bounds.width) / 2;
		startY = (AppUtils.getScreenHeight() - startHeight) / 2;
		bounds.y = startY + startHeight;
		bounds.height = 0;
		origin.x = bounds.x;
		origin.y = bounds.y;
		stepSize = Math.max(1, startHeight / 5);
	}

	/** Starts unfolding; each draw sends the next step. */
	public void show() {
		pressedIndex = -1;
		step = 0;
		animatingReverse = false;
		animating = true;
		notifyPageChange();
	}

	/** Starts folding; the last step removes the menu from the page. */
	public void hide() {
		if (animatingReverse) {
			return;
		}
		animating = false;
		step = 0;
		stepSize = Math.max(1, bounds.height / 5);
		animatingReverse = true;
		notifyPageChange();
	}

	public void onBack() {
		hide();
	}

	/** Keeps the menu's rect inside the screen and repaints. */
	public void applyBounds() {
		if (bounds.height < 0) {
			bounds.height = 0;
		}
		notifyPageChange();
	}

	/** Moves the items with the origin, keeping it at or below the menu's top. */
	public void applyOrigin() {
		origin.x = bounds.x;
		if (origin.y < bounds.y) {
			origin.y = bounds.y;
		}
	}

	@Override
	public void onDraw(Painter painter, Rect2 clipRect, Context context, SettingsHolder settings) {
		if (animating) {
			handler.sendEmptyMessage(direction == DOWN ? 1015 : direction == UP ? 1016 : 1017);
		} else if (animatingReverse) {
			handler.sendEmptyMessage(direction == DOWN ? 1018 : direction == UP ? 1019 : 1020);
		}
		if (bounds.width <= 0 || bounds.height <= 0) {
			return;
		}
		int save = painter.getCanvas().save();
		painter.getCanvas().clipRect(bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height);
		painter.drawRect(bounds, Colors.BACKGROUND, AppUtils.dp(4), 0, Paint.Style.FILL);
		TextSize font = new TextSize(0, fontSize);
		ArrayList list = visibleItems();
		int top = direction == DOWN ? bounds.y + bounds.height - startHeight : origin.y;
		Rect2 row = new Rect2();
		for (int i = 0; i < list.size(); i++) {
			MenuItem item = (MenuItem) list.get(i);
			row.setBounds(bounds.x, top + i * itemHeight, bounds.width, itemHeight);
			if (i == pressedIndex) {
				painter.drawRect(row, Colors.pressedBackground, 0, 0, Paint.Style.FILL);
			}
			Rect2 text = new Rect2(row.x + AppUtils.dp(16), row.y, row.width - AppUtils.dp(32), row.height);
			painter.drawText(item.caption, item.disabled ? Colors.disabledColor : Colors.TEXT_COLOR, text, 0, 50,
					font, -1);
			if (i > 0) {
				painter.drawLine(row.x, row.y, row.x + row.width, row.y, Colors.defaultBorder, 1);
			}
		}
		painter.drawRect(bounds, Colors.defaultBorder, AppUtils.dp(4), 1, Paint.Style.STROKE);
		painter.getCanvas().restoreToCount(save);
	}

	private int itemAt(int x, int y) {
		if (!bounds.contains(x, y)) {
			return -1;
		}
		int top = direction == DOWN ? bounds.y + bounds.height - startHeight : origin.y;
		int index = (y - top) / itemHeight;
		return index >= 0 && index < visibleItems().size() ? index : -1;
	}

	@Override
	public boolean onCanvas(CanvasMessage msg) {
		pressedIndex = itemAt(msg.width, msg.height);
		if (pressedIndex < 0) {
			hide();
		}
		notifyPageChange();
		return true;
	}

	@Override
	public boolean onRange(RangeMessage msg) {
		return true;
	}

	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage msg) {
		int index = itemAt(msg.x, msg.y);
		if (index >= 0 && index == pressedIndex) {
			MenuItem item = (MenuItem) visibleItems().get(index);
			if (!item.disabled) {
				hide();
				if (item.onclick.length() > 0) {
					HtmlAction action = buildUrlItem(resolveUrl(item.onclick), item.fileName, item.urlType,
							AppUtils.parseTarget(item.target));
					HtmlPage page = getDocument();
					page.openLink(action, this, false, GaeaMain.getAppContext());
				}
			}
		}
		pressedIndex = -1;
		notifyPageChange();
		return true;
	}
}
