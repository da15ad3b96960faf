/*
 * Shows a row of child pages side by side and lets the user swipe horizontally between them,
 * snapping to one page at a time and optionally drawing dot or square indicators along the bottom.
 * onLayout gives every page a slot from the viewport width and an optional page-width style, and
 * onDraw shifts all slots by horizontalOffset before drawing the visible ones. A gesture arrives
 * as onCanvas (press), then onRange (moves), then onCanvasUpdate (release). The press resets
 * gesture state, each move shifts horizontalOffset, and the release picks a new currentIndex
 * through dragIndex and settles it with snapToCurrent. Pages are built from the source element's
 * children by reloadItems, and insert and remove calls edit that source tree and rebuild it.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.Colors;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.RangeMessage;
import com.welmerex.gaea.client.core.event.ViewState;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.core.event.SizeMessage;
import com.welmerex.gaea.client.core.event.ViewHolderMessage;
import com.welmerex.gaea.client.core.event.ViewRectMessage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.ViewFactory;
import com.welmerex.gaea.client.html.dom.HtmlDocument;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.html.dom.TagIds;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.css.SizeParser;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.view.ListenerRegistry;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Function;

/**
 * Horizontally paging slide view.
 *
 */
public class SlidePageView extends BaseView {
	
	/**
	 * Snap tolerance in dp for snapToCurrent: when the current page is within dp(20) of its
	 * centred position, the offset jumps straight there instead of animating.
	 */
	private static final int RATE = 20;

	/**
	 * 拖拽方向
	 */
	public int dragIndexState;

	/**
	 * Axis none for movement.
	 */
	public int axisNone = 0;

	/**
	 * Axis 1 for movement.
	 */
	public int axisHorizontal = 1;

	/**
	 * Axis 2 for movement.
	 */
	public int axisVertical = 2;
	
	/**
	 * Created lazily in onDraw only when the element type is 27 and there are no pages; release
	 * frees it and sets it back to null.
	 */
	private IconState emptyImageHolder;

	/**
	 * 圆点指示器
	 */
	public int indicatorCircle = 3;

	/**
	 * 方形指示器
	 */
	public int indicatorRect = 4;

	/**
	 * 元素列表
	 */
	public ArrayList pageItems = new ArrayList();

	public boolean flingPending = false;

	/**
	 * 滚动状态
	 */
	boolean scrolling = false;

	/**
	 * 刷新消息队列
	 */
	Handler redrawHandler = new RedrawHandler(this);

	/**
	 * 激活的按钮颜色
	 */
	public int activeDotIcon;

	/**
	 * 非激活的按钮颜色
	 */
	public int inactiveDotIcon;

	/**
	 * 激活的按钮缩放比例
	 */
	public double activeDotScale;

	/**
	 * 非激活按钮的缩放比例
	 */
	public double inactiveDotScale;

	/**
	 * 变更事件回调
	 */
	public Function changeCallback = null;

	/**
	 * 当前步长
	 */
	public int currentStep;

	/**
	 * 最大步长
	 */
	public int fullStep;

	/**
	 * 最小步长
	 */
	public int minStep;

	/**
	 * 是否被释放
	 */
	public boolean destroyed = false;

	/**
	 * 是否发生过滑动
	 */
	public boolean scrollDirty;

	/**
	 * 是否正在拖拽状态
	 */
	public boolean dragging = false;

	/**
	 * 是否响应控件事件
	 */
	public boolean enabled = true;

	/**
	 * 屏幕宽度
	 */
	public int screenWidth;

	/**
	 * 可见页数
	 */
	public int visiblePages;

	/**
	 * 页面宽度
	 */
	public int pageWidth;

	/**
	 * 页面偏移量
	 */
	public int pageLeftPadding;

	/**
	 * 当前选中页的索引
	 */
	public int currentIndex;
	/**
	 * 需要重绘
	 */
	public boolean redrawPending;

	/**
	 * 背景图片地址
	 */
	private String indicatorImageUrl;

	/**
	 * 是否显示底部按钮
	 */
	public boolean showIndicators;

	/**
	 * 底部按钮的类型
	 */
	public int indicatorStyle;

	/**
	 * 底部按钮的尺寸
	 */
	public int dotSize;
	/**
	 * 底部按钮的间距
	 */
	public int dotGap;

	/**
	 * 用于保存激活状态的标记
	 */
	public int savedIndex;
	/**
	 * 页面切换事件
	 */
	public String changeScript;
	/**
	 * 页面宽度
	 */
	public String widthScript;
	/**
	 * 删除页面时执行的脚本
	 */
	private String itemsScript;

	/**
	 * The convert view related resource
	 * 
	 * @param element
	 *            the source dom
	 */
	public SlidePageView(HtmlElement element) {
		super(element);

		// The registration lasts until release unregisters the view, so every constructed view is
		// expected to be released.
		ListenerRegistry.getInstance().register(this);
		changeCallback = null;
		// Default animation step. onDraw replaces it with 20% of the page or parent width once
		// that value is positive.
		fullStep = AppUtils.dp(30);
		minStep = AppUtils.dp(5);
		currentStep = fullStep;
		destroyed = false;
		dragging = false;
		enabled = true;
		screenWidth = GlobalConfig.getInstance().getScreenWidth();
		visiblePages = 5;// 可见页数
		// -1 means "no page". reloadItems sets 0 as soon as at least one page exists, and most
		// paging methods do nothing while it is -1.
		currentIndex = -1;
		elementBox.right = elementBox.left = 0;
		redrawPending = false;
		changeScript = "";
		widthScript = "";
		itemsScript = "";
		indicatorImageUrl = "";
		flags |= 1;
		savedIndex = -1;
		showIndicators = false;
		indicatorStyle = indicatorCircle;// 默认圆点
		dotSize = AppUtils.sp(6);
		dotGap = AppUtils.sp(8);

		// Must run after the defaults above, because the style values it reads override them.
		readAttributes();
	}

