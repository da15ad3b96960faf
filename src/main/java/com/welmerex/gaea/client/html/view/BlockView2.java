/*
 * Shows one page in a set of sibling pages. Only the active page draws and answers most events. A
 * page's content comes from its own markup, from a local file read in loadAttributes, or from an
 * http URL fetched through AjaxManager and delivered to onResponse. startTransition either swaps
 * the active flags directly or starts an animation. During an animation or nested scrolling,
 * onDraw paints the page once into the document's front buffer (active page) or back buffer
 * (inactive page), sets bitmapCached, and from then on only copies that bitmap. Each such draw
 * posts the next step to AnimationHandler until finishAnimation restores the saved bounds.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.Colors;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.MoveDirection;
import com.welmerex.gaea.client.core.event.RangeMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.core.event.SizeMessage;
import com.welmerex.gaea.client.core.event.SizeMessage2;
import com.welmerex.gaea.client.core.event.ViewUpdateMessage;
import com.welmerex.gaea.client.core.event.WebRequestMessage;
import com.welmerex.gaea.client.core.logic.AjaxManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.ViewFactory;
import com.welmerex.gaea.client.html.activity.AnimationType;
import com.welmerex.gaea.client.html.js.AjaxValueInfo;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlDocument;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.view.ValueHolder;

import java.util.ArrayList;

/**
 * page元素视图
 */
public class BlockView2 extends BodyView2 {

	/**
	 * When popup is set, activation and the first active draw reload it through this loader's
	 * loadItem.
	 */
	public BreakView pageLoader;
	public ItemNode popup;
	/**
	 * When set, activation and the first active draw select dropdownIndex in this view.
	 */
	public TabBarView loadingView;
	/**
	 * Set on the first draw while active, so the one-time start work in onDraw runs at most once
	 * per instance; nothing in this class clears it.
	 */
	private boolean ajaxSent;
	/**
	 * Read in loadAttributes: a value starting with "http" makes the page remote; any other
	 * non-empty value is resolved and read as a local file.
	 */
	private String ajaxUrl;
	/**
	 * Built only for remote pages; requestAjax hands it to AjaxManager.
	 */
	private AjaxValueInfo ajaxInfo;
	private boolean active = false;
	/**
	 * Changed only through setAnimatingFlag; while true, onDraw builds offscreen buffers and draws
	 * even an inactive page.
	 */
	private boolean animating = false;
	/**
	 * For remote pages this changes activation: with keepAlive set, setActive posts a RedrawTask
	 * instead of the start script.
	 */
	private boolean keepAlive = false;
	/**
	 * Cleared only when the attribute URL starts with "http"; requestAjax does nothing while it is
	 * true.
	 */
	private boolean local = true;
	String footerText;
	/**
	 * Name of the script function that runs when the page goes from active to inactive.
	 */
	private String onStopFunction;
	public int dropdownIndex = -1;
	/**
	 * Set by requestAjax just before sending, so it records that a request was made, not that a
	 * reply arrived.
	 */
	boolean ajaxLoaded;
	public boolean inAnimation;
	public AnimationType enterAnimation;
	public AnimationType exitAnimation;
	public boolean animationDisabled;
	/**
	 * While inAnimation or nested scrolling, true means the buffer already holds this page and
	 * onDraw only copies it. onCanvas and startTransition clear it, and startAnimation clears it
	 * on the active sibling, so the next draw paints again.
	 */
	public boolean bitmapCached;
	/** Set when a map view sits inside this page. */
	public boolean containsMap;

	final int slideStep = 100;
	/**
	 * Slides split the moved dimension into this many steps: a width of 480 gives slideDelta 48.
	 */
	final int slideCount = 10;

	/**
	 * Copy of the initial active attribute, also updated by setActiveSilently; the one-time start
	 * work in onDraw needs it true.
	 */
	boolean wasActive;
	/**
	 * Bounds captured by startAnimation and put back by finishAnimation.
	 */
	Rect2 startRect = new Rect2();
	/**
	 * Per-step offsets for the zoom animation, computed from the bounds at its start.
	 */
	int zoomDx=0;
	int zoomDy=0;
	int zoomSteps=0;
	int slideOffset=0;
	int slideDelta=0;
	/**
	 * Bounds of the sibling that was active when the animation started.
	 */
	Rect2 targetRect = new Rect2();
	BlockView2 siblingBlock = null;
	Rect2 savedRect = null;
	boolean animationRunning = false;
	AnimationType animationType = AnimationType.none;
	/**
	 * Receives the step messages posted by startAnimation and sendAnimationMessage.
	 */
	Handler handler = new AnimationHandler(this);


	/**
	 * loadAttributes runs last, so the attribute values overwrite the wasActive default set just
	 * above.
	 */
	public BlockView2(HtmlElement model) {
		super(model);
		wasActive = false;
		ajaxLoaded = false;
		bgStyleKey = 1;
		loadAttributes();
	}

	@Override
	public String wrapInTag(String segment) {
		StringBuffer sb = new StringBuffer();
		sb.append("<page>").append(segment).append("</page>");
		return sb.toString();
	}

	@Override
	public void onLayout(int insetsLeft, int insetsRight, int insetsTop, int insetsBottom, Context ctx) {
		int innerWidth = Math.max(insetsLeft - elementBox.left - elementBox.right, 0);
		segments.clear();
		layoutChildren(innerWidth, ctx);
		contentSize2.x = insetsLeft;
		lastWidth = insetsLeft;
		fixedHeight = contentSize2.y;
		bounds.width = -1;
		layoutBlocks(innerWidth, ctx);
	}

