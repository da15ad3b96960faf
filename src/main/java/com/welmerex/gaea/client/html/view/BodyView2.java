package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;
import android.webkit.WebView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.RangeMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.ViewFactory;
import com.welmerex.gaea.client.html.activity.AnimationType;
import com.welmerex.gaea.client.html.dom.HtmlDocument;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.html.dom.TagIds;

import java.util.ArrayList;

/**
 * The scrollable page body: a BaseView that also holds the body's pull-to-refresh header and
 * footer, page-switch animations and volume-key scripts, and takes appended content.
 */
public class BodyView2 extends BaseView {

	/** Clip of the child being drawn. */
	public Rect2 childClip = new Rect2();

	/** Pull-down and pull-up refresh views among the children, or null. */
	public DragRefreshView refreshHeader;
	public DragRefreshView refreshFooter;

	/** Scripts run on the volume keys (attributes onvolumeup and onvolumedown). */
	public String volumeUpScript = "";
	public String volumeDownScript = "";

	public boolean resumeFlag;

	/** Cleared when a list in the body is done refreshing. */
	public boolean refreshing;

	/** Animations used when a page after, or before, the active one is switched to. */
	public AnimationType enterType = AnimationType.slideleft;
	public AnimationType exitType = AnimationType.slideright;

	/** Set while the body scrolls its pages horizontally or vertically as one. */
	public boolean nestedH;
	public boolean nestedV;

	public WebView innerView;
	public WebView outerView;

	/** Drawing modes of the background and border images (see Painter.drawDrawable). */
	public int bgStyle;
	public int bgStyleKey;
	public int borderStyle;
	public int borderStyleKey;

	public int lastWidth;

	public String leftTitle;
	public String rightTitle;

	/** The refresh view the finger pulls out, and the finger's y where the pull began. */
	private DragRefreshView pulled;
	private int pullFrom;

	public BodyView2(HtmlElement e) {
		super(e);
		volumeUpScript = getAttrs().getString(TagIds.getAttributeId("onvolumeup"), "");
		volumeDownScript = getAttrs().getString(TagIds.getAttributeId("onvolumedown"), "");
	}

	@Override
	public void attachToParent(ViewElement parent, Context context) {
		super.attachToParent(parent, context);
		String open = (String) styleSheet.attrs.get("openanimation");
		String close = (String) styleSheet.attrs.get("closeanimation");
		enterType = parseAnimation(open, enterType);
		exitType = parseAnimation(close, exitType);
		findRefreshViews();
	}

	private static AnimationType parseAnimation(String value, AnimationType def) {
		if (value == null || value.trim().length() == 0) {
			return def;
		}
		try {
			return AnimationType.valueOf(value.trim().toLowerCase());
		} catch (IllegalArgumentException e) {
			return def;
		}
	}

	/**
	 * Takes the first pull-to-refresh child pulling from the top as the header and the first one
	 * pulling from the bottom as the footer.
	 */
	private void findRefreshViews() {
		refreshHeader = null;
		refreshFooter = null;
		for (int i = 0; i < getChildCount(); i++) {
			ViewElement child = getChild(i);
			if (child instanceof DragRefreshView) {
				DragRefreshView drag = (DragRefreshView) child;
				if ("top".equals(drag.direction)) {
					if (refreshHeader == null) {
						refreshHeader = drag;
					}
				} else if (refreshFooter == null) {
					refreshFooter = drag;
				}
			}
		}
	}

	/** The visible area of the body's content, as left by the last draw. */
	public Rect2 getContentRect() {
		return paddingBox;
	}

	public int getContentHeight() {
		return contentSize2.y;
	}

	@Override
	public void onLayout(int width, int height, int x, int y, Context context) {
		super.onLayout(width, height, x, y, context);
		lastWidth = width;
	}

	/**
	 * The page gives the body the size it shows in (the screen less the header and footer): the
	 * viewport its content scrolls in.
	 */
	@Override
	public void onMeasure(Point3 size, Context context) {
		viewportSize.set(size);
		clampScroll();
	}

	/** Lays the body out again at its width, keeping the scroll offset inside the content. */
	public void refresh() {
		int width = contentSize2.x;
		resetLayout();
		onLayout(width, -1, -1, -1, GaeaMain.appContext);
		clampScroll();
		notifyPageChange();
	}

	/** Fills in layout data for children added since the last layout. */
	public void updateSizes() {
		while (getSizeCount() < getChildCount()) {
			addSize(new Point3());
		}
		while (getLocationCount() < getChildCount()) {
			addLocation(new Point3());
		}
	}

	/**
	 * Aligns the rows laid out at the given width vertically within the visible height, as the
	 * style's vertical alignment asks.
	 */
	public void layoutBlocks(int width, Context context) {
		if (viewportSize.y > 0 && width > 0) {
			scrollContent(Math.max(viewportSize.y - elementBox.top - elementBox.bottom, 0));
		}
	}

