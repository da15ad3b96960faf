/*
 * Base node for the views of a page rendered from HTML-like markup. Each instance wraps an
 * HtmlElement and adds itself to its page's lookup maps under the id, name and tag-name keys. It
 * builds its style in a SizeParser from per-view defaults kept by ViewManager, then page CSS, then
 * inline style. Layout, drawing and event hooks are empty here and are filled in by container and
 * widget views. handleViewState climbs the parent chain to choose which ancestor to lay out again,
 * then dispatches a page-change notice. The URL helpers share the urlType field: isHttpUrl sets
 * it, and resolveUrl reads it right after.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;
import android.view.inputmethod.InputMethodManager;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.Colors;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.config.Offset;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.config.Unit;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.ActivityState;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.ConfigMessage;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.HandleMessage;
import com.welmerex.gaea.client.core.event.IndexMessage2;
import com.welmerex.gaea.client.core.event.IntMessage;
import com.welmerex.gaea.client.core.event.KeyEventMessage;
import com.welmerex.gaea.client.core.event.LayoutMessage;
import com.welmerex.gaea.client.core.event.Margins;
import com.welmerex.gaea.client.core.event.ModuleBase;
import com.welmerex.gaea.client.core.event.PointerEvent;
import com.welmerex.gaea.client.core.event.RangeMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.core.event.ShowEvent;
import com.welmerex.gaea.client.core.event.SizeMessage;
import com.welmerex.gaea.client.core.event.SizeMessage2;
import com.welmerex.gaea.client.core.event.ViewRectMessage;
import com.welmerex.gaea.client.core.event.ViewState;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.css.ElementStyle;
import com.welmerex.gaea.client.html.css.SizeParser;
import com.welmerex.gaea.client.html.css.PageState;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.html.dom.TagIds;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.ValueParser;
import com.welmerex.gaea.client.view.TimerManager;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.ViewNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Code in this class casts instances to BlockView, BodyView2, BaseView and DialogView according to
 * their element type id, so those classes are the concrete types behind the container ids used
 * below.
 */
public class ViewElement extends ModuleBase {
	/**
	 * Shared by all views. notifyPageChange and refreshPage stamp it with the current time in
	 * milliseconds.
	 */
	public static long lastUpdateTime;
	public static int nextId = 0;
	public int cachedWidth;
	public int cachedHeight;
	public int widthHint;
	public String name;
	public String groupKey;
	public String value;
	/**
	 * Holds the answer of checkInputMode. Once it is true, later calls stop at the first matching
	 * ancestor without reading style again.
	 */
	public boolean keyboardVisible;
	public String urlType;
	public int marginTop;
	public int marginLeft;
	public Rect2 contentOffset;
	public TextSize font;
	public int scrollFlags;
	public long touchTime;
	public boolean refreshPending;
	public boolean dirty;
	/**
	 * Bit 0x1 gates both applyMenuTargets and setTouchable; with the bit clear, neither does
	 * anything.
	 */
	public int flags;
	public int layoutIndex;
	public int baseLine;
	public int fillWidth;
	public int fillHeight;
	public int scrollPosition;
	public short popupTimeout;
	public int lastLayoutId;
	public int contentWidth;
	/**
	 * readBoxOffsets writes into this box without creating it, so a subclass must assign it before
	 * that call.
	 */
	public Margins elementBox;
	public boolean inputActive;
	public HashMap attributeMap;
	public int contentHeight;
	public int zOrder;
	/**
	 * Stays -1 until applyStyle stores the style sheet's horizontal alignment here.
	 */
	public int textAlignCode = -1;
	public Point3 pointPosition = new Point3(0, 0);
	public ElementStyle styleHolder = null;
	/**
	 * Holds the resolved form of attribute 607, which setUrl stores. submitPopMenu opens it only
	 * when it is non-empty.
	 */
	public String popMenuCall = "";
	public int tabIndex = -1;
	public int defaultWidth = -1;
	public int defaultHeight = -1;
	/**
	 * isInputFocused treats the page's active dialog as an input only when this value is 14.
	 */
	public int elementKind = -1;
	/**
	 * A zero rectangle that handlePopMenuLink passes as the menu offset in "menu" mode.
	 */
	public final Rect2 emptyPoint = new Rect2();
	/**
	 * handlePopMenu fills x and y from computeOffset. isOutOfBounds reads only width and height.
	 */
	public Rect2 menuOffset = new Rect2();
	public boolean clipped = false;
	/**
	 * Values in device pixels, converted from dp by AppUtils.dp when the view is built.
	 */
	protected final int paddingSmall = AppUtils.dp(8);
	protected final int paddingLarge = AppUtils.dp(19);
	public String hrefValue = null;
	/**
	 * Fallback page for getDocument. It is captured at the end of the constructor and stays set
	 * after release clears elementSource.
	 */
	private HtmlPage ownerDoc = null;
	boolean touchMoved = false;
	public HtmlElement elementSource;
	/**
	 * Set by attachToParent or bindParentView. It is null for a root, and every upward walk in
	 * this class ends at that null.
	 */
	public ViewElement parentView;
	public boolean selectedFlag;
	public boolean focusFlag;
	public boolean pressedFlag;
	/**
	 * setDisabled also writes this value into attribute 222 as "true" or "false".
	 */
	public boolean disabled;
	public boolean hidden;
	public boolean visible;
	public boolean focusable;
	public boolean needsRelayout;
	public boolean scrolling;
	/** Set on a view whose loaded data is written to the image cache as a file. */
	public boolean saveToFile;
	/**
	 * Set by the parent block's layout: the outer width (pendingState) and outer height
	 * (pendingIndex) this view takes in its row, and its left margin (pendingCount).
	 */
	public int pendingState;
	public int pendingIndex;
	public int pendingCount;
	/** Width limits the parent's layout gives an ediv child: style width, min-width, max-width. */
	public int styleWidth = -1;
	public int minWidth = -1;
	public int maxWidth = -1;
	public AttributeMap cachedStyle;
	public int leftOffset;
	public int fixedHeight;
	public String titleText;
	public String sourceText;
	public short actionType;
	public String actionUrl;
	private String lastDownloadName;
	public String postAction;
	public String validateRules;
	public HashMap attrs;
	public SizeParser styleSheet;
	public int defaultFontSize;
	public int fontSize;
	public int textColor;
	/**
	 * A fresh number from AppUtils.nextSequence, taken once per instance.
	 */
	public int requestCode;

