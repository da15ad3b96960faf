/*
 * Shows an image for an HTML element and, once loadFullText moves viewMode from STYLE_LINE to
 * STYLE_CIRCLE, lays a handwriting pad over it with a six-button toolbar and pop-up size and
 * colour panels. While viewMode is STYLE_LINE, drawing and the touch handlers mostly fall back to
 * ImagePreview; in the signing mode onCanvas takes the touch-down, onRange passes moves to
 * handleMove and onCanvasUpdate passes the release to handleTap2. Strokes go into the offscreen
 * signBitmap through drawCanvas, either as brush stamps built from the points and pressures lists
 * or as runs of circles from drawStrokeTo. The submit button writes that bitmap to a PNG and
 * dispatches an upload request through EventDispatcher before returning to the preview mode. Panel
 * flags, the selected tool and the drawing flag are shared by all handlers, so each handler reads
 * the state the previous one left.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.Colors;
import com.welmerex.gaea.client.config.Offset;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.FormRequest;
import com.welmerex.gaea.client.core.event.HttpRequestParams;
import com.welmerex.gaea.client.core.event.PageLoadMessage;
import com.welmerex.gaea.client.core.event.RangeMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.css.PageState;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.html.view.preview.FilePreviewHelper;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.ValueParser;
import com.welmerex.gaea.client.image.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each overridden touch handler checks viewMode first and hands STYLE_LINE events to the
 * superclass unchanged.
 */
public class TooltipView extends ImagePreview {
	/**
	 * Offscreen ARGB bitmap holding the strokes; ensureBitmap sizes it to imageRect, onDraw paints
	 * it over the picture at imageRect, saveSignature writes it out and release recycles it.
	 */
	public Bitmap signBitmap;
	/**
	 * Stored in image-relative coordinates; drawStrokeTo starts its next run of circles here and
	 * then moves it to the new end point.
	 */
	private float lastX;// 上次点击X值
	private float lastY;// 上次点击Y值
	private Drawable penSizeUseDrawable;
	private Drawable penSizeWriteDrawable;
	/**
	 * Canvas backed by signBitmap; it is null until ensureBitmap succeeds and again after release,
	 * and the delete and cancel paths check it before clearing.
	 */
	public Canvas drawCanvas;
	public Painter canvasDrawer;
	int offset;
	/**
	 * Time in milliseconds when the last point was added; computeSpeed divides the distance to the
	 * next point by the time elapsed since then.
	 */
	long lastTime;
	// 笔锋效果系数
	float widthScale;
	/**
	 * When true, points and brush stamps outside clipArea are not drawn.
	 */
	boolean clipToArea;
	/**
	 * Becomes true once a pen-mode move gets more than 3 dp away from lastTouch; from then on
	 * lastTouch follows every point.
	 */
	boolean moved;
	/**
	 * When set, the first pen move beyond the 3 dp threshold wipes drawCanvas and clears this flag
	 * again.
	 */
	boolean needsClear;
	/**
	 * Index into both colorItems and colorResIds; the constructor leaves it in 0..9, and -1 only
	 * marks the palette search as not yet matched.
	 */
	private int selectedColorIndex = -1;
	/**
	 * Absolute path of the PNG written by saveSignature; it stays empty until the first submit.
	 */
	public String signPath = "";
	/**
	 * Used only by drawStrokeTo, which sets its colour to currentColor on every call, so palette
	 * changes apply to the next stroke.
	 */
	Paint paint = new Paint();// 画笔
	private Offset sizeBarLeft = new Offset();// 画笔大小引导指示器
	private Offset sizeBarRight = new Offset();// 画笔大小引导指示器
	private Offset sizeBarMid = new Offset();// 画笔大小引导指示器
	/**
	 * While true, the delete button keeps the canvas contents; drawStrokeTo and the edit button
	 * set it back to false.
	 */
	private boolean saved = false;// 是否存储了
	/**
	 * Defaults to the first palette colour and may be overridden by pen-color in the pen style
	 * attribute; it only chooses the initial palette entry.
	 */
	private int penColor = Color.parseColor("#FE0000");
	/**
	 * Set from pen-color-fix; while true the colour button does not open the palette.
	 */
	private boolean penColorFixed = false;
	/**
	 * Stamp image for pen-mode strokes, decoded from colorResIds at selectedColorIndex;
	 * drawSegment draws nothing while it is null.
	 */
	Bitmap brushBitmap = null;
	/**
	 * Scratch coordinates of the current stamp rectangle, overwritten at every step of drawSegment
	 * and copied into dotRect.
	 */
	int dotLeft = 0;
	int dotTop = 0;
	int dotRight = 0;
	int dotBottom = 0;
	Rect dotRect = new Rect();
	/**
	 * Copy of the clip rectangle taken at the first signing-mode layout; it is tested against
	 * image-relative coordinates when clipToArea is on.
	 */
	Rect2 clipArea = new Rect2();

	// 手写版本
	boolean penMode = true;// 手写模式，可以在编辑模式和橡皮擦模式中切换
	/**
	 * Image-relative points of the current pen stroke; pressures holds, at the same index, the
	 * speed computed when that point was added.
	 */
	ArrayList points = new ArrayList();// 手指移动点集合
	/**
	 * The first entry of a stroke is 0 because no earlier point exists to measure speed from.
	 */
	ArrayList pressures = new ArrayList();// 屏幕显示压感数组
	/**
	 * Rebuilt and cleared in every drawBufferedCurve call, so it never carries points from one
	 * call into the next.
	 */
	ArrayList bufferPoints = new ArrayList();// 点集合缓冲
	ArrayList bufferPressures = new ArrayList();// 存放压感缓冲
	/**
	 * Its size is the lower bound for stamp widths in computePenWidth; the slider sets it and the
	 * first signing layout resets it to ViewSizeConfig.minSize.
	 */
	ViewSizeConfig penWidthController = new ViewSizeConfig();// 控制屏幕笔锋粗细变化

	/**
	 * Ten brush resources in the same order as the ten colorItems, so one index picks both the
	 * swatch and the brush image.
	 */
	Integer[] colorResIds = {
			AppUtils.getResourceId(GaeaMain.getAppContext(),
					"R.drawable.exmobi_pen_red"),
			AppUtils.getResourceId(GaeaMain.getAppContext(),
					"R.drawable.exmobi_pen_pink"),
			AppUtils.getResourceId(GaeaMain.getAppContext(),
					"R.drawable.exmobi_pen_orange"),
			AppUtils.getResourceId(GaeaMain.getAppContext(),
					"R.drawable.exmobi_pen_yellow"),
			AppUtils.getResourceId(GaeaMain.getAppContext(),
					"R.drawable.exmobi_pen_green"),
			AppUtils.getResourceId(GaeaMain.getAppContext(),
					"R.drawable.exmobi_pen_cyan"),
			AppUtils.getResourceId(GaeaMain.getAppContext(),
					"R.drawable.exmobi_pen_azure"),
			AppUtils.getResourceId(GaeaMain.getAppContext(),
					"R.drawable.exmobi_pen_purple"),
			AppUtils.getResourceId(GaeaMain.getAppContext(),
					"R.drawable.exmobi_pen_gray"),
			AppUtils.getResourceId(GaeaMain.getAppContext(),
					"R.drawable.exmobi_pen_black") };

	/**
	 * True while touches on the pad add strokes; the edit button toggles it, and delete, submit,
	 * cancel and taps outside a panel set it.
	 */
	private boolean drawing;
	/**
	 * Shared by the size and colour panels; each layout method overwrites it and closes the other
	 * panel, so only one panel is open at a time.
	 */
	private Rect2 panelRect;// 画笔大小面板
	private Rect2 clearRect;// 橡皮擦面板
	private Rect2 sliderRect;// 画笔大小滑块
	private Rect2 submitRect;// 提交
	/**
	 * Copy of the size button's bounds (button 1), used to keep the size panel from extending
	 * right of that button and to place its pointer triangle.
	 */
	private Rect2 toolbarRect2;
	private Rect2 sliderThumb;// 滑块
	private ArrayList toolButtons;// 签名工具条上按钮信息
	private Rect2 hintRect;// 画笔/橡皮擦粗细示意
	private Offset lastTouch;// 上次光标位置
	/**
	 * Index of the toolbar button drawn with its selected image; -1 means none is highlighted.
	 */
	private int selectedTool;// 手写版选择状态
	/**
	 * Radius of the circles in drawStrokeTo; the slider maps it to 1..16, for example a thumb
	 * centre halfway along a 200 px slider gives (int)(0.5 * 15) + 1 = 8.
	 */
	private int penSize;// 画笔大小
	private boolean sizePanelOpen;// 调整画笔的面板是否被打开
	private boolean colorPanelOpen;// 调整颜色的面板是否被打开
	/**
	 * -1 until the thumb is first dragged; after that it stores the thumb's left edge so reopening
	 * the size panel puts the thumb back there.
	 */
	private int thumbX;// 滑块摁下位置
	/**
	 * Set when a touch-down lands on the slider thumb; handleMove moves the thumb only while it is
	 * true.
	 */
	private boolean draggingThumb;// 滑块是否滑动中
	/**
	 * Scale of the slider: a full slider maps to maxPenSize in the penSize formula.
	 */
	private int maxPenSize;
	/**
	 * Marker drawn in the bottom-right corner of the selected swatch.
	 */
	private Drawable colorCursorDrawable;
	/**
	 * Palette entries: each ItemHolder carries an ARGB colour in index and its on-screen cell in
	 * rect.
	 */
	private ArrayList colorItems;
	/**
	 * Colour used by drawStrokeTo; pen-mode strokes take their colour from brushBitmap instead.
	 */
	private int currentColor;