	/**
	 * Draws the page either straight to the given painter or, during animation or nested
	 * scrolling, through a cached offscreen bitmap. On the first active draw it runs the page's
	 * start work once.
	 */
	@Override
	public void onDraw(Painter painter, Rect2 clipRect, Context ctx, SettingsHolder theme) {
		// On every draw while scrolled, the parent handler receives this page in a message.
		if (notifyOnScroll && (scrollY != 0) && (this.parentHandler != null)) {
			Message msg = new Message();
			msg.what = 1030;
			msg.obj = this;
			this.parentHandler.sendMessage(msg);
		}

		Rect2 localRect = new Rect2(clipRect);
		Rect2 localBounds = new Rect2(bounds);
		if (this.isAnimating() || inAnimation || this.isNestedScrolling()) {
			this.getDocument().createBuffers(ctx, new Rect2(localRect));
		}

		// On the first draw after layout, scrollY is clamped to the range from viewport minus
		// content up to 0. With viewport 800 and content 1200 the range is -400..0, so -500
		// becomes -400 and 20 becomes 0. If the content fits, scrollY is forced to 0.
		if (!layoutDone) {
			layoutDone = true;
			if ((viewportSize.x > 0) && (viewportSize.y < contentSize2.y)) {
				if (scrollY < viewportSize.y - contentSize2.y) {
					setScrollY(viewportSize.y - contentSize2.y);
				} else if (scrollY > 0) {
					setScrollY(0);
				}
			} else if ((scrollY != 0) && (viewportSize.y >= contentSize2.y)) {
				setScrollY(0);
			}
			ensureLayout();
		}
		// An inactive or animating page with animations disabled draws nothing.
		if (!active || inAnimation) {
			if (animationDisabled) {
				return;
			}
		}

		HtmlPage htmlPage = getDocument();
		Painter targetRenderer = painter;

		// Buffered path: the active page uses the front buffer and an inactive page the back one.
		// If the buffer is already filled it is only copied and the method returns. Otherwise the
		// rects are moved to the origin, the buffer is cleared, and the content is painted into it
		// below.
		if (inAnimation || this.isNestedScrolling()) {

			if (isActive()) {
				if (bitmapCached) {
					// Each save here is paired with restoreToCount before returning, so the canvas
					// state is unchanged for the caller.
					int savedCanvas = painter.getCanvas().save();
					Rect2 clipRect2 = new Rect2();
					Rect2 savedClip = painter.getClip();
					if (htmlPage.hasCustomRect) {
						Rect2.intersectInto(new Rect2(htmlPage.currentRect), localBounds,
								clipRect2);
					} else {
						Rect2.intersectInto(clipRect, localBounds,
								clipRect2);
						painter.clipTo(clipRect2, getDocument());
					}
					// Under nested scrolling the bitmap is drawn at the clip rect, otherwise at
					// the page bounds.
					if (isNestedScrolling()) {
						painter.drawBitmap(htmlPage.frontBitmap, clipRect);
					}
					else {
						painter.drawBitmap(htmlPage.frontBitmap, localBounds);
					}
					// Copying alone still counts as a frame, so the next animation step is posted
					// here too.
					if (animationRunning) {
						sendAnimationMessage();
					}
					painter.restoreClip(savedClip, getDocument());
					painter.getCanvas().restoreToCount(savedCanvas);
					return;
				}
				localRect.x = 0;
				localRect.y = 0;
				localBounds.x = 0;
				localBounds.y = 0;
				bitmapCached = true;
				targetRenderer = htmlPage.frontRenderer;
				targetRenderer.getCanvas().drawColor(0,
						PorterDuff.Mode.CLEAR);
			} else {
				if (bitmapCached) {
					int savedCanvas = painter.getCanvas().save();
					Rect2 savedClip = painter.getClip();
					Rect2 clipRect2 = new Rect2();
					if (htmlPage.hasCustomRect) {
						Rect2.intersectInto(new Rect2(htmlPage.currentRect), localBounds,
								clipRect2);
					} else {
						Rect2.intersectInto(clipRect, localBounds,
								clipRect2);
						painter.clipTo(clipRect2, getDocument());
					}
					if (isNestedScrolling()) {
						painter.drawBitmap(htmlPage.backBitmap, clipRect);
					}
					else {
						painter.drawBitmap(htmlPage.backBitmap, localBounds);
					}
					if (animationRunning) {
						sendAnimationMessage();
					}
					painter.restoreClip(savedClip, getDocument());
					painter.getCanvas().restoreToCount(savedCanvas);
					return;
				}
				localRect.x = 0;
				localRect.y = 0;
				localBounds.x = 0;
				localBounds.y = 0;
				bitmapCached = true;
				targetRenderer = htmlPage.backRenderer;
				targetRenderer.getCanvas().drawColor(0, PorterDuff.Mode.CLEAR);
			}

		}

		if (active || isAnimating() || inAnimation) {
			// The one-time start work. A local page posts its start script unless the theme is
			// dirty or locked. A remote page requests its content if it has not done so yet.
			// Reloading a popup or a dropdown schedules a relayout 100 ms later.
			if (active && !ajaxSent) {
				ajaxSent = true;
				if (wasActive) {
					boolean needsLayout = false;
					if (local) {
						if (!theme.dirty && !theme.locked) {
							postStartTask();
						}
					} else if (!ajaxLoaded) {
						this.requestAjax();
					}

					if (this.popup != null) {
						pageLoader.loadItem(popup);
						needsLayout = true;
					}
					if (this.loadingView != null) {
						loadingView.selectById(dropdownIndex);
						needsLayout = true;
					}
					if (needsLayout) {
						AppUtils.handler.postDelayed(new RelayoutTask(this),
								100L);
					}
				}
			}

			Rect2 savedClip = targetRenderer.getClip();
			int savedCanvas = -1;
			boolean wasRestore = false;
			// While animating, content is drawn at localBounds, which is the origin when painting
			// into a buffer. A clip is applied only when the document has no custom rect.
			if (inAnimation) {
				Rect2 clipRect2;
				if (htmlPage.hasCustomRect) {
					clipRect2 = new Rect2();
					Rect2.intersectInto(new Rect2(htmlPage.currentRect), localBounds, clipRect2);
				} else {
					clipRect2 = new Rect2();
					Rect2.intersectInto(localRect, localBounds, clipRect2);
					savedCanvas = targetRenderer.getCanvas().save();
					targetRenderer.clipTo(clipRect2, getDocument());
					wasRestore = true;
				}
				drawContent(targetRenderer, localBounds, ctx, theme);
			} else if (active || isAnimating()) {
				// After onLayout sets bounds.width to -1, this adopts the draw rect as the page
				// bounds. localBounds then takes the same rect, so the no-custom-rect clip is the
				// rect itself.
				clipToRect(localRect);
				localBounds.copyFrom(localRect);
				if (htmlPage.hasCustomRect) {
					Rect2 clipRect2 = new Rect2();
					Rect2.intersectInto(htmlPage.currentRect, localRect, clipRect2);
					savedCanvas = targetRenderer.getCanvas().save();
					targetRenderer.clipTo(clipRect2, getDocument());
				} else {
					Rect2 clipRect2 = new Rect2();
					Rect2.intersectInto(localRect, localBounds, clipRect2);
					savedCanvas = targetRenderer.getCanvas().save();
					targetRenderer.clipTo(clipRect2, getDocument());
				}
				drawContent(targetRenderer, localRect, ctx, theme);
				wasRestore = true;
			}
			targetRenderer.restoreClip(savedClip, getDocument());
			// The canvas count is restored only when a save was made in one of the branches above.
			if (wasRestore)
				targetRenderer.getCanvas().restoreToCount(savedCanvas);

			contentPaint.copyFrom(localRect);
		}
		// Puts the freshly painted buffer on the real painter, using the same front/back choice as
		// above.
		if (inAnimation || this.isNestedScrolling()) {
			Rect2 savedClip = painter.getClip();
			Rect2 composedClip = new Rect2();
			int savedCanvas = 0;
			boolean wasSaved = false;
			if (htmlPage.hasCustomRect) {
				Rect2.intersectInto(new Rect2(htmlPage.currentRect), bounds, composedClip);
			} else {
				savedCanvas = painter.getCanvas().save();
				Rect2.intersectInto(clipRect, bounds, composedClip);
				painter.clipTo(composedClip, getDocument());
				wasSaved = true;
			}
			if (active) {
				if (isNestedScrolling()) {
					painter.drawBitmap(htmlPage.frontBitmap, clipRect);
				}
				else {
					painter.drawBitmap(htmlPage.frontBitmap, composedClip);
				}
			} else {
				if (isNestedScrolling()) {
					painter.drawBitmap(htmlPage.backBitmap, clipRect);
				}
				else {
					painter.drawBitmap(htmlPage.backBitmap, composedClip);
				}
			}
			painter.restoreClip(savedClip, getDocument());
			if (wasSaved) {
				painter.getCanvas().restoreToCount(savedCanvas);
			}
		}

		// While animationRunning, each draw posts the next step, so the animation advances one
		// frame per draw.
		if (animationRunning) {
			sendAnimationMessage();
		}
	}