	public static boolean isLocalUrl(String url) {
		boolean flag = true;
		if (url.startsWith("http") || url.startsWith("ftp://")
				|| url.startsWith("sftp://") || url.startsWith("cache@")
				|| url.startsWith("directurl:")) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Tests membership in a fixed set of six tag ids.
	 */
	public static boolean isSpecialTag(int type) {
		return type == 58 || type == 69 || type == 19 || type == 61 || type == 70 || type == 32;
	}

	/**
	 * The order of steps matters. The registries and applyStyle run before ownerDoc is set, so at
	 * that point getDocument can reach the page only through ele.pageSource.
	 */
	public ViewElement(HtmlElement ele) {
		elementSource = ele;
		parentView = null;
		selectedFlag = false;
		focusFlag = false;
		pressedFlag = false;
		disabled = false;
		hidden = false;
		visible = true;
		focusable = false;
		needsRelayout = false;
		scrolling = false;
		cachedStyle = null;
		leftOffset = 0;
		fixedHeight = 0;
		titleText = "";
		sourceText = "";
		actionType = 1;
		actionUrl = "";
		lastDownloadName = "";
		postAction = "";
		validateRules = "";
		attrs = new HashMap(0);
		styleSheet = new SizeParser();
		// The default font size comes from the font size AppUtils gives for 1dp. fontSize starts
		// equal to it.
		defaultFontSize = AppUtils.fontSizeFor(AppUtils.dp(1));
		fontSize = defaultFontSize;
		textColor = styleSheet.getTextColor(0, true);
		// If the element carries a name, id or tag-name key, the register methods dereference the
		// page. The page must therefore be reachable through pageSource at this point.
		initRegistries();
		requestCode = AppUtils.nextSequence();
		// Runs against a freshly built SizeParser before any CSS is merged, so it records only
		// defaults. refreshStyle reads the style again later.
		applyStyle();
		// Cached last, so getDocument still finds the page after release has cleared
		// elementSource.
		if (ele != null && ele.pageSource != null) {
			ownerDoc = ele.pageSource.getPage();
		}
	}

	public void onStart() {
	}

	/**
	 * Leaf views return null. findFirstInputChild and hasOpenPopMenu call size() on the result, so
	 * they need a view that overrides this.
	 */
	public List getChildren() {
		return null;
	}

	public boolean onClickReleased() {
		return false;
	}

	public ViewElement getParentView() {
		return parentView;
	}

	/**
	 * Returns the source element's tag id, or 0 when there is no source element.
	 */
	public int getElementType() {
		int retVal = 0;
		if (elementSource != null) {
			retVal = elementSource.getTagId();
		}
		return retVal;
	}

	/**
	 * Creates the ElementStyle holder on first use. It then copies foreground, background, text
	 * color, font size, font weight and horizontal alignment from the style sheet.
	 */
	public void applyStyle() {
		if (styleHolder == null) {
			styleHolder = new ElementStyle();
		}
		if (styleSheet != null) {
			// The foreground falls back to the global text color with the false flag. The text
			// color passed to setTextColor uses 0 with the true flag.
			styleHolder.foreground = styleSheet.getTextColor(
					GlobalConfig.getInstance().getTextColor(), false);
			styleHolder.background = styleSheet.getBackgroundColor(0, false);
			styleHolder.setTextColor(styleSheet.getTextColor(0, true));
			styleHolder.setFontSize(styleSheet.getFontSize(AppUtils
					.scaledFontSize(1.0D, isFormMode()), isFormMode()));
			styleHolder.setFontStyle(styleSheet.getFontWeight(-1));
			int align = styleSheet.getHorizontalAlign(0);
			// The alignment is narrowed to short before it is kept, so only values that fit in 16
			// bits survive unchanged.
			textAlignCode = (short) align;
			styleHolder.setTextAlign(align);
		}
	}

	/**
	 * The attribute is read with an empty-string default, so parseDoubleAttr never gets null from
	 * here. A missing, empty or zero attribute yields containerWidth; for example "12.5" gives
	 * 12.5 and "0" gives containerWidth.
	 */
	public double getDoubleAttr(AttributeMap paramAttributeMap, int i,
			double containerWidth, double d1) {
		String str = paramAttributeMap.getString(i, "");
		return parseDoubleAttr(str, containerWidth, d1);
	}

	/**
	 * A null string yields the third argument. A parsed result of 0.0, which is also the default
	 * handed to AppUtils.parseDouble, is replaced by the second argument.
	 */
	public double parseDoubleAttr(String paramString, double diff, double i) {
		double d1;
		if (paramString != null) {
			d1 = AppUtils.parseDouble(paramString, 0.0D);
			if (d1 == 0.0D) {
				d1 = diff;
			}
		} else {
			d1 = i;
		}
		return d1;

	}

	/**
	 * A first argument of 0 selects the width from the style sheet; any other value selects the
	 * height. Both use a default of 0 and pass i through.
	 */
	public int getStyleInt(int style0Or1, int i) {
		int ret = -1;
		if (style0Or1 == 0) {
			ret = styleSheet.getWidth(0, i);
		} else {
			ret = styleSheet.getHeight(0, i);
		}
		return ret;
	}

	public int resolveIntValue(int type, Context context) {
		return 0;
	}

	/**
	 * Reads semicolon-separated entries. A font-size entry scales the base size: the "em" factor,
	 * "large" 1.5, "normal" 1.0, "small" 0.8, and 1.0 otherwise. A bold weight sets flag 16 in
	 * place of 8, and italic or oblique sets 32. The color goes to offset.dx as an output. With a
	 * base of 20 and a factor of 1.2, the size is (int)(0.5 + 24.0) = 24.
	 */
	public TextSize parseFont(String paramString, Offset offset) {
		TextSize font;
		if ((paramString != null) && (offset != null)) {
			ArrayList localArrayList = AppUtils.split(paramString, ';');
			if (localArrayList != null) {
				int fontSize = AppUtils.scaledFontSize(
						1.0D, isFormMode());
				// Black is the color written to offset.dx when no entry sets one.
				offset.dx = Color.rgb(0, 0, 0);
				int fontStyle = 0;
				int fontWeight = 8;

				for (int i = 0; i < localArrayList.size(); ++i) {
					String str2;
					double dimen;
					String str1 = (String) localArrayList.get(i);
					if (str1.indexOf("font-size") >= 0) {
						// The value is the text after the first separator character that
						// indexOf(58) finds, lowercased. Entries are matched by substring, so one
						// entry can reach more than one branch.
						str2 = str1.substring(1 + str1.indexOf(58)).toLowerCase();
						// Every "em" in the value is removed before parsing. A value that does not
						// parse falls back to a factor of 1.0.
						if (str2.endsWith("em")) {
							str2 = str2.replace("em", "");
							dimen = 1.0D;
							try {
								dimen = Double.parseDouble(str2);
							} catch (NumberFormatException localNFE) {
								dimen = 1.0D;
							}
						} else if (str2.equals("large")) {
							dimen = 1.5D;
						} else if (str2.equals("normal")) {
							dimen = 1.0D;
						} else if (str2.equals("small")) {
							dimen = 0.8D;
						} else {
							dimen = 1.0D;
						}
						// Adds 0.5 before truncating, so the scaled size is rounded to the nearest
						// integer.
						fontSize = (int) (0.5D + AppUtils.scaledFontSize(
								1.0D, isFormMode()) * dimen);
					}
					if (str1.indexOf("font-weight") >= 0) {
						str2 = str1.substring(1 + str1.indexOf(58));
						if (str2.equalsIgnoreCase("bold")) {
							fontWeight = 16;
						}
					}
					if (str1.indexOf("font-style") >= 0) {
						str2 = str1.substring(str1.indexOf(58) + 1);
						if (str2.equalsIgnoreCase("oblique") || str2.equalsIgnoreCase("italic")) {
							fontStyle = 32;
						}
					}
					// Any entry whose text contains "color" overwrites offset.dx, using 0 when
					// parseColor fails. The last such entry wins.
					if (str1.indexOf("color") >= 0) {
						offset.dx = ValueParser.parseColor(str1.substring(1 + str1.indexOf(58)), 0);
					}
				}
				// The style flags are ORed together, so bold italic gives 16 | 32 = 48.
				font = new TextSize(fontStyle | fontWeight, fontSize);
			}
			else{

				// When splitting yields nothing, the result is black, weight flag 8 and the base
				// scaled size.
				offset.dx = Color.rgb(0, 0, 0);
				font = new TextSize(8,
						AppUtils.scaledFontSize(1.0D, isFormMode()));
			}
		} else {
			// Returns null when either argument is null, and offset is left untouched.
			font = null;
		}
		return font;
	}

	public HtmlAction createAction(String url, String urlType,
			String downFileName, short actionType) {
		HtmlAction localAction;
		if (url == null) {
			localAction = null;
		} else {
			String tmpFileName;
			if (downFileName == null) {
				tmpFileName = "";
			} else {
				tmpFileName = downFileName.trim();
			}
			// A name is added to a "download@" prefix only when the trimmed file name is
			// non-empty.
			if ((url.startsWith("download@")) && (tmpFileName.length() > 0)) {
				StringBuffer urlBuffer = new StringBuffer();
				urlBuffer.append("download").append(':').append(tmpFileName)
						.append('@');
				url = url.replaceFirst("download@", urlBuffer.toString());
			} else if ("download".equalsIgnoreCase(urlType)) {
				StringBuffer localStringBuffer2 = new StringBuffer();
				if (tmpFileName.length() > 0) {
					localStringBuffer2.append("download").append(':')
							.append(tmpFileName).append('@').append(url);
					url = localStringBuffer2.toString();
				} else {
					// Drops the 9-character "download:" prefix so the url is not prefixed twice.
					if (url.startsWith("download:")) {
						url = url.substring(9);
					}
					localStringBuffer2.append("download").append('@')
							.append(url);
					url = localStringBuffer2.toString();
				}
			}
			// resolveUrl also updates the urlType field through isHttpUrl.
			String url2 = resolveUrl(url);
			localAction = new HtmlAction(url2, actionType, getDocument().appId);
		}
		return localAction;
	}

	/**
	 * Writes one menuitem tag with its attributes and then all its children nested inside, depth
	 * first. It returns the same builder, or null when either argument is null. Captions, values
	 * and similar texts are escaped with AppUtils.escapeXml; id and filename are written as they
	 * are.
	 */
	public StringBuilder appendMenuItem(MenuItem paramMenuItem,
			StringBuilder localStringBuilder) {

		if (paramMenuItem != null && localStringBuilder != null) {

			int i;
			localStringBuilder.append("<menuitem caption=\"")
					.append(AppUtils.escapeXml(paramMenuItem.caption))
					.append("\" ");
			localStringBuilder.append("value=\"")
					.append(AppUtils.escapeXml(paramMenuItem.value))
					.append("\" ");
			localStringBuilder.append("onclick=\"")
					.append(AppUtils.escapeXml(paramMenuItem.onclick))
					.append("\" ");
			localStringBuilder.append("method=\"")
					.append(AppUtils.escapeXml(paramMenuItem.method))
					.append("\" ");
			localStringBuilder.append("target=\"")
					.append(AppUtils.escapeXml(paramMenuItem.target))
					.append("\" ");
			localStringBuilder.append("id=\"").append(paramMenuItem.id)
					.append("\" ");
			// The hidden flag becomes display="none"; any other item gets display="block".
			if (paramMenuItem.hidden)
				localStringBuilder.append("display=\"").append("none")
						.append("\" ");
			else {
				localStringBuilder.append("display=\"").append("block")
						.append("\" ");
			}

			if ((paramMenuItem.urlType != null) && (paramMenuItem.urlType.length() > 0)) {
				localStringBuilder.append("urltype=\"")
						.append(AppUtils.escapeXml(paramMenuItem.urlType))
						.append("\" ");
			}
			if ((paramMenuItem.fileName != null) && (paramMenuItem.fileName.length() > 0)) {
				localStringBuilder.append("filename=\"")
						.append(paramMenuItem.fileName).append("\" ");
			}
			// style must be non-null because length() is called on it. collectMenuItems always
			// fills it, using "" as the default.
			if (paramMenuItem.style.length() > 0) {
				localStringBuilder.append("style=\"")
						.append(AppUtils.escapeXml(paramMenuItem.style))
						.append("\" ");
			}
			if (paramMenuItem.disabled) {
				localStringBuilder.append(" disabled=\"true\" ");
			}
			if (paramMenuItem.selected) {
				localStringBuilder.append(" selected=\"true\" ");
			}
			localStringBuilder.append(">");
			// Children are written before the closing tag, so nested items appear inside their
			// parent in the generated markup.
			if (paramMenuItem.children != null) {
				for (i = 0; i < paramMenuItem.children.size(); ++i) {
					appendMenuItem((MenuItem) paramMenuItem.children.get(i),
							localStringBuilder);
				}
			}
			localStringBuilder.append("</menuitem>");
			return localStringBuilder;
		}
		return null;
	}

	public void onLayout(int paramInt1, int paramInt2, int paramInt3,
			int paramInt4, Context paramContext) {
	}

	public void onDraw(Painter paramPainter, Rect2 paramRect,
			Context paramContext, SettingsHolder paramSettingsHolder) {
	}

	public void onMeasure(Point3 paramPoint3, Context paramContext) {

	}

	/**
	 * Decides how much of the page to lay out again after this view changes. It first hides the
	 * soft keyboard when needed and pauses the page's elements. On a locked page it only marks
	 * views dirty. Otherwise it climbs the ancestors to a BlockView2 or a ScriptView, or else
	 * relays out up to a type-1 container and restores the body's scroll.
	 */
	public void handleViewState(ViewState state) {
		ViewElement localViewElement = this;
		HtmlPage doc = getDocument();
		// Hides the soft input only when the page shows it and the active dialog is not of kind
		// 14. It uses the window token of canvas 2 and then restores the primary screen layout.
		if (doc.isKeyboardShown && !isInputFocused()) {
			InputMethodManager im = (InputMethodManager) GaeaMain.appContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(GaeaMain.getInstance().selectCanvas(null, 2).getWindowToken(), 2);
			doc.isKeyboardShown = false;
			doc.primaryScreen.restoreLayout();
		}
		if (doc != null && !doc.isDestroyed) {
			// Pausing happens before any layout work, on both the locked and the unlocked path.
			doc.pauseElements();
			// A locked page skips layout and goes to the marking code after the loop.
			if (!doc.isLocked) {
				ViewElement localViewElement1 = this;
				// The first pass tests this, which is non-null, so the first real check falls on
				// the parent. A null parent is not a ScriptView, so reaching the root leads back
				// to the null branch and its full relayout.
				do {
					if (localViewElement1 == null) {
						// no popup or script container above: relayout up to the body or the root
						doc.layoutDirty = true;
						needsRelayout = true;
						markChildrenDirty();
						int type = getElementType();
						// For tag ids 22, 23, 14 and 15 with a type-1 parent that has a type-3
						// child, this view is laid out again in place and its scroll is clamped.
						// The loop then breaks after the first such child.
						if (type == 22 || type == 23 || type == 14 || type == 15) {
							ViewElement parent = getParentView();
							if (parent.getElementType() == 1) {
								BlockView parentBlock = (BlockView) parent;
								for (int i = 0; i < parentBlock.children.size(); i++) {
									if (((ViewElement) parentBlock.children.get(i)).getElementType() == 3) {
										BlockView blockView = (BlockView) this;
										blockView.resetLayout();
										blockView.onLayout(doc.getScrollPosition().x, 0, -1, -1,
												GaeaMain.getAppContext());
										// scrollY runs from viewport minus content up to 0. With a
										// viewport of 800 and content of 1200, a scroll of -500
										// becomes -400, and a scroll of 20 becomes 0.
										if (blockView.getScrollY() < blockView.getViewportSize().y
												- blockView.getContentSize().y) {
											blockView.setScrollY(blockView.getViewportSize().y
													- blockView.getContentSize().y);
										}
										if (blockView.getScrollY() > 0) {
											blockView.setScrollY(0);
										}
										if (doc != null) {
											doc.layoutDirty = false;
										}
										break;
									}
								}
							}
						}
						// A second climb starts again from this, resetting containers on the way
						// up.
						BodyView2 localBodyView2 = null;
						localViewElement1 = this;

						while (localViewElement1 != null) {
							// A type-3 BodyView2 goes back to the top when it is scrolled past 0,
							// or when its non-empty content fits the viewport. Its layout is then
							// reset, and the climb goes on.
							if ((localViewElement1.getElementType() == 3)
									&& (localViewElement1 instanceof BodyView2)) {

								localBodyView2 = (BodyView2) localViewElement1;
								// && binds tighter than ||, so the fit test needs both content no
								// larger than the viewport and content above 0.
								if (localBodyView2.getScrollY() > 0
										|| localBodyView2.getViewportSize().y >= localBodyView2.getContentSize().y
												&& localBodyView2.getContentSize().y > 0) {
									localBodyView2.setScrollY(0);
								}
								localBodyView2.resetLayout();

								if (doc != null) {
									doc.layoutDirty = false;
								}

							} else {
								// The first type-1 ancestor is laid out at the page's horizontal
								// scroll with -1 size limits, then measured at the scroll
								// position. The climb ends there.
								if (localViewElement1.getElementType() == 1) {
									PageStack cache = (PageStack) EventDispatcher
											.getInstance().getHandler(0);
									// When the page stack on handler 0 holds any secondary,
									// floating or primary views, the first BodyView2 child is also
									// flagged for relayout.
									if (cache.secondaryViews.size() > 0 || cache.floatViews.size() > 0
											|| cache.primaryViews.size() > 0) {
										for (int ii = 0; ii < localViewElement1.getChildren()
												.size(); ii++) {
											ViewElement ele = (ViewElement) localViewElement1.getChildren()
													.get(ii);
											if (ele instanceof BodyView2) {
												ele.needsRelayout = true;
												break;
											}
										}
									}

									// A type-1 view is assumed to be a BlockView here.
									BlockView blockView = (BlockView) localViewElement1;

									blockView.resetLayout();
									int xOffset = doc.getScrollPosition().x;
									int yOffset = doc.getScrollPosition().y;
									blockView.onLayout(xOffset, 0, -1,
											-1, GaeaMain.getAppContext());
									blockView.onMeasure(new Point3(xOffset,
											yOffset), GaeaMain.getAppContext());
									if (doc != null) {
										doc.layoutDirty = false;
									}
									break;
								}
								// Other container types only have their layout reset and stay on
								// the climb.
								if (TagIds.isContainer(localViewElement1.getElementType()))
									((BlockView) localViewElement1).resetLayout();
							}
							// Every ancestor the climb reaches is flagged needsRelayout before it
							// is examined.
							localViewElement1 = localViewElement1.getParentView();
							if (localViewElement1 != null)
								localViewElement1.needsRelayout = true;
						}
						// Restores the body's scroll after relayout. A pull header that is
						// refreshing keeps scrollY at the header's height. A footer that is
						// refreshing pins the footer into view. Otherwise scrollY is clamped to
						// the bottom limit.
						if (localBodyView2 != null) {

							if (localBodyView2.refreshHeader != null
									&& localBodyView2.refreshHeader.state == PullState.State_Refresh) {
								localBodyView2.scrollY = localBodyView2.refreshHeader.viewHeight;
							} else if (localBodyView2.refreshFooter != null
									&& localBodyView2.refreshFooter.state == PullState.State_Refresh) {
								// For example, with a viewport of 800, content of 1200 and a
								// footer of 60, scrollY = 800 - 1200 - 60 = -460.
								if (localBodyView2.contentSize2.y > localBodyView2.viewportSize.y) {
									localBodyView2.scrollY = localBodyView2.viewportSize.y
											- localBodyView2.contentSize2.y - localBodyView2.refreshFooter.viewHeight;
								}
								else {
									// When the content fits, scrollY becomes minus the footer
									// height, less the top and bottom of this view's own
									// elementBox.
									localBodyView2.scrollY = -localBodyView2.refreshFooter.viewHeight
											- elementBox.top - elementBox.bottom;
								}
							}
							else if (localBodyView2.getViewportSize().y < localBodyView2.getContentSize().y) {
								// Only the lower limit is clamped here; a positive scroll was
								// already reset in the climb.
								if (localBodyView2.getScrollY() < localBodyView2.getViewportSize().y
										- localBodyView2.getContentSize().y) {
									localBodyView2.setScrollY(localBodyView2.getViewportSize().y
											- localBodyView2.getContentSize().y);
								}
							}

						}
						// ClearFlagTask is posted to the handler, so it runs after the current
						// message is done rather than inside this call.
						if (state.enabled)
							AppUtils.handler.post(new ClearFlagTask(this, doc));
						return;
					}
					// Moves to the next ancestor. A BlockView2 takes over the relayout itself,
					// keeping its scroll; layoutDirty is left as it was.
					localViewElement1 = localViewElement1.getParentView();
					if ((localViewElement1 instanceof BlockView2)) {
						doc.isPaused = false;
						((BlockView2) localViewElement1).relayoutKeepScroll();
						return;
					}
				} while (!(localViewElement1 instanceof ScriptView));
				localViewElement1.onLayout(AppUtils.getScreenWidth(), -1,
						-1, -1, GaeaMain.appContext);
				doc.layoutDirty = false;
				doc.isPaused = false;
				notifyPageChange();
				return;
			}
			// A locked page only marks views. Containers below this view are reset, and this view
			// and each ancestor are flagged, so the layout happens once the page unlocks.
			markChildrenDirty();
			for (; localViewElement != null; localViewElement = localViewElement
					.getParentView()) {
				localViewElement.needsRelayout = true;
			}
		}
	}

	/**
	 * Binds the view to its parent and builds its style sheet. In form mode, ViewManager's
	 * defaults for this view id and class (attribute 203) go in first. The element's CSS is merged
	 * last, so the page's own styles override those defaults.
	 */
	public void attachToParent(ViewElement parent, Context context) {
		parentView = parent;
		styleSheet.setOwner(this);
		boolean isInForm = isFormMode();
		styleSheet.setFormMode(isInForm);
		styleSheet.setDisplayMode(getDisplayMode());
		HtmlPage doc = getDocument();
		String appName = doc != null ? doc.appId : "";
		// The lookup key is the view id ViewManager gives for this instance, the page's appId (or
		// "" without a page) and the class attribute.
		int type = ViewManager.getInstance().getViewId(this);
		String key = getAttrs().getString(203, "");
		ViewNode viewNode = ViewManager.getInstance().findNode(type, appName, key);
		// The defaults apply only in form mode, and each one is copied only when it is non-empty.
		if (viewNode != null&&isFormMode()) {
			String margin = viewNode.attributes.get("margin");
			if (margin != null && margin.length()>0 ) {
				styleSheet.put("margin", margin);
			}
			String padding = viewNode.attributes.get("padding");
			if (padding != null && padding.length()>0 ) {
				styleSheet.put("padding", padding);
			}
			String align = viewNode.attributes.get("align");
			if (align != null && align.length()>0 ) {
				styleSheet.put("align", align);
			}
			String textalign = viewNode.attributes.get("text-align");
			if (textalign != null && textalign.length()>0 ) {
				styleSheet.put("text-align", textalign);
			}
			String viewnodeWidth = viewNode.attributes.get("width");
			if (viewnodeWidth != null && viewnodeWidth.length()>0 ) {
				styleSheet.put("width", viewnodeWidth);
			}
			String viewnodeHeight = viewNode.attributes.get("height");
			if (viewnodeHeight != null && viewnodeHeight.length()>0 ) {
				styleSheet.put("height", viewnodeHeight);
			}
			// Background, color, font size, vertical text alignment, width limits and fill mode
			// are copied only for these seven view ids.
			if (type == 3 || type == 15
					|| type == 14 || type == 23
					|| type == 22 || type == 4
					|| type == 33) {
				String backgroundcolor = viewNode.attributes.get("background-color");
				if (backgroundcolor != null && backgroundcolor.length()>0 ) {
					styleSheet.put("background-color", backgroundcolor);
				}
				String color = viewNode.attributes.get("color");
				if (color != null && color.length()>0 ) {
					styleSheet.put("color", color);
				}
				String fontSize = viewNode.attributes.get("font-size");
				if (fontSize != null && fontSize.length()>0 ) {
					styleSheet.put("font-size", fontSize);
				}
				String textValign = viewNode.attributes.get("text-valign");
				if (textValign != null && textValign.length()>0 ) {
					styleSheet.put("text-valign", textValign);
				}
				String maxWidth = viewNode.attributes.get("max-width");
				if (maxWidth != null && maxWidth.length()>0 ) {
					styleSheet.put("max-width", maxWidth);
				}
				String minWidth = viewNode.attributes.get("min-width");
				if (minWidth != null && minWidth.length()>0 ) {
					styleSheet.put("min-width", minWidth);
				}
				String fillModel = viewNode.attributes.get("background-fillmode");
				if (fillModel != null && fillModel.length()>0 ) {
					styleSheet.put("background-fillmode", fillModel);
				}
			}
			// Icon sizes are copied for every view id that has a node.
			String iw = viewNode.attributes.get("iconwidth");
			if (iw != null && iw.length()>0 ) {
				styleSheet.put("iconwidth", iw);
			}
			String ih = viewNode.attributes.get("iconheight");
			if (ih != null && ih.length()>0 ) {
				styleSheet.put("iconheight", ih);
			}
			String riw = viewNode.attributes.get("riconwidth");
			if (riw != null && riw.length()>0 ) {
				styleSheet.put("riconwidth", riw);
			}
			String rih = viewNode.attributes.get("riconheight");
			if (rih != null && rih.length()>0 ) {
				styleSheet.put("riconheight", rih);
			}
		}

		// loadAttrs fills attrs with the CSS cascade. Merging it after the view-node values lets
		// the same keys override them.
		loadAttrs(elementSource);
		styleSheet.putAll(attrs);

	}


	/**
	 * Builds a MenuItem tree that mirrors the element's children. Each child is first recursed
	 * into, then filled from its attributes unless its tag id is 45. Defaults are "get" for
	 * method, "_blank" for target and "block" for display.
	 */
	public void collectMenuItems(MenuItem menuItem, HtmlElement parent) {
		int i;
		int numberOfChildren;

		int j;
		if ((parent != null) && (menuItem != null)) {
			numberOfChildren = parent.getChildCount();
			if (numberOfChildren > 0) {
				for (j = 0; j < numberOfChildren; ++j) {
					MenuItem localMenuItem = new MenuItem();
					HtmlElement currentChild = parent.getChild(j);
					collectMenuItems(localMenuItem, currentChild);
					// A tag-45 child is still recursed into, but its item is never added, so
					// everything collected under it is dropped as well.
					if (currentChild.getTagId() != 45) {

						i = 238;
						localMenuItem.style = currentChild.attributes.getString(i, "");

						i = 201;
						String value = currentChild.attributes.getString(i, "");
						localMenuItem.value = value;

						i = 219;
						value = currentChild.attributes.getString(i, "");
						localMenuItem.onclick = value;

						i = 224;
						value = currentChild.attributes.getString(i, "get");
						localMenuItem.method = value;

						i = 234;
						value = currentChild.attributes.getString(i, "_blank");
						localMenuItem.target = value;

						i = 233;
						value = currentChild.attributes.getString(i, "");
						localMenuItem.caption = value;

						i = 287;
						String urlType = currentChild.attributes.getString(i, "");
						localMenuItem.urlType = urlType;

						i = 357;
						String filename = currentChild.attributes.getString(i, "");
						localMenuItem.fileName = filename;

						i = 228;
						value = currentChild.attributes.getString(i, "");
						localMenuItem.id = value;

						i = 222;
						// A true value in attribute 222 marks the item disabled. selected is not
						// set here.
						boolean isChecked = currentChild.attributes.getBoolean(i, false);
						localMenuItem.disabled = isChecked;

						i = 610;
						value = currentChild.attributes.getString(i, "block");
						// Only "none", in any case, hides the item.
						localMenuItem.hidden = value.equalsIgnoreCase("none");
						menuItem.children.add(localMenuItem);
					}
				}
			}
		}
	}

	/**
	 * Checks this view alone and does not descend into children. Several views with the same name
	 * are all added.
	 */
	public void collectByName(String name, ArrayList foundElements) {
		if ((this.name != null) && (this.name.equals(name))) {
			foundElements.add(this);
		}
	}

	public void onData(byte[] paramArrayOfByte, int paramInt1, int paramInt2,
			String paramString) {
	}

	public boolean acceptRect(int paramInt, Rect2 paramRect) {
		return true;
	}

	public boolean acceptHeaders(HeaderMap paramHeaderMap) {
		return true;
	}

	/**
	 * Zeroes both points, then walks up from this view itself to the first view of type 3, 22 or
	 * 23. That view's viewport size goes into the first point and its content size into the
	 * second. Returns false, with both points at zero, when there is no such view.
	 */
	public boolean computeBounds(Point3 paramPoint3a, Point3 paramPoint3b) {
		paramPoint3a.x = 0;
		paramPoint3a.y = 0;
		paramPoint3b.x = 0;
		paramPoint3b.y = 0;


		boolean bool = false;

		for (ViewElement localViewElement = this; localViewElement != null; localViewElement = localViewElement
				.getParentView()) {
			int k = localViewElement.getElementType();
			if ((k == 3) || (k == 22)
					|| (k == 23)) {
				BlockView localBlockView = (BlockView) localViewElement;
				paramPoint3a.set(localBlockView.getViewportSize());
				paramPoint3b.set(localBlockView.getContentSize());
				bool = true;
				break;
			}
		}

		return bool;
	}

	/**
	 * Clears focusFlag, which onCanvas sets, and reports the event as not consumed.
	 */
	public boolean onCanvasUpdate(CanvasUpdateMessage paramCanvasUpdateMessage) {
		this.focusFlag = false;
		return false;
	}

	public boolean onKeyMessage(KeyEventMessage paramKeyEventMessage,
			Context paramContext) {
		return false;
	}

	public boolean onSizeChanged(SizeMessage paramSizeMessage) {

		return false;
	}

	public boolean onRange(RangeMessage paramRangeMessage) {
		return false;
	}

	public boolean onLayoutMessage(LayoutMessage paramMessage) {
		return false;
	}

	public boolean onHandle(HandleMessage paramHandleMessage) {
		return false;
	}

	public boolean onViewRect(ViewRectMessage paramViewRectMessage) {
		return false;
	}

	public boolean onShow(ShowEvent paramShowEvent) {
		return false;
	}

	/**
	 * Sets focusFlag, which needsRefresh reads, and still reports the event as not consumed.
	 */
	public boolean onCanvas(CanvasMessage paramCanvasMessage) {
		this.focusFlag = true;
		return false;
	}

	public boolean onIndex(IndexMessage2 paramIndexMessage2, Context paramContext) {
		return false;
	}

	public boolean onSize2(SizeMessage2 paramSizeMessage2) {
		return false;
	}

	/**
	 * A missing attribute falls to b1, because the lookup default is null.
	 */
	public boolean getBooleanAttr(AttributeMap paramAttributeMap, int i,
			boolean defaultBoolean, boolean b1) {
		String attr = paramAttributeMap.getString(i, null);
		return parseBoolean(attr, defaultBoolean, b1);
	}

	/**
	 * Matches "true" and "false" in any case. Any other text yields defaultBoolean, and null
	 * yields b1; so "yes" gives defaultBoolean.
	 */
	public boolean parseBoolean(String str, boolean defaultBoolean, boolean b1) {
		boolean bool2;
		if (str != null) {
			if (str.equalsIgnoreCase("true"))
				bool2 = true;
			else if (str.equalsIgnoreCase("false"))
				bool2 = false;
			else {
				bool2 = defaultBoolean;
			}
		} else {
			bool2 = b1;
		}
		return bool2;
	}

	/**
	 * With flag bit 0x1 set and the view shown and enabled, this makes the view the page's
	 * menu-key or back-key handler, according to attribute 241. It does so only when the view has
	 * a title (216), an onclick (219) or an action url (218).
	 */
	public void applyMenuTargets() {
		if (((this.flags & 0x1) != 0) && (!this.hidden) && (!this.disabled)) {
			AttributeMap attrs2 = getAttrs();
			int i;
			Object menuItem;
			int j = 219;
			String title = attrs2.getString(216, "");
			String value = attrs2.getString(j, "");

			i = 218;
			// Attribute 218 is stored as an HtmlAction object, not as text, hence the cast.
			menuItem = (HtmlAction) attrs2.get(i);

			String urlStr = "";

			if ((menuItem != null) && (((HtmlAction) menuItem).url != null)
					&& (((HtmlAction) menuItem).url.length() > 0)) {
				urlStr = ((HtmlAction) menuItem).url;
			}

			if ((title.length() > 0) || (value.length() > 0)
					|| (urlStr.length() > 0)) {
				j = 241;
				String str2 = attrs2.getString(j, "");

				// Values other than "menu" and "back" leave both handlers as they are.
				if (str2.equalsIgnoreCase("menu")) {
					HtmlPage doc = getDocument();
					if (doc != null) {
						doc.menuKeyHandler = this;
					}

				} else if (str2.equalsIgnoreCase("back")) {
					HtmlPage doc = getDocument();
					if (doc != null) {
						doc.backKeyHandler = this;
					}
				}
			}
		}
	}

	/**
	 * Opens popMenuCall with popupTimeout as the action type, after clearing focus and refreshing
	 * the page's elements. Returns true only when a link was opened.
	 */
	public boolean submitPopMenu() {
		boolean actionTaken = false;
		if(!disabled&&!hidden){
		if ((popMenuCall.length() > 0)) {
			this.focusFlag = false;
			HtmlPage doc = getDocument();
			doc.refreshElements();
			// Empty download name and urlType make buildUrlItem fill them from attributes 357 and
			// 287.
			HtmlAction action = buildUrlItem(popMenuCall, "", "", this.popupTimeout);
			doc.openLink(action, this, false,GaeaMain.getAppContext());

			actionTaken = true;
		}
		}
		return actionTaken;
	}

	/**
	 * Opens actionUrl with actionType, which starts at 1. Nothing happens when the view is
	 * disabled or hidden, or when the url is empty.
	 */
	public void openLinkAction() {
		if(!disabled && !hidden){
		if (actionUrl.length() > 0) {
			HtmlAction action = buildUrlItem(actionUrl, "", "", actionType);
			HtmlPage doc = getDocument();
			doc.openLink(action, this, false,GaeaMain.getAppContext());
		}
		}
	}

	public void clearFocusFlags() {
		this.focusFlag = false;
		this.pressedFlag = false;
	}

	/**
	 * Attribute 198 goes into sourceText; titleText is not touched.
	 */
	public void loadTitleText() {
		this.sourceText = getAttrs().getString(198, "");
	}

	/**
	 * Uses the page's default offset, or Unit.UNIT_NONE when there is no page.
	 */
	public int getDisplayMode() {
		int result = Unit.UNIT_NONE;
		HtmlPage page = this.getDocument();
		if(page != null){
			result = page.getDefaultOffset();
		}
		return result;
		
	}

	public void hideKeyboard() {
		
		GaeaMain.hideKeyboard(getDocument());
	}

	// Returns true when the value breaks one of the validation rules.
	public boolean validateInput() {
		String inputValue = getAttrs().getString(201, "");

		boolean flag = false;
		// Encoded line breaks become real ones before trimming, so they count as surrounding
		// whitespace.
		inputValue = inputValue.replaceAll("&#10;", "\n");
		inputValue = inputValue.trim();
		// Rules are separated by "&" and checked in order, stopping at the first one that fails.
		// For example, value "12a" with "required&num" passes required, fails num, and returns
		// true. Empty input passes num, so only required rejects it.
		ArrayList values = AppUtils.split(this.validateRules, "&");
		if ((values != null) && (values.size() > 0)) {
			for (int i = 0; i < values.size(); ++i) {
				String value = (String) values.get(i);
				if (value.equalsIgnoreCase("required")) {
					if (AppUtils.hasText(inputValue)) {
						continue;
					}
					flag = true;
					break;
				}
				if (value.equalsIgnoreCase("email")) {
					if (AppUtils.isEmail(inputValue)) {
						continue;
					}
					flag = true;
					break;
				}
				if (value.equalsIgnoreCase("tel")) {
					if (AppUtils.isPhone(inputValue)) {
						continue;
					}
					flag = true;
					break;
				}
				if (value.equalsIgnoreCase("num")) {
					if (isNumeric(inputValue)) {
						continue;
					}
					flag = true;
					break;
				}
				// Any rule other than the five named ones passes through this continue.
				if ((!value.equalsIgnoreCase("english"))
						|| (AppUtils.isEnglish(inputValue))) {
					continue;
				}
				flag = true;
				break;
			}
		}
		return (flag) ? true : false;
	}

	/**
	 * Runs postAction as a script when it is non-empty and reports whether it did.
	 */
	public boolean flushPostAction() {
		if ((this.postAction != null) && (this.postAction.length() > 0)) {
			AppUtils.runScript(this.postAction, GaeaMain
					.getAppContext());
			return true;
		}
		return false;
	}

	/**
	 * Searches depth first in child order and returns the first view with tag id 95 or 35,
	 * descending into containers. Returns null when none is found.
	 */
	public ViewElement findFirstInputChild() {
		List children = this.getChildren();
		for (int i = 0; i < children.size(); i++) {
			ViewElement ave = (ViewElement) children.get(i);
			if (ave.getElementType() == 95 || ave.getElementType() == 35) {
				return ave;
			}
			if (TagIds.isContainer(ave.getElementType())) {
				ViewElement found = ave.findFirstInputChild();
				if (found != null) {
					return found;
				}
			}
		}

		return null;
	}

	/**
	 * Returns the first direct child of the page's root view with type 3, cast to BodyView2.
	 * Returns null when there is no page or no such child.
	 */
	public BodyView2 findPageRoot() {
		HtmlPage XmlPage = this.getDocument();
		if (XmlPage != null) {
			BlockView rootView = (BlockView) XmlPage.getRootView();
			int count = rootView.getChildCount();
			for (int i = 0; i < count; ++i) {
				ViewElement e = rootView.getChild(i);
				if (e.getElementType() == 3) {
					return (BodyView2) e;
				}
			}
		}
		return null;
	}

	/**
	 * Records the touch time and clears touchMoved, then posts a LayoutTask to run 300 ms later.
	 */
	public void markTouchTime() {
		touchTime = System.currentTimeMillis();
		touchMoved = false;
		AppUtils.handler.postDelayed(new LayoutTask(this), 300);
	}

	/**
	 * A touch ending within 300 ms of markTouchTime triggers one page-change notice, unless an
	 * enclosing container is scrolling or flinging. For example, an end 250 ms after the start
	 * notifies, and one 350 ms after does nothing.
	 */
	public void handleTouchEnd() {
		touchMoved = true;
		if (!isInTopLevelNavigation() && !isInNavigation()) {
			long now = System.currentTimeMillis();
			// refreshPending is true only while notifyPageChange runs, so needsRefresh answers
			// true during that dispatch.
			if ((now - touchTime) < 300) {
				this.refreshPending = true;
				notifyPageChange();
				this.refreshPending = false;
			}
		}
	}

	/**
	 * Walks up, adding each child's offset within its parent, until it reaches a parent of type 3,
	 * 32, 22 or 23, or a type-31 view, or the root. The nearest scroller is scrolled just far
	 * enough that this view's bottom edge, at offset + fixedHeight, lies at the viewport's bottom.
	 * Returns true when it scrolled.
	 */
	public boolean scrollToBottom() {
		ViewElement e = this;
		int offset = 0;

		boolean gotoBottom = false;

		// Reaching a type-31 view or a null parent ends the walk without scrolling.
		while (e.getElementType() != 31) {
			ViewElement parentElement = e.getParentView();
			if (parentElement == null) {
				break;
			}

			Point3 localPoint = ((BlockView) parentElement).getChildOffset(e);
			offset += localPoint.y;

			if ((parentElement.getElementType() != 3) && (parentElement.getElementType() != 32)
					&& (parentElement.getElementType() != 22) && (parentElement.getElementType() != 23)) {
				e = parentElement;
				continue;
			} else {
				// For example, with a viewport of 600, an offset of 700 and a fixedHeight of 50,
				// the target is 750. At scrollY 0, 0 + 750 > 600, so scrollY = 600 - 750 = -150. A
				// second call then sees -150 + 750 = 600, which is not above 600, so nothing
				// moves.
				int targetOffset = offset + fixedHeight;
				BlockView parent = (BlockView) parentElement;
				// Only content taller than the viewport is scrolled.
				if (parent.viewportSize.y < parent.contentSize2.y) {
					if ((targetOffset > parent.viewportSize.y)
							&& ((parent.scrollY + targetOffset) > parent.viewportSize.y)) {
						parent.scrollY = parent.viewportSize.y - targetOffset;
						this.notifyPageChange();
						gotoBottom = true;
					}
				}
				break;
			}
		}
		return gotoBottom;
	}

	/**
	 * Detaches the view from a BlockView parent by removing the matching child, location and size
	 * entries together.
	 */
	public void removeFromParent() {
		ViewElement parent = this.getParentView();
		if (parent != null && parent instanceof BlockView) {
			BlockView parentView = (BlockView) parent;
			for (int i = 0, count = parentView.children.size(); i < count; ++i) {
				if (parentView.getChild(i) == this) {
					parentView.removeChild(i);
					parentView.removeLocation(i);
					parentView.removeSize(i);
				}
			}
		}
		// The unregister calls read attributes through elementSource, so they must run before
		// release, which clears that field.
		unregisterGroup();
		unregisterName();
		unregisterKey();
		this.release();
	}

	/**
	 * Looks at the root view's children only when the root has type 1. Returns true if a visible,
	 * displayed type-30 child has any visible child whose getDisplay(1) is 0. The root's
	 * getChildren is used before the type test, so the page must have a root view with children.
	 */
	public boolean hasOpenPopMenu() {
		HtmlPage doc = getDocument();
		int docId;
		ViewElement localViewElement1 = doc.getRootView();
		if (localViewElement1 != null) {
			docId = localViewElement1.getElementType();
		} else {
			docId = -1;
		}
		int size = localViewElement1.getChildren().size();
		if (docId == 1) {

			for (int i = 0; i < size; i++) {

				ViewElement ele = (ViewElement) localViewElement1.getChildren()
						.get(i);

				// isEnabledForInput checks visibility and isSelectable checks display on the
				// type-30 view itself.
				if ((ele.getElementType() == 30)
						&& ele.isEnabledForInput() && ele.isSelectable()) {
					int childSize = ele.getChildren().size();
					for (int j = 0; j < childSize; j++) {
						ViewElement child = (ViewElement) ele.getChildren()
								.get(j);
						if (child.isEnabledForInput() && child.styleSheet.getDisplay(1) == 0) {
							return true;
						}
					}
				}
			}

		}
		return false;
	}

	/**
	 * Sums each level's child offset while walking up, adding scrollY for every BaseView on the
	 * way, this view included. It stops after the level whose parent has type 1. The parent is
	 * used before the loop tests it for null, so the view needs a type-1 ancestor.
	 */
	public Point3 computeOffset() {
		Point3 result = new Point3();
		ViewElement ele = this;
		while (true) {
			ViewElement localViewElement = ele.getParentView();
			result.y += ((BlockView) localViewElement).getChildOffset(ele).y;
			result.x += ((BlockView) localViewElement).getChildOffset(ele).x;
			// Adding scrollY, which is 0 or negative, moves the result by the current scroll of
			// each scrolled level.
			if (ele instanceof BaseView) {
				result.y += ((BaseView) ele).scrollY;
			}
			if ((localViewElement == null)
					|| (localViewElement.getElementType() == 1)) {
				break;
			}
			ele = localViewElement;
		}
		return result;
	}

	/**
	 * Uses the page's form mode, or false when there is no page.
	 */
	public boolean isFormMode() {
		boolean isForm = false;
		HtmlPage doc=getDocument();
        if(doc != null){
        	isForm = doc.isFormMode();
        }
		return isForm;
	}

	/**
	 * The page must be reachable. Only an active dialog of kind 14 counts as focused input.
	 */
	boolean isInputFocused() {
		HtmlPage doc = this.getDocument();
		ViewElement ele = doc.activeDialog;
		if (ele != null && ele.elementKind == 14)
			return true;
		else
			return false;
	}

	public boolean isVisible() {
		return isSelectable();
	}

	/**
	 * Without a source element, each call returns a new empty map. Writes made through it, as in
	 * setDisabled or setUrl, are therefore not kept.
	 */
	public AttributeMap getAttrs() {
		if (elementSource != null && elementSource.attributes != null) {
			return elementSource.getAttributes();
		}
		return new AttributeMap();
	}


	/**
	 * Prefers the live page reached through the source element, falling back to the page cached at
	 * construction.
	 */
	public HtmlPage getDocument() {
		HtmlPage xmlPage;
		if (elementSource != null && elementSource.pageSource != null) {
			xmlPage = elementSource.pageSource.getPage();
		}
		else{
			xmlPage = ownerDoc;
		}
		return xmlPage;
	}

	public String getPageName() {
		String str;
		if (elementSource != null) {
			HtmlPage page = elementSource.pageSource.getPage();
			if (page != null) {
				str = page.appId;
			}else{
				str = null;
			}
		}else{
			str = null;
		}
		return str;
	}

	public HtmlElement getSource() {
		return this.elementSource;
	}

	/**
	 * Adds the view to the page's three lookup maps. unregisterAll and removeFromParent undo this
	 * with the same attribute keys.
	 */
	public void initRegistries() {
		registerGroup();
		registerName();
		registerKey();
	}

	public String getGroupKey() {
		return groupKey;
	}

	/**
	 * Attribute 228, which loadAttrs also uses as the id, is the key in the page's elementsByName
	 * map. Each key keeps a list of every view registered under it, in registration order.
	 */
	public void registerGroup() {
		String groupKey = getAttrs().getString(228, "");
		if ((groupKey != null) && (groupKey.length() > 0)) {
			this.groupKey = groupKey;
			HtmlPage doc = getDocument();
			if (doc.elementsByName.containsKey(groupKey)) {
				((ArrayList) doc.elementsByName.get(groupKey)).add(this);
			} else {
				ArrayList localArray = new ArrayList();
				localArray.add(this);
				doc.elementsByName.put(groupKey, localArray);
			}
		}
	}

	/**
	 * -1 is the default for a missing padding side, so only non-negative values overwrite
	 * elementBox. For example, a left padding of 0 still replaces the old value.
	 */
	public void readBoxOffsets() {
		int left = styleSheet.getPaddingLeft(-1);
		int top = styleSheet.getPaddingTop(-1);
		int right = styleSheet.getPaddingRight(-1);
		int bottom = styleSheet.getPaddingBottom(-1);

		if (left >= 0) {
			elementBox.left = left;
		}
		if (top >= 0) {
			elementBox.top = top;
		}
		if (bottom >= 0) {
			elementBox.bottom = bottom;
		}
		if (right >= 0) {
			elementBox.right = right;
		}
	}

	/**
	 * Attribute 200 is the key in the page's elementsByTag map, with a list created on first use.
	 */
	public void registerName() {
		String name = getAttrs().getString(200, "");
		if ((name != null) && (name.length() > 0)) {
			HtmlPage doc = getDocument();
			if (doc.elementsByTag.containsKey(name)) {
				((ArrayList) doc.elementsByTag.get(name)).add(this);
			} else {
				ArrayList array = new ArrayList();
				array.add(this);
				doc.elementsByTag.put(name, array);
			}
		}
	}

	/**
	 * The source element's tag name is the key in the page's elementsByType map, with a list
	 * created on first use.
	 */
	public void registerKey() {
		if (elementSource != null) {
			String key = elementSource.getTagName();
			if ((key != null) && (key.length() > 0)) {
				ArrayList localArrayList;
				HtmlPage doc = getDocument();
				if ((doc.elementsByType != null) && (doc.elementsByType.containsKey(key))) {
					((ArrayList) doc.elementsByType.get(key)).add(this);
				} else {
					localArrayList = new ArrayList();
					localArrayList.add(this);
					doc.elementsByType.put(key, localArrayList);
				}
			}
		}
	}

	/**
	 * Only a visibility value of 2 makes this false. A view without a style sheet, as after
	 * release, counts as enabled.
	 */
	public boolean isEnabledForInput() {
		if (styleSheet == null || styleSheet.getVisibility(1) != 2) {
			return true;
		}
		return false;
	}

	/**
	 * Only a display value of 1 makes this false. A missing style sheet counts as displayed.
	 */
	public boolean isSelectable() {
		if (styleSheet == null || styleSheet.getDisplay(0) != 1) {
			return true;
		}
		return false;
	}

	/**
	 * Starts at the parent and stops at the nearest ancestor among ten container ids. For all of
	 * them except 14 and 15, it returns that container's isScrolling. It returns false for 14, 15,
	 * no page, or no such ancestor.
	 */
	public boolean isInTopLevelNavigation() {
		if (getDocument() == null)
			return false;
		for (ViewElement localViewElement = getParentView(); localViewElement != null; localViewElement = localViewElement
				.getParentView()) {
			int i = localViewElement.getElementType();
			if (i == 14 || i == 3 || i == 15 || i == 32 || i == 18
					|| i == 22 || i == 23 || i == 10 || i == 31 || i == 8) {
				// the nearest container decides; headers and footers never scroll
				if (i == 3 || i == 32 || i == 18 || i == 22 || i == 23
						|| i == 10 || i == 31 || i == 8) {
					return ((BlockView) localViewElement)
							.isScrolling();
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * True when the nearest container is scrolling. Otherwise the same walk asks that container
	 * whether it isFlinging.
	 */
	public boolean isInNavigation() {
		boolean flag;
		if (isInTopLevelNavigation()) {
			flag = true;
		} else {
			if (getDocument() == null) {
				flag = false;
			} else {
				for (ViewElement localViewElement = getParentView(); localViewElement != null; localViewElement = localViewElement
						.getParentView()) {
					int i = localViewElement.getElementType();
					if (i == 14 || i == 3 || i == 15 || i == 32 || i == 18
							|| i == 22 || i == 23 || i == 10 || i == 31 || i == 8) {
						if (i == 3 || i == 32 || i == 18 || i == 22 || i == 23
								|| i == 10 || i == 31 || i == 8) {
							return ((BlockView) localViewElement)
									.isFlinging();
						}
						return false;
					}
				}
				return false;
			}
		}
		return flag;
	}

	public void requestRefresh() {
		ViewState localViewState = new ViewState();
		localViewState.visible = true;
		localViewState.focused = true;
		handleViewState(localViewState);
	}

	/**
	 * Returns a fresh timer id from TimerManager.allocateTimerId; no height is computed here.
	 */
	public int getScreenHeight() {
		return TimerManager.getInstance().allocateTimerId();
	}

	/**
	 * For pages aligned "main", "right" or "left", the notice goes to the owner page that
	 * PageStack's current page reports. It is skipped while that page is transitioning. A null
	 * page still sends an ActivityState, with no page in it.
	 */
	public void notifyPageChange() {
		HtmlPage page = getDocument();
		if (page != null && page.alignMode != null
				&& (page.alignMode.equals("main") || page.alignMode.equals("right") || page.alignMode
						.equals("left"))) {
			PageStack cache = (PageStack) EventDispatcher.getInstance().getHandler(0);
			page = cache.currentPage().findOwnerPage(page);
		}
		// lastUpdateTime changes only when the notice is actually sent.
		if (page == null || !page.isTransitioning) {
			lastUpdateTime = System.currentTimeMillis();
			ActivityState stateObj = new ActivityState();
			stateObj.params = null;
			stateObj.htmlNode = page;
			GaeaMain.getInstance().dispatchActivityState(
					stateObj);
		}

	}

	/**
	 * Reverses initRegistries using the same three keys.
	 */
	public void unregisterAll() {
		unregisterGroup();
		unregisterName();
		unregisterKey();
	}

	public void unregisterGroup() {
		// The key comes from the current attributes. If attribute 228 changed since registration,
		// the old entry stays in the map.
		String groupKey = getAttrs().getString(228, "");
		if ((groupKey != null) && (groupKey.length() > 0)) {
			HtmlPage doc = getDocument();
			HashMap map = doc.elementsByName;
			if (map.containsKey(groupKey)) {
				// Removes one occurrence, and an emptied list stays in the map under its key.
				ArrayList list = (ArrayList) map.get(groupKey);
				list.remove(this);
			}
		}
	}

	public void unregisterName() {
		String name = getAttrs().getString(200, "");
		if ((name != null) && (name.length() > 0)) {
			HtmlPage doc = getDocument();
			HashMap map = doc.elementsByTag;
			if (map.containsKey(name)) {
				ArrayList list = (ArrayList) map.get(name);
				list.remove(this);
			} 
		}
	}

	public void unregisterKey() {
		if (elementSource != null) {
			String key = elementSource.getTagName();
			 if (key == null) {
				 // A source with tag id 21 and no tag name is looked up under "p".
				 if (elementSource.getTagId() == 21) {
					 key = "p";
				 }
			 }
			if ((key != null) && (key.length() > 0)) {
				HtmlPage doc = getDocument();
				HashMap map = doc.elementsByType;
				if (map.containsKey(key)) {
					ArrayList list = (ArrayList) map.get(key);
					list.remove(this);
				} 
			}
		}
	}

	/**
	 * Stops at the nearest ancestor among nine container ids. That ancestor's inherited value
	 * decides: 50 clears keyboardVisible and 51 sets it. For any other value the walk goes on to
	 * further ancestors.
	 */
	public boolean checkInputMode() {
		for (ViewElement localViewElement = getParentView(); localViewElement != null; localViewElement = localViewElement
				.getParentView()) {
			int i = localViewElement.getElementType();
			if (i == 4 || i == 33 || i == 13 || i == 6 || i == 19
					|| i == 3 || i == 8 || i == 7 || i == 11) {
				if (keyboardVisible) {
					break;
				}
				Offset localOffset = new Offset(Colors.DEFAULT,
						Colors.DEFAULT);
				// Every matching ancestor visited also overwrites textColor with the color placed
				// in the Offset.
				int j = localViewElement.styleSheet.resolveInherited(localOffset, i);
				this.textColor = localOffset.dx;
				// The keyboard state is cached, and it can be set only to true here from a false
				// start, or cleared by 50.
				if (j == 50) {
					keyboardVisible = false;
					break;
				}
				if (j == 51) {
					keyboardVisible = true;
					break;
				}
			}
		}
		return keyboardVisible;
	}

	/**
	 * For a container, resets its layout and flags every child, recursing into child containers so
	 * the whole subtree is marked. Non-container views are left unchanged.
	 */
	public void markChildrenDirty() {
		int j;
		int i = this.getElementType();
		if (TagIds.isContainer(i)) {
			BlockView blockView = (BlockView) this;
			blockView.resetLayout();
			j = blockView.getChildCount();
			for (int k = 0; k < j; ++k) {
				ViewElement ele = blockView.getChild(k);
				ele.needsRelayout = true;
				if (TagIds.isContainer(ele.getElementType()))
					ele.markChildrenDirty();
			}
		}

	}

	/**
	 * An empty download name, urlType or target (-1) is filled from attributes 357, 287 and 234.
	 * The target goes through AppUtils.parseTarget. The action from createAction is then stamped
	 * with these values and the page's appId. urlStr must be non-null, because that action is used
	 * without a null check.
	 */
	public HtmlAction buildUrlItem(String urlStr, String downloadName,
			String urlType, short actionType) {
		AttributeMap attrMap = getAttrs();
		if (attrMap != null) {
			if (downloadName == null || downloadName.length() <= 0) {
				downloadName = attrMap.getString(357, "");
			}
			if (actionType == -1) {
				actionType = AppUtils.parseTarget(attrMap.getString(
						234, ""));
			}
			if (urlType == null || urlType.length() <= 0) {
				urlType = attrMap.getString(287, "");
			}
		}
		HtmlAction action = createAction(urlStr, urlType, downloadName,
				actionType);
		action.fileName = downloadName;
		action.urlType = urlType;
		action.appName = getDocument().appId;

		return action;
	}

	public String getName() {
		return (name == null) ? "" : name;
	}

	/**
	 * Entries put here are read back by findByIndex under the same integer key.
	 */
	public void registerById(int ID, ViewElement ele) {
		HtmlPage doc = this.getDocument();
		if (doc != null && doc.layoutCache != null && ele != null) {
			doc.layoutCache.put(ID, ele);
		}
	}

	/**
	 * Builds the CSS cascade into attrs, each later source overriding earlier keys. The order is
	 * tag styles, element styles, class selector, id styles and inline style, then, with
	 * extensions on, attribute 616 classes and attribute 617 inline text. For example, class "a"
	 * on tag "div" looks up "div.a", and class "a b" uses getClassStyles.
	 */
	public void loadAttrs(HtmlElement ele) {
		// The page must be reachable whenever ele is non-null, since pageState is read from it.
		getDocument();
		if(ele!=null){
		PageState css = getDocument().pageState;
		if (css != null) {
		String tag = TagIds.getTagName(ele.getTagId());
		StringBuffer select = new StringBuffer();
		if (tag != null && tag.length() > 0) {
			// An "unknown" tag leaves the selector empty, so a single class becomes ".a".
			if (!tag.equalsIgnoreCase("unknown"))
				select = new StringBuffer(tag);
			HashMap allAttr = css.getTagStyles(tag);
			this.attrs.putAll(allAttr);
			HashMap eleAttr = css.getElementStyles(tag, ele);
			this.attrs.putAll(eleAttr);
		}
		AttributeMap attrMap = ele.getAttributes();
		String style = attrMap.getString(238, "");
		String classNameStr = attrMap.getString(203, "");
		String id = attrMap.getString(228, "").trim();
		String className = attrMap.getString(616, "");
		String idName = attrMap.getString(617, "");
		if (classNameStr != null && classNameStr.length() > 0) {
			HashMap classNameStyle;
			classNameStr=classNameStr.trim();
			// The class string is split on single spaces after trimming. More than one part goes
			// to getClassStyles, one part to the tag-qualified selector.
			String[] attrDisplayArr = classNameStr.split(" ");
			if (attrDisplayArr.length > 1) 
				classNameStyle = css.getClassStyles(attrDisplayArr);
			else
				classNameStyle = css.getSelectorStyles(select.append(".").append(classNameStr)
						.toString());
			if (classNameStyle != null) {
				this.attrs.putAll(classNameStyle);
			}
		}
		if (id != null && id.length() > 0) {
			HashMap idAttr = css.getIdStyles(id.trim());
			if (idAttr != null) {
				this.attrs.putAll(idAttr);
			}
		}
		if (style != null && style.length() > 0) {
			PageState.parseInline(style, attrs, isFormMode());
		}
		// Extension styles run after the inline style, so they override it. The selector is
		// rebuilt from scratch for them.
		if (GaeaMain.getInstance().isExtensionEnabled()) {
			if (className != null && className.length() > 0) {
				HashMap classNameStyle;
				String[] attrDisplayArr = className.split(" ");
				if (attrDisplayArr.length > 1) {
					classNameStyle = css.getClassStyles(attrDisplayArr);
				} else {
					select = new StringBuffer();
					if (tag != null && tag.length() > 0) {
						select.append(tag);
					}
					classNameStyle = css.getSelectorStyles(select.append(".")
							.append(className).toString());
				}
				if (classNameStyle != null) {
					for (String key : (Set<String>) classNameStyle.keySet()) {
						String attrVal = (String) classNameStyle.get(key);
						this.attrs.put(key, attrVal);
					}
				}
			}
			if (idName != null && idName.length() > 0) {
				PageState.parseInline(idName, attrs, isFormMode());
			}
		}
		}
		}  
		
	}

	/**
	 * Does what attachToParent does, except that icon sizes are not copied from the view node.
	 * reloadWithValue uses it to rebuild style.
	 */
	public void bindParentView(ViewElement parentView, Context context) {
		this.parentView = parentView;
		styleSheet.setOwner(this);
		boolean isInForm = isFormMode();
		styleSheet.setFormMode(isInForm);
		styleSheet.setDisplayMode(this.getDisplayMode());
		HtmlPage doc = getDocument();
		String appName = doc != null ? doc.appId : "";
		int type = ViewManager.getInstance().getViewId(this);
		String key = getAttrs().getString(203, "");
		ViewNode viewNode = ViewManager.getInstance().findNode(type, appName, key);
		if (viewNode != null&&isFormMode()) {
			String margin = viewNode.attributes.get("margin");
			if (margin != null && margin.length()>0 ) {
				styleSheet.put("margin", margin);
			}
			String padding = viewNode.attributes.get("padding");
			if (padding != null && padding.length()>0  ) {
				styleSheet.put("padding", padding);
			}
			String align = viewNode.attributes.get("align");
			if (align != null && align.length()>0) {
				styleSheet.put("align", align);
			}
			String textalign = viewNode.attributes.get("text-align");
			if (textalign != null && textalign.length()>0) {
				styleSheet.put("text-align", textalign);
			}
			String viewnodeWidth = viewNode.attributes.get("width");
			if (viewnodeWidth != null && viewnodeWidth.length()>0) {
				styleSheet.put("width", viewnodeWidth);
			}
			String viewnodeHeight = viewNode.attributes.get("height");
			if (viewnodeHeight != null && viewnodeHeight.length()>0) {
				styleSheet.put("height", viewnodeHeight);
			}
			if (type == 3 || type == 15
					|| type == 14 || type == 23
					|| type == 22 || type == 4
					|| type == 33) {
				String backgroundcolor = viewNode.attributes.get("background-color");
				if (backgroundcolor != null && backgroundcolor.length()>0) {
					styleSheet.put("background-color", backgroundcolor);
				}
				String color = viewNode.attributes.get("color");
				if (color != null && color.length()>0) {
					styleSheet.put("color", color);
				}
				String fontSize = viewNode.attributes.get("font-size");
				if (fontSize != null && fontSize.length()>0) {
					styleSheet.put("font-size", fontSize);
				}
				String textValign = viewNode.attributes.get("text-valign");
				if (textValign != null && textValign.length()>0) {
					styleSheet.put("text-valign", textValign);
				}
				String maxWidth = viewNode.attributes.get("max-width");
				if (maxWidth != null && maxWidth.length()>0) {
					styleSheet.put("max-width", maxWidth);
				}
				String minWidth = viewNode.attributes.get("min-width");
				if (minWidth != null && minWidth.length()>0) {
					styleSheet.put("min-width", minWidth);
				}
				String fillModel = viewNode.attributes.get("background-fillmode");
				if (fillModel != null && fillModel.length()>0) {
					styleSheet.put("background-fillmode", fillModel);
				}
			}
		}
		loadAttrs(elementSource);
		styleSheet.putAll(attrs);
	}

	/**
	 * The flag is mirrored into attribute 222 as "true" or "false". The page is notified only when
	 * the view is visible.
	 */
	public void setDisabled(boolean paramBoolean) {
		this.disabled = paramBoolean;
		AttributeMap attr = this.getAttrs();
		attr.put(Integer.valueOf(222),
				String.valueOf(paramBoolean));
		if (this.visible) {
			notifyPageChange();
		}
	}

	public boolean onKeyEvent(int paramInt, Context paramContext) {
		return false;
	}

	/**
	 * Copies a box from the nearest ancestor of type 3, 14, 15, 22, 23 or 31. Types 3, 22, 23 and
	 * 31 give their paddingBox; 14 and 15 give a BlockView's marginBox. Returns false when result
	 * is null, there is no parent, or no ancestor matches.
	 */
	public boolean fillOffsets(Rect2 result) {
		ViewElement virtualFather = getParentView();
		if(result == null)
			return false;
		if (virtualFather == null)
			return false;
		int j;
		while (virtualFather != null) {

			j = virtualFather.getElementType();

			// Ancestors of other types are skipped; the climb goes on to the next parent.
			if ((j == 3) || (j == 14)
					|| (j == 15) || (j == 22)
					|| (j == 23) ||(j == 31)) {
				
				if (j == 3) {
					result.copyFrom(((BodyView2) virtualFather).paddingBox);
				} else if ((j == 22) || (j == 23)) {
					result.copyFrom(((BaseView) virtualFather).paddingBox);
				} else if(j == 31){
					result.copyFrom(((DialogView) virtualFather).paddingBox);
				}else{
					result.copyFrom(((BlockView)virtualFather).marginBox);
				}

				return true;

			} else {
				virtualFather = virtualFather.getParentView();
			}

		}
		return false;
	}

	/**
	 * Handles "script:popmenu(name)" links by finding the named EmphasisView and toggling it.
	 * Start and end indexes prefer the "('" and "')" pairs. For "script:popmenu('m1')", the start
	 * is 14 + 2 = 16 and the end is at index 18, giving "m1". Without quotes, "script:popmenu(m1)"
	 * also gives "m1".
	 */
	public boolean handlePopMenu(String url,boolean unused) {
		boolean flag = false;
		if (url != null && url.startsWith("script:popmenu(")) {

			// idx1 + 1 skips the quote, and the trailing + 1 skips the parenthesis or the quote
			// after it.
			int idx1 = url.indexOf("('");
			int str3 = (idx1 != -1 ? idx1 + 1 : url.indexOf('(') != -1 ? url
					.indexOf('(') : 0) + 1;

			int val2 = url.indexOf("')") != -1 ? url.indexOf("')", str3)
					: url.indexOf(')') != -1 ? url.indexOf(')', str3) : 0;

			String str1 = url.substring(str3, val2);

			ViewElement block2 = this.getDocument().findElementByName(str1);

			EmphasisView menuView = null;
			HtmlPage doc=this.getDocument();
			if (block2 != null && block2.getSource() != null
					&& block2 instanceof EmphasisView) {
				menuView = (EmphasisView) block2;
			}

			// When the name is not found and the page has a custom rect and a parent element, the
			// lookup is repeated in the parent element's page.
			if (menuView == null && doc.hasCustomRect
					&& doc.parentElement != null) {

				ViewElement p2 = ((ViewElement) doc.parentElement).getDocument().findElementByName(str1);
				if (p2 != null && p2.getSource() != null
						&& p2 instanceof EmphasisView) {
					menuView = (EmphasisView) p2;
				}
			}

			if (menuView != null) {
				// A second call for the menu that is already open hides it and reports the link as
				// handled.
				if (this.getDocument().contextMenu == menuView) {
					menuView.hide();
					flag = true;
				} else {
					Context context = GaeaMain.getAppContext();
					// "normal" mode turns the items into menu markup and dispatches it as a
					// ConfigMessage to handler 0. The item count goes in offsetX and the z index
					// is 5. This happens even with zero items.
					if (menuView.mode.equalsIgnoreCase("normal")) { 
					    int menunum=menuView.items.size();
						String urlTmp =  buildMenuHtml(menuView.items,
								menuView.title);
						ConfigMessage message = new ConfigMessage();
						message.locked = true;
						message.name = urlTmp;
						message.changed = false;
						message.visible = true;
						message.type = 1;
						message.offsetX = menunum;
						message.popupOption = menuView.popupOption;
						AppUtils.layoutPopup(
								message.attributes,
								menunum,
								-1,false,null,this.getDocument());
						if(doc.parentElement!=null){
							message.extra=doc.parentElement;
						}else{
							message.extra = this;
						}
						message.zIndex = 5;
						// Returns whatever the dispatcher reports as the handled state.
						flag =EventDispatcher.getInstance().dispatch(0,
									message, context);
					}else{
					// Other modes show the view in place. "menu" mode anchors it at this view's
					// computeOffset; any other mode centers it.
					if (menuView.items.size() > 0) {
						if (menuView.mode.equalsIgnoreCase("menu")) {
							
							Point3 localPoint = computeOffset();
							menuOffset.x = localPoint.x;
							menuOffset.y = localPoint.y;
              
							menuView.menuOffset = menuOffset;
							menuView.computePosition();
							menuView.layoutMenu();
						}else{
							menuView.layoutCentered();
						}
						
							this.getDocument().contextMenu = menuView;
							menuView.show();
							flag = true;
							
					}else{
						// An empty menu is reported as handled without showing anything.
						flag = true;
					}
					
				}
					
				}
			}
		}
		return flag;
	}

	public void onIntEvent(int paramInt) {
	}

	/**
	 * Replaces class attribute 203 with value and clears both attribute maps so the cascade is
	 * rebuilt from nothing. It then re-binds to the same parent, turns off focusability, which
	 * runs onCleanup, and triggers a relayout through handleViewState. A null or empty value does
	 * nothing.
	 */
	public void reloadWithValue(String value) {
		if (value == null || value.length() <= 0) {
			return;
		}

		AttributeMap attrs1 = this.getAttrs();
		if (attrs1 != null) {
			// Clearing before bindParentView stops styles of the old class from surviving the
			// rebuild.
			if (this.attrs != null) {
				this.attrs.clear();
			}
			if (styleSheet != null) {
				HashMap styleAttr = styleSheet.attrs;
				if (styleAttr != null) {
					styleAttr.clear();
				}
			}

			// Written into the element's own attribute map, so loadAttrs and the ViewManager
			// lookup both see the new class.
			attrs1.put(Integer.valueOf(203), value);
			bindParentView(this.parentView, GaeaMain.getAppContext());
			// setFocusable(false) calls onCleanup.
			this.setFocusable(false);
			ViewState state = new ViewState();
			state.visible = true;
			state.focused = true;
			this.handleViewState(state);
		}
	}

	public int getAlign(int styleType, int i) {
		if (styleType == 0)
			return this.styleSheet.getHorizontalAlign(i);
		else
			return this.styleSheet.getVerticalAlign(i);
	}

	/**
	 * Builds a small page: a title bar using the given title escaped, or a localized prompt when
	 * none is given, then a transparent body with one menuitem per item. A null list gives null.
	 */
	public String buildMenuHtml(ArrayList items, String title) {
		int i;
		String htmlStr = null;
		if (items != null) {
			String titleStr = ThemeManager.localizeText(
					"exmobi_pleaseselect", GaeaMain.getAppContext());
			if(title != null && title.length()>0)
				titleStr = AppUtils.escapeXml(title);
			HtmlPage doc = getDocument();
			StringBuilder localStringBuilder = new StringBuilder(200);
			localStringBuilder.append("<html>\r\n");
			localStringBuilder.append("<head>\r\n");
			// The page token becomes the base href so that relative links in the menu resolve
			// against the current page.
			localStringBuilder.append("<base href=\"").append(doc.pageToken)
					.append("\" />");
			localStringBuilder.append("<title show=\"false\" />\r\n");
			localStringBuilder.append("</head>\r\n");
			localStringBuilder
					.append("<header style=\"background-color:transparent;margin:0;padding:0;\">\r\n")
					.append("<poppagetitlebar >")
					.append(titleStr)
					.append("</poppagetitlebar>\r\n")
					.append("</header>\r\n");
			localStringBuilder
					.append("<body style=\"background-color:transparent;margin:0;padding:0;\" >");
			for (i = 0; i < items.size(); ++i) {
				localStringBuilder = appendMenuItem(
						(MenuItem) items.get(i), localStringBuilder);
			}
			localStringBuilder.append("</body>\r\n");
			localStringBuilder.append("</html>");
			htmlStr = localStringBuilder.toString();
		}
		return htmlStr;
	}

	public void onAttach() {
	}

	public void onStop() {
	}

	/**
	 * Compares only against the menu's width and height, so any coordinate at or below them,
	 * negatives included, counts as inside.
	 */
	public boolean isOutOfBounds(int x, int y) {
		return (x > menuOffset.width) || (y > menuOffset.height);
	}

	/**
	 * Requires flag bit 0x1 and an enabled view. It first deselects the current active dialog,
	 * then makes this view the selected active dialog or clears the slot. Returns true when the
	 * change was allowed.
	 */
	public boolean setTouchable(boolean flag) {
		if (!((this.flags&0x1)!= 0) || this.disabled)
			return false;
			
		HtmlPage doc = this.getDocument();
		ViewElement view = doc.activeDialog;
		if (view != null) {
			view.selectedFlag = false;
		}
		if (flag) {
			this.selectedFlag = true;
			doc.activeDialog = this;
		} else {
			if (doc.activeDialog != null) {
				doc.activeDialog.selectedFlag = false;
			}
			doc.activeDialog = null;
		}
		return true;
	}

	public void onDetach() {
	}

	/** A tap that a container passes down; a view without children takes it as a release. */
	public boolean handleTap(CanvasUpdateMessage event) {
		return onCanvasUpdate(event);
	}

	/** A raw pointer event a container passes down; a view without children takes none. */
	public boolean handlePointer(PointerEvent event) {
		return false;
	}

	/**
	 * Drops the view's children; true when the page's active dialog went with them. A view
	 * without children only reports whether it is the active dialog itself.
	 */
	public boolean hasChildren() {
		HtmlPage doc = getDocument();
		return doc != null && doc.activeDialog == this;
	}

	/** Reads the view's style again. */
	public void refreshStyle() {
		applyStyle();
	}

	/** Hands the arguments of a script event on to the views below; a leaf view has none. */
	public void setFunctionArgs(String event, ArrayList args) {
	}

	/** Reads the view's box again from its style; a view without a box of its own has none. */
	public void updateLayout() {
	}

	/** The value the view holds, kept with the page's data. */
	public String getValue() {
		return value;
	}

	public void setValue(String text) {
		value = text;
	}

	/** The kind of value held: the type attribute, else the tag name. */
	public String getDataType() {
		return getAttrs().getString(204, getTagName());
	}

	/**
	 * Sends the page number as an IntMessage to handler 0.
	 */
	public void openPage(int pageNo, Context context) {
		IntMessage message = new IntMessage();
		message.value = pageNo;
		EventDispatcher.getInstance().dispatch(0, message,
				context);
	}

	public void onPause() {
	}

	public void onTimer(int nTimerID) {

	}

	public void setShown(boolean flag) {
		this.visible = flag;
	}

	public boolean isEditable() {
		return false;
	}

	public void onText(String text) {

	}

	/**
	 * For containers, recurses into children. With flag true it returns the first child's answer,
	 * so only child 0 is visited. With flag false every child is visited and false is returned.
	 * Leaves return false.
	 */
	public boolean propagateFocus(boolean flag) {
		if (TagIds.isContainer(this.getElementType())) {
			BlockView tempBlockView = (BlockView) this;
			int count = tempBlockView.getChildCount();
			for (int i = 0; i < count; ++i) {
				ViewElement ele = tempBlockView.getChild(i);
				boolean result = ele.propagateFocus(flag);
				// The return sits inside the loop, so with flag true later children are never
				// reached.
				if (flag)
					return result;
			}
		}
		return false;
	}

	public String getGroupName() {
		return groupKey;
	}

	/**
	 * Turning focus off also runs onCleanup, which subclasses can use to drop editing state.
	 */
	public void setFocusable(boolean isFocusable) {
		this.focusable = isFocusable;
		if (!isFocusable) {
			this.onCleanup();
		}
	}

	/**
	 * A null rect is passed with the flag to GaeaMain.sendMessage, and lastUpdateTime is stamped
	 * as in notifyPageChange.
	 */
	public void refreshPage(boolean bool) {
		lastUpdateTime = System.currentTimeMillis();
		GaeaMain.getInstance().sendMessage((Rect2) null,
				bool);
	}

	public boolean isHidden() {
		return hidden;
	}

	/**
	 * Starts from the screen height, less the global header height when the page auto-sizes. It
	 * subtracts the fixedHeight of each root child with type 14, and of type 15 unless the
	 * argument is true. For example, 1920 - 100 - 120 - 150 = 1550, or 1700 when the argument is
	 * true. Without a page it returns 0.
	 */
	public int computeHeight(boolean result) {

		int heightLeft;

		HtmlPage page = getDocument();

		if (page != null) {
			heightLeft = AppUtils.getScreenHeight();
			if (page.isAutoSize) {
				heightLeft -= GlobalConfig.getInstance()
						.headerHeight;
			}

			BlockView doc = (BlockView) page.getRootView();
			int size = doc.getChildCount();
			for (int i = 0; i < size; i++) {

				ViewElement ele = doc.getChild(i);
				int type = ele.getElementType();
				if (type == 14) {
					heightLeft -= ele.fixedHeight;
				} else if (type == 15 && !result) {
					heightLeft -= ele.fixedHeight;
				}

			}
		} else {
			heightLeft = 0;
		}
		return heightLeft;
	}

	public String buildLinkUrl(String url, String urlType) {
		String attrUrlType;
		if (urlType == null) {
			attrUrlType = "useparenttype";
		} else {
			attrUrlType = urlType;
		}
		if ((url != null)
				&& (url.length() > 0)
				&& ((url.startsWith("http://")) || (url.startsWith("https://")) || (url
						.startsWith("ftp://")))) {
			if ((!attrUrlType.equalsIgnoreCase("preview"))
					&& (!attrUrlType.equalsIgnoreCase("download"))
					&& (!attrUrlType.equalsIgnoreCase("openfile"))
					&& (!attrUrlType.equalsIgnoreCase("signature"))
					&& (!attrUrlType.equalsIgnoreCase("signpreview"))) {
				if (attrUrlType.startsWith("signature")) {
					HtmlPage doc = this.getDocument();
					int start = attrUrlType.indexOf('(');

					if (start > 0) {
						doc.signatureName = attrUrlType.substring(start + 1,
								attrUrlType.length() - 1);
						attrUrlType = attrUrlType.substring(0, start);
					} else {
						doc.signatureName = "";
					}
					url = attrUrlType + ":" + url;
				} else if ((attrUrlType.equalsIgnoreCase("useparenttype"))) {
					// "useparenttype" reads the element's own attribute 287 and applies the same
					// prefix rules. Any other value leaves the url unprefixed.
					attrUrlType = this.getAttrs().getString(287, "");
					if ((attrUrlType.equalsIgnoreCase("preview"))
							|| (attrUrlType.equalsIgnoreCase("download"))
							|| (attrUrlType.equalsIgnoreCase("openfile"))
							|| (attrUrlType.equalsIgnoreCase("signature"))
							|| (attrUrlType.equalsIgnoreCase("signpreview"))) {
						url = attrUrlType + ":" + url;

					} else if (attrUrlType.startsWith("signature")) {
						HtmlPage doc = this.getDocument();
						int start = attrUrlType.indexOf('(');
						if (start > 0) {
							doc.signatureName = attrUrlType.substring(
									start + 1, attrUrlType.length() - 1);
							attrUrlType = attrUrlType.substring(0, start);
						} else {
							doc.signatureName = "";
						}
						url = attrUrlType + ":" + url;

					}
				}
			} else {
				// Reached for the five exact file-style types passed in directly.
				url = attrUrlType + ":" + url;
			}
			url = resolveUrl(url);
		} else {
			url = resolveUrl(url);
		}
		return url;
	}

	public void onCheckedChanged(boolean checked) {
	}

	/**
	 * Reads back what registerById stored, or returns null without a page or cache.
	 */
	public ViewElement findByIndex(int index) {
		HtmlPage doc = getDocument();
		return doc != null && doc.layoutCache != null ? (ViewElement) doc.layoutCache.get(Integer.valueOf(index)) : null;
	}

	public String getDisplayText() {
		return "";
	}

	public String getTagName() {
		return TagIds.getTagName(getElementType());
	}

	public void setElementKind(int kind) {
		this.elementKind = kind;
	}

	public String getSourceText() {
		return elementSource != null ? elementSource.toHtml() : "";
	}

	public String getDescription() {
		return null;
	}

	/**
	 * A view needs a redraw while a quick tap is being reported, or while it has focus and no
	 * enclosing container is scrolling or flinging.
	 */
	public boolean needsRefresh() {
		if (refreshPending) {
			return true;
		} else if (!isInTopLevelNavigation() && !isInNavigation() && focusFlag) {
			return true;
		} else {
			return false;
		}
	}

	public void onCleanup() {
	}

	public void onResume() {
	}

	/**
	 * Clears the attribute map and the style sheet, and releases the source element's children
	 * before dropping the source. Afterward getAttrs returns fresh empty maps and getDocument
	 * falls back to ownerDoc. isEnabledForInput and isSelectable then treat the view as shown.
	 */
	public void release() {

		if (attrs != null) {
			attrs.clear();
			attrs = null;
		}

		if (styleSheet != null) {
			styleSheet.release();
			styleSheet = null;
		}

		// Each child HtmlElement is released before the list is cleared and set to null.
		if (elementSource != null) {
			if ((elementSource.children != null)
					&& (elementSource.children.isEmpty() != true)) {
				for (int i = 0; i < elementSource.children.size(); i++) {
					((HtmlElement) elementSource.children.get(i)).release();
				}
				elementSource.children.clear();
				elementSource.children = null;

			}
			elementSource = null;

		}
		pointPosition = null;
		parentView = null;
		contentOffset = null;
		font = null;
		styleHolder = null;
	}

	public boolean isDisabled() {
		return this.disabled;
	}

	public void onReset() {
	}

	@Override
	public void stopTimer(int nTimerID) {
	}

	/**
	 * First calls isHttpUrl, which sets urlType. A url that is not used as-is gets the prefix
	 * "urlType:", and "name@" is added for downloads with a remembered file name. Otherwise
	 * "open:" urls are resolved against the app and page token, known schemes pass unchanged,
	 * theme and system image paths are mapped, and other relative paths are resolved. Null or
	 * empty gives "".
	 */
	public String resolveUrl(String urlStr) {
		if ((urlStr != null) && (urlStr.length() > 0)) {
			HtmlPage doc = this.getDocument();

			if (!isHttpUrl(urlStr)) {
				StringBuffer localStringBuffer1 = new StringBuffer();
				localStringBuffer1.append(this.urlType).append(":");
				if ((this.urlType.equalsIgnoreCase("download"))
						&& !"".equals(this.lastDownloadName.trim())) {
					localStringBuffer1.append(this.lastDownloadName.trim())
							.append('@');
				}

				urlStr = localStringBuffer1.append(urlStr).toString();

			} else {
				String appName = "";
				String preroot = "";
				if (doc != null) {

					appName = doc.appId != null ? doc.appId : "";
					preroot = doc.pageToken != null ? doc.pageToken : "";

				}
				// The page must be reachable here, since its push identifier is read.
				if (urlStr.startsWith("open:"))
					urlStr = "open:"
							+ AppUtils.resolveUrl(appName,
									urlStr.substring(5), preroot,
									doc.pushIdentifier);
				else {

					// With file name "a.txt" in attribute 357, "download@x" becomes
					// "download:a.txt@download@x" and is returned at once. Without a name, it
					// passes as a known scheme.
					if (urlStr
							.startsWith("download@")) {
						this.lastDownloadName = getAttrs().getString(357, "");
						if (this.lastDownloadName.length() > 0) {
							StringBuffer localStringBuffer1 = new StringBuffer();
							localStringBuffer1.append("download").append(":");
							localStringBuffer1.append(this.lastDownloadName
									.trim()).append('@');
							urlStr = localStringBuffer1.append(urlStr)
									.toString();
							return urlStr;
						}
					}
					// Each url starting with one of these prefixes is returned as it is.
					if ((!(urlStr.startsWith("http://")))
							&& (!(urlStr.startsWith("https://")))
							&& (!(urlStr.startsWith("script:")))
							&& (!(urlStr.startsWith("sendsms:")))
							&& (!(urlStr.startsWith("tel:")))
							&& (!(urlStr.startsWith("cache@")))
							&& (!(urlStr.startsWith("imgdata:")))
							&& (!(urlStr.startsWith("browser:")))
							&& (!(urlStr
									.startsWith("download@")))
							&& (!(urlStr.startsWith("disk:")))
							&& (!(urlStr.startsWith("ftp://")))
							&& (!(urlStr.startsWith("sftp://")))
							&& (!(urlStr.startsWith("scp:")))
							&& (!(urlStr.startsWith("datasource://")))
							&& (!(urlStr.startsWith("exe:")))
							&& (!(urlStr.startsWith("preview:")))
							&& (!(urlStr.startsWith("download:")))
							&& (!(urlStr.startsWith("openfile:")))
							&& (!(urlStr.startsWith("signature")))
							&& (!(urlStr.startsWith("signpreview:")))
							&& (!(urlStr.startsWith("directurl:")))) {
						// Theme urls are resolved with the app id and, when there is one, the
						// parent page's token.
						if ((urlStr.startsWith("theme:"))) {
							String rect = null;
							if (doc.parentPage != null) {
								rect = doc.parentPage.pageToken;
							}
							urlStr = AppUtils.resolveThemeUrl(urlStr, doc.appId,
									rect);
						} else if ((urlStr.indexOf("(") > 0)
								&& (urlStr.indexOf(")") > 0)
								&& (!(urlStr.startsWith("res:")))
								&& (!(urlStr.startsWith("sys:")))
								&& (!(urlStr.startsWith("file:")))
								&& (!(urlStr.startsWith("file:SD")))) {
							// Other text with "(" after the first character and a ")", outside
							// res:, sys: and file:, is returned untouched.
							return urlStr;
						}
						else if ((urlStr.startsWith("sys:res\\img"))
								|| (urlStr.startsWith("sys:res/img"))
								|| (urlStr.startsWith("sys:res/image"))
								|| (urlStr.startsWith("sys:res\\image"))) {
							// Backslashes become slashes, and only the file name is kept. For
							// example, "sys:res\img\a.png" gives "./image/a.png".
							urlStr = urlStr.replace("\\", "/");
							int i = urlStr.lastIndexOf("/");
							StringBuffer localStringBuffer1 = new StringBuffer();
							if (i > 0) {
								urlStr = localStringBuffer1.append("./image/").append(
										urlStr.substring(i + 1)).toString();
							}
						} else {
							// A relative path is resolved against the app and page token.
							urlStr = AppUtils.resolveUrl(appName, urlStr,
									preroot, doc.pushIdentifier);
							// isHttpUrl runs again on the resolved url and sets urlType anew. A
							// file-style type then prefixes the result.
							if (!isHttpUrl(urlStr)) {
								StringBuffer localStringBuffer1 = new StringBuffer();
								localStringBuffer1.append(this.urlType).append(
										":").append(urlStr);
								urlStr = localStringBuffer1.toString();
							}
						}

					}
				}
			}
		} else {
			urlStr = "";
		}

		return urlStr;
	}

	// Returns true when the url is used as it is; otherwise urlType holds its prefix.
	public boolean isHttpUrl(String url) {
		boolean isHttp = false;
		if ((url != null)
				&& (url.length() > 0)
				&& ((url.startsWith("http://")) || (url.startsWith("https://")) || (url
						.startsWith("ftp://")))) {
			// Attribute 287 is read on every call. Only http, https and ftp urls can return false.
			this.urlType = this.getAttrs().getString(287, "");
			if (this.urlType.equalsIgnoreCase("download")) {
				this.lastDownloadName = this.getAttrs().getString(357, "");
			}
			// The five exact file-style types return false and leave urlType set to that type for
			// resolveUrl to use as the prefix.
			if ((!this.urlType.equalsIgnoreCase("download"))
					&& (!this.urlType.equalsIgnoreCase("preview"))
					&& (!this.urlType.equalsIgnoreCase("openfile"))
					&& (!this.urlType.equalsIgnoreCase("signature"))
					&& (!this.urlType.equalsIgnoreCase("signpreview"))) {
				// "signature(n)" stores n in the page's signatureName and cuts urlType down to
				// "signature", still returning false.
				if (this.urlType.startsWith("signature")) {
					HtmlPage doc = getDocument();
					int start = this.urlType.indexOf('(');
					if (start > 0) {
						doc.signatureName = this.urlType.substring(start + 1,
								this.urlType.length() - 1);
						this.urlType = this.urlType.substring(0, start);
					} else {
						doc.signatureName = "";
					}
				} else {
					// Any other type is replaced with "normal", and the url is used as it is.
					this.urlType = "normal";
					isHttp = true;
				}
			}
		} else {
			// Urls without those schemes always count as used as-is, with urlType "normal".
			this.urlType = "normal";
			isHttp = true;
		}
		return isHttp;
	}

	/**
	 * Works like handlePopMenu, with two differences. An empty menu is reported as handled before
	 * any mode is checked, so "normal" mode dispatches only when there are items. "menu" mode is
	 * anchored at the zero emptyPoint rather than at this view's offset.
	 */
	public boolean handlePopMenuLink(String url) {
		boolean isHandled = false;
		if (url != null && url.startsWith("script:popmenu(")) {

			int idx1 = url.indexOf("('");
			int str3 = (idx1 != -1 ? idx1 + 1 : url.indexOf('(') != -1 ? url
					.indexOf('(') : 0) + 1;

			int val2 = url.indexOf("')") != -1 ? url.indexOf("')", str3)
					: url.indexOf(')') != -1 ? url.indexOf(')', str3) : 0;

			String str1 = url.substring(str3, val2);

			ViewElement block2 = this.getDocument().findElementByName(str1);

			EmphasisView menuView = null;
			HtmlPage doc=this.getDocument();
			if (block2 != null && block2.getSource() != null
					&& block2 instanceof EmphasisView) {
				menuView = (EmphasisView) block2;
			}

			if (menuView == null && doc.hasCustomRect
					&& doc.parentElement != null) {

				ViewElement p2 = ((ViewElement) doc.parentElement).getDocument().findElementByName(str1);
				if (p2 != null && p2.getSource() != null
						&& p2 instanceof EmphasisView) {
					menuView = (EmphasisView) p2;
				}
			}

			if (menuView != null) {
				if (this.getDocument().contextMenu == menuView) {
					menuView.hide();
					isHandled = true;
				} else {
					// With no items, nothing is shown or dispatched, yet the link still counts as
					// handled.
					if (menuView.items.size() > 0) {
						Context context = GaeaMain.getAppContext();
						if (menuView.mode.equalsIgnoreCase("normal")) { 
					
							int menunum=menuView.items.size();
							String urlTmp =  buildMenuHtml(menuView.items,
									menuView.title);
							ConfigMessage message = new ConfigMessage();
							message.locked = true;
							message.name = urlTmp;
							message.changed = false;
							message.visible = true;
							message.type = 1;
							message.offsetX = menunum;
							message.popupOption = menuView.popupOption;
							AppUtils.layoutPopup(
									message.attributes,
									menunum,
									-1,false,null,this.getDocument());
							
							if(doc.parentElement!=null){
								message.extra=doc.parentElement;
							}else{
								message.extra = this;
							}
							message.zIndex = 5;
							isHandled =EventDispatcher.getInstance().dispatch(0,
										message, context);
						}else{
							if (menuView.mode.equalsIgnoreCase("menu")) {
								// The shared emptyPoint is given as the anchor, so the menu view
								// keeps a reference to this view's zero rectangle.
								menuView.menuOffset = emptyPoint;
								menuView.computePosition();
								menuView.layoutMenu();
							}else{
								menuView.layoutCentered();
							}
							
								this.getDocument().contextMenu = menuView;
								menuView.show();
								isHandled = true;
								
						}
					}else{
						isHandled = true;
					}
				}
			}
		}
		return isHandled;
	}

	/**
	 * Parses the target text into popupTimeout and writes its normalized text form back into
	 * attribute 608. A null text is treated as "".
	 */
	public void setActionText(String titleText) {
		if (titleText == null)
			titleText = "";

		this.popupTimeout = AppUtils.parseTarget(titleText);
		titleText = AppUtils.targetToString(this.popupTimeout);
		this.getAttrs().put(
				Integer.valueOf(608), titleText);
	}

	/**
	 * Returns attribute 203, the same attribute loadAttrs and the ViewManager lookup use as the
	 * class.
	 */
	public String getTitle() {
		AttributeMap attrMap = this.getAttrs();
		return attrMap != null ? attrMap.getString(203, "") : "";
	}

	/**
	 * Stores the raw url in attribute 607 and keeps its resolved form in popMenuCall. Resolving
	 * also sets urlType through isHttpUrl.
	 */
	public void setUrl(String url) {
		if (url == null)
			url = "";
		this.getAttrs().put(
				Integer.valueOf(607), url);
		this.popMenuCall = this.resolveUrl(url);
	}

	/**
	 * Null or empty counts as numeric. Otherwise the text must be an optional sign, digits, an
	 * optional dot, then optional digits: "-12.5" and "12." match, while ".5" and "1e3" do not.
	 */
	public boolean isNumeric(String str) {
		if (str == null || str.length() == 0) {
			return true;
		}
		boolean isOK = false;
		String regex = "^[+-]?\\d+\\.?\\d*$";
		isOK = str.matches(regex);
		return isOK;
	}

	/**
	 * Copies link, target, id, name and value attributes into fields. The raw url read from 607 is
	 * replaced by setUrl's resolved form, and a missing target defaults to "_blank".
	 */
	public void loadAttributes() {
		cachedStyle = this.getAttrs();
		this.popMenuCall = cachedStyle.getString(607, "");
		this.setUrl(this.popMenuCall);
		this.setActionText(cachedStyle.getString(608, "_blank"));
		this.groupKey = cachedStyle.getString(228, "");
		this.name = cachedStyle.getString(200, "");
		this.value = cachedStyle.getString(201, "");
	}
}