	/**
	 * Starts in the preview mode and reads two element attributes: one switches loop mode on, the
	 * other holds inline pen style properties that set the pen colour and whether it is fixed.
	 */
	public TooltipView(HtmlElement e) {
		super(e, IndicatorStyles.STYLE_LINE);
		viewMode = IndicatorStyles.STYLE_LINE;
		this.drawing = false;
		this.locked = true;
		panelRect = new Rect2();
		clearRect = new Rect2();
		sliderRect = new Rect2();
		submitRect = new Rect2();
		toolbarRect2 = new Rect2();
		sliderThumb = new Rect2();
		toolButtons = new ArrayList();
		hintRect = new Rect2();
		lastTouch = new Offset(0, 0);
		selectedTool = -1;
		penSize = 2;
		reloading = false;
		sizePanelOpen = false;
		colorPanelOpen = false;
		thumbX = 0;
		draggingThumb = false;
		// This later assignment is the one that counts, so the view starts with the "never
		// dragged" marker -1.
		thumbX = -1;
		maxPenSize = 15;
		this.loopEnabled = false;
		colorCursorDrawable = SystemImageCache.getInstance().getSystemImage(
				SystemImage.SYSTEM_IMAGE_HANDSIGN_SELECTED_PENCOLOR,
				HtmlPage.getGlobalCounter());
		AttributeMap attrs = this.getAttrs();
		// Matched case-insensitively against "signpreview"; with loopEnabled on, ensureBitmap
		// creates no surface, cancel does nothing and loadFullText does not enter the signing
		// mode.
		String preview = attrs.getString(204,
				"");
		if (preview.equalsIgnoreCase("signpreview")) {
			this.loopEnabled = true;
		}
		
		// Parsed like an inline style into key/value pairs; only pen-color and pen-color-fix are
		// read below.
		String penStyle = attrs.getString(238,
				"");
		HashMap penStyleMap = new HashMap();
		// A null or empty style leaves the map empty, so both lookups below return null and the
		// defaults stay.
		if (penStyle != null && penStyle.length() > 0){
			PageState.parseInline(penStyle, penStyleMap, isFormMode());
		}
				
		// The current penColor is passed as the fallback, so a missing or unparsable pen-color
		// keeps the default.
		penColor = ValueParser.parseColor((String)penStyleMap.get("pen-color"), penColor, false);
		String penColorFix = (String)penStyleMap.get("pen-color-fix");
		// Only the exact lower-case string "true" fixes the colour.
		if (penColorFix != null && penColorFix.equals("true")){
			penColorFixed = true;
		}
		
		// Ten palette entries; their order must match colorResIds because one index selects from
		// both.
		this.colorItems = new ArrayList();
		ItemHolder ih = new ItemHolder(this);
		ih.index = Color.parseColor("#FE0000");
		colorItems.add(ih);

		ih = new ItemHolder(this);
		ih.index = Color.parseColor("#FF1177");
		colorItems.add(ih);

		ih = new ItemHolder(this);
		ih.index = Color.parseColor("#FF9700");
		colorItems.add(ih);

		ih = new ItemHolder(this);
		ih.index = Color.parseColor("#FFFF01");
		colorItems.add(ih);

		ih = new ItemHolder(this);
		ih.index = Color.parseColor("#23DD22");
		colorItems.add(ih);

		ih = new ItemHolder(this);
		ih.index = Color.parseColor("#10DDCC");
		colorItems.add(ih);
		
		ih = new ItemHolder(this);
		ih.index = Color.parseColor("#65A9FE");
		colorItems.add(ih);
		
		ih = new ItemHolder(this);
		ih.index = Color.parseColor("#6766CC");
		colorItems.add(ih);
		
		ih = new ItemHolder(this);
		ih.index = Color.parseColor("#888888");
		colorItems.add(ih);
		
		ih = new ItemHolder(this);
		ih.index = Color.parseColor("#000000");
		colorItems.add(ih);
		
		// Takes the first entry whose ARGB value equals penColor exactly, so a colour outside the
		// palette, or one differing only in alpha, finds no match.
		for (int i = 0; i < colorItems.size(); i++) {
			ih = (ItemHolder) colorItems.get(i);
			if ( ih.index == penColor){
				this.currentColor = penColor;
				selectedColorIndex = i;
				break;
			}
		}
		
		// With no match the view falls back to palette entry 0 and its colour, so the ignored pen
		// colour is not used for drawing.
		if ( selectedColorIndex == -1){
			this.currentColor = Color.parseColor("#FE0000");
			selectedColorIndex = 0;
		}
		
		// Must come after the palette search because it indexes colorResIds with
		// selectedColorIndex.
		loadBrushBitmap();
	}

	/**
	 * Loads the drawables for the pen/eraser toggle; onDraw calls it during the first layout of
	 * either mode.
	 */
	private void loadAttributes4() {
		this.penSizeUseDrawable = SystemImageCache.getInstance()
				.getSystemImage(SystemImage.SYSTEM_IMAGE_SIGNATURE_PENSIZE_USE,
						HtmlPage.getGlobalCounter());
		this.penSizeWriteDrawable = SystemImageCache.getInstance()
				.getSystemImage(SystemImage.SYSTEM_IMAGE_SIGNATURE_PENSIZE_WRITE,
						HtmlPage.getGlobalCounter());
	}

	/**
	 * Rebuilds the six signing toolbar buttons, equally sized and spaced; the loop index fixes
	 * each button's role, which the switches in removePendingPage and onCanvas rely on.
	 */
	private void resetTapState() {
		int i = 0;
		if (toolButtons != null) {
			toolButtons.clear();
		}

		TabBarStyle tab = null;
		int itemSize_NEW = AppUtils.dp(40);
		// The spare width is split into seven gaps, one before each button and one after the last;
		// for example a 720 px toolbar with 80 px buttons gives (720 - 480) / 7 = 34 px, and a
		// toolbar narrower than six buttons gives 0.
		int diaoza = (toolbarRect.width - itemSize_NEW * 6) / 7;
		if (diaoza <= 0) {
			diaoza = 0;
		}

		// Vertical position comes from toolbarRect, while x values start at the gap width and do
		// not add toolbarRect.x.
		int itemTop = toolbarRect.y;
		// Centres the buttons vertically inside the toolbar height.
		int itemTop_new = itemTop + (toolbarRect.height - itemSize_NEW) / 2;
		int itemLeft = diaoza;

		// Order of creation: edit, size, colour, delete, submit, cancel, as the image names in the
		// switch show.
		for (; i < 6; i++) 
		{
			tab = new TabBarStyle();
			tab.bounds.x = itemLeft;
			tab.bounds.y = itemTop_new;
			tab.bounds.width = itemSize_NEW;
			tab.bounds.height = itemSize_NEW;
			itemLeft += itemSize_NEW + diaoza;
			switch (i) 
			{
			case 0:
				tab.focusBackground = SystemImageCache.getInstance().getSystemImage(
						SystemImage.SYSTEM_IMAGE_SIGNATURE_EDIT,
						HtmlPage.getGlobalCounter());
				tab.selectedBackground = SystemImageCache.getInstance().getSystemImage(
						SystemImage.SYSTEM_IMAGE_SIGNATURE_EDIT_SELECTED,
						HtmlPage.getGlobalCounter());
				break;
			case 1:
				tab.focusBackground = SystemImageCache.getInstance().getSystemImage(
						SystemImage.SYSTEM_IMAGE_SIGNATURE_PENSIZE,
						HtmlPage.getGlobalCounter());
				tab.selectedBackground = SystemImageCache.getInstance().getSystemImage(
						SystemImage.SYSTEM_IMAGE_SIGNATURE_PENSIZE_SELECTED,
						HtmlPage.getGlobalCounter());
				// Saves the size button's bounds for layoutSizePanel.
				toolbarRect2.copyFrom(tab.bounds);
				break;
			case 2:
				tab.focusBackground = SystemImageCache.getInstance().getSystemImage(
						SystemImage.SYSTEM_IMAGE_SIGNATURE_PENCOLOR,
						HtmlPage.getGlobalCounter());
				tab.selectedBackground = SystemImageCache.getInstance().getSystemImage(
						SystemImage.SYSTEM_IMAGE_SIGNATURE_PENCOLOR_SELECTED,
						HtmlPage.getGlobalCounter());
				break;
			case 3:
				tab.focusBackground = SystemImageCache.getInstance().getSystemImage(
						SystemImage.SYSTEM_IMAGE_SIGNATURE_DELETE,
						HtmlPage.getGlobalCounter());
				tab.selectedBackground = SystemImageCache.getInstance().getSystemImage(
						SystemImage.SYSTEM_IMAGE_SIGNATURE_DELETE_SELECTED,
						HtmlPage.getGlobalCounter());
				break;
			case 4:
				tab.focusBackground = SystemImageCache.getInstance().getSystemImage(
						SystemImage.SYSTEM_IMAGE_SIGNATURE_SUBMIT,
						HtmlPage.getGlobalCounter());
				tab.selectedBackground = SystemImageCache.getInstance().getSystemImage(
						SystemImage.SYSTEM_IMAGE_SIGNATURE_SUBMIT_SELECTED,
						HtmlPage.getGlobalCounter());
				break;
			case 5:
				tab.focusBackground = SystemImageCache.getInstance().getSystemImage(
						SystemImage.SYSTEM_IMAGE_SIGNATURE_CANCEL,
						HtmlPage.getGlobalCounter());
				tab.selectedBackground = SystemImageCache.getInstance().getSystemImage(
						SystemImage.SYSTEM_IMAGE_SIGNATURE_CANCEL_SELECTED,
						HtmlPage.getGlobalCounter());
				break;
			default:
				break;
			}

			// The list is cleared at the top of the method, so repeated layouts do not add more
			// buttons.
			toolButtons.add(tab);
		}
	}

