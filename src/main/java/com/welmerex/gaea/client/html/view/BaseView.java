package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.RangeMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;

/**
 * A block container that scrolls its content vertically: the scroll offset scrollY stays within
 * [viewport height - content height, 0], and a drag past a small slop scrolls the content. The
 * touch and move hooks record the gesture state below, which the subclasses' fling code reads.
 */
public class BaseView extends BlockView {

	/** Moves shorter than this many pixels are still taps, not scrolls. */
	static final int TOUCH_SLOP = AppUtils.dp(8);

	/** The rect the view was last drawn in (for a dialog, the band its body is drawn in). */
	public Rect2 bounds = new Rect2();

	public int cornerRadius;

	/** Cleared by a layout; the first draw after it clamps the scroll offset. */
	public boolean layoutDone;

	public boolean touchScrolling;
	public boolean flingActive;
	public boolean moveBlocked;
	public boolean dragActive;
	public boolean scrollbarVisible;
	public boolean scrollbarActive;

	/** Set when a fling starts; a new touch clears it, which stops the fling. */
	public boolean flingStarted;

	/** Lets a sliding container move its pages even when they all fit. */
	public boolean alwaysSlide;

	/**
	 * Times of the touch-down, of the release, of the start of the current stroke (the first move,
	 * or the last turn of direction) and of the last move that scrolled.
	 */
	public long touchDownTime;
	public long touchUpTime;
	public long dragStartTime;
	public long lastScrollTime;

	/**
	 * Where the current stroke started, the latest move point, and the point the next move's step
	 * is measured from.
	 */
	public Point3 dragStartPoint = new Point3();
	public Point3 lastDragPoint = new Point3();
	public Point3 lastMovePoint = new Point3();

	/** Pixels a fling moves per frame. */
	public int flingVelocity;

	/** A step in the drag's current direction; a step of the other sign is a turn of direction. */
	public int dragDelta;

	/** When set, every draw with a scroll offset sends message 1030 to parentHandler. */
	public boolean notifyOnScroll;
	public Handler parentHandler;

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

	/** True while a finger drags the content; a subclass's release clears focusFlag. */
	@Override
	public boolean isScrolling() {
		return touchScrolling && focusFlag;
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
		if (notifyOnScroll && parentHandler != null && scrollY != 0) {
			Message msg = new Message();
			msg.what = 1030;
			msg.obj = this;
			parentHandler.sendMessage(msg);
		}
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
		focusFlag = true;
		touchScrolling = false;
		dragActive = false;
		moveBlocked = false;
		flingStarted = false;
		touchDownTime = System.currentTimeMillis();
		touchUpTime = 0;
		dragStartTime = 0;
		dragDelta = 0;
		// Like a page's header and footer, the view takes every touch that falls on it, so the
		// moves and the release come to it and to the child the touch fell on.
		super.onCanvas(event);
		return true;
	}

	/**
	 * Scrolls the content with the finger once it has moved past the slop from the touch-down
	 * point (touchStart), and records the stroke for a fling on release: the first move starts it
	 * at dragStartPoint and dragStartTime, each step updates lastDragPoint and lastScrollTime, a
	 * turn of direction restarts it, and pressedFlag is set once the stroke covers more than 3px.
	 */
	@Override
	public boolean onRange(RangeMessage event) {
		if (focusFlag && !moveBlocked && viewportSize.y < contentSize2.y) {
			if (!moved) {
				moved = true;
				touchScrolling = false;
				dragStartPoint.x = event.from;
				dragStartPoint.y = event.to;
				lastDragPoint.x = event.from;
				lastDragPoint.y = event.to;
				dragStartTime = System.currentTimeMillis();
			}
			if (!touchScrolling && Math.abs(event.to - touchStart.dy) > TOUCH_SLOP) {
				touchScrolling = true;
				scrollbarVisible = true;
				lastMovePoint.x = event.from;
				lastMovePoint.y = event.to;
			}
			if (touchScrolling) {
				if (!pressedFlag) {
					pressedFlag = Math.abs(lastDragPoint.y - dragStartPoint.y) > 3;
				}
				int dy = event.to - lastMovePoint.y;
				scrollBy(scrollY + dy);
				if (dy != 0) {
					long now = System.currentTimeMillis();
					lastScrollTime = now;
					if ((dy > 0 && dragDelta < 0) || (dy < 0 && dragDelta > 0)) {
						dragStartTime = now;
						dragStartPoint.x = event.from;
						dragStartPoint.y = event.to;
					}
					dragDelta = dy;
				}
				lastDragPoint.x = event.from;
				lastDragPoint.y = event.to;
				lastMovePoint.x = event.from;
				lastMovePoint.y = event.to;
				return true;
			}
		}
		return super.onRange(event);
	}

	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage event) {
		touchUpTime = System.currentTimeMillis();
		if (touchScrolling) {
			focusFlag = false;
			pressedFlag = false;
			moved = false;
			touchScrolling = false;
			dragActive = false;
			scrollbarVisible = false;
			notifyPageChange();
			return true;
		}
		return super.onCanvasUpdate(event);
	}

	/**
	 * Ends a drag that stopped without a release: the drag flags are cleared, the offset is kept
	 * within the content and the view is repainted. Subclasses finish their own drag first.
	 */
	public void onScrollStop() {
		touchScrolling = false;
		dragActive = false;
		pressedFlag = false;
		scrollbarVisible = false;
		clampScroll();
		notifyPageChange();
	}
}