	/**
	 * Paints the background colour, background image, border and overlays, then the children.
	 * Children sit at their stored location shifted by the left box offset and scrollY. Children
	 * outside the clip, and those of element type 5, are hidden and their animation state is
	 * reset.
	 */
	private void drawContent(Painter painter, Rect2 clipRect, Context ctx, SettingsHolder theme) {
		int count = this.getChildCount();
		int translateX = clipRect.x + this.elementBox.left;
		int translateY = clipRect.y + scrollY;
		SystemImageCache screenHolder = GaeaMain.screenHolder;
		Rect2 localBounds = new Rect2(clipRect);
		String bgImage = styleSheet.getBackgroundImage("");
		backgroundColor = styleSheet.getBackgroundColor(0, true);
		if (backgroundColor != 0) {
			painter.drawRect(localBounds, backgroundColor, 0, -1.0,
					Paint.Style.FILL);
		}
		Drawable imageDrawable2 = screenHolder.getCustomImage2(
				this.resolveUrl(bgImage), HtmlPage.getGlobalCounter());
		if (imageDrawable2 != null) {
			painter.drawDrawable(imageDrawable2, painter.getCanvas(),
					clipRect, bgStyle, this);
		}
		drawBorder(painter, localBounds, ctx);
		drawOverlays(localBounds, ctx, clipRect, translateX, painter, theme);
		Rect2 savedClip = painter.getClip();
		// Keeps children out of the top and bottom box offsets: a clip at y 0 with height 800 and
		// offsets top 20, bottom 10 becomes y 20, height 770. It is applied only when the
		// intersection is not empty.
		if ((elementBox.bottom > 0) || (elementBox.top > 0)) {
			Rect2 clip = new Rect2(clipRect);
			clip.height -= elementBox.bottom;
			if (elementBox.top > 0) {
				clip.y += elementBox.top;
				clip.height -= elementBox.top;
			}
			Rect2 newClip = Rect2.intersection(savedClip, clip);
			if ((newClip.width > 0) && (newClip.height > 0)) {
				painter.clipTo(newClip, getDocument());
			}
		}
		for (int i = 0; i < count; i++) {
			ViewElement child = getChild(i);
			if (child == null) {
				continue;
			}
			Point3 point1;
			// The size and location lists can be shorter than the child list, for example right
			// after a reset. Missing entries fall back to an empty Point3 or Point3.
			if (getSizeCount() > i) {
				point1 = getChildSize(i);
			} else {
				point1 = new Point3();
			}
			Point3 point2;
			if (getLocationCount() > i) {
				point2 = getChildLocation(i);
			} else {
				point2 = new Point3();
			}
			localBounds.x = point2.x + translateX;
			localBounds.y = point2.y + translateY;
			localBounds.width = point1.x;
			localBounds.height = point1.y;
			// childClip is a field reused for every child.
			Rect2.intersectInto(localBounds, clipRect, childClip);
			if (childClip.width <= 0 || childClip.height <= 0
					|| child.getElementType() == 5) {
				child.setShown(false);
				child.inputActive = false;

				// clearing any animation related stuff
				if (child instanceof GifImageElement) {
					((GifImageElement) child).cancelLoader();
				} else if (child instanceof ParagraphBreakView) {
					ParagraphBreakView p = (ParagraphBreakView) child;
					p.reset();
					p.active = false;
				}

			} else {
				
				child.setShown(true);
				// A child counts as visible only when no part of its height is clipped.
				child.visible = childClip.height == localBounds.height;
				if (child.isEnabledForInput()) {
					child.onDraw(painter, localBounds, ctx, theme);
				} 
			}
		}
		// The indicator height is viewport²/content: 800·800/1600 = 400. Its offset is
		// scrollY·viewport/content: scrollY -400 gives -200, so y = clip.y + 200 and the bar moves
		// down as the page scrolls. It is 3 px wide at the right edge.
		if ((((this.touchScrolling && this.scrollbarVisible)||this.showScrollbar) && scrollbarActive && (viewportSize.x != 0) && viewportSize.y < contentSize2.y)) {
			int indicatorHeight = (viewportSize.y * viewportSize.y) / contentSize2.y;
			if (indicatorHeight < AppUtils.dp(10)) {
				indicatorHeight = 10;
			}
			int indicatorY = (scrollY * viewportSize.y) / contentSize2.y;
			localBounds.x = clipRect.getRight() - AppUtils.dp(1) - 3;
			localBounds.y = clipRect.y - indicatorY;
			localBounds.width = 3;
			localBounds.height = indicatorHeight;
			painter.drawRect(localBounds, Colors.SCROLLBAR, 1, 0,
					Paint.Style.FILL);
		}
	}