	/**
	 * Switches the view to the signing mode and asks for a redraw so onDraw takes the signing
	 * branch.
	 */
	private void postPageRequest() {
		// 切换到签名模式
		this.viewMode = IndicatorStyles.STYLE_CIRCLE;
		this.requestRefresh();
	}

	/**
	 * Computes the size panel and everything inside it (slider track, thumb, width preview,
	 * pen/eraser toggle and pointer triangle) from menuOffset and the toolbar.
	 */
	private void layoutSizePanel() {
		// 打开并确定位置大小
		this.sizePanelOpen = true;
		this.colorPanelOpen = false;

		// Slider area of 222 dp plus three 20 dp margins and a 16 dp inset.
		int w = AppUtils.dp(222) + AppUtils.dp(20) * 3 + AppUtils.dp(16);// 面板宽度

		// Two 20 dp margins around the 16 dp thumb.
		int h = AppUtils.dp(20) * 2 + AppUtils.dp(16);// 面板高度

		int pad = AppUtils.dp(7);// 面板与按钮之间的间隔高度

		// 调整面板位置信息
		this.panelRect.width = w;
		this.panelRect.height = h;
		// Centred over the view, but moved left when that would start right of the size button.
		this.panelRect.x = menuOffset.x + (menuOffset.width - w) / 2;
		if (this.panelRect.x > this.toolbarRect2.x) {
			this.panelRect.x = this.toolbarRect2.x;
		}

		// Sits above the toolbar with a pad-sized gap, which the pointer triangle fills.
		this.panelRect.y = menuOffset.y + toolbarRect.y - this.panelRect.height - pad;

		// 调整清空按钮位置信息
		this.clearRect.width = AppUtils.dp(60);
		this.clearRect.height = AppUtils.dp(30);
		this.clearRect.y = this.panelRect.y + (h - this.clearRect.height) / 2;

		// 调整提交按钮位置信息
		this.submitRect.width = AppUtils.dp(30);
		this.submitRect.height = AppUtils.dp(30);
		this.submitRect.y = this.panelRect.y + (h - this.submitRect.height) / 2;

		// 调整调整粗细滑块槽位置信息
		this.sliderRect.x = this.panelRect.x + AppUtils.dp(20);
		this.sliderRect.height = AppUtils.dp(8);
		this.sliderRect.y = this.panelRect.y + (h - this.sliderRect.height) / 2;
		// Slider width is 222 - 60 - 16 = 146 dp, leaving room for the width preview and the 60 dp
		// toggle on the right.
		this.sliderRect.width = AppUtils.dp(222) - this.clearRect.width
				- AppUtils.dp(16);

		// 调整画笔大小滑块位置信息
		this.sliderThumb.width = AppUtils.dp(16);
		this.sliderThumb.height = this.sliderThumb.width;
		this.sliderThumb.y = this.sliderRect.y + this.sliderRect.height / 2
				- this.sliderThumb.height / 2;// 上次状态
		// Before any drag the thumb is placed from penSize; with the default penSize of 2 the
		// centre sits 2/15 of the slider width from panelRect.x.
		if (this.thumbX == -1) {
			// The double cast keeps the penSize / maxPenSize ratio fractional; integer division
			// would give 0 for every penSize below 15.
			int sliderPosTmp = (int) ((double) this.penSize / maxPenSize * sliderRect.width + this.panelRect.x);
			this.sliderThumb.x = sliderPosTmp - this.sliderThumb.width / 2;
		} else {
			this.sliderThumb.x = this.thumbX;
		}
		// Keeps the thumb centre from passing the right end of the slider.
		if (this.sliderThumb.x > this.sliderRect.x + this.sliderRect.width
				- this.sliderThumb.width / 2) {
			this.sliderThumb.x = this.sliderRect.x + this.sliderRect.width
					- this.sliderThumb.width / 2;
		}

		// 调整画笔指示器位置信息
		this.hintRect.x = this.panelRect.x + this.panelRect.width
				- AppUtils.dp(34);
		this.hintRect.y = this.panelRect.y + h / 2;
		// The triangle's base spans pad + 6 dp centred on the size button, on the panel's bottom
		// edge, and its tip points down into the gap above the button.
		sizeBarLeft.dx = this.toolbarRect2.x + this.toolbarRect2.width / 2 - pad
				/ 2 - AppUtils.dp(3);
		sizeBarLeft.dy = this.panelRect.getBottom();
		sizeBarRight.dx = this.toolbarRect2.x + this.toolbarRect2.width / 2 + pad
				/ 2 + AppUtils.dp(3);
		sizeBarRight.dy = this.panelRect.getBottom();
		sizeBarMid.dx = this.toolbarRect2.x + this.toolbarRect2.width / 2;
		sizeBarMid.dy = this.panelRect.getBottom() + pad;
		// Placed last because it needs panelRect's final right edge; the toggle sits 16 dp in from
		// the right.
		this.clearRect.x = this.panelRect.getRight() - AppUtils.dp(16) - this.clearRect.width;// 调整橡皮擦位置
	}

	/**
	 * Lays out the palette in rows of five 32 dp cells with 26 dp gaps and places the panel right
	 * on top of the toolbar.
	 */
	private void layoutColorPanel() {
		// 记录打开状态
		this.colorPanelOpen = true;
		this.sizePanelOpen = false;
		int w = 0;
		int h = 0;
		Point3 itemSize = new Point3();
		// Given in dp and converted a few lines below.
		int itemGap = 26;
		int itemMargin = 26;
		itemSize.x = AppUtils.dp(32);
		itemSize.y = itemSize.x;// 每行5个
		itemGap = AppUtils.dp(itemGap);
		itemMargin = AppUtils.dp(itemMargin);

		// 5 * 32 + 6 * 26 = 316 dp at full size.
		w = itemSize.x * 5 + itemMargin * 6;
		// On a narrower view the margins shrink so that five cells still fit in the view width.
		if (w > this.menuOffset.width) {
			itemMargin = (this.menuOffset.width - itemSize.x * 5) / 6;
			w = this.menuOffset.width;
		}

		// Ten entries give (10 - 1) / 5 + 1 = 2 rows.
		int row = (this.colorItems.size() - 1) / 5 + 1;
		// Gaps above, between and below the rows plus 7 dp: 26 * 3 + 32 * 2 + 7 = 149 dp for two
		// rows.
		h = itemGap * (row + 1) + itemSize.y * row + AppUtils.dp(7);
		// 调整浮动面板位置信息
		this.panelRect.width = w;
		this.panelRect.height = h;
		this.panelRect.x = menuOffset.x + (menuOffset.width - w) / 2;
		// Unlike the size panel, no gap is left between this panel and the toolbar.
		this.panelRect.y = menuOffset.y + toolbarRect.y - this.panelRect.height;
		// 调整面板中颜色的位置信息
		int left = itemMargin + this.panelRect.x;
		int top = this.panelRect.y + itemGap;
		// Cells run left to right and wrap when the next cell would reach the panel's right edge;
		// after the fifth cell left + size is 6 margins + 6 sizes, which is at least the panel
		// width, so each row holds five.
		for (int i = 0; i < this.colorItems.size(); i++) {
			ItemHolder itt = (ItemHolder) this.colorItems.get(i);
			itt.rect.x = left;
			itt.rect.y = top;
			itt.rect.width = itemSize.x;
			itt.rect.height = itemSize.y;
			left += itemSize.x + itemMargin;
			// Uses >= so a cell that would exactly touch the right edge also wraps.
			if (left + itemSize.x >= this.panelRect.x + this.panelRect.width) {
				left = itemMargin + this.panelRect.x;
				top += itemSize.y + itemGap;
			}
		}
	}

