/*
 * Draws a list-row style item made of a left icon, a label line, an optional value line, a right
 * icon and an optional checkbox, and turns touches and keys on it into link opening, file actions,
 * preview requests or a popup menu. attachToParent reads the style keys into fields; measureHeight
 * and onLayout give the preferred height; prepareLayout sizes and places every part and allocates
 * an offscreen bitmap. onDraw runs prepareLayout once after each onCleanup, paints all parts into
 * that bitmap and copies it to the screen. Text wider than its rect scrolls: onDraw starts a timer
 * and each onIntEvent tick moves the offsets. Touch handling is split between onCanvas on press,
 * onCanvasUpdate on release and onClickReleased, which share pressedArea and the press flags.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.appmgr.ClientManager;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.Colors;
import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.config.db.ClientContext;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.ActivityState;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.ConfigMessage;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.HtmlDocMessage;
import com.welmerex.gaea.client.core.event.HttpRequestConfig;
import com.welmerex.gaea.client.core.event.KillTimeLevel;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.core.event.SizeMessage2;
import com.welmerex.gaea.client.core.event.StreamMessage;
import com.welmerex.gaea.client.core.event.TargetedMessage;
import com.welmerex.gaea.client.core.event.ViewAction;
import com.welmerex.gaea.client.core.event.ViewMessage2;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.html.view.preview.FilePreviewHelper;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.image.ValueParser;
import com.welmerex.gaea.client.view.TimerManager;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.ViewNode;

import java.io.File;

public class FrameSetView extends ViewElement{
	/**
	 * Loaded lazily from overlayPath by drawBackground and kept until release.
	 */
	private Drawable overlayDrawable;
	/**
	 * Resolved in prepareLayout and emptied when no file exists at that path; only the
	 * needsRefresh branch of drawBackground uses it.
	 */
	private String bgPath;
	private Drawable bgDrawable;
	private String labelFontSpec;
	private String valueFontSpec;
	/**
	 * True while the scroll timer has been started for this view, so onDraw does not start it
	 * twice; several reset paths clear it.
	 */
	private boolean scrollStarted;
	/**
	 * False means prepareLayout must run on the next onDraw; onCleanup clears it, so any call to
	 * onCleanup forces a new layout.
	 */
	private boolean cachedBitmapReset = false;
	/**
	 * Target type parsed from style key 273 and used when the left icon link is opened in
	 * onClickReleased.
	 */
	private short iconLinkType;
	/**
	 * Target type parsed from style key 283 and used for the right icon link.
	 */
	private short rIconLinkType;
	/**
	 * Set by prepareLayout when the measured label width exceeds labelRect.width; only onCleanup
	 * clears it.
	 */
	private boolean scrollLeftText;
	private boolean scrollRightText;
	private TextSize labelFont;
	private TextSize valueFont;
	/**
	 * Link for the left icon, from style key 272; an empty value makes a touch on the icon fall
	 * through to the other areas.
	 */
	private String iconClickUrl;
	private String rIconClickUrl;
	//7: multiple, 8: 单行
	private int selectMode;
	/**
	 * The four icon size fields come from the default "-1" when the attribute is absent, so a
	 * negative value means the size is taken from the drawable.
	 */
	private int iconWidthAttr;
	private int iconHeightAttr;
	private int rIconWidthAttr;
	private int rIconHeightAttr;
	/**
	 * Fetched lazily by drawCheckbox when null, but prepareLayout reloads both checkbox images on
	 * every layout.
	 */
	public Drawable checkboxNormal;
	//9: 底部, 10: 顶部, 11: 居中
	private int iconAlign;
	/**
	 * Same 9, 10, 11 codes as iconAlign, read from style key 286 for the right icon.
	 */
	private int rIconAlign;
	//12: 无复选框, 13: 复选框在左, 14: 复选框在右
	private int layoutMode;
	/**
	 * Set on press over the left icon only when a pressed image path exists; drawIcon then shows
	 * iconFocusDrawable, and onClickReleased clears it.
	 */
	private boolean iconPressed;
	/**
	 * Pressed flag for the right icon; drawFocusIcon clears it after drawing the pressed image
	 * once, and onClickReleased clears it again.
	 */
	private boolean iconFocusPressed;
	/**
	 * Toggled on press inside the checkbox, reported by acceptHeaders, and reset to false by
	 * onAttach.
	 */
	private boolean checked;
	/**
	 * Offscreen ARGB_4444 bitmap the size of the draw rect; every part is painted here and copied
	 * out at the end of onDraw. prepareLayout recycles and recreates it, and release recycles it.
	 */
	private Bitmap cacheBitmap;
	private Canvas cacheCanvas;
	private Painter cacheDrawer;
	/**
	 * Derived in onCleanup from labelFontSpec and used for the single-line label height.
	 */
	private int labelFontSize;
	private int valueFontSize;
	public Drawable checkboxSelected;
	public short linkType;
	/**
	 * Left icon rect in coordinates local to the cache bitmap; a width of 0 means no icon, and all
	 * drawing and hit tests check width > 0 first.
	 */
	private Rect2 iconRect;
	/**
	 * Right icon rect, sized from iconSelectedDrawable and the rIcon size attributes.
	 */
	private Rect2 iconFocusRect;
	private Rect2 labelRect;
	private Rect2 valueRect;
	private Rect2 checkboxRect;
	/**
	 * Single-line text widths from updateTextSizes; they decide whether text scrolls and where the
	 * scroll offset wraps back to 0.
	 */
	private int leftTextWidth;
	private int rightTextWidth;
	/**
	 * Pressed image for the left icon. prepareLayout empties it when its file is missing or there
	 * is no main icon, and an empty value makes drawIcon draw a focus outline instead.
	 */
	private String iconFocusPath;
	private String iconFocusSelectedPath;
	/**
	 * Style background colour read in prepareLayout; 0 sends drawBackground to the branch that
	 * draws cacheBitmap at pos instead of filling with a colour.
	 */
	private int bgColor;
	/** Set when the theme gives this kind of view a background colour, kept in defaultBgColor. */
	private boolean hasBgColor;
	/**
	 * Drawn under the overlay image only when bgColor is 0.
	 */
	private int defaultBgColor;
	/**
	 * 0 means no timer id yet; onDraw allocates one from TimerManager, and startTimer and
	 * cancelTimer do nothing while it is 0.
	 */
	private int timerId = 0;
	/**
	 * Passed as the count in the ViewMessage2 that starts the scroll timer.
	 */
	private int repeatCount = 100;
	/**
	 * Written by onCanvasUpdate and consumed, then reset to NOCLICK, by onClickReleased.
	 */
	private IconClickType pressedArea = IconClickType.NOCLICK;
	/**
	 * From style key 520; when true the view becomes the FilePreviewHelper owner on attach, and
	 * release clears that owner only if it is still this view.
	 */
	private boolean registerActive = false;
	/**
	 * These three flags are only read here, by drawIcon, drawCheckbox and drawFocusIcon, to add a
	 * focus outline.
	 */
	private boolean iconFocused = false;
	private boolean checkboxFocused = false;
	private boolean rIconFocused = false;
	private String iconPath = "";
	private String iconSelectedPath = "";
	private String labelText = "";
	private String valueText = "";
	/**
	 * From style key 265 with default "/"; its meaning depends on actionKind: a file or directory
	 * for kind 3, the item to save for kind 4, and request name or domain for kind 5.
	 */
	private String actionValue = "";
	/**
	 * Link opened by the default action, from style key 216; an empty value skips link opening but
	 * not the popup search.
	 */
	public String filePath = "";
	/**
	 * Label colour; attachToParent replaces both colours with Colors.selectedColor when the view
	 * is disabled.
	 */
	public int primaryColor = ThemeManager.colorText;
	public int secondaryColor = ThemeManager.colorText;
	/**
	 * Scroll offsets in pixels, advanced by scrollStep each timer tick and wrapped to 0 once past
	 * the text width.
	 */
	private int leftScrollPos;
	private int rightScrollPos;
	/**
	 * Both gaps are 2dp; layout reserves twice hGap beside each icon and the checkbox.
	 */
	private int hGap;
	private int vGap;
	private String overlayPath;
	public Drawable iconDrawable;
	public Drawable iconSelectedDrawable;
	public Drawable iconFocusDrawable;
	public Drawable iconFocusSelectedDrawable;
	/**
	 * Pixels moved per timer tick, 1dp.
	 */
	private int scrollStep;
	/**
	 * 3, 4 and 5 come from style key 204 values "inputfile", "saveas" and "preview"; any other
	 * value keeps 6, the link and popup menu path of performAction.
	 */
	public int actionKind;
	/**
	 * Read from style key 287 only for preview; "dir", "up" or anything else chooses how
	 * performAction fills the request fields.
	 */
	public String actionType2;
	/**
	 * Fetched from dispatcher handler 0 on the first onIntEvent and kept until release.
	 */
	private PageStack pageStack;

	/**
	 * Sets the defaults and then calls onCleanup, which builds the zeroed rects and fonts from the
	 * still-empty font specs. attachToParent later sets the specs, and the next onCleanup, from
	 * measureHeight or setIconPath, rebuilds the fonts.
	 */
	public FrameSetView(HtmlElement div){
		super(div);
		this.disabled = false;
		this.leftScrollPos = 0;
		this.rightScrollPos = 0;
		this.hGap = AppUtils.dp(2);
		this.vGap = AppUtils.dp(2);
		flags |= 1;
		this.overlayPath = "";
		this.timerId = 0;
		this.iconDrawable = null;
		this.iconSelectedDrawable = null;
		this.iconFocusDrawable = null;
		this.iconFocusSelectedDrawable = null;
		this.scrollStep = AppUtils.dp(1);
		this.actionKind = 6;
		this.actionType2 = "";
		this.pageStack = null;
		onCleanup();
	}

	/**
	 * Draws the left icon into the cache bitmap. The pressed image is used only when the view is
	 * selected, visible, iconPressed is set and a pressed path exists; otherwise the normal image
	 * is drawn.
	 */
	private void drawIcon(){
		if(iconRect != null && iconRect.width > 0 && iconDrawable != null)
		{
			if ( this.selectedFlag && hidden==false && iconPressed && iconFocusPath.length() > 0) {
				if(iconFocusDrawable  != null)
				   cacheDrawer.drawDrawable(iconFocusDrawable, cacheDrawer.getCanvas(), iconRect, this);
			}
			else{
				if(iconDrawable != null && iconRect != null)
					cacheDrawer.drawDrawable(iconDrawable, cacheDrawer.getCanvas(), iconRect, this);
			}
			//如果没有按下态图标，需要画上聚焦描边
			if(iconFocusPath.length() <= 0 && iconFocused){
				cacheDrawer.drawRect(iconRect, Colors.focusColor, 7, 0, Paint.Style.FILL);
			}
		}
	}

	/**
	 * Draws the label and value text clipped to a region that starts at the label x, or at the
	 * value x when labelRect.x is 0, and runs to the right edge.
	 */
	private void drawText(){
		//画文字
		int labelStartPos = 0;
		if(labelRect.x == 0){
			labelStartPos = valueRect.x;
		}else{
			labelStartPos = labelRect.x;
		}
		Rect2 clip = cacheDrawer.getClip();
		Rect2 viewport = new Rect2(labelStartPos, 0, menuOffset.width-labelStartPos, menuOffset.height);
		cacheDrawer.clipTo(viewport, getDocument());
		if(labelText.length() > 0){
			// A scrolling rect moves left by the offset and widens by the same amount, so its
			// right edge stays put while the clip hides what moved past the start. Example: x 40,
			// width 100, offset 12 gives x 28, width 112, right edge still 140.
			if(scrollLeftText){//需要滚动
				Rect2 b = new Rect2(labelRect);
				b.x -= leftScrollPos;
				b.width += leftScrollPos;

				cacheDrawer.drawText(labelText,
						styleSheet.getTextColor(primaryColor, false),
						b,
						0,
						50,
						labelFont, -1);
			}else{
				cacheDrawer.drawText(labelText,
						styleSheet.getTextColor(primaryColor, false),
						labelRect,
						0,
						50,
						labelFont, -1);
			}
		}

		if(valueText.length() > 0){
			// The value scrolls only in single-line mode 8; wrapped text in mode 7 is drawn in
			// place.
			if (scrollRightText && selectMode == 8) {
				Rect2 b = new Rect2(valueRect);
				b.x -= rightScrollPos;
				b.width += rightScrollPos;

				cacheDrawer.drawText(valueText,
						styleSheet.getTextColor(secondaryColor, false),
						b,
						0,
						50,
						valueFont, -1);

			}else{
				cacheDrawer.drawText(valueText,
						styleSheet.getTextColor(secondaryColor, false),
						valueRect,
						0,
						50,
						valueFont, -1, null);
			}
		}
		// The clip must be restored here, or the icons and checkbox drawn after the text would be
		// cut by the text clip.
		cacheDrawer.restoreClip(clip, getDocument());
	}

	/**
	 * Runs the view's action on an item click or key press; it does nothing while the view is
	 * disabled or hidden, and each kind first stops the scroll timer before navigating.
	 */
	private void performAction(){
		if(this.disabled || this.hidden){
			return;
		}

		if(actionKind == 3){

			// In "inputfile" mode a value with a dot is taken as a chosen file: it goes into the
			// hovered element as a FileInputElement and an HtmlDocMessage announces the change.
			// Any other value is browsed as a directory.
			if(actionValue.indexOf('.') >= 0){
				//输入值给inputfile
				HtmlPage doc = getDocument();
				if(doc != null && doc.hoverElement != null){
					FileInputElement fileInputElement = (FileInputElement)doc.hoverElement;
					fileInputElement.setFilePath(actionValue);
					//通知窗体改变
					HtmlDocMessage message = new HtmlDocMessage();
					EventDispatcher.getInstance().dispatchQuiet((short) 0,
							message,
							GaeaMain.getAppContext());
				}
			}else{
				this.cancelTimer();
				this.scrollStarted = false;
				this.timerId = 0;

				//打开文件选择网页
				String pageUrl = FileBrowserPage.buildFileBrowserPage(actionValue, getPageName(), null, true);

				BodyView2 pageRoot = findPageRoot();
				if(pageRoot != null){
					pageRoot.setInnerHtml(pageUrl, GaeaMain.getAppContext());
				}
				//设置gridview的文件路径
				GridView3 grid = (GridView3)findByIndex(19999);
				grid.setFilePath(actionValue);
			}

		}else if(actionKind == 4){
			//执行保存到手机文件的动作
			this.cancelTimer();
			this.scrollStarted = false;
			this.timerId = 0;

			// Builds the save page from the client's server URL and actionValue and dispatches it
			// as a StreamMessage with done false and priority 0.
			String pageUrl = FileBrowserPage.buildSaveFilePage(ClientManager.getInstance((ClientContext) null).serverConfig.getUrl(), actionValue);
			StreamMessage streamMsg = new StreamMessage();
			streamMsg.name = pageUrl;
			streamMsg.done = false;
			streamMsg.priority = 0;
			EventDispatcher eventDispatcher = EventDispatcher.getInstance();
			eventDispatcher.dispatch(0, streamMsg, GaeaMain.getAppContext());
		}else if(actionKind == 5){
			//执行预览
			this.cancelTimer();
			this.scrollStarted = false;
			this.timerId = 0;

			// Preview makes this view the FilePreviewHelper owner before dispatching the request
			// on channel 1.
			FilePreviewHelper.getInstance().owner = this;

			HtmlPage doc = getDocument();

			HttpRequestConfig reqConf = new HttpRequestConfig();
			AttributeMap attrs = this.getAttrs();

			reqConf.query = actionType2;
			// "dir" sends attribute 288 as the name and actionValue as the domain; "up" does the
			// same but uses an empty domain when actionValue is empty; any other type sends
			// actionValue as the name with no domain.
			if (actionType2.equalsIgnoreCase("dir"))
			{
				reqConf.name = attrs.getString(288, "");
				reqConf.domain = actionValue;
			}
			else if (actionType2.equalsIgnoreCase("up"))
			{
				reqConf.name = attrs.getString(288, "");
				if(actionValue != null && actionValue.length() > 0){
					reqConf.domain = actionValue;
				}
				else{
					reqConf.domain = "";
				}
			}
			else
			{
				reqConf.name = actionValue;
				reqConf.domain = "";
			}

			// The request carries the page's app id and session id; charset is copied only when
			// the page has a non-empty one.
			reqConf.title = doc.appId;
			reqConf.baseUrl = doc.sessionId;
			reqConf.label = "";
			reqConf.address = "1";
			if(doc.charset != null &&
					doc.charset.length() > 0){
				reqConf.charset = doc.charset;
			}
			reqConf.enabled = false;

			EventDispatcher eventDispatcher = EventDispatcher.getInstance();
			eventDispatcher.dispatch(1, reqConf, GaeaMain.getAppContext());
		}
		else
		{
			// The default kind first opens filePath when it resolves to a non-empty URL, then
			// still looks for a popup menu unless handlePopMenuLink took the URL.
			if(filePath.length() > 0){
				this.cancelTimer();
				this.scrollStarted = false;
				this.timerId = 0;

				String url = resolveUrl(filePath);
				if(url != null && url.length() > 0){
					// A URL consumed by handlePopMenuLink ends the action, so no popup menu is looked
					// for.
					if(handlePopMenuLink(url)){
						return;
					}
					HtmlAction action = buildUrlItem(url, "", "", linkType);
					getDocument().openLink(action, this, false, GaeaMain.getAppContext());
				}
			}

			//向窗口派发弹出菜单事件
			EmphasisView emphasis = null;
			// The first child with tag id 76 whose attribute 239 equals this view's name becomes
			// the popup; a view with an empty name never gets one.
			for(int i = 0, count = elementSource.children.size(); i < count; i++)
			{
				HtmlElement element = elementSource.children.get(i);
				if(this.name.length() > 0 && element.getTagId() == 76)
				{
					String value = element.attributes.getString(239, "");
					if(value.equals(name))
					{
						emphasis = new EmphasisView(element);
						break;
					}
				}
			}
			if(emphasis != null){
				this.cancelTimer();
				this.scrollStarted = false;
				this.timerId = 0;

				// The popup is attached under the parent view, turned into menu markup and sized
				// by AppUtils.layoutPopup from its item count, then dispatched with this view as
				// extra and zIndex 6.
				emphasis.attachToParent(this.getParentView(), GaeaMain.getAppContext());
				int itemCount = emphasis.items.size();
				String payload = buildMenuHtml(emphasis.items, emphasis.title);

				ConfigMessage cmsg = new ConfigMessage();
				cmsg.checked = true;
				cmsg.name = payload;
				cmsg.changed = false;
				cmsg.visible = true;
				cmsg.type = 1;
				AppUtils.layoutPopup(cmsg.attributes, itemCount, -1, false,
						emphasis.items, this.getDocument());
				cmsg.extra = this;
				cmsg.zIndex = 6;
				EventDispatcher.getInstance().dispatchQuiet((short) 0, cmsg
				, GaeaMain.getAppContext());
			}
		}
	}

	/**
	 * Clears the cache bitmap to transparent first so nothing from the last frame remains. The
	 * needsRefresh branch fills the painter with the highlight colour and adds the background
	 * image; otherwise the style colour or the cache bitmap is used, with an optional overlay on
	 * top.
	 */
	private void drawBackground(Painter painter, Rect2 pos, Context context){
		cacheCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
		if(needsRefresh()){
			painter.drawRect(menuOffset, Colors.highlightColor, 0, 0, 1.0, Paint.Style.FILL);
			if(bgPath.length() > 0 && needsRefresh()){
				if(bgDrawable == null){
					bgDrawable = FileUtil.loadDrawable(bgPath, context);
				}
				if(bgDrawable != null){
					painter.drawDrawable(bgDrawable, cacheCanvas, new Rect2(0, 0, cacheDrawer.width, cacheDrawer.height), this);
				}
			}
		}else{
			if(bgColor == 0){
				Rect2 bounds = new Rect2(pos.x, pos.y, menuOffset.width, menuOffset.height);
				painter.drawBitmap(cacheBitmap, bounds);
			}else{
				cacheDrawer.drawRect(menuOffset, bgColor, 0, -1.0, Paint.Style.FILL);
			}
			if(overlayPath.length() > 0){
				if(hasBgColor && bgColor == 0){
					cacheDrawer.drawRect(menuOffset, defaultBgColor, 0, -1.0, Paint.Style.FILL);
				}
				if(overlayDrawable == null){
					overlayDrawable = FileUtil.loadDrawable(overlayPath, context);
				}
				if(overlayDrawable != null){
					painter.drawDrawable(overlayDrawable, cacheCanvas, new Rect2(0, 0, cacheDrawer.width, cacheDrawer.height), this);
				}
			}
		}
	}

	/**
	 * Draws the right icon. The pressed image is drawn once and iconFocusPressed is cleared, so
	 * the pressed look lasts one frame unless the flag is set again.
	 */
	private void drawFocusIcon(Context context){
		if(iconFocusRect != null && iconFocusRect.width > 0 && iconSelectedDrawable != null){
			if(this.selectedFlag && !hidden && iconFocusPressed && iconFocusSelectedPath.length() > 0){
				if(iconFocusSelectedDrawable != null){
					cacheDrawer.drawDrawable(iconFocusSelectedDrawable, cacheDrawer.getCanvas(), iconFocusRect, this);
					iconFocusPressed = false;
				}
			}else{
				cacheDrawer.drawDrawable(iconSelectedDrawable, cacheDrawer.getCanvas(), iconFocusRect, this);
			}
			if(iconFocusSelectedPath.length() <= 0 && rIconFocused){
				cacheDrawer.drawRect(iconFocusRect, Colors.focusColor, 7, 0, Paint.Style.FILL);
			}
		}
	}

	/**
	 * Draws nothing in layout mode 12. An orange outline is added when the box is checked or
	 * focused, and the image is fetched from SystemImageCache only if it is still null.
	 */
	private void drawCheckbox(Context context){
		if(this.layoutMode == 12){
			return;
		}

		if(this.checked || this.checkboxFocused){
			cacheDrawer.drawRect(this.checkboxRect, ThemeManager.colorOrange,
					7
					, 0, Paint.Style.FILL);
		}

		if(this.checked){
			if(this.checkboxSelected == null){
				this.checkboxSelected = SystemImageCache.getInstance().getSystemImage(SystemImage.SYSTEM_IMAGE_CHECKBOX_SELECTED, HtmlPage.getGlobalCounter());
			}
			cacheDrawer.drawDrawable(this.checkboxSelected, cacheDrawer.getCanvas(), this.checkboxRect, this);
		}else{
			if(this.checkboxNormal == null){
				this.checkboxNormal = SystemImageCache.getInstance().getSystemImage(SystemImage.SYSTEM_IMAGE_CHECKBOX_NORMAL, HtmlPage.getGlobalCounter());
			}
			cacheDrawer.drawDrawable(this.checkboxNormal, cacheDrawer.getCanvas(), this.checkboxRect, this);
		}
	}

	public String getFilePath(){
		return filePath;
	}

	/**
	 * True only when the layout has a checkbox and it is checked.
	 */
	public boolean isCheckboxVisible(){
		if(this.layoutMode == 12){
			return false;
		}
		return checked;
	}

	/**
	 * Stops scrolling and zeros the offsets as a side effect, then always reports true.
	 */
	@Override
	public boolean hasChildren(){
		resetPressState();
		return true;
	}

	/**
	 * Computes the preferred height for a given width, using the same sizing rules as
	 * prepareLayout. It starts with onCleanup, so the rects and fonts are rebuilt and the next
	 * onDraw lays out again.
	 */
	public int measureHeight(int availWidth)
	{
		onCleanup();
		Painter painter = GaeaMain.getDrawer();
		iconDrawable = GaeaMain.screenHolder.getCustomImage2(resolveUrl(iconPath), HtmlPage.getGlobalCounter());
		iconSelectedDrawable = GaeaMain.screenHolder.getCustomImage2(resolveUrl(iconSelectedPath), HtmlPage.getGlobalCounter());

		AttributeMap attrs = this.getAttrs();
		String s;

		s = attrs.getString(270, "-1");
		// Widths are parsed against availWidth and heights against -1; the default "-1" leaves a
		// size negative, which means take it from the drawable.
		this.iconWidthAttr = AppUtils.parseSize(s, isFormMode(), true, getDisplayMode(), availWidth);

		s = attrs.getString(271, "-1");
		this.iconHeightAttr = AppUtils.parseSize(s, isFormMode(), true, getDisplayMode(), -1);

		s = attrs.getString(280, "-1");
		this.rIconWidthAttr = AppUtils.parseSize(s, isFormMode(), true, getDisplayMode(), availWidth);

		s = attrs.getString(281, "-1");
		this.rIconHeightAttr = AppUtils.parseSize(s, isFormMode(), true, getDisplayMode(), -1);

		//计算主图标区域
		if(iconWidthAttr > 0 && iconHeightAttr > 0 && iconDrawable != null){
			iconRect.width = iconWidthAttr;
			iconRect.height = iconHeightAttr;
		}else if(iconWidthAttr > 0 && iconHeightAttr < 0 && iconDrawable != null){
			iconRect.width = iconWidthAttr;
			iconRect.height = AppUtils.scaleHeight(iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight(), iconWidthAttr);
		}else if(iconWidthAttr < 0 && iconHeightAttr > 0 && iconDrawable != null){
			iconRect.height = iconHeightAttr;
			iconRect.width = AppUtils.widthForHeight(iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight(), iconHeightAttr);
		}else if(iconWidthAttr <= 0 && iconHeightAttr <= 0 && iconDrawable != null){
			iconRect.width = iconDrawable.getIntrinsicWidth();
			iconRect.height = iconDrawable.getIntrinsicHeight();
		}else{
			iconRect.width = 0;
			iconRect.height = 0;
		}

		if(iconRect.width > 0 && iconRect.height > 0){
			// An icon may use at most half the width minus two gaps; with availWidth 400 and hGap
			// 4 that is 200 - 8 = 192, and a wider icon is shrunk to it with its height
			// recomputed.
			int wMax = availWidth/2 - (hGap << 1);
			if(iconRect.width > wMax){
				iconRect.width = wMax;
				iconRect.height = AppUtils.scaleHeight(iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight(), wMax);
			}
		}else{
			iconRect.width = 0;
			iconRect.height = 0;
		}

		//计算右侧图标区域
		if(rIconWidthAttr > 0 && rIconHeightAttr > 0 && iconSelectedDrawable != null){
			iconFocusRect.width = rIconWidthAttr;
			iconFocusRect.height = rIconHeightAttr;
		}else if(rIconWidthAttr > 0 && rIconHeightAttr < 0 && iconSelectedDrawable != null){
			iconFocusRect.width = rIconWidthAttr;
			iconFocusRect.height = AppUtils.scaleHeight(iconSelectedDrawable.getIntrinsicWidth(), iconSelectedDrawable.getIntrinsicHeight(), rIconWidthAttr);
		}else if(rIconWidthAttr < 0 && rIconHeightAttr > 0 && iconSelectedDrawable != null){
			iconFocusRect.height = rIconHeightAttr;
			iconFocusRect.width = AppUtils.widthForHeight(iconSelectedDrawable.getIntrinsicWidth(), iconSelectedDrawable.getIntrinsicHeight(), rIconHeightAttr);
		}else if(rIconWidthAttr < 0 && rIconHeightAttr < 0 && iconSelectedDrawable != null){
			iconFocusRect.width = iconSelectedDrawable.getIntrinsicWidth();
			iconFocusRect.height = iconSelectedDrawable.getIntrinsicHeight();
		}else{
			iconFocusRect.width = 0;
			iconFocusRect.height = 0;
		}

		if(iconFocusRect.width > 0 && iconFocusRect.height > 0){
			int wMax = availWidth/2 - (hGap << 1);
			if(iconFocusRect.width > wMax){
				iconFocusRect.width = wMax;
				iconFocusRect.height = AppUtils.scaleHeight(iconSelectedDrawable.getIntrinsicWidth(), iconSelectedDrawable.getIntrinsicHeight(), wMax);
			}
		}else{
			iconFocusRect.width = 0;
			iconFocusRect.height = 0;
		}

		//计算check box区域
		if(this.layoutMode != 12)
		{
			// The checkbox is 24dp square here without the height clamp that prepareLayout
			// applies.
			this.checkboxRect.width = AppUtils.dp(24);
			this.checkboxRect.height = this.checkboxRect.width;
		}

		//计算标签区域
		//第一步计算标签区域大小
		if(labelText.length() > 0 && valueText.length() <= 0){
			labelRect.width = availWidth;
			labelRect.height = TextSize.measureTextHeight(labelFontSize);
			valueRect.width = 0;
			valueRect.height = 0;
			if(iconRect.width > 0){
				labelRect.width -= (iconRect.width + (hGap << 1));
			}
			if(iconFocusRect.width > 0){
				labelRect.width -= (iconFocusRect.width + (hGap << 1));
			}
			if(this.layoutMode != 12)
			{
				labelRect.width -= (checkboxRect.width + (hGap << 1));
			}
		}else if(labelText.length() > 0 && valueText.length() > 0){
			labelRect.width = availWidth;
			labelRect.height = TextSize.measureTextHeight(labelFontSize);
			valueRect.width = availWidth;
			valueRect.height = TextSize.measureTextHeight(valueFontSize);
			if(iconRect.width > 0){
				labelRect.width -= (iconRect.width + (hGap << 1));
			}
			if(iconFocusRect.width > 0){
				labelRect.width -= (iconFocusRect.width + (hGap << 1));
			}
			if(this.layoutMode != 12)
			{
				labelRect.width -= (checkboxRect.width + (hGap << 1));
			}
			// Label and value share the same width, and in mode 7 the value height becomes the
			// wrapped height at that width.
			valueRect.width = labelRect.width;
			if(selectMode == 7){
				valueRect.height = painter.measureText(valueFont, valueText, valueRect.width, -1, null);
			}
		}else if(labelText.length() <= 0 && valueText.length() > 0){
			valueRect.width = availWidth;
			valueRect.height = TextSize.measureTextHeight(valueFontSize);

			if(iconRect.width > 0){
				valueRect.width -= (iconRect.width + (hGap << 1));
			}
			if(iconFocusRect.width > 0){
				valueRect.width -= (iconFocusRect.width + (hGap << 1));
			}
			if(this.layoutMode != 12)
			{
				valueRect.width -= (checkboxRect.width + (hGap << 1));
			}
			if(selectMode == 7){
				valueRect.height = painter.measureText(valueFont, valueText, valueRect.width, -1, null);
			}
		}

		// Height is both text lines plus three vertical gaps, raised to each icon height plus two
		// gaps when larger. Example: label 30, value 24, vGap 4 gives 66; a 80px icon raises it to
		// 88.
		int pref1 =  valueRect.height + labelRect.height + vGap*3;
		// 对齐主图标
		if( pref1 > (this.iconRect.height + this.vGap*2)){
			//以label和value为主
		}else{
			int t = this.iconRect.height + this.vGap*2;
			pref1 = t;
		}

		if( pref1 > (this.iconFocusRect.height + this.vGap*2)){
			//以label和value为主
		}else{
			int t = this.iconFocusRect.height + this.vGap*2;
			pref1 = t;
		}
		return pref1;
	}

	/**
	 * Type 1 measures and stores fixedHeight at the width kept in leftOffset; any other type
	 * returns that width.
	 */
	@Override
	public int resolveIntValue(int type, Context context){
		if(type == 1){
			int fixedHeight = measureHeight(leftOffset);
			this.fixedHeight = fixedHeight;
			return fixedHeight;
		}
		return leftOffset;
	}

	@Override
	public void onLayout(int type, int height, int width, int flag, Context context)
	{
		// The first argument is the requested width and is capped by width, which falls back to
		// the screen width when 0 or negative. Example: 500 requested, width 360 gives leftOffset
		// 360.
		int pref2 = AppUtils.getScreenWidth();
		if(width <= 0){
			width = pref2;
		}
		this.leftOffset = type;
		if(width < this.leftOffset)
		{
			this.leftOffset = width;
		}

		int fixedHeight = measureHeight(leftOffset);

		this.fixedHeight = fixedHeight;
	}

	/**
	 * Dispatches a ViewMessage2 carrying the timer id, repeatCount and this view; it does nothing
	 * until onDraw has allocated an id.
	 */
	public void startTimer(Context context){
		if(timerId > 0){
			ViewMessage2 vm = new ViewMessage2();
			vm.index = timerId;
			vm.count = repeatCount;
			vm.view = this;
			EventDispatcher eventDispatcher = EventDispatcher.getInstance();
			eventDispatcher.dispatchQuiet((short) 0, vm, context);
		}
	}

	/**
	 * Lays out every part for the rect pos and rebuilds the cache bitmap. It reads the style
	 * colours and images, checks image files exist, measures text, loads drawables, sizes and
	 * places the icons, text and checkbox, then decides which text scrolls.
	 */
	public void prepareLayout(Painter painter, Rect2 pos, Context context){
		this.onDetach();
		int pref3 = pos.width;

		AttributeMap attrs = this.getAttrs();
		String s = attrs.getString(270, "-1");
		this.iconWidthAttr = AppUtils.parseSize(s, isFormMode(), true, getDisplayMode(), pref3);
		s = attrs.getString(271, "-1");
		this.iconHeightAttr = AppUtils.parseSize(s, isFormMode(), true, getDisplayMode(), -1);

		s = attrs.getString(280, "-1");
		this.rIconWidthAttr = AppUtils.parseSize(s, isFormMode(), true, getDisplayMode(), pref3);
		s = attrs.getString(281, "-1");
		this.rIconHeightAttr =  AppUtils.parseSize(s, isFormMode(), true, getDisplayMode(), -1);
		// The theme's background colour for this view is looked up by view id, app id and
		// attribute 203; only a non-empty background-color entry counts.
		bgColor = styleSheet.getBackgroundColor(0, true);
		// The theme's background for this kind of view goes under an overlay when the style gives
		// the view no colour of its own.
		HtmlPage page = getDocument();
		ViewNode node = ViewManager.getInstance().findNode(ViewManager.getInstance().getViewId(this),
				page != null ? page.appId : "", attrs.getString(203, ""));
		String themeBg = node != null ? node.attributes.get("background-color") : null;
		hasBgColor = themeBg != null && themeBg.length() > 0;
		defaultBgColor = hasBgColor ? node.attributes.getBackgroundColor(0, true) : 0;
		this.overlayPath = styleSheet.getOverlayImage();
		this.bgPath = styleSheet.getBackgroundImage("");

		this.bgPath = resolveUrl(this.bgPath);
		// A background or overlay image whose resolved file does not exist is dropped, so
		// drawBackground never tries to load it.
		File f = new File(this.bgPath);
		if(!f.exists()){
			this.bgPath = "";
		}

		if(this.overlayPath != null && this.overlayPath.length() > 0){
			this.overlayPath = resolveUrl(overlayPath);
			f = new File(this.overlayPath);
			if(!f.exists()){
				this.overlayPath = "";
			}
		}else{
			this.overlayPath = "";
		}

		updateTextSizes();

		iconDrawable = GaeaMain.screenHolder.getCustomImage2(resolveUrl(iconPath), HtmlPage.getGlobalCounter());

		// iconFocusPath was already resolved in attachToParent; a missing file empties it so
		// drawIcon shows the normal image and the focus outline.
		if(new File(iconFocusPath).exists()){
			iconFocusDrawable = GaeaMain.screenHolder.getCustomImage2(resolveUrl(iconFocusPath), HtmlPage.getGlobalCounter());
		}else{
			iconFocusPath = "";
		}

		if(iconDrawable == null){
			iconFocusPath = "";//没有主图标也不显示按下态图标
		}
		// The right icon drawable is loaded only when its file exists, and its pressed image only
		// when the right icon itself exists.
		if(new File(iconSelectedPath).exists()){
			iconSelectedDrawable = GaeaMain.screenHolder.getCustomImage2(resolveUrl(iconSelectedPath), HtmlPage.getGlobalCounter());
			if(new File(iconFocusSelectedPath).exists()){
				iconFocusSelectedDrawable = GaeaMain.screenHolder.getCustomImage2(resolveUrl(iconFocusSelectedPath), HtmlPage.getGlobalCounter());
			}else{
				iconFocusSelectedPath = "";
			}
		}else{
			iconFocusSelectedPath = "";
		}

		// The checkbox is 24dp square but no taller than the view. Example: pos.height 40 with
		// 24dp = 48px gives a 40 by 40 box.
		if(this.layoutMode != 12){
			this.checkboxRect.width = AppUtils.dp(24);
			this.checkboxRect.height = this.checkboxRect.width;
			if(this.checkboxRect.height > pos.height){
				this.checkboxRect.height = pos.height;
				this.checkboxRect.width = this.checkboxRect.height;
			}
		}

		// The layout box is the draw rect moved to 0,0, so every part rect is in cache bitmap
		// coordinates.
		menuOffset.copyFrom(pos);
		menuOffset.x = 0;
		menuOffset.y = 0;

		//计算主图标区域
		if(iconWidthAttr > 0 && iconHeightAttr > 0 && iconDrawable != null){
			iconRect.width = iconWidthAttr;
			iconRect.height = iconHeightAttr;
		}else if(iconWidthAttr > 0 && iconHeightAttr < 0 && iconDrawable != null){
			iconRect.width = iconWidthAttr;
			iconRect.height = AppUtils.scaleHeight(iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight(), iconWidthAttr);
		}else if(iconWidthAttr < 0 && iconHeightAttr > 0 && iconDrawable != null){
			iconRect.height = iconHeightAttr;
			iconRect.width = AppUtils.widthForHeight(iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight(), iconHeightAttr);
		}else if(iconWidthAttr <= 0 && iconHeightAttr <= 0 && iconDrawable != null){
			iconRect.width = iconDrawable.getIntrinsicWidth();
			iconRect.height = iconDrawable.getIntrinsicHeight();
		}else{
			iconRect.width = 0;
			iconRect.height = 0;
		}

		if(iconRect.width > 0 && iconRect.height > 0){
			// Here the checkbox width is taken out before halving. Example: width 400, checkbox
			// 40, hGap 4 gives 180 - 8 = 172.
			int wMax = (menuOffset.width - checkboxRect.width)/2 - (hGap << 1);
			if(iconRect.width > wMax){
				iconRect.width = wMax;
				iconRect.height = AppUtils.scaleHeight(iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight(), wMax);
			}
		}else{
			iconRect.width = 0;
			iconRect.height = 0;
		}

		//计算右侧图标区域
		if(rIconWidthAttr > 0 && rIconHeightAttr > 0 && iconSelectedDrawable != null){
			iconFocusRect.width = rIconWidthAttr;
			iconFocusRect.height = rIconHeightAttr;
		}else if(rIconWidthAttr > 0 && rIconHeightAttr < 0 && iconSelectedDrawable != null){
			iconFocusRect.width = rIconWidthAttr;
			iconFocusRect.height = AppUtils.scaleHeight(iconSelectedDrawable.getIntrinsicWidth(), iconSelectedDrawable.getIntrinsicHeight(), rIconWidthAttr);
		}else if(rIconWidthAttr < 0 && rIconHeightAttr > 0 && iconSelectedDrawable != null){
			iconFocusRect.height = rIconHeightAttr;
			iconFocusRect.width = AppUtils.widthForHeight(iconSelectedDrawable.getIntrinsicWidth(), iconSelectedDrawable.getIntrinsicHeight(), rIconHeightAttr);
		}else if(rIconWidthAttr < 0 && rIconHeightAttr < 0 && iconSelectedDrawable != null){
			iconFocusRect.width = iconSelectedDrawable.getIntrinsicWidth();
			iconFocusRect.height = iconSelectedDrawable.getIntrinsicHeight();
		}else{
			iconFocusRect.width = 0;
			iconFocusRect.height = 0;
		}

		if(iconFocusRect.width > 0 && iconFocusRect.height > 0){
			int wMax = (menuOffset.width - checkboxRect.width)/2 - (hGap << 1);

			if(iconFocusRect.width > wMax){
				iconFocusRect.width = wMax;
				iconFocusRect.height = AppUtils.scaleHeight(iconSelectedDrawable.getIntrinsicWidth(), iconSelectedDrawable.getIntrinsicHeight(), wMax);
			}
			// The right icon is also fitted to the view height, with its width recomputed from the
			// new height.
			if(iconFocusRect.height > menuOffset.height){
				iconFocusRect.height = menuOffset.height;
				iconFocusRect.width = AppUtils.widthForHeight(iconSelectedDrawable.getIntrinsicWidth(), iconSelectedDrawable.getIntrinsicHeight(), this.iconFocusRect.height);
			}
		}else{
			iconFocusRect.width = 0;
			iconFocusRect.height = 0;
		}
		//计算标签区域
		//第一步计算标签区域大小
		if(labelText.length() > 0 && valueText.length() <= 0){
			labelRect.width = pos.width;
			labelRect.height = TextSize.measureTextHeight(labelFontSize);
			valueRect.width = 0;
			valueRect.height = 0;
			if(iconRect.width > 0){
				labelRect.width -= (iconRect.width + (hGap << 1));
			}
			if(iconFocusRect.width > 0){
				labelRect.width -= (iconFocusRect.width + (hGap << 1));
			}
			if(this.layoutMode != 12)
			{
				labelRect.width -= (checkboxRect.width + (hGap << 1));
			}
		}else if(labelText.length() > 0 && valueText.length() > 0){
			labelRect.width = pos.width;
			labelRect.height = TextSize.measureTextHeight(labelFontSize);
			valueRect.width = pos.width;
			valueRect.height = TextSize.measureTextHeight(valueFontSize);
			if(iconRect.width > 0){
				labelRect.width -= (iconRect.width + (hGap << 1));
			}
			if(iconFocusRect.width > 0){
				labelRect.width -= (iconFocusRect.width + (hGap << 1));
			}
			if(this.layoutMode != 12)
			{
				labelRect.width -= (checkboxRect.width + (hGap << 1));
			}
			valueRect.width = labelRect.width;
			if(selectMode == 7){
				valueRect.height = painter.measureText(valueFont, valueText, valueRect.width, -1, null);
			}
		}else if(labelText.length() <= 0 && valueText.length() > 0){
			valueRect.width = pos.width;
			valueRect.height = TextSize.measureTextHeight(valueFontSize);

			if(iconRect.width > 0){
				valueRect.width -= (iconRect.width + (hGap << 1));
			}
			if(iconFocusRect.width > 0){
				valueRect.width -= (iconFocusRect.width + (hGap << 1));
			}
			if(this.layoutMode != 12)
			{
				valueRect.width -= (checkboxRect.width + (hGap << 1));
			}
			if(selectMode == 7){
				valueRect.height = painter.measureText(valueFont, valueText, valueRect.width, -1, null);
			}
		}

		//第二步设置区域位置
		if(layoutMode == 12){

			if(iconRect.width > 0){
				if(iconAlign == 11){
					iconRect.x = hGap;
					this.iconRect.y = (menuOffset.height-iconRect.height)/2;
					if(this.iconRect.y < 0){
						this.iconRect.y = 0;
					}
				}else if(iconAlign == 10){
					this.iconRect.x = hGap;
					this.iconRect.y = this.vGap;
					if(this.iconRect.y + this.iconRect.height > menuOffset.height){
						this.iconRect.y = menuOffset.height - iconRect.height;
						if(iconRect.y < 0){
							this.iconRect.y = 0;
						}
					}
				}else if(iconAlign == 9){
					this.iconRect.x = hGap;
					this.iconRect.y = menuOffset.height-iconRect.height-this.vGap;
					if(this.iconRect.y < 0){
						this.iconRect.y = 0;
					}
				}
			}

			if(labelText.length() > 0 && valueText.length() <= 0){
				//计算标签显示位置, 居中显示
				this.labelRect.x = this.iconRect.x+iconRect.width+this.hGap;
				this.labelRect.y = ((menuOffset.height-labelRect.height)/2);
			}else if(labelText.length() > 0 && valueText.length() > 0){

				this.labelRect.x = this.iconRect.x+iconRect.width+this.hGap;

				//计算值显示位置，垂直居中显示
				this.labelRect.y = ((menuOffset.height-labelRect.height-valueRect.height-this.vGap)/2);

				if(this.labelRect.y < 0){
					this.labelRect.y = 0;
				}

				this.valueRect.x = labelRect.x;
				this.valueRect.y = this.labelRect.y + labelRect.height + this.vGap;
			}else if(labelText.length() <= 0 && valueText.length() > 0){
				this.valueRect.x = this.iconRect.x+iconRect.width+this.hGap;
				this.valueRect.y = ((menuOffset.height-this.valueRect.height)/2);
			}

			//定位右侧图标
			if(iconFocusRect.width > 0){
				if(rIconAlign == 11){
					this.iconFocusRect.x = menuOffset.width - hGap - iconFocusRect.width;
					this.iconFocusRect.y =(menuOffset.height-iconFocusRect.height)/2;
					if(this.iconFocusRect.y < 0){
						this.iconFocusRect.y = 0;
					}
				}else if(rIconAlign == 10){
					this.iconFocusRect.x = menuOffset.width - hGap - iconFocusRect.width;
					this.iconFocusRect.y = this.vGap;
					if(this.iconFocusRect.y + this.iconFocusRect.height > menuOffset.height){
						this.iconFocusRect.y = menuOffset.height - iconFocusRect.height;
					}
				}else if(rIconAlign == 9){
					this.iconFocusRect.x = menuOffset.width - hGap - iconFocusRect.width;
					this.iconFocusRect.y = menuOffset.height-iconFocusRect.height-this.vGap;
					if(this.iconFocusRect.y < 0){
						this.iconFocusRect.y = 0;
					}
				}
			}

		}else if(layoutMode == 13){
			//定位check box
			checkboxRect.x = hGap;
			checkboxRect.y =(menuOffset.height-checkboxRect.height)/2;

			//定位主图标
			if(iconRect.width > 0){
				if(iconAlign == 11){
					iconRect.x = checkboxRect.x + checkboxRect.width+hGap;
					this.iconRect.y = (menuOffset.height-iconRect.height)/2;
					if(this.iconRect.y < 0){
						this.iconRect.y = 0;
					}
				}else if(iconAlign == 10){
					this.iconRect.x = checkboxRect.x + checkboxRect.width+hGap;
					this.iconRect.y = this.vGap;
					if(this.iconRect.y + this.iconRect.height > menuOffset.height){
						this.iconRect.y = menuOffset.height - iconRect.height;
					}
				}else if(iconAlign == 9){
					this.iconRect.x = checkboxRect.x + checkboxRect.width+hGap;
					this.iconRect.y = menuOffset.height-iconRect.height-this.vGap;
					if(this.iconRect.y < 0){
						this.iconRect.y = 0;
					}
				}
			}

			//计算标签显示位置
			if(labelText.length() > 0 && valueText.length() <= 0){
				if(iconRect.width > 0){
					this.labelRect.x = this.iconRect.x+iconRect.width+this.hGap;
				}else{
					this.labelRect.x = checkboxRect.x + checkboxRect.width+hGap;
				}
				this.labelRect.y = ((menuOffset.height-labelRect.height)/2);
			}else if(labelText.length() > 0 && valueText.length() > 0){
				if(iconRect.width > 0){
					this.labelRect.x = this.iconRect.x+iconRect.width+this.hGap;
				}else{
					this.labelRect.x = checkboxRect.x + checkboxRect.width+hGap;
				}

				//计算值显示位置，垂直居中显示
				this.labelRect.y = ((menuOffset.height-labelRect.height-valueRect.height-this.vGap)/2);
				this.valueRect.x = labelRect.x;
				this.valueRect.y = this.labelRect.y + labelRect.height + this.vGap;
			}else if(labelText.length() <= 0 && valueText.length() > 0){
				if(iconRect.width > 0){
					this.valueRect.x = this.iconRect.x+iconRect.width+this.hGap;
				}else{
					this.valueRect.x = checkboxRect.x + checkboxRect.width+hGap;
				}
				this.valueRect.y = ((menuOffset.height-this.valueRect.height)/2);
			}

			//定位右侧图标
			if(iconFocusRect.width > 0){
				if(rIconAlign == 11){
					this.iconFocusRect.x = menuOffset.width - hGap - iconFocusRect.width;
					this.iconFocusRect.y = (menuOffset.height-iconFocusRect.height)/2;
					if(this.iconFocusRect.y < 0){
						this.iconFocusRect.y = 0;
					}
				}else if(rIconAlign == 10){
					this.iconFocusRect.x = menuOffset.width - hGap - iconFocusRect.width;
					this.iconFocusRect.y = this.vGap;
					if(this.iconFocusRect.y + this.iconFocusRect.height > menuOffset.height){
						this.iconFocusRect.y = menuOffset.height - iconFocusRect.height;
					}
				}else if(rIconAlign == 9){
					this.iconFocusRect.x = menuOffset.width - hGap - iconFocusRect.width;
					this.iconFocusRect.y = menuOffset.height-iconFocusRect.height-this.vGap;
					if(this.iconFocusRect.y < 0){
						this.iconFocusRect.y = 0;
					}
				}
			}

		}else if(layoutMode == 14){
			//定位check box
			checkboxRect.x = menuOffset.width- (hGap << 1) - checkboxRect.width;
			checkboxRect.y =(menuOffset.height-checkboxRect.height)/2;

			//定位主图标
			if(iconRect.width > 0){
				if(iconAlign == 11){
					iconRect.x = this.hGap;
					this.iconRect.y = (menuOffset.height-iconRect.height)/2;
					if(this.iconRect.y < 0){
						this.iconRect.y = 0;
					}
				}else if(iconAlign == 10){
					this.iconRect.x = this.hGap;
					this.iconRect.y = this.vGap;
					if(this.iconRect.y + this.iconRect.height > menuOffset.height){
						this.iconRect.y = menuOffset.height - iconRect.height;
					}
				}else if(iconAlign == 9){
					this.iconRect.x = this.hGap;
					this.iconRect.y = menuOffset.height-iconRect.height-this.vGap;
					if(this.iconRect.y < 0){
						this.iconRect.y = 0;
					}
				}
			}

			//计算标签显示位置
			if(labelText.length() > 0 && valueText.length() <= 0){
				if(iconRect.width > 0){
					this.labelRect.x = this.iconRect.x+iconRect.width+this.hGap;
				}else{
					this.labelRect.x = hGap;
				}
				this.labelRect.y = ((menuOffset.height-labelRect.height)/2);
			}else if(labelText.length() > 0 && valueText.length() > 0){
				if(iconRect.width > 0){
					this.labelRect.x = this.iconRect.x+iconRect.width+this.hGap;
				}else{
					this.labelRect.x = hGap;
				}

				//计算值显示位置，垂直居中显示
				this.labelRect.y = ((menuOffset.height-labelRect.height-valueRect.height-this.vGap)/2);
				this.valueRect.x = labelRect.x;
				this.valueRect.y = this.labelRect.y + labelRect.height + this.vGap;
			}else if(labelText.length() <= 0 && valueText.length() > 0){
				if(iconRect.width > 0){
					this.valueRect.x = this.iconRect.x+iconRect.width+this.hGap;
				}else{
					this.valueRect.x = hGap;
				}
				this.valueRect.y = ((menuOffset.height-this.valueRect.height)/2);
			}

			//定位右侧图标
			if(iconFocusRect.width > 0){
				if(rIconAlign == 11){
					this.iconFocusRect.x = menuOffset.width - (hGap*3) - iconFocusRect.width - checkboxRect.width;
					this.iconFocusRect.y = (menuOffset.height-iconFocusRect.height)/2;
					if(this.iconFocusRect.y < 0){
						this.iconFocusRect.y = 0;
					}
				}else if(rIconAlign == 10){
					this.iconFocusRect.x = menuOffset.width - (hGap*3) - iconFocusRect.width - checkboxRect.width;
					this.iconFocusRect.y = this.vGap;
					if(this.iconFocusRect.y + this.iconFocusRect.height > menuOffset.height){
						this.iconFocusRect.y = menuOffset.height - iconFocusRect.height;
					}
				}else if(rIconAlign == 9){
					this.iconFocusRect.x = menuOffset.width - (hGap*3) - iconFocusRect.width - checkboxRect.width;
					this.iconFocusRect.y = menuOffset.height-iconFocusRect.height-this.vGap;
					if(this.iconFocusRect.y < 0){
						this.iconFocusRect.y = 0;
					}
				}
			}

		}

		// The old bitmap is recycled before a new one is made.
		if(cacheBitmap != null && !cacheBitmap.isRecycled()){
			cacheBitmap.recycle();
		}
		try{
			cacheBitmap = Bitmap.createBitmap(pos.width, pos.height, Bitmap.Config.ARGB_4444);
			cacheCanvas = new Canvas(this.cacheBitmap);
			cacheDrawer = new Painter(context, pos.width, pos.height, this.cacheCanvas);
		}catch(OutOfMemoryError ex){
			// After OutOfMemoryError a bitmap a quarter of each side is tried, while the Painter
			// is still given the full size; a second failure only prints the trace.
			try{
				cacheBitmap = Bitmap.createBitmap(pos.width/4, pos.height/4, Bitmap.Config.ARGB_4444);
				cacheCanvas = new Canvas(this.cacheBitmap);
				cacheDrawer = new Painter(context, pos.width, pos.height, this.cacheCanvas);
			}catch(OutOfMemoryError e){
				e.printStackTrace();
			}
		}

		// Value scrolling turns on only in mode 8 when the value is wider than its rect; mode 7
		// forces it off.
		if(this.rightTextWidth > this.valueRect.width &&
				this.selectMode == 8){
			scrollRightText = true;
		}else if(this.selectMode == 7){
			scrollRightText = false;
		}

		if(this.leftTextWidth > this.labelRect.width){
			scrollLeftText = true;
		}

		// Both checkbox images are reloaded from the system image paths on every layout.
		this.checkboxSelected = FileUtil.loadDrawable(AppUtils.toRealPath("sys:/img/selected_checkbox.png"), context);
		this.checkboxNormal = FileUtil.loadDrawable(AppUtils.toRealPath("sys:/img/normal_checkbox.png"), context);
	}

	/**
	 * Lays out only on the first draw after onCleanup, and stops scrolling when the view loses
	 * selection. It starts the timer when text overflows and the view is selected, enabled and not
	 * already scrolling, then paints all parts into the cache and copies it out.
	 */
	@Override
	public void onDraw(Painter painter1, Rect2 rect, Context context, SettingsHolder att){
		menuOffset.copyFrom(rect);
		if(cachedBitmapReset == false){
			prepareLayout(painter1, rect, context);
			cachedBitmapReset = true;
		}

		if ( this.selectedFlag == false && scrollStarted ){
			resetPressState();
		}

		if((scrollRightText || scrollLeftText) && !scrollStarted && selectedFlag && !disabled){
			if(this.timerId == 0){
				this.timerId = TimerManager.getInstance().allocateTimerId();
			}
			startTimer(context);
			scrollStarted = true;
		}

		// The order matters: drawBackground clears the cache, text goes under the icons and
		// checkbox, and the finished bitmap is drawn last.
		drawBackground(painter1, rect, context);
		drawText();
		drawIcon();
		drawFocusIcon(context);
		drawCheckbox(context);
		painter1.drawBitmap(this.cacheBitmap, rect);
	}

	/**
	 * Reads every style key into fields after the parent attach and loadAttributes; when
	 * cachedStyle is null none of them change, but applyMenuTargets still runs.
	 */
	@Override
	public void attachToParent(ViewElement parentElement, Context context)
	{
		super.attachToParent(parentElement, context);
		loadAttributes();
		if (cachedStyle != null){
			iconPath = cachedStyle.getString(258, "");
			iconPath = resolveUrl(iconPath);
			iconFocusPath = cachedStyle.getString(279, "");
			iconFocusPath = resolveUrl(iconFocusPath);
			iconSelectedPath = cachedStyle.getString(277, "");
			iconSelectedPath = resolveUrl(iconSelectedPath);
			iconFocusSelectedPath = cachedStyle.getString(278, "");
			iconFocusSelectedPath = resolveUrl(iconFocusSelectedPath);
			this.registerActive = cachedStyle.getBoolean(520, false);
			if(this.registerActive == true){
				FilePreviewHelper.getInstance().owner = this;
			}
			// "bottom" gives 9 and "top" gives 10, case ignored; anything else, including empty,
			// gives 11.
			String val = this.cachedStyle.getString(285, "");
			if(val.equalsIgnoreCase("bottom")){
				this.iconAlign = 9;
			}else if(val.equalsIgnoreCase("top")){
				iconAlign = 10;
			}else{
				iconAlign = 11;
			}

			val = this.cachedStyle.getString(286, "");
			if(val.equalsIgnoreCase("bottom")){
				this.rIconAlign = 9;
			}else if(val.equalsIgnoreCase("top")){
				rIconAlign = 10;
			}else{
				rIconAlign = 11;
			}

			// Any value of key 263 other than "false" adds a checkbox, on the left by default or
			// on the right when key 284 is "right". Example: "true" with "Right" gives 14.
			val = this.cachedStyle.getString(263, "false");
			layoutMode = 12;
			if(!val.equalsIgnoreCase("false")){
				layoutMode = 13;
				String  key = this.cachedStyle.getString(284, "");
				if(key.equalsIgnoreCase("right")){
					layoutMode = 14;
				}
			}

			hidden = cachedStyle.getBoolean(215, false);
			linkType = AppUtils.parseTarget(cachedStyle.getString(234, ""));
			iconLinkType = AppUtils.parseTarget(cachedStyle.getString(273, ""));
			rIconLinkType = AppUtils.parseTarget(cachedStyle.getString(283, ""));
			//标签项
			labelText = cachedStyle.getString(233, "");
			labelText = labelText.trim();
			valueText = cachedStyle.getString(259, "");
			valueText = valueText.trim();

			filePath = cachedStyle.getString(216, "");

			iconClickUrl = cachedStyle.getString(272, "");
			rIconClickUrl = cachedStyle.getString(282, "");
			primaryColor = cachedStyle.getInt(261, primaryColor, true);
			secondaryColor = cachedStyle.getInt(262, secondaryColor, true);
			labelFontSpec = cachedStyle.getString(274, "");
			valueFontSpec = cachedStyle.getString(275, "");

			String s = cachedStyle.getString(276, "");

			if(s.equalsIgnoreCase("multiple")){
				selectMode = 7;
			}else{
				selectMode = 8;
			}

			disabled = cachedStyle.getBoolean(222, false);
			if(disabled)
			{
				primaryColor = secondaryColor = Colors.selectedColor;
			}
			name = cachedStyle.getString(200, "");
			value = cachedStyle.getString(201, "");
			groupKey = cachedStyle.getString(228, "");

			// Only "inputfile", "saveas" and "preview" change actionKind, and only preview reads
			// key 287.
			actionValue = cachedStyle.getString(265, "/");
			String actionKindAttr = cachedStyle.getString(204, "");

			if(actionKindAttr.equalsIgnoreCase("inputfile")){
				actionKind = 3;
			}else if(actionKindAttr.equalsIgnoreCase("saveas")){
				actionKind = 4;
			}else if(actionKindAttr.equalsIgnoreCase("preview")){
				actionType2 = cachedStyle.getString(287, "");
				actionKind = 5;
			}
		}
		applyMenuTargets();
	}

	public void setValueText(String value){
		this.valueText = value;
	}

	/**
	 * Ignored when the layout has no checkbox; otherwise it stores the state and asks for a page
	 * update.
	 */
	public void setChecked(boolean checked){
		if(this.layoutMode == 12){
			return;
		}

		this.checked = checked;
		notifyPageChange();
	}

	/**
	 * Reads disabled, name and value from the live attributes rather than the cached fields, adds
	 * name=value only for a checked checkbox, and returns true in every case.
	 */
	@Override
	public boolean acceptHeaders(HeaderMap headers){
		AttributeMap attrs = this.getAttrs();
		boolean disabled = attrs.getBoolean(222, false);
		if((!disabled)){
			String name = attrs.getString(200, "");
			String value = attrs.getString(201, "");
			if(name.length() > 0 && this.layoutMode != 12
					&& checked){
				headers.put(name, value);
			}
		}
		return true;
	}

	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage msg){
		// Touch-up only records which area was hit in pressedArea and the rect around it. The
		// action itself runs later, in onClickReleased.
		boolean rt = false;
		// Returns false only when the view is not focused. Input mode, a point outside the view or
		// a hidden view is consumed without recording an area.
		if(focusFlag)
		{
			if(checkInputMode() || isOutOfBounds(msg.x, msg.y))
			{
				rt = true;
			}
			else if ( hidden )
			{
				rt = true;
			}
			else if ( !disabled )
			{
				msg.canvas.targetView = this;
				String mimeType = this.cachedStyle.getString(287, "");

				// An icon counts as hit only when it has a click URL that buildLinkUrl turns into
				// a non-null link; emptyPoint then gets the icon rect in screen terms through
				// msg.left and msg.top.
				if(iconRect.width > 0 && iconRect.contains(msg.x, msg.y)
						&& this.iconClickUrl.length() > 0)
				{
					String url = buildLinkUrl(iconClickUrl, mimeType);
					if(url != null)
					{
						emptyPoint.x = msg.left+iconRect.x;
						emptyPoint.y = msg.top+iconRect.y;
						emptyPoint.width = iconRect.width;
						emptyPoint.height = iconRect.height;
						this.pressedArea = IconClickType.ICONRC;
					}
				}else if( iconFocusRect.width > 0
							&& iconFocusRect.contains(msg.x, msg.y) &&
							this.rIconClickUrl.length() > 0 ){
					iconFocusPressed = true;
					String url = buildLinkUrl(rIconClickUrl, mimeType);
					if(url != null)
					{
						emptyPoint.x = msg.left + iconFocusRect.x;
						emptyPoint.y = msg.top + iconFocusRect.y;
						emptyPoint.width = iconRect.width;
						emptyPoint.height = iconRect.height;
						this.pressedArea = IconClickType.RICONRC;
					}
				}else if(this.checkboxRect.width <= 0 ||
						!this.checkboxRect.contains(msg.x, msg.y) ||
						this.layoutMode == 12){
					emptyPoint.x = msg.left;
					emptyPoint.y = msg.top;
					emptyPoint.width = menuOffset.width;
					emptyPoint.height = menuOffset.height;
					this.pressedArea = IconClickType.ITEMCLICK;
				}
				notifyPageChange();
				rt = true;
			}
		}

		return rt;
	}

	/**
	 * Handles a press at the point in msg.width and msg.height. Disabled views return false;
	 * hidden views return true without taking focus.
	 */
	@Override
	public boolean onCanvas(CanvasMessage msg){
		boolean rt = true;
		if(disabled){
			return false;
		}else if(!hidden){

			this.focusFlag = true;

			// Press flags are set only when a pressed image exists, and the checkbox toggles on
			// press, not on release.
			if(iconRect.width > 0 && iconRect.contains(msg.width, msg.height)
					&& this.iconFocusPath.length() > 0){
				this.iconPressed = true;
			}else if(iconFocusRect.width > 0 && iconFocusRect.contains(msg.width, msg.height) &&
					this.iconFocusSelectedPath.length() > 0){
				this.iconFocusPressed = true;
			}else if(this.checkboxRect.width > 0 && this.checkboxRect.contains(msg.width, msg.height) &&
					this.layoutMode != 12){
				checked = !checked;
			}
			msg.shape.touchedView = this;
			this.markTouchTime();
		}
		return rt;
	}

	/**
	 * Clears the scroll state and focus, makes the view touchable and returns submitPopMenu's
	 * result, clearing the scroll state again afterwards.
	 */
	@Override
	public boolean onSize2(SizeMessage2 msg){
		resetPressState();
		focusFlag = false;
		setTouchable(true);
		boolean rt = submitPopMenu();
		resetPressState();
		return rt;
	}

	/**
	 * A key press runs performAction directly, without pressedArea, and is always consumed.
	 */
	@Override
	public boolean onKeyEvent(int keyCode, Context context){
		performAction();
		return true;
	}

	/**
	 * Scroll timer tick: does nothing while the page is inactive or transitioning or the page
	 * stack is not in ShowNormal, and otherwise moves the offsets and requests a redraw.
	 */
	@Override
	public void onIntEvent(int kind){
		if(this.getDocument().isActive == false ||
				this.getDocument().isTransitioning){
			return;
		}

		if(pageStack == null){
			pageStack = (PageStack)EventDispatcher.getInstance().getHandler(0);
		}
		if(pageStack.displayMode != ViewAction.ShowNormal){
			return;
		}

		if(this.visible && this.checkInputMode() == false
				&& this.selectedFlag && (scrollLeftText || scrollRightText)){
			if(this.scrollLeftText){
				// Offsets wrap once past the text width. Example: width 150, step 2: 148, 150,
				// then 152 is past 150 and becomes 0.
				leftScrollPos += scrollStep;

				if(leftScrollPos > this.leftTextWidth){
					leftScrollPos = 0;
				}
			}
			if(scrollRightText){
				rightScrollPos += scrollStep;
				if(rightScrollPos > this.rightTextWidth){
					rightScrollPos = 0;
				}
			}
		}

		HtmlPage doc = getDocument();
		if(doc == null || (doc.isActive && !doc.isTransitioning))
		{
			// Stamps lastUpdateTime and dispatches an empty ActivityState so the view is drawn
			// again.
			this.lastUpdateTime = System.currentTimeMillis();

			ActivityState event = new ActivityState();
			event.params = null;
			event.htmlNode = null;

			GaeaMain.getInstance().dispatchActivityState(event);
		}
	}

	@Override
	public void onAttach(){
		this.checked = false;
	}

	/**
	 * This setter, like setLabelText and setValueText, does not call onCleanup, so sizes and
	 * scroll flags keep their old values until the next layout.
	 */
	public void setFilePath(String path){
		this.filePath = path;
	}

	public void setLabelText(String text){
		this.labelText = text;
	}

	/**
	 * Writes the path into attribute 258 and calls onCleanup, so the next measureHeight and onDraw
	 * load the new icon and lay out again.
	 */
	public void setIconPath(String path){
		this.iconPath = path;
		this.getAttrs().put(258, this.iconPath);
		onCleanup();
	}

	/**
	 * Acts on the area recorded by onCanvasUpdate: the left icon opens its link with iconLinkType,
	 * the right icon opens its link with rIconLinkType and the page's app id, and an item click
	 * runs performAction. It then clears pressedArea and returns false.
	 */
	@Override
	public boolean onClickReleased(){
		iconPressed = false;
		focusFlag = false;
		notifyPageChange();

		String mimeType = this.cachedStyle.getString(287, "");
		if(this.pressedArea == IconClickType.ICONRC
				&& iconClickUrl.length() > 0){
			HtmlPage doc = this.getDocument();
			String url = buildLinkUrl(iconClickUrl, mimeType);
			if(url != null){
				HtmlAction action = buildUrlItem(url, "", "", iconLinkType);
				if (action != null && doc != null){
					doc.openLink(action, this, false, GaeaMain.getAppContext());
				}
			}
		}else if(this.pressedArea == IconClickType.RICONRC
				&& rIconClickUrl.length() > 0){
			this.iconFocusPressed = true;
			HtmlPage doc = this.getDocument();
			String url = buildLinkUrl(rIconClickUrl, mimeType);
			if(url != null){
				HtmlAction action = new HtmlAction(url, rIconLinkType, doc.appId);
				if (action != null && doc != null){
					doc.openLink(action, this, false, GaeaMain.getAppContext());
				}
			}

		}else if(this.pressedArea == IconClickType.ITEMCLICK){
			performAction();
		}
		this.iconFocusPressed = false;
		this.pressedArea = IconClickType.NOCLICK;
		return false;
	}

	@Override
	public String getGroupName() {
		return this.groupKey;
	}

	/**
	 * Single-line widths of label and value; each is 0 when there is no painter or the text is
	 * empty.
	 */
	public void updateTextSizes(){
		Painter painter = GaeaMain.getDrawer();
		if(painter != null && labelText != null && labelText.length() > 0){
			leftTextWidth = painter.measureText(labelFont, labelText);
		}else{
			leftTextWidth = 0;
		}

		if(painter != null && valueText != null && valueText.length() > 0){
			rightTextWidth = painter.measureText(valueFont, valueText);
		}else{
			rightTextWidth = 0;
		}
	}

	/**
	 * Cancels the timer and zeros the offsets but keeps timerId, so the next start reuses the same
	 * id.
	 */
	public void resetPressState(){
		cancelTimer();
		scrollStarted = false;
		leftScrollPos = 0;
		rightScrollPos = 0;
	}

	@Override
	public void onCleanup(){
		leftTextWidth = 0;
		rightTextWidth = 0;
		scrollLeftText = false;
		scrollRightText = false;
		this.cachedBitmapReset = false;
		scrollStarted = false;
		iconPressed = false;
		iconFocusPressed = false;
		menuOffset = new Rect2(0, 0, 0, 0);
		labelRect = new Rect2(0, 0, 0, 0);

		valueRect = new Rect2(0, 0, 0, 0);

		this.iconFocusRect = new Rect2(0, 0, 0, 0);
		this.iconRect = new Rect2(0, 0, 0, 0);

		this.checkboxRect = new Rect2(0, 0, 0, 0);

		this.labelFontSize = ValueParser.parseFontSize(this.labelFontSpec, AppUtils.scaledFontSize(1.0, this.isFormMode()), isFormMode());
		this.labelFont = ThemeManager.instance.obtainFontSpec(styleSheet.getFontStyle() | styleSheet.getFontWeight(8),
				styleSheet.getFontSize(labelFontSize, isFormMode()));

		valueFontSize = ValueParser.parseFontSize(this.valueFontSpec, AppUtils.scaledFontSize(1.0, isFormMode()), isFormMode());
		valueFont = ThemeManager.instance.obtainFontSpec(styleSheet.getFontStyle() | styleSheet.getFontWeight(8),
				styleSheet.getFontSize(valueFontSize, isFormMode()));
	}

	@Override
	public void release(){
		if(cacheBitmap != null){
			cacheBitmap.recycle();
			cacheBitmap = null;
			cacheCanvas = null;
			cacheDrawer = null;
		}

		pageStack = null;

		menuOffset = null;

		this.overlayDrawable = null;
		this.bgDrawable = null;
		this.iconFocusSelectedDrawable = null;
		this.iconFocusDrawable = null;
		this.iconSelectedDrawable = null;
		this.iconDrawable = null;

		this.iconRect = null;
		this.iconFocusRect = null;
		labelRect = null;
		valueRect = null;
		checkboxRect = null;
		this.labelFont = null;
		this.valueFont = null;
		this.scrollStarted = true;
		cancelTimer();
		timerId = 0;
		if(registerActive && FilePreviewHelper.getInstance().owner == this){
			FilePreviewHelper.getInstance().owner = null;
		}
	}

	public void cancelTimer() {
		// Sends a kill-by-id message for the timer; timerId itself is left unchanged.
		if(this.timerId > 0){
			//取消定时器
			TargetedMessage msg = new TargetedMessage(timerId, KillTimeLevel.KILLTIMELEVEL_KILLTIMEBYIDONLY);
			EventDispatcher eventDispatcher =
					EventDispatcher.getInstance();
			eventDispatcher.dispatchQuiet((short) 0
					, msg, GaeaMain.getAppContext());
		}
	}

	@Override
	public void stopTimer(int id) {
		this.leftScrollPos  =  0;
		this.rightScrollPos = 0;
		this.scrollStarted = false;
	}

	public int getTextMaxWidth() {
		// Reads attribute 261 from the live attribute map, with Colors.defaultColor when it is
		// absent.
		return getAttrs().getInt(261,
				Colors.defaultColor, true);
	}

	public int getValueMaxWidth() {
		// Reads attribute 262 the same way, with Colors.defaultColor when it is absent.
		return getAttrs().getInt(262,
				Colors.defaultColor, true);
	}

	public String getIconPath() {
		return iconPath;
	}

	public String getValueText() {
		return valueText;
	}

	public String getLabelText(){
		return labelText;
	}
}