	/**
	 * Sets the bounds outright, unlike clipToRect.
	 */
	public void setRectAndAnimating(Rect2 rect, boolean isAnimating) {
		this.inAnimation = isAnimating;
		this.bounds.copyFrom(rect);
	}

	/**
	 * Adopts the rect only while bounds are unset (width ≤ 0), which onLayout arranges.
	 */
	public void clipToRect(Rect2 rect) {
		if (bounds.width <= 0) {
			bounds.copyFrom(rect);
		}
	}

	@Override
	public void onMeasure(Point3 boundsHint, Context ctx) {
		viewportSize.set(boundsHint);
		int count = getChildCount();
		Point3 point1;
		point1 = new Point3(boundsHint);
		point1.x = point1.x - elementBox.left - elementBox.right;
		point1.y = point1.y - elementBox.top - elementBox.bottom;
		for (int i = 0; i < count; i++) {
			ViewElement child = getChild(i);
			child.onMeasure(point1, ctx);
		}
		if (viewportSize.y >= contentSize2.y) {
			scrollY = 0;
		}
	}



	/**
	 * Accepted only while the page is active and endPos is 200. The body bytes are decoded with
	 * the platform default charset, installed as content, and the start script is posted.
	 */
	public void onResponse(final WebRequestMessage message) {
		if (this.isActive()) {
			if (message.endPos == 200) {
				String bodyStr = new String(message.body);
				setInnerHtml(bodyStr,GaeaMain.appContext);
				postStartTask();
			}
		}
	}

	@Override
	public void attachToParent(ViewElement child, Context ctx) {
		super.attachToParent(child, ctx);
		this.updateLayout();

		if (child != null) {
			ViewElement e = child;
			if (e instanceof DefaultImageHolder) {
				e = e.getParentView();
			}
			if (e instanceof BodyView2) {
				this.enterAnimation = ((BodyView2) e).enterType;
				if (this.enterAnimation == AnimationType.none) {
				}
				this.exitAnimation = ((BodyView2) e).exitType;
				if (this.exitAnimation == AnimationType.none) {
				}
			}

			showScrollbar=styleSheet.getAlwaysShowScrollbar(showScrollbar);

			bgStyle = styleSheet.getDisplayMode(bgStyleKey);
			borderStyle = styleSheet.getDisplayMode(borderStyleKey);
		}

	}

