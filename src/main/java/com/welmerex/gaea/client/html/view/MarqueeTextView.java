/*
 * Shows one image with panning, zooming and an optional bottom toolbar of six buttons, and draws
 * everything through an offscreen bitmap. The constructor runs loadImage, which takes the picture
 * from inline page data, from a local file, or from a remote URL requested with a dispatched
 * WindowMessage whose bytes come back in onData. The first onDraw captures the view bounds and
 * runs initLayout. After that, drawPreview paints the image and toolbar into the offscreen canvas
 * and copies the result to the page. The touch handlers and the D-pad handler change scale,
 * panOffset, imageRect and the button flags, then request a redraw; toolbar buttons are addressed
 * by index 0 to 5 in one shared left-to-right order.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.Colors;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.Offset;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.IndexMessage2;
import com.welmerex.gaea.client.core.event.LayoutMessage;
import com.welmerex.gaea.client.core.event.RangeMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.core.event.ViewState;
import com.welmerex.gaea.client.core.event.WindowMessage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.view.ListenerRegistry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class MarqueeTextView extends ViewElement {
	/**
	 * canvas wraps the offscreen bitmap and drawer paints into it. Both are created in initLayout,
	 * so they are null until the first onDraw and again after release.
	 */
	public Canvas canvas;
	public Painter drawer;
	/** 上一张按钮 */
	private Drawable prevButton;
	/** 上一张按钮按下 */
	private Drawable prevPressedButton;
	/** 上一张按钮失效 */
	private Drawable prevDisabledButton;
	/** 下一张按钮 */
	private Drawable nextButton;
	/** 下一张按钮按下 */
	private Drawable nextPressedButton;
	/** 下一张按钮失效 */
	private Drawable nextDisabledButton;
	/** 放大按钮 */
	private Drawable upButton;
	/** 放大按钮按下 */
	private Drawable upPressedButton;
	/** 放大按钮失效 */
	private Drawable upDisabledButton;
	/** 缩小按钮 */
	private Drawable downsizeButton;
	/** 缩小按钮按下 */
	private Drawable downsizePressedButton;
	/** 缩小按钮失效 */
	private Drawable downsizeDisabledButton;
	/** 适应窗口按钮 */
	private Drawable fullButton;
	/** 适应窗口按钮按下 */
	private Drawable fullPressedButton;
	/** 适应窗口按钮失效 */
	private Drawable fullDisabledButton;
	/** 原始按钮 */
	private Drawable normalButton;
	/** 原始按钮按下 */
	private Drawable normalPressedButton;
	/** 原始按钮失效 */
	private Drawable normalDisabledButton;
	/** 菜单背景 */
	private Drawable menuBarBackground;
	/**
	 * Offscreen ARGB_8888 bitmap the size of the view; drawPreview copies it into the page frame
	 * after drawToolbar has painted it.
	 */
	private Bitmap bitmap;
		
	/**
	 * Movement as lastPoint minus the current pointer, so a move 10 px to the right gives -10.
	 */
	private int dragDeltaX;
	private int dragDeltaY;
	
	/**
	 * Inline image bytes for an imgdata: path. When this is null and isLocalImage is false,
	 * loadImage requests the remote URL and drawPreview shows loadingText.
	 */
	private ByteArrayOutputStream imageData;
	/**
	 * Midpoint of the two pointers at pinch start; recenterImage centres the zoomed image on it.
	 */
	private PointF pinchCenter = new PointF();
	/**
	 * Last pinch ratio passed to setZoom.
	 */
	private float zoomLevel = 1.0f;
	/**
	 * False for inline data and remote URLs; onData sets it true once downloaded bytes decode, so
	 * the saved temporary file is used from then on.
	 */
	private boolean isLocalImage = true;
	private boolean fileExists = false;
	/**
	 * Decoded image size in pixels. -1 marks a remote image not yet received; for a missing local
	 * file loadImage puts the error text size here instead.
	 */
	private int imageWidth = 0;
	private int imageHeight = 0;
	private String loadingText;
	private String errorText;
	private String imagePath;

	/**
	 * Attribute 256, opened by the rightmost (next) button through openThumbUrl; when it is empty
	 * the next button is disabled.
	 */
	private String fullImageUrl;
	/**
	 * Attribute 257, opened by the leftmost (prev) button through openFullUrl; when it is empty
	 * the prev button is disabled.
	 */
	private String sourceUrl;
	
	/**
	 * Set on pointer down and cleared on pointer up; together with dragging, it tells
	 * onCanvasUpdate whether the gesture was a tap.
	 */
	private boolean touchPending;
	/**
	 * Set by onRange once a move passes the 5 px threshold, which turns the gesture into a pan.
	 */
	private boolean dragging;
	/**
	 * Only prev and next are ever set true, by loadImage. A disabled button shows its disabled
	 * image and is skipped by key focus and by runPressedTool.
	 */
	private boolean prevDisabled;
	private boolean nextDisabled;
	private boolean normalDisabled;
	private boolean fullDisabled;
	private boolean upDisabled;
	private boolean downsizeDisabled;
	/**
	 * Pressed flags mark the button under a touch or the key-focus highlight; onCanvasUpdate
	 * clears all of them on every pointer up.
	 */
	private boolean prevPressed;
	private boolean nextPressed;
	private boolean normalPressed;
	private boolean fullPressed;
	private boolean upPressed;
	private boolean downsizePressed;
	private boolean toolbarVisible;
	/**
	 * When true, layoutPanOffset and applyScale reset the pan and recompute scale so that the
	 * whole image fits.
	 */
	private boolean fitToScreen;

	/**
	 * Drawable of the image file, drawn by drawToolbar into imageRect; refreshBitmap loads it only
	 * when both sizes are positive.
	 */
	private Drawable previewBitmapDrawable;
	/**
	 * Copy of the last drag delta, which updateDragOffset uses to shift imageRect.
	 */
	private int lastDragX;
	private int lastDragY;
	/**
	 * Screen pixels per image pixel; 1 shows the image at its own size.
	 */
	double scale;

	/**
	 * View rectangle in offscreen coordinates, starting at 0,0; initLayout places the toolbar and
	 * button rects inside it.
	 */
	private Rect2 viewRect;
	private Rect2 prevRect;
	private Rect2 nextRect;
	private Rect2 upRect;
	private Rect2 downsizeRect;
	private Rect2 fullRect;
	private Rect2 normalRect;
	private Rect2 toolbarRect;
	/**
	 * imageRect is where the image lands in the view and clipRect is the visible part of the image
	 * in image pixels; layoutPanOffset writes both.
	 */
	private Rect2 imageRect;
	private Rect2 clipRect;
	/**
	 * Top-left of the visible part of the image, in image pixels; layoutPanOffset clamps it inside
	 * the image.
	 */
	private Offset panOffset;
	/**
	 * downPoint is the pointer-down position; lastPoint is the last position that onRange accepted
	 * as movement.
	 */
	private Offset downPoint;
	private Offset lastPoint;
	private Offset pinchPoint1;
	private Offset pinchPoint2;
	public Rect2 dragOffset;
	private float pinchStartDistance;
	public Offset pointerPos;

	/**
	 * Starts with every button enabled and released and the toolbar hidden; loadImage, called
	 * last, may then disable prev and next from the attributes.
	 */
	public MarqueeTextView(HtmlElement attributes) {
		super(attributes);
		flags |= 1;
		prevDisabled = false;
		nextDisabled = false;
		upDisabled = false;
		normalDisabled = false;
		fullDisabled = false;
		downsizeDisabled = false;
		// focusable starts false; onDraw reads false as "initLayout not yet run", runs it and sets
		// the field true.
		focusable = false;

		prevPressed = false;
		nextPressed = false;
		normalPressed = false;
		fullPressed = false;
		upPressed = false;
		downsizePressed = false;

		toolbarVisible = false;
		fitToScreen = false;
		scale = 1.0f;

		menuOffset = new Rect2();
		viewRect = new Rect2();
		prevRect = new Rect2();
		nextRect = new Rect2();
		upRect = new Rect2();
		downsizeRect = new Rect2();
		fullRect = new Rect2();
		normalRect = new Rect2();
		toolbarRect = new Rect2();
		imageRect = new Rect2();
		clipRect = new Rect2();
		dragOffset = new Rect2();

		panOffset = new Offset();
		downPoint = new Offset();
		lastPoint = new Offset();
		pinchPoint1 = new Offset();
		pinchPoint2 = new Offset();
		pointerPos = new Offset();

		// -1 marks that no pinch has started. Because zoomLevel also starts at -1, the first ratio
		// setZoom receives always counts as an increase.
		pinchStartDistance = -1.0f;
		zoomLevel = -1.0f;
		loadImage();
	}

	/**
	 * Reads attribute 227 as the error message, with a localized default, and attribute 253 as the
	 * image path, then picks a source. imgdata: data is written to the shared temporary
	 * preview.png and decoded at once. A resolved URL starting with http or cache@ leaves the size
	 * at -1 and dispatches a request. Any other path is read as a local file, and its size is
	 * taken now.
	 */
	private void loadImage() {
		AttributeMap attrs = getAttrs();
		
		errorText = attrs.getString(227, ThemeManager.localizeText("EXMOBI_RES_MSG_READPICFAIL",
				GaeaMain.getAppContext()));
		imagePath = attrs.getString(253, "");
		String realUrl = resolveUrl(imagePath);
		// On this path attributes 256 and 257 are never read, and prev and next are disabled. If
		// the page has no outputBuffer, an empty stream is written, the decode fails and both
		// sizes stay 0, so refreshBitmap loads no drawable.
		if (imagePath.startsWith("imgdata:")) {
			isLocalImage = false;
			HtmlPage doc = getDocument();
			
			imageData = new ByteArrayOutputStream();
			if (doc.outputBuffer != null) {
				imageData = doc.outputBuffer;
			}
			imagePath = GlobalConfig.getFileRootPath()+"data/tmp/preview.png";

			FileUtil.writeFile(imagePath, imageData
					.toByteArray());
			imagePath=imagePath.replace('\\', '/');
			Bitmap bitmap = FileUtil.loadBitmap(imagePath,GaeaMain.getAppContext());
			if(bitmap != null){
				imageWidth = bitmap.getWidth();
				imageHeight = bitmap.getHeight();
			}
			nextDisabled = true;
			prevDisabled = true;
			refreshBitmap();
		} else {
			// The resolved URL decides between remote and local. A remote image will be saved to
			// the shared temporary preview.png, so imagePath is switched to that file here.
			if (realUrl.startsWith("http") || realUrl.startsWith("cache@")) {
				imagePath = GlobalConfig.getFileRootPath()+"data/tmp/preview.png";
				isLocalImage = false;
			} else {
				isLocalImage = true;
			}

			fullImageUrl = attrs.getString(256, "");
			sourceUrl = attrs.getString(257, "");

			if (fullImageUrl.length() <= 0) {
				nextDisabled = true;
			}
			if (sourceUrl.length() <= 0) {
				prevDisabled = true;
			}

			// Marks the size as unknown. The local branch below replaces it with the file size or
			// the error text size, and onData replaces it with the downloaded image size.
			imageHeight = -1;
			imageWidth = -1;
		}

		// fileExists ends true only when the file both exists and decodes.
		if (isLocalImage) {
			String fullPath = resolveUrl(imagePath);
			fileExists = new File(fullPath).exists();
			Bitmap bitmap = fileExists ? FileUtil.loadBitmap(fullPath,GaeaMain.getAppContext()) : null;
			fileExists = bitmap != null;
			
			if (fileExists) {
				imageWidth = bitmap.getWidth();
				imageHeight = bitmap.getHeight();
			} else {
				// When a local file is missing or unreadable, the size becomes that of the error text, one
				// scaled line high. Layout then reserves room for the message that drawPreview
				// draws.
				if (imageWidth < 0) {
					imageWidth = GaeaMain.getDrawer().measureText(ThemeManager.instance.obtainFontSpec(styleSheet.getFontStyle(), styleSheet.getFontSize(AppUtils.scaledFontSize(1.0,isFormMode()), isFormMode())), errorText);
				}
				
				if (imageHeight < 0) {
					imageHeight = AppUtils.scaledFontSize(1.0,isFormMode());
				}
			}
		} else {
			// A remote image without inline data is requested now. The message carries the URL and
			// app id, plus push identifier, channel id and charset when they are non-empty, and
			// this view as viewHolder. The view is registered with ListenerRegistry before
			// dispatch.
			if (imageData == null) {
				HtmlPage doc = getDocument();
				WindowMessage windowMsg = new WindowMessage(doc.appId, 6);
				
				windowMsg.visible = false;
				windowMsg.absolute = true;
				windowMsg.htmlDoc = doc;
				windowMsg.flag = true;
				windowMsg.label = windowMsg.htmlDoc.sessionId;
				windowMsg.viewHolder = this;
				windowMsg.style = 0;
				windowMsg.size.put("url", realUrl);
				windowMsg.size.put("appid", windowMsg.htmlDoc.appId);
				
				if((windowMsg.htmlDoc != null)
						&& (windowMsg.htmlDoc.pushIdentifier.length() > 0)){
					windowMsg.size.put("pushidentifier", windowMsg.htmlDoc.pushIdentifier);
				}
				if((windowMsg.htmlDoc != null)
						&& (windowMsg.htmlDoc.channelId.length() > 0)){
					windowMsg.size.put("channelid", windowMsg.htmlDoc.channelId);
				}
								
				if(doc.charset.length() > 0){
					windowMsg.size.put("charset", doc.charset);
				}
				ListenerRegistry.getInstance().register(this);
				EventDispatcher.getInstance().dispatch(1,windowMsg, GaeaMain.getAppContext());
			}
		}

		// Set on every path; onData replaces it with a picture error message when downloaded bytes
		// cannot be decoded.
		loadingText = ThemeManager.localizeText(
				"EXMOBI_RES_MSG_NOWDOALP", GaeaMain.getAppContext());
	}

	/**
	 * Turns scale and panOffset into clipRect and imageRect. In fit mode the pan is reset and
	 * scale becomes the largest value that shows the whole image. Example: a 480x800 view and a
	 * 1000x500 image give 480/1000 = 0.48, and 500 * 0.48 = 240 fits the height. The source part
	 * is the view divided by scale, cut to the image size, then shifted back inside the right and
	 * bottom edges.
	 */
	private void layoutPanOffset() {
		if (fitToScreen) {
			panOffset.dx = 0;
			panOffset.dy = 0;
			double scaleByWidth = viewRect.width / (double) imageWidth;

			if (imageHeight * scaleByWidth > viewRect.height) {
				scaleByWidth = (double) viewRect.height / imageHeight;
			}

			scale = scaleByWidth;
		}

		// Negative pan is clamped to 0; scrollRight and scrollUp can push it below 0.
		if (panOffset.dx < 0) {
			panOffset.dx = 0;
		}

		if (panOffset.dy < 0) {
			panOffset.dy = 0;
		}

		Rect2 sourceRect = new Rect2(panOffset.dx, panOffset.dy,
				(int) (viewRect.width / scale), (int) (viewRect.height / scale));

		if (sourceRect.width > imageWidth) {
			sourceRect.width = imageWidth;
		}

		if (sourceRect.height > imageHeight) {
			sourceRect.height = imageHeight;
		}

		// The shift is written back into panOffset so that panning stops at the edge. Example at
		// scale 1: a 480 px view over a 1000 px image with pan 700 has its right edge at 1180, so
		// x and panOffset.dx become 1000 - 480 = 520.
		if (sourceRect.getRight() > imageWidth) {
			sourceRect.x = imageWidth - sourceRect.width;
			panOffset.dx = sourceRect.x;
		}

		if (sourceRect.getBottom() > imageHeight) {
			sourceRect.y = imageHeight - sourceRect.height;
			panOffset.dy = sourceRect.y;
		}

		Rect2 targetRect = new Rect2(viewRect.x, viewRect.y,
				(int) (sourceRect.width * scale),
				(int) (sourceRect.height * scale));

		// A result smaller than the view is centred. In the fit example the target is 480x240, so
		// y moves down by (800 - 240) / 2 = 280.
		if (targetRect.width < viewRect.width) {
			targetRect.x = targetRect.x + (viewRect.width - targetRect.width)
					/ 2;
		}

		if (targetRect.height < viewRect.height) {
			targetRect.y = targetRect.y + (viewRect.height - targetRect.height)
					/ 2;
		}

		imageRect.copyFrom(targetRect);
		clipRect.copyFrom(sourceRect);
	}

	/**
	 * Paints the whole offscreen frame: background, the image drawable in imageRect and, while
	 * toolbarVisible is true, the bar and six buttons. For each button the disabled image takes
	 * priority over pressed, and pressed over normal. It draws only into drawer, so drawPreview
	 * must copy the bitmap afterwards.
	 */
	private void drawToolbar() {
		Rect2 bounds = new Rect2(0,0,viewRect.width, viewRect.height);
		drawer.drawRect(bounds,Colors.backgroundColor,0,-1.0, Paint.Style.FILL);
		drawButton(drawer, previewBitmapDrawable, imageRect);
      
        if (toolbarVisible) {
            drawButton(drawer, menuBarBackground, toolbarRect);
            if (prevDisabled) {
                drawButton(drawer, prevDisabledButton, prevRect);
            }else if (prevPressed) {
            	drawButton(drawer,prevPressedButton, prevRect);
            }
            else {
                drawButton(drawer, prevButton, prevRect);
            }
            if (nextDisabled) {
                drawButton(drawer, nextDisabledButton, nextRect);
            }
            else if (nextPressed) {
            	drawButton(drawer,nextPressedButton, nextRect);
            }
            else {
                drawButton(drawer, nextButton, nextRect);
            }
            if (upDisabled) {
                drawButton(drawer, upDisabledButton, upRect);
            }
            else if (upPressed) {
            	drawButton(drawer,upPressedButton, upRect);
            }
            else {
                drawButton(drawer, upButton, upRect);
            }
            if (downsizeDisabled) {
                drawButton(drawer, downsizeDisabledButton, downsizeRect);
            }
            else if (downsizePressed) {
            	drawButton(drawer,downsizePressedButton, downsizeRect);
            } 
            else {
                drawButton(drawer, downsizeButton, downsizeRect);
            }
            if (fullDisabled) {
                drawButton(drawer, fullDisabledButton, fullRect);
            }
            else if (fullPressed) {
            	drawButton(drawer,fullPressedButton, fullRect);
            }
            else {
                drawButton(drawer, fullButton, fullRect);
            }
            if (normalDisabled) {
                drawButton(drawer, normalDisabledButton, normalRect);
            }
            else if (normalPressed) {
            	drawButton(drawer,normalPressedButton, normalRect);
            }
            else {
                drawButton(drawer, normalButton, normalRect);
            }
        }
    }

	/**
	 * Loads the image drawable when both sizes are positive: from imagePath for a present local
	 * file, or from the temporary preview.png when inline data exists. It then lays out once in
	 * fit mode and restores fitToScreen to false, so later scrolls and zooms start from the fitted
	 * scale instead of re-fitting. initLayout calls this again once viewRect holds the real view
	 * size.
	 */
	private void refreshBitmap() {
		if (imageWidth > 0 && imageHeight > 0) {

			if (isLocalImage && fileExists) {
				previewBitmapDrawable = FileUtil
						.loadDrawable(resolveUrl(imagePath),GaeaMain.getAppContext());
			} else if (imageData != null) {
				previewBitmapDrawable = FileUtil
						.loadDrawable(resolveUrl(GlobalConfig.getFileRootPath()+"data/tmp/preview.png"),GaeaMain.getAppContext());
			}
		}
		fitToScreen = true;
		layoutPanOffset();
		fitToScreen = false;
	}

	/**
	 * Centres the current imageRect size on the pinch midpoint. The new size is the image size
	 * times scale.
	 */
	private void recenterImage() {
		Rect2 centeredRect;
		centeredRect = new Rect2((int) pinchCenter.x - (imageRect.width / 2),
				(int) pinchCenter.y - (imageRect.height / 2),
				(int) (imageWidth * scale),
				(int) (imageHeight * scale));

		imageRect.copyFrom(centeredRect);
	}

	/**
	 * Halfway between the two pointers: (100,200) and (300,400) give (200,300).
	 */
	private void setMidpoint(PointF point, LayoutMessage event) {
		float midX = (event.start.dx + event.end.dx) / 2.0f;
		float midY = (event.start.dy + event.end.dy) / 2.0f;
		point.set(midX, midY);
	}

	/**
	 * Skips a null drawable, as happens before initLayout fetches the button images, after
	 * release, or when refreshBitmap loaded no image drawable.
	 */
	private void drawButton(Painter drawer, Drawable iconBitmap,
			Rect2 bounds) {
		if (iconBitmap == null || bounds == null) {
			return;
		}

		drawer.drawDrawable(iconBitmap, drawer.getCanvas(), bounds, this);
	}

	/**
	 * Fills the frame with the background, then draws either the offscreen frame or a one-line
	 * message. The frame is drawn for a decoded local file or present inline data. errorText is
	 * shown for a local file that failed, and loadingText for a remote image still awaited or one
	 * that failed to decode.
	 */
	private void drawPreview(Painter painter,
			Rect2 frame) {
		painter.drawRect(frame,Colors.backgroundColor,0,-1.0, Paint.Style.FILL);

		if (isLocalImage) {
			if (fileExists) {
				drawToolbar();
				painter.drawBitmap(bitmap, frame);
			} else {
				TextSize ts =  ThemeManager.instance.obtainFontSpec(styleSheet.getFontStyle(), styleSheet.getFontSize(AppUtils.scaledFontSize(1.0,isFormMode()), isFormMode()));
				painter.drawText(this.errorText,styleSheet.getTextColor(Colors.textColor, false),frame,50, 50,ts,-1);
			}
		} else {
			if (imageData != null) {
				drawToolbar();
				painter.drawBitmap(bitmap, frame);
			} else {
				TextSize ts =  ThemeManager.instance.obtainFontSpec(styleSheet.getFontStyle(), styleSheet.getFontSize(AppUtils.scaledFontSize(1.0,isFormMode()), isFormMode()));
				painter.drawText(this.loadingText,styleSheet.getTextColor(Colors.textColor, false),frame,50, 50, ts,-1);
			}
		}
	}

	/**
	 * Straight-line distance between the two pointers, truncated to int: (0,0) and (30,40) give
	 * 50.
	 */
	private int pointerDistance(LayoutMessage event) {
		float deltaX = event.start.dx - event.end.dx;
		float deltaY = event.start.dy - event.end.dy;
		int distance = (int) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
		return distance;
	}

	/**
	 * Runs from the first onDraw, after menuOffset holds the view bounds. It lays the bar along
	 * the bottom, fetches the button images not yet loaded, creates the offscreen bitmap, canvas
	 * and drawer at view size, and fits the image.
	 */
	private void initLayout(Context ctx) {
		Rect2 frame = new Rect2(0, 0, menuOffset.width,menuOffset.height);
		viewRect = new Rect2(0, 0, menuOffset.width, menuOffset.height);
		int slotHeight = AppUtils.dp(24);
		int buttonSize = AppUtils.dp(26);
		// Six buttons with seven equal gaps: button k sits at step*(k+1) + buttonSize*k. With a
		// 480 px frame and buttonSize 52, step is (480 - 312) / 7 = 24, so prev starts at 24 and
		// next at 404, ending 24 px from the right edge. The order is prev, up, downsize, full,
		// normal, next, which is index 0 to 5.
		int step = (frame.width - buttonSize * 6) / 7;
		toolbarRect.x = 0;
		toolbarRect.height = slotHeight;
		toolbarRect.width = frame.width;
		toolbarRect.y = frame.height - slotHeight;
		prevRect.width = buttonSize;
		prevRect.height = slotHeight;
		prevRect.y = toolbarRect.y;
		prevRect.x = step * 1;
		upRect.copyFrom(prevRect);
		upRect.x = step * 2 + buttonSize * 1;
		downsizeRect.copyFrom(prevRect);
		downsizeRect.x = step * 3 + buttonSize * 2;
		fullRect.copyFrom(prevRect);
		fullRect.x = step * 4 + buttonSize * 3;
		normalRect.copyFrom(prevRect);
		normalRect.x = step * 5 + buttonSize * 4;
		nextRect.copyFrom(prevRect);
		nextRect.x = step * 6 + buttonSize * 5;

		// Each image is fetched only while its field is null, so a repeated call keeps images
		// already loaded; release nulls them all.
		if (menuBarBackground == null)
			menuBarBackground = SystemImageCache.getInstance()
					.getSystemImage(
							SystemImage.SYSTEM_IMAGE_PREVIEW_MENUBARBG,
							HtmlPage.getGlobalCounter());
		if (this.prevButton == null)
			prevButton = SystemImageCache
					.getInstance()
					.getSystemImage(
							SystemImage.SYSTEM_IMAGE_PREVIEW_PREV,
							HtmlPage.getGlobalCounter());
		if (this.prevPressedButton == null)
			prevPressedButton = SystemImageCache
					.getInstance()
					.getSystemImage(
							SystemImage.SYSTEM_IMAGE_PREVIEW_PREV_S,
							HtmlPage.getGlobalCounter());
		if (this.prevDisabledButton == null)
			prevDisabledButton = SystemImageCache
					.getInstance()
					.getSystemImage(
							SystemImage.SYSTEM_IMAGE_PREVIEW_PREV_D,
							HtmlPage.getGlobalCounter());
		if (this.nextButton == null)
			nextButton = SystemImageCache
					.getInstance()
					.getSystemImage(
							SystemImage.SYSTEM_IMAGE_PREVIEW_NEXT,
							HtmlPage.getGlobalCounter());
		if (this.nextPressedButton == null)
			nextPressedButton = SystemImageCache
					.getInstance()
					.getSystemImage(
							SystemImage.SYSTEM_IMAGE_PREVIEW_NEXT_S,
							HtmlPage.getGlobalCounter());
		if (this.nextDisabledButton == null)
			nextDisabledButton = SystemImageCache
					.getInstance()
					.getSystemImage(
							SystemImage.SYSTEM_IMAGE_PREVIEW_NEXT_D,
							HtmlPage.getGlobalCounter());
		if (upButton == null)
			upButton = SystemImageCache
					.getInstance()
					.getSystemImage(
							SystemImage.SYSTEM_IMAGE_PREVIEW_UP,
							HtmlPage.getGlobalCounter());
		if (this.upPressedButton == null)
			upPressedButton = SystemImageCache
					.getInstance()
					.getSystemImage(
							SystemImage.SYSTEM_IMAGE_PREVIEW_UP_S,
							HtmlPage.getGlobalCounter());
		if (this.upDisabledButton == null)
			upDisabledButton = SystemImageCache
					.getInstance()
					.getSystemImage(
							SystemImage.SYSTEM_IMAGE_PREVIEW_UP_D,
							HtmlPage.getGlobalCounter());
		if (downsizeButton == null)
			downsizeButton = SystemImageCache
					.getInstance()
					.getSystemImage(
							SystemImage.SYSTEM_IMAGE_PREVIEW_DOWNSIZING,
							HtmlPage.getGlobalCounter());
		if (this.downsizePressedButton == null)
			downsizePressedButton = SystemImageCache
					.getInstance()
					.getSystemImage(
							SystemImage.SYSTEM_IMAGE_PREVIEW_DOWNSIZING_S,
							HtmlPage.getGlobalCounter());
		if (this.downsizeDisabledButton == null)
			downsizeDisabledButton = SystemImageCache
					.getInstance()
					.getSystemImage(
							SystemImage.SYSTEM_IMAGE_PREVIEW_DOWNSIZING_D,
							HtmlPage.getGlobalCounter());
		if (fullButton == null)
			fullButton = SystemImageCache
					.getInstance()
					.getSystemImage(
							SystemImage.SYSTEM_IMAGE_PREVIEW_FULL,
							HtmlPage.getGlobalCounter());
		if (this.fullPressedButton == null)
			fullPressedButton = SystemImageCache
					.getInstance()
					.getSystemImage(
							SystemImage.SYSTEM_IMAGE_PREVIEW_FULL_S,
							HtmlPage.getGlobalCounter());
		if (this.fullDisabledButton == null)
			fullDisabledButton = SystemImageCache
					.getInstance()
					.getSystemImage(
							SystemImage.SYSTEM_IMAGE_PREVIEW_FULL_D,
							HtmlPage.getGlobalCounter());
		if (normalButton == null)
			normalButton = SystemImageCache
					.getInstance()
					.getSystemImage(
							SystemImage.SYSTEM_IMAGE_PREVIEW_NORMAL,
							HtmlPage.getGlobalCounter());
		if (this.normalPressedButton == null)
			normalPressedButton = SystemImageCache
					.getInstance()
					.getSystemImage(
							SystemImage.SYSTEM_IMAGE_PREVIEW_NORMAL_S,
							HtmlPage.getGlobalCounter());
		if (this.normalDisabledButton == null)
			normalDisabledButton = SystemImageCache
					.getInstance()
					.getSystemImage(
							SystemImage.SYSTEM_IMAGE_PREVIEW_NORMAL_D,
							HtmlPage.getGlobalCounter());

		bitmap = Bitmap.createBitmap(viewRect.width, viewRect.height,
				Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		drawer = new Painter(ctx, viewRect.width, viewRect.height, canvas);

		panOffset.dx = 0;
		panOffset.dy = 0;
		refreshBitmap();
	}

	/**
	 * Moves the key highlight right. With nothing pressed, it highlights the first enabled button
	 * and returns without requesting a redraw. Otherwise it moves to the next enabled index after
	 * the first pressed one and requests a redraw. There is no wrap: with next disabled and normal
	 * (4) pressed, index 5 is skipped and normal stays highlighted.
	 */
	public void focusNext() {
		int i;

		if (!prevPressed && !nextPressed && !normalPressed
				&& !fullPressed && !upPressed && !downsizePressed) {
			for (i = 0; i < 6; ++i) {
				if (!isDisabledState(i)) {
					selectExclusive(i);
					return;
				}
			}

			return;
		}
		
		for(i=0;i<6;++i ){
			if (isPressedState(i)) {
				break;
			}
		}
		if( i !=6){
			for (i++; i < 6; ++i) {
				if (isDisabledState(i)) {
					continue;
				}
				selectExclusive(i);
				notifyPageChange();
				break;
			}
		}		
	}

	/**
	 * Mirror of focusNext toward index 0. With prev disabled, moving left from up (1) skips index
	 * 0 and leaves up highlighted.
	 */
	public void focusPrev() {
		int i;

		if (!prevPressed && !nextPressed && !normalPressed
				&& !fullPressed && !upPressed && !downsizePressed) {
			for (i = 0; i < 6; ++i) {
				if (!isDisabledState(i)) {
					selectExclusive(i);
					return;
				}
			}

			return;
		}
		
		for(i=0;i<6;++i ){
			if (isPressedState(i)) {
				break;
			}
		}
		if( i !=6){
			for (i--; i >= 0; --i) {
				if (isDisabledState(i)) {
					continue;
				}
				selectExclusive(i);
				notifyPageChange();
				break;
		    }
		}
	}

	/**
	 * Always passes 0 as the value to the base class, whatever value the caller gives.
	 */
	@Override
	public int getAlign(int anchor, int value) {
		return super.getAlign(anchor, 0);
	}

	/**
	 * Anchor 0 yields AppUtils.getDefaultWidth() and anchor 1 yields computeHeight(false), each
	 * also stored in leftOffset or fixedHeight; any other anchor gives 0.
	 */
	@Override
	public int resolveIntValue(int anchor, Context ctx) {
		switch (anchor) {
		case 0:
			super.leftOffset = AppUtils.getDefaultWidth();
			return this.leftOffset;
		case 1:
			this.fixedHeight = computeHeight(false);
			return this.fixedHeight;
		default:
			return 0;
		}
	}

	/**
	 * Receives the ratio of current to starting pinch distance and moves scale by a fixed 0.04 per
	 * call, not by the ratio. A change under 0.01 only updates zoomLevel. A decrease is skipped
	 * when scale is at or under 0.04, which keeps it above 0. Example: ratios 1.00, 1.005, 1.2
	 * give +0.04, then no change, then +0.04.
	 */
	public void setZoom(float scaleFactor) {
		if (Math.abs(scaleFactor - this.zoomLevel) < 0.01) {
			this.zoomLevel = scaleFactor;
		} else if (scaleFactor > this.zoomLevel) {
			this.scale +=0.04;
			this.zoomLevel = scaleFactor;
			recenterImage();
			notifyPageChange();
		} else if (scaleFactor < this.zoomLevel) {
			if (this.scale > 0.04) {
				this.scale-=0.04;
			}
			this.zoomLevel = scaleFactor;
			recenterImage();
			notifyPageChange();
			
		}
	}

	/**
	 * Indexes follow isDisabledState. 0 opens sourceUrl, 5 opens fullImageUrl, 3 resets to scale 1
	 * and 4 fits the view, the same actions onCanvasUpdate runs for those buttons.
	 */
	public void runTool(int i) {
		switch (i) {
		case 0:
			this.openFullUrl();
			break;
		case 1:
			this.zoomIn();
			break;
		case 2:
			this.zoomOut();
			break;
		case 3:
			this.resetZoom();
			break;
		case 4:
			this.fitZoom();
			break;
		case 5:
			this.openThumbUrl();
			break;
		}
	}

	/**
	 * Sets one pressed flag by index, in the isPressedState order; any other index is ignored.
	 */
	public void setToolPressed(int i, boolean b) {
		switch (i) {
		case 0:
			prevPressed = b;
			break;
		case 1:
			upPressed = b;
			break;
		case 2:
			downsizePressed = b;
			break;
		case 3:
			fullPressed = b;
			break;
		case 4:
			normalPressed = b;
			break;
		case 5:
			nextPressed = b;
			break;
		}
	}

	/**
	 * On the first draw, the bounds are copied into menuOffset and initLayout sizes everything
	 * from them. focusable then stays true, so later bounds only change where the frame is copied,
	 * not the layout.
	 */
	@Override
	public void onDraw(Painter g, Rect2 bounds,Context ctx, 
			SettingsHolder args) {
		if (!focusable) {
			menuOffset = new Rect2(bounds);
			focusable = true;
			initLayout(ctx);
		}
		drawPreview(g, bounds);
	}

	@Override
	public void onData(byte[] data, int offset, int dataLegth, String url) {
			
		// The previous temporary preview.png is removed, and the new bytes always go to the shared
		// temporary preview.png.
		if (imagePath != null && imagePath.equals(GlobalConfig.getFileRootPath()+"data/tmp/preview.png")) {
			File deleteTmpfile = new File(imagePath);
			if (deleteTmpfile.exists())
				deleteTmpfile.delete();
		}

		imagePath = GlobalConfig.getFileRootPath()+"data/tmp/preview.png";
		FileUtil.writeFile(imagePath, data);
		
		Bitmap bitmap = FileUtil.loadBitmap(imagePath,GaeaMain.getAppContext());
		
		// Once the bytes decode, the view switches to local mode, so drawing and refreshBitmap
		// read the saved file. The sizes are taken from the decoded image. The bitmap is used
		// only for its size and is recycled here.
		if(bitmap != null){
			
			isLocalImage = true;
			fileExists = true;

			imageWidth = bitmap.getWidth();
			imageHeight = bitmap.getHeight();
			bitmap.recycle();
			
		}

		// Reached when the bytes do not decode and no positive size was known, such as the -1 set
		// for a remote URL. Setting imageData to null keeps drawPreview on the text branch, which
		// now shows the picture error message.
		if (imageHeight <= 0 || imageWidth <= 0) {
			this.imageData = null;
			loadingText = ThemeManager.localizeText("exmobi_RES_MSG_PICERR", GaeaMain.getAppContext());
			notifyPageChange();
			return ;
		}

		// On success the new image is fitted, and a visible, focused ViewState goes to
		// handleViewState.
		refreshBitmap();
		ViewState viewState = new ViewState();
		viewState.visible = true;
		viewState.focused = true;
		handleViewState(viewState);
		return ;
	}

	/**
	 * Runs the first button that is both pressed and enabled, and only while the toolbar is shown;
	 * with the toolbar hidden, nothing runs. Always returns true.
	 */
	public boolean runPressedTool(Context ctx) {
		
		if(this.toolbarVisible) {
			for(int i=0; i<6; ++i) {
				if(isPressedState(i) && !isDisabledState(i)) {
					runTool(i);
					break;
				}
			}

		}
		
		return true;
	}

	/**
	 * Pointer up. Only a tap counts: touchPending set by onCanvas, no drag, and the point inside
	 * the view. With the toolbar shown, a tap on a button runs its action and a tap off the bar
	 * hides it; with the toolbar hidden, any tap shows it. Every pointer up then clears the
	 * gesture state and all pressed flags, including a key highlight, and requests a redraw.
	 */
	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage event) {
		if(this.touchPending 
				&& !this.dragging 
				&& !this.isOutOfBounds(event.x, event.y)) {

			if(this.toolbarVisible) {
				if(this.toolbarRect.contains(event.x, event.y)) {
					// Same hit order as onCanvas. A disabled prev or next still reaches its open
					// method, which does nothing because its URL is empty or null.
					if (prevRect.contains(event.x, event.y)) {
						this.openFullUrl();
					} else if (this.nextRect.contains(event.x, event.y)) {
						this.openThumbUrl();
					} else if (this.upRect.contains(event.x, event.y)) {
						this.zoomIn();
					} else if (this.downsizeRect.contains(event.x, event.y)) {
						this.zoomOut();
					} else if (this.fullRect.contains(event.x, event.y)) {
						this.resetZoom();
					} else if (this.normalRect.contains(event.x, event.y)) {
						this.fitZoom();
					}

					}
				 else {
					toolbarVisible = false;
				}
			
			}
			 else{
			  this.toolbarVisible = true;
			}
			

		}

		touchPending = false;
		dragging = false;
		prevPressed = false;
		nextPressed = false;
		upPressed = false;
		downsizePressed = false;
		fullPressed = false;
		normalPressed = false;
		notifyPageChange();
		return true;
	}

	/**
	 * Pointer move; event.from and event.to carry x and y. An accepted move adds the finger
	 * movement to panOffset, shifts imageRect by it through updateDragOffset, and posts an
	 * ImagePreviewRunnable to AppUtils.handler. Example: lastPoint (100,100) and the pointer at
	 * (110,100) give dragDeltaX -10, so the image moves 10 px right and lastPoint becomes
	 * (110,100).
	 */
	@Override
	public boolean onRange(RangeMessage event) {
		dragDeltaX = lastPoint.dx - event.from;
		dragDeltaY = lastPoint.dy - event.to;
		lastDragX = dragDeltaX;
		lastDragY = dragDeltaY;
		
		// Moves of 5 px or less on both axes are ignored, and lastPoint is left unchanged. A
		// jittery tap therefore stays a tap for onCanvasUpdate, while a slow drag builds up until
		// it passes the threshold.
		if (Math.abs(dragDeltaX) > 5 || Math.abs(dragDeltaY) > 5) {
			dragging = true;
			panOffset.dx += (event.from - lastPoint.dx);
			panOffset.dy += (event.to - lastPoint.dy);
			lastPoint.dy = event.to;
			lastPoint.dx = event.from;
			updateDragOffset();
			AppUtils.handler.post(new ImagePreviewRunnable(this));
		}

		return false;
	}

	/**
	 * Index 0 starts a pinch: it records the distance and both pointers, and the centre when the
	 * pointers are over 10 px apart. Index 2 is a move that feeds the distance ratio to setZoom
	 * when the pointers are over 10 px apart. Other indexes are ignored.
	 */
	@Override
	public boolean onLayoutMessage(LayoutMessage inCallInfo) {
		if(inCallInfo.index == 0) {
			pinchStartDistance = pointerDistance(inCallInfo);
			pinchPoint1.setFrom(inCallInfo.start);
			pinchPoint2.setFrom(inCallInfo.end);

			if (pinchStartDistance > 10) {
				setMidpoint(pinchCenter, inCallInfo);
			}

		} else if(inCallInfo.index == 2) {
			float pinchCurrentDistance = pointerDistance(inCallInfo);

			if (pinchCurrentDistance > 10) {
				setZoom(pinchCurrentDistance / pinchStartDistance);
				pinchPoint1.setFrom(inCallInfo.start);
				pinchPoint2.setFrom(inCallInfo.end);
			}

		}
		return true;
		

	}

	/**
	 * event.width and event.height carry the touch x and y here. The hit test ignores
	 * toolbarVisible. A button pressed while the toolbar is hidden is released by onCanvasUpdate
	 * without running its action.
	 */
	@Override
	public boolean onCanvas(CanvasMessage event) {
		boolean isToolBtn = false;
		// Each pointer down restarts the gesture, with downPoint and lastPoint at the touch, so
		// onRange measures movement from here.
		touchPending = true;
		dragging = false;
		downPoint.dx = event.width;
		downPoint.dy = event.height;
		lastPoint.dx = event.width;
		lastPoint.dy = event.height;
		if (toolbarRect.contains(event.width, event.height)) {

			if (prevRect.contains(event.width,event.height)) {
				prevPressed = true;
				isToolBtn = true;
			} else if (nextRect.contains(event.width, event.height)) {
				nextPressed = true;
				isToolBtn = true;
			} else if (upRect.contains(event.width, event.height)) {
				upPressed = true;
				isToolBtn = true;
			} else if (downsizeRect.contains(event.width, event.height)) {
				downsizePressed = true;
				isToolBtn = true;
			} else if (fullRect.contains(event.width, event.height)) {
				fullPressed = true;
				isToolBtn = true;
			} else if (normalRect.contains(event.width,event.height)) {
				normalPressed = true;
				isToolBtn = true;
			}

			// A redraw is requested only when a button became pressed, so that its pressed image
			// shows.
			if (isToolBtn) {
				notifyPageChange();
			}

		}

		return true;
	}

	/**
	 * D-pad keys, read from event.count. While the toolbar shows, Down and Right move the
	 * highlight forward and Up and Left move it back; otherwise they pan. Right calls scrollLeft
	 * and Left calls scrollRight, whose pans reveal the right and left parts of the image. Centre
	 * runs the highlighted button through runPressedTool. A redraw is requested after every key.
	 */
	@Override
	public boolean onIndex(IndexMessage2 event, Context ctx) {
		dragging = true;
		touchPending = true;

		if (event.count == KeyEvent.KEYCODE_DPAD_DOWN) {
			scrollDown(ctx);
		} else if (event.count == KeyEvent.KEYCODE_DPAD_RIGHT) {
			scrollLeft(ctx);
		} else if (event.count == KeyEvent.KEYCODE_DPAD_UP) {
			scrollUp(ctx);
		} else if (event.count == KeyEvent.KEYCODE_DPAD_LEFT) {
			scrollRight(ctx);
		} else if (event.count == KeyEvent.KEYCODE_DPAD_CENTER) {
			runPressedTool(ctx);
		} else if (event.count == KeyEvent.KEYCODE_DPAD_CENTER) {
			toolbarVisible = !toolbarVisible;
		}
		dragging = false;
		touchPending = false;
		notifyPageChange();
		return true;
	}

	/**
	 * Pans 20 sp down; layoutPanOffset stops it at the bottom edge. Always returns true.
	 */
	public boolean scrollDown(Context ctx) {
		boolean bHandled = false;
		if (toolbarVisible) {
			focusNext();
		} else {
				
				panOffset.dy += AppUtils.sp(20);
				layoutPanOffset();
				notifyPageChange();					
			}
		bHandled = true;
		return bHandled;
	}
	
   /**
    * 设置菜单选中一个，其他灰掉
    */
	public void selectExclusive(int which) {
		
		// Disabled buttons are left untouched either way, so asking for a disabled index clears
		// the others and highlights nothing.
		for(int i=0; i<6; ++i) {	
			if(i != which) {
				if(isDisabledState(i)) continue;	
				setToolPressed(i, false);
			}
			else {
				if(isDisabledState(i)) continue;	
				setToolPressed(i, true);
			}
		}
		      
	}

	/**
	 * At the top edge, where pan dy is 0 or less, it calls openPage(19, ctx) instead of panning
	 * and pins dy at 0. Otherwise it pans 20 sp up. Always returns true.
	 */
	public boolean scrollUp(Context ctx) {
		boolean bHandled = false;
		if (toolbarVisible) {
			focusPrev();
		} else {
			if (panOffset.dy <= 0) {
				this.openPage(19, ctx);
				bHandled = true;
				panOffset.dy = 0;
			} else {
				panOffset.dy -= AppUtils.sp(20);
				layoutPanOffset();
				notifyPageChange();
			
			}
		}
		bHandled = true;
		return bHandled;
	}

	// Moves the image to the right, showing more of its left part.
	public boolean scrollRight(Context ctx) {
		boolean bHandled = false;
		if (toolbarVisible) {
			focusPrev();
		} else {
			  panOffset.dx -= AppUtils.sp(20);
			  layoutPanOffset();
			  notifyPageChange();
		}
		bHandled = true;
		return bHandled;
	}

	// Moves the image to the left, showing more of its right part.
	public boolean scrollLeft(Context ctx) {
		boolean bHandled = false;
		if (toolbarVisible) {
			focusNext();
		} else {
			
			panOffset.dx += AppUtils.sp(20);
			layoutPanOffset();
			notifyPageChange();
			
			
		}
		bHandled = true;
		return bHandled;
	}


	/**
	 * Index order is 0 prev, 1 up, 2 downsize, 3 full, 4 normal, 5 next, the toolbar's
	 * left-to-right order; any other index reads as enabled.
	 */
	public boolean isDisabledState(int flag) {
		switch (flag) {
		case 0:
			return prevDisabled;
		case 1:
			return upDisabled;
		case 2:
			return downsizeDisabled;
		case 3:
			return fullDisabled;
		case 4:
			return normalDisabled;
		case 5:
			return nextDisabled;
		}

		return false;
	}
	
	/**
	 * Same index order as isDisabledState; any other index reads as not pressed.
	 */
	public boolean isPressedState(int flag) {
		switch (flag) {
		case 0:
			return prevPressed;
		case 1:
			return upPressed;
		case 2:
			return downsizePressed;
		case 3:
			return fullPressed;
		case 4:
			return normalPressed;
		case 5:
			return nextPressed;
		}

		return false;
	}
	
	/**
	 * Requests sourceUrl, the prev button's attribute 257, with the fields loadImage sends but
	 * with count 0 in place of flag, and registers this view first. Does nothing when sourceUrl is
	 * null or empty, as on the imgdata path, where it is never read.
	 */
	public void openFullUrl() {
		if (sourceUrl != null && sourceUrl.length() > 0) {
			HtmlPage doc = getDocument();
			WindowMessage windowMsg = new WindowMessage(
					doc.appId, 6);
			windowMsg.visible = false;
			
			windowMsg.absolute = true;
			windowMsg.count = 0;
			windowMsg.htmlDoc = doc;
			windowMsg.label = windowMsg.htmlDoc.sessionId;
			String realUrl = resolveUrl(sourceUrl);
			windowMsg.viewHolder = this;
			windowMsg.style = 0;
			windowMsg.size.put("url", realUrl);
			windowMsg.size.put("appid", windowMsg.htmlDoc.appId);
			if((windowMsg.htmlDoc != null)
					&& (windowMsg.htmlDoc.pushIdentifier.length() > 0)){
				windowMsg.size.put("pushidentifier", windowMsg.htmlDoc.pushIdentifier);
			}
			if((windowMsg.htmlDoc != null)
					&& (windowMsg.htmlDoc.channelId.length() > 0)){
				windowMsg.size.put("channelid", windowMsg.htmlDoc.channelId);
			}
			
			
			if(doc.charset.length() > 0){
				windowMsg.size.put("charset", doc.charset);
			}

					
			ListenerRegistry.getInstance().register(this);
			EventDispatcher.getInstance().dispatch(1 ,windowMsg, GaeaMain.getAppContext());		
		}
	}

	/**
	 * Same request as openFullUrl, for fullImageUrl, the next button's attribute 256; does nothing
	 * when that is null or empty.
	 */
	public void openThumbUrl() {
		if (fullImageUrl != null && fullImageUrl.length() > 0) {
			
			HtmlPage doc = getDocument();
			WindowMessage windowMsg = new WindowMessage(doc.appId,6);
			windowMsg.visible = false;			
			windowMsg.absolute = true;
			windowMsg.htmlDoc = doc;
			windowMsg.count = 0;
			windowMsg.label = windowMsg.htmlDoc.sessionId;
			String realUrl = this.resolveUrl(fullImageUrl);
			windowMsg.viewHolder = this;
			windowMsg.style = 0;
			windowMsg.size.put("url", realUrl);
			windowMsg.size.put("appid", windowMsg.htmlDoc.appId);
						
			if((windowMsg.htmlDoc != null)
					&& (windowMsg.htmlDoc.pushIdentifier.length() > 0)){
				windowMsg.size.put("pushidentifier", windowMsg.htmlDoc.pushIdentifier);
			}
			if((windowMsg.htmlDoc != null)
					&& (windowMsg.htmlDoc.channelId.length() > 0)){
				windowMsg.size.put("channelid", windowMsg.htmlDoc.channelId);
			}
			if(doc.charset.length() > 0){
				windowMsg.size.put("charset", doc.charset);
			}
			ListenerRegistry.getInstance().register(this);
			EventDispatcher.getInstance().dispatch(1 ,windowMsg, GaeaMain.getAppContext());
			
         }
		
	}

	/**
	 * Recycles the offscreen bitmap, drops canvas and drawer, nulls every drawable so initLayout
	 * would fetch them again, unregisters from ListenerRegistry and closes imageData. If close
	 * throws an IOException, it is printed and imageData keeps its reference.
	 */
	@Override
	public void release() {
		if (bitmap != null) {
			if (!bitmap.isRecycled()){
			bitmap.recycle();
			bitmap = null;
			canvas = null;
			drawer = null;
			}
		}
		if (this.menuBarBackground != null) {
			menuBarBackground = null;
		}

		this.prevButton = null;
		this.prevPressedButton = null;
		this.prevDisabledButton = null;
		this.nextButton = null;
		this.nextPressedButton = null;
		this.nextDisabledButton = null;
		this.upButton = null;
		this.upPressedButton = null;
		this.upDisabledButton = null;
		this.downsizeButton = null;
		this.downsizePressedButton = null;
		this.downsizeDisabledButton = null;
		this.fullButton = null;
		this.fullPressedButton = null;
		this.fullDisabledButton = null;
		this.normalButton = null;
		this.normalPressedButton = null;
		this.normalDisabledButton = null;
		this.previewBitmapDrawable = null;
		ListenerRegistry.getInstance().unregister(this);

		try {
			if (imageData != null) {
				imageData.close();
				imageData = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sets scale to 1 and re-clamps the pan without requesting a redraw; onCanvasUpdate and
	 * onIndex, which reach this method, request one afterwards.
	 */
	public void resetZoom() {
		scale = 1.0f;
		fitToScreen = false;
		layoutPanOffset();
	}

	/**
	 * Leaves fitToScreen true, so every later layoutPanOffset, scrolls included, re-fits and
	 * resets the pan until zoomIn, zoomOut or resetZoom clears it.
	 */
	public void fitZoom() {
		fitToScreen = true;
		layoutPanOffset();

	}
	
	/**
	 * Multiplies scale by 10/9, while zoomOut multiplies by 9/10, so one of each returns to the
	 * start apart from rounding: 0.9 goes to 1.0 and back. Both leave fit mode and request a
	 * redraw.
	 */
	public void zoomIn() {
		scale  = (scale*10/9);
		fitToScreen = false;
		applyScale();
		notifyPageChange();
	}

	public void zoomOut() {
		scale  = (scale*9/10);
		fitToScreen = false;
		applyScale();
		notifyPageChange();
	}

	/**
	 * Resizes imageRect to the image at the current scale. The position uses the previous
	 * imageRect size while the size is new. Example: in a 480 px view, a 480 px wide imageRect
	 * zoomed to 533 keeps x at 0, and the next call centres it at -26. zoomIn and zoomOut clear
	 * fitToScreen first, so the fit branch never runs from them.
	 */
	public void applyScale() {
		if (fitToScreen) {
			panOffset.dx = 0;
			panOffset.dy = 0;
			double scaleByWidth = viewRect.width / (double) imageWidth;

			if (imageHeight * scaleByWidth > viewRect.height) {
				scaleByWidth = (double) viewRect.height / imageHeight;
			}

			scale = scaleByWidth;

		}
		Rect2 scaledRect = new Rect2((viewRect.width - imageRect.width) / 2,
				(viewRect.height - imageRect.height) / 2,
				(int) (imageWidth * scale),
				(int) (imageHeight * scale));

		imageRect.copyFrom(scaledRect);
	}
	/**
	 * Moves imageRect with the finger: lastDragX is last minus current, so subtracting it shifts
	 * the image by the finger movement. dragOffset is a working copy that is left holding the
	 * result.
	 */
	public void updateDragOffset() {
		dragOffset.copyFrom(imageRect);
		dragOffset.x -= lastDragX;
		dragOffset.y -= lastDragY;
		imageRect.copyFrom(dragOffset);
	}

}