	/**
	 * Requests a page load for the element's hint target; with no hint nothing is dispatched.
	 */
	@Override
	public void loadPage(int absTabIndex, String rawUrl) {
		// Empty or missing hint means there is no page to load.
		if (this.hint == null || this.hint.length() <= 0) {
			return;
		}

		HtmlPage document = getDocument();
		PageLoadMessage message = new PageLoadMessage();
		// Target comes from hint and the body from type; the referer is built by formatPageText
		// for the given tab index.
		message.url = this.hint;
		message.body = this.type;
		message.appId = document.appId;
		message.baseUrl = document.sessionId;
		message.referer = this
				.formatPageText(absTabIndex);
		message.rawUrl = rawUrl;
		message.showProgress = true;
		message.selected = false;
		// The document charset is copied only when it is set, so otherwise the message keeps its
		// own charset value.
		if (document.charset != null && document.charset.length() > 0) {
			message.charset = document.charset;
		}

		// Event id 1 is the same id saveSignature uses for its upload request.
		EventDispatcher.getInstance().dispatch(1, message,
				GaeaMain.getAppContext());
		// Registers this view as the owner with FilePreviewHelper once the load request has been
		// sent.
		FilePreviewHelper.getInstance().owner = this;
	}

	/**
	 * Draws the preview-mode button bar from the superclass buttons list, not the signing
	 * toolButtons.
	 */
	@Override
	public void drawButtons(Painter drawer) {

		// Nothing is drawn unless touchActive is set.
		if (this.touchActive) {
			drawIcon(drawer, this.backgroundDrawable, this.toolbarRect);
			for (int j = 0; j < this.buttons.size(); j++) {
				TabBarStyle tab = (TabBarStyle) this.buttons.get(j);
				if (tab.focusBackground != null) {
					drawIcon(drawer, tab.focusBackground, tab.bounds);
				}

				// The page counter is drawn only on visible buttons and only when both numbers are
				// known (neither is -1); for example page 3 of 12 shows "3/12" centred in the
				// button.
				if (tab.visible && this.currentPage != -1 && this.pageCount != -1) {
					StringBuffer buffer = new StringBuffer();
					buffer.append(this.currentPage);
					buffer.append('/').append(this.pageCount);
					TextSize textSize = ThemeManager.instance.obtainFontSpec(
							8,
							AppUtils.scaledFontSize(1.0, GaeaMain.getAppContext()));
					drawer.drawText(buffer.toString(), Colors.colorText, tab.bounds, 50, 50,
							textSize, -1);
				}
			}
		}

	}

	/**
	 * Paints either the preview mode or the signing mode; menuOffset is copied from clipRect on
	 * every frame, and the panel layouts use it.
	 */
	@Override
	public void onDraw(Painter painter, Rect2 clipRect, Context context,
			SettingsHolder settings) {

		// Panel layouts and touch tests read menuOffset, so it must be current before anything
		// else runs.
		menuOffset.copyFrom(clipRect);

		if (this.viewMode == IndicatorStyles.STYLE_LINE) {
			this.registerAsActive();

			// focusable marks that the one-time layout has been done; later frames skip it.
			if (!this.focusable) {
				this.layoutPanel(painter, clipRect, context);

				this.menuOffset.copyFrom(clipRect);// 加载VIEW的区域到BOUNDS
				this.resetTapState();
				this.resetButtonStates();

				loadAttributes4();

				this.focusable = true;

			}

			// imageLoaded is set before loading so the image is requested only once.
			if (!this.imageLoaded && this.imageUrl != null
					&& this.imageUrl.length() > 0) {
				this.imageLoaded = true;
				this.loadImage(clipRect, context);
			}

			painter.getCanvas().drawColor(Colors.colorBackground);

			if (this.imageUrl != null && this.imageUrl.length() > 0) {
				// While reloading, the picture is drawn at imageRect's origin but at the image's
				// own size rather than imageRect's size.
				if (this.reloading){
					Rect2 r = new Rect2(this.imageRect.x,this.imageRect.y,this.imageSize.x,this.imageSize.y);
					drawPicture(painter, r);
				}else{
					drawPicture(painter, this.imageRect);
				}
				
				this.drawLoadingHint(painter);
				this.drawPageButtons(painter);
			} else {
				TextSize textSize = ThemeManager.instance.obtainFontSpec(
						8,
						AppUtils.scaledFontSize(1.0, GaeaMain.getAppContext()));
				painter.drawText(ThemeManager
						.localizeText("exmobi_EXMOBI_RES_MSG_NOWDOALP",
								GaeaMain.getAppContext()),
						this.textColor3, this.viewRect, 50, 50, textSize, -1);
			}

			this.drawButtons(painter);
			
			if (this.signBitmap != null) {
				painter.drawBitmap(this.signBitmap, this.imageRect);
			}
		} else {
			// First signing-mode frame: resets the signature and lays out the pad.
			if (!this.focusable) {
				// Drops the reference only; ensureBitmap below creates a new surface because the
				// field is now null.
				this.signBitmap = null;
				this.layoutPanel(painter, clipRect, context);
				this.menuOffset.copyFrom(clipRect);// 加载VIEW的区域到BOUNDS
				// clipArea is taken from this frame's clip rectangle and stays fixed afterwards.
				this.clipArea.copyFrom(clipRect);
				this.resetTapState();
				loadAttributes4();
				this.resetButtonStates();
				// Must follow layoutPanel, because the bitmap size comes from imageRect.
				ensureBitmap();
				// New sessions start at the thinnest pen width.
				this.penWidthController.setSize(ViewSizeConfig.minSize);
				this.focusable = true;
			}

			if (!this.imageLoaded && this.imageUrl != null
					&& this.imageUrl.length() > 0) {
				this.imageLoaded = true;
				this.loadImage(clipRect, context);
			}
			painter.getCanvas().drawColor(Colors.colorBackground);

			// The picture is skipped while the page scrolls; the signature and toolbar are still
			// drawn.
			if ( ! settings.scrolling ){
				Rect2 r = new Rect2(this.imageRect.x,this.imageRect.y,this.imageSize.x,this.imageSize.y);
				this.drawPicture(painter, this.imageRect);
			}
			// The strokes are drawn after the picture, and the toolbar and panels are drawn after
			// that so they cover both.
			if (this.signBitmap != null) {
				painter.drawBitmap(this.signBitmap, this.imageRect);
			}

			// Order matters: toolbar background, then buttons, then whichever panel is open on
			// top.
			this.drawBackground(painter, clipRect);
			this.drawToolButtons(painter, clipRect);
			this.drawSizePanel(painter, clipRect);
			this.drawColorPanel(painter, clipRect);
		}
	}

	/**
	 * Fills the toolbar area with the page background; the Clip argument is not used.
	 */
	private void drawBackground(Painter drawer, Rect2 Clip) {
		// 背景
		drawer.drawRect(this.toolbarRect, Colors.colorBackground, 0, 0,
				Paint.Style.FILL);
	}

	/**
	 * Draws the open palette: a translucent panel, one rounded swatch per colour and the marker on
	 * the selected one.
	 */
	private void drawColorPanel(Painter drawer, Rect2 Clip) {
		if (this.colorPanelOpen) {
			drawer.drawRect(this.panelRect, Color.argb(0xB2, 0x40, 0x40, 0x40), 4,
					0, Paint.Style.FILL);

			for (int i = 0; i < this.colorItems.size(); i++) {
				ItemHolder itt = (ItemHolder) this.colorItems.get(i);
				drawer.drawRect(itt.rect, itt.index, 4, 0,
						Paint.Style.FILL);
				// The marker is a 16 dp square placed in the bottom-right corner of the swatch.
				if (this.selectedColorIndex == i) {
					Rect2 r = new Rect2();
					r.width = AppUtils.dp(16);
					r.height = r.width;
					r.x = itt.rect.x + itt.rect.width - r.width;
					r.y = itt.rect.y + itt.rect.height - r.height;
					
					drawer.drawDrawable(this.colorCursorDrawable, drawer.getCanvas(), r, this);
				}
			}

		}
	}

