/*
 * Renders one row of an application list as a touchable view showing an icon, the app name, a
 * date-and-version line, a status image and an arrow. The constructor reads the app id from the
 * element's attributes, looks up that app's AppConfig and picks the text and image keys. The first
 * onDraw allocates an off-screen bitmap and runs computeLayout to place the regions. Every onDraw
 * repaints that bitmap through drawContent and copies it to the screen. On release, a tap inside
 * arrowBounds follows the open script, and any other tap inside the view follows the install text
 * as a link.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.config.AppStatus;
import com.welmerex.gaea.client.config.Colors;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.IndexMessage2;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.core.logic.LogicManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.ValueParser;

public class AppListItemView extends ViewElement {

	private Rect2 backgroundBounds = new Rect2(0, 0, 0, 0);

	/**
	 * Off-screen bitmap created on the first onDraw at that draw's rect size; drawContent paints
	 * into it through drawCanvas, and onDraw copies it out.
	 */
	private Bitmap cachedBitmap;
	private Rect2 iconBounds;
	private Rect2 titleBounds = new Rect2(0, 0, 0, 0);
	private Rect2 descBounds = new Rect2(0, 0, 0, 0);
	private String title = "";
	private Rect2 actionBounds = new Rect2(0, 0, 0, 0);
	private Rect2 arrowBounds = new Rect2(0, 0, 0, 0);
	private String description = "";

	private Painter drawCanvas;
	private String appId = "";
	/**
	 * Attribute value used as-is as the href for taps outside the arrow; it defaults to an empty
	 * string, and then such taps do nothing.
	 */
	private String installText;
	/**
	 * Built once in loadAppInfo as script:srvmng.open?id=<appId>; for example, appId 42 gives
	 * script:srvmng.open?id=42.
	 */
	private String openScript;
	private String iconKey;
	private String statusImageKey;
	private String itemBgPath = "";
	private String bgPath = "";
	private String iconPath;
	private String statusImagePath = "";
	private String arrowPath = "";

	/**
	 * When true, drawContent fills arrowBounds with orange after all images are drawn.
	 */
	private boolean selected = false;

	public AppListItemView(HtmlElement tagNode) {
		super(tagNode);
		// Sets the lowest bit of the inherited flags and keeps the other bits.
		this.flags |= 1;
		iconBounds = new Rect2(0, 0, 0, 0);
		// App data is read once here, so the title, description and image keys are not refreshed
		// if the AppConfig changes later.
		loadAppInfo();
	}

	/**
	 * Splits the row into regions in bitmap coordinates, so every x and y is relative to the
	 * bitmap's corner, not to rect.x or rect.y. The icon sits at the left at full height and the
	 * arrow at the far right. The status image (actionBounds) is just left of the arrow, at full
	 * height and y 0. The title and description share the middle width that remains.
	 */
	private void computeLayout(Painter canvas, Rect2 rect, Context pp) {
		this.titleBounds.height = (int) AppUtils.parseLength(
				"1.5em", 0);
		this.descBounds.height = AppUtils.scaledFontSize(1.0, this
				.isFormMode());
		this.backgroundBounds.width = rect.width;
		this.backgroundBounds.height = rect.height;
		this.iconBounds.height = rect.height;
		this.iconBounds.width = AppUtils.widthForHeight(103, 107,
				rect.height);

		// The arrow is three quarters of the row height and centred vertically: for a 60-pixel row
		// it is 45 high at y = (60 - 45) / 2 = 7.
		this.arrowBounds.height = (int) ((rect.height * 3.0) / 4.0);
		this.arrowBounds.width = AppUtils.widthForHeight(
				63, 63, this.arrowBounds.height);
		this.arrowBounds.x = rect.width - this.arrowBounds.width;
		this.arrowBounds.y = (rect.height - this.arrowBounds.height) / 2;

		this.actionBounds.height = rect.height;
		this.actionBounds.width = AppUtils.widthForHeight(73, 63,
				rect.height);
		this.actionBounds.x = rect.width - this.arrowBounds.width
				- this.actionBounds.width;

		// The spare height is split into three equal gaps: above the title, between the two lines
		// and below the description. For a 60-pixel row with a 24-pixel title and a 16-pixel
		// description, margin is 20 / 3 = 6, so the title starts at 6 and the description at 6 +
		// 24 + 6 = 36. Integer division drops the remainder.
		int margin = (rect.height - this.titleBounds.height - this.descBounds.height) / 3;
		this.titleBounds.x = this.iconBounds.width;
		this.titleBounds.width = rect.width - this.iconBounds.width
				- this.arrowBounds.width - this.actionBounds.width;
		this.titleBounds.y = margin;
		this.descBounds.x = this.titleBounds.x;
		this.descBounds.y = this.titleBounds.y + this.titleBounds.height
				+ margin;
		this.descBounds.width = this.titleBounds.width;
		// buildLinkUrl receives iconKey and statusImageKey exactly as loadStatusImage left them
		// during construction.
		this.itemBgPath = buildLinkUrl(
				"sys:res\\image\\applistview\\itembg_applistview.png", "");
		this.bgPath = buildLinkUrl(
				"sys:res\\img\\applistview\\bg_applistview.png", "");
		this.iconPath = buildLinkUrl(iconKey, "");
		this.statusImagePath = buildLinkUrl(statusImageKey, "");
		this.arrowPath = buildLinkUrl(
				"sys:res\\img\\applistview\\arrow_applistview.png", "");
	}

	/**
	 * Reads the app id and install link from the element's attributes, builds the open script from
	 * the id, then loads the display data for that id.
	 */
	private void loadAppInfo() {
		AttributeMap clAttr = this.getAttrs();

		this.appId = clAttr
				.getString(355, "");
		this.installText = clAttr
				.getString(216, "");
		StringBuffer buf = new StringBuffer();
		buf.append("script:srvmng.open?");
		buf.append("id").append("=").append(appId).append("");
		this.openScript = buf.toString();
		this.loadStatusImage();
	}

	private void loadStatusImage() {
		// The logic manager is fetched from dispatcher handler 2 and cast. When getAppConfig
		// returns null, title and description stay empty and iconKey and statusImageKey stay null.
		LogicManager lINS = (LogicManager) EventDispatcher
		.getInstance().getHandler(2);
		AppConfig appConfig = lINS.getAppConfig(this.appId);

		if (appConfig != null) {
			this.title = appConfig.appName;
			// The description is the date, a space, then the version; the update URL replaces the
			// version when the version is null or empty.
			StringBuffer buf = new StringBuffer();
			buf.append(appConfig.date).append(" ");
			if (appConfig.version != null && appConfig.version.length() > 0) {
				buf.append(appConfig.version);
			} else {
				buf.append(appConfig.updateUrl);
			}
			this.description = buf.toString();
			this.iconKey = appConfig.logo;

			// Each listed setup state maps to its own status image; any other state leaves
			// statusImageKey null.
			if (appConfig.setupState == AppStatus.NOTSETUP) {
				this.statusImageKey = "sys:res\\image\\unsetuptext_applistview.png";
			} else if (appConfig.setupState == AppStatus.NEEDUPDATE) {
				this.statusImageKey = "sys:res\\image\\updatetext_applistview.png";
			} else if (appConfig.setupState == AppStatus.SETUPED) {
				this.statusImageKey = "sys:res\\img\\applistview\\setupedtext_applistview.png";
			} else if (appConfig.setupState == AppStatus.HIGHVERSION) {
				this.statusImageKey = "sys:res\\img\\applistview\\highversiontext_applistview.png";
			} else if (appConfig.setupState == AppStatus.LOCALSETUPED) {
				this.statusImageKey = "sys:res\\image\\localtext_applistview.png";
			}
		}
	}

	/**
	 * Opens the open script through the page as a link with target 1 and empty text and title.
	 */
	private void runOpenScript() {
		HtmlPage root = this.getDocument();
		Context pp = GaeaMain.getAppContext();

		String href = this.openScript;

		if (href.length() > 0) {
			String text = "";
			String title = "";
			short uri_target = 1;
			HtmlAction link = this.buildUrlItem(href, text, title, uri_target);
			root.openLink(link, this, false, pp);
		}
	}

	/**
	 * Works like runOpenScript but uses the install text as the href; an empty install text skips
	 * the call.
	 */
	private void runInstallScript() {
		HtmlPage root = this.getDocument();
		Context pp = GaeaMain.getAppContext();

		String href = this.installText;

		if (href.length() > 0) {
			String text = "";
			String title = "";
			short uri_target = 1;
			HtmlAction link = this.buildUrlItem(href, text, title, uri_target);
			root.openLink(link, this, false, pp);
		}
	}

	/**
	 * Axis 0 gives the full screen width and axis 1 a height of 3em, cached in leftOffset and
	 * fixedHeight respectively; any other axis gives 0.
	 */
	@Override
	public int resolveIntValue(int axis, Context pp) {
		int extent;

		switch (axis) {
		case 0:
			this.leftOffset = AppUtils.getScreenWidth();
			extent = this.leftOffset;
			break;
		case 1:
			this.fixedHeight = (int) AppUtils.parseLength(
					"3em", 0);
			extent = this.fixedHeight;
			break;
		default:
			extent = 0;
			break;
		}

		return extent;
	}

	/**
	 * Left empty: the view's size comes from resolveIntValue, and its inner layout comes from
	 * computeLayout on the first draw.
	 */
	@Override
	public void onLayout(int layoutX, int layoutY, int layoutWidth,
			int layoutHeight, Context pp) {

	}

	/**
	 * Paints every region into the given painter using the bounds from computeLayout. The two
	 * branches differ only in the background: bgPath while selectedFlag is set, itemBgPath
	 * otherwise. selectedFlag is cleared after one paint. Images that come back null are skipped,
	 * while both text lines are always drawn.
	 */
	public void drawContent(Painter canvas, Rect2 rect, Context pp) {

		SystemImageCache sysimg = GaeaMain.screenHolder;
		if (selectedFlag) {
			Drawable image = sysimg.getCustomImage2(bgPath,
					HtmlPage.getGlobalCounter());
			if (image != null) {
				canvas.drawDrawable(image, canvas.getCanvas(),
						this.backgroundBounds, this);
			}

			image = sysimg.getCustomImage2(iconPath,
					HtmlPage.getGlobalCounter());
			if (image != null) {
				canvas.drawDrawable(image, canvas.getCanvas(),
						this.iconBounds, this);
			}

			TextSize fnt = ThemeManager.instance.obtainFontSpec(
					8, TextSize
					.defaultFontSize());
			canvas.drawText(this.title, Colors.DEFAULT_TEXT,
					this.titleBounds, 0, 50, fnt, -1);

			fnt = ThemeManager.instance.obtainFontSpec(
					8, AppUtils.scaledFontSize(
							1.0, this.isFormMode()));
			canvas.drawText(this.description, Colors.DEFAULT_TEXT,
					this.descBounds, 0, 50, fnt, -1);

			image = sysimg.getCustomImage2(arrowPath,
					HtmlPage.getGlobalCounter());
			if (image != null) {
				canvas.drawDrawable(image, canvas.getCanvas(),
						this.arrowBounds, this);
			}

			image = sysimg.getCustomImage2(statusImagePath,
					HtmlPage.getGlobalCounter());
			if (image != null) {
				canvas.drawDrawable(image, canvas.getCanvas(),
						this.actionBounds, this);
			}

			this.selectedFlag = false;
		} else {
			Drawable image = sysimg.getCustomImage2(itemBgPath,
					HtmlPage.getGlobalCounter());
			if (image != null) {
				canvas.drawDrawable(image, canvas.getCanvas(),
						this.backgroundBounds, this);
			}

			image = sysimg.getCustomImage2(iconPath,
					HtmlPage.getGlobalCounter());
			if (image != null) {
				canvas.drawDrawable(image, canvas.getCanvas(),
						this.iconBounds, this);
			}

			TextSize fnt = ThemeManager.instance.obtainFontSpec(
					8, TextSize
					.defaultFontSize());
			canvas.drawText(this.title, Colors.DEFAULT_TEXT,
					this.titleBounds, 0, 50, fnt, -1);

			fnt = ThemeManager.instance.obtainFontSpec(
					8, AppUtils.scaledFontSize(
							1.0, this.isFormMode()));
			canvas.drawText(this.description, Colors.DEFAULT_TEXT,
					this.descBounds, 0, 50, fnt, -1);

			image = sysimg.getCustomImage2(arrowPath,
					HtmlPage.getGlobalCounter());
			if (image != null) {
				canvas.drawDrawable(image, canvas.getCanvas(),
						this.arrowBounds, this);
			}

			image = sysimg.getCustomImage2(statusImagePath,
					HtmlPage.getGlobalCounter());
			if (image != null) {
				canvas.drawDrawable(image, canvas.getCanvas(),
						this.actionBounds, this);
			}
		}

		// Drawn after all images so the orange fill lies on top of the arrow.
		if (this.selected) {
			canvas.drawRect(this.arrowBounds, ValueParser.parseColor(
							"#ff6e02", 0), 1, 0, Paint.Style.FILL);
		}
	}

	/**
	 * The first call (focusable false) records rect in menuOffset, allocates an ARGB_8888 bitmap
	 * of rect's size with a Painter over it, and lays out the regions. Later calls reuse that
	 * bitmap and layout even if rect changes size. Each call repaints into the bitmap without
	 * clearing it, then draws the bitmap at rect.
	 */
	@Override
	public void onDraw(Painter painter, Rect2 rect, Context pp,
			SettingsHolder viewDraw) {
		if (!this.focusable) {
			this.menuOffset.copyFrom(rect);
			this.cachedBitmap = Bitmap.createBitmap(rect.width, rect.height,
					Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas(cachedBitmap);
			this.drawCanvas = new Painter(pp, rect.width, rect.height, cv);

			this.focusable = true;
			computeLayout(drawCanvas, rect, pp);
		}

		drawContent(drawCanvas, rect, pp);
		painter.drawBitmap(cachedBitmap, rect);
	}

	/**
	 * On release outside top-level navigation and inside the view, a tap in arrowBounds runs the
	 * open script, any other point runs the install link, and focusFlag is cleared. The event is
	 * always reported as handled.
	 */
	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage event) {
		if (!isInTopLevelNavigation() && !isOutOfBounds(event.x, event.y)) {
			if (this.arrowBounds.contains(event.x, event.y)) {
				this.runOpenScript();
			} else {
				this.runInstallScript();
			}
			this.focusFlag = false;
		}
		return true;
	}

	/**
	 * On press, the keyboard is hidden and focusFlag is set; onCanvasUpdate clears the flag on a
	 * release inside the view.
	 */
	@Override
	public boolean onCanvas(CanvasMessage event) {
		this.hideKeyboard();
		this.focusFlag = true;
		return true;
	}

	/**
	 * Index events are consumed with no action.
	 */
	@Override
	public boolean onIndex(IndexMessage2 event, Context pp) {
		return true;
	}

	/**
	 * Recycles the bitmap if it is still live and drops the painter and all bounds; the isRecycled
	 * check makes a second call skip the bitmap step.
	 */
	@Override
	public void release() {
		if (this.cachedBitmap != null && !this.cachedBitmap.isRecycled()) {
			this.cachedBitmap.recycle();
			this.cachedBitmap = null;
			this.drawCanvas = null;
		}

		this.backgroundBounds = null;
		this.titleBounds = null;
		this.descBounds = null;
		this.iconBounds = null;
		this.actionBounds = null;
		this.arrowBounds = null;
	}
}
