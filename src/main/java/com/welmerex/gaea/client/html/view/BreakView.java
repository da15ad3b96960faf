package com.welmerex.gaea.client.html.view;

import android.graphics.Color;
import android.graphics.Paint;

import com.welmerex.gaea.client.config.Colors;
import com.welmerex.gaea.client.config.Offset;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;

/**
 * A line break (tag br), which its container lays out with no size; it also serves as a page's
 * modal panel, the list of an item's sub-items shown over the page: a tap on one selects it,
 * closes the panel and tells the item's listeners.
 */
public class BreakView extends ViewElement {

	/** Set while the panel shows. */
	public boolean x;

	/** The panel's rect on screen; a touch outside it closes the panel. */
	public Rect2 touchRegion = new Rect2();

	private ItemNode item;
	private int pressedIndex = -1;
	private final int rowHeight = AppUtils.dp(44);

	public BreakView(HtmlElement e) {
		super(e);
	}

	/** Shows the sub-items of item, centred on the screen. */
	public void loadItem(ItemNode item) {
		this.item = item;
		int rows = Math.max(1, item.children.size());
		int width = AppUtils.getScreenWidth() - AppUtils.dp(32);
		int height = Math.min(rows * rowHeight, AppUtils.getScreenHeight() - AppUtils.dp(64));
		touchRegion.setBounds((AppUtils.getScreenWidth() - width) / 2, (AppUtils.getScreenHeight() - height) / 2,
				width, height);
		pressedIndex = -1;
		x = true;
		notifyPageChange();
	}

	public boolean hitTest(Offset point) {
		return x && touchRegion.contains(point.dx, point.dy);
	}

	public void dismiss() {
		x = false;
		item = null;
		pressedIndex = -1;
		notifyPageChange();
	}

	/** Dims the page and draws the panel with one row per sub-item. */
	public void drawOverlay(Painter painter, SettingsHolder settings) {
		if (!x || item == null) {
			return;
		}
		painter.getCanvas().drawColor(Color.argb(128, 0, 0, 0));
		painter.drawRect(touchRegion, Colors.BACKGROUND, AppUtils.dp(4), 0, Paint.Style.FILL);
		TextSize font = new TextSize(0, styleSheet.getFontSize(AppUtils.scaledFontSize(1.0, isFormMode()), true));
		Rect2 row = new Rect2();
		for (int i = 0; i < item.children.size(); i++) {
			ItemNode child = (ItemNode) item.children.get(i);
			row.setBounds(touchRegion.x, touchRegion.y + i * rowHeight, touchRegion.width, rowHeight);
			if (row.getBottom() > touchRegion.getBottom()) {
				break;
			}
			if (i == pressedIndex || child.selected) {
				painter.drawRect(row, Colors.pressedBackground, 0, 0, Paint.Style.FILL);
			}
			Rect2 text = new Rect2(row.x + AppUtils.dp(16), row.y, row.width - AppUtils.dp(32), row.height);
			painter.drawText(child.text, Colors.TEXT_COLOR, text, 0, 50, font, -1);
		}
	}

	private int rowAt(int px, int py) {
		if (item == null || !touchRegion.contains(px, py)) {
			return -1;
		}
		int index = (py - touchRegion.y) / rowHeight;
		return index < item.children.size() ? index : -1;
	}

	@Override
	public boolean onCanvas(CanvasMessage msg) {
		pressedIndex = rowAt(msg.width, msg.height);
		notifyPageChange();
		return true;
	}

	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage msg) {
		int index = rowAt(msg.x, msg.y);
		if (index >= 0 && index == pressedIndex) {
			ItemNode chosen = (ItemNode) item.children.get(index);
			item.setSelectedItem(index);
			dismiss();
			if (chosen.parentNode != null) {
				AppUtils.handler.post(new ListenerNotifyTask(this, chosen));
			}
			return true;
		}
		pressedIndex = -1;
		notifyPageChange();
		return true;
	}
}