	/**
	 * Draws the open size panel: track, round thumb, a circle previewing the current width, the
	 * pen/eraser toggle and the triangle pointing at the size button.
	 */
	private void drawSizePanel(Painter drawer, Rect2 Clip) {
		if (this.sizePanelOpen) {
			// 区域面板
			drawer.drawRect(this.panelRect, Color.argb(0xB2, 0x40, 0x40, 0x40), 4,
					0, Paint.Style.FILL);

			// 滑块槽
			drawer.drawRect(this.sliderRect, Colors.colorBackground, 4, 0,
					Paint.Style.FILL);

			drawer.drawOval(-1, this.sliderThumb.x, this.sliderThumb.y,
					this.sliderThumb.getRight(), this.sliderThumb.getBottom());// 滑块

			String filename = ThemeManager.localizeText(
					"exmobi_signature_writing_brash", GaeaMain.getAppContext());
			// 浮球大小
			if (this.penMode) {
				// In pen mode the preview diameter is half of the pen width controller's size, and
				// the label switches to the other localized text.
				filename = ThemeManager.localizeText(
						"exmobi_signature_writing_cancel_brash",
						GaeaMain.getAppContext());

				// The preview circle is centred in the space between the slider end and the
				// toggle, and vertically on the thumb.
				this.hintRect.width = this.penWidthController.getSize() / 2;
				this.hintRect.height = this.hintRect.width;
				this.hintRect.x = this.sliderRect.getRight()
						+ (this.panelRect.getRight() - this.sliderRect.getRight()
								- this.penWidthController.getSize() / 2
								- this.clearRect.width - AppUtils.dp(16)) / 2;
				this.hintRect.y = this.sliderThumb.y
						- (this.hintRect.height - this.sliderThumb.height) / 2;

			} else {
				// With penMode off the preview diameter equals penSize.
				this.hintRect.width = this.penSize;
				this.hintRect.height = this.hintRect.width;
				this.hintRect.x = this.sliderRect.getRight()
						+ (this.panelRect.getRight() - this.sliderRect.getRight() - this.penSize
								- this.clearRect.width - AppUtils.dp(16)) / 2;
				this.hintRect.y = this.sliderThumb.y
						- (this.hintRect.height - this.sliderThumb.height) / 2;
			}
			// 画笔/橡皮擦大小按钮
			drawer.drawCircle(this.hintRect, -1, 0, -1);

			// 画笔/橡皮擦切换按钮
			if (this.penSizeUseDrawable != null) {
				TextSize textSize = ThemeManager.instance.obtainFontSpec(
						8,
						AppUtils.scaledFontSize(0.8, GaeaMain.getAppContext()));
				drawer.drawText(filename, Colors.colorBackground,
						this.clearRect, 50, 50, textSize, -1);
				drawIcon(drawer, this.penSizeUseDrawable, this.clearRect);
			}

			// 画笔大小引导条
			drawer.drawTriangle(this.sizeBarLeft, this.sizeBarRight, this.sizeBarMid,
					Color.argb(0xB2, 0x40, 0x40, 0x40), Paint.Style.FILL);

		}
	}

	/**
	 * Draws each toolbar button with its selected image when its index is selectedTool and with
	 * its normal image otherwise.
	 */
	private void drawToolButtons(Painter drawer, Rect2 Clip) {
		for (int j = 0; j < this.toolButtons.size(); j++) {
			TabBarStyle tab = (TabBarStyle) this.toolButtons.get(j);
			if (j == this.selectedTool) {
				drawIcon(drawer, tab.selectedBackground, tab.bounds);
			} else {
				drawIcon(drawer, tab.focusBackground, tab.bounds);
			}
		}

	}