	/**
	 * Paints the pressed highlight over the body's rect while it is pressed, and the pulled or
	 * refreshing header and footer.
	 */
	public void drawOverlays(Rect2 rect, Context context, Rect2 clipRect, int x, Painter painter,
			SettingsHolder settings) {
		if (pressedFlag && highlightColor != 0 && rect.width > 0 && rect.height > 0) {
			painter.drawRect(rect, highlightColor, radius, 0, alpha, Paint.Style.FILL);
		}
		drawRefreshViews(painter, rect, context, settings);
	}

	@Override
	public void onDraw(Painter painter, Rect2 clipRect, Context context, SettingsHolder settings) {
		super.onDraw(painter, clipRect, context, settings);
		drawRefreshViews(painter, clipRect, context, settings);
	}

	/** Draws a shown header in the gap above the content's top, a footer in the gap below its end. */
	private void drawRefreshViews(Painter painter, Rect2 rect, Context context, SettingsHolder settings) {
		int saveCount = painter.getCanvas().save();
		Rect2 clip = painter.getClip();
		painter.clipTo(Rect2.intersection(clip, rect), getDocument());
		if (refreshHeader != null && refreshHeader.state != PullState.State_None) {
			refreshHeader.onDraw(painter, new Rect2(rect.x, rect.y + scrollY - refreshHeader.viewHeight, rect.width,
					refreshHeader.viewHeight), context, settings);
		}
		if (refreshFooter != null && refreshFooter.state != PullState.State_None) {
			refreshFooter.onDraw(painter, new Rect2(rect.x, rect.y + scrollY + contentSize2.y, rect.width,
					refreshFooter.viewHeight), context, settings);
		}
		painter.restoreClip(clip, getDocument());
		painter.getCanvas().restoreToCount(saveCount);
	}

	/**
	 * Pulling the content down past its top shows the header, up past its end the footer: in
	 * State_Drag, and in State_Release once pulled out further than its height. Other moves scroll.
	 */
	@Override
	public boolean onRange(RangeMessage event) {
		int end = Math.min(viewportSize.y - contentSize2.y, 0);
		if (pulled == null && focusFlag) {
			int dy = event.to - touchStart.dy;
			if (scrollY >= 0 && dy > TOUCH_SLOP && canPull(refreshHeader)) {
				pulled = refreshHeader;
			} else if (scrollY <= end && dy < -TOUCH_SLOP && canPull(refreshFooter)) {
				pulled = refreshFooter;
			}
			pullFrom = event.to;
		}
		if (pulled == null) {
			return super.onRange(event);
		}
		int distance = Math.max(pulled == refreshHeader ? event.to - pullFrom : pullFrom - event.to, 0);
		pulled.state = distance > pulled.viewHeight ? PullState.State_Release : PullState.State_Drag;
		setScrollY(pulled == refreshHeader ? distance : end - distance);
		notifyPageChange();
		return true;
	}

	private static boolean canPull(DragRefreshView view) {
		return view != null && !view.disabled && view.state != PullState.State_Refresh;
	}

	/**
	 * Letting go of a view pulled out past its height starts its refresh, which keeps it shown
	 * until finishRefresh; one pulled out less slides back.
	 */
	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage event) {
		DragRefreshView view = pulled;
		if (view == null) {
			return super.onCanvasUpdate(event);
		}
		pulled = null;
		focusFlag = false;
		pressedFlag = false;
		moved = false;
		if (view.state == PullState.State_Release) {
			view.state = PullState.State_Refresh;
			view.startRefreshTimer();
			setScrollY(view == refreshHeader ? view.viewHeight
					: Math.min(viewportSize.y - contentSize2.y, 0) - view.viewHeight);
		} else {
			view.state = PullState.State_None;
			clampScroll();
		}
		notifyPageChange();
		return true;
	}

	/** Lays out again when the last layout left no content although there are children. */
	public void ensureLayout() {
		if (contentSize2.y == 0 && getChildCount() > 0 && lastWidth > 0) {
			onLayout(lastWidth, -1, -1, -1, GaeaMain.appContext);
		}
	}

	/**
	 * Parses segment and adds its elements as children: variant 1 puts them first, any other value
	 * last. Returns true when something was added.
	 */
	public boolean appendHtml(String segment, int variant) {
		HtmlDocument doc = new HtmlDocument(getDocument());
		doc.parse(wrapInTag(segment));
		HtmlElement root = doc.getRoot();
		if (root == null || root.getChildCount() == 0) {
			return false;
		}
		int count = root.getChildCount();
		for (int n = 0; n < count; n++) {
			int i = variant == 1 ? count - 1 - n : n;
			HtmlElement child = root.getChild(i);
			child.parent = elementSource;
			if (variant == 1) {
				elementSource.children.add(0, child);
			} else {
				elementSource.children.add(child);
			}
			ViewElement view = ViewFactory.createView(child);
			if (view != null) {
				view.setElementKind(getElementType());
				view.attachToParent(this, GaeaMain.getAppContext());
				insertChild(variant == 1 ? 0 : -1, view);
			}
		}
		hrefValue = null;
		childLocations = new ArrayList(getChildCount());
		childSizes = new ArrayList(getChildCount());
		findRefreshViews();
		refresh();
		HtmlPage page = getDocument();
		if (page != null) {
			page.rebuildElementList();
			page.layoutTabGroups();
		}
		return true;
	}
}
