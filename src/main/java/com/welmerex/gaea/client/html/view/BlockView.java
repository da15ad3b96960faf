/*
 * Builds, lays out, draws and routes input for the child views of one block element.
 * attachToParent and setInnerHtml create a view for each source child, and layoutChildren arranges
 * those views in lines through layoutRange. The offset and size of each child are stored in
 * childLocations and childSizes, two lists indexed like children, and each list has its own lock
 * object. onDraw and every message handler (onCanvas, onCanvasUpdate, onRange, handleTap and
 * others) rebuild each child's rectangle from those lists, shifted by the left padding and
 * scrollY, so layout has to run before drawing or hit testing means anything. A type 1 block is
 * handled as a page: onMeasure and the extra passes at the end of layoutChildren split its area
 * among children of types 14, 15, 35, 22, 23 and 3.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.Colors;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.config.Offset;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.LayoutMessage;
import com.welmerex.gaea.client.core.event.HandleMessage;
import com.welmerex.gaea.client.core.event.ShowEvent;
import com.welmerex.gaea.client.core.event.Margins;
import com.welmerex.gaea.client.core.event.NavigationEvent;
import com.welmerex.gaea.client.core.event.PointerEvent;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.core.event.ViewRectMessage;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.RangeMessage;
import com.welmerex.gaea.client.core.event.ViewState;
import com.welmerex.gaea.client.core.event.ViewUpdateMessage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.ViewFactory;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.html.dom.HtmlDocument;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.html.dom.TagIds;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.view.touch.TouchResult;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.ImageUtils;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.ViewNode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * BlockView：表示块元素对应的对象
 * */
public class BlockView extends ViewElement {

	/**
	 * Set by applyPressedState and cleared when a new press reaches onCanvas. isDirty reports it,
	 * so the block keeps redrawing in its pressed look until then.
	 */
	protected boolean touchDirty;

	/**
	 * Cleared on a child block in onCanvasUpdate when a release ends that child's scroll. Nothing
	 * in this class sets it.
	 */
	public boolean scrollBlocked;

	/**
	 * Cleared at the start of each press in onCanvas.
	 */
	public boolean dragged;

	public boolean locked;

	// 设置 innerHtml 时加载的文档
	public HtmlDocument document;

	/**
	 * Read from attribute 216 in initFromStyle and loadStyleAttributes. executeOnClick and both
	 * click paths of onCanvasUpdate do nothing without a non-empty value. onCanvas also uses it:
	 * types 4, 33, 10 and 9 take a press only when this url, a local pressed image or a highlight
	 * colour exists.
	 */
	public String url;

	/**
	 * Attribute 234. It goes through AppUtils.parseTarget into buildUrlItem when a link is opened,
	 * or raw into HtmlAction on the second release path.
	 */
	public String encoding;

	/**
	 * Top side width from the style sheet. drawBorder paints it as a filled strip only when
	 * strokeWidth is not positive.
	 */
	public int borderTop;

	public int borderColorAlt;

	/**
	 * Corner radius used by the fill and highlight of types 29 and 31, by the dirty-state
	 * highlight of types 4 and 33, and by the rounded bitmap cached on a LinkView background.
	 */
	public int dialogRadius;

	/**
	 * The fields ending in Src hold defaults copied from the registered ViewNode in initStyle.
	 * loadStyleAttributes and the first onDraw pass them to the style sheet getters as fallbacks,
	 * so values in the element's own style override them.
	 */
	public int radiusSrc;

	public int backgroundColorSrc;

	public int borderColorSrc;

	public int strokeWidthSrc;

	public int borderRightSrc;
	public int borderLeftSrc;
	public int borderBottomSrc;
	public int borderTopSrc;

	public int borderColorSrc2;

	public int highlightColorSrc;

	/**
	 * Default background image from the node. drawBackgroundImage passes it as the fallback both
	 * to the style sheet lookup and to the node lookup.
	 */
	public String imageSrc;

	public boolean visibleFlag;

	/**
	 * Set when a press is accepted, in onCanvas and in applyHighlight. Together with needsRefresh
	 * it selects the highlight colour and the pressed image while drawing.
	 */
	public boolean showBackgroundImage;

	/**
	 * Resolved on the first draw. bgOffsetX goes to drawBackground for the normal image and
	 * bgOffsetY for the pressed image.
	 */
	public int bgOffsetX;
	public int bgOffsetY;

	/**
	 * This class only clears this map and auxMap, in release, and either may be null.
	 */
	public HashMap cacheMap;

	public HashMap auxMap;

	public int reservedValue;

	/** Room kept free below an input when the keyboard shows. */
	public int bottomInset;

	/** A size the block keeps whatever its content: for a pop-up, the area it covers. */
	public Point3 fixedSize = new Point3();

	/** Set while a touch is being handled by this block. */
	public boolean touchHandled;

	/** Key under which attributeMap holds the url opened when the block is pressed. */
	public int pressedState;

	/** Where the last tap that opened a pop menu landed, with the block's menu size. */
	public Rect2 clickRect = new Rect2();

	/**
	 * Corner radius for the stroked border, for the fill of types 4, 33, 10 and 9, and for the
	 * rounded clip applied to background images.
	 */
	public int radius;

	/**
	 * Resolved on the first onDraw, not in loadStyleAttributes. In drawBackgroundFill a value of 0
	 * means no fill, so a fully transparent colour never paints.
	 */
	public int backgroundColor;

	public int borderColor;

	/**
	 * When positive, one stroked rectangle is drawn on all edges and the per-side widths are
	 * ignored. The fill and the background image are inset by AppUtils.getBorderInset of this
	 * width.
	 */
	public int strokeWidth;

	public int borderRight;
	public int borderLeft;
	public int borderBottom;

	/**
	 * Read by isDirty and isScrolling. onCanvasUpdate clears it on a child block whose scroll is
	 * ended by a release.
	 */
	public boolean scrollActive = false;

	/** 子组件锁 */
	private byte[] childrenLock = new byte[0];

	/**
	 * These zero-length arrays serve only as monitors. Each one guards its own list, so holding
	 * one lock does not protect the other two lists.
	 */
	private byte[] locationsLock = new byte[0];

	private byte[] sizesLock = new byte[0];

	protected int defaultSize = 48;

	protected boolean forceLayout = false;

	/**
	 * Set to the block's draw rectangle at the end of a full onDraw, and set to null by release.
	 */
	public Rect2 contentPaint = new Rect2();

	/**
	 * Scratch rectangles reused by onDraw and drawChildren. paddingBox receives the visible part
	 * of a rectangle, borderBox the part of the block inside the canvas clip, and marginBox a copy
	 * of the block's draw rectangle, which acceptRect hands out.
	 */
	public Rect2 paddingBox = new Rect2();
	public Rect2 borderBox = new Rect2();
	public Rect2 marginBox = new Rect2();

	public int lastIndex = -1;
	public int lastCount = -1;

	/**
	 * On a type 3 child, handleNavigation checks this flag to send navigation to an active
	 * BlockView2 inside it instead of the body itself.
	 */
	public boolean showMarker = false;

	protected final int defaultHeight2 = 30;

	ClickMode clickMode = ClickMode.NOCLICK;

	public OverflowMode overflowMode = OverflowMode.OVERFLOW_VISIABLE;

	/**
	 * Child views in document order. layoutChildren appends one location and one size per child in
	 * this order, so index i of each list refers to child i. Readers still guard against lists
	 * shorter than children.
	 */
	public ArrayList children = new ArrayList();

	/**
	 * Total laid-out content size, paddings included. It is compared with viewportSize.y to decide
	 * whether the scrollbar is drawn and how far scrollY may go.
	 */
	public Point3 contentSize2 = new Point3(0, 0);

	/**
	 * 当前视图显示的区域大小
	 */
	public Point3 viewportSize = new Point3(0, 0);

	/**
	 * Filled by the page-level layout pass: maxSize is the limit minus margins, and minSize is
	 * that limit minus paddings as well.
	 */
	public Point3 minSize = new Point3(0, 0);

	public Point3 maxSize = new Point3(0, 0);

	/**
	 * Turned off for the type 14 and 15 children measured in onMeasure.
	 */
	public boolean showScrollbar = true;

	/**
	 * Cleared on each press and release. Set when a child takes a range message, which makes
	 * onRange report the message as handled and isDirty return true.
	 */
	public boolean moved = false;

	/**
	 * 当前组件使用本地的（文件系统）图片源
	 */
	public boolean hasLocalImage = false;

	/**
	 * Function names from attributes 619 and 618. callShowHideScript runs hideScript for direction
	 * 21 and showScript for direction 22.
	 */
	protected String hideScript = "";
	protected String showScript = "";

	/**
	 * Opacity passed to every fill. alphaSrc is the node default used as the fallback when alpha
	 * is read from the style.
	 */
	public float alpha = 1.0F;
	public float alphaSrc = 1.0F;
	public int highlightColor = 0;

	/**
	 * Resolved pressed background image. While the block is pressed and needs a refresh, it is
	 * drawn instead of the normal image.
	 */
	public String backgroundImageUrl = "";
	public String textValue = "";

	/**
	 * Keyboard height seen by the last onShow for this block. 0 means no earlier shift, so the
	 * next onShow saves scrollY; onHandle resets it to 0 when it restores the scroll.
	 */
	public int lastHeight = 0;

	/**
	 * Vertical content scroll: children are drawn and hit-tested at location.y + scrollY, so
	 * scrolling down makes it negative. layoutChildren clamps it between viewportSize.y -
	 * contentSize2.y and 0.
	 */
	public int scrollY = 0;

	/**
	 * Added to the child x position only in handleTap's hit test.
	 */
	public int horizontalOffset = 0;

	// 弹出输入法之前的 scrollY
	public int savedScrollY = 0;

	/**
	 * touchDown and touchStart both receive the point of the latest press.
	 */
	public Offset touchDown = new Offset();

	public Offset touchStart = new Offset();

	// 按行分组的可见子组件
	public ArrayList segments = new ArrayList();

	public ArrayList childLocations = new ArrayList();

	public ArrayList childSizes = new ArrayList();

	/**
	 * Read from the style sheet on the first draw, with the node's fill mode as the fallback.
	 */
	public boolean bgFillMode = false;

	public int bgOffsetXSrc = 1;
	public int bgOffsetYSrc = 1;

	public BlockView(HtmlElement element) {
		super(element);

		// elementBox must exist before initStyle writes the node paddings into it.
		elementBox = new Margins();

		// onDraw treats focusable == false as "background style not read yet" and sets it to true
		// on the first draw.
		focusable = false;

		moved = false;

		hasLocalImage = false;

		this.initStyle();
		this.initFromStyle();
	}

	// 绘制子组件，不可见的子组件释放资源
	private void drawChildren(int childCount, Rect2 rect, int offsetX, int offsetY, Painter painter,
			Rect2 clipRect, Context context, SettingsHolder settings, int elementType, Rect2 visibleRect) {
		// Each child's rectangle is its stored location moved by offsetX (block x plus left
		// padding) and offsetY (block y plus scrollY). A missing size or location entry counts as
		// a new empty point.
		for (int i = 0; i < childCount; i++) {
			Point3 size;
			if (getSizeCount() > i) {
				size = getChildSize(i);
			} else {
				size = new Point3();
			}
			Point3 location;
			if (getLocationCount() > i) {
				location = getChildLocation(i);
			} else {
				location = new Point3();
			}
			rect.x = location.x + offsetX;
			rect.y = location.y + offsetY;
			rect.width = size.x;
			rect.height = size.y;
			ViewElement child = getChild(i);
			if (child != null) {
				// paddingBox becomes the part of the child's rectangle inside the visible area. An
				// empty result means the child is off screen.
				Rect2.intersectInto(rect, visibleRect, paddingBox);
				// For a type 1 block, children of types 28 and 30 are skipped here, because
				// paintOverlays and the end of onDraw draw them after everything else.
				if (elementType != 1 || child.getElementType() != 28 && child.getElementType() != 30) {
					if (paddingBox.width > 0 && paddingBox.height > 0) {
						// A child on screen that is not enabled for input is detached instead of
						// drawn.
						if (child.isEnabledForInput()) {
							child.onDraw(painter, rect, context, settings);
						} else {
							child.onDetach();
						}
					} else {
						// An off-screen child is marked hidden, loses input, and is detached. A
						// GIF child also stops loading, and a paragraph break is reset and
						// deactivated.
						child.setShown(false);
						child.inputActive = false;
						child.onDetach();
						if (child instanceof GifImageElement) {
							((GifImageElement) child).cancelLoader();
						} else if (child instanceof ParagraphBreakView) {
							ParagraphBreakView v = (ParagraphBreakView) child;
							v.reset();
							v.active = false;
						}
					}
				}
			}
		}
	}

	/**
	 * 样式属性
	 */
	private void initFromStyle() {
		// Only the six clickable block types read a target url. A non-empty url sets the lowest
		// bit of flags.
		AttributeMap attributeMap = getAttrs();
		final int elementType = this.getElementType();
		if (elementType == 4 || elementType == 33 || elementType == 29 || elementType == 31
				|| elementType == 10 || elementType == 9) {
			encoding = getAttrs().getString(234, "");
			url = attributeMap.getString(216, "");
			if (url != null && url.length() > 0) {
				this.flags |= 1;
			}
		} else if (elementType == 1) {
			// A type 1 block copies three page-wide settings from its attributes onto the
			// document.
			getDocument().shakeScript = attributeMap.getString(751, "");
			getDocument().deviceScript = attributeMap.getString(764, "");
			getDocument().hasBridge = attributeMap.getBoolean(786, false);
		}

		// Every type reads its show and hide script names.
		showScript = attributeMap.getString(618, "");
		hideScript = attributeMap.getString(619, "");
	}

	// 当前元素的结束标签
	private String getCloseTag() {
		// Chosen by the source element's tag id, not by the element type. Any tag id not listed
		// closes with </div>, as 4 does. buildHtml appends the result after the new content.
		String tag;
		switch (elementSource.getTagId()) {
			case 3:
				tag = "</body>";
				break;
			case 4:
				tag = "</div>";
				break;
			case 14:
				tag = "</header>";
				break;
			case 15:
				tag = "</footer>";
				break;
			case 22:
				tag = "</leftcontainer>";
				break;
			case 23:
				tag = "</rightcontainer>";
				break;
			case 29:
				tag = "</fix>";
				break;
			case 31:
				tag = "</dialog>";
				break;
			case 32:
				tag = "</page>";
				break;
			case 33:
				tag = "</ediv>";
				break;
			default:
				tag = "</div>";
				break;
		}
		return tag;
	}

	public void onBeforeLayout2() {
	}

	public String getInnerHtml() {
		// hrefValue caches the markup. It is built from the element tree on the first call, and
		// setInnerHtml stores the raw new content there, so later calls return that string.
		if (hrefValue == null) {
			hrefValue = AppUtils.toHtml(elementSource);
		}
		return this.hrefValue;
	}

	public boolean isDirty() {
		// True while pressed, scrolling, moved by a range message or marked by applyPressedState.
		return pressedFlag || scrollActive || moved || touchDirty;
	}

	/** True while this block scrolls its content. */
	public boolean isScrolling() {
		return scrollActive;
	}

	/** True while this block's content keeps moving after a fling; a plain block never flings. */
	public boolean isFlinging() {
		return false;
	}

	/**
	 * Alignment in form mode (0 horizontal, 1 vertical). The registered view node's align is put
	 * into the style sheet in form mode, so it is read from there like any other alignment.
	 */
	public int getFormAlign(int type, int def) {
		return getAlign(type, def);
	}

	/** Marks the block pressed, so it draws its pressed image. */
	public void applyPressedState() {
		// Unlike applyHighlight, this sets touchDirty rather than showBackgroundImage. onCanvas
		// sets showBackgroundImage itself right after calling it.
		pressedFlag = true;
		touchDirty = true;
	}

	/** Marks the block pressed, so it draws its highlight colour. */
	public void applyHighlight() {
		pressedFlag = true;
		showBackgroundImage = true;
	}

	/**
	 * 获取当前的内容大小
	 */
	public Point3 getContentSize() {
		return this.contentSize2;
	}

	public int getScrollY() {
		return this.scrollY;
	}