	/**
	 * Runs the action of toolbar button btnIndex (0 edit, 1 size, 2 colour, 3 delete, 4 submit, 5
	 * cancel); handleTap2 calls it for a button pressed and released in place.
	 */
	private void removePendingPage(int btnIndex) {
		switch (btnIndex) {
		case 0:// 编辑
			// 切换状态
			this.drawing = !this.drawing;
			// 恢复状态效果
			if (!this.drawing) {
				// Turning drawing off while edit is highlighted clears the highlight; turning it
				// off otherwise highlights edit.
				if (this.selectedTool == 0) {
					this.selectedTool = -1;
				} else {
					this.selectedTool = btnIndex;
				}
			} else {
				this.selectedTool = btnIndex;
			}
			this.saved = false;
			this.colorPanelOpen = false;
			this.sizePanelOpen = false;
			ensureBitmap();
			break;
		case 1:// 粗细按钮
			// The size button toggles its panel; opening it also closes the palette inside
			// layoutSizePanel.
			if (this.sizePanelOpen) {
				this.selectedTool = -1;
				this.closeSizePanel();
			} else {

				this.layoutSizePanel();
				this.selectedTool = btnIndex;
			}
			break;
		case 2:// 颜色按钮
			// The colour button toggles the palette, but a fixed pen colour keeps it from opening.
			if (this.colorPanelOpen) {
				this.selectedTool = -1;
				this.closeColorPanel();
			} else {
				if ( ! this.penColorFixed ){
					this.selectedTool = btnIndex;
					this.layoutColorPanel();
				}

			}
			break;
		case 3:
			// 删除操作
			if (this.drawCanvas != null) {
				// A submitted signature is not wiped; otherwise every pixel becomes transparent.
				if (this.saved == false) {
					this.drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
				}
			}
			// After delete the pad is ready for a new stroke with edit highlighted.
			this.reloading = true;
			this.selectedTool = 0;
			this.drawing = true;
			break;
		// selectedTool is set to 4 before saving but ends as -1, so submit leaves no button
		// highlighted.
		case 4: // 提交
			this.colorPanelOpen = false;
			this.sizePanelOpen = false;
			this.selectedTool = btnIndex;
			// Saves and uploads before leaving the signing mode.
			this.saveSignature();
			this.drawing = false;
			this.selectedTool = -1;
			this.viewMode = IndicatorStyles.STYLE_LINE;
			this.colorPanelOpen = false;
			this.sizePanelOpen = false;
			this.drawing = false;
			break;
		case 5:
			// 取消按钮:不循环的情况时
			if (!this.loopEnabled) {
				// Cancel wipes the canvas and goes back to the preview mode; in loop mode this
				// button does nothing.
				if (this.drawCanvas != null) {
					this.drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
				}
				this.drawing = false;
				this.reloading = false;
				this.selectedTool = -1;
				this.viewMode = IndicatorStyles.STYLE_LINE;
				this.colorPanelOpen = false;
				this.sizePanelOpen = false;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Handles a release at (x, y) in the signing mode: palette hits first, then pressed toolbar
	 * buttons, then closing panels, otherwise the last point of a pen stroke.
	 */
	private void handleTap2(int x, int y) {
		boolean inRegion = false;

		// 颜色选择
		if (this.colorPanelOpen) {
			// A swatch hit changes colour, reloads the brush and returns at once, so the button
			// markers are not reset on this path.
			for (int i = 0; i < this.colorItems.size(); i++) {
				ItemHolder itt = (ItemHolder) this.colorItems.get(i);
				if (itt.rect.contains(x, y)) {
					this.selectedColorIndex = i;
					this.currentColor = itt.index;
					this.loadBrushBitmap();
					notifyPageChange();
					return;
				}

			}
		}

		// 工具条点击
		for (int i = 0; i < this.toolButtons.size(); i++) {
			// A button acts only if onCanvas marked it with borderWidth 4 on touch-down, so the
			// press has to start on the same button.
			TabBarStyle tab = (TabBarStyle) this.toolButtons.get(i);
			if (tab.bounds.contains(x, y)) {
				if (tab.borderWidth == 4)
					inRegion = true;
				else
					continue;
				removePendingPage(i);
			}
		}

		// A tap that hit no button while a panel is open closes the palette always and the size
		// panel only when the tap is outside it, then switches back to drawing with edit
		// highlighted.
		if (inRegion == false && (this.colorPanelOpen || this.sizePanelOpen)) {
			this.colorPanelOpen = false;
			if (this.panelRect.contains(x, y) == false && this.sizePanelOpen) {
				this.sizePanelOpen = false;
			}
			this.selectedTool = 0;
			this.drawing = true;
		} else if (this.penMode) {
			// Needs a stroke started by onCanvas; the release point is added with its speed and
			// type 1 clears the point lists after drawing.
			if (this.points.size() > 0) {
				PointF currentPoint = new PointF(x - this.imageRect.x, y
						- this.imageRect.y);
				float width = computeSpeed(
						(PointF) this.points.get(this.points.size() - 1),
						currentPoint, System.currentTimeMillis() - this.lastTime);
				points.add(currentPoint);
				pressures.add(width);

				this.lastTime = System.currentTimeMillis();
				// The release point is converted to image coordinates before the clip test.
				if (!this.clipArea.contains(x - this.imageRect.x, y - this.imageRect.y) && this.clipToArea)
					return;
				drawBufferedCurve(1, this.drawCanvas);
			}
		}

		// Clears the pressed markers so the next touch starts unmarked.
		resetToolStates(); //恢复状态

		// refreshPage(true) while drawing, notifyPageChange otherwise.
		if (this.drawing) {
			this.refreshPage(true);
		} else {
			this.notifyPageChange();
		}
	}

	/**
	 * Handles a finger move in the signing mode: drags the slider thumb, extends the current
	 * stroke, or hands the move to the superclass when no panel is open and drawing is off.
	 */
	private void handleMove(int x, int y) {
		// 编辑模态下
		if (this.sizePanelOpen) {
			// The thumb follows the finger only while the grab that started on it continues and
			// the finger stays inside panelRect.
			if (this.draggingThumb && this.panelRect.contains(x, y)) {
				// offset holds the drag delta here, then is reused below for the thumb centre.
				// onCanvas reads that centre value later when toggling pen mode.
				this.offset = (x - this.lastTouch.dx);
				lastTouch.dx = x;
				// Moves the thumb by the distance since the last move, not to the finger's
				// absolute position.
				this.sliderThumb.x += this.offset;
				// The two clamps keep the thumb centre between the ends of the slider.
				if (this.sliderThumb.x < this.sliderRect.x
						- this.sliderThumb.width / 2) {
					this.sliderThumb.x = this.sliderRect.x
							- this.sliderThumb.width / 2;
				}
				if (this.sliderThumb.x > this.sliderRect.x + this.sliderRect.width
						- this.sliderThumb.width / 2) {
					this.sliderThumb.x = this.sliderRect.x
							+ this.sliderRect.width - this.sliderThumb.width / 2;
				}
				this.thumbX = this.sliderThumb.x;
				this.offset = this.sliderThumb.x + this.sliderThumb.width / 2 - this.sliderRect.x;
				// Example: a centre 73 px into a 146 px slider gives (int)(0.5 * 15) + 1 = 8.
				this.penSize = ((int) ((double) this.offset / this.sliderRect.width * maxPenSize)) + 1;
				if (this.penMode) {

					// Maps the thumb's left edge linearly onto ViewSizeConfig.minSize..maxSize; at
					// the slider start the width is minSize.
					int sliderWidth = (int) ((double) (ViewSizeConfig.maxSize
						- ViewSizeConfig.minSize)
							/ this.sliderRect.width * (this.sliderThumb.x - this.sliderRect.x) + ViewSizeConfig.minSize);
					this.penWidthController.setSize(sliderWidth);
				}

				notifyPageChange();
			}

		} else if (this.colorPanelOpen) {

		} else if (this.drawing && this.focusFlag) {

			for (int j = 0; j < this.toolButtons.size(); j++) {
				TabBarStyle tab = (TabBarStyle) this.toolButtons.get(j);

				// A move over a pressed toolbar button does not draw.
				if (tab.bounds.contains(x, y) && tab.borderWidth == 4) {
					return;
				}
			}

			//判断画布是否存在
			if ( this.drawCanvas == null ){
				// Creates the surface lazily if the first signing layout did not.
				this.ensureBitmap();
			}

			// With penMode off, each move draws a run of circles from the last point to this one.
			if (!this.penMode) {
				if (this.drawCanvas != null) {
					this.drawStrokeTo(x - this.imageRect.x, y
							- this.imageRect.y, this.drawCanvas);
				}
			} else { // 开始画图
				// Pen strokes extend only after onCanvas has seeded the first point.
				if (this.points.size() > 0) {
					x = x - this.imageRect.x;
					y = y - this.imageRect.y;
					// Moves of 3 dp or less on both axes from lastTouch do not set moved and do
					// not move lastTouch.
					if (Math.abs(this.lastTouch.dx - x) > AppUtils
							.dp(3)
							|| Math.abs(this.lastTouch.dy - y) > AppUtils
									.dp(3)) {
						// needsClear wipes the canvas once, at the first move past the threshold.
						if (this.needsClear){
							if ( this.drawCanvas != null ){
								this.drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
								this.needsClear = false;
							}
							
						}

						this.moved = true;
					}
					// Once moved is set, lastTouch follows the finger.
					if (this.moved) {
						this.lastTouch = new Offset(x, y);
					}

					// Each point records its speed from the previous point, and type 2 keeps the
					// list for the following moves.
					PointF currentPoint = new PointF(x, y);
					float width = this.computeSpeed(
							(PointF) this.points.get(this.points.size() - 1),
							currentPoint, System.currentTimeMillis() - this.lastTime);
					points.add(currentPoint);
					pressures.add(width);

					this.lastTime = System.currentTimeMillis();
					// Outside clipArea the point is still stored but nothing is drawn or
					// refreshed.
					if (!this.clipArea.contains(x, y) && this.clipToArea)
						return;
					drawBufferedCurve(2, this.drawCanvas);
				}
			}
			this.refreshPage(true);
		} else {
			// The message's from and to carry x and y here, as onRange reads them.
			RangeMessage message = new RangeMessage();
			message.from = x;
			message.to = y;
			super.onRange(message);
		}
	}

	/**
	 * Draws a straight run of circles of radius penSize from (lastX, lastY) towards (x, y), then
	 * makes (x, y) the new start.
	 */
	public void drawStrokeTo(float x, float y, Canvas c) {

		this.saved = false;// 重新书写
		this.reloading = true;
		this.paint.setColor(this.currentColor);
		float dx = x - this.lastX;
		float dy = y - this.lastY;
		float i;
		float k;
		// A zero-length move draws a single circle, which is how a touch-down starts a circle
		// stroke.
		if (dx == 0.0f && dy == 0.0f)
			c.drawCircle(x, y, penSize, this.paint);
		else if (dx != 0.0f && dy / dx >= -1 && dy / dx <= 1) {
			// For slopes between -1 and 1 it steps one pixel along x; for example from (0,0) to
			// (4,2) circles land at (0,0), (1,0.5), (2,1) and (3,1.5), and the end point is left
			// for the next call.
			k = dy / dx;
			for (i = 0; i < dx; i++) {
				c.drawCircle(this.lastX + i, this.lastY + k * i, this.penSize,
						this.paint);
			}
			// Runs instead of the loop above when dx is negative, stepping from dx up to 0.
			for (i = dx; i < 0; i++) {
				c.drawCircle(this.lastX + i, this.lastY + k * i, this.penSize,
						this.paint);
			}
		} else if (dy != 0.0f && dx / dy >= -1 && dx / dy <= 1) {
			// Steeper lines step one pixel along y instead, so consecutive circles are never more
			// than one pixel apart.
			k = dx / dy;
			for (i = 0; i < dy; i++) {
				c.drawCircle(this.lastX + k * i, this.lastY + i, this.penSize,
						this.paint);
			}
			for (i = dy; i < 0; i++) {
				c.drawCircle(this.lastX + k * i, this.lastY + i, this.penSize,
						this.paint);
			}
		}
		// Updated even when nothing was drawn, so the next segment starts here.
		this.lastX = x;
		this.lastY = y;

	}

	// 存储图片
	private void saveSignature() {
		// Writes the signature to a temporary PNG, then dispatches an upload request whose cookie
		// map names the file and points at its path.
		this.saved = true;

		// 设置存在目录
		this.signPath = AppUtils
				.toRealPath("sys:data/tmp/"
						+ "signature.png");

		// A failed write is only printed; the upload request below is still dispatched.
		if (this.signBitmap != null) {
			try {
				ImageUtils.saveScaledBitmap(this.signBitmap, this.signPath,
						this.imageSize.x, this.imageSize.y, 100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The request carries hint as its name and the current page number as a string.
		HttpRequestParams httpParam = new HttpRequestParams();
		httpParam.name = this.hint;
		httpParam.address = "" + this.currentPage;
		httpParam.pageName = getPageName();
		httpParam.postData = "";

		httpParam.header = "signature.png";
		httpParam.upload = true;
		FormRequest request = new FormRequest();
		File f = new File(this.signPath);
		StringBuffer buffer = new StringBuffer();
		// The first key maps the fixed file name; the buffer is then emptied and reused for the
		// data key.
		buffer.append("@signature");
		buffer.append(".filename");
		request.cookies.put(buffer.toString(), "signature.png");
		buffer.delete(0, buffer.length());
		buffer.append("@signature");
		buffer.append(".data");
		// The data key includes the file size in bytes, for example "@signature.data=2048";
		// File.length returns 0 when the file does not exist.
		buffer.append("=").append(f.length());
		request.cookies.put(buffer.toString(), this.signPath);
		// 请求数据
		httpParam.config = request;
		EventDispatcher.getInstance().dispatch(1, httpParam,
				GaeaMain.getAppContext());
	}

	/**
	 * Closing only clears the flag; the next draw simply leaves the panel out.
	 */
	private void closeColorPanel() {
		this.colorPanelOpen = false;
	}

	private void closeSizePanel() {
		this.sizePanelOpen = false;
	}

	/**
	 * Wipes the strokes to transparent but keeps the bitmap for reuse.
	 */
	@Override
	public void clearVariables() {
		if(this.drawCanvas !=null){
			this.drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
		}		
	}

	// 计算笔锋
	private float computePenWidth(float speed, float alpha) {
		// Faster strokes give thinner stamps: speed is capped at 5 px/ms, so with widthScale 20 a
		// speed of 1 gives (5 - 1) * 20 / 10 = 8, and the controller size raises anything below
		// it.
		speed = speed > 5 ? 5 : speed;
		float penWidth = (5 - speed) * widthScale / 10;
		// If the computed penWidth less than the minimum width, use the
		// minimum width.
		float penMinWidth = penWidthController.getSize();
		if (penWidth < penMinWidth) {
			penWidth = penMinWidth;
		}
		return penWidth;
	}

	// 计算运笔速度
	private float computeSpeed(PointF p1, PointF p2, long time) {
		// Returns pixels per millisecond; for example 30 px in 10 ms gives 3.
		double distance = Math.sqrt(Math.pow(p2.x - p1.x, 2)
				+ Math.pow(p2.y - p1.y, 2));
		return (float) (distance / time);
	}

	// 绘制贝塞尔曲线之前，计算出来关键点数值：位置和速度
	private void drawBufferedCurve(int type, Canvas canvas) {
		// 至少3个点才能绘制
		if (points.size() >= 3) {
			// Uses the last three points; with fewer than three, as right after touch-down,
			// nothing is drawn.
			PointF pt_0 = (PointF) points.get(points.size() - 3);
			PointF pt_1 = (PointF) points.get(points.size() - 2);
			PointF pt_2 = (PointF) points.get(points.size() - 1);
			Float pre_ptreT_0 = (Float) pressures.get(points.size() - 3);
			Float pre_ptreT_1 = (Float) pressures.get(points.size() - 2);
			Float pre_ptreT_2 = (Float) pressures.get(points.size() - 1);
			// 初始化第一个点
			if (bufferPoints.size() == 0) {
				bufferPoints.add(pt_0);
				bufferPressures.add(pre_ptreT_0);
			}
			// 计算每个点宽度值
			bufferPoints.add(pt_1);
			// Smooths spikes: a middle value larger than the sum of its neighbours becomes their
			// average, so 0.5, 3.0, 0.7 turns the 3.0 into 0.6.
			bufferPressures
					.add(pre_ptreT_1 > pre_ptreT_0 + pre_ptreT_2 ? (pre_ptreT_2 + pre_ptreT_0) / 2
							: pre_ptreT_1);
			// 第三个点宽度不用计算
			bufferPoints.add(pt_2);
			bufferPressures.add(pre_ptreT_2);
			// 传值参数，计算出曲线高宽，画出来的数据值配合上笔锋计算方法，就能绘制出来真实的笔锋效果
			drawSegment(bufferPoints, bufferPressures, canvas);
			bufferPoints.clear();
			bufferPressures.clear();
			// Type 1 is the release, so the stroke's lists are cleared; for other types the start
			// of the points list is stamped as well.
			if (type == 1) {
				points.clear();
				pressures.clear();
			} else {
				drawSegment(points, pressures, canvas);
			}
		}
	}

	// 绘图：只画前两个点之间的一段
	private void drawSegment(ArrayList pts, ArrayList pressures, Canvas canvas) {
		// 画笔位图
		Rect src = new Rect();
		// Without a surface or a brush image the segment is skipped.
		if (this.signBitmap == null || brushBitmap == null) {
			return;
		}
		src.set(0, 0, brushBitmap.getWidth(), brushBitmap.getHeight());
		if (pts.size() == 0) {
			pts.clear();
			pressures.clear();
		}
		// Stamps brushBitmap between pts[0] and pts[1], with the width moving from the first
		// point's pen width towards the second's; later entries are ignored.
		int steps = 0;
		float dx = 0;
		float dy = 0;
		float w = 0;

		// The second computePenWidth argument is an integer division and is not used by that
		// method.
		PointF pt_bufferMid = (PointF) pts.get(0);
		float bufferWidth = computePenWidth(
				((Float) pressures.get(0)).floatValue(), 0 / pts.size());
		if (0 < pts.size() - 1) {
			PointF pt_bufferMid2 = (PointF) pts.get(1);
			float f_bufferWidth_2 = computePenWidth(
					((Float) pressures.get(1)).floatValue(), 1 / pts.size());
			// One stamp for every 2 px of distance; for example (0,0) to (10,0) gives 5 steps of
			// dx = 2.
			steps = (int) Math.sqrt(Math.pow(pt_bufferMid2.x - pt_bufferMid.x, 2)
					+ Math.pow(pt_bufferMid2.y - pt_bufferMid.y, 2)) / 2;
			dx = (pt_bufferMid2.x - pt_bufferMid.x) / steps;
			dy = (pt_bufferMid2.y - pt_bufferMid.y) / steps;
			// Width change per stamp; stamp j is bufferWidth + w * j wide and centred on the point
			// reached after j steps.
			w = (f_bufferWidth_2 - bufferWidth) / steps;
		} else {
			dx = dy = w = 0;
			steps = 0;
		}

		// 开始画每个图片
		for (int j = 0; j < steps; ++j) {
			// Each stamp's rectangle is centred on the interpolated point, with half the
			// interpolated width on each side.
			dotLeft = (int) (pt_bufferMid.x - bufferWidth / 2 + (dx - w / 2) * j);
			dotTop = (int) (pt_bufferMid.y - bufferWidth / 2 + (dy - w / 2) * j);
			dotRight = (int) (pt_bufferMid.x + bufferWidth / 2 + (dx + w / 2) * j);
			dotBottom = (int) (pt_bufferMid.y + bufferWidth / 2
					+ (dy + w / 2) * j);
			dotRect.set(dotLeft, dotTop, dotRight,
					dotBottom);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			// The first stamp whose top-left corner leaves clipArea ends the whole segment.
			if (!this.clipArea.contains(dotRect.left, dotRect.top) && this.clipToArea){
				return;
			}
			// Scales the whole brush image into the stamp rectangle.
			canvas.drawBitmap(brushBitmap, src, dotRect, paint);
		}
	}


	/**
	 * Decodes the brush for the selected palette entry; the constructor and palette taps call it
	 * after changing selectedColorIndex.
	 */
	private void loadBrushBitmap(){
		brushBitmap = BitmapFactory.decodeResource(GaeaMain.getAppContext()
				.getResources(), colorResIds[selectedColorIndex].intValue());
	}

	/**
	 * Enters the signing mode only when loop mode is off and the view is still in the preview
	 * mode.
	 */
	@Override
	public void loadFullText(){
		if (this.loopEnabled == false){
			if ( this.viewMode == IndicatorStyles.STYLE_LINE ){
				this.postPageRequest();
			}
		}
	}

	/**
	 * Sets every button back from the pressed marker 4 to 6, so a later release only acts on a
	 * fresh press.
	 */
	private void resetToolStates() {
		for (int i = 0; i < this.toolButtons.size(); i++) {
			TabBarStyle btn = (TabBarStyle) this.toolButtons.get(i);
			btn.borderWidth = 6;
		}
	}

	/**
	 * Release handler: touches outside the view are ignored and report true, the preview mode
	 * defers to the superclass, and the signing mode runs handleTap2 and then clears the touch
	 * flags.
	 */
	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage touchInfo) {
		boolean busy = true;
		if (!this.isOutOfBounds(touchInfo.x, touchInfo.y)) {
			if (this.viewMode == IndicatorStyles.STYLE_LINE) {
				busy = super.onCanvasUpdate(touchInfo);
			} else {
				// In the signing mode the result stays true, so the event counts as handled.
				this.handleTap2(touchInfo.x, touchInfo.y);
				this.focusFlag = false;
				this.pressedFlag = false;
				this.flipDirectionX = -1;
			}
		}

		return busy;
	}

	@Override
	public void release() {
		super.release();

		// Recycles the stroke bitmap after the superclass release, then drops the drawing objects
		// and panel rectangles.
		if (this.signBitmap != null && ! this.signBitmap.isRecycled()) {
			this.signBitmap.recycle();
			this.signBitmap = null;
		}
		this.drawCanvas = null;
		this.canvasDrawer = null;
		this.panelRect = null;
		this.sliderRect = null;
		this.toolbarRect2 = null;
		this.lastTouch = null;
		this.hintRect = null;
		this.colorCursorDrawable = null;
		this.sliderThumb = null;

		// 释放签名工具条上按钮
		if ( this.toolButtons != null && this.toolButtons.size() > 0){
			// Each button is reset before the list is cleared and dropped.
			for (TabBarStyle tabStyleWithUrl : (ArrayList<TabBarStyle>) this.toolButtons) {
				if ( tabStyleWithUrl != null )
					tabStyleWithUrl.reset();
			}
			
			this.toolButtons.clear();
			this.toolButtons = null;
		}
		
		if (this.colorItems != null && this.colorItems.size() > 0){
			this.colorItems.clear();
		}
		this.colorItems = null;
	}

	/**
	 * Touch-down handler for the signing mode; the preview mode returns the superclass result.
	 */
	@Override
	public boolean onCanvas(CanvasMessage touchInfo) {
		if (this.viewMode == IndicatorStyles.STYLE_LINE) {
			return super.onCanvas(touchInfo);

		}

		// touchInfo.width and height carry the touch x and y here.
		this.focusFlag = true;
		this.pressedFlag = false;
		touchDownPos.dx = touchInfo.width;
		touchDownPos.dy = touchInfo.height;
		lastTouchPos.dx = touchInfo.width;
		lastTouchPos.dy = touchInfo.height;

		// Sets flipDirectionX to 2 when the clamp area starts at or before 0 and the image is
		// wider, or to 1 when the clamp area's right edge lies within the image; otherwise it
		// stays as it was.
		if (this.clampRect.x <= 0 && this.imageSize.x > this.clampRect.width) {
			flipDirectionX = 2;
			scrollPos.dx = touchInfo.width;
			scrollPos.dy = touchInfo.height;
		} else if ((this.clampRect.x + this.clampRect.width) <= this.imageSize.x) {
			flipDirectionX = 1;
			scrollPos.dx = touchInfo.width;
			scrollPos.dy = touchInfo.height;
		}

		// Marks every button under the finger as pressed; handleTap2 acts on that mark at release.
		for (int i = 0; i < this.toolButtons.size(); i++) {
			TabBarStyle tab = (TabBarStyle) this.toolButtons.get(i);
			if (tab.bounds.contains(touchInfo.width, touchInfo.height)) {
				tab.borderWidth = 4;
				switch (i) {
				// Delete already clears on touch-down and stops drawing; the release then runs
				// removePendingPage(3), which turns drawing back on with edit highlighted.
				case 3:// 点击执行删除操作
					// 清空画板和图片
					if (this.drawCanvas != null) {
						if (this.saved == false) {
							this.drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
						}
					}
					this.reloading = false;
					this.selectedTool = i;
					this.drawing = false;
					notifyPageChange();
				
					break;
				default:
					break;
				}

			}
		}

		int width = 0;

		// The panel rectangles were laid out with menuOffset added, so the touch point is shifted
		// by it before testing.
		if (this.sizePanelOpen) {
			if (this.sliderThumb.contains(this.menuOffset.x + touchInfo.width, this.menuOffset.y
					+ touchInfo.height)) {
				this.draggingThumb = true;
				this.lastTouch.dx = touchInfo.width;
				this.lastTouch.dy = touchInfo.height;
			} else if (this.clearRect.contains(this.menuOffset.x + touchInfo.width, this.menuOffset.y
					+ touchInfo.height)) {
				// Toggles between pen and eraser. A prior slider drag (thumbX set) recomputes the
				// sizes from the stored thumb centre.
				this.penMode = !this.penMode;
				// The toggle recomputes sizes only after a drag, using offset, which handleMove
				// left holding the thumb centre.
				if (this.thumbX != -1) {
					this.penSize = ((int) ((double) this.offset / this.sliderRect.width * maxPenSize)) + 1;
					if (this.penMode) {
						int sliderWidth = (int) ((double) (ViewSizeConfig.maxSize - ViewSizeConfig.minSize)
								/ this.sliderRect.width * (this.sliderThumb.x - this.sliderRect.x) + ViewSizeConfig.minSize);
						width = sliderWidth;
						this.penWidthController.setSize(width);
					}
					
				}
				
					
			}

		} else if (this.colorPanelOpen) {

			if (this.panelRect.contains(touchInfo.width + menuOffset.x,
					touchInfo.height + menuOffset.y)) {
			}
		} else if (this.drawing) {
			// The buttons just marked above make this true for any touch-down on the toolbar, so
			// such a touch never starts a stroke.
			for (int i = 0; i < this.toolButtons.size(); i++) {
				TabBarStyle tab = (TabBarStyle) this.toolButtons.get(i);
				if (tab.bounds.contains(touchInfo.width, touchInfo.height) && tab.borderWidth == 4) {
					return true;
				}
			}

			// The start point of a circle stroke, in image coordinates.
			this.lastX = touchInfo.width - this.imageRect.x;
			this.lastY = touchInfo.height - this.imageRect.y;
			// With penMode off the first call has a zero-length move and draws one circle.
			if (!this.penMode) {

				if (this.drawCanvas != null) {
					this.drawStrokeTo(this.lastX, this.lastY, this.drawCanvas);

				}
			} else { // 开始画图
				this.focusFlag = true;
				this.lastTouch.dx = touchInfo.width - this.imageRect.x;
				this.lastTouch.dy = touchInfo.height - this.imageRect.y;
				// 点集合重置
				points.clear();
				// A new pen stroke starts from empty lists, so no points carry over from the
				// previous stroke.
				pressures.clear();
				bufferPoints.clear();
				bufferPressures.clear();
				PointF currentPoint = new PointF(
						touchInfo.width - this.imageRect.x, touchInfo.height
								- this.imageRect.y);
				// The seed point has pressure 0 because there is no earlier point to measure speed
				// against.
				points.add(currentPoint);
				pressures.add(.0f);
				this.lastTime = System.currentTimeMillis();

				if (!this.clipArea.contains(lastTouch.dx, lastTouch.dy)
						&& this.clipToArea)
					return true;
				// With a single point this draws nothing; it only sets up the lists for the moves
				// that follow.
				drawBufferedCurve(0, this.drawCanvas);

			}

			this.refreshPage(true);
		}

		return true;
	}

	/**
	 * Creates signBitmap, drawCanvas and canvasDrawer together, at imageRect's size.
	 */
	public void ensureBitmap(){   
		try {
			// Creates the drawing surface only once and never in loop mode. Its size is
			// imageRect, so it must run after layout has set that rectangle.
			if (this.loopEnabled == false&&this.signBitmap == null) {
				this.signBitmap = Bitmap.createBitmap(this.imageRect.width, this.imageRect.height,
						Bitmap.Config.ARGB_8888);
				this.drawCanvas = new Canvas(this.signBitmap);
				this.canvasDrawer = new Painter(
						GaeaMain.getAppContext(), this.imageRect.width,
						this.imageRect.height, this.drawCanvas);
			}
		} catch (OutOfMemoryError ex) {
			// After an out-of-memory error the creation is tried once more; if that also fails,
			// System.gc is requested and signBitmap stays null.
			try {
				this.signBitmap = Bitmap.createBitmap(this.imageRect.width, this.imageRect.height,
						Bitmap.Config.ARGB_8888);
				this.drawCanvas = new Canvas(this.signBitmap);
				this.canvasDrawer = new Painter(
						GaeaMain.getAppContext(), this.imageRect.width,
						this.imageRect.height, this.drawCanvas);
			} catch (OutOfMemoryError e) {
				System.gc();
			}
		}
		
	}
	
	@Override
	public boolean onRange(RangeMessage touchInfo) {
		if (this.viewMode == IndicatorStyles.STYLE_LINE) {
			return super.onRange(touchInfo);
		}
		this.handleMove(touchInfo.from, touchInfo.to);
		return true;
	}
	
	/**
	 * Clears a scratch rectangle once the caller has finished drawing with it.
	 */
	public static void recycle(Rect2 rect) {
		if (rect != null) {
			rect.clear();
		}
	}
}
