/*
 * Draws a title bar with a left button, a right button and a center area, and turns touches and
 * the menu and back keys into link openings. Construction runs initTitleBar for theme sizes,
 * colors and icon specs, then loadTitleBarItems for the element's texts, flags and button
 * drawables, which ends by routing keys through applyMenuTargets. attachToParent refines sizes and
 * colors from the style sheet and builds the three text styles, onLayout fixes the height, and
 * onDraw lays out the areas on every draw. A press in onCanvas marks a button pressed, and the
 * release in onCanvasUpdate clears it and follows that button's link.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;
import android.view.KeyEvent;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.ViewNode;

public class TitleBarView extends ViewElement {
	private IconState overlayIcon;
	private int bgColor;
	private int centerTextColor;
	public String centerText;
	/**
	 * leftWidth, centerWidth and rightWidth hold font sizes: each one is passed as the size to
	 * obtainFontSpec in attachToParent.
	 */
	private int centerWidth;
	private TextSize centerTextStyle;
	private int leftWidth;
	private int leftTextColor;
	public String leftText;
	private TextSize leftTextStyle;
	private int rightTextColor;
	public String rightText;
	private int rightWidth;
	private TextSize rightTextStyle;
	private IconState backIcon;
	private IconState okIcon;
	/**
	 * Size of each button area; it starts at dp(64) by dp(32), and onLayout shrinks it to the
	 * header height and keeps the change.
	 */
	private Point3 contentBounds;
	/**
	 * Set by a press inside a button area and cleared on release; while it is set, onDraw shows
	 * that button's click icon.
	 */
	private boolean leftPressed;
	private boolean rightPressed;
	private IconState okClickIcon;
	private IconState backClickIcon;	
	/**
	 * Holds "menu", "back" or null, as set by applyMenuTargets; onKeyEvent reads these to route
	 * hardware keys.
	 */
	private String leftKeyAction;
	private String rightKeyAction;
	public boolean leftHidden;
	public boolean rightHidden;
	/**
	 * Boxes the button icons are drawn in; the areas below are the larger touch zones, so a touch
	 * anywhere in an area counts, even outside the icon.
	 */
	private Rect2 leftBox;
	private Rect2 rightBox;
	private Rect2 leftArea;
	private Rect2 rightArea;
	private Rect2 centerArea;
	/**
	 * Gap in pixels, dp(4), between the bar's edges, the button areas and the center area.
	 */
	int padding;
	/**
	 * When set, onDraw hides the right button for good by setting rightHidden.
	 */
	public boolean fullscreen;
	public TitleBarView(HtmlElement element) {
		super(element);
		this.leftBox = new Rect2();
		this.rightBox = new Rect2();
		this.centerText = "";
		this.rightText = "";
		this.leftText = "";
		this.contentBounds = new Point3(AppUtils.dp(64), AppUtils.dp(32));
		this.leftPressed = false;
		this.rightPressed = false;
		this.leftHidden = false;
		this.rightHidden = false;
		this.fullscreen = false;
		this.menuOffset = new Rect2();
		this.leftArea = new Rect2();
		this.rightArea = new Rect2();
		this.centerArea = new Rect2();
		this.padding = AppUtils.dp(4);
		// Order matters: initTitleBar may create the icon states from the theme node, and
		// loadTitleBarItems reuses any it finds before fetching their drawables.
		this.initTitleBar();
		this.loadTitleBarItems();
	}

	private void initTitleBar() {
		HtmlPage page = this.getDocument();
		int viewId = ViewManager.getInstance().getViewId(this);
		// Page type 15 always looks up view 116, whatever id the view manager gives.
		if(page.pageType == 15) {
			viewId = 116;
		}

		int scale = AppUtils.scaledFontSize(1.0, this.isFormMode());
		String value = this.getAttrs().getString(203, "");
		// The node is found by view id, the page's app id and the element's attribute 203.
		ViewNode node = ViewManager.getInstance().findNode(viewId, page.appId, value);
		// Without a matching view node the text sizes are the base size, the texts and the
		// background white, and the icons stay null until loadTitleBarItems creates them.
		this.leftWidth = this.centerWidth = this.rightWidth = scale;
		this.centerTextColor = this.leftTextColor = this.rightTextColor = this.bgColor = 0xFFFFFFFF;
		if(node != null) {
			this.leftWidth = node.attributes.getLeftWidth(scale, this.isFormMode());
			this.centerWidth = node.attributes.getCenterWidth(scale, this.isFormMode());
			this.rightWidth = node.attributes.getRightWidth(scale, this.isFormMode());
			this.centerTextColor = node.attributes.getCenterColor(0xFFFFFFFF, false);
			this.leftTextColor = node.attributes.getLeftColor(0xFFFFFFFF, false);
			this.rightTextColor = node.attributes.getRightColor(0xFFFFFFFF, false);
			this.bgColor = node.attributes.getBackgroundColor(0xFFFFFFFF, true);
			value = node.attributes.getOverlayIcon();
			this.overlayIcon = new IconState();
			// Only icon specs are loaded here, with no drawable fetched; loadTitleBarItems fetches
			// the button drawables and refreshOverlay fetches the overlay's.
			AppUtils.loadIcon(value, this.overlayIcon, this, SystemImage.SYSTEM_TITLEBAR_OVERLAY);
			value = node.attributes.getBackIcon();
			this.backIcon = new IconState();
			AppUtils.loadIcon(value, this.backIcon, this, SystemImage.SYSTEM_TITLEBAR_BACK);
			value = node.attributes.getBackClickIcon();
			this.backClickIcon = new IconState();
			AppUtils.loadIcon(value, this.backClickIcon, this, SystemImage.SYSTEM_TITLEBAR_BACK_CLICK);
			value = node.attributes.getOkIcon();
			this.okIcon = new IconState();
			AppUtils.loadIcon(value, this.okIcon, this, SystemImage.SYSTEM_TITLEBAR_OK);
			value = node.attributes.getOkClickIcon();
			this.okClickIcon = new IconState();
			AppUtils.loadIcon(value, this.okClickIcon, this, SystemImage.SYSTEM_TITLEBAR_OK_CLICK);
		}
		
		// -1 has the same bits as 0xFFFFFFFF, so for view 116 the center text color is forced back
		// to the default, ignoring the node's value.
		if(viewId == 116) {
			this.centerTextColor = -1;
		}
	}

	/**
	 * Runs on the first draw. It re-reads the background color from the style sheet, with the
	 * theme color as fallback, then reloads the overlay icon and fetches its drawable.
	 */
	private void refreshOverlay() {
		this.bgColor = styleSheet.getBackgroundColor(this.bgColor, true);
		String overlayName = styleSheet.getOverlayImage();
		SystemImageCache cache = GaeaMain.screenHolder;
		if(this.overlayIcon == null) {
			this.overlayIcon = new IconState();
		}

		AppUtils.loadIcon(overlayName, this.overlayIcon, this, SystemImage.SYSTEM_TITLEBAR_OVERLAY);
		// The system image stands in when no image is named; the path is loaded unless the spec
		// is none.
		if(this.overlayIcon.isSystem) {
			this.overlayIcon.drawable = cache.getSystemImage(this.overlayIcon.systemPath, HtmlPage.getGlobalCounter());
		}else if(!this.overlayIcon.isNone) {
			this.overlayIcon.drawable = cache.getCustomImage2(this.overlayIcon.path, HtmlPage.getGlobalCounter());
		}
	}

	/**
	 * Attribute 273 holds the left link's target, which AppUtils.parseTarget parses when the link
	 * is opened.
	 */
	private String loadLeftKeyName() {
		return this.getAttrs().getString(273, "");
	}

	private String loadRightKeyName() {
		return this.getAttrs().getString(283, "");
	}

	/**
	 * Follows the left link from attribute 272, and an empty link does nothing. Otherwise the
	 * built URL goes first to handlePopMenuLink, and only when that declines is an action built
	 * and opened on the page with the app context.
	 */
	private void onLeftKeyPressed() {
		String link = this.getLeftKeyName();
		if(link != null && link.length() > 0) {
			link = this.buildLinkUrl(link, new String());
			HtmlPage page = this.getDocument();
			if(!this.handlePopMenuLink(link)) {
				HtmlAction action = this.buildUrlItem(link, "", "", AppUtils.parseTarget(this.loadLeftKeyName()));
				if(action != null) {
					Context context = GaeaMain.getAppContext();
					page.openLink(action, this, false, context);
				}
			}
		}
	}

	/**
	 * Mirror of onLeftKeyPressed for the right button, using attributes 282 and 283.
	 */
	private void onRightKeyPressed() {
		String link = this.getRightKeyName();
		if(link != null && link.length() > 0) {
			link = this.buildLinkUrl(link, "");
			HtmlPage page = this.getDocument();
			if(!this.handlePopMenuLink(link)) {
				HtmlAction action = this.buildUrlItem(link, "", "", AppUtils.parseTarget(this.loadRightKeyName()));
				if(action != null) {
					Context context = GaeaMain.getAppContext();
					page.openLink(action, this, false, context);
				}
			}
		}
	}

	/**
	 * Re-caches the element's attributes and reads the texts and hidden flags. Then, for each of
	 * the four button icons, it creates the state if initTitleBar did not, reloads its spec and
	 * fetches its drawable from the system or custom image cache.
	 */
	private void loadTitleBarItems() {
		this.cachedStyle = this.getAttrs();
		this.groupKey = this.cachedStyle.getString(228, "");
		this.name = this.cachedStyle.getString(200, "");
		this.leftText = this.cachedStyle.getString(382, "");
		this.centerText = this.cachedStyle.getString(233, "");
		this.rightText = this.cachedStyle.getString(647, "");
		this.leftHidden = this.cachedStyle.getBoolean(656, false);
		this.rightHidden = this.cachedStyle.getBoolean(657, false);
		SystemImageCache cache = GaeaMain.screenHolder;
		String iconName = this.cachedStyle.getString(258, "");
		if(this.backIcon == null) {
			this.backIcon = new IconState();
		}

		AppUtils.loadIcon(iconName, this.backIcon, this, SystemImage.SYSTEM_TITLEBAR_BACK);
		if(this.backIcon.isSystem) {
			this.backIcon.drawable = cache.getSystemImage(this.backIcon.systemPath, HtmlPage.getGlobalCounter());
		}else{
			this.backIcon.drawable = cache.getCustomImage2(this.backIcon.path, HtmlPage.getGlobalCounter());
		}

		this.backIcon.clearPath();
		iconName = this.cachedStyle.getString(279, "");
		if(this.backClickIcon == null) {
			this.backClickIcon = new IconState();
		}

		AppUtils.loadIcon(iconName, this.backClickIcon, this, SystemImage.SYSTEM_TITLEBAR_BACK_CLICK);
		if(this.backClickIcon.isSystem) {
			this.backClickIcon.drawable = cache.getSystemImage(this.backClickIcon.systemPath, HtmlPage.getGlobalCounter());
		}else{
			this.backClickIcon.drawable = cache.getCustomImage2(this.backClickIcon.path, HtmlPage.getGlobalCounter());
		}

		iconName = this.cachedStyle.getString(277, "");
		if(this.okIcon == null) {
			this.okIcon = new IconState();
		}

		AppUtils.loadIcon(iconName, this.okIcon, this, SystemImage.SYSTEM_TITLEBAR_OK);
		if(this.okIcon.isSystem) {
			this.okIcon.drawable = cache.getSystemImage(this.okIcon.systemPath, HtmlPage.getGlobalCounter());
		}else{
			this.okIcon.drawable = cache.getCustomImage2(this.okIcon.path, HtmlPage.getGlobalCounter());
		}

		this.okIcon.clearPath();
		iconName = this.cachedStyle.getString(278, "");
		if(this.okClickIcon == null) {
			this.okClickIcon = new IconState();
		}

		AppUtils.loadIcon(iconName, this.okClickIcon, this, SystemImage.SYSTEM_TITLEBAR_OK_CLICK);
		if(this.okClickIcon.isSystem) {
			this.okClickIcon.drawable = cache.getSystemImage(this.okClickIcon.systemPath, HtmlPage.getGlobalCounter());
		}else{
			this.okClickIcon.drawable = cache.getCustomImage2(this.okClickIcon.path, HtmlPage.getGlobalCounter());
		}

		// applyMenuTargets reads cachedStyle, so this call must come after cachedStyle is set
		// above.
		this.applyMenuTargets();
	}

	/**
	 * Returns the center font's textSize, or 0 before attachToParent has built the style; the
	 * other two width getters work the same way.
	 */
	public int getCenterTextWidth() {
		return this.centerTextStyle == null ? 0 : this.centerTextStyle.textSize;
	}

	/**
	 * which 0 gives leftOffset and 1 gives fixedHeight, both set by onLayout; any other value
	 * gives 0.
	 */
	@Override
	public int resolveIntValue(int which, Context context) {
		int value = 0;
		switch(which) {
		case 0: {
			value = this.leftOffset;
		}
			break;
		case 1: {
			value = this.fixedHeight;
		}
			break;
		default:
			break;
		}
		
		return value;
	}
	
	/**
	 * Sets fixedHeight to the largest of the header height, the three text heights and the button
	 * area height.
	 */
	@Override
	public void onLayout(int left, int top, int right, int bottom,
			Context context) {
		// leftOffset holds the bar's width, the screen's, and is returned by resolveIntValue(0).
		this.leftOffset = AppUtils.getDefaultWidth();
		int height = GlobalConfig.getInstance().headerHeight;
		// A button area taller than the header is rescaled by widthForHeight to the header height;
		// since contentBounds keeps the change, later layouts start from the reduced size.
		if(this.contentBounds.y > height) {
			this.contentBounds.x = AppUtils.widthForHeight(this.contentBounds.x, this.contentBounds.y, height);
			this.contentBounds.y = height;
		}

		height = Math.max(AppUtils.getTextHeight(this.leftTextStyle), height);
		int textHeight = Math.max(AppUtils.getTextHeight(this.centerTextStyle), AppUtils.getTextHeight(this.rightTextStyle));
		this.fixedHeight = Math.max(Math.max(height, this.contentBounds.y), textHeight);
	}

	/**
	 * Recomputes the button areas, icon boxes and center area from the given rect on every draw,
	 * then paints the background, the overlay, the texts and the button icons.
	 */
	@Override
	public void onDraw(Painter painter, Rect2 rect, Context context, SettingsHolder settings) {
		// menuOffset keeps the drawn rect, so the touch handlers can map bar-relative points into
		// the same space as the areas computed below.
		this.menuOffset.copyFrom(rect);
		// Uses focusable as a first-draw flag: while it is false the overlay is refreshed, and
		// then it is set so later draws skip this.
		if(!this.focusable) {
			this.refreshOverlay();
			this.focusable = true;
		}

		if(this.fullscreen) {
			this.rightHidden = true;
		}

		this.leftArea.width = this.contentBounds.x;
		this.leftArea.height = this.contentBounds.y;
		this.leftArea.x = rect.x + this.padding;
		// Centers the area vertically, or top-aligns it when it is taller than the bar: with
		// height 48 and an area of 32, y is rect.y + 8.
		this.leftArea.y = rect.y + Math.max((rect.height - this.leftArea.height) / 2, 0);
		this.rightArea.copyFrom(this.leftArea);
		// Mirrors the left area against the right edge: rect x 0, width 480, padding 4 and area
		// width 64 give x 412.
		this.rightArea.x = rect.x + rect.width - this.padding - this.rightArea.width;
		this.leftBox.copyFrom(this.leftArea);
		this.rightBox.copyFrom(this.rightArea);
		if(this.backIcon != null) {
			if(this.backIcon.drawable != null) {
				// centerRect gives a box of the icon's intrinsic size centered in the area, and x
				// is then pulled back to the left padding so the icon sits flush left.
				this.leftBox = AppUtils.centerRect(this.leftBox, this.backIcon.drawable.getIntrinsicWidth(), this.backIcon.drawable.getIntrinsicHeight());
				this.leftBox.x = rect.x + this.padding;
			}
		}

		if(this.okIcon != null) {
			if(this.okIcon.drawable != null) {
				this.rightBox = AppUtils.centerRect(this.rightBox, this.okIcon.drawable.getIntrinsicWidth(), this.okIcon.drawable.getIntrinsicHeight());
				// The ok icon gets the same treatment, pinned flush right.
				this.rightBox.x = rect.x + rect.width - this.padding - this.rightBox.width;
			}
		}

		this.centerArea.copyFrom(rect);
		// The center area fills what the button areas leave: with the numbers above, x is 4 + 64 +
		// 4 = 72 and width is 412 - 4 - 72 = 336.
		this.centerArea.x = this.leftArea.x + this.leftArea.width + this.padding;
		this.centerArea.width = this.rightArea.x - this.padding - this.centerArea.x;
		// The background is filled first, so the overlay image draws on top of it.
		painter.drawRect(rect, this.bgColor, 0, 0, Paint.Style.FILL);
		if(this.overlayIcon != null) {
			if(this.overlayIcon.drawable != null) {
				painter.drawDrawable(this.overlayIcon.drawable, painter.getCanvas(), rect, this);
			}
		}

		painter.drawText(this.leftText, this.rightTextColor, this.centerArea, 50, 50, this.leftTextStyle, -1);
		if(!this.leftHidden) {
			// While a button is pressed, its click icon is drawn in place of the normal one; if
			// the click icon has no drawable, nothing is drawn for that button.
			if(this.leftPressed) {
				if(this.backClickIcon != null) {
					if(this.backClickIcon.drawable != null) {
						painter.drawDrawable(this.backClickIcon.drawable, painter.getCanvas(), this.leftBox, this);
					}
				}
			}else if(this.backIcon != null) {
				if(this.backIcon.drawable != null) {
					painter.drawDrawable(this.backIcon.drawable, painter.getCanvas(), this.leftBox, this);
				}
			}

			painter.drawText(this.centerText, this.centerTextColor, this.leftBox, 50, 50, this.centerTextStyle, -1);
		}

		if(!this.rightHidden) {
			if(this.rightPressed) {
				if(this.okClickIcon != null) {
					if(this.okClickIcon.drawable != null) {
						painter.drawDrawable(this.okClickIcon.drawable, painter.getCanvas(), this.rightBox, this);
					}
				}
			}else if(this.okIcon != null) {
				if(this.okIcon.drawable != null) {
					painter.drawDrawable(this.okIcon.drawable, painter.getCanvas(), this.rightBox, this);
				}
			}

			painter.drawText(this.rightText, this.leftTextColor, this.rightBox, 50, 50, this.rightTextStyle, -1);
		}
	}

	/**
	 * Each size and color is refined from the style sheet, with the current value as default, so
	 * the chain runs base scale, then theme node, then style sheet. The text styles exist only
	 * from here on.
	 */
	@Override
	public void attachToParent(ViewElement parent, Context context) {
		super.attachToParent(parent, context);
		this.leftWidth = styleSheet.getLeftWidth(this.leftWidth, this.isFormMode());
		this.centerWidth = styleSheet.getCenterWidth(this.centerWidth, this.isFormMode());
		this.rightWidth = styleSheet.getRightWidth(this.rightWidth, this.isFormMode());
		this.centerTextColor = styleSheet.getCenterColor(this.centerTextColor, false);
		this.leftTextColor = styleSheet.getLeftColor(this.leftTextColor, false);
		this.rightTextColor = styleSheet.getRightColor(this.rightTextColor, false);
		this.leftTextStyle = ThemeManager.instance.obtainFontSpec(styleSheet.getFontStyle() 
				| styleSheet.getFontWeight(8), this.leftWidth);
		this.centerTextStyle = ThemeManager.instance.obtainFontSpec(styleSheet.getFontStyle() 
				| styleSheet.getFontWeight(8), this.centerWidth);
		this.rightTextStyle = ThemeManager.instance.obtainFontSpec(styleSheet.getFontStyle() 
				| styleSheet.getFontWeight(8), this.rightWidth);
	}

	/**
	 * Writes attribute 272, which getLeftKeyName and onLeftKeyPressed read; key routing from
	 * applyMenuTargets is not recomputed here.
	 */
	public void setLeftKeyName(String name) {
		this.getAttrs().put(Integer.valueOf(272), name);
	}

	/**
	 * Acts only after onCanvas has set focusFlag and while isOutOfBounds is false for the point.
	 * Both pressed flags are cleared and a redraw is requested before any link runs, and the
	 * release is reported handled even when it misses both buttons.
	 */
	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage msg) {
		boolean handled;
		if(this.focusFlag && !this.isOutOfBounds(msg.x, msg.y)) {
			int x = this.menuOffset.x + msg.x;
			int y = this.menuOffset.y + msg.y;
			this.leftPressed = false;
			this.rightPressed = false;
			this.notifyPageChange();
			// A hidden button ignores releases; emptyPoint is given the button's icon box before
			// its link runs, so anything reading it then sees that button.
			if(this.leftArea.contains(x, y) && !this.leftHidden) {
				this.emptyPoint.x = this.leftBox.x;
				this.emptyPoint.y = this.leftBox.y;
				this.emptyPoint.width = this.leftBox.width;
				this.emptyPoint.height = this.leftBox.height;
				this.onLeftKeyPressed();
			}else if(this.rightArea.contains(x, y) && !this.rightHidden) {
				this.emptyPoint.x = this.rightBox.x;
				this.emptyPoint.y = this.rightBox.y;
				this.emptyPoint.width = this.rightBox.width;
				this.emptyPoint.height = this.rightBox.height;
				this.onRightKeyPressed();
			}
			
			handled = true;
		}else{
			handled = false;
		}

		return handled;
	}
	
	/**
	 * Marks a press: it sets focusFlag, which onCanvasUpdate requires, hides the keyboard and
	 * shows the pressed icon for the button area hit; every press is reported handled.
	 */
	@Override
	public boolean onCanvas(CanvasMessage msg) {
		this.focusFlag = true;
		int x = this.menuOffset.x + msg.width;
		int y = this.menuOffset.y + msg.height;
		if(this.leftArea.contains(x, y)) {
			this.hideKeyboard();
			this.leftPressed = true;
			this.notifyPageChange();
		}else if(this.rightArea.contains(x, y)) {
			if(!this.rightHidden) {
				this.hideKeyboard();
				this.rightPressed = true;
				this.notifyPageChange();
			}
		}

		return true;
	}

	/**
	 * Does nothing for a hidden or disabled bar, or when neither key name is set. Attribute 741
	 * gives the left button's key and 742 the right's. "menu" or "back", in any case, records the
	 * action and makes this bar the page's menu or back key handler, while other values leave the
	 * action as it was.
	 */
	@Override
	public void applyMenuTargets() {
		if(this.hidden) {
			return;
		}

		if(this.disabled) {
			return;
		}

		String leftKey = this.getLeftKeyName();
		String rightKey = this.getRightKeyName();
		if(leftKey.length() > 0 || rightKey.length() > 0) {
			HtmlPage page;
			String action = this.cachedStyle.getString(741, "");
			if(action.equalsIgnoreCase("menu")) {
				this.leftKeyAction = "menu";
				page = this.getDocument();
				if(page != null) {
					page.menuKeyHandler = this;
				}
			}else if(action.equalsIgnoreCase("back")) {
				this.leftKeyAction = "back";
				page = this.getDocument();
				if(page != null) {
					page.backKeyHandler = this;
				}
			}

			action = this.cachedStyle.getString(742, "");
			if(action.equalsIgnoreCase("menu")) {
				this.rightKeyAction = "menu";
				page = this.getDocument();
				if(page != null) {
					page.menuKeyHandler = this;
				}
			}else if(action.equalsIgnoreCase("back")) {
				this.rightKeyAction = "back";
				page = this.getDocument();
				if(page != null) {
					page.backKeyHandler = this;
				}
			}
		}
	}

	/**
	 * Menu follows the first button whose action is "menu" and sets emptyPoint to its box. Back
	 * follows the left button if its action is "back", else the right, without touching
	 * emptyPoint. Every key, matched or not, is reported handled.
	 */
	@Override
	public boolean onKeyEvent(int keyCode, Context context) {
		// The left button takes precedence for each key.
		if(keyCode == KeyEvent.KEYCODE_MENU) {
			if(this.leftKeyAction != null && this.leftKeyAction.equalsIgnoreCase("menu")) {
				this.emptyPoint.x = this.leftBox.x;
				this.emptyPoint.y = this.leftBox.y;
				this.emptyPoint.width = this.leftBox.width;
				this.emptyPoint.height = this.leftBox.height;
				this.onLeftKeyPressed();
			}else if(this.rightKeyAction != null && this.rightKeyAction.equalsIgnoreCase("menu")) {
				this.emptyPoint.x = this.rightBox.x;
				this.emptyPoint.y = this.rightBox.y;
				this.emptyPoint.width = this.rightBox.width;
				this.emptyPoint.height = this.rightBox.height;
				this.onRightKeyPressed();
			}
		}else if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(this.leftKeyAction != null) {
				if(this.leftKeyAction.equalsIgnoreCase("back")) {
					this.onLeftKeyPressed();
					return true;
				}
			}

			if(this.rightKeyAction != null) {
				if(this.rightKeyAction.equalsIgnoreCase("back")) {
					this.onRightKeyPressed();
				}
			}
		}

		return true;
	}

	public void setRightKeyName(String name) {
		this.getAttrs().put(Integer.valueOf(282), name);
	}

	/**
	 * Ignores null; otherwise it stores the raw value in attribute 258 but loads the resolved URL,
	 * and an empty value clears the icon. backIcon is non-null here from construction, when
	 * loadTitleBarItems creates it, until release nulls it.
	 */
	public void setBackIcon(String value) {
		if(value != null) {
			this.getAttrs().put(Integer.valueOf(258), value);
			if(value.length() > 0) {
				AppUtils.loadIcon(this.resolveUrl(value), this.backIcon, this, SystemImage.SYSTEM_TITLEBAR_BACK);
				SystemImageCache cache = GaeaMain.screenHolder;
				if(this.backIcon.isSystem) {
					this.backIcon.drawable = cache.getSystemImage(this.backIcon.systemPath, HtmlPage.getGlobalCounter());
				}else{
					this.backIcon.drawable = cache.getCustomImage2(this.backIcon.path, HtmlPage.getGlobalCounter());
				}

				this.backIcon.clearPath();
			}else{
				this.backIcon.path = "";
				this.backIcon.drawable = null;
			}

			this.notifyPageChange();
		}
	}

	public void setBackClickIcon(String value) {
		if(value != null) {
			this.getAttrs().put(Integer.valueOf(279), value);
			if(value.length() > 0) {
				AppUtils.loadIcon(this.resolveUrl(value), this.backClickIcon, this, SystemImage.SYSTEM_TITLEBAR_BACK);
				SystemImageCache cache = GaeaMain.screenHolder;
				if(this.backClickIcon.isSystem) {
					this.backClickIcon.drawable = cache.getSystemImage(this.backClickIcon.systemPath, HtmlPage.getGlobalCounter());
				}else{
					this.backClickIcon.drawable = cache.getCustomImage2(this.backClickIcon.path, HtmlPage.getGlobalCounter());
				}
			}else{
				this.backClickIcon.drawable = null;
				this.backClickIcon.path = "";
			}
		}
	}

	public void setOkIcon(String value) {
		if(value != null) {
			this.getAttrs().put(Integer.valueOf(277), value);
			if(value.length() > 0) {
				AppUtils.loadIcon(this.resolveUrl(value), this.okIcon, this, SystemImage.SYSTEM_TITLEBAR_BACK);
				SystemImageCache cache = GaeaMain.screenHolder;
				if(this.okIcon.isSystem) {
					this.okIcon.drawable = cache.getSystemImage(this.okIcon.systemPath, HtmlPage.getGlobalCounter());
				}else{
					this.okIcon.drawable = cache.getCustomImage2(this.okIcon.path, HtmlPage.getGlobalCounter());
				}

				this.okIcon.clearPath();
			}else{
				this.okIcon.path = "";
				this.okIcon.drawable = null;
			}

			this.notifyPageChange();
		}
	}

	public void setOkClickIcon(String value) {
		if(value != null) {
			this.getAttrs().put(Integer.valueOf(278), value);
			if(value.length() > 0) {
				AppUtils.loadIcon(this.resolveUrl(value), this.okClickIcon, this, SystemImage.SYSTEM_TITLEBAR_BACK);
				SystemImageCache cache = GaeaMain.screenHolder;
				if(this.okClickIcon.isSystem) {
					this.okClickIcon.drawable = cache.getSystemImage(this.okClickIcon.systemPath, HtmlPage.getGlobalCounter());
				}else{
					this.okClickIcon.drawable = cache.getCustomImage2(this.okClickIcon.path, HtmlPage.getGlobalCounter());
				}
			}else{
				this.okClickIcon.path = "";
				this.okClickIcon.drawable = null;
			}
		}
	}

	public void setLeftText(String text) {
		this.leftText = text;
		this.notifyPageChange();
	}

	public String getLeftKeyName() {
		return this.getAttrs().getString(272, "");
	}

	@Override
	public void onCleanup() {
		super.onCleanup();
	}

	/**
	 * Drops every box, text style and icon reference, so the view must not be drawn or touched
	 * afterwards.
	 */
	@Override
	public void release() {
		this.rightBox = null;
		this.leftBox = null;
		this.centerArea = null;
		this.rightArea = null;
		this.leftArea = null;
		this.menuOffset = null;
		this.rightTextStyle = null;
		this.centerTextStyle = null;
		this.leftTextStyle = null;
		if(this.overlayIcon != null) {
			this.overlayIcon.drawable = null;
			this.overlayIcon = null;
		}

		this.contentBounds = null;
		if(this.backClickIcon != null) {
			this.backClickIcon.drawable = null;
			this.backClickIcon = null;
		}

		if(this.okClickIcon != null) {
			this.okClickIcon.drawable = null;
			this.okClickIcon = null;
		}

		if(this.okIcon != null) {
			this.okIcon.drawable = null;
			this.okIcon = null;
		}

		if(this.backIcon != null) {
			this.backIcon.drawable = null;
			this.backIcon = null;
		}
	}

	public String getRightKeyName() {
		return this.getAttrs().getString(282, "");
	}

	public int getLeftTextColor() {
		return this.leftTextColor;
	}

	public int getCenterTextColor() {
		return this.centerTextColor;
	}

	public int getRightTextColor() {
		return this.rightTextColor;
	}

	public int getRightTextWidth() {
		return this.rightTextStyle == null ? 0 : this.rightTextStyle.textSize;
	}

	public int getLeftTextWidth() {
		return this.leftTextStyle == null ? 0 : this.leftTextStyle.textSize;
	}
}