	/**
	 * 获取当前的显示区域大小
	 */
	public Point3 getViewportSize() {
		return this.viewportSize;
	}

	/**
	 * 释放所有子组件的资源
	 */
	@Override
	public void onDetach() {
		// Only direct children are visited. An HtmlView or an ordinary child gets onDetach, which
		// goes deeper through nested blocks, while a GIF image only stops loading and a paragraph
		// break is reset.
		if (children != null && !children.isEmpty()) {
			for (int i = 0; i < getChildCount(); i++) {
				ViewElement ve = getChild(i);
				if (ve != null) {
					if (ve instanceof GifImageElement) {
						GifImageElement eif = (GifImageElement) ve;
						eif.cancelLoader();
					} else if (ve instanceof ParagraphBreakView) {
						ParagraphBreakView v = (ParagraphBreakView) ve;
						v.reset();
						v.active = false;
					} else if (ve instanceof HtmlView) {
						HtmlView hv = (HtmlView) ve;
						hv.onDetach();
					} else {
						ve.onDetach();
					}
				}
			}
		}
	}

	public boolean getVisibleFlag() {
		return visibleFlag;
	}

	/**
	 * 获取子组件列表
	 */
	@Override
	public List getChildren() {
		return this.children;
	}

	/**
	 * 重置
	 */
	public void resetLayout() {
		// The content size is zeroed for every type, but the viewport only for types 14, 15, 22,
		// 23 and 3.
		this.contentSize2.x = 0;
		this.contentSize2.y = 0;

		final int elementType = this.getElementType();
		if (elementType == 14 || elementType == 15 || elementType == 22 || elementType == 23
				|| elementType == 3) {
			this.viewportSize.x = 0;
			this.viewportSize.y = 0;
		}

		// Stored locations and sizes are dropped only while dirty. layoutChildren replaces both
		// lists with new ones anyway.
		if (dirty) {
			clearLocations();
			clearSizes();
		}

		segments.clear();
	}

	/**
	 * 由子类覆盖
	 */
	public boolean isScrollingLocked() {
		return false;
	}

	/**
	 * 执行当前的单击事件
	 */
	public void executeOnClick() {
		// url must not be null here; onCanvasUpdate checks it before calling. The link is rebuilt
		// from raw attribute 216 through resolveUrl, with the id from 357, the flag from 287 and
		// the target parsed from 234. It is opened only when buildUrlItem returns an action with a
		// non-empty url.
		if (url.length() > 0) {
			HtmlPage page = this.getDocument();
			AttributeMap attributeMap2 = this.getAttrs();

			String id = attributeMap2.getString(357, "");
			String isenc = attributeMap2.getString(287, "");
			String encoding2 = attributeMap2.getString(234, "");
			HtmlAction action = buildUrlItem(resolveUrl(attributeMap2.getString(216, "")), id, isenc,
					AppUtils.parseTarget(encoding2));
			if (action != null && action.url != null && action.url.length() > 0) {
				page.openLink(action, this, false, page.hostContext);
			}
		}
	}

	/**
	 * 删除所有的子组件（递归）
	 */
	@Override
	public boolean hasChildren() {
		// Tears down every child after clearing the page's references to it (back key handler,
		// menu key handler, selected element). Each child is emptied through its own call to this
		// method first, so the teardown covers the whole subtree.
		boolean ret = true;
		boolean removed = false;
		HtmlPage page = this.getDocument();
		ViewElement activeDialog = page.activeDialog;

		int c = this.getChildCount();
		for (int i = 0; i < c; i++) {
			ViewElement element = this.getChild(i);
			if (page.backKeyHandler == element) {
				page.backKeyHandler = null;
			}
			if (page.menuKeyHandler == element) {
				page.menuKeyHandler = null;
			}

			element.unregisterAll();
			boolean hasChildren = element.hasChildren();
			if (element == page.selectedElement) {
				page.selectedElement = null;
			}

			// removed becomes true if any child was the page's active dialog or reported a removal
			// inside its own subtree.
			if (element == activeDialog || hasChildren) {
				removed = true;
			}
		}
		// Locations, children and line segments are cleared, but the size list is left as it was.
		clearLocations();
		clearChildren();
		segments.clear();

		// When this block is itself the page's active dialog, the result is true no matter what
		// the children reported.
		return activeDialog != this ? removed : ret;
	}

	/**
	 * 子组件的总数
	 */
	public int getChildCount() {
		return children == null ? 0 : children.size();
	}

	/**
	 * 返回当前组件的大小总数
	 */
	public int getSizeCount() {
		return childSizes == null ? 0 : childSizes.size();
	}

	/**
	 * 获取当前组件的位置信息总数
	 */
	public int getLocationCount() {
		return childLocations == null ? 0 : childLocations.size();
	}