	@Override
	public void setInnerHtml(String segment, Context ctx) {
		if (segment == null || segment.equalsIgnoreCase("null")) {
			return;
		}
		boolean wasInflated = this.hasChildren();
		// The source tree is emptied before parsing, so the new root's children become its only
		// children.
		this.elementSource.children.clear();
		this.hrefValue = segment;
		String content = buildHtml(segment);

		HtmlDocument parserx = new HtmlDocument(this.getDocument());
		document = parserx;
		if (!parserx.parse(content)) {
			Log.e("BlockView", "setInnerHtml(): loadXHtml Error!");
		}
		HtmlElement root = parserx.getRoot();
		if (root != null) {
			// 追加到根节点上
			int count = root.getChildCount();
			for (int i = 0; i < count; i++) {
				HtmlElement child = root.getChild(i);
				child.parent = this.elementSource;
				this.elementSource.children.add(child);
			}
			HtmlElement model = this.elementSource;
			count = model.getChildCount();
			if (count >= 0) {
				childLocations = new ArrayList<Point3>(count);
				childSizes = new ArrayList<Point3>(count);
				for (int i = 0; i < count; i++) {
					HtmlElement child = model.getChild(i);
					ViewElement view = ViewFactory.createView(child);
					if (view != null) {
						view.setElementKind(this.getElementType());
						view.attachToParent(this, ctx);
						this.insertChild(-1, view);
					}
				}
			}
			int oldWidth = viewportSize.x;
			setScrollY(0);
			this.resetLayout();
			this.onLayout(oldWidth, -1, -1, -1, ctx);
			this.notifyPageChange();
			// Pages that already had children are made touchable again.
			if (wasInflated) {
				this.setTouchable(true);
			}
			HtmlPage page = this.getDocument();
			if (page != null) {
				page.rebuildElementList();
				page.layoutTabGroups();
			}
		}

	}