	private void readAttributes() {
		// loadAttributes fills cachedStyle, so it has to come before the reads below.
		loadAttributes();
		changeScript = cachedStyle.getString(528, "");// 获取页面切换事件
		widthScript = cachedStyle.getString(633, "");// 页面宽度
		itemsScript = cachedStyle.getString(733, "");

		// Any value other than "false" (in any case), including a missing one, turns indicators
		// on. So indicators are shown by default even though the constructor starts with false.
		if (cachedStyle.getString(671, "true").equalsIgnoreCase("false")) {// 是否显示指示器
			showIndicators = false;
		} else {
			showIndicators = true;
		}

		// Only "rect" (in any case) selects square indicators. Every other value, including a
		// missing one, gives circles.
		if (cachedStyle.getString(672, "circle")
				.equalsIgnoreCase("rect")) {
			indicatorStyle = indicatorRect;
		} else {
			indicatorStyle = indicatorCircle;
		}

		// The current value is passed as the fallback, so an empty style value keeps the screen
		// width set in the constructor.
		screenWidth = AppUtils.parseInt(
				cachedStyle.getString(551, ""), screenWidth);

		visiblePages = AppUtils.parseInt(
				cachedStyle.getString(725, ""), visiblePages);
	}

	/**
	 * Posts an empty message. How the redraw happens is up to RedrawHandler.
	 */
	private void requestRedraw() {
		Message msg = new Message();
		redrawHandler.sendMessage(msg);
	}

	
	/**
	 * Gets the page size in the specified direction
	 * 
	 * @param axis
	 *            the direction size required
	 * @return the page size
	 */
	@Override
	public int resolveIntValue(int axis, Context context) {
		// Axis 0 returns the viewport width stored by onLayout and axis 1 the height. Any other
		// axis gives 0.
		int result = 0;
		switch (axis) {
		case 0:
			result = leftOffset;
			break;

		case 1:
			result = fixedHeight;
			break;
		}
		return result;
	}

	/**
	 * Layout for scroll view
	 * 
	 * @param parentWidth
	 *            the parent width
	 * @param parentHeight
	 *            the parent height
	 * @param left
	 *            passed on to the pages
	 * @param top
	 *            the fixed height, if positive
	 * @param context
	 *            the android context cookie
	 */
	@Override
	public void onLayout(int parentWidth, int parentHeight, int left, int top,
			Context context) {
		// The viewport is exactly as wide as the parent. Pages are sized and placed relative to
		// this width.
		leftOffset = parentWidth;
		fixedHeight = 0;
		// A positive top fixes the height. Otherwise the height is taken from the tallest page
		// further down.
		if (top > 0) {
			fixedHeight = top;
		}

		// By default each page fills the viewport and there is no gap between pages.
		pageWidth = leftOffset;
		pageLeftPadding = 0;// 通过动态设置页面宽度，可以在屏幕中显示部样的列表

		// Only a width style that parses to a positive value against the viewport enables narrower
		// pages. Example: viewport 300 and width 200 give padding (300-200)/2 = 50. A width of 60
		// is raised to the minimum 300/3 = 100, which gives padding 100.
		int w = SizeParser.parse(widthScript, leftOffset, 0, true);
		if (w > 0) {
			styleSheet.put("width", widthScript);
			pageWidth = styleSheet.getWidth(leftOffset, -1);
			styleSheet.setDisplayMode(getDisplayMode());
			if (pageWidth >= leftOffset) {
				pageWidth = leftOffset;
				pageLeftPadding = 0;
			} else {
				if (pageWidth < leftOffset / 3) {// 最小宽度按三分之一处理
					pageWidth = leftOffset / 3;
				}
				pageLeftPadding = (leftOffset - pageWidth) / 2;
				if (pageLeftPadding == 0) {
					pageLeftPadding = 0;
				} else if (pageLeftPadding < 0) {
					pageLeftPadding = 0 - pageLeftPadding;
				}
			}
		}

		// Each page is laid out at pageWidth, and the tallest page height becomes the view height
		// when no positive top was given.
		int maxHeight = 0;
		for (int i = 0; i < this.getChildCount(); i++) {
			CameraUploadView z = (CameraUploadView) this.getChild(i);
			z.onLayout(pageWidth, fixedHeight, left, top, context);
			if (z.fixedHeight > maxHeight) {
				maxHeight = z.fixedHeight;
			}
		}
		if (maxHeight > 0) {
			fixedHeight = maxHeight;
		}

		// An explicit positive top wins over the measured page height.
		if (top > 0) {
			fixedHeight = top;
		}

		clearLocations();
		clearSizes();
		// The first slot starts centred in the viewport, and each next slot follows at
		// pageLeftPadding + pageWidth. Example: viewport 300, page 200 and padding 50 give x = 50,
		// 300, 550.
		int p = (leftOffset - pageWidth) / 2;
		for (int i = 0; i < this.getChildCount(); i++) {
			CameraUploadView zc = (CameraUploadView) this.getChild(i);
			insertLocation(i, new Point3(p, 0));
			insertSize(i, new Point3(pageWidth, fixedHeight));
			zc.posX = getChildLocation(i).x;
			zc.posY = getChildLocation(i).y;
			zc.width = getChildSize(i).x;
			zc.height = getChildSize(i).y;

			p += pageLeftPadding + pageWidth;

			// Children of element type 129 are stretched to the full page size.
			for (int j = 0; j < zc.getChildCount(); j++) {
				ViewElement item = (ViewElement) zc.children.get(j);
				if (item.getElementType() == 129) {
					zc.setSize(j, new Point3(zc.width, zc.height));
				}
			}
		}
		// Content width is the viewport width times the page count, not the page width. onRange
		// pans only while the viewport is narrower than this, which means at least two pages.
		contentSize2.x = leftOffset * getChildCount();
		contentSize2.y = fixedHeight;

		viewportSize.x = leftOffset;
		viewportSize.y = fixedHeight;

		// The centring code elsewhere reads marginBox.width, so every page's margin box is set to
		// the page rectangle here.
		Rect2 bounds = new Rect2(0, 0, pageWidth, fixedHeight);
		for (int i = 0; i < this.getChildCount(); i++) {
			CameraUploadView z = (CameraUploadView) getChild(i);
			z.marginBox.copyFrom(bounds);
		}
		// Clearing layoutDone makes the next onDraw recompute colours and step, and recentre the
		// current page.
		layoutDone = false;
	}

