package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;

import com.welmerex.gaea.client.config.Offset;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.RangeMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;

import java.util.ArrayList;

/**
 * Text input that, while its editor is open, lists below itself the options (its option children)
 * whose caption starts with the text typed. Touches on the list go to it before the page: a tap
 * takes that option's caption as the value and closes the editor, a drag scrolls the list.
 */
public class AutoCompleteTextView extends TextInputView2 {

	/** Most rows the list shows at once. */
	private static final int VISIBLE_ROWS = 4;

	private ArrayList options = new ArrayList(0);
	/** The options that match the text typed. */
	private ArrayList matches = new ArrayList(0);
	private boolean active;
	private Rect2 listRect;
	private int rowHeight;
	/** Pixels the list is scrolled by. */
	private int listScroll;
	private int pressedRow = -1;
	private int lastDragY;

	public AutoCompleteTextView(HtmlElement element) {
		super(element);
		listRect = new Rect2();
		rowHeight = AppUtils.dp(40);
	}

	@Override
	public void attachToParent(ViewElement parent, Context context) {
		super.attachToParent(parent, context);
		HtmlElement src = elementSource;
		int count = src.getChildCount();
		options.clear();
		for (int i = 0; i < count; i++) {
			HtmlElement child = src.getChild(i);
			OptionItem option = new OptionItem();
			option.index = i;
			option.value = child.attributes.getString(201, "");
			HtmlElement textElement = child.getChild(0);
			option.caption = textElement != null ? textElement.attributes.getString(201, "") : option.value;
			option.disabled = child.attributes.getBoolean(222, false);
			options.add(option);
		}
	}

	@Override
	public int getViewType() {
		return 100;
	}

	/**
	 * Turns the list on while the editor is open and off when it closes.
	 */
	public void setActive(boolean active) {
		this.active = active;
		listScroll = 0;
		pressedRow = -1;
		if (active) {
			refresh();
		} else {
			matches.clear();
			notifyPageChange();
		}
	}

	@Override
	public void openEditor() {
		super.openEditor();
		if (editorOpened) {
			setActive(true);
		}
	}

	/**
	 * Picks the enabled options whose caption starts with the text, ignoring case; an empty text
	 * matches none.
	 */
	@Override
	public void refresh() {
		matches.clear();
		String text = value == null ? "" : value.trim().toLowerCase();
		if (active && text.length() > 0) {
			for (int i = 0; i < options.size(); i++) {
				OptionItem option = (OptionItem) options.get(i);
				if (!option.disabled && option.caption != null && option.caption.toLowerCase().startsWith(text)) {
					matches.add(option);
				}
			}
		}
		listScroll = 0;
		super.refresh();
	}

	private int getListHeight() {
		return Math.min(matches.size(), VISIBLE_ROWS) * rowHeight;
	}

	/** The row under the point, or -1. */
	private int rowAt(int x, int y) {
		if (!containsPoint(new Offset(x, y))) {
			return -1;
		}
		int row = (y - listRect.y + listScroll) / rowHeight;
		return row < matches.size() ? row : -1;
	}

	/**
	 * True when the list is shown and the point lies on it.
	 */
	public boolean containsPoint(Offset point) {
		return active && matches.size() > 0 && listRect.contains(point.dx, point.dy);
	}

	/** A press on the list marks its row. */
	public boolean onSwipe(CanvasMessage msg) {
		pressedRow = rowAt(msg.width, msg.height);
		lastDragY = msg.height;
		notifyPageChange();
		return true;
	}

	/** A drag on the list scrolls it, within its rows. */
	public boolean onDrag(RangeMessage msg) {
		int maxScroll = matches.size() * rowHeight - getListHeight();
		listScroll += lastDragY - msg.to;
		lastDragY = msg.to;
		if (listScroll > maxScroll) {
			listScroll = maxScroll;
		}
		if (listScroll < 0) {
			listScroll = 0;
		}
		pressedRow = -1;
		notifyPageChange();
		return true;
	}

	/**
	 * A tap released on the row it pressed takes that option: its caption becomes the editor's
	 * text and the editor closes, which hands the text back as the value.
	 */
	public boolean onTouch(CanvasUpdateMessage msg) {
		int row = rowAt(msg.x, msg.y);
		if (row >= 0 && row == pressedRow) {
			OptionItem option = (OptionItem) matches.get(row);
			HtmlPage doc = getDocument();
			if (doc.primaryScreen != null) {
				doc.primaryScreen.inputText = option.caption;
				doc.primaryScreen.hideInput();
			} else {
				setValue(option.caption);
				setActive(false);
			}
		}
		pressedRow = -1;
		return true;
	}

	/**
	 * Lays the editor over the box again after the page moved it.
	 */
	public void resetKeyboard() {
		HtmlPage doc = getDocument();
		if (editorOpened && doc.primaryScreen != null) {
			doc.primaryScreen.refreshInput(textRect);
		}
	}

	@Override
	public void onDraw(Painter painter, Rect2 rect, Context context, SettingsHolder settings) {
		super.onDraw(painter, rect, context, settings);
		if (!active || matches.size() == 0) {
			return;
		}
		listRect.x = menuOffset.x;
		listRect.y = menuOffset.getBottom();
		listRect.width = menuOffset.width;
		listRect.height = getListHeight();
		painter.drawFrame(listRect, ThemeManager.colorPaleGray, ThemeManager.colorWhite, 0, AppUtils.dp(1), false, -1.0);
		Rect2 clip = painter.getClip();
		painter.clipTo(listRect, getDocument());
		Rect2 row = new Rect2(listRect.x, listRect.y - listScroll, listRect.width, rowHeight);
		for (int i = 0; i < matches.size(); i++) {
			if (row.getBottom() > listRect.y && row.y < listRect.getBottom()) {
				if (i == pressedRow) {
					painter.drawRect(row, ThemeManager.colorLightGray, 0, 1.0, Paint.Style.FILL);
				}
				Rect2 textRow = new Rect2(row.x + elementBox.bottom, row.y, row.width - elementBox.bottom * 2, row.height);
				painter.drawText(((OptionItem) matches.get(i)).caption, baseLine, textRow, 0, 50, font, -1);
			}
			row.y += rowHeight;
		}
		painter.restoreClip(clip, getDocument());
	}

	@Override
	public String getTagName() {
		return "autocompletetext";
	}
}
