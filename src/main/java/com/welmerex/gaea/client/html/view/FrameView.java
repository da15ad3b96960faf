/*
 * Lays out child views in a single horizontal row and lets the row scroll sideways under touch.
 * onLayout measures the frame and calls layoutChildren, which places children left to right, gives
 * a fill_parent child the leftover width and records each child's location and size. onDraw paints
 * the frame's style, then each child shifted by horizontalOffset and clipped to the visible area,
 * plus a thumb while a scroll is pending. Touch arrives as onCanvas (press), onRange (move) and
 * onCanvasUpdate (release). These share the press points, horizontalOffset and the pressed, moved
 * and focus flags, and where they handle the event they try the child under the point before
 * acting themselves.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;

import com.welmerex.gaea.client.config.Colors;
import com.welmerex.gaea.client.config.Offset;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.RangeMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.html.dom.TagIds;
import com.welmerex.gaea.client.image.AppUtils;

import java.util.ArrayList;

public class FrameView extends BlockView{

	/**
	 * Press position, re-anchored in onRange whenever the horizontal direction reverses; the drag
	 * test for pressedFlag compares lastPoint against it.
	 */
	protected Offset downPoint = new Offset();
	/**
	 * Position seen by the previous onRange call, so the 3-pixel drag test in onRange lags one
	 * move behind the current point.
	 */
	protected Offset lastPoint = new Offset();
	/**
	 * Last horizontal move delta, kept for its sign to spot a reversal; zero means no move since
	 * the press, as onCanvas resets it.
	 */
	protected int lastDeltaX;
	/**
	 * Time of the first recorded move or of the latest direction reversal.
	 */
	protected long directionChangeTime;
	/**
	 * Compared with currentTime on release: a horizontal swipe of over 10 pixels within 500 ms of
	 * it sets touchDirty.
	 */
	protected long pressTime;
	/**
	 * Time of the latest release, taken in onCanvasUpdate when scrolling is on.
	 */
	protected long currentTime;
	
	public boolean scrollEnabled;// 是否允许scroll滚动

	/** Set while a scroll waits for the release to repaint, and while the scroll bar shows. */
	public boolean needsScrollUpdate;
	public boolean scrollbarVisible;
	/** Set once a press has been recorded, so moves are measured from it. */
	public boolean downRecorded;
	/** The style's frame and corner images and the fill painted under the content. */
	public String frameImageUrl;
	public String cornerImageUrl;
	public Bitmap frameBitmap;
	public Bitmap cornerBitmap;
	public Bitmap backgroundBitmap;
	public Paint fillPaint;
	
	/**
	 * Reads two attributes: the scroll bar shows only when the string value equals "true" ignoring
	 * case, and scrolling stays off unless the boolean attribute is set.
	 */
	public FrameView(HtmlElement element) {
		super(element);
		AttributeMap attrs = getAttrs();
		// 读取属性
		this.showScrollbar = attrs.getString(641, "false").equalsIgnoreCase("true");
		this.scrollEnabled = attrs.getBoolean(775, false);
	}

	/**
	 * Reports dirty during any press, active scroll, move or quick swipe, so the frame is redrawn
	 * while touch is in progress.
	 */
	@Override
	public boolean isDirty() {
		return this.pressedFlag || this.scrollActive || this.moved || this.touchDirty;
	}
	
	/**
	 * Dimension 0 asks for width and 1 for height; a positive viewport size wins, else the
	 * laid-out content size is used, and any other dimension gives 0. Example: viewport width 0
	 * and content width 240 gives 240.
	 */
	@Override
	public int resolveIntValue(int dimension, Context context) {
        switch (dimension) {
        case 0:
            return viewportSize.x > 0 ? viewportSize.x : contentSize2.x;
        case 1:
            return viewportSize.y > 0 ? viewportSize.y : contentSize2.y;
        default:
            return 0;
        }
	}

	/**
	 * 初始化控件数据
	 */
	@Override
	public void onLayout(int width, int height, int viewWidth, int viewHeight, Context context) {
		// Work happens only when the requested size differs from the stored content size, so
		// repeated calls with the same size leave layout and offsets untouched.
		int innerWidth = 0;
        if ((contentSize2.x != width) || (contentSize2.y != height)) {            
            if (width != contentSize2.x) {
                contentSize2.x = width;
                // Children get the width minus the left and right box insets, floored at zero;
                // e.g. width 320 with insets 8 and 8 gives 304. Segments are cleared before the
                // children are laid out again.
                innerWidth = Math.max(width - elementBox.left - elementBox.right, 0);
                segments.clear();
                layoutChildren(innerWidth, context);   // 布局元素位置
            }
            // A zero or negative height leaves the vertical size alone; otherwise the height less
            // the top and bottom insets is passed on.
            if ((height > 0) && (height != contentSize2.y)) {
                scrollContent(Math.max(height - elementBox.top - elementBox.bottom, 0));
            }
            // A positive view width becomes the viewport width; otherwise the viewport spans the
            // whole given width.
            if (viewWidth > 0) {
                viewportSize.x = viewWidth;
            } else {
                viewportSize.x = width;
            }
            // Stores the content size into leftOffset and fixedHeight, the same fields
            // layoutChildren fills on each child with its own size.
            leftOffset = contentSize2.x;
            fixedHeight = contentSize2.y;
        }
	}

	@Override
	public void onDraw(Painter painter, Rect2 rect, Context context, SettingsHolder settings) {
		int clipSaved = 0;
		int saveCount = 0;
		
        // horizontalOffset is kept at zero or below; a positive value would shift content right of its
        // start.
        if (this.horizontalOffset > 0) {
            this.horizontalOffset = 0;
        }
        // Clamps scrolling so the viewport's right edge does not pass the content's end. Example:
        // viewport 100, content 400 and offset -350 gives 450 > 400, so the offset becomes -300.
        if ((this.horizontalOffset < 0) && ((this.viewportSize.x - this.horizontalOffset) > contentSize2.x)) {
            this.horizontalOffset = (this.viewportSize.x - contentSize2.x);
        }
        int childCount = getChildCount();
        HtmlPage page = getDocument();
        Rect2 drawRect = new Rect2();
        Rect2 oldClip = painter.getClip();
        // Content is painted when the settings mode is not 1, or when the page has a custom rect
        // with both a current rect and a root view; otherwise only the scroll bar and clip restore
        // below run.
        if ((settings.defaultMode != 1) || (page.hasCustomRect && ((page.currentRect != null)
        		&& (page.rootView != null)))) {
            this.menuOffset.copyFrom(rect);
            this.marginBox.copyFrom(rect);
            int baseX = rect.x + this.horizontalOffset;
            int baseY = rect.y;
            Rect2 visibleRect = new Rect2(rect);
            // borderBox becomes the part of the rect inside the current clip; when it is non-empty
            // the canvas state is saved and clipped to it, and the saved count is restored at the
            // end.
            Rect2.intersectInto(oldClip, visibleRect, this.borderBox);
            if ((borderBox.width > 0) && (borderBox.height > 0)) {
                clipSaved = 1;
                saveCount = painter.getCanvas().save();
                painter.clipTo(this.borderBox, this.getDocument());
                visibleRect.copyFrom(this.borderBox);
            }
            drawRect.copyFrom(visibleRect);
            // Style resources are loaded on the first draw only; focusable marks that they are
            // cached.
            if (!this.focusable) {
                this.initStyle();
                this.focusable = true;
                frameBitmap = this.styleSheet.getImage(this.frameImageUrl);
                cornerBitmap = this.styleSheet.getImage(this.cornerImageUrl);
                backgroundBitmap = this.styleSheet.getBackground(this.backgroundImageUrl, false);
                this.fillPaint = this.styleSheet.getFill(this.backgroundColorSrc);
                this.alpha = this.styleSheet.getAlpha(1.0F);
                this.highlightColor = this.styleSheet.getOverlayColor(this.highlightColorSrc, false);
            }
            // drawRect goes back to the full rect so the background covers the whole frame, while
            // paddingBox checks that some of it is visible.
            drawRect.copyFrom(rect);
            Rect2.intersectInto(drawRect, visibleRect, this.paddingBox);
            if ((paddingBox.width > 0) && (paddingBox.height > 0)) {
                // The background bitmap is skipped while the page reports its layout ready, or
                // when focusFlag and hasLocalImage are both set.
                if (!this.focusFlag || !this.hasLocalImage) {
                    if (!page.isLayoutReady) {
                        painter.drawBitmap(backgroundBitmap, drawRect);
                    }
                }
            }
            // The highlight fill is painted only when a refresh is needed, showBackgroundImage was
            // turned on by a press in onCanvas, and a highlight colour was resolved.
            if ((paddingBox.width > 0)
            		&& (paddingBox.height > 0) && this.needsRefresh() && (this.showBackgroundImage) && (this.highlightColor != 0)) {
                painter.drawRect(drawRect, this.highlightColor, 0, 0, this.alpha,
                		Paint.Style.FILL);
            }
            this.drawBorder(painter, rect, context);
            this.drawBackgroundImage(drawRect, painter);
            // With settings disabled, the clip is cut by the bottom inset so children do not paint
            // over the bottom edge; an empty cut leaves the clip unchanged.
            if (!settings.enabled) {
            	Rect2 clip = painter.getClip();
                if (this.elementBox.bottom > 0) {
                	Rect2 inner = new Rect2(rect);
                	inner.height = inner.height - this.elementBox.bottom;
                	Rect2 clipped = Rect2.intersection(clip, inner);
                    if ((clipped.width > 0) && (clipped.height > 0)) {
                        painter.clipTo(clipped, getDocument());
                    }
                }
            }
            // Each child is drawn at its stored location plus baseX, which includes
            // horizontalOffset, so scrolling shifts children without relayout; missing size or
            // location entries read as zero.
            for(int i=0; i<childCount; ++i) {
            	Point3 size;
            	if (getSizeCount() > i) {
            		size = this.getChildSize(i);
            	} else {
            		size = new Point3();
            	}
            	Point3 location;
                if (this.getLocationCount() > i) {
                	location = this.getChildLocation(i);
                } else {
                	location = new Point3();
                }
                drawRect.x = (location.x + baseX);
                drawRect.y = (baseY + location.y);
                drawRect.width = size.x;
                drawRect.height = size.y;
                ViewElement child = getChild(i);
                if (child != null) {
                    Rect2.intersectInto(drawRect, visibleRect, paddingBox);
                    // Children wholly outside the visible rect are hidden, lose input and are
                    // detached; visible ones are drawn only if enabled for input, else detached.
                    if ((paddingBox.width <= 0) || (paddingBox.height <= 0)) {
                        child.setShown(false);
                        child.inputActive = false;
                        child.onDetach();
                    } else if (child.isEnabledForInput()) {
                        child.onDraw(painter, drawRect, context, settings);
                    } else {
                        child.onDetach();
                    }
                }
            }
        }
        // The thumb is drawn only while a scroll is pending, the scroll bar is both visible and
        // enabled, and the content is wider than a nonzero viewport.
        if (this.scrollbarVisible) {
            if ((this.viewportSize.x != 0)
            		&& (this.viewportSize.x < contentSize2.x)) {
                if (this.showScrollbar) {
                    if (this.needsScrollUpdate) {
                        // Thumb width scales the viewport by its share of the content, with a
                        // 10-pixel floor. Example: viewport 100 and content 400 give 25.
                        int thumbWidth = this.viewportSize.x * this.viewportSize.x / contentSize2.x;
                        if (thumbWidth < 10) {
                            thumbWidth = 10;
                        }
                        int thumbHeight = AppUtils.dp(3);
                        // horizontalOffset is zero or negative, so thumbOffset is too and subtracting
                        // it moves the thumb right. Example: offset -200, viewport 100, content
                        // 400 gives -50, drawn 50 pixels in.
                        int thumbOffset = this.horizontalOffset * this.viewportSize.x /
                        		contentSize2.x;
                        Rect2 thumbRect = new Rect2(rect);
                        thumbRect.x = (rect.x - thumbOffset);
                        // The thumb sits one dp above the frame's bottom edge and is three dp
                        // tall.
                        thumbRect.y = ((rect.getBottom() - AppUtils.dp(1)) - thumbHeight);
                        thumbRect.width = thumbWidth;
                        thumbRect.height = thumbHeight;
                        painter.drawRect(thumbRect, Colors.SCROLLBAR, AppUtils
                        		.dp(4), 0, Paint.Style.FILL);
                    }
                }
            }
        }
        // Both the painter clip and, if it was saved, the canvas state are restored, so later
        // drawing uses the caller's clip.
        painter.restoreClip(oldClip, this.getDocument());
        if (clipSaved != 0) {
            painter.getCanvas().restoreToCount(saveCount);
        }
        // contentPaint's bounds follow the last drawn rect.
        this.contentPaint.setBounds(rect.x, rect.y, rect.width, rect.height);
	}
	
	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage msg) {
		boolean handled = false;
		// A pending scroll repaint is flushed on every release, before the child-count check, so
		// the thumb goes away even for an empty frame.
		if(needsScrollUpdate) {
			needsScrollUpdate = false;
			this.notifyPageChange();
		}
		
		int childCount = this.getChildCount();
		if(childCount == 0) {
			return false;
		}
		
		// Without a press recorded by onCanvas the release is ignored.
		if(!this.focusFlag) {
			handled = false;
		} else {
			if(this.scrollEnabled) {
				this.currentTime = System.currentTimeMillis();
                // A quick swipe: no drag or move was registered, yet the release lies over 10
                // pixels from the press horizontally and within 500 ms of pressTime; touchDirty
                // then marks it.
                if (!this.pressedFlag && !this.moved) {
                    long elapsed = (this.currentTime - this.pressTime);
                    if ((Math.abs(msg.x - this.touchStart.dx) > 10) && (elapsed < 500)) {
                        this.touchDirty = true;
                    }
                }
                
                int offset = this.horizontalOffset;
                int top = this.elementBox.top;
                Rect2 bounds = new Rect2();
                
                for (int i=0; i<childCount; ++i) {
                    Point3 size;
                    if (this.getSizeCount() > i) {
                    	size = this.getChildSize(i);
                    } else {
                    	size = new Point3();
                    }

                    // Unlike the move and down handlers, this reads the location without a
                    // size-count guard; a missing location reads as zero (getChildLocation).
                    Point3 location = this.getChildLocation(i);

                    // Child bounds use the same scrolled origin as the press and move handlers.
                    // The child gets coordinates relative to its own origin, plus the absolute
                    // left and top accumulated from its parents.
                    bounds.x = (location.x + offset);
                    bounds.y = (location.y + top);
                    bounds.width = size.x;
                    bounds.height = size.y;
                    ViewElement child = this.getChild(i);
                    if (child.isSelectable()) {
                        if (bounds.contains(msg.x, msg.y)) {
                            CanvasUpdateMessage childMsg = new CanvasUpdateMessage();
                            childMsg.x = (msg.x - bounds.x);
                            childMsg.y = (msg.y - bounds.y);
                            childMsg.left = (msg.left + bounds.x);
                            childMsg.top = (msg.top + bounds.y);
                            childMsg.canvas = msg.canvas;
                            // The first selectable child under the point that consumes the release
                            // ends dispatch, and the frame's own touch flags then stay set.
                            if (child.onCanvasUpdate(childMsg)) {
                                return true;
                            }
                        }
                    }
                }
                
                // Otherwise the press state is cleared before the base class handles the release;
                // with scrolling off the flags are left for the base class.
                this.focusFlag = false;
                this.moved = false;
                this.pressedFlag = false;
                this.downRecorded = false;
                this.touchDirty = false;
		    }
			return super.onCanvasUpdate(msg);
		}
		return false;
	}

	@Override
	public boolean onRange(RangeMessage msg) {
		boolean handled = false;
		int childCount = this.getChildCount();
		// With no children nothing is handled; with scrolling off the base class handles the move.
		if(childCount == 0) {
			return false;
		} else if(!this.scrollEnabled) {
			return super.onRange(msg);
		}
		
		// Moves count only after a press set focusFlag; otherwise false is returned.
		if(this.focusFlag) {
			// The first move anchors downPoint and lastPoint and starts the direction timer.
			if(!this.downRecorded) {
                this.downRecorded = true;
                this.downPoint.dx = msg.from;
                this.downPoint.dy = msg.to;
                this.lastPoint.dx = msg.from;
                this.lastPoint.dy = msg.to;
                this.directionChangeTime = System.currentTimeMillis();
            }
			
			int offset = this.horizontalOffset;
			int top = this.elementBox.top;
			Rect2 bounds = new Rect2();
			
			for (int i=0; i<childCount; ++i) {
                Point3 size;
                if (this.getSizeCount() > i) {
                    size = this.getChildSize(i);
                } else {
                    size = new Point3();
                    // Missing size and location slots are filled with zero entries here, so the
                    // lists grow to the child count.
                    this.addSize(size);
                }

                Point3 location;
                if (this.getLocationCount() > i) {
                	location = this.getChildLocation(i);
                } else {
                	location = new Point3();
                    this.addLocation(location);
                }

                bounds.x = (location.x + offset);
                bounds.y = (location.y + top);
                bounds.width = size.x;
                bounds.height = size.y;
                ViewElement child = this.getChild(i);
                // A selectable child under the point that consumes the move marks the frame as
                // moved, and the frame does not scroll for this event.
                if (child.isSelectable() && (bounds.contains(msg.from, msg.to))) {
                	RangeMessage childMsg = new RangeMessage();
                	childMsg.from = msg.from - bounds.x;
                	childMsg.to = msg.to - bounds.y;
                	if (child.onRange(childMsg)) {
                		this.moved = true;
                		return true;
                	}
                }
            }
			
			// Scrolling applies only when the content is wider than the viewport; otherwise the
			// move is reported handled without changing the offset.
			if(this.viewportSize.x < this.contentSize2.x) {
				if(!this.pressedFlag) {
                    // pressedFlag turns true once the previous position lies more than 3 pixels
                    // from downPoint horizontally, and stays true until release.
                    this.pressedFlag = (Math.abs(this.lastPoint.dx - this.downPoint.dx) > 3);
                }
				this.needsScrollUpdate = true;
				
				// touchDown holds the previous pen position, so dx and dy are per-move deltas,
				// not totals since the press.
				int dx = msg.from - this.touchDown.dx;
                int dy = msg.to - this.touchDown.dy;
                
                // Mostly horizontal moves shift the content by dx; e.g. moving from x 200 to 190
                // subtracts 10 from horizontalOffset. The clamp to the content bounds happens
                // later, in onDraw.
                if(Math.abs(dy) <= Math.abs(dx)) {
                	this.horizontalOffset = this.horizontalOffset + dx;
                	if(this.lastDeltaX == 0) {
                        this.lastDeltaX = dx;
                    } else {
                        // A sign flip of dx against lastDeltaX re-anchors downPoint and restarts
                        // the timer; a zero dx never counts as a flip.
                        if ((dx > 0) && (this.lastDeltaX < 0) || (dx < 0) && 
                        		(this.lastDeltaX > 0)) {
                            this.lastDeltaX = dx;
                            this.directionChangeTime = System.currentTimeMillis
                            		();
                            this.downPoint.dx = msg.from;
                            this.downPoint.dy = msg.to;
                        }
                    }
                	
                	// Positions are updated after the shift so the next move's delta is measured
                	// from this one.
                	this.notifyPageChange();
                	this.lastPoint.dx = msg.from;
                    this.lastPoint.dy = msg.to;
                    this.touchDown.dx = msg.from;
                    this.touchDown.dy = msg.to;
                    handled = false;
                    // A move with equal horizontal and vertical parts still scrolls but returns
                    // false.
                    if((Math.abs(dx)) > (Math.abs(dy))) {
						handled = true;
					}
                } else {
                	// A mostly vertical move leaves the offset and the stored positions untouched
                	// and is not handled.
                	handled = false;
                }
			}
			else {
				handled = true;
			}
		}
		return handled;
	}

	@Override
	public boolean onCanvas(CanvasMessage msg) {
		// lastDeltaX is reset before the child-count check, so every press starts with no
		// remembered direction.
		this.lastDeltaX = 0;
		int childCount = this.getChildCount();
		if(childCount == 0) {
			return false;
		}
		
		// The press point is stored both as start (touchStart) and last position (touchDown);
		// moves and the fling test measure from these.
		this.touchStart.dx = msg.width;
        this.touchStart.dy = msg.height;
        this.touchDown.dx = msg.width;
        this.touchDown.dy = msg.height;
        // All per-press flags are reset and focusFlag is set, which onRange and onCanvasUpdate
        // both require.
        this.moved = false;
        this.focusFlag = true;
        this.pressedFlag = false;
        this.downRecorded = false;
        this.touchDirty = false;
        
        int offset = this.horizontalOffset;
        int top = this.elementBox.top;
        Rect2 bounds = new Rect2();
        
        for (int i=0; i<childCount; ++i) {
            Point3 size;
            if (this.getSizeCount() > i) {
                size = this.getChildSize(i);
            } else {
                size = new Point3(0, 0);
            }

            Point3 location;
            if (this.getLocationCount() > i) {
            	location = this.getChildLocation(i);
            } else {
            	location = new Point3();
            }

            bounds.x = (location.x + offset);
            bounds.y = (location.y + top);
            bounds.width = size.x;
            bounds.height = size.y;
            ViewElement child = this.getChild(i);
            // Hit testing here ignores selectability: a child under the point that is not enabled
            // for input swallows the press, and an enabled one ends dispatch only if it consumes
            // it.
            if (bounds.contains(msg.width, msg.height)) {
                if (child.isEnabledForInput()) {
                	CanvasMessage childMsg = new CanvasMessage();
                    childMsg.width = (msg.width - bounds.x);
                    childMsg.height = (msg.height - bounds.y);
                    childMsg.shape = msg.shape;
                    if (child.onCanvas(childMsg)) {
                        return true;
                    }
                } else {
                	return true;
                }
            }
        }
        
        // Only element types 4, 33, 10 and 9 react to a press on the frame itself; any other type
        // returns false.
        if((this.getElementType() != 4) &&
        		((this.getElementType() != 33) && 
        		((this.getElementType() != 10) && (this.getElementType
        		() != 9)))) {
			return false;
		}
        
        // Without a local image, a highlight colour or a non-empty url there is nothing to show,
        // so the press is taken but no pressed state is set.
        if(!this.hasLocalImage && (this.highlightColor == 0)
        		&& ((this.url == null) || (this.url.length() <= 0))) {
        	return true;
        }
        // Otherwise the frame records the touch time, becomes the page's activeDialog and turns on
        // showBackgroundImage, which enables the highlight fill in onDraw, then asks for a
        // repaint.
        this.markTouchTime();
        this.getDocument().activeDialog = this;
        this.setTouchable(true);
        this.showBackgroundImage = true;
        this.focusFlag = true;
        this.notifyPageChange();
        return true;
	}

	/**
	 * Places children in one row from left to right, recording each location and size in
	 * childLocations and childSizes, then gives a fill_parent child the remaining width and
	 * restacks the row.
	 */
	@Override
	public void layoutChildren(int width, Context context) {
		int alignOffset = this.getAlign(0, 0);
        int childCount = this.getChildCount();
        int top = this.elementBox.top;
        if ((this.childLocations != null) && (!this.dirty)) {
            this.childLocations.clear();
        }
        if ((this.childSizes != null) && (!this.dirty)) {
            this.childSizes.clear();
        }
        // The lists are replaced with empty ones on every call, so no entries from an earlier
        // layout survive.
        this.childLocations = new ArrayList<>(childCount);
        this.childSizes = new ArrayList<>(childCount);
        HtmlPage page = getDocument();
        int right = 0;
        int x = 0;
        int maxHeight = 0;
        // available.y is passed to each child's height lookup as the reference height.
        Point3 available = new Point3();
        this.computeBounds(available, new Point3());
        int availableHeight = available.y;
        int index = 0;
        // fillIndex remembers only the first fill_parent child; its slot is zeroed now and sized
        // after the fixed-width children are placed.
        int fillIndex = -1;
        
        for (; index < childCount; index++) {
        	ViewElement child = this.getChild(index);
        	if(child != null) {
        		int type = child.getElementType();
                // 上、右、下、左外边距
                int marginTop = child.styleSheet.getMarginTop(width, 0, type);
                int marginRight = child.styleSheet.getMarginRight(width, 0, type);
                int marginBottom = child.styleSheet.getMarginBottom(width, 0, type);
                int marginLeft = child.styleSheet.getMarginLeft(width, 0, type);
                // Only selectable children take space in the row.
                if(child.isSelectable()) {
                	String widthAttr = (String) child.styleSheet.attrs.get("width");
                    if ((widthAttr != null) && (widthAttr.equalsIgnoreCase("fill_parent"))) {
                        if (fillIndex == -1) {
                            fillIndex = index;
                        }
                        this.setLocation(fillIndex, new Point3(0, 0));
                        this.setSize(fillIndex, new Point3(0, 0));
                    } else {
                        int childWidth = child.styleSheet.getWidth(width, -1);
                        int childHeight = child.styleSheet.getHeight(availableHeight, -1);
                        int innerHeight = 0;
                        
                        // A style width is capped at the frame width, then the margins are taken
                        // off. Example: width 300, style width 120 and margins 10 and 10 give
                        // inner width 100. Margins larger than the width give inner width 0, which
                        // the check below skips; no style width (-1) offers the full width.
                        if(childWidth > width) {
                        	childWidth = width;
                        }
                        
                        int innerWidth;
                        if (childWidth >= 0) {
                        	innerWidth = childWidth-marginLeft-marginRight; 
                            if(innerWidth < 0) {
								innerWidth = 0;
								childWidth = -1;
							} else {
								childWidth = innerWidth;
							}
                        } else {
                        	innerWidth = width;
                        }

                        // Heights follow the same rule without the cap; a negative result leaves
                        // inner height 0 and childHeight -1, so the child's own height is read
                        // after layout.
                        if (childHeight >= 0) {
                        	innerHeight = childHeight-marginTop-marginBottom;
                            if (innerHeight < 0) {
                           	 	innerHeight = 0;
                           	 	childHeight = -1;
                            } else {
								childHeight = innerHeight;
							}
                        }
                        
                        if(innerWidth > 0) {
                        	// Child layout is skipped while the page is marked layout-dirty,
                        	// unless the child asks for relayout.
                        	if (!page.layoutDirty || child.needsRelayout) {
								child.onLayout(innerWidth, innerHeight, childWidth, childHeight, context);
							}
                            // An auto width takes the child's measured width after layout.
                            if (childWidth == -1) {
                            	innerWidth = child.resolveIntValue(0, context);
                            }
                            // The outer box is kept within the frame width by shrinking the inner
                            // width; e.g. width 300, margins 10 and 10 and a measured 320 give
                            // inner 280.
                            int outerWidth = marginLeft+marginRight+innerWidth;
                            if(outerWidth > width) {
                            	innerWidth = width-marginLeft-marginRight;
            					outerWidth = width;
                            }

                            this.setLocation(index, new Point3(x+marginLeft, top+marginTop));
                            right = x+outerWidth;
                            // Type 55 and auto-height types read their height from the child even
                            // when a style height was given.
                            if ((childHeight == -1) || ((type == 55) || ((TagIds.isAutoHeight(type))))) {
                               	innerHeight = child.resolveIntValue(1, context);
                            }
                            // Row height is the tallest child's outer height.
                            maxHeight = Math.max(maxHeight, innerHeight+marginTop+marginBottom);
                            this.setSize(index, new Point3(innerWidth, innerHeight));
                            // The stored location and size are copied onto the child. Its outer
                            // height, outer width and left margin go into pendingIndex,
                            // pendingState and pendingCount for the restacking pass below.
                            if (getLocationCount() > index) {
                                child.scrollFlags = this.getChildLocation(index).x;
                                child.widthHint = this.getChildLocation(index).y;
                            } else {
                                child.scrollFlags = 0;
                                child.widthHint = 0;
                            }

                            if (this.getSizeCount() > index) {
                                child.leftOffset = this.getChildSize(index).x;
                                child.fixedHeight = this.getChildSize(index).y;
                            } else {
                                child.leftOffset = 0;
                               	child.fixedHeight = 0;
                            }

                            child.pendingIndex = child.fixedHeight + marginTop + marginBottom;
                            child.pendingState = child.leftOffset + marginLeft + marginRight;
                            child.pendingCount = marginLeft;
                            x = right;
                        }
                    }
                }
        	}
        }

        // 为 fill_parent 的子元素分配剩余宽度
        while (fillIndex != -1) {
        	// The fill child takes the width the placed children left, width minus right, under
        	// the same margin rules; a non-selectable child, a nonpositive remainder or no room
        	// left ends this step.
        	ViewElement child = (ViewElement) this.children.get(fillIndex);
            int type = child.getElementType();
            int marginTop = child.styleSheet.getMarginTop(width, 0, type);
            int marginRight = child.styleSheet.getMarginRight(width, 0, type);
            int marginBottom = child.styleSheet.getMarginBottom(width, 0, type);
            int marginLeft = child.styleSheet.getMarginLeft(width, 0, type);
            if (!child.isSelectable()) {
            	break;
            }
            int childWidth = width-right;
            if (childWidth <= 0) {
            	break;
            }
            int childHeight = child.styleSheet.getHeight(availableHeight, -1);
            int innerHeight = 0;
            
            if(childWidth > width) {
            	childWidth = width;
            }

            int innerWidth;
            if(childWidth >= 0) {
            	innerWidth = childWidth-marginLeft-marginRight;
                if(innerWidth < 0) {
					innerWidth = 0;
					childWidth = -1;
				} else {
					childWidth = innerWidth;
				}
            } else {
            	innerWidth = width;
            }
            
            if (childHeight >= 0) {
            	innerHeight = childHeight-marginTop-marginBottom;
                if(innerHeight < 0) {
					innerHeight = 0;
					childHeight = -1;
				} else {
					childHeight = innerHeight;
				}
            }

            if(innerWidth <= 0 || width-x <= 0) {
            	break;
            }
          	// Here needsRelayout is cleared once used, unlike in the first pass.
          	if (!page.layoutDirty || child.needsRelayout) {
          		child.needsRelayout = false;
				child.onLayout(innerWidth, innerHeight, childWidth, childHeight, context);
			}
            if (childWidth == -1) {
         	    innerWidth = child.resolveIntValue(0, context);
            }

            int outerWidth = marginLeft+marginRight+innerWidth;
            if(outerWidth > width) {
            	innerWidth = width-marginLeft-marginRight;
				outerWidth = width;
            }

            this.setLocation(fillIndex, new Point3(x+marginLeft, top+marginTop));
            right = x+outerWidth;
            // Unlike the first pass, type 55 is not forced to a measured height here.
            if ((childHeight == -1) || (TagIds.isAutoHeight(type))) {
          	 	innerHeight = child.resolveIntValue(1, context);
            }

            maxHeight = Math.max(maxHeight, innerHeight+marginTop+marginBottom);
            this.setSize(fillIndex, new Point3(innerWidth, innerHeight));
            child.scrollFlags = this.getChildLocation(fillIndex).x;
            child.widthHint = this.getChildLocation(fillIndex).y;
            child.leftOffset = this.getChildSize(fillIndex).x;
            child.fixedHeight = this.getChildSize(fillIndex).y;
            child.pendingIndex = child.fixedHeight + marginTop + marginBottom;
            child.pendingState = child.leftOffset + marginLeft + marginRight;
            child.pendingCount = marginLeft;
            // With the fill child sized, every child is moved to its left margin plus the outer
            // widths of all children before it, keeping its y. Example: outer widths 120 and 80
            // with left margins 10 and 5 give x 10 and 125.
            x = 0;

            for(int i=0; i<childCount; ++i) {
            	ViewElement other = (ViewElement) this.children.get(i);
           	 	int oldX = this.getChildLocation(i).x;
                int oldY = this.getChildLocation(i).y;
                int newX = other.pendingCount + x;
                this.setLocation(i, new Point3(newX, oldY));
                x += other.pendingState;
            }
        }
        // Content size adds the box insets to the row's right edge, and to top plus the tallest
        // child's outer height.
        this.contentSize2.x = this.elementBox.left+right+this.elementBox.right;
        this.contentSize2.y = this.elementBox.bottom+top+maxHeight;
        // The alignment pass runs only when the row cursor x ended positive, and gets the last
        // child index, the alignment from getAlign and the row height.
        if (x > 0) {
        	this.layoutRange(0, index-1, alignOffset, width, this.childLocations,
        			this.childSizes, maxHeight);
        }
	}
	
	/**
	 * Clears the press, focus, recorded-move and pending-scroll flags; moved and touchDirty are
	 * left as they are.
	 */
	@Override
	public void clearFocusFlags() {
		this.pressedFlag = false;
		this.focusFlag = false;
		this.downRecorded = false;
		this.needsScrollUpdate = false;
	}

	/**
	 * Adds nothing to the base class release.
	 */
	@Override
	public void release() {
        super.release();
	}

}