	/**
	 * Draws the branch with the container rectangle
	 * 
	 * @param painter
	 *            the painter to draw the element
	 * @param parentRect
	 *            the parent rectangle.
	 * @param context
	 *            the android context cookie
	 * @param settings
	 *            the settings to the painter
	 */
	@Override
	public void onDraw(Painter painter, Rect2 parentRect, Context context,
			SettingsHolder settings) {
		// The clip is narrowed to the parent rectangle. The canvas save count is kept so it can be
		// restored at the end.
		bounds.copyFrom(parentRect);
		Rect2 oldClip = painter.getClip();
		Rect2 clip = Rect2.intersection(oldClip, parentRect);
		int saved = painter.getCanvas().save();
		painter.clipTo(clip, getDocument());
		// Runs once after each layout or refresh. It reads indicator colours and scales, sets the
		// animation step and recentres the current page.
		if (!layoutDone) {
			activeDotIcon = styleSheet.getTextColor(Colors.defaultColor, false);
			inactiveDotIcon = styleSheet.getDimColor(Colors.defaultColor);
			activeDotScale = styleSheet.getScale(1.0);
			inactiveDotScale = styleSheet.getAlpha(0.4f);

			// The step is 20% of the parent width when no page-width style is set, and 20% of
			// pageWidth otherwise. Example: a width of 300 gives a step of 60 px.
			int newStep = 0;
			if (widthScript == null || widthScript.length() <= 0) {
				newStep = parentRect.width * 20 / 100;
			} else {
				newStep = pageWidth * 20 / 100;
			}
			if (newStep > 0) {
				fullStep = newStep;
				currentStep = fullStep;
			}

			layoutDone = true;
			backgroundColor = styleSheet.getBackgroundColor(0, true);
			// Centres the current page: offset = -(slot x + left) + (bounds width - page width)/2.
			// Example: slot 300, left 0, bounds 300 and page 200 give -300 + 50 = -250, which puts
			// the slot at x 50.
			if (children.size() > 0 && childLocations != null
					&& childLocations.size() == children.size()
					&& currentIndex >= 0 && currentIndex < children.size()) {
				CameraUploadView z = (CameraUploadView) children
						.get(currentIndex);
				int xx = -(getChildLocation(currentIndex).x + elementBox.left);
				horizontalOffset = xx + (bounds.width - z.marginBox.width) / 2;
			}

			indicatorImageUrl = resolveUrl(styleSheet.getIconImage());
		}

		// The background fills the whole parent rectangle. bounds is reused here, so it ends up
		// equal to parentRect.
		if (backgroundColor != 0) {
			bounds.x = parentRect.x;
			bounds.y = parentRect.y;
			bounds.width = parentRect.width;
			bounds.height = parentRect.height;

			if (bounds.width > 0 && bounds.height > 0) {
				painter.drawRect(bounds, backgroundColor, 0, -1.0, Paint.Style.FILL);
			}
		}

		// When the indicator image resolves, it is drawn over the whole parent rectangle behind
		// the pages.
		Drawable icon = GaeaMain.screenHolder.getCustomImage2(indicatorImageUrl, HtmlPage.getGlobalCounter());
		if (icon != null) {
			if (parentRect != null) {
				painter.drawDrawable(icon, painter.getCanvas(), parentRect,
						this);
			}
		}
		// With element type 27 and no pages, a placeholder image is drawn centred at its own size.
		if(getElementType() == 27 && children.size() <= 0){
			if(emptyImageHolder == null){
				emptyImageHolder = new IconState();
			}
			emptyImageHolder.drawable = GaeaMain.screenHolder.getSystemImage(SystemImage.SYSTEM_IMAGE_CANERA_PHOTO_NOPICTURE, HtmlPage.getGlobalCounter());
			if (emptyImageHolder.drawable != null) {
				if (parentRect != null) {
					Rect2 r = new Rect2(parentRect);
					r = AppUtils.centerRect(parentRect, emptyImageHolder.drawable.getIntrinsicWidth(), emptyImageHolder.drawable.getIntrinsicHeight());
					painter.drawDrawable(emptyImageHolder.drawable,painter.getCanvas(), r, this);
				}
			}
		}
		Rect2 elemRect = new Rect2();
		// Drawing origin for the row. Each page is drawn at this origin plus its slot, so
		// horizontalOffset pans all pages together.
		int centreX = parentRect.x + elementBox.left + horizontalOffset;
		int centreY = parentRect.y + scrollY;

		int npages = getChildCount();
		for (int i = 0; i < npages; i++) {
			Point3 s = getChildSize(i);
			Point3 p = getChildLocation(i);

			elemRect.x = centreX + p.x;
			elemRect.y = centreY + p.y;
			elemRect.width = s.x;
			elemRect.height = s.y;

			// Pages that do not overlap the parent rectangle are marked hidden and skipped.
			// Visible pages accept input only when their full height is inside the parent.
			Rect2 crect = Rect2.intersection(elemRect, parentRect);
			if (crect.width <= 0 || crect.height <= 0) {
				ViewElement z1 = this.getChild(i);
				if (z1 instanceof CameraUploadView
						&& ((CameraUploadView) z1).uploadEnabled) {
				}
				z1.setShown(false);
				continue;
			}

			ViewElement z2 = this.getChild(i);
			z2.setShown(true);
			z2.inputActive = ((crect.height == elemRect.height) ? true : false);
			if (z2.isEnabledForInput()) {
				z2.onDraw(painter, elemRect, context, settings);
			}
		}

		// The indicator row is centred and sits sp(10) above the bottom edge. Its width is
		// n*dotSize + (n-1)*dotGap. Example: 3 pages, size 6 and gap 8 give 18 + 16 = 34.
		if (this.showIndicators && children.size() > 0) {
			int xCenter = parentRect.x;
			int width2 = children.size() * dotSize;
			width2 += (children.size() - 1) * dotGap;

			int x = xCenter + (parentRect.width - width2) / 2;
			int y = parentRect.y + parentRect.height - AppUtils.sp(10) - dotSize;
			for (int i = 0; i < children.size(); i++) {
				Rect2 rect = new Rect2();
				rect.width = dotSize;
				rect.height = dotSize;
				rect.x = x;
				rect.y = y;
				// The two indicator styles differ only in the third drawRect argument: dotSize for
				// circles and 0 for squares. The current page uses the active colour and scale.
				if (indicatorStyle == indicatorCircle) {
					if (getCurrentIndex() == i) {
						painter.drawRect(rect, activeDotIcon, dotSize, 1,
								activeDotScale, Paint.Style.FILL);
					} else {
						painter.drawRect(rect, inactiveDotIcon, dotSize, 1,
								inactiveDotScale, Paint.Style.FILL);
					}
				} else {
					if (getCurrentIndex() == i) {
						painter.drawRect(rect, activeDotIcon, 0, 1,
								activeDotScale, Paint.Style.FILL);
					} else {
						painter.drawRect(rect, inactiveDotIcon, 0, 1,
								inactiveDotScale, Paint.Style.FILL);
					}
				}

				x += dotGap + dotSize;
			}
		}

		// The clip and the canvas are restored to the state saved at the start of the method.
		painter.restoreClip(oldClip, getDocument());
		painter.getCanvas().restoreToCount(saved);

		TooltipView.recycle(elemRect);

		// Tells the parent handler, with code 1030, only when notifications are on and the view
		// has a vertical scroll.
		if (notifyOnScroll && scrollY != 0 && parentHandler != null) {
			Message msg = new Message();
			msg.what = 1030;
			msg.obj = this;
			parentHandler.sendMessage(msg);
		}
		// While redrawPending is set, every frame posts another redraw, so the movement continues
		// until something clears the flag.
		if (redrawPending) {// 延时刷新
			requestRedraw();
		}
	}

