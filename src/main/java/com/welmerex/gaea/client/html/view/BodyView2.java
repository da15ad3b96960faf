package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;
import android.webkit.WebView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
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

	/** Paints the pressed highlight over the body's rect while it is pressed. */
	public void drawOverlays(Rect2 rect, Context context, Rect2 clipRect, int x, Painter painter,
			SettingsHolder settings) {
		if (pressedFlag && highlightColor != 0 && rect.width > 0 && rect.height > 0) {
			painter.drawRect(rect, highlightColor, radius, 0, alpha, Paint.Style.FILL);
		}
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