	/**
	 * 清理当前所有的位置信息
	 */
	public void clearLocations() {
		// All list mutators here share one pattern: a null list is skipped, the change runs under
		// that list's own lock, and any exception is only printed.
		if (childLocations != null) {
			try {
				synchronized (locationsLock) {
					childLocations.clear();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 清理当前所有的大小信息
	 */
	public void clearSizes() {
		if (childSizes != null) {
			try {
				synchronized (sizesLock) {
					childSizes.clear();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 清理当前所有的子组件
	 */
	public void clearChildren() {
		if (children != null) {
			try {
				synchronized (childrenLock) {
					children.clear();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public Point3 getMinSize() {
		return minSize;
	}

	public Point3 getMaxSize() {
		return maxSize;
	}

	@Override
	public int resolveIntValue(int index, Context context) {
		// Index 0 asks for the width and any other index for the height. Once a viewport width is
		// set, the viewport size wins over the content size. Example: with viewport 320x480 and
		// content 320x900, index 1 gives 480; while viewportSize.x is 0, it gives 900.
		if (viewportSize.x > 0) {
			return index == 0 ? viewportSize.x : viewportSize.y;
		}
		return index == 0 ? contentSize2.x : contentSize2.y;
	}

	public Point3 getChildOffset(ViewElement element) {
		// The loop runs over the location list's length, not the child count, so a child with no
		// stored location is not found and a new Point3 is returned. On a match the stored object
		// itself is returned.
		int count = childLocations.size();
		for (int i = 0; i < count; i++) {
			if (getChild(i) == element) {
				return getChildLocation(i);
			}
		}
		return new Point3();
	}

	public String wrapInTag(String value) {
		// Produces <name>value</name>, with the name TagIds gives for this element type. The value
		// is inserted as it is.
		return new StringBuffer()
		.append("<")
		.append(TagIds.getTagName(this.getElementType()))
		.append(">")
		.append(value)
		.append("</")
		.append(TagIds.getTagName(this.getElementType()))
		.append(">")
		.toString();
	}

	@Override
	public void onLayout(int containerWidth, int containerHeigth, int x, int y, Context context) {
		// containerWidth becomes the content width before layoutChildren runs. layoutChildren then
		// overwrites contentSize2.x from the viewport or the widest line.
		this.contentSize2.x = containerWidth;
		// elementBox holds the paddings by their own edges (left, top, right, bottom), as
		// initStyle and readBoxOffsets write them, and is read that way throughout this class.
		int availableWidth = Math.max(containerWidth - this.elementBox.left - this.elementBox.right, 0);

		// segments is rebuilt by the layoutRange calls inside layoutChildren.
		this.segments.clear();
		this.viewportSize.reset();

		this.layoutChildren(availableWidth, context);

		// 指定height为0,为不滚动
		if (containerHeigth > 0) {
			// With a positive height, content shorter than the height minus the top and bottom
			// padding moves down by the vertical alignment. Example: height 500, paddings 10 and
			// 10, content height 300 and alignment 50 call scrollContent(480), which shifts the
			// children by 50 * (480 - 300) / 100 = 90.
			this.scrollContent(Math.max(containerHeigth - this.elementBox.top - this.elementBox.bottom, 0));
		}

		// The parent's layoutChildren later overwrites these two fields with the size it stores
		// for this child.
		this.leftOffset = this.contentSize2.x;
		this.fixedHeight = this.contentSize2.y;

		// A type 3 block that has children publishes its content size as the page offset.
		if (this.getChildCount() != 0 && this.getElementType() == 3) {
			HtmlPage page = this.getDocument();

			page.pageOffset.x = this.contentSize2.x;
			page.pageOffset.y = this.contentSize2.y;
		}
	}

	/**
	 * 按对齐方式排列一行中的子组件
	 */
	public void layoutRange(int firstIndex, int lastIndex, int padding,
			int lineWidth, List locations, ArrayList sizes,
			int lineHeight) {

		// layoutChildren closes the current line with (lineStart, i - 1), which is (0, -1) when
		// the first child already breaks the line; such a range places nothing.
		if (firstIndex == -1 || lastIndex < firstIndex) {
			return;
		}

		boolean formMode = this.isFormMode();
		ArrayList leftChildren = new ArrayList();
		ArrayList centerChildren = new ArrayList();
		ArrayList rightChildren = new ArrayList();

		// Alignments are percentages. For the horizontal one, 0 goes to the start group, 50 to the
		// centre group and any other value to the end group. The vertical defaults to 50, halfway
		// down the line.
		int horizontalAlign;
		int verticalAlign;
		if (formMode) {
			horizontalAlign = getFormAlign(0, 0);
			verticalAlign = getFormAlign(1, 50);
		} else {
			horizontalAlign = getAlign(0, 0);
			verticalAlign = getAlign(1, 50);
		}

		int maxAlign = 0;
		int leftWidth = 0;
		int centerWidth = 0;
		int rightWidth = 0;

		for (int i = firstIndex; i <= lastIndex; i++) {
			ViewElement curChild = (ViewElement) this.children.get(i);

			// A child's own horizontal alignment, or -1 when it has none. Outside form mode,
			// children of types 4 and 33 always take the block's alignment.
			int align = curChild.getAlign(0, -1);
			if (!formMode && (curChild.getElementType() == 4 || curChild.getElementType() == 33)) {
				align = -1;
			}

			if (align == -1) {
				align = horizontalAlign;
			}

			// Alignment never decreases along a line, so once a child is centred or right-aligned,
			// later children go at least as far right and the three groups stay in document order.
			// Example: aligns 0, 100, 50 become 0, 100, 100.
			if (align > maxAlign) {
				maxAlign = align;
			} else {
				align = maxAlign;
			}

			// pendingState is the child's outer width (size plus both side margins), set by
			// layoutChildren.
			if (align == 0) {
				leftChildren.add(curChild);
				leftWidth = curChild.pendingState + leftWidth;
			} else if (align == 50) {
				centerChildren.add(curChild);
				centerWidth = curChild.pendingState + centerWidth;
			} else {
				rightChildren.add(curChild);
				rightWidth = curChild.pendingState + rightWidth;
			}
		}

		int rightX = lineWidth - rightWidth;
		int centerX = (lineWidth - centerWidth) / 2;

		if (centerX + centerWidth > rightX) {
			centerX = rightX - centerWidth;
		}

		int centerStart = 0 + leftWidth > centerX ? 0 + leftWidth : centerX;

		int leftX = 0;
		for (int i = 0; i < leftChildren.size(); i++) {
			ViewElement curChild = (ViewElement) leftChildren.get(i);
			// scrollFlags becomes the child's x: the running group offset plus its left margin
			// (pendingCount).
			curChild.scrollFlags = leftX;
			curChild.scrollFlags += curChild.pendingCount;
			leftX += curChild.pendingState;

			int align = curChild.getAlign(1, -1);
			if (align == -1) {
				align = verticalAlign;
			}
			// widthHint holds the line top plus the top margin from layoutChildren. It moves down
			// by align percent of the line height not used by the child's outer height
			// (pendingIndex). Example: line height 40, outer height 20, align 50 gives +10.
			curChild.widthHint += align * (lineHeight - curChild.pendingIndex) / 100;
		}

		for (int i = 0; i < centerChildren.size(); i++) {
			ViewElement curChild = (ViewElement) centerChildren.get(i);
			curChild.scrollFlags = centerStart;
			curChild.scrollFlags += curChild.pendingCount;
			centerStart += curChild.pendingState;

			int align = curChild.getAlign(1, -1);
			if (align == -1) {
				align = verticalAlign;
			}
			curChild.widthHint += align * (lineHeight - curChild.pendingIndex) / 100;
		}

		for (int i = 0; i < rightChildren.size(); i++) {
			ViewElement curChild = (ViewElement) rightChildren.get(i);
			curChild.scrollFlags = rightX;
			curChild.scrollFlags += curChild.pendingCount;
			rightX += curChild.pendingState;

			int align = curChild.getAlign(1, -1);
			if (align == -1) {
				align = verticalAlign;
			}
			curChild.widthHint += align * (lineHeight - curChild.pendingIndex) / 100;
		}

		ArrayList segmentMembers = new ArrayList();
		for (int i = firstIndex; i <= lastIndex; i++) {
			ViewElement curChild = (ViewElement) this.children.get(i);
			// The aligned positions replace the stored locations. Only visible children join the
			// line's segment, and a line with no visible child adds no segment.
			this.setLocation(i, new Point3(curChild.scrollFlags, curChild.widthHint));

			if (curChild.isVisible()) {
				segmentMembers.add(curChild);
			}
		}

		if (segmentMembers.size() > 0) {
			segments.add(segmentMembers);
		}
	}

	public void paintOverlays(int elementType, Painter painter, Rect2 clipRect,
			Context context, SettingsHolder settings) {
		// Called only for a type 1 block, near the end of onDraw. The branch runs in mode 1 or
		// when the page is inactive, backgrounded, unregistered, dirty or a pop-up. The canvas is
		// cleared to transparent only when none of those page conditions hold, which leaves mode 1
		// on an active, registered page as the one case that clears.
		HtmlPage page = this.getDocument();

		if (settings.defaultMode == 1 || !page.isActive
				|| page.isBackgrounded || !page.isRegistered || settings.dirty || page.isPopup) {

			if (!page.isBackgrounded && page.isActive && page.isRegistered
					&& !settings.dirty && !page.isPopup) {
				painter.canvas.drawColor(0);
			}

			// A modal panel whose x is true is drawn in place of the context menu, so at most one
			// of the two appears.
			if (page.modalPanel != null && page.modalPanel.x) {
				page.modalPanel.drawOverlay(painter, settings);
			} else if (page.contextMenu != null) {
				page.contextMenu.onDraw(painter, clipRect, context, settings);
			}
		}

		// Type 28 children of the page's root view are drawn in two cases: mode 1 on a registered
		// page, or any other mode on an unregistered page.
		if ((settings.defaultMode == 1 && page.isRegistered)
				|| (settings.defaultMode != 1 && !page.isRegistered)) {
			for (ViewElement child : (List<ViewElement>) page.rootView.getChildren()) {
				if (child.getElementType() == 28
						&& child.isEnabledForInput()
						&& child.isVisible()) {
					if (!child.visible) {
						child.setShown(true);
					}
					child.onDraw(painter, clipRect, context, settings);
				}
			}
		}
	}

	/**
	 * 在指定的位置插入位置对象
	 */
	public void insertLocation(int index, Point3 location) {
		// Unlike setLocation, an index out of range is not turned into an append: the exception is
		// printed and nothing is inserted.
		try {
			synchronized (locationsLock) {
				childLocations.add(index, location);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 插入Size
	 */
	public void insertSize(int index, Point3 size) {
		try {
			synchronized (sizesLock) {
				childSizes.add(index, size);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 插入子组件，index 小于 0 时追加到末尾
	 */
	public void insertChild(int index, ViewElement element) {
		// Only children changes. The location and size lists are refilled by the next
		// layoutChildren.
		try {
			synchronized (childrenLock) {
				if (index >= 0)
					children.add(index, element);
				else
					children.add(element);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 边框的绘制
	 */
	public void drawBorder(Painter painter, Rect2 clipRect, Context context) {
		// Works on a copy, so the caller's rectangle is not changed.
		Rect2 rect = new Rect2(clipRect);

		// A positive uniform stroke takes priority, and no per-side strip is drawn then.
		if (this.strokeWidth > 0) {
			rect.inflate(-AppUtils.getBorderInset(this.strokeWidth));
			painter.drawRect(rect, this.borderColor, this.radius, this.strokeWidth,
					Paint.Style.STROKE);
		} else if (this.borderRight > 0 || this.borderLeft > 0 || this.borderTop > 0 || this.borderBottom > 0) {
			Rect2 rect2 = new Rect2();

			// Each side is a filled strip of borderColor cut from a fresh copy of the rectangle:
			// borderRight at the left x, borderLeft at x + |width - borderLeft|, borderBottom at
			// the top y, borderTop at y + |height - borderTop|. Example: a rectangle 200 wide with
			// borderLeft 4 fills x + 196 to x + 200.
			if (this.borderRight > 0) {
				rect2.copyFrom(rect);
				rect2.width = this.borderRight;
				painter.drawRect(rect2, this.borderColor, 0, -1.0, Paint.Style.FILL);
			}

			if (this.borderLeft > 0) {
				rect2.copyFrom(rect);
				rect2.x += Math.abs(rect2.width - this.borderLeft);
				rect2.width = this.borderLeft;
				painter.drawRect(rect2, this.borderColor, 0, -1.0, Paint.Style.FILL);
			}

			if (this.borderBottom > 0) {
				rect2.copyFrom(rect);
				rect2.height = this.borderBottom;
				painter.drawRect(rect2, this.borderColor, 0, -1.0, Paint.Style.FILL);
			}

			if (this.borderTop > 0) {
				rect2.copyFrom(rect);
				rect2.y += Math.abs(rect2.height - this.borderTop);
				rect2.height = this.borderTop;
				painter.drawRect(rect2, this.borderColor, 0, -1.0, Paint.Style.FILL);
			}
		}
	}

	/**
	 * 绘制填充背景
	 *
	 * @param elementType fix 和 dialog 使用单独的圆角半径
	 */
	public void drawBackgroundFill(Painter painter, Rect2 clipRect, Context context, int elementType) {
		// With a stroke, the fill is inset by the same amount as the border.
		if (this.backgroundColor != 0) {
			Rect2 rect = new Rect2(clipRect);

			if (this.strokeWidth > 0) {
				rect.inflate(-AppUtils.getBorderInset(this.strokeWidth));
			}

			int cornerRadius = this.radius;
			int r = elementType == 29 || elementType == 31 ? this.dialogRadius : cornerRadius;
			painter.drawRect(rect, this.backgroundColor, r, 0, alpha, Paint.Style.FILL);
		}
	}

	/**
	 * 执行绘制
	 */
	@Override
	public void onDraw(Painter painter, Rect2 clipRect, Context context, SettingsHolder settings) {
		// clipped and saveCount record whether a canvas save was made, so the matching
		// restoreToCount at the end runs only then.
		int saveCount = 0;
		boolean clipped = false;

		final int elementType = this.getElementType();
		final int childCount = this.getChildCount();
		HtmlPage page = this.getDocument();
		Rect2 rect = new Rect2();
		Rect2 clip = painter.getClip();

		// In mode 1, a type 1 block without a custom rectangle, current rectangle or root view
		// draws nothing of its own and goes straight to the overlays.
		if (settings.defaultMode == 1 && elementType == 1
				&& (!page.hasCustomRect || page.currentRect == null || page.rootView == null)) {
			clipped = false;
			saveCount = 0;
		} else {
			// menuOffset and marginBox keep the rectangle the block is drawn at. onCanvasUpdate
			// copies menuOffset's size into clickRect, and acceptRect hands out marginBox.
			this.menuOffset.copyFrom(clipRect);
			this.marginBox.copyFrom(clipRect);

			// The left padding and the scroll position are applied here. The top padding is
			// already part of every stored location, because layoutChildren starts its lines at
			// elementBox.top.
			int offsetX = clipRect.x + this.elementBox.left;
			int offsetY = clipRect.y + this.scrollY;
			Rect2 visibleRect = new Rect2(clipRect);

			// Clips to the part of the block inside the current canvas clip. If the block lies
			// wholly outside it, no save is made and drawing continues against the old clip.
			Rect2.intersectInto(clip, visibleRect, this.borderBox);
			if (this.borderBox.width > 0 && this.borderBox.height > 0) {
				clipped = true;
				saveCount = painter.getCanvas().save();
				painter.clipTo(this.borderBox, this.getDocument());
				visibleRect.copyFrom(this.borderBox);
			}

			rect.copyFrom(visibleRect);

			// 首次绘制时从样式表读取背景属性
			if (!this.focusable) {
				// onBeforeLayout2 is an empty hook in this class.
				this.onBeforeLayout2();
				this.focusable = true;
				this.bgFillMode = this.styleSheet.getFillMode(this.bgFillMode);
				this.bgOffsetX = this.styleSheet.getFillOffset(this.bgOffsetXSrc);
				this.bgOffsetY = this.styleSheet.getFillOffset(this.bgOffsetYSrc);

				// Types 15, 14, 22, 23 and 3 read the background with the flag true plus alpha,
				// but no highlight. Type 1 passes the page's custom-rect flag. All other types
				// read alpha and the highlight colour, and types 29 and 31 also read their corner
				// radius.
				if (elementType != 15 && elementType != 14 && elementType != 22 && elementType != 23
						&& elementType != 3) {
					if (elementType == 1) {
						this.backgroundColor = this.styleSheet.getBackgroundColor(this.backgroundColorSrc,
								getDocument().hasCustomRect);
					} else {
						this.backgroundColor = this.styleSheet.getBackgroundColor(this.backgroundColorSrc, false);
						this.alpha = this.styleSheet.getAlpha(this.alphaSrc);

						if (elementType == 29 || elementType == 31) {
							this.dialogRadius = this.styleSheet.getCornerRadius(this.dialogRadius);
						}
						this.highlightColor = this.styleSheet.getHighlightColor(this.highlightColorSrc, false);
					}
				} else {
					this.backgroundColor = this.styleSheet.getBackgroundColor(this.backgroundColorSrc, true);
					this.alpha = this.styleSheet.getAlpha(this.alphaSrc);
				}
			}

			// The fill uses the block's full rectangle; the clip set above limits what shows.
			rect.copyFrom(clipRect);

			Rect2.intersectInto(rect, visibleRect, paddingBox);

			if (paddingBox.width > 0 && paddingBox.height > 0) {
				// Types other than 4, 33, 29, 31, 10 and 9 get a square fill only while
				// page.isLayoutReady is false, and not while focused with a local pressed image.
				// The six listed types fill through drawBackgroundFill with their radius.
				if (elementType != 4 && elementType != 33 && elementType != 29 && elementType != 31
						&& elementType != 10 && elementType != 9) {
					if (!this.focusFlag || !this.hasLocalImage) {
						if (elementType != 29 && elementType != 31) {
							if (!page.isLayoutReady) {
								painter.drawRect(rect, this.backgroundColor, 0, alpha, Paint.Style.FILL);
							}
						} else if (this.backgroundColor != 0) {
							painter.drawRect(rect, this.backgroundColor, dialogRadius, 0, alpha, Paint.Style.FILL);
						}
					}
				} else {
					this.drawBackgroundFill(painter, rect, context, elementType);
				}
			}

			// 按下时绘制高亮背景色
			if (this.dirty) {
				// While dirty, only types 4 and 33 show the highlight, and only when defaultWidth
				// equals defaultHeight and a press set showBackgroundImage. Otherwise needsRefresh
				// must hold, six types qualify, and types 29 and 31 round the highlight with
				// dialogRadius.
				if (this.defaultWidth == this.defaultHeight
						&& paddingBox.width > 0 && paddingBox.height > 0
						&& this.showBackgroundImage
						&& this.highlightColor != 0
						&& (elementType == 4 || elementType == 33)) {
					painter.drawRect(rect, this.highlightColor, dialogRadius, 0, alpha, Paint.Style.FILL);
				}
			} else if (paddingBox.width > 0 && paddingBox.height > 0
					&& this.needsRefresh() && this.showBackgroundImage
					&& this.highlightColor != 0
					&& (elementType == 4 || elementType == 33 || elementType == 10
							|| elementType == 9 || elementType == 29 || elementType == 31)) {
				int cornerRadius = this.radius;
				int r = elementType == 29 || elementType == 31 ? this.dialogRadius : cornerRadius;
				painter.drawRect(rect, this.highlightColor, r, 0, alpha, Paint.Style.FILL);
			}

			// The background image is drawn after the fill and highlight and before the border and
			// the children.
			this.drawBackgroundImage(clipRect, painter);

			// 绘制边框
			if (elementType == 4 || elementType == 33 || elementType == 29 || elementType == 31
					|| elementType == 10 || elementType == 9) {
				drawBorder(painter, rect, context);
			}

			// Once layout is ready, a type 1 block on a page with a custom rectangle gets a frame
			// in the page's border colour, width and radius.
			if (elementType == 1 && page != null && page.hasCustomRect && page.isLayoutReady) {
				painter.drawFrame(rect, page.borderColor, page.borderWidth, page.frameRadius, 0, false, -1.0);
			}

			// When settings are not enabled, children of these block types are clipped so that
			// they do not paint over the bottom padding (elementBox.bottom).
			if (!settings.enabled) {
				Rect2 clip2 = painter.getClip();
				if ((elementType == 4 || elementType == 33 || elementType == 14 || elementType == 15
						|| elementType == 10 || elementType == 9 || elementType == 29 || elementType == 31
						|| elementType == 62) && this.elementBox.bottom > 0) {
					Rect2 rect5 = new Rect2(clipRect);
					rect5.height -= this.elementBox.bottom;
					Rect2 rect6 = Rect2.intersection(clip2, rect5);
					if (rect6.width > 0 && rect6.height > 0) {
						painter.clipTo(rect6, this.getDocument());
					}
				}
			}

			// Children draw inside the clip set above. rect is handed over as scratch space and is
			// overwritten for each child.
			drawChildren(childCount, rect, offsetX, offsetY, painter, clipRect, context,
					settings, elementType, visibleRect);
		}

		if (elementType == 1) {
			paintOverlays(elementType, painter, clipRect, context, settings);
		}

		// The exact negation of the early-exit condition above, so this part runs whenever the
		// block drew itself.
		if (settings.defaultMode != 1 || elementType != 1
				|| page.hasCustomRect && page.currentRect != null && page.rootView != null) {
			// Type 30 children of a type 1 block draw last, over the other children and the
			// overlays.
			if (elementType == 1) {
				for (int i = 0; i < childCount; i++) {
					ViewElement element = (ViewElement) this.children.get(i);
					if (element.getElementType() == 30
							&& element.isEnabledForInput()
							&& element.isVisible()) {
						if (!element.visible) {
							element.setShown(true);
						}
						element.onDraw(painter, rect, context, settings);
					}
				}
			}

			// 绘制滚动条
			if (elementType != 1 && this.showScrollbar && this.viewportSize.x != 0
					&& this.viewportSize.y < this.contentSize2.y) {
				// The thumb is viewport² / content long, at least 10, and its top moves with
				// scrollY in the same ratio. Because scrollY is negative when scrolled,
				// subtracting top moves the thumb down. Example: viewport 400, content 1600,
				// scrollY -600 give a length of 100 and a top of -150, so the thumb sits at clip y
				// + 150.
				int barHeight = this.viewportSize.y * this.viewportSize.y / this.contentSize2.y;
				int height = barHeight < 10 ? 10 : barHeight;

				int width = AppUtils.scaleSize(3);
				int top = this.scrollY * this.viewportSize.y / this.contentSize2.y;

				rect.x = clipRect.getRight() - 2 - width;
				rect.y = clipRect.y - top;
				rect.width = width;
				rect.height = height;

				painter.drawRect(rect, Colors.SCROLLBAR, AppUtils.scaleSize(4), 0, Paint.Style.FILL);
			}

			// Puts back the clip captured at the start of onDraw, then records the drawn bounds in
			// contentPaint.
			painter.restoreClip(clip, this.getDocument());

			contentPaint.setBounds(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
		}

		if (clipped) {
			painter.getCanvas().restoreToCount(saveCount);
		}
	}

	/**
	 * 绘制背景图片，支持圆角。
	 */
	public void drawBackgroundImage(Rect2 clipRect, Painter painter) {
		// The image area is inset by the border stroke, as the fill is.
		Rect2 offsetRegion = new Rect2(clipRect);

		if (this.strokeWidth > 0) {
			offsetRegion.inflate(-AppUtils.getBorderInset(this.strokeWidth));
		}

		SystemImageCache systemImageCache = GaeaMain.screenHolder;
		// Lookup order is the element's own style first, then the ViewNode registered for this
		// type, page app id and attribute 203; imageSrc is the fallback for both.
		String value = this.styleSheet.getBackgroundImage(this.imageSrc);
		AttributeMap attributeMap = this.getAttrs();

		if (value == null || value.length() <= 0) {
			HtmlPage page = this.getDocument();
			String appId = attributeMap.getString(203, "");
			ViewNode node = ViewManager.getInstance().findNode(this.getElementType(), page.appId, appId);
			if (node != null) {
				value = node.attributes.getBackgroundImage(this.imageSrc);
			}
		}

		// The raw value is turned into a link with the flag from attribute 287 before use.
		String imageUrl = this.buildLinkUrl(value, attributeMap.getString(287, ""));

		// Nothing is drawn when neither a normal nor a pressed image exists.
		if ((imageUrl == null || imageUrl.length() <= 0)
				&& (this.backgroundImageUrl == null || this.backgroundImageUrl.length() <= 0)) {
			return;
		}

		Drawable drawable;
		// The pressed image is chosen when a refresh is needed, a press set showBackgroundImage
		// and a pressed image exists. It is offset by bgOffsetY, while the normal image uses
		// bgOffsetX.
		if (this.needsRefresh() && this.showBackgroundImage
				&& this.backgroundImageUrl != null && this.backgroundImageUrl.length() > 0) {
			// Types 4 and 33 skip the pressed image while dirty unless defaultWidth equals
			// defaultHeight, the same rule onDraw applies to the highlight. No image at all is
			// drawn then.
			if ((this.getElementType() == 4 || this.getElementType() == 33)
					&& this.dirty && this.defaultWidth != this.defaultHeight) {
				return;
			}
			// Images come from the shared cache, keyed by url and the page's global counter. A
			// null drawable draws nothing.
			drawable = systemImageCache.getCustomImage2(this.backgroundImageUrl, HtmlPage.getGlobalCounter());
			if (this.radius > 0) {
				if (drawable != null) {
					RectF localRect = new RectF(offsetRegion.x, offsetRegion.y,
							offsetRegion.getRight(), offsetRegion.getBottom());
					Path path = new Path();
					path.addRoundRect(localRect, this.radius, this.radius, Path.Direction.CW);

					// With a corner radius, the canvas is clipped to a rounded rectangle over the
					// image area before the image is drawn.
					painter.canvas.clipPath(path);
					painter.drawBackground(drawable, painter.canvas, offsetRegion, this.bgOffsetY, this);
				}
			} else if (drawable != null) {
				painter.drawBackground(drawable, painter.getCanvas(), offsetRegion, this.bgOffsetY, this);
			}
		} else if (imageUrl != null && imageUrl.length() > 0) {
			drawable = systemImageCache.getCustomImage2(imageUrl, HtmlPage.getGlobalCounter());

			if (this.radius > 0) {
				if (drawable != null) {
					RectF localRect = new RectF(offsetRegion.x, offsetRegion.y,
							offsetRegion.getRight(), offsetRegion.getBottom());
					Path path = new Path();
					path.addRoundRect(localRect, this.radius, this.radius, Path.Direction.CW);

					painter.canvas.clipPath(path);
					painter.drawBackground(drawable, painter.canvas, offsetRegion, this.bgOffsetX, this);
				}
			} else if (drawable != null) {
				// 超链接按 dialogRadius 裁剪成圆角位图并缓存
				if (this instanceof LinkView && dialogRadius > 0) {
					LinkView view = (LinkView) this;
					// The rounded bitmap is built on first use and then reused from the LinkView
					// for as long as roundedBackground stays set.
					if (view.roundedBackground == null) {
						Bitmap bitmap = ImageUtils.getRoundedCornerBitmap(ImageUtils.drawableToBitmap(drawable),
								dialogRadius);
						view.roundedBackground = new BitmapDrawable(bitmap);
					}

					painter.drawBackground(view.roundedBackground, painter.canvas, offsetRegion, this.bgOffsetX, this);
				} else {
					painter.drawBackground(drawable, painter.canvas, offsetRegion, this.bgOffsetX, this);
				}
			}
		}
	}

	@Override
	public void onMeasure(Point3 limitSize, Context context) {
		// Only a type 1 block measures here, splitting limitSize among children of types 14, 15,
		// 35, 22, 23 and 3. Any other type does nothing in this method.
		if (this.getElementType() == 1) {
			this.viewportSize.set(limitSize);
			Point3 size2 = new Point3(limitSize.x, limitSize.y);

			int bodyHeight = size2.y;
			int embedHeight = 0;
			int h = limitSize.y;
			int headerHeight = 0;
			int childCount = this.getChildCount();

			// embedHeight ends as the configured header height if any type 35 child reports
			// isHeader, and as 0 otherwise.
			for (int i = 0; i < childCount; i++) {
				ViewElement child = this.getChild(i);
				embedHeight = child.getElementType() == 35 && ((EmbedView) child).isHeader()
						? GlobalConfig.getInstance().headerHeight : embedHeight;
			}

			// The height left for the type 14 and 15 children once a header embed is taken off.
			int availableHeight = h - 0 - embedHeight;

			for (int i = 0; i < childCount; i++) {
				int locy;
				int locx;
				if (this.getSizeCount() > i) {
					locx = this.getChildSize(i).x;
					locy = this.getChildSize(i).y;
				} else {
					locy = 0;
					locx = 0;
				}

				ViewElement element = this.getChild(i);

				if (element.getElementType() == 14) {
					BlockView headerBlock = (BlockView) element;
					int elementWidth = limitSize.x;
					if (headerBlock.isVisible()) {
						// The style height is reduced by each positive top and bottom margin; with
						// no style height, the previously stored height is used. The height is
						// then capped to fit availableHeight with its margins. Example: available
						// 800, style 900, margins 10 and 5 give 885, which is more than 800, so
						// 800 - 10 - 5 = 785.
						headerHeight = headerBlock.styleSheet.getHeight(0, -1);
						int mt = element.styleSheet.getMarginTop(limitSize.x, 0, element.getElementType());
						int mr = element.styleSheet.getMarginRight(limitSize.x, 0, element.getElementType());
						int mb = element.styleSheet.getMarginBottom(limitSize.x, 0, element.getElementType());
						int ml = element.styleSheet.getMarginLeft(limitSize.x, 0, element.getElementType());

						if (headerHeight > 0) {
							if (mt > 0) {
								headerHeight -= mt;
							}
							if (mb > 0) {
								headerHeight -= mb;
							}
						} else {
							headerHeight = locy;
						}

						if (ml > 0) {
							elementWidth -= ml;
						}
						if (mr > 0) {
							elementWidth -= mr;
						}

						// 超过可用高度
						if (headerHeight > availableHeight) {
							if (mt > 0) {
								headerHeight = availableHeight - mt;
							} else {
								headerHeight = availableHeight;
							}
							if (mb > 0) {
								headerHeight -= mb;
							}
						}
					} else {
						headerHeight = 0;
					}

					// The child measures itself, receives its viewport, loses its scrollbar, and
					// its outer height (pendingIndex) is taken off the body height.
					headerBlock.onMeasure(new Point3(locx, headerHeight), context);
					headerBlock.setViewportSize(new Point3(limitSize.x, headerHeight));
					headerBlock.showScrollbar = false;
					bodyHeight -= headerBlock.pendingIndex;

					this.setSize(i, new Point3(elementWidth, headerHeight));

					// Writes back the same location. If index i has no entry yet, the getter
					// returns a new point and setLocation appends it.
					int locationX = this.getChildLocation(i).x;
					int locationY = this.getChildLocation(i).y;
					this.setLocation(i, new Point3(locationX, locationY));
				} else if (element.getElementType() == 15) {
					BlockView footer = (BlockView) element;
					int elementWidth = limitSize.x;
					int footerHeight;
					if (footer.isVisible()) {
						footerHeight = footer.styleSheet.getHeight(0, -1);
						int mt = element.styleSheet.getMarginTop(limitSize.x, 0, element.getElementType());
						int mr = element.styleSheet.getMarginRight(limitSize.x, 0, element.getElementType());
						int mb = element.styleSheet.getMarginBottom(limitSize.x, 0, element.getElementType());
						int ml = element.styleSheet.getMarginLeft(limitSize.x, 0, element.getElementType());

						if (footerHeight > 0) {
							if (mt > 0) {
								footerHeight -= mt;
							}
							if (mb > 0) {
								footerHeight -= mb;
							}
						} else {
							footerHeight = locy;
						}

						if (ml > 0) {
							elementWidth -= ml;
						}
						if (mr > 0) {
							elementWidth -= mr;
						}

						// The footer is capped to what the header left: availableHeight -
						// headerHeight.
						int rest = availableHeight - headerHeight;
						if (footerHeight > rest) {
							if (mt > 0) {
								footerHeight = rest - mt;
							} else {
								footerHeight = rest;
							}
							if (mb > 0) {
								footerHeight -= mb;
							}
						}
					} else {
						footerHeight = 0;
					}

					footer.onMeasure(new Point3(locx, footerHeight), context);
					footer.setViewportSize(new Point3(limitSize.x, footerHeight));
					footer.showScrollbar = false;

					// The body loses the footer's outer height, but never more than
					// availableHeight - headerHeight. Example: available 800, header 100, footer
					// outer height 750 take 700 off the body.
					bodyHeight = footer.isVisible()
							? bodyHeight - (availableHeight - headerHeight < footer.pendingIndex
									? availableHeight - headerHeight : footer.pendingIndex)
							: bodyHeight;

					this.setSize(i, new Point3(elementWidth, footerHeight));
				} else if (element.getElementType() == 35) {
					EmbedView embedView = (EmbedView) element;
					if (!embedView.isHeader()) {
						// A type 35 child that is not a header is measured at zero size and takes
						// no height. A header embed takes the configured header height from the
						// body.
						embedView.onMeasure(new Point3(0, 0), context);
					} else {
						bodyHeight -= GlobalConfig.getInstance().headerHeight;
						this.setSize(i, new Point3(limitSize.x, GlobalConfig.getInstance().headerHeight));
					}
				}
			}

			// -1 means there is no column of that type. Otherwise the column's width is its style
			// width, falling back to the stored width when that is not positive.
			int leftSize = -1;
			int rightSize = -1;

			for (int i = 0; i < childCount; i++) {
				ViewElement child = this.getChild(i);
				int childElementType = child.getElementType();
				if (childElementType == 22) {
					if (child.styleSheet.getPosition(0) == 1) {
						leftSize = 0; // 绝对定位，不占用宽度
					} else {
						int sizeX = this.getChildSize(i).x;
						leftSize = child.styleSheet.getWidth(size2.x, -1);
						if (leftSize <= 0) {
							leftSize = sizeX;
						}
					}
				} else if (childElementType == 23) {
					if (child.styleSheet.getPosition(0) == 1) {
						rightSize = 0; // 绝对定位，不占用宽度
					} else {
						int sizeX = this.getChildSize(i).x;
						rightSize = child.styleSheet.getWidth(size2.x, -1);
						if (rightSize <= 0) {
							rightSize = sizeX;
						}
					}
				}
			}

			// Example: width 720, left column 200, absolute right column 0 leave the body 520
			// wide.
			int bodyWidth = size2.x;
			if (rightSize > 0) {
				bodyWidth -= rightSize;
			}
			if (leftSize > 0) {
				bodyWidth -= leftSize;
			}

			// 重新布置水平位置
			int lastWidth = 0;
			for (int i = 0; i < childCount; i++) {
				int type = this.getChild(i).getElementType();
				// Horizontal order: left column at 0, body at leftSize, right column after the
				// body.
				if (type == 3) {
					this.setSize(i, new Point3(bodyWidth, bodyHeight));
					int x = 0;
					if (leftSize > 0) {
						x = leftSize;
					}
					int locationY = this.getChildLocation(i).y;
					this.setLocation(i, new Point3(x, locationY));
					lastWidth += bodyWidth;
				} else if (type == 22) {
					this.setSize(i, new Point3(leftSize, bodyHeight));
					int locationY = this.getChildLocation(i).y;
					this.setLocation(i, new Point3(0, locationY));
					lastWidth += leftSize;
				} else if (type == 23) {
					this.setSize(i, new Point3(rightSize, bodyHeight));
					int x = 0;
					if (leftSize > 0) {
						x = 0 + leftSize;
					}
					if (bodyWidth > 0) {
						x += bodyWidth;
					}
					int locationY = this.getChildLocation(i).y;
					this.setLocation(i, new Point3(x, locationY));
					lastWidth += rightSize;
				}
			}

			// 纵向依次排列，左右栏与 body 对齐
			int sideTop = -1;
			int nextTop = 0;
			for (int i = 0; i < childCount; i++) {
				ViewElement child = this.getChild(i);
				int mt = child.styleSheet.getMarginTop(limitSize.x, 0, child.getElementType());
				int mb = child.styleSheet.getMarginBottom(limitSize.x, 0, child.getElementType());
				int type = child.getElementType();
				int sizeY = this.getChildSize(i).y;
				int locationX = this.getChildLocation(i).x;

				// Children that are not columns stack downward, each starting where the previous
				// one ended, and types 14 and 15 add their top margin. Example: a type 14 child
				// 100 high without margins, then type 3, then type 15 are placed at 0, at 100 and
				// under the body, and sideTop ends as 100, the body's top.
				if (type != 23 && type != 22) {
					int top;
					if (type == 3) {
						top = nextTop;
					} else if (type != 14 && type != 15 || mt <= 0) {
						top = nextTop;
						nextTop = sideTop;
					} else {
						top = nextTop + mt;
						nextTop = sideTop;
					}
					this.setLocation(i, new Point3(locationX, top));
					if ((type == 14 || type == 15) && mb > 0) {
						top += mb;
					}
					sideTop = nextTop;
					nextTop = top + sizeY;
				}
			}

			for (int i = 0; i < childCount; i++) {
				int type = this.getChild(i).getElementType();
				// If sideTop stays -1, the columns keep their old y.
				if ((type == 23 || type == 22) && sideTop != -1) {
					int locationX = this.getChildLocation(i).x;
					this.setLocation(i, new Point3(locationX, sideTop));
				}
			}

			for (int i = 0; i < childCount; i++) {
				ViewElement child2 = (ViewElement) this.children.get(i);
				final int type2 = child2.getElementType();
				if (type2 == 23 || type2 == 22 || type2 == 3) {
					// 设置大小，扣除 margin
					int mt = child2.styleSheet.getMarginTop(limitSize.x, 0, child2.getElementType());
					int mr = child2.styleSheet.getMarginRight(limitSize.x, 0, child2.getElementType());
					int mb = child2.styleSheet.getMarginBottom(limitSize.x, 0, child2.getElementType());
					int ml = child2.styleSheet.getMarginLeft(limitSize.x, 0, child2.getElementType());
					int locationX = this.getChildLocation(i).x;
					int locationY = this.getChildLocation(i).y;
					int sizeX = this.getChildSize(i).x;
					int sizeY = this.getChildSize(i).y;

					// Each cell's margins come out of the cell: the position moves in by the left
					// and top margin, and the size shrinks by both margins on each axis before the
					// child measures. Example: a 520x700 cell with margins of 8 all round is
					// placed 8 further right and down and measured at 504x684.
					int widthHint = sizeX - (mr + ml);
					int heightHint = sizeY - (mt + mb);

					this.setLocation(i, new Point3(locationX + ml, locationY + mt));
					this.setSize(i, new Point3(widthHint, heightHint));
					child2.onMeasure(new Point3(widthHint, heightHint), context);
				}
			}
		}
	}

	/**
	 * 添加生成的子节点
	 */
	public void addHtmlElements(HtmlElement element) {
		// Walks the whole subtree depth-first and gives each descendant its same-tag index, its
		// parent's pageSource and this view's document. No views are created here.
		if (element != null && element.getChildCount() > 0) {
			int length = element.getChildCount();
			for (int i = 0; i < length; i++) {
				HtmlElement child = element.getChild(i);
				child.sameTagIndex = child.getSameTagIndex();
				child.pageSource = element.pageSource;
				child.bindDocument(getDocument());
				this.addHtmlElements(child);
			}
		}
	}

	/**
	 * 加载完成
	 */
	@Override
	public void attachToParent(ViewElement paramViewElement, Context context) {
		int k = 0;

		final int elementType = this.getElementType();

		// 文档的系统样式中只取背景相关属性
		if (elementType == 1) {
			HtmlPage page = this.getDocument();
			if (page.windowStyle != null && page.windowStyle.length() > 0) {
				// The window style is a ';'-separated list of key:value pairs. Only the three
				// background keys are copied, matched without regard to case. A pair with no ':'
				// or with ':' first is skipped; for example, "width:10" is ignored.
				ArrayList styleTokens = AppUtils.split(page.windowStyle, ';');
				for (int j = 0; j < styleTokens.size(); j++) {
					String kv = (String) styleTokens.get(j);
					int index = kv.indexOf(':');
					if (index > 0) {
						String key = kv.substring(0, index);
						index = index + 1;
						String value = kv.substring(index);
						if (key.equalsIgnoreCase("background-image")
								|| key.equalsIgnoreCase("background-color")
								|| key.equalsIgnoreCase("background-fillmode")) {
							this.styleSheet.put(key, value);
						}
					}
				}
			}
		}

		// The copied keys are in the sheet before the superclass attaches, and loadStyleAttributes
		// below reads the result.
		super.attachToParent(paramViewElement, context);

		// Open and close animation values from the style are parsed into the page's cachedWidth
		// and cachedHeight.
		if (elementType == 1) {
			HtmlPage page = this.getDocument();
			HashMap map = this.styleSheet.attrs;
			String value2 = (String) map.get("openanimation");
			if (value2 != null && value2.length() > 0) {
				page.cachedWidth = AppUtils.parseOpenAnimation(value2);
			}
			String value3 = (String) map.get("closeanimation");
			if (value3 != null && value3.length() > 0) {
				page.cachedHeight = AppUtils.parseOpenAnimation(value3);
			}
		}

		// 加载样式
		loadStyleAttributes();

		// New location and size lists sized for the source children replace the old ones. children
		// itself is appended to, not cleared first.
		int length = this.elementSource.getChildCount();
		if (length >= 0) {
			childLocations = new ArrayList(length);
			childSizes = new ArrayList(length);

			for (int i = 0; i < length; i++) {
				ViewElement element = ViewFactory.createView(this.elementSource.getChild(i));

				if (element != null) {
					// Children of types 3, 14, 15, 22, 23, 30 and 32 take this block's type as
					// their kind. Other children inherit this block's kind when it is set, or take
					// their own type when this is a type 1 block.
					if (elementType != 3 && elementType != 14 && 15 != elementType && 22 != elementType
							&& 23 != elementType && elementType != 30 && elementType != 30 && elementType != 32) {
						if (this.elementKind != -1) {
							element.setElementKind(this.elementKind);
						} else if (elementType == 1) {
							element.setElementKind(element.getElementType());
						}
					} else {
						element.setElementKind(elementType);
					}

					// Each child attaches, and so builds its own subtree, before it is added to
					// children.
					element.attachToParent(this, context);
					this.insertChild(-1, element);
				}
			}
		}

		// Types 3 and 32 start the page offset at the screen size; later layout of a type 3 block
		// replaces it.
		if (elementType == 3 || elementType == 32) {
			HtmlPage page = this.getDocument();
			page.pageOffset.x = GlobalConfig.getInstance().getScreenWidth();
			page.pageOffset.y = GlobalConfig.getInstance().getScreenHeight();
			if (this.elementSource.children.size() > 0) {
				HtmlElement element = (HtmlElement) this.elementSource.children.get(0);
				if (!TagIds.isInteractive(element.getTagId())) {
					int count2 = element.children.size();
					if (count2 > 0) {
						for (; k < count2 && !TagIds.isInteractive(((HtmlElement) element.children.get(k)).getTagId()); k++) {
						}
					}
				}
			}
		}
	}

	/**
	 * 设置 innerHtml
	 */
	public void setInnerHtml(String newInnerHtml, Context context) {
		// A null value, or the text "null" in any case, is ignored and the block is left
		// unchanged.
		if (newInnerHtml == null || newInnerHtml.equalsIgnoreCase("null")) {
			return;
		}

		// 视图清空
		boolean removed = this.hasChildren();

		// 数据源清空
		this.elementSource.children.clear();

		// hrefValue keeps the raw content for getInnerHtml.
		this.hrefValue = newInnerHtml;
		// buildHtml runs before document is replaced, so on a second call the start tag comes from
		// the previous inner document's source.
		newInnerHtml = this.buildHtml(newInnerHtml);

		// The new document is parsed on top of the page document. A parse failure is only logged,
		// and without a body nothing more happens, which leaves the block empty since its children
		// were already removed.
		this.document = new HtmlDocument(this.getDocument());

		if (!document.parse(newInnerHtml)) {
			Log.e("BlockView", "setInnerHtml(): loadXHtml Error!");
		}

		HtmlElement bodyEle = document.getBody();
		if (bodyEle != null) {
			int k = bodyEle.getChildCount();
			for (int ix = 0; ix < k; ix++) {
				// The parsed body's children are re-parented onto this element, then views are
				// built for them as attachToParent does. They inherit a kind only when this block
				// has one.
				HtmlElement tempele = bodyEle.getChild(ix);
				tempele.parent = this.elementSource;
				this.elementSource.children.add(tempele);
			}

			HtmlElement element = this.elementSource;
			int length = element.getChildCount();
			if (length >= 0) {
				childLocations = new ArrayList(length);
				childSizes = new ArrayList(length);
				for (int pos = 0; pos < length; pos++) {
					ViewElement loadElement = ViewFactory.createView(element.getChild(pos));
					if (loadElement != null) {
						if (elementKind != -1) {
							loadElement.setElementKind(elementKind);
						}
						loadElement.attachToParent(this, context);
						this.insertChild(-1, loadElement);
					}
				}
			}

			// 刷新视图
			this.resetLayout();

			// The layout is reset, then a visible, focused view state is applied.
			ViewState state = new ViewState();
			state.visible = true;
			state.focused = true;
			this.handleViewState(state);

			// If tearing down the old content reported a removal, the block is made touchable
			// again.
			if (removed) {
				this.setTouchable(true);
			}

			HtmlPage page = this.getDocument();
			if (page != null) {
				// The page rebuilds its element list and tab groups so the new views take part.
				page.rebuildElementList();
				page.layoutTabGroups();
			}
		}
	}

	@Override
	public void setFunctionArgs(String event, ArrayList args) {
		// Forwarded to direct children; a nested block passes it on through this same method.
		for (ViewElement element : (ArrayList<ViewElement>) this.children) {
			element.setFunctionArgs(event, args);
		}
	}

	/**
	 * 获取指定类型子元素的区域大小
	 */
	@Override
	public boolean acceptRect(int type, Rect2 rect) {
		// Finds the first child of the requested type and copies its last drawn rectangle: the
		// bounds of a type 3 child, the marginBox of other blocks, and nothing for type 35. If the
		// copied height is 0, the header rectangle is used; its height is the configured header
		// height only when a type 35 header has been met so far.
		boolean found = false;
		if (this.children != null && !this.children.isEmpty()) {
			Rect2 headerRect = new Rect2();

			for (int i = 0; i < this.getChildCount(); i++) {
				ViewElement element = this.getChild(i);
				final int elementType = element.getElementType();

				if (elementType == 35 && ((EmbedView) element).isHeader()) {
					headerRect.height = GlobalConfig.getInstance().headerHeight;
				}

				if (elementType == type) {
					if (elementType == 3) {
						rect.copyFrom(((BodyView2) element).getBounds());
					} else if (elementType != 35) {
						rect.copyFrom(((BlockView) element).marginBox);
					}

					if (rect.height == 0) {
						rect.copyFrom(headerRect);
					}

					return true;
				}
			}
			return found;
		}

		return found;
	}

	@Override
	public boolean acceptHeaders(HeaderMap headerMap) {
		// True only when every child accepts. The first refusal stops the loop and returns false,
		// and a block with no children returns true.
		boolean applied = false;
		int length = this.getChildCount();
		for (int i = 0; i < length; i++) {
			if (!this.getChild(i).acceptHeaders(headerMap)) {
				return applied;
			}
		}
		applied = true;
		return applied;
	}

	/**
	 * 处理抬起事件
	 */
	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage touchEvent) {
		// touchHandled is set before anything else and is not cleared in this method.
		this.touchHandled = true;

		int k = this.getChildCount();
		HtmlPage page = this.getDocument();
		boolean handled;

		// 弹出列表优先处理
		for (int i = 0; i < k; i++) {
			ViewElement element = this.getChild(i);
			if ((element instanceof ScriptView || element instanceof PopupListLayout)
					&& element.onCanvasUpdate(touchEvent)) {
				return true;
			}
		}

		// For a type 1 block on an ordinary page (not blocked, no custom rectangle), an event with
		// posY 1 is left unhandled.
		if (this.getElementType() == 1 && !page.isBlocked && !page.hasCustomRect && touchEvent.posY == 1) {
			handled = false;
		} else if (!this.focusFlag) {
			this.notifyPageChange();
			handled = false;
		} else {
			// This block becomes the release target. flag records whether one of the four
			// clickable types was pressed, taken before focusFlag is cleared.
			touchEvent.canvas.targetView = this;

			boolean flag = (this.getElementType() == 4 || this.getElementType() == 33
					|| this.getElementType() == 10 || this.getElementType() == 9) && this.focusFlag;

			this.focusFlag = false;
			this.moved = false;

			// Child rectangles are relative to this block: left padding plus the stored location,
			// shifted by scrollY.
			int x1 = this.elementBox.left;
			int y1 = this.scrollY;

			Rect2 rect = new Rect2();

			for (int i = 0; i < k; i++) {
				Point3 size = this.getChildSize(i);
				Point3 location = this.getChildLocation(i);

				rect.x = location.x + x1;
				rect.y = location.y + y1;
				rect.width = size.x;
				rect.height = size.y;

				ViewElement element = this.getChild(i);
				if (!element.isVisible()) {
					continue;
				}

				// A child gets the release when the point is inside it or when it holds the press.
				// It receives coordinates relative to its own rectangle, and left/top taken from
				// the global pointer state minus those coordinates.
				if (rect.contains(touchEvent.x, touchEvent.y) || element.focusFlag) {
					CanvasUpdateMessage canvasUpdateMessage = new CanvasUpdateMessage();
					canvasUpdateMessage.x = touchEvent.x - rect.x;
					canvasUpdateMessage.y = touchEvent.y - rect.y;
					canvasUpdateMessage.left = GaeaMain.state.dx - canvasUpdateMessage.x;
					canvasUpdateMessage.top = GaeaMain.state.dy - canvasUpdateMessage.y;
					canvasUpdateMessage.canvas = touchEvent.canvas;
					if (element.onCanvasUpdate(canvasUpdateMessage)) {
						return true;
					}

					// If the child declines and this block is one of the six clickable types, the
					// release counts as a click on this block. Pressed state is cleared, then a
					// pending post action wins, then the pressed url, then the block's own url.
					final int elementType = this.getElementType();
					if (elementType == 4 || elementType == 33 || elementType == 29 || elementType == 31
							|| elementType == 10 || elementType == 9) {
						this.clearFocusFlags();
						this.notifyPageChange();
						if (flag && (this.hasLocalImage || this.highlightColor != 0)
								&& this.url != null && this.url.length() <= 0) {
							this.clearFocusFlags();
							this.notifyPageChange();
						}

						if (flushPostAction()) {
							return true;
						}

						String pressedUrl;
						// A pressed url applies only while dirty, and only when attributeMap holds
						// a non-empty string under the pressedState key.
						if (!this.dirty || this.attributeMap == null
								|| (pressedUrl = (String) this.attributeMap.get("" + this.pressedState)) == null
								|| pressedUrl.length() <= 0) {
							pressedUrl = null;
						}

						if (pressedUrl != null) {
							HtmlPage page2 = this.getDocument();
							String isenc = getAttrs().getString(287, "");
							String linkUrl = this.buildLinkUrl(pressedUrl, isenc);
							String id = getAttrs().getString(357, "");
							if (linkUrl != null) {
								page2.openLink(this.buildUrlItem(linkUrl, id, isenc,
										AppUtils.parseTarget(this.encoding)), this, false, page2.hostContext);
							}
						} else {
							// With no url the release is reported as unhandled. Otherwise the tap
							// point and the block's drawn size go into clickRect before the click
							// runs.
							if (this.url == null || this.url.length() <= 0) {
								return false;
							}
							this.clickRect.x = touchEvent.left;
							this.clickRect.y = touchEvent.top;
							this.clickRect.width = this.menuOffset.width;
							this.clickRect.height = this.menuOffset.height;
							executeOnClick();
						}
						return true;
					}
				} else if (element.focusFlag
						&& (touchEvent.y >= GlobalConfig.getInstance().getScreenHeight()
								|| touchEvent.y <= element.menuOffset.y)) {

					// The release came for a child that holds the press but landed below the
					// screen or above its top, so that child's scroll ends. A view that is neither
					// a body nor a block is replaced by its parent. Its scrollY becomes 0 below
					// the screen, or is clamped to viewport - content; for example, viewport 400,
					// content 1000 and scrollY -700 give -600.
					if (!(element instanceof BodyView2)
							&& !(element instanceof BlockView)
							&& element.getParentView() != null) {
						element = element.getParentView();
					}

					if (element instanceof BodyView2) {
						BodyView2 childBodyElement = (BodyView2) element;

						if (touchEvent.y >= GlobalConfig.getInstance().getScreenHeight()) {
							childBodyElement.scrollY = 0;
						} else if (childBodyElement.scrollY < childBodyElement.viewportSize.y
								- childBodyElement.contentSize2.y
								&& childBodyElement.viewportSize.y < childBodyElement.contentSize2.y) {
							childBodyElement.scrollY = childBodyElement.viewportSize.y - childBodyElement.contentSize2.y;
						}

						childBodyElement.scrollBlocked = false;
						childBodyElement.scrollActive = false;
					} else if (element instanceof BlockView) {
						BlockView childBlockElement = (BlockView) element;

						if (touchEvent.y >= GlobalConfig.getInstance().getScreenHeight()) {
							childBlockElement.scrollY = 0;
						} else if (childBlockElement.scrollY < childBlockElement.viewportSize.y
								- childBlockElement.contentSize2.y
								&& childBlockElement.viewportSize.y < childBlockElement.contentSize2.y) {
							childBlockElement.scrollY = childBlockElement.viewportSize.y
									- childBlockElement.contentSize2.y;
						}

						childBlockElement.scrollBlocked = false;
						childBlockElement.scrollActive = false;
					}
					this.notifyPageChange();
				}
			}

			// A block that was not a pressed clickable type and is not 29 or 31 reports handled
			// only when its type is interactive. Otherwise this block runs its own click.
			if (!flag && this.getElementType() != 29 && this.getElementType() != 31) {
				handled = TagIds.isInteractive(this.getElementType());
			} else {
				if (this.hasLocalImage || this.highlightColor != 0) {
					this.clearFocusFlags();
					this.notifyPageChange();
				}
				if (flushPostAction()) {
					handled = true;
				} else {
					String pressedUrl;
					if (!this.dirty || this.attributeMap == null
							|| (pressedUrl = (String) this.attributeMap.get("" + this.pressedState)) == null
							|| pressedUrl.length() <= 0) {
						pressedUrl = null;
					}

					if (pressedUrl != null) {
						HtmlPage p2 = this.getDocument();
						// This path builds the HtmlAction directly with the raw encoding and the
						// page app id, rather than through buildUrlItem.
						String linkUrl = this.buildLinkUrl(pressedUrl, getAttrs().getString(287, ""));
						String isenc = getAttrs().getString(287, "");
						String id = getAttrs().getString(357, "");

						if (linkUrl != null) {
							HtmlAction target = new HtmlAction(linkUrl, this.encoding, p2.appId);
							target.fileName = id;
							target.urlType = isenc;
							p2.openLink(target, this, false, p2.hostContext);
						}
					} else {
						if (this.url == null || this.url.length() <= 0) {
							return false;
						}
						this.clickRect.x = touchEvent.left;
						this.clickRect.y = touchEvent.top;
						this.clickRect.width = this.menuOffset.width;
						this.clickRect.height = this.menuOffset.height;
						executeOnClick();
					}
					handled = true;
				}
			}
		}

		return handled;
	}

	@Override
	public boolean onRange(RangeMessage event) {
		// Script and pop-up list children see the message first. Then the first visible child
		// whose rectangle contains the point (from, to), or that holds the press, gets it;
		// inactive BlockView2 children are skipped.
		boolean handled = false;
		int count = getChildCount();
		HtmlPage page = getDocument();
		if (count != 0) {
			for (int i = 0; i < count; i++) {
				ViewElement element = getChild(i);
				if ((element instanceof ScriptView || element instanceof PopupListLayout)
						&& element.onRange(event)) {
					return true;
				}
			}
			if (getElementType() == 1 && !page.isBlocked && !page.hasCustomRect && event.posY == 1) {
				return handled;
			}
			int x1 = elementBox.left;
			int y1 = this.scrollY;
			Rect2 rect = new Rect2();
			for (int i = 0; i < count; i++) {
				Point3 size;
				if (getSizeCount() > i) {
					size = getChildSize(i);
				} else {
					size = new Point3();
					// Missing size or location entries are appended as new points, so after one
					// pass both lists are at least as long as children.
					addSize(size);
				}
				Point3 location;
				if (getLocationCount() > i) {
					location = getChildLocation(i);
				} else {
					location = new Point3();
					addLocation(location);
				}
				rect.x = location.x + x1;
				rect.y = location.y + y1;
				rect.width = size.x;
				rect.height = size.y;
				ViewElement element = getChild(i);
				if (element.isVisible() && (!(element instanceof BlockView2) || ((BlockView2) element).isActive())
						&& (rect.contains(event.from, event.to) || element.focusFlag)) {
					RangeMessage childEvent = new RangeMessage();
					childEvent.from = event.from - rect.x;
					childEvent.to = event.to - rect.y;
					if (element.onRange(childEvent)) {
						// A child that takes the range marks this block as moved. When no child
						// takes it, the result is whatever moved already was.
						moved = true;
						return true;
					}
				}
			}
			handled = moved;
		}
		return handled;
	}

	@Override
	public boolean handlePointer(PointerEvent event) {
		// Sent to the first visible child that contains the point, in child order, with
		// coordinates relative to that child. Unlike press and release, a child holding focus gets
		// no preference.
		int count = getChildCount();
		boolean handled;
		if (count == 0) {
			handled = false;
		} else {
			int x1 = elementBox.left;
			int y1 = this.scrollY;
			Rect2 rect = new Rect2();
			for (int i = 0; i < count; i++) {
				Point3 size;
				if (getSizeCount() > i) {
					size = getChildSize(i);
				} else {
					size = new Point3();
					addSize(size);
				}
				Point3 location;
				if (getLocationCount() > i) {
					location = getChildLocation(i);
				} else {
					location = new Point3();
					addLocation(location);
				}
				rect.x = location.x + x1;
				rect.y = location.y + y1;
				rect.width = size.x;
				rect.height = size.y;
				ViewElement element = getChild(i);
				if (element.isVisible() && rect.contains(event.x, event.y)) {
					PointerEvent childEvent = new PointerEvent();
					childEvent.x = event.x - rect.x;
					childEvent.y = event.y - rect.y;
					childEvent.action = event.action;
					if (element.handlePointer(childEvent)) {
						return true;
					}
				}
			}
			handled = false;
		}
		return handled;
	}

	@Override
	public boolean onLayoutMessage(LayoutMessage event) {
		// Both the start and the end point must lie inside the same child. A disabled child
		// swallows the message; otherwise that child becomes the page's selected element before it
		// handles the message.
		boolean handled = false;
		int count = getChildCount();
		if (count != 0) {
			int x1 = elementBox.left;
			int y1 = this.scrollY;
			Rect2 rect = new Rect2();
			HtmlPage page = getDocument();
			for (int i = 0; i < count; i++) {
				Point3 size = getChildSize(i);
				Point3 location = getChildLocation(i);
				rect.x = location.x + x1;
				rect.y = location.y + y1;
				rect.width = size.x;
				rect.height = size.y;
				ViewElement element = getChild(i);
				if (rect.contains(event.start.dx, event.start.dy) && rect.contains(event.end.dx, event.end.dy)) {
					if (!element.isEnabledForInput()) {
						return true;
					}
					LayoutMessage childEvent = new LayoutMessage();
					childEvent.index = event.index;
					childEvent.start.dx = event.start.dx - rect.x;
					childEvent.start.dy = event.start.dy - rect.y;
					childEvent.end.dx = event.end.dx - rect.x;
					childEvent.end.dy = event.end.dy - rect.y;
					page.selectedElement = element;
					if (element.onLayoutMessage(childEvent)) {
						return true;
					}
				}
			}
		}
		return handled;
	}

	/**
	 * 输入法收起时恢复滚动位置
	 */
	@Override
	public boolean onHandle(HandleMessage event) {
		// A type 1 block routes by handle type: every BaseView child of that type is asked, and
		// the last answer counts. A PopupListLayout child of that type answers at once, and for
		// handle 32 so does a type 3 child. Any other block restores savedScrollY only when its
		// own type matches, and clears lastHeight so the next onShow saves the scroll again.
		boolean handled = true;
		int i = 0;
		if (getElementType() == 1) {
			int count = getChildCount();
			handled = false;
			for (; i < count; i++) {
				ViewElement element = getChild(i);
				if (element.getElementType() == event.handle && element instanceof BaseView) {
					handled = element.onHandle(event);
				}
				if (element.getElementType() == event.handle && element instanceof PopupListLayout) {
					return element.onHandle(event);
				}
				if (event.handle == 32 && element.getElementType() == 3) {
					return element.onHandle(event);
				}
			}
			return handled;
		}
		if (getElementType() == event.handle) {
			scrollY = savedScrollY;
			lastHeight = 0;
		} else {
			handled = false;
		}
		return handled;
	}

	@Override
	public boolean onViewRect(ViewRectMessage event) {
		// A childless block of type 3, 15 or 14 runs its show or hide script for the event mode;
		// other childless types return false.
		int type = getElementType();
		int count = getChildCount();
		boolean handled;
		if (count == 0) {
			handled = type != 3 && type != 15 && type != 14 ? false : callShowHideScript(event.mode);
		} else {
			Rect2 rect = new Rect2();
			for (int i = 0; i < count; i++) {
				ViewElement element = getChild(i);
				int childType = element.getElementType();
				Point3 size = getChildSize(i);
				Point3 location = getChildLocation(i);
				rect.x = elementBox.left + location.x;
				int y1 = this.scrollY;
				rect.y = location.y + y1;
				rect.width = size.x;
				rect.height = size.y;
				if (childType == 71 && event.mode != -1) {
				}
				// Mode -1 hit-tests bottomRight alone; any other mode needs topLeft and center
				// inside the same child. A disabled child under the point ends the search with
				// false.
				if (event.mode == -1 && rect.contains(event.bottomRight.x, event.bottomRight.y)) {
					if (!element.isEnabledForInput()) {
						return false;
					}
					ViewRectMessage childEvent = new ViewRectMessage();
					childEvent.bottomRight.x = event.bottomRight.x - rect.x;
					childEvent.bottomRight.y = event.bottomRight.y - rect.y;
					childEvent.mode = event.mode;
					if (element.onViewRect(childEvent)) {
						return true;
					}
				} else if (rect.contains(event.topLeft.x, event.topLeft.y) && rect.contains(event.center.x, event.center.y)) {
					if (!element.isEnabledForInput()) {
						return false;
					}
					ViewRectMessage childEvent = new ViewRectMessage();
					childEvent.topLeft.x = event.topLeft.x - rect.x;
					childEvent.topLeft.y = event.topLeft.y - rect.y;
					childEvent.center.x = event.center.x - rect.x;
					childEvent.center.y = event.center.y - rect.y;
					childEvent.mode = event.mode;
					if (element.onViewRect(childEvent)) {
						return true;
					}
				}
			}
			// When no child takes the message, the childless-block script rule applies.
			handled = type != 3 && type != 15 && type != 14 ? false : callShowHideScript(event.mode);
		}
		return handled;
	}

	/**
	 * A scroll request goes to the child blocks in turn; the first that takes it ends the search.
	 */
	public boolean onScrollEvent(ViewUpdateMessage msg) {
		// Children that are not blocks are skipped, and a block with no block children returns
		// false.
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			ViewElement element = getChild(i);
			if (element instanceof BlockView && ((BlockView) element).onScrollEvent(msg)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 输入法弹出时滚动内容，使输入框可见
	 */
	@Override
	public boolean onShow(ShowEvent event) {
		int i = 0;
		boolean handled;
		if (getElementType() == 1) {
			int count = getChildCount();
			handled = false;
			for (; i < count; i++) {
				ViewElement element = getChild(i);
				if (element.getElementType() == event.elementType && element instanceof BaseView) {
					handled = element.onShow(event);
				}
				if (element.getElementType() == event.elementType && element instanceof PopupListLayout) {
					return element.onShow(event);
				}
				if (event.elementType == 32 && element.getElementType() == 3) {
					return element.onShow(event);
				}
			}
			return handled;
		}
		if (getElementType() == event.elementType) {
			// The scroll is saved only on the first show of a sequence (lastHeight 0) with
			// autoScroll on, so later shows keep the original position for onHandle to restore.
			if (lastHeight <= 0 && event.autoScroll) {
				savedScrollY = scrollY;
			}
			// Both values are distances from the screen bottom: inputBottom to the input's lower
			// edge, keyboardHeight to event.bottom. The input is covered when inputBottom <
			// keyboardHeight.
			int inputBottom = GlobalConfig.getInstance().getScreenHeight() - (event.y + event.height);
			int keyboardHeight = GlobalConfig.getInstance().getScreenHeight() - event.bottom;
			Rect2 rect = new Rect2();
			HtmlPage page = getDocument();
			// headerBottom is the bottom of the root's type 14 rectangle, and embedHeight the
			// height acceptRect finds for type 35.
			page.getRootView().acceptRect(14, rect);
			int headerBottom = rect.getBottom();
			page.getRootView().acceptRect(35, rect);
			int embedHeight = rect.height;
			if (inputBottom < keyboardHeight) {
				// Example with scaleSize(5) taken as 5: screen 1280, input y 900, height 100,
				// event.bottom 800 give inputBottom 280, keyboardHeight 480 and offset 205. top is
				// then 695, and with headerBottom 100 the shift is 205 plus the bottom padding.
				int offset = keyboardHeight - inputBottom + AppUtils.scaleSize(5);
				if (event.height + embedHeight > GlobalConfig.getInstance().getScreenHeight()) {
					event.height -= embedHeight + event.height - GlobalConfig.getInstance().getScreenHeight()
							+ AppUtils.scaleSize(5);
				}
				// On a repeated show the offset comes from the old keyboard height instead:
				// keyboardHeight - lastHeight + 5 scaled.
				if (lastHeight > 0) {
					offset = keyboardHeight - lastHeight + AppUtils.scaleSize(5);
				}
				int top = event.y - offset;
				int shift = (top < headerBottom ? offset - (headerBottom - top) : offset) + elementBox.bottom;
				// If what remains under the shifted input is less than bottomInset, bottomInset is
				// added to the shift.
				if (GlobalConfig.getInstance().availableHeight - (event.y + event.height - shift)
						- getDocument().primaryScreen.topOffset < bottomInset) {
					shift += bottomInset;
				}
				// Subtracting moves the content up. The reported input y follows it, but never
				// above the view's top bound.
				scrollY -= shift;
				// This branch assumes that only a BaseView matches the event's element type
				// here.
				BaseView view = (BaseView) this;
				if (event.y - shift > view.getBounds().y) {
					event.y -= shift;
				} else {
					event.y = view.getBounds().y;
				}
				handled = true;
			} else if (bottomInset > 0 && event.autoScroll) {
				if (viewportSize.y - (event.y + event.height - 0) < bottomInset) {
					scrollY -= bottomInset;
					BaseView view = (BaseView) this;
					if (event.y - 0 > view.getBounds().y) {
						event.y -= bottomInset;
					} else {
						event.y = view.getBounds().y;
					}
				}
				handled = true;
			} else {
				handled = false;
			}
			// Remembered for the next show; onHandle clears it.
			lastHeight = keyboardHeight;
			HtmlPage page2 = getDocument();
			if (page2.primaryScreen != null) {
				// The primary screen gets the input's new rectangle, and a registered page also
				// gets an HtmlDispatchTask posted to the handler.
				page2.primaryScreen.refreshInput(new Rect2(event.x, event.y, event.width, event.height));
			}
			notifyPageChange();
			if (page2 != null && page2.isRegistered) {
				AppUtils.handler.post(new HtmlDispatchTask(this, page2));
			}
		} else {
			handled = false;
		}
		return handled;
	}

	@Override
	public boolean onCanvas(CanvasMessage event) {
		// Handles a press. Script and pop-up list children see it first; on an ordinary type 1
		// page, posY 1 is declined.
		int count = getChildCount();
		boolean handled;
		for (int i = 0; i < count; i++) {
			ViewElement element = getChild(i);
			if ((element instanceof ScriptView || element instanceof PopupListLayout)
					&& element.onCanvas(event)) {
				return true;
			}
		}
		HtmlPage page = getDocument();
		int type = getElementType();
		if (type == 1 && !page.isBlocked && !page.hasCustomRect && event.posY == 1) {
			handled = false;
		} else {
			// The press point arrives in event.width and event.height. Each press restarts the
			// touch state: this block takes focus, clears moved, pressed, dragged and touchDirty,
			// and becomes the touched view.
			touchDown.dx = event.width;
			touchDown.dy = event.height;
			touchStart.dx = event.width;
			touchStart.dy = event.height;
			moved = false;
			focusFlag = true;
			pressedFlag = false;
			dragged = false;
			touchDirty = false;
			event.shape.touchedView = this;
			int x1 = elementBox.left;
			int y1 = this.scrollY;
			Rect2 rect = new Rect2();
			for (int i = 0; i < count; i++) {
				Point3 size;
				if (getSizeCount() > i) {
					size = getChildSize(i);
				} else {
					size = new Point3(0, 0);
				}
				Point3 location;
				if (getLocationCount() > i) {
					location = getChildLocation(i);
				} else {
					location = new Point3();
				}
				rect.x = location.x + x1;
				rect.y = location.y + y1;
				rect.width = size.x;
				rect.height = size.y;
				ViewElement element = getChild(i);
				// Only the point decides here, with no preference for a focused child. A disabled
				// child under the point swallows the press, and the first child that takes it ends
				// the search.
				if (rect.contains(event.width, event.height)) {
					if (!element.isEnabledForInput()) {
						return true;
					}
					CanvasMessage childEvent = new CanvasMessage();
					childEvent.width = event.width - rect.x;
					childEvent.height = event.height - rect.y;
					childEvent.shape = event.shape;
					if (element.onCanvas(childEvent)) {
						return true;
					}
				}
			}
			// If no child took the press, types 14 and 15 absorb it. The four clickable types take
			// it when they have a pressed image, a highlight or a url, marking themselves pressed
			// and becoming the page's active dialog; all other types decline.
			if (type != 4 && type != 33 && type != 10 && type != 9) {
				handled = type == 14 || type == 15;
			} else if (!hasLocalImage && highlightColor == 0 && (url == null || url.length() <= 0)) {
				handled = false;
			} else {
				applyPressedState();
				page.activeDialog = this;
				setTouchable(true);
				showBackgroundImage = true;
				focusFlag = true;
				notifyPageChange();
				handled = true;
			}
		}
		return handled;
	}

	public boolean handleTouchDown(CanvasMessage event, TouchResult result) {
		// Like onCanvas, but a childless block returns false at once, and focus, pressed flags and
		// the touched view are left alone. A child holding focus gets the press even when the
		// point is outside it. If no child takes it, any block with a pressed image or highlight
		// takes it through applyHighlight and reports it in result.handled.
		int count = getChildCount();
		boolean handled;
		if (count == 0) {
			handled = false;
		} else {
			touchDown.dx = event.width;
			touchDown.dy = event.height;
			touchStart.dx = event.width;
			touchStart.dy = event.height;
			moved = false;
			int x1 = elementBox.left;
			int y1 = this.scrollY;
			Rect2 rect = new Rect2();
			HtmlPage page = getDocument();
			for (int i = 0; i < count; i++) {
				Point3 size;
				if (getSizeCount() > i) {
					size = getChildSize(i);
				} else {
					size = new Point3(0, 0);
				}
				Point3 location;
				if (getLocationCount() > i) {
					location = getChildLocation(i);
				} else {
					location = new Point3();
				}
				rect.x = location.x + x1;
				rect.y = location.y + y1;
				rect.width = size.x;
				rect.height = size.y;
				ViewElement element = getChild(i);
				if (rect.contains(event.width, event.height) || element.focusFlag) {
					if (!element.isEnabledForInput()) {
						return true;
					}
					CanvasMessage childEvent = new CanvasMessage();
					childEvent.width = event.width - rect.x;
					childEvent.height = event.height - rect.y;
					childEvent.shape = event.shape;
					if (element.onCanvas(childEvent)) {
						return true;
					}
				}
			}
			if (!hasLocalImage && highlightColor == 0) {
				handled = false;
			} else {
				applyHighlight();
				page.activeDialog = this;
				setTouchable(true);
				result.handled = true;
				notifyPageChange();
				handled = true;
			}
		}
		return handled;
	}

	public boolean handleNavigation(NavigationEvent event) {
		// Only type 3 children count. A body with showMarker forwards to its first active
		// BlockView2 child, and if none is active the search moves on to the next type 3 child;
		// otherwise the first body found handles the event.
		int count = getChildCount();
		boolean handled;
		if (count == 0) {
			handled = false;
		} else {
			for (int i = 0; i < count; i++) {
				ViewElement element = getChild(i);
				if (element.getElementType() == 3) {
					BodyView2 body = (BodyView2) element;
					if (body.showMarker) {
						for (ViewElement item : (List<ViewElement>) body.getChildren()) {
							if (item instanceof BlockView2) {
								BlockView2 panel = (BlockView2) item;
								if (panel.isActive()) {
									return panel.handleNavigation(event);
								}
							}
						}
						continue;
					}
					return body.handleNavigation(event);
				}
			}
			handled = false;
		}
		return handled;
	}

	@Override
	public boolean handleTap(CanvasUpdateMessage event) {
		// A type 4 block must be a DivView and a type 33 block an EDivView, since both are cast to
		// call handleTapSelf. A childless block of any other type declines.
		int count = getChildCount();
		boolean handled;
		if (count == 0) {
			handled = getElementType() == 4 ? ((DivView) this).handleTapSelf(event)
					: getElementType() == 33 ? ((EDivView) this).handleTapSelf(event) : false;
		} else {
			moved = false;
			int x1 = elementBox.left;
			int y1 = this.scrollY;
			Rect2 rect = new Rect2();
			HtmlPage page = getDocument();
			for (int i = 0; i < count; i++) {
				Point3 size = getChildSize(i);
				Point3 location = getChildLocation(i);
				// Only here does horizontalOffset shift the hit rectangles.
				rect.x = location.x + x1 + horizontalOffset;
				rect.y = location.y + y1;
				rect.width = size.x;
				rect.height = size.y;
				ViewElement element = getChild(i);
				// Inactive BlockView2 children are skipped, and a disabled child under the tap
				// ends the search with false. The child that is hit becomes the page's selected
				// element before it handles the tap.
				if ((!(element instanceof BlockView2) || ((BlockView2) element).isActive())
						&& rect.contains(event.x, event.y)) {
					if (!element.isEnabledForInput()) {
						return false;
					}
					CanvasUpdateMessage childEvent = new CanvasUpdateMessage();
					childEvent.x = event.x - rect.x;
					childEvent.y = event.y - rect.y;
					page.selectedElement = element;
					if (element.handleTap(childEvent)) {
						return true;
					}
				}
			}
			handled = getElementType() == 4 ? ((DivView) this).handleTapSelf(event)
					: getElementType() == 33 ? ((EDivView) this).handleTapSelf(event) : false;
		}
		return handled;
	}

	public void setLocation(int index, Point3 location) {
		// Replaces the entry at index when it exists; otherwise the location is appended at the
		// end. That lands at index only when the list has exactly index entries: with 3 entries,
		// both setLocation(3, p) and setLocation(5, p) store p as entry 3.
		try {
			synchronized (locationsLock) {
				childLocations.set(index, location);
			}
		} catch (IndexOutOfBoundsException e) {
			synchronized (sizesLock) {
				childLocations.add(location);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same fallback as setLocation: an index out of range appends the size.
	 */
	public void setSize(int index, Point3 size) {
		try {
			synchronized (sizesLock) {
				childSizes.set(index, size);
			}
		} catch (IndexOutOfBoundsException e) {
			childSizes.add(size);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addLocation(Point3 location) {
		try {
			synchronized (locationsLock) {
				childLocations.add(location);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setContentSize(Point3 size) {
		// Stores the caller's object itself, so later changes to it show up here.
		contentSize2 = size;
	}

	/**
	 * 用当前元素的开始标签、给定内容和结束标签组成新的 html
	 */
	public String buildHtml(String content) {
		// The start tag is everything up to the first '>' of the source, which is the inner
		// document's source once setInnerHtml has made one. A self-closing tag is opened by
		// dropping the slash: source <div id="a"/> with content x gives <div id="a">x</div>.
		// Without a '>', the start tag is empty.
		String source;
		if (document != null) {
			source = document.getSource();
		} else {
			source = super.getSourceText();
		}
		String startTag = source.substring(0, source.indexOf(">") + 1);
		String html = (startTag.endsWith("/>") ? startTag.substring(0, startTag.length() - 2) + ">" : startTag)
				+ content;
		return html + getCloseTag();
	}

	/**
	 * 按行排列子组件
	 */
	public void layoutChildren(int width, Context context) {
		// Places children left to right in lines. Each visible child is sized from its style minus
		// margins, lays itself out, and is placed at (lineX + marginLeft, lineTop + marginTop). A
		// line is closed through layoutRange when a child does not fit the rest of the width, at a
		// type 5 child, before a block child that starts mid-line, and after a block child without
		// a style width.
		int defaultAlign = getAlign(0, 0);
		int count = getChildCount();
		// The old lists are cleared only when not dirty, and new lists replace them either way.
		if (childLocations != null && !dirty) {
			childLocations.clear();
		}
		if (childSizes != null && !dirty) {
			childSizes.clear();
		}
		childLocations = new ArrayList(count);
		childSizes = new ArrayList(count);
		int maxLineWidth = 0;
		int lineTop = elementBox.top;
		int lineX = 0;
		int lineHeight = 0;
		int lineStart = 0;
		// Negative row spacing counts as 0.
		int rowSpacing = styleSheet.getRowSpacing(0);
		if (rowSpacing <= 0) {
			rowSpacing = 0;
		}
		// remainHeight is what style heights resolve against: the page rectangle or screen height
		// for type 1, the parent's computed bounds for most other blocks, and -1 for kinds 14 and
		// 15. For type 1 it then shrinks by each type 35, 14 and 15 child's outer height.
		int remainHeight = -1;
		Point3 parentSize = new Point3();
		Point3 parentMaxSize = new Point3();
		HtmlPage page = getDocument();
		// bodyWidth starts as the full width only for type 1; the column pass below takes each
		// column's width off it.
		int bodyWidth;
		if (getElementType() == 1) {
			if (page.hasCustomRect) {
				remainHeight = page.currentRect.height;
				bodyWidth = width;
			} else {
				remainHeight = AppUtils.getScreenHeight();
				bodyWidth = width;
			}
		} else if (elementKind != 14 && elementKind != 15) {
			computeBounds(parentSize, parentMaxSize);
			remainHeight = parentSize.y;
			bodyWidth = 0;
		} else {
			bodyWidth = 0;
		}

		for (int i = 0; i < count; i++) {
			ViewElement child = getChild(i);
			// A null child ends layout early, so later children get no entries and the content
			// size is not updated.
			if (child == null) {
				return;
			}
			int type = child.getElementType();
			// In a type 1 block, children outside types 35, 3, 16, 14, 15, 22 and 23 take no
			// space. Of these, only types 28 and 30 lay themselves out, at the full width.
			if (getElementType() == 1 && type != 35 && type != 3 && type != 16 && type != 14 && type != 15
					&& type != 22 && type != 23) {
				if (type == 28 || type == 30) {
					child.onLayout(width, -1, -1, -1, context);
				}
				addLocation(new Point3(0, 0));
				addSize(new Point3(0, 0));
			} else if (getElementType() == 1 && (type == 3 || type == 22 || type == 23)) {
				addLocation(new Point3(0, 0));
				addSize(new Point3(0, 0));
			} else if (type == 2 && !page.hasCustomRect || type == 87 || type == 88 || type == 5) {
				// A line break closes the line as a wrap does; the next child starts the next one.
				if (type == 5) {
					layoutRange(lineStart, i - 1, defaultAlign, width, childLocations, childSizes, lineHeight);
					lineTop = lineTop + lineHeight + rowSpacing;
					lineHeight = 0;
					lineX = 0;
					lineStart = i + 1;
				}
				// Types 2 (without a custom page rectangle), 87, 88 and 5 get empty entries and
				// take no space.
				addLocation(new Point3(0, 0));
				addSize(new Point3(0, 0));
			} else {
				int marginLeft = 0;
				int marginBottom;
				int marginTop;
				int marginRight;
				// Type 3 children use no margins in this loop.
				if (type != 3) {
					marginTop = child.styleSheet.getMarginTop(width, 0, type);
					marginRight = child.styleSheet.getMarginRight(width, 0, type);
					marginBottom = child.styleSheet.getMarginBottom(width, 0, type);
					marginLeft = child.styleSheet.getMarginLeft(width, 0, type);
				} else {
					marginBottom = 0;
					marginTop = 0;
					marginRight = 0;
				}
				// A hidden child gets zero outer width, so layoutRange gives it no room.
				if (!child.isVisible()) {
					child.pendingState = 0;
					addLocation(new Point3(0, 0));
					addSize(new Point3(0, 0));
				} else {
					int styleWidth = child.styleSheet.getWidth(width, -1);
					int styleHeight = child.styleSheet.getHeight(remainHeight, -1);
					int childMaxWidth = -1;
					int childMinWidth = -1;
					// Only type 33 uses minimum and maximum widths, and its style width is capped
					// by the maximum.
					if (child.getElementType() == 33) {
						childMinWidth = child.styleSheet.getMinWidth(width, -1);
						childMaxWidth = child.styleSheet.getMaxWidth(width, -1);
						if (styleWidth >= 0 && childMaxWidth > 0 && styleWidth > childMaxWidth) {
							styleWidth = childMaxWidth;
						}
					}
					int childHeight = 0;
					int limit;
					int childWidth;
					// limit is the width the child may take including margins: its maximum width
					// when that is smaller, otherwise the full width.
					if (childMaxWidth >= 0 && width > childMaxWidth) {
						childWidth = childMaxWidth;
						limit = childMaxWidth;
					} else {
						childWidth = width;
						limit = width;
					}
					if (styleWidth > limit) {
						styleWidth = limit;
					}
					// A style width includes the margins, and the content width is what is left.
					// Example: style width 300 with margins 10 and 20 gives 270. When the margins
					// exceed the style width, the child gets 0 and counts as unsized (-1). Heights
					// follow the same rule.
					if (styleWidth >= 0) {
						childWidth = styleWidth - marginLeft - marginRight;
						if (childWidth < 0) {
							childWidth = 0;
							styleWidth = -1;
						} else {
							styleWidth = childWidth;
						}
					}
					if (styleHeight >= 0) {
						childHeight = styleHeight - marginTop - marginBottom;
						if (childHeight < 0) {
							childHeight = 0;
							styleHeight = -1;
						} else {
							styleHeight = childHeight;
						}
					}
					// A child whose content width is 0 gets empty entries and takes no space.
					if (childWidth > 0 && childHeight != -1) {
						// Type 84 ignores its width and margins while being laid out, then takes
						// the width it reports.
						if (type == 84) {
							childWidth = 0;
							marginLeft = 0;
							marginRight = 0;
							styleWidth = 0;
						}
						// A type 22 child is given |screen width - screen height| as its width, or
						// 0 on a page with a custom rectangle.
						if (type == 22) {
							childWidth = Math.abs(GlobalConfig.getInstance().getScreenWidth()
									- GlobalConfig.getInstance().getScreenHeight());
							if (page.hasCustomRect) {
								childWidth = 0;
							}
						}
						// The outer width is capped to limit by shrinking the content width.
						int outerWidth = marginLeft + marginRight + childWidth;
						if (outerWidth > limit) {
							childWidth = limit - marginLeft - marginRight;
							outerWidth = limit;
						}
						if (child.getElementType() == 33) {
							child.styleWidth = styleWidth;
							child.minWidth = childMinWidth;
							child.maxWidth = childMaxWidth;
						}
						// A child with a style width wraps first if its outer width does not fit
						// the rest of the line. It is laid out only when the page is not
						// layout-dirty or it needs relayout; otherwise it keeps its earlier size.
						if (styleWidth > 0) {
							int rest = width - lineX;
							if (rest <= 0 || outerWidth > rest) {
								layoutRange(lineStart, i - 1, defaultAlign, width, childLocations, childSizes, lineHeight);
								lineTop = lineTop + lineHeight + rowSpacing;
								lineHeight = 0;
								lineStart = i;
								lineX = 0;
							}
							if (!page.layoutDirty || child.needsRelayout) {
								child.onLayout(childWidth, childHeight, styleWidth, styleHeight, context);
							}
						} else {
							// 块元素另起一行
							if (TagIds.isBlock(type)) {
								// An unsized type 33 wraps only when the line is already full.
								// Other block types start a new line unless they are already at
								// its start.
								if (child.getElementType() == 33) {
									if (lineX >= width) {
										layoutRange(lineStart, i - 1, defaultAlign, width, childLocations, childSizes,
												lineHeight);
										lineTop = lineTop + lineHeight + rowSpacing;
										lineHeight = 0;
										lineX = 0;
										lineStart = i;
									}
								} else if (lineX != 0) {
									layoutRange(lineStart, i - 1, defaultAlign, width, childLocations, childSizes,
											lineHeight);
									lineTop = lineTop + lineHeight + rowSpacing;
									lineHeight = 0;
									lineX = 0;
									lineStart = i;
								}
							}
							boolean hasSideBar;
							int bodyLayoutWidth;
							// A type 3 child is laid out at the screen's shorter side when a
							// non-absolute type 22 comes right before it or a type 23 right after
							// it; otherwise at its content width.
							if (type == 3) {
								ViewElement previous;
								int restWidth;
								if (i - 1 >= 0 && (previous = getChild(i - 1)).getElementType() == 22
										&& previous.styleSheet.getPosition(0) != 1) {
									hasSideBar = true;
									restWidth = width - previous.styleSheet.getWidth(width, -1);
								} else {
									hasSideBar = false;
									restWidth = width;
								}
								if (i + 1 < getChildCount()) {
									ViewElement next = getChild(i + 1);
									if (next.getElementType() == 23 && next.styleSheet.getPosition(0) != 1) {
										hasSideBar = true;
										int remainWidth = restWidth - next.styleSheet.getWidth(width, -1);
									}
								}
								bodyLayoutWidth = Math.min(GlobalConfig.getInstance().getScreenWidth(),
										GlobalConfig.getInstance().getScreenHeight());
							} else {
								hasSideBar = false;
								bodyLayoutWidth = width;
							}
							if (hasSideBar) {
								if (!page.layoutDirty || child.needsRelayout) {
									child.onLayout(bodyLayoutWidth, childHeight, styleWidth, styleHeight, context);
								}
							} else if (!page.layoutDirty || child.needsRelayout) {
								child.onLayout(childWidth, childHeight, styleWidth, styleHeight, context);
							}
						}
						// An unsized child's width is what it reports after laying itself out.
						if (styleWidth == -1) {
							childWidth = child.resolveIntValue(0, context);
						}
						if (childMinWidth >= 0 && childWidth < childMinWidth) {
							childWidth = childMinWidth;
						}
						if (type == 84) {
							childWidth = child.resolveIntValue(0, context);
							marginLeft = 0;
							marginRight = 0;
						}
						// limit becomes the child's outer width, capped by the earlier limit, and
						// is how far the line advances.
						int outerWidth2 = marginLeft + marginRight + childWidth;
						if (outerWidth2 > limit) {
							childWidth = limit - marginLeft - marginRight;
						} else {
							limit = outerWidth2;
						}
						int rest = width - lineX;
						// Type 84 always forces a line break, and it stands alone on its line.
						if (rest <= 0 || limit > rest || type == 84) {
							layoutRange(lineStart, i - 1, defaultAlign, width, childLocations, childSizes, lineHeight);
							lineTop = lineTop + lineHeight + rowSpacing;
							lineHeight = 0;
							lineX = 0;
							lineStart = i;
						}
						// This location is provisional; layoutRange replaces it with the aligned
						// position when the line closes.
						addLocation(new Point3(lineX + marginLeft, lineTop + marginTop));
						lineX += limit;
						maxLineWidth = Math.max(maxLineWidth, lineX);
						// The height comes from the child when it is unsized or of an auto-height
						// type. lineHeight keeps the tallest outer height in the line.
						if (styleHeight == -1 || TagIds.isAutoHeight(type)) {
							childHeight = child.resolveIntValue(1, context);
						}
						lineHeight = Math.max(lineHeight, childHeight + marginTop + marginBottom);
						addSize(new Point3(childWidth, childHeight));
						// The stored cell is mirrored on the child for layoutRange: scrollFlags
						// and widthHint hold the location, leftOffset and fixedHeight the size,
						// pendingIndex and pendingState the outer height and width, and
						// pendingCount the left margin.
						if (getLocationCount() > i) {
							child.scrollFlags = getChildLocation(i).x;
							child.widthHint = getChildLocation(i).y;
						} else {
							child.scrollFlags = 0;
							child.widthHint = 0;
						}
						if (getSizeCount() > i) {
							child.leftOffset = getChildSize(i).x;
							child.fixedHeight = getChildSize(i).y;
						} else {
							child.leftOffset = 0;
							child.fixedHeight = 0;
						}
						child.pendingIndex = child.fixedHeight + marginTop + marginBottom;
						child.pendingState = child.leftOffset + marginLeft + marginRight;
						child.pendingCount = marginLeft;
						if (getElementType() == 1 && (type == 35 || type == 14 || type == 15)) {
							remainHeight -= child.pendingIndex;
						}
						// 未指定宽度的块元素独占一行
						if (child.styleSheet.getWidth(width, -1) <= 0 && TagIds.isBlock(type) && type != 33 || type == 84) {
							// This call closes the line including the child itself, since the
							// range ends at i.
							layoutRange(lineStart, i, defaultAlign, width, childLocations, childSizes, lineHeight);
							lineStart = i + 1;
							lineTop = lineTop + lineHeight + rowSpacing;
							lineX = 0;
							lineHeight = 0;
						}
					} else {
						addLocation(new Point3(0, 0));
						addSize(new Point3(0, 0));
					}
				}
			}
		}

		// 左右栏
		if (getElementType() == 1) {
			// Columns of types 22 and 23 in a type 1 block are laid out against the width and the
			// remainHeight left after the top rows. maxSize is that area minus margins, and
			// minSize is that minus paddings too. Each column's stored size becomes (its width,
			// remainHeight), and its width comes off bodyWidth.
			for (int i = 0; i < count; i++) {
				ViewElement child = (ViewElement) children.get(i);
				int type = child.getElementType();
				if (type == 22 || type == 23) {
					if (!child.isVisible()) {
						addLocation(new Point3(0, 0));
						addSize(new Point3(0, 0));
					} else {
						BlockView side = (BlockView) child;
						int sideWidth = child.styleSheet.getWidth(width, 0);
						int layoutWidth;
						if (sideWidth >= 0) {
							layoutWidth = sideWidth;
						} else {
							layoutWidth = width;
						}
						int mt = child.styleSheet.getMarginTop(width, 0, child.getElementType());
						int mr = child.styleSheet.getMarginRight(width, 0, child.getElementType());
						int mb = child.styleSheet.getMarginBottom(width, 0, child.getElementType());
						int ml = child.styleSheet.getMarginLeft(width, 0, child.getElementType());
						Point3 limitSize = new Point3(layoutWidth, remainHeight);
						limitSize.x -= ml + mr;
						limitSize.y -= mt + mb;
						side.setMaxSize(limitSize);
						limitSize.y -= side.elementBox.top + side.elementBox.bottom;
						limitSize.x -= side.elementBox.left + side.elementBox.right;
						side.setMinSize(limitSize);
						if (!page.layoutDirty || child.needsRelayout) {
							child.needsRelayout = false;
							child.onLayout(layoutWidth - ml - mr, remainHeight - mt - mb, -1, -1, context);
						}
						if (sideWidth < 0) {
							sideWidth = child.resolveIntValue(0, context);
						}
						setSize(i, new Point3(sideWidth, remainHeight));
						bodyWidth -= sideWidth;
					}
				}
			}
		}

		// body 使用剩余宽度
		if (getElementType() == 1) {
			// The body gets the width the columns left and the remaining height. pageOffset.y is
			// set to that height before the body lays out. Example: width 720 with columns 200 and
			// 100 leaves 420.
			for (int i = 0; i < children.size(); i++) {
				ViewElement child = (ViewElement) children.get(i);
				if (child != null && child.getElementType() == 3) {
					if (!child.isVisible()) {
						addLocation(new Point3(0, 0));
						addSize(new Point3(0, 0));
					} else {
						int mt = child.styleSheet.getMarginTop(width, 0, child.getElementType());
						int mr = child.styleSheet.getMarginRight(width, 0, child.getElementType());
						int mb = child.styleSheet.getMarginBottom(width, 0, child.getElementType());
						int ml = child.styleSheet.getMarginLeft(width, 0, child.getElementType());
						BodyView2 body = (BodyView2) child;
						Point3 limitSize = new Point3(bodyWidth - ml - mr, remainHeight - mt - mb);
						body.setMaxSize(limitSize);
						limitSize.y -= body.elementBox.top + body.elementBox.bottom;
						limitSize.x -= body.elementBox.left + body.elementBox.right;
						body.setMinSize(limitSize);
						if (!page.layoutDirty || child.needsRelayout) {
							page.pageOffset.y = remainHeight;
							child.needsRelayout = false;
							child.onLayout(bodyWidth - ml - mr, remainHeight - mt - mb, -1, -1, context);
						}
						setSize(i, new Point3(bodyWidth, remainHeight));
					}
				}
			}
		}

		// The content width is the viewport width once one is set, else the widest line plus left
		// and right padding. The height is the last line's bottom plus the bottom padding, with
		// the top padding already inside lineTop.
		if (viewportSize.x > 0) {
			contentSize2.x = viewportSize.x;
		} else {
			contentSize2.x = elementBox.left + maxLineWidth + elementBox.right;
		}
		contentSize2.y = elementBox.bottom + lineTop + lineHeight;

		// A line still open at the end is aligned here. A type 33 aligns it within its own style,
		// maximum or minimum width minus paddings: style width 200, paddings 10 and 10 and no
		// minimum give 180.
		if (lineX > 0) {
			if (getElementType() == 33) {
				if (this.styleWidth >= 0) {
					if (this.maxWidth >= 0 && this.styleWidth > this.maxWidth) {
						maxLineWidth = this.maxWidth - elementBox.left - elementBox.right;
					} else {
						maxLineWidth = this.styleWidth - elementBox.left - elementBox.right;
					}
				}
				int lineWidth;
				if (this.minWidth >= 0) {
					lineWidth = this.minWidth - elementBox.left - elementBox.right;
					if (maxLineWidth >= lineWidth) {
						lineWidth = maxLineWidth;
					}
				} else {
					lineWidth = maxLineWidth;
				}
				layoutRange(lineStart, count - 1, defaultAlign, lineWidth, childLocations, childSizes, lineHeight);
			} else {
				layoutRange(lineStart, count - 1, defaultAlign, width, childLocations, childSizes, lineHeight);
			}
		}

		// 修正滚动位置
		if (scrollY != 0 && viewportSize.x >= 0 && viewportSize.y <= contentSize2.y) {
			// Example: viewport 400, content 900 and scrollY -700 clamp to -500, while a positive
			// scrollY becomes 0.
			if (scrollY < viewportSize.y - contentSize2.y) {
				scrollY = viewportSize.y - contentSize2.y;
			} else if (scrollY > 0) {
				scrollY = 0;
			}
		}
	}

	public void setViewportSize(Point3 size) {
		viewportSize = size;
	}

	/**
	 * 内容不足指定高度时按垂直对齐下移子组件
	 */
	public void scrollContent(int height) {
		// A BodyView2 whose first child is a BlockView2 moves nothing itself; it passes the height
		// minus its paddings to each BlockView2 child.
		if (this instanceof BodyView2 && children.size() > 0 && children.get(0) instanceof BlockView2) {
			int count = getChildCount();
			for (int i = 0; i < count; i++) {
				ViewElement child = getChild(i);
				if (child != null && child instanceof BlockView2 && height > 0) {
					int max = Math.max(height - elementBox.top - elementBox.bottom, 0);
					((BlockView2) child).scrollContent(max);
				}
			}
		} else if (contentSize2.y < height) {
			getAlign(1, 0);
			int type = getElementType();
			// In form mode, block types use the form alignment. Every child moves down by the
			// offset and the content height becomes height; an offset of 0 changes nothing.
			int offset = (isFormMode() && TagIds.isBlock(type) ? getFormAlign(1, 0) : getAlign(1, 0))
					* (height - contentSize2.y) / 100;
			if (offset > 0) {
				int count = getChildCount();
				for (int i = 0; i < count; i++) {
					Point3 location = getChildLocation(i);
					int x = location.x;
					int y = location.y + offset;
					setLocation(i, new Point3(x, y));
					ViewElement child = getChild(i);
					child.scrollFlags = x;
					child.widthHint = y;
				}
				contentSize2.y = height;
			}
		}
	}

	/**
	 * 按 id 递归查找子组件
	 */
	public ViewElement findChildById(String id) {
		// Depth-first search by groupKey: a child is checked before its own subtree, and the
		// subtree before the next sibling. Block-type children are cast to BlockView. The result
		// is null when nothing matches.
		int size = children.size();
		ViewElement found;
		for (int i = 0; i < size; i++) {
			if (((ViewElement) children.get(i)).groupKey != null
					&& ((ViewElement) children.get(i)).groupKey.equals(id)) {
				found = (ViewElement) children.get(i);
				return found;
			}
			if (TagIds.isBlock(((ViewElement) children.get(i)).getElementType())) {
				found = ((BlockView) children.get(i)).findChildById(id);
				if (found != null) {
					return found;
				}
			}
		}
		found = null;
		return found;
	}

	public void addSize(Point3 size) {
		try {
			synchronized (sizesLock) {
				childSizes.add(size);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		// Children are paused in order; the block itself has nothing of its own to pause.
		if (children != null && !children.isEmpty()) {
			for (int i = 0; i < getChildCount(); i++) {
				getChild(i).onPause();
			}
		}
	}

	/**
	 * 执行 onshow（22）或 onhide（21）脚本
	 */
	public boolean callShowHideScript(int direction) {
		// Direction -1 and any direction other than 21 or 22 run nothing, and empty script names
		// are skipped. The result tells whether a script was called.
		boolean called = false;
		if (direction != -1) {
			HtmlPage page = getDocument();
			if (page != null) {
				JScript script = page.getScript();
				if (script != null) {
					if (direction == 22) {
						if (showScript.length() > 0) {
							script.callJSFunction(showScript);
							called = true;
						}
					} else if (direction == 21 && hideScript.length() > 0) {
						script.callJSFunction(hideScript);
						called = true;
					}
				}
			}
		}
		return called;
	}

	public void setScrollY(int scrollY) {
		this.scrollY = scrollY;
	}

	public void setMinSize(Point3 minSize) {
		this.minSize = minSize;
	}

	@Override
	public void onResume() {
		if (children != null && !children.isEmpty()) {
			for (int i = 0; i < getChildCount(); i++) {
				getChild(i).onResume();
			}
		}
	}

	public void removeLocation(int index) {
		if (childLocations != null) {
			try {
				synchronized (locationsLock) {
					childLocations.remove(index);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setMaxSize(Point3 maxSize) {
		this.maxSize = maxSize;
	}

	@Override
	public void setShown(boolean shown) {
		// Only forwards to the children; the block's own shown state is not changed here.
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChild(i).setShown(shown);
		}
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	public void removeSize(int index) {
		if (childSizes != null) {
			try {
				synchronized (sizesLock) {
					childSizes.remove(index);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void removeChild(int index) {
		if (children != null) {
			try {
				synchronized (childrenLock) {
					children.remove(index);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从样式表读取边框、圆角和背景等属性
	 */
	public void loadStyleAttributes() {
		// Runs only for the thirteen listed block types; others keep their defaults. Each value
		// comes from the element's style, with the matching Src field as the fallback.
		int elementType = getElementType();
		if (elementType == 4 || elementType == 33 || elementType == 10 || elementType == 9 || elementType == 29
				|| elementType == 31 || elementType == 3 || elementType == 14 || elementType == 15
				|| elementType == 22 || elementType == 23 || elementType == 1 || elementType == 18) {
			readBoxOffsets();
			highlightColor = styleSheet.getHighlightColor(highlightColorSrc, false);
			radius = styleSheet.getBorderRadius(radiusSrc);
			if (elementType == 29 || elementType == 31) {
				// For types 29 and 31 the style's corner radius replaces dialogRadius, defaulting
				// to 0, and onDraw reads it again with this value as the fallback.
				dialogRadius = styleSheet.getCornerRadius(0);
			}
			borderColor = styleSheet.getBorderColor(borderColorSrc, false);
			strokeWidth = styleSheet.getBorderWidth(strokeWidthSrc);
			borderRight = styleSheet.getBorderRightWidth(borderRightSrc);
			borderLeft = styleSheet.getBorderLeftWidth(borderLeftSrc);
			borderBottom = styleSheet.getBorderBottomWidth(borderBottomSrc);
			borderTop = styleSheet.getBorderTopWidth(borderTopSrc);
			AttributeMap attributeMap = getAttrs();
			encoding = getAttrs().getString(234, "");
			url = attributeMap.getString(216, "");
			String pressedImage = styleSheet.getPressedBackgroundImage();
			if (pressedImage != null && pressedImage.length() > 0) {
				// hasLocalImage is true only when the resolved pressed image names an existing
				// file.
				backgroundImageUrl = buildLinkUrl(pressedImage, attributeMap.getString(287, ""));
				hasLocalImage = new File(backgroundImageUrl).exists();
			}
		}
	}

	/**
	 * A negative or out-of-range index gives null rather than throwing.
	 */
	public ViewElement getChild(int index) {
		try {
			synchronized (childrenLock) {
				if (children != null && index >= 0 && index < children.size()) {
					return (ViewElement) children.get(index);
				}
			}
		} catch (Exception e) {
			Log.e("BlockView", "getChildView(): " + e.getMessage());
		}
		return null;
	}

	/**
	 * A missing entry prints the exception and returns a new Point3 that is not stored, so changes
	 * made to it are lost.
	 */
	public Point3 getChildLocation(int index) {
		Point3 location;
		try {
			synchronized (locationsLock) {
				location = (Point3) childLocations.get(index);
			}
		} catch (Exception e) {
			e.printStackTrace();
			location = new Point3();
		}
		return location;
	}

	public Point3 getChildSize(int index) {
		Point3 size;
		try {
			synchronized (sizesLock) {
				size = (Point3) childSizes.get(index);
			}
		} catch (Exception e) {
			e.printStackTrace();
			size = new Point3();
		}
		return size;
	}

	@Override
	public void refreshStyle() {
		// Children refresh first, then this block reloads its own style values.
		if (children != null && !children.isEmpty()) {
			for (int i = 0; i < getChildCount(); i++) {
				getChild(i).refreshStyle();
			}
		}
		loadStyleAttributes();
	}

	@Override
	public void release() {
		// Releases children depth-first, then clears the lists and maps and nulls the scratch
		// rectangles. The block must not be drawn or touched afterwards, since onDraw and the
		// press handlers use the nulled fields.
		if (children != null && !children.isEmpty()) {
			for (int i = 0; i < getChildCount(); i++) {
				getChild(i).release();
			}
			clearChildren();
		}
		if (childLocations != null) {
			clearLocations();
		}
		if (childSizes != null) {
			clearSizes();
		}
		if (cacheMap != null) {
			cacheMap.clear();
		}
		if (auxMap != null) {
			auxMap.clear();
		}
		maxSize = null;
		minSize = null;
		marginBox = null;
		borderBox = null;
		paddingBox = null;
		touchStart = null;
		touchDown = null;
		contentPaint = null;
	}

	/**
	 * 从默认视图样式读取初始属性
	 */
	public void initStyle() {
		// Called from the constructor. For the listed types it looks up the ViewNode registered
		// for this type, the page app id and attribute 203; a type 1 block on a ready custom-rect
		// page uses the node under 709 instead. It copies that node's paddings and style defaults,
		// and when no node is found nothing is set.
		int elementType = getElementType();
		switch (elementType) {
			case 1:
			case 3:
			case 4:
			case 9:
			case 10:
			case 14:
			case 15:
			case 18:
			case 22:
			case 23:
			case 29:
			case 31:
			case 33: {
				HtmlPage page = getDocument();
				AttributeMap attributeMap = getAttrs();
				String appId = attributeMap.getString(203, "");
				ViewNode node = ViewManager.getInstance().findNode(elementType, page.appId, appId);
				if (elementType == 1 && page.hasCustomRect && page.isLayoutReady) {
					node = ViewManager.getInstance().findNode(709, page.appId, appId);
				}
				if (node != null) {
					elementBox.left = node.attributes.getPaddingLeft(-1);
					elementBox.top = node.attributes.getPaddingTop(-1);
					elementBox.right = node.attributes.getPaddingRight(-1);
					elementBox.bottom = node.attributes.getPaddingBottom(-1);
					strokeWidthSrc = node.attributes.getBorderWidth(0);
					borderColorSrc = node.attributes.getBorderColor(Color.rgb(170, 170, 170), false);
					radiusSrc = node.attributes.getBorderRadius(0);
					backgroundColorSrc = node.attributes.getBackgroundColor(0, true);
					borderColorSrc2 = node.attributes.getTextColor(Color.rgb(170, 170, 170), false);
					bgOffsetXSrc = node.attributes.getFillOffset(1);
					bgOffsetYSrc = node.attributes.getFillOffsetY(1);
					alphaSrc = node.attributes.getAlpha(1.0F);
					highlightColorSrc = node.attributes.getHighlightColor(0, false);
					borderRightSrc = node.attributes.getBorderRightWidth(0);
					borderLeftSrc = node.attributes.getBorderLeftWidth(0);
					borderBottomSrc = node.attributes.getBorderBottomWidth(0);
					borderTopSrc = node.attributes.getBorderTopWidth(0);
					imageSrc = node.attributes.getBackgroundImage("");
					// The node's text-valign is copied into the element style only when the
					// element has none of its own.
					String defaultValign = node.attributes.get("text-valign");
					String valign = styleSheet.get("text-valign");
					if (valign == null || valign.length() == 0) {
						styleSheet.put("text-valign", defaultValign);
					}
					bgFillMode = node.attributes.getFillMode(false);
					String pressedImage = node.attributes.getPressedBackgroundImage();
					if (pressedImage != null && pressedImage.length() > 0) {
						backgroundImageUrl = buildLinkUrl(pressedImage, attributeMap.getString(287, ""));
						hasLocalImage = new File(backgroundImageUrl).exists();
					}
				}
				break;
			}
			default:
				break;
		}
	}
}