	/**
	 * Attach task for parse the dom element
	 * 
	 * @param parent
	 *            the Parent element
	 * @param context
	 *            the android context cookie
	 */
	@Override
	public void attachToParent(ViewElement parent, Context context) {
		// Attributes are loaded and merged into the style sheet before the pages are built, so
		// reloadItems sees them.
		parentView = parent;
		loadAttrs(elementSource);
		styleSheet.putAll(attrs);
		reloadItems();
	}

	public void setChangeCallback(Function callback) {
		changeCallback = callback;
	}

	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage m) {
		int n = getChildCount();
		if (n != 0) {
			touchDirty = false;
			scrolling = false;
			// A release is handled only after a press on this view (onCanvas sets focusFlag).
			if (focusFlag) {
				touchUpTime = System.currentTimeMillis();
				// A quick flick also counts as a drag: more than 10 px of horizontal movement in
				// under 500 ms sets dragActive, even when pressedFlag was never set.
				if (!pressedFlag && !moveBlocked) {
					long duration = touchUpTime - touchDownTime;
					if (Math.abs(m.x - touchDown.dx) > 10) {
						if (duration < 500) {
							dragActive = true;
						}
					}
				}

				int leftMargin = elementBox.left;
				int centreX = leftMargin + horizontalOffset;
				int centreY = scrollY;

				// The release goes to the first selectable page under the point, in page-local
				// coordinates. If that page consumes it and propagateFocus returns true,
				// moveBlocked is set.
				Rect2 childBounds = new Rect2();
				for (int i = 0; i < n; ++i) {
					Point3 size = getChildSize(i);
					Point3 p = getChildLocation(i);

					childBounds.x = centreX + p.x;
					childBounds.y = centreY + p.y;
					childBounds.width = size.x;
					childBounds.height = size.y;

					ViewElement z = getChild(i);
					if (z.isSelectable() && childBounds.contains(m.x, m.y)) {
						CanvasUpdateMessage m0 = new CanvasUpdateMessage();
						m0.x = m.x - childBounds.x;
						m0.y = m.y - childBounds.y;
						m0.canvas = m.canvas;
						if (z.onCanvasUpdate(m0)) {
							if (z.propagateFocus(false)) {
								moveBlocked = true;
							}
							break;
						}
					}
				}

				// After a drag or flick, dragIndex chooses the new page and snapToCurrent settles
				// the offset.
				if (pressedFlag || dragActive) {
					dragIndex(m.x, m.y);
					snapToCurrent();
				}

				// Resets the gesture flags so the next press starts clean. The release is reported
				// as consumed.
				focusFlag = false;
				moveBlocked = false;
				pressedFlag = false;
				moved = false;
				dragActive = false;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onRange(RangeMessage m) {
		// In this message from is the touch x and to is the touch y.
		boolean moved = false;

		int n = getChildCount();
		// Moves are ignored unless there are pages and a press on this view came first.
		if (n == 0 || !focusFlag) {
			return moved;
		}

		int slideSpan_x = Math.abs(m.from - touchDown.dx);
		int slideSpan_y = Math.abs(m.to - touchDown.dy);
		// On the first move of a gesture, the drag start, last drag point and start time are
		// recorded.
		if (!this.moved) {
			// 首次移动
			this.moved = true;
			dragStartPoint.x = m.from;
			dragStartPoint.y = m.to;
			lastDragPoint.x = m.from;
			lastDragPoint.y = m.to;
			dragStartTime = System.currentTimeMillis();
		}

		int leftMargin = elementBox.left;
		int centreX = leftMargin + horizontalOffset;
		int centreY = scrollY;

		Rect2 childBounds = new Rect2();
		GlobalConfig config = GlobalConfig.getInstance();
		int fullHeight = config.getFullHeight();
		int screenHeight = config.getScreenHeight();
		int screenWidth = config.getScreenWidth();
		// The screen band at the bottom, fullHeight tall. Interactive children get moves anywhere
		// in it, even outside their own bounds.
		Rect2 fullScreenBound = new Rect2(0, screenHeight - fullHeight,
				screenWidth, fullHeight);

		for (int i = 0; i < n; ++i) {
			Point3 size = getChildSize(i);
			Point3 p = getChildLocation(i);

			childBounds.x = centreX + p.x;
			childBounds.y = centreY + p.y;
			childBounds.width = size.x;
			childBounds.height = size.y;

			ViewElement z = getChild(i);
			boolean handle = false;
			if (z.isSelectable()) {
				if (childBounds.contains(m.from, m.to)
						|| (TagIds.isInteractive(z.getElementType()) && fullScreenBound
								.contains(m.from, m.to))) {
					handle = true;
				}
			}

			// A child that consumes a move blocks paging for the rest of the gesture, and the move
			// is reported as handled at once.
			if (handle) {
				RangeMessage m0 = new RangeMessage();
				m0.from = m.from - childBounds.x;
				m0.to = m.to - childBounds.y;
				if (z.onRange(m0)) {
					if (z.propagateFocus(false)) {
						moveBlocked = true;
					}
					moved = true;
					moveBlocked = true;
					return moved;
				}
			}
		}

		// Once a child has taken the gesture, later moves are reported as handled without panning.
		if (moveBlocked) {
			moved = true;
		} else if ((viewportSize.x > 0 && viewportSize.x < contentSize2.x)
				|| alwaysSlide) {
			// The axis is locked on the first move of a gesture (reset to none in onCanvas); a
			// mostly vertical drag never slides pages until the next touch down.
			if (dragIndexState == axisNone) {
				if (slideSpan_x >= slideSpan_y) {
					dragIndexState = axisHorizontal;
				} else {
					dragIndexState = axisVertical;
				}
			}

			// dragLeft means the finger moved right, toward the previous page. On the first page
			// that returns without moving, and on the last page a leftward finger leaves moved
			// false.
			if (dragIndexState != axisVertical) {
				boolean dragLeft = false;// 拖拽到左边图片时
				if (m.from - touchDown.dx > 0) {
					dragLeft = true;
				}

				boolean dragRight = false;// 拖拽到右边图片时
				if (m.from - touchDown.dx < 0) {
					dragRight = true;
				}
				if (dragLeft && this.currentIndex == 0) {
					return moved;// 左滑时
				} else if (dragRight && this.currentIndex == getChildCount() - 1) {
					;// 右滑时
				} else {
					scrollDirty = true;
					if (!pressedFlag) {
						// pressedFlag turns on once the span between the drag start and the
						// previous drag point exceeds 3 px. It then stays on until the release.
						pressedFlag = Math.abs(lastDragPoint.x - dragStartPoint.x) > 3;
					}
					touchDirty = false;
					// dx is the movement since the previous move event. lastMovePoint is set on
					// the press and updated on every move.
					int dx = m.from - lastMovePoint.x;

					horizontalOffset += dx;
					// The offset never goes positive, so the row cannot be pulled right past
					// offset 0.
					if (horizontalOffset > 0) {
						horizontalOffset = 0;
					}
					// If the last page would pass its centred position (checkxx < 0), the offset
					// is pinned there. Example: last slot at 550, left 0, bounds 300 and page 200
					// pin the offset to -500.
					if (getChildCount() > 0 && childLocations != null
							&& getLocationCount() == getChildCount()) {
						CameraUploadView z = (CameraUploadView) getChild(getChildCount() - 1);
						int x = getChildLocation(getChildCount() - 1).x;
						int checkxx = x + horizontalOffset + elementBox.left
								- (bounds.width - z.marginBox.width) / 2;
						if (checkxx < 0) {// 到最后一页了
							int xx = -(x + elementBox.left);
							horizontalOffset = xx
									+ (bounds.width - z.marginBox.width) / 2;
						}
					}
					// When the page uses a custom rect, the current vertical scroll is saved as
					// its history index.
					HtmlPage doc = getDocument();
					if (doc.hasCustomRect) {
						doc.historyIndex = this.scrollY;
					}

					long now = System.currentTimeMillis();

					// A ScrollRunnable2 thread is started only while scrolling is false. Both
					// press and release reset scrolling to false.
					if (!scrolling && focusFlag) {
						new Thread(new ScrollRunnable2(this)).start();
					}
					if (dx != 0) {
						lastScrollTime = now;
					}
					// dragDelta keeps the current drag direction. When the direction reverses, the
					// drag start point and time are reset to the reversal point.
					if (dragDelta == 0) {
						dragDelta = dx;
					} else if ((dx > 0 && dragDelta < 0)
							|| (dx < 0 && dragDelta > 0)) {
						dragDelta = dx;
						dragStartTime = System.currentTimeMillis();
						dragStartPoint.x = m.from;
						dragStartPoint.y = m.to;
					}
					lastDragPoint.x = m.from;
					lastDragPoint.y = m.to;
					lastMovePoint.x = m.from;
					lastMovePoint.y = m.to;
					moved = true;
				}
			}
		}
		return moved;
	}
	
	@Override
	public boolean onSizeChanged(SizeMessage m) {
		// Uses the same edge test as onRange. It refuses at the first page with a rightward finger
		// and at the last page with a leftward finger, and otherwise reports whether this view
		// holds the press.
		boolean dragLeft = false;// 拖拽到左边图片时
		if (m.from - touchDown.dx > 0) {
			dragLeft = true;
		}

		boolean dragRight = false;// 拖拽到右边图片时
		if (m.from - touchDown.dx < 0) {
			dragRight = true;
		}

		if (dragLeft && this.currentIndex == 0) {
			return false;// 左滑时不响应
		} else if (dragRight && this.currentIndex == getChildCount() - 1) {
			return false;
		}
		return focusFlag;
	}

	@Override
	public boolean onViewRect(ViewRectMessage m) {
		return true;
	}

	@Override
	public boolean onCanvas(CanvasMessage m) {
		int n = getChildCount();
		if (n == 0) {
			return false;
		}

		scrollDirty = false;
		scrolling = false;
		// The press position arrives in width (x) and height (y). Later moves and the release
		// measure against it.
		touchDown.dx = m.width;
		touchDown.dy = m.height;
		lastMovePoint.x = m.width;
		lastMovePoint.y = m.height;
		moveBlocked = false;
		focusFlag = true;
		pressedFlag = false;
		moved = false;
		// Unlocks the drag axis, so onRange chooses it again on the first move.
		dragIndexState = axisNone;
		touchDownTime = System.currentTimeMillis();
		dragStartTime = 0;
		touchUpTime = 0;
		flingVelocity = 10;
		dragDelta = 0;
		redrawPending = false;
		dragActive = false;
		// Each gesture starts its animation with the full step.
		currentStep = fullStep;
		int leftMargin = elementBox.left;
		int centreX = leftMargin + horizontalOffset;
		int centreY = scrollY;

		Rect2 childBounds = new Rect2();
		for (int i = 0; i < n; ++i) {
			Point3 size = getChildSize(i);
			Point3 p = getChildLocation(i);

			childBounds.x = centreX + p.x;
			childBounds.y = centreY + p.y;
			childBounds.width = size.x;
			childBounds.height = size.y;

			// The press goes to the page under it, in page-local coordinates. A page not enabled
			// for input swallows the press without getting it.
			if (childBounds.contains(m.width, m.height)) {
				ViewElement z = getChild(i);
				if (!z.isEnabledForInput()) {
					return true;
				}

				CanvasMessage m0 = new CanvasMessage();
				m0.width = m.width - childBounds.x;
				m0.height = m.height - childBounds.y;
				m0.shape = m.shape;
				if (z.onCanvas(m0)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onScrollStop() {
		// Settles like a release, using the last move point as the final position.
		if (pressedFlag || dragActive) {
			dragIndex(lastMovePoint.x, lastMovePoint.y);
			snapToCurrent();
		}
		super.onScrollStop();
	}

	public void awaitIdle() {
		this.scrolling = true;
		// Busy-waits, repainting every 10 ms until scrolling is cleared or the page's last touch
		// event is a release (eventKind 2); must not run on the UI thread.
		while (this.scrolling && getDocument().eventKind != 2) {
			try {
				// notifyPageChange runs about every 10 ms until one of the loop conditions stops
				// it.
				notifyPageChange();
				Thread.sleep(10);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void snapToCurrent() {
		HtmlPage doc = this.getDocument();
		// Does nothing on an inactive document or with no current page.
		if (doc.isActive && currentIndex != -1) {
			scrollDirty = true;
			if (getChildCount() > 0 && childLocations != null
					&& getLocationCount() == getChildCount() &&
					currentIndex >= 0 && currentIndex < getChildCount()) {
				CameraUploadView z = (CameraUploadView) getChild(currentIndex);
				Point3 p = getChildLocation(currentIndex);
				// checkxx is how far the current page sits from its centred position. At 0 nothing
				// happens and no change event fires.
				int checkxx = p.x + horizontalOffset + elementBox.left
						- (bounds.width - z.marginBox.width) / 2;
				if (checkxx != 0) {
					// Within dp(20) the offset jumps to centre and the change event fires. Farther
					// away, a redraw is requested with redrawPending set, unless the view was
					// released.
					if (Math.abs(checkxx) <= AppUtils.dp(RATE)) {
						int xx = -(p.x + this.elementBox.left);
						horizontalOffset = xx
								+ (bounds.width - z.marginBox.width) / 2;
						fireChange();
					} else {
						if (!destroyed) {
							redrawPending = true;
							requestRedraw();
						}
					}
				}
			}
		}
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void updateItemIndices() {
		for (int i = 0; i < getChildCount(); ++i) {
			CameraUploadView z = (CameraUploadView) getChild(i);
			z.setPickMode(i);
		}
	}

	/**
	 * Only the release x is used. The threshold is a third of the view width, so with width 300
	 * the finger must travel at least 100 px.
	 */
	public int dragIndex(int gestureTranslationX, int viewX) {
		if (currentIndex == -1) {
			return currentIndex;
		}
		// touch down index
		int downX = touchDown.dx;
		// A finger moving left (down x >= release x) advances to the next page, and a finger
		// moving right goes back. The index stays within 0 and the last page.
		if (downX - gestureTranslationX >= 0) { // 向左滑
			if (Math.abs(downX - gestureTranslationX) >= (bounds.width / 3)) {
				int index = this.currentIndex + 1;
				if (index < getChildCount()) {
					this.currentIndex = index;
				}
			}
		} else { // 向右滑动切换
			if (Math.abs(downX - gestureTranslationX) >= (bounds.width / 3)) {
				int index = this.currentIndex - 1;
				if (index >= 0) {
					this.currentIndex = index;
				}
			}
		}
		return this.currentIndex;
	}

	public void removeItem(ViewElement z) {
		// The item script runs before the page is removed, whether or not the page is found.
		if (itemsScript != null && itemsScript.length() > 0) {
			this.getDocument().script.parseScript(String.valueOf(itemsScript), false);
		}
		// Only the first page equal to z is removed: from the children, from the source tree and
		// by release. refresh then rebuilds all pages.
		for (int i = 0; i < children.size(); i++) {
			CameraUploadView zc = (CameraUploadView) children.get(i);
			if (z.equals(zc)) {
				this.removeChild(i);
				elementSource.children.remove(zc.elementSource);
				zc.release();
				refresh();
				break;
			}
		}
	}

	public boolean insertItem(String content, int index) {
		HtmlPage doc = getDocument();
		// A new tag-26 element is created under this view's source element to wrap the parsed
		// content.
		HtmlElement element = new HtmlElement(
				doc.getPageSource(), elementSource, 0, 0);
		element.tagId = 26;
		element.children.clear();
		// The content is parsed in a separate HtmlDocument, and its root's children are moved into
		// the wrapper with parent and page source reset.
		HtmlDocument d = new HtmlDocument(getDocument());

		d.parse(content);
		HtmlElement result = d.getRoot();
		if (result != null) {
			element.contentId = result.getTagCount();
			for (int i = 0, n1 = result.getChildCount(); i < n1; i++) {
				HtmlElement e = result.getChild(i);
				e.parent = element;
				e.pageSource = doc.getPageSource();
				element.children.add(e);
			}

			// A valid index inserts before that page's source element, because source indices can
			// differ from page indices. Any other index appends.
			if (index >= 0 && index < getChildCount()) {
				elementSource.children.add(elementSource.children.indexOf(getChild(index).elementSource), element);
			} else {
				elementSource.children.add(element);
			}
			refresh();
			doc.rebuildElementList();
		}
		// Returns true even when parsing produced no root and nothing was inserted.
		return true;
	}

	public List getItems() {
		// This is the live child list, so changes made by callers affect the view directly.
		return this.children;
	}

	public void reloadItems() {
		clearChildren();
		HtmlElement source = this.elementSource;
		int n = source.getChildCount();
		// Only tag 26 children and the photo items (115) of a photo upload view become pages, each
		// a CameraUploadView as the casts here need; other source children are skipped, so child
		// indices can differ from source indices.
		if (n >= 0) {
			childLocations = new ArrayList(n);
			childSizes = new ArrayList(n);
			for (int i = 0; i < n; ++i) {
				HtmlElement child = source.getChild(i);
				ViewElement item = null;
				if (child.getTagId() != 26 && child.getTagId() != 115) {
					continue;
				}
				if ((item = new CameraUploadView(child)) != null) {
					item.attachToParent(this, GaeaMain.getAppContext());
					insertChild(-1, item);
				}
			}
		}
		// After a rebuild the first page is current, or -1 when there are no pages.
		if (this.getChildCount() > 0) {
			currentIndex = 0;
		} else {
			currentIndex = -1;
		}
		// Each page's position is passed to it through setPickMode.
		updateItemIndices();
	}

	public void refresh() {
		// Clearing layoutDone makes the next onDraw recentre on currentIndex, which reloadItems
		// has just reset to 0 or -1.
		layoutDone = false;
		reloadItems();
		ViewState m = new ViewState();
		m.relayout = true;
		m.repaint = true;
		handleViewState(m);
		horizontalOffset = 0;
	}

	public void fireChange() {
		HtmlPage doc = this.getDocument();
		// A script function set through setChangeCallback wins. The changeScript text runs only
		// when there is no callback.
		if (this.changeCallback != null) {
			JScript script = doc.getScript();
			if (script != null) {
				script.callJSFunction(this.changeCallback, new Object[0]);
			}
		} else if (this.changeScript != null && changeScript.length() > 0) {
			doc.script.parseScript(String.valueOf(changeScript), false);
		}
	}

	public void animateScroll() {
		if (getChildCount() > 0 && childLocations != null
				&& getLocationCount() == getChildCount()
				&& currentIndex >= 0
				&& currentIndex < getChildCount()) {
			CameraUploadView z = (CameraUploadView) getChild(currentIndex);
			Point3 p = getChildLocation(currentIndex);
			// checkxx > 0 means the page is right of centre, so the offset decreases. Otherwise it
			// increases toward dest.
			int checkxx = p.x + horizontalOffset + elementBox.left
					- (bounds.width - z.marginBox.width) / 2;
			int xx = -(p.x + this.elementBox.left);
			int dest = xx + (bounds.width - z.marginBox.width) / 2;
			if (checkxx > 0) {
				// The offset moves by the current step, and the step then shrinks by minStep but
				// never below minStep. Example: with step 60 and minStep 10, the moves are 60, 50,
				// 40, 30, 20, 10, 10.
				horizontalOffset -= currentStep;
				currentStep -= minStep;
				if (currentStep <= minStep) {
					currentStep = minStep;
				}
				// On reaching or passing dest, the offset is pinned there, the step resets and
				// redrawPending clears. A message is dispatched only if a change handler exists.
				if (horizontalOffset <= dest) {
					horizontalOffset = dest;
					currentStep = fullStep;
					redrawPending = false;
					if (changeCallback != null
							|| (changeScript != null && changeScript.length() > 0)) {
						ViewHolderMessage m0 = new ViewHolderMessage();
						m0.view = this;
						EventDispatcher.getInstance().dispatch(
								0, m0, GaeaMain.getAppContext());
					}
				}
			} else {
				horizontalOffset += currentStep;
				currentStep -= minStep;
				if (currentStep <= minStep) {
					currentStep = minStep;
				}
				if (horizontalOffset >= dest) {
					horizontalOffset = dest;
					currentStep = fullStep;
					redrawPending = false;
					if (changeCallback != null
							|| (changeScript != null && changeScript.length() > 0)) {
						ViewHolderMessage m0 = new ViewHolderMessage();
						m0.view = this;
						EventDispatcher.getInstance().dispatch(
								0, m0, GaeaMain.getAppContext());
					}
				}
			}
			// Notifies on every step, including steps that have not yet reached dest.
			notifyPageChange();
		}
	}

	public Function getChangeCallback() {
		return this.changeCallback;
	}

	@Override
	public boolean setTouchable(boolean active) {
		// savedIndex records currentIndex the first time the view is activated with pages. Once it
		// is 0 or more, it is never changed here.
		if (this.savedIndex < 0) {
			if (active && getChildCount() > 0) {
				this.savedIndex = currentIndex;
			} else {
				this.savedIndex = -1;
			}
		}
		return super.setTouchable(active);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public boolean removeItemAt(int index) {
		// Unlike removeItem, this does not run the item script and does not release the removed
		// page.
		if (index >= 0 && index < getChildCount()) {
			ViewElement zc = (ViewElement) children.remove(index);
			elementSource.children.remove(zc.elementSource);
			refresh();
			return true;
		}
		return false;
	}

	@Override
	public void release() {
		ListenerRegistry.getInstance().unregister(this);
		// destroyed stops snapToCurrent from posting more redraws. Clearing redrawPending and
		// scrolling ends the redraw loop and awaitIdle.
		destroyed = true;
		redrawPending = false;
		scrolling = false;
		if (children != null) {
			int n = getChildCount();
			for (int i = 0; i < n; i++) {
				ViewElement item = getChild(i);
				if(item != null){
					item.release();
				}
			}
			clearChildren();
			// children is left null after release.
			children = null;
		}
		if(emptyImageHolder != null){
			emptyImageHolder.release();
			emptyImageHolder = null;
		}
		scrolling = false;
	}

	public void setCurrentIndex(int newIndex) {
		// Indexes outside the page range are ignored.
		if (newIndex < 0 || newIndex >= getChildCount()) {
			return;
		}
		int idx = newIndex - 1;
		// For a page next to the current one, every page's upload is disabled and snapToCurrent
		// moves there. It jumps and fires if within dp(20), otherwise it animates.
		if (idx == currentIndex || (newIndex + 1) == this.currentIndex) {
			currentIndex = newIndex;
			for (ViewElement item : (ArrayList<ViewElement>) children) {
				if (item instanceof CameraUploadView) {
					((CameraUploadView) item).uploadEnabled = false;
				}
			}
			snapToCurrent();// 直接偏移
		} else {
			// For any other index, including the current one, the offset jumps directly to the
			// centred position. The change event fires only if the index actually changed.
			boolean change = currentIndex != newIndex;
			currentIndex = newIndex;
			if (getChildCount() > 0 && childLocations != null
					&& getLocationCount() == getChildCount() &&
					currentIndex >= 0 && currentIndex < getChildCount()) {
				CameraUploadView z = (CameraUploadView) getChild(currentIndex);
				Point3 p = getChildLocation(currentIndex);
				int xx = -(p.x + this.elementBox.left);
				horizontalOffset = xx + (bounds.width - z.marginBox.width) / 2;
				notifyPageChange();
			}
			if (change)
				fireChange();// 页签切换事件
		}
	}
}
