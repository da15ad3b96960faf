/*
 * Form control for a sound recording. It draws a bar with a record button on one side, and either
 * the selected recording's duration or the source text on the other. Taps open the recording or
 * playback screens, and acceptHeaders adds the selected file's path to the headers. The
 * constructor reads attributes and the style node; the first onDraw then applies the style sheet
 * and loads drawables. The selection helpers scan items in order and use the first selected
 * RecordItem.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.CommonUtils;
import com.welmerex.gaea.client.common.RecordItem;
import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.Margins;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.activity.RecordActivity;
import com.welmerex.gaea.client.html.activity.RecordListActivity;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.ViewNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class RecordView extends ViewElement {
	/**
	 * RecordItem objects; the first one with selected set counts as the current recording. The
	 * list is null after release.
	 */
	public ArrayList items;
	/**
	 * Set in readConfig, where a value above 3600, below 1, or unparsable becomes 60.
	 */
	public int maxDuration;

	/**
	 * Starts as "sys:data/tmp" and is replaced by the directory attribute when that attribute is
	 * non-empty.
	 */
	public String defaultDir;
	/**
	 * Holds the raw directory attribute until getSaveDirectory rewrites it as a resolved path
	 * ending in "/". An empty value there means the tmp directory from AppUtils.
	 */
	public String saveDir;
	public boolean playing;

	private IconState iconImage;
	private IconState overlayImage;
	private IconState overlayClickImage;
	private IconState middleIconImage;
	private boolean autoStart;

	private int iconWidth;
	private int iconHeight;
	private int borderColor;

	private String overlayImagePath;
	private String overlayClickImagePath;
	private String iconPath;
	private String middleIconPath;
	/**
	 * filePath and fileName are set by startRecording just before the recording screen opens;
	 * filePath is saveDir followed by fileName.
	 */
	public String filePath;
	public String fileName;
	/** Path of the selected recording, which acceptHeaders submits. */
	private String tempFilePath = "";

	/**
	 * 0 puts the record button on the left and 100 on the right. readConfig defaults it to 100,
	 * and the style node or style sheet may replace it.
	 */
	private int iconAlign;
	private TextSize textStyle;
	/**
	 * Holds Painter.ROUND_LEFT or ROUND_RIGHT, chosen from iconAlign in initLayout, and is passed
	 * to fillRoundRect for the button background.
	 */
	private int fillColor;
	/**
	 * Hit areas set during onDraw in menuOffset's coordinate space. The touch handlers compare
	 * translated event points against them, so they mean something only after a draw.
	 */
	private Rect2 overlayRect;
	private Rect2 titleRect;
	private Rect2 iconRect;
	boolean clearEnabled;

	/**
	 * Sizes in dp units, passed through AppUtils.dp before use: the gap around the icon, the bar
	 * height and the icon size.
	 */
	final int padding = 4;
	final int barHeight = 44;
	final int iconSize = 32;

	/**
	 * Formatted duration of the selected recording, refreshed on each draw; it is empty when
	 * nothing is selected.
	 */
	private String recordedText;

	public RecordView(HtmlElement tag) {
		super(tag);
		this.items = new ArrayList();
		this.overlayRect = new Rect2();
		this.titleRect = new Rect2();
		this.iconRect = new Rect2();
		this.recordedText = "";
		this.defaultDir = "sys:data/tmp";
		this.playing = false;

		this.pressedClear = false;
		this.showClear = false;
		this.clearEnabled = false;
		clearRect = new Rect2();

		// Set before readConfig and initStyle, because initStyle uses these sides as fallbacks for
		// the style node's padding.
		this.elementBox = new Margins(12, 8, 12, 8);
		readConfig();
		initStyle();
	}

	/**
	 * Returns the first selected item's duration cast to int, or 0 when nothing is selected or the
	 * list is empty.
	 */
	public int selectedDuration() {
		Iterator iter = items.iterator();
		while (iter.hasNext()) {
			RecordItem item = (RecordItem) iter.next();
			if (item.selected) {
				return (int) item.duration;
			}
		}

		return 0;
	}

	/**
	 * Has the side effect of setting tempFilePath, which acceptHeaders later sends. It returns the
	 * formatted duration, not the path, and "" leaves tempFilePath empty.
	 */
	private String selectedFilePath() {
		this.tempFilePath = "";
		Iterator iter = items.iterator();
		while (iter.hasNext()) {
			RecordItem item = (RecordItem) iter.next();
			if (item.selected) {
				this.tempFilePath = item.filePath;
				return CommonUtils.formatDuration(item.duration);
			}
		}

		return "";
	}

	/**
	 * Deselects every item and empties tempFilePath, so the next draw shows no duration and hides
	 * the clear button.
	 */
	private void clearSelection() {
		this.tempFilePath = "";
		Iterator iter = items.iterator();
		while (iter.hasNext()) {
			RecordItem item = (RecordItem) iter.next();
			if (item.selected) {
				item.selected = false;
			}
		}
	}

	private boolean hasSelection() {
		Iterator iter = items.iterator();
		while (iter.hasNext()) {
			RecordItem item = (RecordItem) iter.next();
			if (item.selected) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the part after the last '/' of the first selected item with a non-empty path; for
	 * example, "rec/a/x.amr" gives "x.amr". A path with no slash comes back whole, because -1 + 1
	 * is 0. Selected items with empty paths are skipped, and null means none qualified.
	 */
	public String selectedFileName() {
		Iterator iter = items.iterator();
		while (iter.hasNext()) {
			RecordItem item = (RecordItem) iter.next();
			if (!item.selected)
				continue;
			String fileName = item.filePath;
			if (fileName.length() > 0) {
				int sep = fileName.lastIndexOf("/");
				return fileName.substring(sep + 1);
			}
		}

		return null;
	}

	public String selectedFileUrl() {
		Iterator iter = items.iterator();
		while (iter.hasNext()) {
			RecordItem item = (RecordItem) iter.next();
			if (item.selected) {
				return item.url;
			}
		}

		return null;

	}

	/**
	 * Returns null when no item is selected. Otherwise it joins url and name with '/', turns
	 * backslashes into slashes and collapses doubled slashes; for example, "data/rec/" and "x.amr"
	 * give "data/rec//x.amr", then "data/rec/x.amr".
	 */
	public String selectedFullPath() {
		String fileUrl = selectedFileUrl();
		if (fileUrl == null)
			return null;
		String fullPath = fileUrl + "/" + selectedFileName();
		fullPath = fullPath.replace("\\", "/").replace("//", "/");
		return fullPath;
	}

	/**
	 * Runs from the constructor before initStyle, which resets fillWidth to the theme value and
	 * may replace iconAlign from the style node.
	 */
	private void readConfig() {
		AttributeMap attrs = this.getAttrs();
		this.clearEnabled = attrs.getBoolean(776, false);
		this.name = attrs.getString(200, "");
		this.groupKey = attrs.getString(228, "");
		this.disabled = attrs.getBoolean(222, false);
		this.autoStart = attrs.getBoolean(194, false);
		this.sourceText = attrs.getString(198, "");
		// A stored 0 is treated as unset and replaced by the theme value.
		this.fillWidth = attrs.getInt(197, ThemeManager.colorInactive, true);
		if (this.fillWidth == 0)
			this.fillWidth = ThemeManager.colorInactive;

		// For example, 0 or 7200 become 60 and 3600 stays; a NumberFormatException from getInt
		// also gives 60.
		try {
			this.maxDuration = attrs.getInt(601, 60);
		} catch (NumberFormatException e) {
			this.maxDuration = 60;
		}
		if (this.maxDuration > 3600) {
			this.maxDuration = 60;
		}
		if (this.maxDuration < 1) {
			this.maxDuration = 60;
		}
		this.hidden = attrs.getBoolean(215, false);
		this.iconAlign = 100;

		// saveDir keeps the raw attribute even when it is empty, and getSaveDirectory picks the
		// tmp directory for that case.
		String dir = attrs.getString(267, "");
		this.saveDir = dir;
		if (dir.length() > 0)
			this.defaultDir = dir;

	}

	/**
	 * Starts from theme values. If ViewManager finds a style node for this view's id, the app id
	 * and the selector attribute, it overrides padding, colours and sizes from that node and loads
	 * the four icons with system fallbacks. Without a node, the IconState fields stay null until
	 * initLayout creates them.
	 */
	private void initStyle() {
		this.iconWidth = ThemeManager.colorPaleGray;
		this.iconHeight = ThemeManager.colorLightGray;
		this.borderColor = ThemeManager.colorBorder;
		this.baseLine = ThemeManager.colorText;
		this.fillWidth = ThemeManager.colorInactive;
		HtmlPage doc = this.getDocument();
		int sheetId = ViewManager.getInstance().getViewId(this);

		AttributeMap attrs = this.getAttrs();
		String selectorAttr = attrs.getString(203, "");

		ViewNode node = ViewManager.getInstance().findNode(sheetId, doc.appId, selectorAttr);
		if (node != null) {
			this.elementBox.left = node.attributes.getPaddingLeft(this.elementBox.left);
			this.elementBox.top = node.attributes.getPaddingTop(this.elementBox.top);
			this.elementBox.right = node.attributes.getPaddingRight(this.elementBox.right);
			this.elementBox.bottom = node.attributes.getPaddingBottom(this.elementBox.bottom);
			this.baseLine = node.attributes.getBaseLine(this.baseLine, false);
			this.iconWidth = node.attributes.getIconWidth(this.iconWidth, false);
			this.iconHeight = node.attributes.getIconHeight(this.iconHeight, true);
			this.borderColor = node.attributes.getBorderColor(this.borderColor, true);
			this.fillWidth = node.attributes.getFillWidth(this.fillWidth, false);
			// The margin falls back to dp(4), not to the current marginTop.
			this.marginTop = node.attributes.getMarginTop(AppUtils.dp(padding));
			this.defaultFontSize = node.attributes.getFontSize(this.defaultFontSize);
			this.iconAlign = node.attributes.getIconAlign(this.iconAlign);
			this.iconPath = node.attributes.getIconImage();
			iconImage = new IconState();
			AppUtils.loadIcon(this.iconPath, iconImage, this, SystemImage.SYSTEM_RECORD_ICON);
			this.middleIconPath = node.attributes.getMiddleIconPath();
			middleIconImage = new IconState();
			AppUtils.loadIcon(this.middleIconPath, middleIconImage, this,
					SystemImage.SYSTEM_RECORD_MIDDLE_ICON);

			this.overlayImagePath = node.attributes.getOverlayImage();
			overlayImage = new IconState();
			AppUtils.loadIcon(this.overlayImagePath, overlayImage, this, SystemImage.SYSTEM_COMMON_OVERLAY);
			this.overlayClickImagePath = node.attributes.getOverlayClickImage();
			overlayClickImage = new IconState();
			AppUtils.loadIcon(this.overlayClickImagePath, overlayClickImage, this,
					SystemImage.SYSTEM_COMMON_OVERLAY_CLICK);
		}
	}

	/**
	 * Runs on the first onDraw, once styleSheet is available. It re-reads the same properties from
	 * the sheet, using the current fields as fallbacks, then builds the font and textStyle. It
	 * then resolves the icon and both overlay drawables from the screen image cache, creating any
	 * IconState that initStyle left null.
	 */
	private void initLayout() {
		this.iconAlign = this.styleSheet.getIconAlign(this.iconAlign);
		if (this.iconAlign != 100)
			this.fillColor = Painter.ROUND_LEFT;
		else
			this.fillColor = Painter.ROUND_RIGHT;
		this.textColor = this.styleSheet.getIconHeight(0, true);
		this.font = ThemeManager.instance.obtainFontSpec(
				this.styleSheet.getFontStyle() | styleSheet.getFontWeight(8), this.styleSheet.getFontSize(AppUtils
						.scaledFontSize(1.0, isFormMode()), isFormMode()));

		this.baseLine = this.styleSheet.getBaseLine(this.baseLine, false);
		this.iconWidth = this.styleSheet.getIconWidth(this.iconWidth, false);
		this.iconHeight = this.styleSheet.getIconHeight(this.iconHeight, true);
		this.fillWidth = this.styleSheet.getFillWidth(this.fillWidth, false);
		this.borderColor = this.styleSheet.getBorderColor(this.borderColor, true);
		this.marginTop = this.styleSheet.getMarginTop(this.marginTop);
		this.defaultFontSize = this.styleSheet.getFontSize(this.defaultFontSize);

		int oneFontSize = AppUtils.scaledFontSize(1.0, isFormMode());
		this.textStyle = new TextSize(styleSheet.getFontStyle() | styleSheet.getFontWeight(0), styleSheet.getFontSize(
				oneFontSize, isFormMode()));

		// set iconImage
		IconState imageState;

		SystemImageCache imageCache = GaeaMain.screenHolder;
		this.iconPath = this.styleSheet.getIconImage();
		if (iconImage == null)
			iconImage = new IconState();
		AppUtils.loadIcon(this.iconPath, iconImage, this, SystemImage.SYSTEM_RECORD_ICON);
		imageState = iconImage;
		// System icons come from the cache by systemPath and custom ones by path; an icon marked
		// none keeps whatever drawable it already had.
		if (imageState.isSystem) {
			imageState.drawable = imageCache.getSystemImage(imageState.systemPath, HtmlPage.getGlobalCounter());
		} else if (!imageState.isNone) {
			imageState.drawable = imageCache.getCustomImage2(imageState.path, HtmlPage.getGlobalCounter());
		}

		this.overlayImagePath = this.styleSheet.getOverlayImage();
		if (overlayImage == null)
			overlayImage = new IconState();
		AppUtils.loadIcon(this.overlayImagePath, overlayImage, this, SystemImage.SYSTEM_COMMON_OVERLAY);
		imageState = overlayImage;
		if (imageState.isSystem) {
			imageState.drawable = imageCache.getSystemImage(imageState.systemPath, HtmlPage.getGlobalCounter());
		} else if (!imageState.isNone) {
			imageState.drawable = imageCache.getCustomImage2(imageState.path, HtmlPage.getGlobalCounter());
		}

		// The middle icon is loaded here only when it is missing; its drawable is resolved on
		// every onDraw instead.
		if (middleIconImage == null) {
			middleIconImage = new IconState();
			AppUtils.loadIcon(this.middleIconPath, middleIconImage, this, SystemImage.SYSTEM_RECORD_MIDDLE_ICON);
		}

		this.overlayClickImagePath = this.styleSheet.getOverlayClickImage();
		if (overlayClickImage == null)
			overlayClickImage = new IconState();
		AppUtils.loadIcon(this.overlayClickImagePath, overlayClickImage, this,
				SystemImage.SYSTEM_COMMON_OVERLAY_CLICK);
		imageState = overlayClickImage;
		if (imageState.isSystem) {
			imageState.drawable = imageCache.getSystemImage(imageState.systemPath, HtmlPage.getGlobalCounter());
		} else if (!imageState.isNone) {
			imageState.drawable = imageCache.getCustomImage2(imageState.path, HtmlPage.getGlobalCounter());
		}

	}

	/**
	 * An empty saveDir takes the tmp directory; otherwise resolveUrl resolves it. Slashes are then
	 * normalized and a trailing slash added; for example, a\b//c becomes a/b/c/. The result is
	 * written back to saveDir.
	 */
	private String getSaveDirectory() {
		if (this.saveDir.length() <= 0) {
			this.saveDir = AppUtils.getDirectory("tmp");
		} else {
			this.saveDir = resolveUrl(this.saveDir);
		}
		this.saveDir = this.saveDir.replace("\\", "/").replace("//", "/");
		if (!this.saveDir.endsWith("/"))
			this.saveDir += "/";

		return this.saveDir;
	}

	/**
	 * Key 0 returns leftOffset and key 1 returns fixedHeight, both set in onLayout; any other key
	 * returns 0.
	 */
	@Override
	public int resolveIntValue(int element, Context context) {
		int value = 0;
		switch (element) {
		case 0:
			value = this.leftOffset;
			break;
		case 1:
			value = this.fixedHeight;
			break;
		default:
			break;
		}
		return value;
	}

	@Override
	public void onLayout(int width, int height, int padding, int usedWidth, Context context) {
		// Ignores the offered sizes: the width is always the screen width and the height is
		// dp(44).
		this.leftOffset = AppUtils.getScreenWidth();
		this.fixedHeight = AppUtils.dp(barHeight);
	}

	@Override
	public void onReset() {
		super.onReset();
	}

/**
 * Releases the four icon states and drops the list and rectangles before the superclass release.
 * Afterwards items is null, so the selection helpers and onDraw must not run again.
 */
@Override
public void release(){
	if (items!=null){
		items.clear();
		items = null;
	}
	if (iconImage!=null){
		iconImage.release();
		iconImage = null;
	}
	if (overlayImage!=null){
		overlayImage.release();
		overlayImage = null;
	}
	if (overlayClickImage!=null){
		overlayClickImage.release();
		overlayClickImage = null;
	}
	if (middleIconImage!=null){
		middleIconImage.release();
		middleIconImage = null;
	}	
	overlayRect = null;
	titleRect = null;
	iconRect = null;
	super.release();
}
	
	private void startRecording() {
		// Recomputed on each start, so saveDir ends up resolved and ending in a slash.
		this.saveDir = getSaveDirectory();
		File recordDir = new File(this.saveDir);
		// Goes on only if the directory exists or can be created; otherwise it logs and no screen
		// opens.
		if (recordDir.exists() || recordDir.mkdirs()) {
			// The name is the app id followed by the current time as formatted by formatNow; no
			// extension is added here.
			this.fileName = this.getDocument().appId + AppUtils.formatNow("%d%02d%02d%02d%02d%02d");
			this.filePath = this.saveDir + this.fileName;
			// The static currentView hands this view to RecordActivity, so it must be set before
			// the activity starts. GaeaMain.appContext must be an Activity here, or the cast
			// throws.
			RecordActivity.currentView = this;
			Intent intent = new Intent(GaeaMain.appContext, RecordActivity.class);
			((Activity) GaeaMain.appContext).startActivity(intent);
		} else {
			Log.e("录音控件", "Can not create file, filepath = " + this.saveDir);
		}
	}

	/**
	 * showClear is recomputed on every draw. pressedClear is set by a press on clearRect and
	 * cleared on release, and it picks the pressed clear drawable.
	 */
	boolean showClear;
	boolean pressedClear;
	private Rect2 clearRect;

	@Override
	public void onDraw(Painter painter, Rect2 target, Context context, SettingsHolder settings) {

		// This also refreshes tempFilePath, so acceptHeaders sends the selection as it stood at
		// the last draw.
		this.recordedText = selectedFilePath();
		// 第一次绘制使用样式和布局信息更新设置一次
		if (!this.focusable) {
			this.initLayout();
			this.focusable = true;
		}
		this.menuOffset.copyFrom(target);

		// The clear button shows only when the attribute enables it and a duration is being
		// displayed.
		if (this.clearEnabled && this.recordedText != null && this.recordedText.length() > 0)
			this.showClear = true;
		else
			this.showClear = false;

		// draw background
		int colorText = this.iconHeight;
		int colorFill = this.borderColor;

		// Hidden or disabled views are drawn in grey and silver.
		if (this.hidden || this.disabled) {
			colorText = ThemeManager.colorGray;
			this.iconWidth = ThemeManager.colorSilver;
			colorFill = ThemeManager.colorGray;
		}
		painter.drawFrame(this.menuOffset, colorText, this.iconWidth, this.marginTop, this.defaultFontSize,
				this.autoStart, -1d);
		// Shrinks menuOffset by the text height of defaultFontSize plus 1, using inflate with a
		// negative amount; the boxes below are laid out inside the result.
		this.menuOffset.inflate(-(AppUtils.getTextHeight(defaultFontSize) + 1));
		// draw icon
		Rect2 textBox = new Rect2();
		Rect2 iconBox = new Rect2();
		Rect2 fullRect = new Rect2();
		Rect2 labelBox = new Rect2();
		int gapLeft = AppUtils.dp(padding);
		int gapRight = AppUtils.dp(padding);
		int gapBottom = AppUtils.dp(padding);
		int gapTop = AppUtils.dp(padding);
		// Icon block width is the icon plus the left and top gaps; for example, 32 + 4 + 4 = 40
		// when dp returns its input.
		int iconWH = AppUtils.dp(iconSize) + gapLeft + gapTop;

		this.clearRect.copyFrom(this.menuOffset);
		// iconAlign 0 puts the icon on the left with text to its right, and 100 is the mirror
		// image; any other value sets none of the four boxes.
		if (this.iconAlign == 0) {

			this.clearRect.x += this.menuOffset.width - paddingSmall - paddingLarge;

			iconBox.width = iconWH;
			iconBox.height = this.menuOffset.height;
			iconBox.x = this.menuOffset.x;

			iconBox.y = this.menuOffset.y + Math.max((this.menuOffset.height - iconBox.height) / 2, 0);

			textBox.x = iconBox.x + iconBox.width + gapLeft;
			textBox.width = this.menuOffset.x + this.menuOffset.width - gapRight - textBox.x;
			if (textBox.width <= 0)
				textBox.width = 0;
			textBox.height = this.menuOffset.height - gapBottom - gapTop;
			textBox.y = this.menuOffset.y + gapTop;

			fullRect.x = this.menuOffset.x;
			fullRect.y = this.menuOffset.y;
			fullRect.width = iconBox.width;
			fullRect.height = this.menuOffset.height;
			labelBox.copyFrom(this.menuOffset);
			labelBox.x = (iconBox.x + iconBox.width);
			labelBox.width = this.menuOffset.x + this.menuOffset.width - iconBox.x - iconBox.width;

		} else if (this.iconAlign == 100) {

			// Example for 100, with dp returning its input: a menuOffset with x 0 and width 300
			// gives iconBox.x 260, textBox.x 4 and textBox.width 260 - 0 - 4 - 4 = 252.
			this.clearRect.x += this.menuOffset.width - paddingSmall - paddingLarge - iconWH;

			iconBox.width = iconWH;
			iconBox.height = this.menuOffset.height;
			iconBox.x = this.menuOffset.x + this.menuOffset.width - iconBox.width;

			iconBox.y = this.menuOffset.y + Math.max((this.menuOffset.height - iconBox.height) / 2, 0);

			textBox.x = this.menuOffset.x + gapLeft;
			textBox.width = iconBox.x - this.menuOffset.x - gapRight - gapLeft;
			if (textBox.width <= 0)
				textBox.width = 0;
			textBox.height = this.menuOffset.height - gapBottom - gapTop;
			textBox.y = this.menuOffset.y + gapTop;

			fullRect.x = iconBox.x;
			fullRect.width = this.menuOffset.x + this.menuOffset.width - fullRect.x;
			fullRect.height = this.menuOffset.height;
			fullRect.y = this.menuOffset.y;
			labelBox.copyFrom(this.menuOffset);
			labelBox.width = iconBox.x - this.menuOffset.x;
		}

		// The clear button is a paddingLarge square, centred vertically in menuOffset.
		this.clearRect.width = paddingLarge;
		this.clearRect.height = paddingLarge;
		this.clearRect.y = this.menuOffset.y + (this.menuOffset.height - paddingLarge) / 2;
		// overlayRect covers the label part of the bar, not the icon block.
		this.overlayRect.copyFrom(labelBox);

		SystemImageCache imageCache = GaeaMain.screenHolder;
		if (fullRect.width > 0 && fullRect.height > 0) {
			painter.fillRoundRect(iconBox, this.marginTop, 0, colorFill, fillColor, Paint.Style.FILL);

			// The pressed overlay is drawn while needsRefresh() is true and the normal overlay
			// otherwise; a missing drawable skips the overlay.
			if (this.needsRefresh()) {
				if (overlayClickImage.drawable != null) {
					if (overlayClickImage.drawable != null)
						painter.drawDrawable(overlayClickImage.drawable, painter.getCanvas(), iconBox, this);
				}
			} else {
				if (overlayImage.drawable != null)
					painter.drawDrawable(overlayImage.drawable, painter.getCanvas(), iconBox, this);
			}

			IconState imageState = iconImage;
			if (imageState.isSystem) {
				imageState.drawable = imageCache.getSystemImage(imageState.systemPath, HtmlPage.getGlobalCounter());
			} else if (!imageState.isNone) {
				imageState.drawable = imageCache.getCustomImage2(imageState.path, HtmlPage.getGlobalCounter());
			}
			// iconRect is the tap target that starts recording.
			this.iconRect.copyFrom(iconBox);
			if (iconImage.drawable != null) {
				// The icon is drawn centred at iconWH minus both side gaps; for example, 40 - 4 -
				// 4 = 32.
				Rect2 pos = AppUtils.centerRect(iconBox, iconWH - gapLeft - gapRight, iconWH - gapLeft
						- gapRight);
				painter.drawDrawable(iconImage.drawable, painter.getCanvas(), pos, this);
			}
		}

		// draw text
		if (this.middleIconImage.isSystem) {
			this.middleIconImage.drawable = imageCache.getSystemImage(this.middleIconImage.systemPath,
					HtmlPage.getGlobalCounter());
		} else if (!this.middleIconImage.isNone) {
			this.middleIconImage.drawable = imageCache.getCustomImage2(this.middleIconImage.path,
					HtmlPage.getGlobalCounter());
		}
		// With a duration and a middle icon, this shows the icon and the duration centred in
		// target; otherwise it falls back to sourceText in textBox. titleRect keeps its previous
		// value when this branch is skipped.
		if (recordedText != null && recordedText.length() > 0 && this.middleIconImage.drawable != null) {
			this.titleRect.copyFrom(target);
			this.titleRect.width = AppUtils.dp(32);
			this.titleRect.height = AppUtils.dp(32);

			int space = AppUtils.dp(10);
			int textWidth = GaeaMain.getDrawer().measureText(textStyle, recordedText);

			// Centres icon, space and text as one group; for example, target width 300, text 60,
			// icon 32 and space 10 give an offset of (300 - 60 - 32 - 10) / 2 = 99. The text
			// itself starts right at the icon's edge.
			this.titleRect.x = this.titleRect.x + ((target.width - textWidth - this.titleRect.width - space) / 2);
			this.titleRect.y = this.titleRect.y + (target.height - this.titleRect.height) / 2;
			painter.drawDrawable(this.middleIconImage.drawable, painter.getCanvas(), titleRect, this);

			Rect2 p2 = new Rect2();
			p2.x = this.titleRect.x + this.titleRect.width;
			p2.width = textWidth;
			p2.height = AppUtils.getTextHeight(textStyle);
			p2.y = this.menuOffset.y + (this.menuOffset.height - p2.height) / 2;
			painter.drawText(recordedText, baseLine, p2, 0, 50, textStyle, -1);
		} else if (this.sourceText != null && this.sourceText.length() > 0) {
			// Enabled, visible text is drawn in fillWidth; otherwise it is silver.
			if (!this.disabled && !this.hidden)
				painter.drawText(this.sourceText, this.fillWidth, textBox, 0, 50, textStyle, -1);
			else
				painter.drawText(this.sourceText, ThemeManager.colorSilver, textBox, 0, 50, textStyle, -1);
		}

		// The clear drawables are looked up by resource name on each draw.
		if (showClear) {
			if (pressedClear)
				painter.drawDrawable(context.getResources().getDrawable(
						AppUtils.getResourceId(context, "R.drawable.exmobi_clear_click")), painter.getCanvas(),
						clearRect, this);
			else
				painter.drawDrawable(context.getResources().getDrawable(
						AppUtils.getResourceId(context, "R.drawable.exmobi_clear")), painter.getCanvas(), clearRect, this);
		}
	}

	@Override
	public boolean acceptHeaders(HeaderMap headers) {
		AttributeMap attr = this.getAttrs();
		// Reads the disabled attribute from the element rather than the field. The key is the same
		// attribute that readConfig copies into name, and a blank key adds nothing. An empty
		// tempFilePath still sends the bare "tempfilepath:" prefix, and the method always returns
		// true.
		boolean dis = attr.getBoolean(222, false);
		if (dis == false) {
			String key = attr.getString(200, "");
			if (key.trim().length() > 0)
				headers.put(key, "tempfilepath:" + this.tempFilePath);
		}
		return true;
	}

	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage evt) {
		// Disabled or hidden views ignore the release but still report it as handled.
		if (this.disabled || this.hidden) {
			return true;
		}
		// The press state is cleared before the bounds check, so a release outside the view still
		// resets the pressed clear button.
		this.focusFlag = false;
		this.pressedClear = false;

		if (this.isInTopLevelNavigation() || this.isOutOfBounds(evt.x, evt.y)) {
			return true;
		}
		this.handleTouchEnd();
		this.selectedFlag = false;

		// Event points are relative to the view; adding menuOffset's origin puts them in the same
		// space as the hit rectangles from onDraw.
		int absX = evt.x + this.menuOffset.x;
		int absY = evt.y + this.menuOffset.y;

		// 点击清除按钮
		if (this.showClear && this.clearRect.containsWithMargin(absX, absY, this.paddingSmall * 2, this.menuOffset.height)) {
			// The clear test uses containsWithMargin with paddingSmall*2 and the bar height as
			// margins, and it runs first, so it wins over the icon where they overlap.
			clearSelection();
			this.notifyPageChange();
		}
		// 点击录制菜单
		else if (this.iconRect.contains(absX, absY)) {
			startRecording();
		}
		// 点击声音文件
		else if (this.titleRect.contains(absX, absY) && hasSelection()) {
			// Playback needs a selection. The static fields pass this view to the list screen, and
			// the play extra is "yes".
			RecordListActivity.sourceView = null;
			RecordActivity.currentView = this;
			Intent intent = new Intent(GaeaMain.appContext, RecordListActivity.class);
			intent.putExtra("play", "yes");
			((Activity) GaeaMain.appContext).startActivity(intent);
		}
		return true;
	}

	@Override
	public boolean onCanvas(CanvasMessage evt) {
		if (this.disabled || this.hidden) {
			return true;
		}
		// Press points come from the event's width and height fields, offset the same way as in
		// the release handler. They are tested against clearRect, then iconRect, then overlayRect,
		// and a press on overlayRect does nothing.
		int absX = evt.width + this.menuOffset.x;
		int absY = evt.height + this.menuOffset.y;
		if (this.clearRect.contains(absX, absY)) {
			this.pressedClear = true;
			this.focusFlag = true;
			this.notifyPageChange();
		} else if (this.iconRect.contains(absX, absY)) {
			this.focusFlag = true;
			this.markTouchTime();
		} else if (this.overlayRect.contains(absX, absY)) {

		}

		return true;
	}

}
