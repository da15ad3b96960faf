package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.RangeMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;

/**
 * A block container that scrolls its content vertically: the scroll offset scrollY stays within
 * [viewport height - content height, 0], and a drag past a small slop scrolls the content.
 */
public class BaseView extends BlockView {

	/** Moves shorter than this many pixels are still taps, not scrolls. */
	private static final int TOUCH_SLOP = AppUtils.dp(8);

	/** The rect the view was last drawn in. */
	public Rect2 bounds = new Rect2();

	public int cornerRadius;

	/** Cleared by a layout; the first draw after it clamps the scroll offset. */
	public boolean layoutDone;

	public boolean touchScrolling;
	public boolean fingerDown;
	public boolean flingActive;
	public boolean moveBlocked;
	public boolean dragActive;
	public boolean scrollbarVisible;
	public boolean scrollbarActive;

	public BaseView(HtmlElement e) {
		super(e);
		scrollbarActive = getAttrs().getBoolean(641, true);
	}

	@Override
	public void attachToParent(ViewElement parent, Context context) {
		super.attachToParent(parent, context);
		cornerRadius = styleSheet.getCornerRadius(cornerRadius);
		showScrollbar = styleSheet.getAlwaysShowScrollbar(showScrollbar);
	}

	public Rect2 getBounds() {
		return bounds;
	}

	@Override
	public boolean isScrolling() {
		return touchScrolling;
	}

	@Override
	public boolean isFlinging() {
		return flingActive;
	}

	@Override
	public void resetLayout() {
		super.resetLayout();
		layoutDone = false;
	}

	@Override
	public void onLayout(int width, int height, int x, int y, Context context) {
		super.onLayout(width, height, x, y, context);
		layoutDone = false;
	}

	@Override
	public void onDraw(Painter painter, Rect2 clipRect, Context context, SettingsHolder settings) {
		bounds.copyFrom(clipRect);
		if (!layoutDone) {
			layoutDone = true;
			clampScroll();
		}
		super.onDraw(painter, clipRect, context, settings);
	}

	/** Keeps scrollY within [viewport height - content height, 0]. */
	public void clampScroll() {
		int min = Math.min(viewportSize.y - contentSize2.y, 0);
		if (scrollY < min) {
			setScrollY(min);
		} else if (scrollY > 0) {
			setScrollY(0);
		}
	}

	/**
	 * Scrolls so that scrollY becomes offset, clamped to the content, and repaints. It returns
	 * true, the scroll being handled whether or not the offset moved.
	 */
	public boolean scrollBy(int offset) {
		int min = Math.min(viewportSize.y - contentSize2.y, 0);
		int target = Math.max(min, Math.min(offset, 0));
		if (target != scrollY) {
			setScrollY(target);
			notifyPageChange();
		}
		return true;
	}

	@Override
	public boolean onCanvas(CanvasMessage event) {
		fingerDown = true;
		touchScrolling = false;
		dragActive = false;
		moveBlocked = false;
		return super.onCanvas(event);
	}

	@Override
	public boolean onRange(RangeMessage event) {
		if (fingerDown && !moveBlocked && viewportSize.y < contentSize2.y) {
			if (!touchScrolling && Math.abs(event.to - touchStart.dy) > TOUCH_SLOP) {
				touchScrolling = true;
				scrollbarVisible = true;
				focusFlag = false;
				touchDown.dy = event.to;
			}
			if (touchScrolling) {
				dragActive = true;
				scrollBy(scrollY + event.to - touchDown.dy);
				touchDown.dx = event.from;
				touchDown.dy = event.to;
				return true;
			}
		}
		return super.onRange(event);
	}

	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage event) {
		fingerDown = false;
		if (touchScrolling) {
			touchScrolling = false;
			dragActive = false;
			scrollbarVisible = false;
			notifyPageChange();
			return true;
		}
		return super.onCanvasUpdate(event);
	}
}