	/**
	 * No-op when unchanged. Deactivating runs the stop script. Activating detaches the secondary
	 * and primary native views held by the page stack, hides the float views, reloads the popup
	 * and dropdown, then starts or schedules content. Local page: start script now. Remote page
	 * already requested and not keepAlive: start script now. Any other remote page: a redraw after
	 * 500 ms.
	 */
	public void setActive(boolean active) {
		if (this.active == active) {
			return;
		}
		if (isActive() && !active) {
			this.active = active;
			this.runOnStopScript();
		} else if (!isActive() && active) {
			this.active = active;
			WebView webview = getDocument().primaryScreen.getWebView();
			
			// The page stack is the dispatcher's handler at index 0; its view lists hold
			// ValueHolder entries.
			PageStack pageStack = ((PageStack)EventDispatcher.getInstance().getHandler(0));
			for (int i = 0; i < pageStack.secondaryViews.size(); i++) {
				((HtmlView) ((ValueHolder) pageStack.secondaryViews.get(i)).value).onDetach();
			}
		
			for (int i = 0; i < pageStack.primaryViews.size(); i++) {
				((NativeComponentView) ((ValueHolder) pageStack.primaryViews.get(i)).value).onDetach();
			}
			
			for (int i = 0; i < pageStack.floatViews.size(); i++) {
				((ViewElement) ((ValueHolder) pageStack.floatViews.get(i)).value).setShown(false);
			}
			
			if (webview != null && getDocument().primaryScreen != null) {
				getDocument().primaryScreen.hideWebView(false);
			}

			if (this.popup != null) {
				pageLoader.loadItem(popup);
			}
			if (this.loadingView != null) {
				loadingView.selectById(dropdownIndex);
			}
			if (local) {
				this.postStartTask();
			} else if (!this.keepAlive && ajaxLoaded) {
				this.postStartTask();
			}
			if (!local && (this.keepAlive || !ajaxLoaded)) {
				AppUtils.handler.postDelayed(new RedrawTask(this), 500L);
			}
		}
	}

	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage event) {
		if (!active)
			return false;
		return super.onCanvasUpdate(event);
	}

	@Override
	public boolean onRange(RangeMessage event) {
		if (!active)
			return false;
		return super.onRange(event);
	}

	@Override
	public boolean onSizeChanged(SizeMessage msg) {
		touchScrolling = false;
		focusFlag = false;
		flingActive = false;
		moveBlocked = false;
		dragActive = false;

		int count = getChildCount();
		if (count == 0 || !isActive())
			return false;
		for (int i = 0; i < count; i++) {
			ViewElement child = getChild(i);
			if (child.onSizeChanged(msg))
				return true;
		}
		return false;
	}

	@Override
	public boolean onCanvas(CanvasMessage msg) {
		// Cleared before the active check, so an inactive page also repaints its buffer on its
		// next buffered draw.
		bitmapCached = false;
		if (!active)
			return false;
		return super.onCanvas(msg);
	}

	@Override
	public boolean onScrollEvent(ViewUpdateMessage msg) {

		if (msg.depth == 1) {
			if (msg.handler == MoveDirection.MoveUP) {
				return this.scrollBy(0);
			} else if (msg.handler == MoveDirection.MoveDown) {
				return this.scrollBy(viewportSize.y - contentSize2.y);
			} else if (msg.handler == MoveDirection.MoveToCenter) {
				return this.scrollBy((viewportSize.y - contentSize2.y) / 2);
			} else {
				return this.scrollBy(-msg.kind);
			}
		}

		else if (msg.depth == 2) {
			return this.scrollBy(
					this.scrollY - msg.kind);

		}

		else if (msg.depth == 0) {
			HtmlPage htmlPage = this.getDocument();

			ViewElement el = null;
			if(msg.viewRef!=null){
				el=msg.viewRef;
			}else{
				el = htmlPage.findElementByName(msg.tag);
			}
			
			if (el != null) {
				// The element's offset is its widthHint plus that of each ancestor up to, but not
				// including, this page.
				int localOffset = el.widthHint;
				ViewElement current = el;
				do {
					ViewElement ancestor = current.getParentView();
					if (ancestor == null || ancestor == this)
						break;
					localOffset += ancestor.widthHint;
					current = ancestor;
				} while (true);

				//子元素高度
				int height = el.fixedHeight;
				// rel is the element's top relative to the visible top. If the element is fully
				// visible, nothing scrolls. Partly below (viewport 800, rel 700, height 200): dd =
				// 100, so the bottom lands at 800. Fully below (rel 1000): dd = 400, and 4 more px
				// leave the bottom at 796. Above (rel -150, scrollY -300): scrollBy(-146) puts the
				// top at 4.
				int rel = localOffset + this.scrollY;
				if (rel >= 0) {//相对Page距离大于0
					if (rel < viewportSize.y) {//子元素头部距离页面头部小于page可见高度
						if (rel + height <= viewportSize.y) {
							return true;
						}
						int overflow = rel - viewportSize.y;
						int dd = height >= viewportSize.y ? viewportSize.y + overflow : height + overflow;
						return this.scrollBy((scrollY-dd));
					} else {//子元素头部距离page不可见
						int overflow = rel - viewportSize.y;
						int dd = height >= viewportSize.y ? viewportSize.y + overflow : height + overflow;
						return this.scrollBy((scrollY-dd-4));
					}
				} else {//相对page距离小于0
					int dd=0-rel+scrollY;
					return this.scrollBy(dd+4);
				}
			}
		}

		// Also reached when no element is found for depth 0.
		return true;
	}

	@Override
	public boolean onSize2(SizeMessage2 param) {
		if (!active)
			return false;
		return super.onSize2(param);
	}

	@Override
	public boolean appendHtml(String segment, int variant) {
		if (variant != 0 && variant != 1)
			variant = 0;
		String content = wrapInTag(segment);
		HtmlDocument htmlDoc = new HtmlDocument(this.getDocument());
		boolean result = false;
		htmlDoc.parse(content);
		HtmlElement element = htmlDoc.getRoot();
		if (element != null) {
			int count = element.getChildCount();
			if (count > 0) {
				if (this.hrefValue == null)
					this.getInnerHtml();
				result = true;
				if (variant == 0) {
					int i = 0;
					while (i < count) {
						HtmlElement childElement = element.getChild(i);
						childElement.innerText = childElement.getInnerText();
						childElement.parent = this.elementSource;
						this.elementSource.children.add(childElement);
						ViewElement childView = ViewFactory.createView(childElement);
						if (childView != null) {
							if (elementKind != -1) {
								childView.setElementKind(elementKind);
							}
							childView.attachToParent(this,
									GaeaMain.getAppContext());
							this.insertChild(-1, childView);
						}
						i++;
					}
					this.hrefValue += segment;
				} else {
					// Front insertion walks backwards so the order is kept: new A,B before old X
					// gives B at 0, then A at 0, giving A,B,X.
					int i = count - 1;
					while (i >= 0) {
						HtmlElement childElement = element.getChild(i);
						childElement.innerText = childElement.getInnerText();
						childElement.parent = this.elementSource;
						this.elementSource.children.add(0, childElement);
						ViewElement childView = ViewFactory.createView(childElement);
						if (childView != null) {
							if (elementKind != -1) {
								childView.setElementKind(elementKind);

							}
							childView.attachToParent(this,
									GaeaMain.getAppContext());
							this.insertChild(0, childView);
						}
						i--;
					}
					this.hrefValue = (segment + hrefValue);
				}

				int noOfChildren = this.elementSource.getChildCount();
				// The location and size lists are replaced with empty lists sized for the new
				// child count before relayout.
				childLocations = new ArrayList<Point3>(noOfChildren);
				childSizes = new ArrayList<Point3>(noOfChildren);
				int oldWidth = contentSize2.x;
				this.resetLayout();
				this.onLayout(oldWidth, -1, -1, -1, GaeaMain.appContext);
				this.notifyPageChange();
				HtmlPage page = this.getDocument();
				page.rebuildElementList();
				page.layoutTabGroups();
			}
		}
		return result;

	}

	

	/**
	 * Compares this page's index among its parent's children with the last active BlockView2.
	 * Siblings [active P0, this] give true. With no active sibling, activeIndex stays -1, so true.
	 * Without a BlockView parent both indices stay -1, giving false.
	 */
	public boolean isAfterActiveSibling() {
		boolean isAfter = false;
		int currentIndex = -1;
		int activeIndex = -1;
		ViewElement parentView = this.getParentView();
		if (parentView != null && parentView instanceof BlockView) {
			ArrayList<ViewElement> children = ((BlockView) parentView).children;
			for (int i = 0; i < children.size(); i++) {
				ViewElement e = children.get(i);
				if (e == this) {
					currentIndex = i;
				} else if (e instanceof BlockView2) {
					if (((BlockView2) e).isActive()) {
						activeIndex = i;
					}
				}
			}
		}
		if (currentIndex > activeIndex) {
			isAfter = true;
		}
		return isAfter;
	}

	/**
	 * Does nothing for an already active page. Coming after the active sibling uses
	 * enterAnimation, otherwise exitAnimation; animationDisabled forces none. With none, every
	 * BlockView2 sibling is deactivated, then this page is activated, but only when it has a
	 * parent. Otherwise buffered drawing and the step messages take over.
	 */
	public void startTransition() {
		if (!this.isActive()) {
			AnimationType type = this.isAfterActiveSibling() ? this.enterAnimation
					: this.exitAnimation;
			if (this.animationDisabled)
				type = AnimationType.none;// 动画类型
			if (type == AnimationType.none) {
				ViewElement parentView = this.getParentView();
				if (parentView != null) {
					if (parentView instanceof BlockView) {
						for (ViewElement sibling : (ArrayList<ViewElement>) ((BlockView) parentView).children) {
							if (sibling instanceof BlockView2) {
								((BlockView2) sibling).setActive(false);
							}
						}
					}
					this.inAnimation = false;
					this.setActive(true);
					this.notifyPageChange();
				}
			} else {
				this.inAnimation = true;
				this.bitmapCached = false;
				this.startAnimation(type);
			}
		}
	}

	/**
	 * True when a BodyView2 parent scrolls nested in either direction, or a DefaultImageHolder
	 * parent is looping or cached.
	 */
	private boolean isNestedScrolling() {

		ViewElement p = this.getParentView();
		if (p != null) {
			if (p instanceof BodyView2) {
				return (((BodyView2) p).nestedH || ((BodyView2) p).nestedV);
			} else if (p instanceof DefaultImageHolder) {
				if (((DefaultImageHolder) p).looping
						|| ((DefaultImageHolder) p).cached) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Saves the bounds, then moves the page to its starting position before posting the first
	 * step. With width 480 at x 0, slideright starts at x -480 with 48-px steps; slideleft starts
	 * one width to the right; slidedown one height above; slideup one height below. For zoom with
	 * 480×800, dx 24 and dy 40 move the origin by 240 and 400 and the size becomes 0, so the page
	 * starts as a point at its centre.
	 */
	private void startAnimation(AnimationType animation) {
		GaeaMain.hideKeyboard(this.getDocument());
		this.startRect.assignFrom(this.bounds);
		this.siblingBlock = this.findActiveSibling();
		this.siblingBlock.bitmapCached = false;
		this.targetRect.assignFrom(this.siblingBlock.bounds);

		this.savedRect = new Rect2();

		this.animationRunning = true;
		this.animationType = animation;

		Message msg = new Message();
		if (animation == AnimationType.slideright) {
			this.slideDelta = this.bounds.width / slideCount;
			this.bounds.x = this.bounds.x - this.bounds.width;
			msg.what = 1025;
		} else if (animation == AnimationType.slideleft) {
			this.slideDelta = this.bounds.width / slideCount;
			this.bounds.x = this.bounds.x + this.bounds.width;
			msg.what = 1026;
		} else if (animation == AnimationType.slidedown) {
			this.slideDelta = this.bounds.height / slideCount;
			this.bounds.y = this.bounds.y - this.bounds.height;
			msg.what = 1027;
		} else if (animation == AnimationType.zoom) {
			this.zoomSteps = 10;
			this.zoomDx = this.bounds.width / (zoomSteps * 2);
			this.zoomDy = this.bounds.height / (zoomSteps * 2);
			this.bounds.x = this.bounds.x + this.zoomDx * zoomSteps;
			this.bounds.y = this.bounds.y + this.zoomDy * zoomSteps;
			this.bounds.width = 0;
			this.bounds.height = 0;
			msg.what = 1028;
		} else if (animation == AnimationType.slideup) {
			this.zoomSteps = 10;
			this.slideDelta = this.bounds.height / slideCount;
			this.bounds.y = this.bounds.y + this.bounds.height;
			msg.what = 1029;
		}
		this.handler.sendMessage(msg);
	}

	/**
	 * Uses the same type-to-code mapping as startAnimation; for other types the message keeps what
	 * 0.
	 */
	private void sendAnimationMessage() {
		Message msg = new Message();
		if (this.animationType == AnimationType.slideright) {
			msg.what = 1025;
		} else if (this.animationType == AnimationType.slideleft) {
			msg.what = 1026;
		} else if (this.animationType == AnimationType.slidedown) {
			msg.what = 1027;
		} else if (this.animationType == AnimationType.zoom) {
			msg.what = 1028;
		} else if (this.animationType == AnimationType.slideup) {
			msg.what = 1029;
		}
		this.handler.sendMessage(msg);
	}

	/**
	 * Returns the first active BlockView2 among the parent's children, or null.
	 */
	private BlockView2 findActiveSibling() {
		ViewElement parentView = this.getParentView();
		if (parentView != null && parentView instanceof BlockView) {
			for (ViewElement e : (ArrayList<ViewElement>) ((BlockView) parentView).children) {
				if (e instanceof BlockView2) {
					if (((BlockView2) e).isActive()) {
						return ((BlockView2) e);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Stops the per-draw re-posting, resets the slide offset and puts back the bounds saved at the
	 * start. The page-change notice is sent only when the primary screen has a web view.
	 */
	final void finishAnimation() {
		animationRunning = false;
		slideOffset = 0;
		if (getDocument().primaryScreen != null && getDocument().primaryScreen.getWebView() != null) {
			if (getDocument().primaryScreen != null) {
				getDocument().primaryScreen.hideWebView(false);
			}
			notifyPageChange();
		}
		bounds.copyFrom(startRect);
	}

	@Override
	public void loadAttributes() {
		AttributeMap attrMap = getAttrs();
		leftTitle = attrMap.getString(655, "");
		rightTitle = attrMap.getString(650, "");
		this.groupKey = attrMap.getString(228, "");
		active = attrMap.getBoolean(311, false);
		wasActive = active;
		keepAlive = attrMap.getBoolean(712, false);
		this.footerText = attrMap.getString(530, "");
		this.onStopFunction = attrMap.getString(531, "");
		ajaxUrl = attrMap.getString(288, "");
		if (ajaxUrl != null && ajaxUrl.length() > 0) {
			if (ajaxUrl.startsWith("http"))
				local = false;
			if (local) {
				ajaxUrl = this.resolveUrl(ajaxUrl);

				String content = FileUtil.readText(ajaxUrl,
						GaeaMain.appContext);
				if (content != null && content.length() != 0) {
					this.elementSource.children.clear();
					content = buildHtml(content);
					
					HtmlDocument parserx = new HtmlDocument(this.getDocument());
					document = parserx;
					if (!parserx.parse(content)) {
						Log.e("BlockView", "setInnerHtml(): loadXHtml Error!");
					}
					HtmlElement root = parserx.getRoot();
					if (root != null) {
						// 追加到根节点上
						int count = root.getChildCount();
						for (int i = 0; i < count; i++) {
							HtmlElement child = root.getChild(i);
							child.parent = this.elementSource;
							this.elementSource.children.add(child);
						}
					}
				}
			} else {

				ajaxInfo = new AjaxValueInfo();
				ajaxInfo.mPage = this.getDocument();
				ajaxInfo.mUrl = ajaxUrl;
				ajaxInfo.mMethod = "GET";
				ajaxInfo.isShowProcess = true;
				ajaxInfo.setPage(this);
			}
		}
	}

	public void setAnimatingFlag(boolean animating) {
		this.animating = animating;
	}

	@Override
	public void onStop() {
		if(isActive()){
			super.onStop();
		}
	}

	@Override
	public String getTitle() {
		return this.groupKey;
	}

	@Override
	public void updateLayout() {
		this.readBoxOffsets();
	}

	public boolean isAnimating() {
		return this.animating;
	}

	public boolean isActive() {
		return this.active;
	}

	/**
	 * Changes the flag without running stop scripts or touching the page stack, and keeps
	 * wasActive in step so the first active draw still runs the start work.
	 */
	public void setActiveSilently(boolean value) {
		if (active != value) {
			active = value;
			wasActive = active;
		}
	}

	@Override
	public void onReset() {
		super.onReset();
	}

	@Override
	public void onCleanup() {
		super.onCleanup();
		this.ajaxInfo = null;
		this.popup = null;
		this.pageLoader = null;
		this.loadingView = null;
		this.active = false;
		this.nestedH = false;
	}

	/** Tells the page a sub-item inside it was chosen: it is laid out and drawn again. */
	public void notifyListeners() {
		relayoutKeepScroll();
	}

	/**
	 * Only while active; requestAjax also ignores local pages and pages without request info.
	 */
	public void resumeAjax() {
		if (this.isActive()) {
			this.requestAjax();
		}
	}

	public void postStartTask() {
		// Posting defers the start script until after the current call finishes.
		AppUtils.handler.post(new OnStartScriptTask(this));
	}

	/**
	 * Disables the component when the first child is a map view, then calls the configured script
	 * function. Any exception is logged and swallowed.
	 */
	public void runOnStopScript() {
		try {

			ViewElement child = this.getChild(0);
			if(child!=null&&child instanceof BaiduMapView){
				GaeaMain.getInstance().setComponentEnabled(false,
						getDocument());
			}
			
			JScript script = getDocument().script;
			if (script != null && onStopFunction != null
					&& onStopFunction.length() > 0) {
				script.callJSFunction(onStopFunction);
			}
		} catch (Exception e) {
			Log.e("BlockView", "page onStop(): " + e.getMessage());
		}
	}

	public void requestAjax() {
		if (ajaxInfo == null || local) {
			return;
		}
		ajaxLoaded = true;
		AjaxManager.getInstance().sendAjax(ajaxInfo);
	}

	/**
	 * If the page is flagged skipRefresh, the soft keyboard is hidden from the canvas window, the
	 * flag is cleared and the screen layout is restored. Then the page is laid out again at the
	 * current width with scroll clamping.
	 */
	public void refreshAfterInput() {
		HtmlPage page = this.getDocument();
		if (page.skipRefresh) {
			InputMethodManager imm = (InputMethodManager)GaeaMain.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(GaeaMain.getInstance().selectCanvas(null, 2).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			page.skipRefresh = false;
			page.primaryScreen.restoreLayout();
		}
		int oldWidth = contentSize2.x;
		// Before layout, scroll resets to 0 when it is positive or the content fits; after layout
		// it is clamped to no further than viewport minus content.
		if ((getScrollY() > 0) || (getViewportSize().y >= getContentSize().y)) {
			setScrollY(0);
		}
		resetLayout();
		updateSizes();
		onLayout(oldWidth, -1, -1, -1, GaeaMain.appContext);
		if ((getViewportSize().y < getContentSize().y)&& (getScrollY() < getViewportSize().y - getContentSize().y)) {
			setScrollY(getViewportSize().y - getContentSize().y);
		}
		// While a pull header is refreshing, scroll is set to the header height so the header
		// shows above the content. A refreshing footer sets scroll past the bottom by the footer
		// height: viewport 800, content 1200, footer 60 gives -460. If the content fits, the value
		// is minus the footer height and both box offsets.
		if ((refreshHeader != null)
				&& (refreshHeader.state == PullState.State_Refresh)) {
			scrollY = refreshHeader.viewHeight;
		} else {
			if ((refreshFooter != null)
					&& (refreshFooter.state == PullState.State_Refresh)) {
				if (contentSize2.y > viewportSize.y) {
					scrollY = viewportSize.y - contentSize2.y
							- refreshFooter.viewHeight;
				} else {
					scrollY = -refreshFooter.viewHeight - elementBox.top - elementBox.bottom;
				}
			}
		}
		notifyPageChange();
		page = this.getDocument();
		if (page != null) {
			page.rebuildElementList();
		}
	}
	
	/**
	 * Relayout at the current content width. The previous scroll is kept unless it is positive,
	 * the content now fits, or it lies beyond the new bottom limit. Only an active page sends the
	 * change notice.
	 */
	public void relayoutKeepScroll(){
		touchScrolling = false;
		int oldWidth = contentSize2.x;
		this.resetLayout();
		this.updateSizes();
		this.onLayout(oldWidth, -1, -1, -1,GaeaMain.appContext);
		if ((this.getScrollY() > 0) || (this.getViewportSize().y >= this.getContentSize().y)) {
			this.setScrollY(0);
		}
		if ((this.getViewportSize().y < this.getContentSize().y)&& (this.getScrollY() < this.getViewportSize().y- this.getContentSize().y)) {
			this.setScrollY(this.getViewportSize().y - this.getContentSize().y);
		}
		if(isActive()){
			this.notifyPageChange();
		}
	}
}
