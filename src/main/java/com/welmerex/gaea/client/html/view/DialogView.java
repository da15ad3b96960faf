/*
 * Draws an HTML dialog element as a panel on a Painter, with an optional caption pill at the top,
 * a clipped and scrollable body of child views, and an optional bar of one or two buttons at the
 * bottom. The caption, button texts, link URLs, targets and visibility flags are kept in the
 * element's attribute map under numeric keys. The setters write them there, and attachToParent
 * reads them back and derives buttonType from which button texts are non-empty. onLayout works out
 * the caption and bar heights, has the base class lay out the body, then caps the total at the
 * screen height. onDraw fills in the button rectangles that the press handler (onCanvas) and the
 * release handler (onCanvasUpdate) hit-test, so those tests use the geometry of the last draw.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Message;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.Colors;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.RangeMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.core.event.ViewState;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.xloc.locate.Log2;
import com.welmerex.gaea.client.view.ValueHolder;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.ViewNode;

import java.util.ArrayList;

public class DialogView extends BaseView {
	public String caption;
	public String leftText;
	public String rightText;
	public TextSize leftTextSize;
	public TextSize rightTextSize;
	public DialogButtonType buttonType;
	/**
	 * All three are set by onLayout. bodyHeight is also the height of the child clip band in
	 * onDraw, and it shrinks when the dialog is capped at the screen height.
	 */
	public int buttonBarHeight = 0, captionHeight = 0, bodyHeight;
	public int buttonSpacing, captionSpacing;
	public boolean captionVisible;
	public boolean buttonsVisible;
	public int lineColor;
	public int lineWidth;
	private int panelColor, buttonPressedColor;
	private int panelRadius;
	private int captionTextColor, captionBackgroundColor;
	private int textColor, pressedTextColor;
	private int captionFontSize, leftFontSize, rightFontSize;
	private int hintColor;
	/**
	 * onCanvas sets these flags on a press inside a button, and onCanvasUpdate clears them on
	 * release. drawButtons reads them to paint the pressed background and text colour.
	 */
	public boolean leftPressed = false, rightPressed = false;
	public String resolvedUrl;
	/**
	 * These rectangles are rebuilt in absolute coordinates on every drawButtons call. The touch
	 * handlers compare them against touch points shifted by menuOffset.
	 */
	Rect2 leftButtonRect = new Rect2();
	Rect2 rightButtonRect = new Rect2();
	Rect2 buttonBarRect = new Rect2();
	private Rect2 captionTextRect, captionBounds;
	/**
	 * These are the fallbacks passed to the style sheet in onDraw. initStyle may replace them with
	 * values from the theme node.
	 */
	private int defaultCornerRadius, defaultLineWidth;

	public DialogView(HtmlElement element) {
		super(element);
		// The dialog starts with display set to none, so it stays hidden until showDialog switches
		// it to block.
		borderColor = Color.rgb(0xaa, 0xaa, 0xaa);
		cornerRadius = 4;
		leftPressed = false;
		rightPressed = false;
		lineWidth = 1;
		styleSheet.put("display", "none");
		captionTextRect = new Rect2();
		captionBounds = new Rect2();
		// These dp defaults are set before initStyle. initStyle then resets defaultLineWidth to 1
		// and, if a theme node exists, overrides both values.
		defaultCornerRadius = AppUtils.dp(4);
		defaultLineWidth = AppUtils.dp(1);
		// initStyle runs last so that its theme values override the defaults above. It reads
		// getDocument().appId, so the page must already be reachable from the element at this
		// point.
		initStyle();
	}

	/**
	 * Fills the bottom band of rect, buttonBarHeight tall, with the panel colour and draws a
	 * separator along its top. It then lays out and draws the buttons for buttonType. For example,
	 * with rect.x 16, width 328 and an ASK dialog, the left button spans x 16 to 180 and the right
	 * button spans 180 to 344.
	 */
	private void drawButtons(Painter g, Rect2 rect, Context context,
			SettingsHolder holder) {
		// The y here is already absolute, taken from rect's bottom. The x is local (0) and is
		// shifted by rect.x once all three rectangles are set.
		buttonBarRect.setBounds(0, rect.getBottom() - buttonBarHeight,
				rect.width, buttonBarHeight);
		if (buttonType == DialogButtonType.DIALOGBUTTONTYPE_ASK) {
			leftButtonRect.copyFrom(buttonBarRect);
			leftButtonRect.width = buttonBarRect.width / 2;
			rightButtonRect.copyFrom(buttonBarRect);
			rightButtonRect.x = leftButtonRect.getRight();
			rightButtonRect.width = buttonBarRect.width / 2;
		} else if (buttonType == DialogButtonType.DIALOGBUTTONTYPE_ONLYOK) {
			leftButtonRect.copyFrom(buttonBarRect);
			rightButtonRect.setBounds(0, 0, 0, 0);
		} else if (buttonType == DialogButtonType.DIALOGBUTTONTYPE_ONLYCANCEL) {
			rightButtonRect.copyFrom(buttonBarRect);
			leftButtonRect.setBounds(0, 0, 0, 0);
		} else {
			leftButtonRect.copyFrom(buttonBarRect);
			rightButtonRect.setBounds(0, 0, 0, 0);
		}
		leftButtonRect.x += rect.x;
		rightButtonRect.x += rect.x;
		buttonBarRect.x += rect.x;
		int left = buttonBarRect.x;
		int right = buttonBarRect.x + buttonBarRect.width;
		int top = buttonBarRect.y;
		g.fillRoundRect(buttonBarRect, cornerRadius, 0, panelColor, Painter.CORNERS_ALL,
				Paint.Style.FILL);
		g.drawLine(left, top, right, top, lineColor, lineWidth);
		if (buttonType == DialogButtonType.DIALOGBUTTONTYPE_ASK) {
			// x is the midpoint of the bar, where the vertical divider between the two halves is
			// drawn after both labels.
			int x = buttonBarRect.x + buttonBarRect.width / 2;
			int top2 = buttonBarRect.y;
			int bottom2 = buttonBarRect.y + buttonBarRect.height;

			if (leftPressed) {
				textColor = pressedTextColor;
				// When pressed, the left half is filled with the pressed colour using the
				// left-rounded corner option. The right half below uses the right-rounded option.
				g.fillRoundRect(leftButtonRect, cornerRadius, 0,
						buttonPressedColor, Painter.CORNERS_ALL, Painter.ROUND_LEFT, Paint.Style.FILL);
				g.drawText(leftText, textColor, leftButtonRect,
						50, 50, rightTextSize, -1);
			} else {
				g.drawText(leftText, textColor, leftButtonRect,
						50, 50, rightTextSize, -1);
			}
			if (rightPressed) {
				g.fillRoundRect(rightButtonRect, cornerRadius, 0,
						buttonPressedColor, Painter.CORNERS_ALL, Painter.ROUND_RIGHT, Paint.Style.FILL);
				g.drawText(rightText, pressedTextColor, rightButtonRect,
						50, 50, rightTextSize, -1);
			} else {
				g.drawText(rightText, textColor, rightButtonRect,
						50, 50, rightTextSize, -1);
			}
			g.drawLine(x, top2, x, bottom2, lineColor, lineWidth);
		} else if (buttonType == DialogButtonType.DIALOGBUTTONTYPE_ONLYOK) {
			if (leftPressed) {
				g.fillRoundRect(leftButtonRect, cornerRadius, 0,
						buttonPressedColor, Painter.CORNERS_ALL, Paint.Style.FILL);
				g.drawText(leftText, pressedTextColor, leftButtonRect,
						50, 50, rightTextSize, -1);
			} else {
				g.drawText(leftText, textColor, leftButtonRect,
						50, 50, rightTextSize, -1);
			}
		} else if (buttonType == DialogButtonType.DIALOGBUTTONTYPE_ONLYCANCEL) {
			if (rightPressed) {
				g.fillRoundRect(rightButtonRect, cornerRadius, 0,
						buttonPressedColor, Painter.CORNERS_ALL, Paint.Style.FILL);
				g.drawText(rightText, pressedTextColor, rightButtonRect,
						50, 50, rightTextSize, -1);
			} else {
				g.drawText(rightText, textColor, rightButtonRect,
						50, 50, rightTextSize, -1);
			}
		} else {
			if (leftPressed) {
				g.fillRoundRect(leftButtonRect, cornerRadius, 0,
						buttonPressedColor, Painter.CORNERS_ALL, Paint.Style.FILL);
				g.drawText(leftText, pressedTextColor, leftButtonRect,
						50, 50, rightTextSize, -1);
			} else {
				g.drawText(leftText, textColor, leftButtonRect,
						50, 50, rightTextSize, -1);
			}
		}
	}

	/**
	 * Draws the caption as a filled pill that starts dp(24) from rect's left edge. The pill is as
	 * wide as the measured caption text plus dp(28) on each side, and at least dp(42) tall. The
	 * text box starts at dp(52), which is dp(24) plus dp(28), so the text sits inside the pill's
	 * padding. At a density of 1, a 100px caption gives a pill spanning 24 to 180 and a text box
	 * spanning 52 to 152.
	 */
	private void drawCaption(Painter g, Rect2 rect, Context ctx,
			SettingsHolder options) {
		// This local variable shadows the captionHeight field. It is recomputed from leftTextSize,
		// the font used for the caption.
		int captionHeight = AppUtils.getTextHeight(leftTextSize);
		captionTextRect.x = AppUtils.dp(52);
		captionTextRect.y = 0;

		captionTextRect.width = g.measureText(leftTextSize, caption);
		captionTextRect.height = Math.max(AppUtils.dp(42), captionHeight);

		captionBounds = new Rect2(AppUtils.dp(24), 0,
				captionTextRect.width + AppUtils.dp(28) * 2, Math.max(
						AppUtils.dp(42), captionHeight));
		// Both boxes are built in local coordinates first and then shifted by rect's origin.
		captionTextRect.y += rect.y;
		captionTextRect.x += rect.x;
		captionBounds.y += rect.y;
		captionBounds.x += rect.x;
		g.fillRoundRect(captionBounds, cornerRadius, 0,
				captionBackgroundColor, Painter.CORNERS_ALL, Paint.Style.FILL);
		g.drawText(caption, captionTextColor, captionTextRect,
				50, 50, leftTextSize, -1);
	}

	@Override
	public int resolveIntValue(int res_type, Context ctx) {

		// Key 0 returns leftOffset, which onLayout sets to the dialog width. Key 1 returns
		// fixedHeight. Any other key yields 0.
		switch (res_type) {
		case 0:
			return leftOffset;
		case 1:
			return this.fixedHeight;

		}
		return 0;
	}

	/**
	 * The incoming width and height are ignored. The width is derived from parentWidth, and the
	 * height comes from the caption, the body laid out by the base class, the button bar and two
	 * spacings.
	 */
	@Override
	public void onLayout(int parentWidth, int parentHeight, int width,
			int height, Context ctx) {
		// The caption takes at least dp(42), or the caption font's text height if that is taller,
		// plus a dp(16) gap before the body.
		if (captionVisible) {
			captionHeight = Math.max(AppUtils.dp(42),
					AppUtils.getTextHeight(leftTextSize));
			captionSpacing = AppUtils.dp(16);
		} else {
			captionHeight = 0;
			captionSpacing = 0;
		}

		// The bar needs both buttonsVisible and at least one button text. A NULL type gets no bar
		// and no spacing, even when buttonsVisible is set.
		if (buttonsVisible && buttonType != DialogButtonType.DIALOGBUTTONTYPE_NULL) {
			buttonBarHeight = Math.max(AppUtils.dp(48), AppUtils
					.getTextHeight(rightTextSize));
			buttonSpacing = AppUtils.dp(16);
		} else {
			buttonBarHeight = 0;
			buttonSpacing = 0;
		}

		// The dialog leaves dp(16) on each side and never exceeds dp(500). A 360dp parent gives
		// 328dp, and a 1000dp parent gives 500dp.
		width = Math.min(parentWidth - AppUtils.dp(32), AppUtils.dp(500));

		// The parent lays out the body first, so resolveIntValue(1) below returns the body height
		// before the caption and button bar are added.
		super.onLayout(width, parentHeight, -1, -1, ctx);

		bodyHeight = this.resolveIntValue(1, ctx);
		// leftOffset is set to the width so that resolveIntValue(0) reports it.
		this.leftOffset = width;
		// For example, a caption of 42, a caption gap of 16, a body of 300, a button gap of 16 and
		// a bar of 48 give 422.
		fixedHeight = captionHeight + buttonBarHeight + bodyHeight
				+ buttonSpacing + captionSpacing;
		// When the dialog is taller than the screen, its height is capped and the body viewport
		// gets what is left. On a 400px screen in the example above, the body becomes 400 - 42 -
		// 48 - 16 - 16 = 278, and the body then scrolls.
		if (fixedHeight > AppUtils.getScreenHeight()) {
			this.fixedHeight = AppUtils.getScreenHeight();
			Point3 tempViewport = new Point3();
			tempViewport.x = width;
			tempViewport.y = fixedHeight - captionHeight - buttonBarHeight
					- buttonSpacing - captionSpacing;
			bodyHeight = tempViewport.y;
			this.setViewportSize(tempViewport);
		}
	}

	/**
	 * Resolves style once, then draws the frame, the caption, the visible children clipped to the
	 * body band, the scroll handle and the buttons. The drawn rect is kept in menuOffset for the
	 * touch handlers.
	 */
	@Override
	public void onDraw(Painter g, Rect2 rect, Context context,
			SettingsHolder options) {
		menuOffset.copyFrom(rect);
		// focusable acts as a "style already resolved" flag. The style sheet is read on the first
		// draw only, and the values are kept for later draws.
		if (!focusable) {
			cornerRadius = styleSheet.getCornerRadius(defaultCornerRadius);
			strokeWidth = styleSheet.getCornerRadius(cornerRadius);
			lineWidth = styleSheet.getLineWidth(defaultLineWidth);
			captionBackgroundColor = styleSheet.getTitleBackgroundColor(captionBackgroundColor, true);
			leftFontSize = styleSheet.getFontSize(leftFontSize, isFormMode());
			captionTextColor = styleSheet.getTitleColor(captionTextColor, false);
			captionFontSize = styleSheet.getTitleFontSize(captionFontSize, isFormMode());
			lineWidth = styleSheet.getLineWidth(lineWidth);
			hintColor = styleSheet.getTextColor(hintColor, false);
			panelRadius = styleSheet.getPanelRadius(panelRadius, true);
			cornerRadius = styleSheet.getCornerRadius(cornerRadius);
			lineColor = styleSheet.getLineColor(lineColor, false);
			panelColor = styleSheet.getPanelColor(panelColor, true);
			buttonPressedColor = styleSheet.getPressedColor(buttonPressedColor, true);
			textColor = styleSheet.getTextColor(textColor, false);
			pressedTextColor = styleSheet.getPressedTextColor(pressedTextColor, false);
			showScrollbar = styleSheet.getAlwaysShowScrollbar(showScrollbar);
			focusable = true;
		}

		// 画框
		g.drawFrame(rect, this.panelRadius, borderColor, strokeWidth, 0,
				false, -1.0);
		if (captionVisible) {
			drawCaption(g, rect, context, options);
		}
		// Children are drawn only inside the band between the caption (plus its gap) and
		// bodyHeight, so they never paint over the caption or the button bar.
		int childCount = this.children.size();
		if (childCount > 0) {
			Rect2 clipRect = g.getClip();
			Rect2 childClip = new Rect2(rect);
			childClip.y = rect.y + captionHeight + captionSpacing;
			childClip.height = bodyHeight;

			// The canvas save count is taken before clipping, so restoreToCount at the end undoes
			// the clip even if children save their own state.
			int sc = g.getCanvas().save();

			g.clipTo(childClip, getDocument());
			bounds.copyFrom(childClip);
			// elementBox.left holds the left padding (see initStyle), so children start after
			// it.
			int baseX = rect.x + elementBox.left;
			int baseY = rect.y + captionHeight + captionSpacing;
			Rect2 r = new Rect2();
			ArrayList<Point3> locations = childLocations;
			ArrayList<Point3> sizes = childSizes;
			for (int i = 0; i < childCount; i++) {
				Point3 sz = (Point3) sizes.get(i);
				Point3 loc = (Point3) locations.get(i);
				r.x = baseX + loc.x;
				// scrollY is 0 or negative, kept in the range viewport minus content to 0 by
				// onCanvasUpdate. Adding it moves the content up as the user scrolls down.
				r.y = baseY + loc.y + scrollY;
				r.width = sz.x;
				r.height = sz.y;
				// Only children whose box overlaps the body band are drawn. Children that are
				// disabled for input or not selectable are skipped, even when they are in view.
				Rect2 intersection = Rect2.intersection(r, childClip);
				if (intersection.width > 0 && intersection.height > 0) {
					ViewElement e = (ViewElement) children.get(i);
					if (!e.isEnabledForInput()) {
						continue;
					}
					if (!e.isSelectable()) {
						continue;
					}
					// A child that scrolls into the band while it is not marked visible is flagged
					// as shown before it is drawn.
					if (!e.visible) {
						e.setShown(true);
					}
					e.onDraw(g, r, context, options);
				}
			}

			// The handle is drawn only while a fling runs, the page is backgrounded, or the
			// always-show style is set. The scrollbar must also be active and visible, and the
			// content must be taller than the viewport.
			if ((this.flingActive || this.getDocument().isBackgrounded || this.showScrollbar)
					&& this.scrollbarActive && this.scrollbarVisible
					&& viewportSize.x != 0 && viewportSize.y < contentSize2.y) {
				// The handle length is proportional to the visible share of the content. A
				// viewport of 278 and content of 556 give a handle of 139, with a minimum of
				// dp(10).
				int scrollHandleHeight = (viewportSize.y * viewportSize.y)
						/ contentSize2.y;
				if (scrollHandleHeight < AppUtils.dp(10)) {
					scrollHandleHeight = AppUtils.dp(10);
				}
				int scrollHandleSize = AppUtils.dp(3);
				// scrollY is negative, so this offset is negative and subtracting it moves the
				// handle down. A scrollY of -100 with the numbers above gives -50, which puts the
				// handle 50px below rect.y.
				int scrollHandleY = (scrollY * viewportSize.y) / contentSize2.y;
				r.x = rect.getRight() - AppUtils.scaleSize(1)
						- scrollHandleSize;
				r.y = rect.y - scrollHandleY;
				r.width = scrollHandleSize;
				r.height = scrollHandleHeight;

				// elementBox.right is the right padding, so the handle sits inside it.
				r.x -= elementBox.right;
				// The handle is clamped between the top and bottom padding of the dialog.
				if (r.y < rect.y + elementBox.top) {
					r.y = rect.y + elementBox.top;
				}
				if (r.y + r.height > rect.y + rect.height
						- elementBox.bottom) {
					r.y = rect.y + rect.height - elementBox.bottom
							- r.height;
				}
				g.drawRect(r, Colors.SCROLLBAR, AppUtils.dp(4), 0, Paint.Style.FILL);
			}

			g.restoreClip(clipRect, this.getDocument());
			g.getCanvas().restoreToCount(sc);
		}

		// The buttons are drawn after the clip is restored, so they are never cut by the body
		// band.
		if (buttonsVisible)
			drawButtons(g, rect, context, options);
		// While scrolled, every draw sends message 1030 to parentHandler, carrying this view.
		if (notifyOnScroll && scrollY != 0) {
			if (parentHandler != null) {
				Message msg = new Message();
				msg.what = 1030;
				msg.obj = this;
				parentHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Reads the caption and both button texts from the attributes and derives buttonType. It then
	 * reads the caption and button visibility flags and builds the two font specs, all after the
	 * base class has attached the child.
	 */
	@Override
	public void attachToParent(ViewElement child, Context ctx) {
		super.attachToParent(child, ctx);
		AttributeMap attributes = this.getAttrs();
		this.caption = this.getCaption();
		this.leftText = this.getLeftText();
		this.rightText = this.getRightText();
		// Both texts give ASK, only the left text gives ONLYOK, only the right text gives
		// ONLYCANCEL, and neither gives NULL. The setLeftText and setRightText setters repeat this
		// mapping.
		if (leftText.length() > 0 && rightText.length() > 0) {
			this.buttonType = DialogButtonType.DIALOGBUTTONTYPE_ASK;
		} else if (leftText.length() > 0) {
			this.buttonType = DialogButtonType.DIALOGBUTTONTYPE_ONLYOK;
		} else if (rightText.length() > 0) {
			this.buttonType = DialogButtonType.DIALOGBUTTONTYPE_ONLYCANCEL;
		} else {
			this.buttonType = DialogButtonType.DIALOGBUTTONTYPE_NULL;
		}

		// Only the string "false", in any letter case, hides the caption. An absent or empty
		// value, or any other value, shows it. Key 761 below follows the same rule for the
		// buttons.
		String showTitle = attributes.getString(760, "");
		if (showTitle.equalsIgnoreCase("false")) {
			captionVisible = false;
		} else {
			captionVisible = true;
		}

		String showButton = attributes.getString(761, "");
		if (showButton.equalsIgnoreCase("false")) {
			buttonsVisible = false;
		} else {
			buttonsVisible = true;
		}
		// leftTextSize comes from the general font size and is used for the caption. rightTextSize
		// comes from the button font size and is used for the button labels.
		int fontSize = styleSheet.getFontSize(leftFontSize, isFormMode());
		this.leftTextSize = ThemeManager.instance.obtainFontSpec(8, fontSize);
		fontSize = styleSheet.getButtonFontSize(rightFontSize, isFormMode());
		this.rightTextSize = ThemeManager.instance.obtainFontSpec(8, fontSize);
	}

	/**
	 * The flag is stored as an attribute too, so attachToParent reads back the same value later.
	 */
	public void setCaptionVisible(boolean v) {
		this.captionVisible = v;
		AttributeMap attrs = this.getAttrs();
		if (captionVisible) {
			attrs.put(Integer.valueOf(760), "true");
		} else {
			attrs.put(Integer.valueOf(760), "false");
		}
		this.refreshState();
	}

	/**
	 * This is the release half of a touch. A release on a button hides the dialog and follows that
	 * button's link. A release in the body is passed to the child under it, may start a fling, and
	 * then snaps scrollY back into range.
	 */
	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage message) {
		Log2.logDebug("aaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
		// The pressed flags are cleared first, so the next draw shows both buttons unpressed
		// whatever the release hits.
		leftPressed = false;
		rightPressed = false;
		// Touch points are relative to this view, so menuOffset (the rect of the last draw) is
		// added to match the absolute button rectangles.
		int x = message.x + menuOffset.x;
		int y = message.y + menuOffset.y;
		if (leftButtonRect.contains(x, y)) {
			openLeftLink();
		} else if (rightButtonRect.contains(x, y)) {
			openRightLink();
		} else {
			ViewElement e = null;
			int count = this.children.size();
			if (count == 0) {
				return false;
			}
			this.flingActive = false;
			// focusFlag is set only by onCanvas when the press landed in the body. A release
			// without it returns false.
			if (focusFlag) {
				Log2.logDebug("aaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
				this.touchUpTime = System.currentTimeMillis();
				// A vertical move of more than 10px within 500ms of touch-down marks a quick drag.
				// This drag is used for the second fling path below.
				if (!pressedFlag && !moveBlocked) {
					long time = touchUpTime - touchDownTime;
					if (Math.abs(message.y - touchStart.dy) > 10
							&& time < 500) {
						dragActive = true;
					}
				}
				// Child boxes are built in view-relative coordinates (padding, scroll and caption
				// offset), matching the raw message coordinates rather than menuOffset.
				int baseX = this.elementBox.left;
				int baseY = this.scrollY + this.captionHeight
						+ this.captionSpacing;
				Rect2 r = new Rect2();
				ArrayList<Point3> locations = this.childLocations;
				ArrayList<Point3> sizes = this.childSizes;
				for (int i = 0; i < count; i++) {
					Point3 sz = (Point3) sizes.get(i);
					Point3 loc = (Point3) locations.get(i);
					r.x = loc.x + baseX;
					r.y = loc.y + baseY;
					r.width = sz.x;
					r.height = sz.y;
					e = (ViewElement) this.children.get(i);
					if (!e.isSelectable())
						continue;
					if (r.contains(message.x, message.y)) {
						CanvasUpdateMessage offsetMessage = new CanvasUpdateMessage();
						// The child receives coordinates relative to its own box.
						offsetMessage.x = message.x - r.x;
						offsetMessage.y = message.y - r.y;
						offsetMessage.canvas = message.canvas;
						boolean b = e.onCanvasUpdate(offsetMessage);
						// The first child that handles the touch ends the loop. moveBlocked is
						// set only if that child also keeps focus.
						if (b) {
							if (e.propagateFocus(false)) {
								moveBlocked = true;
							}
							break;
						}
						continue;
					}
				}
				if (!moveBlocked) {
					if (pressedFlag) {
						long flingIntervalTime = touchUpTime - dragStartTime;
						int flingDistance = lastDragPoint.y - dragStartPoint.y;
						// A fling starts only if the last move was within 100ms and the stroke (since
						// its start or last turn) covered more than 3px in more than 10ms. The speed is
						// distance per second since touch-down. For example, 60px over 300ms gives
						// 200px/s, and 200/15 gives a step of 13.
						if (touchUpTime - lastScrollTime <= 100
								&& Math.abs(flingDistance) > 3
								&& flingIntervalTime > 10) {
							long v = (int) (flingDistance * 1000.0) / (touchUpTime - touchDownTime);
							if (v >= 100 || v <= -100) {
								flingActive = true;
								flingVelocity = (int) v / 15;
								flingStarted = true;
								new ScrollFlingThread(this).start();
							}
						}
					} else if (dragActive) {
						float v = (int) ((message.y - touchStart.dy) * 1000.0) / (touchUpTime - touchDownTime);
						if (v >= 100 || v <= -100) {
							flingActive = true;
							flingVelocity = (int) v / 15;
							flingStarted = true;
							new DragFlingThread(this).start();
						}
					}
				}
				// The gesture flags are reset so the next press starts clean.
				focusFlag = false;
				moveBlocked = false;
				pressedFlag = false;
				moved = false;
				dragActive = false;
				// scrollY is clamped to the range viewport minus content to 0. With a viewport of
				// 278 and content of 556 the range is -278 to 0. When the content fits, any scroll
				// is reset to 0.
				if (this.viewportSize != null && this.contentSize2 != null) {
					if (this.viewportSize.x > 0 && this.viewportSize.y < this.contentSize2.y) {
						if (scrollY < viewportSize.y - contentSize2.y) {
							this.setScrollY(viewportSize.y - contentSize2.y);
						} else if (scrollY > 0) {
							this.setScrollY(0);
						}
					} else if (scrollY != 0 && this.viewportSize.y >= this.contentSize2.y) {
						this.setScrollY(0);
					}
				}
			} else {
				return false;
			}
		}
		// Reached after a button hit or a body release with focus, so each of these ends with
		// notifyPageChange.
		notifyPageChange();
		return true;
	}

	@Override
	public boolean onRange(RangeMessage message) {

		return super.onRange(message);
	}

	/**
	 * This is the press half of a touch. The point comes in message.width and message.height. A
	 * press on a button only marks it pressed. A press in the body records the touch-down state
	 * for onCanvasUpdate and offers the point to the child under it.
	 */
	@Override
	public boolean onCanvas(CanvasMessage message) {

		int x = message.width + menuOffset.x;
		int y = message.height + menuOffset.y;
		// notifyPageChange follows the flag change so that the pressed highlight can be drawn.
		if (leftButtonRect.contains(x, y)) {
			leftPressed = true;
			notifyPageChange();
		} else if (rightButtonRect.contains(x, y)) {
			rightPressed = true;
			notifyPageChange();
		} else {

			ViewElement e = null;
			int count = this.children.size();
			// With no children, a touch outside the buttons is not handled, and onCanvasUpdate follows
			// the same rule.
			if (count == 0) {
				return false;
			}
			// These values record the touch-down point and time and reset the gesture state that
			// onCanvasUpdate reads on release. flingVelocity restarts at 10.
			this.touchStart.dx = message.width;
			this.touchStart.dy = message.height;
			this.touchDown.dx = message.width;
			this.touchDown.dy = message.height;
			this.moveBlocked = false;
			this.focusFlag = true;
			this.pressedFlag = false;
			this.moved = false;
			this.touchStart.dx = message.width;
			this.touchStart.dy = message.height;
			this.touchDownTime = System.currentTimeMillis();
			this.dragStartTime = 0;
			this.touchUpTime = 0;
			this.flingVelocity = 10;
			this.dragDelta = 0;
			this.flingStarted = false;
			this.dragActive = false;
			int baseX = this.elementBox.left;
			int baseY = this.scrollY + this.captionHeight
					+ this.captionSpacing;
			Rect2 r = new Rect2();
			ArrayList<Point3> locations = this.childLocations;
			ArrayList<Point3> sizes = this.childSizes;
			for (int i = 0; i < count; i++) {
				Point3 sz = (Point3) sizes.get(i);
				Point3 loc = (Point3) locations.get(i);
				r.x = loc.x + baseX;
				r.y = loc.y + baseY;
				r.width = sz.x;
				r.height = sz.y;
				if (!r.contains(message.width, message.height)) {
					continue;
				}
				e = (ViewElement) this.children.get(i);
				// A child under the point that is disabled for input still consumes the press, and
				// no later child sees it.
				if (!e.isEnabledForInput()) {
					return true;
				}
				CanvasMessage offsetMessage = new CanvasMessage();
				offsetMessage.width = message.width - r.x;
				offsetMessage.height = message.height - r.y;
				offsetMessage.shape = message.shape;
				// The first child that handles the press ends the search. If it does not handle
				// it, overlapping children later in the list are tried.
				if (e.onCanvas(offsetMessage)) {
					return true;
				}
			}
		}
		// When the dialog has children, every press is reported as handled, even one that no child
		// took.
		return true;
	}

	public String getCaption() {
		AttributeMap attributes = this.getAttrs();
		String cap = attributes.getString(382, "");
		return cap;
	}

	/**
	 * Hides the dialog first, then follows the left URL if it is non-empty. handlePopMenuLink gets
	 * the first chance at the built URL. Otherwise the target, "_blank" by default, is normalized
	 * and the link is opened through the page. openRightLink is the same with the right URL and
	 * target keys.
	 */
	public void openLeftLink() {
		this.hideDialog();
		String url = "";
		String target = "";
		url = getLeftUrl();
		target = getLeftTarget();
		getDocument();
		if (url != null && url.length() > 0) {
			HtmlPage document = this.getDocument();
			String finalUrl = null;
			String s = "";
			finalUrl = this.buildLinkUrl(url, s);

			if (!this.handlePopMenuLink(finalUrl)) {
				target = AppUtils.normalizeTarget(target);
				HtmlAction action = buildUrlItem(finalUrl, "",
						"", AppUtils.parseTarget(target));

				if (action != null) {
					document.openLink(action, this, false,
							GaeaMain.getAppContext());
				}
			}
		}
	}

	public void openRightLink() {
		this.hideDialog();
		String url = "";
		String target = "";
		url = getRightUrl();
		target = getRightTarget();
		getDocument();
		if (url != null && url.length() > 0) {
			HtmlPage document = this.getDocument();
			String finalUrl = null;
			String s = "";
			finalUrl = this.buildLinkUrl(url, s);
			if (!this.handlePopMenuLink(finalUrl)) {
				target = AppUtils.normalizeTarget(target);
				HtmlAction action = buildUrlItem(finalUrl, "",
						"", AppUtils.parseTarget(target));
				if (action != null) {
					document.openLink(action, this, false,
							GaeaMain.getAppContext());
				}
			}
		}

	}

	/**
	 * Returns the raw attribute. setActionUrl also keeps a resolved form in resolvedUrl.
	 */
	public String getActionUrl() {
		AttributeMap attrs = this.getAttrs();
		return attrs.getString(258, "");
	}

	/**
	 * Sends a visible, focused ViewState through handleViewState. Each visibility or button-text
	 * setter calls this after changing attributes.
	 */
	public void refreshState() {
		ViewState state = new ViewState();
		state.visible = true;
		state.focused = true;
		handleViewState(state);
	}

	/**
	 * If the page is registered, the first float view of one particular view class on the stack
	 * from handler 0 is resumed. The dialog opens only when getDisplay reports 1. It then flags
	 * the page as a popup, switches display to block and refreshes. hideDialog reverses this when
	 * getDisplay reports 0.
	 */
	public void showDialog() {
		HtmlPage document = this.getDocument();
		if (document != null && document.isRegistered) {// 被注册了
			PageStack page = (PageStack) EventDispatcher.getInstance()
					.getHandler(0);
			for (int i = 0; i < page.floatViews.size(); i++) {
				ValueHolder vh = (ValueHolder) page.floatViews.get(i);
				ViewElement view = (ViewElement) vh.value;
				if (view instanceof BaiduMapView) {
					view.onResume();
					break;
				}

			}
		}
		if (styleSheet.getDisplay(1) == 1) {
			this.getDocument().isPopup = true;
			styleSheet.put("display", "block");
			this.refreshState();
		}
	}

	public void hideDialog() {
		if (styleSheet.getDisplay(1) == 0) {
			this.getDocument().isPopup = false;
			styleSheet.put("display", "none");
			this.refreshState();
		}
	}

	public void setButtonsVisible(boolean v) {
		this.buttonsVisible = v;
		AttributeMap attrs = this.getAttrs();
		if (buttonsVisible) {
			attrs
					.put(Integer.valueOf(761),
							"true");
		} else {
			attrs.put(Integer.valueOf(761),
					"false");
		}
		this.refreshState();
	}

	/**
	 * Stores the text under key 754 and recomputes buttonType from both texts. rightText must
	 * already be set, by attachToParent or setRightText, because its length is read here. The same
	 * holds for leftText in setRightText.
	 */
	public void setLeftText(String text) {
		this.leftText = text;
		AttributeMap attrs = this.getAttrs();
		attrs.put(Integer.valueOf(754),
				leftText);
		if (leftText.length() > 0 && rightText.length() > 0) {
			this.buttonType = DialogButtonType.DIALOGBUTTONTYPE_ASK;
		} else if (leftText.length() > 0) {
			this.buttonType = DialogButtonType.DIALOGBUTTONTYPE_ONLYOK;
		} else if (rightText.length() > 0) {
			this.buttonType = DialogButtonType.DIALOGBUTTONTYPE_ONLYCANCEL;
		} else {
			this.buttonType = DialogButtonType.DIALOGBUTTONTYPE_NULL;
		}
		this.refreshState();
	}

	public void setRightText(String text) {
		this.rightText = text;
		AttributeMap attrs = this.getAttrs();
		attrs.put(Integer.valueOf(757),
				rightText);
		if (leftText.length() > 0 && rightText.length() > 0) {
			this.buttonType = DialogButtonType.DIALOGBUTTONTYPE_ASK;
		} else if (leftText.length() > 0) {
			this.buttonType = DialogButtonType.DIALOGBUTTONTYPE_ONLYOK;
		} else if (rightText.length() > 0) {
			this.buttonType = DialogButtonType.DIALOGBUTTONTYPE_ONLYCANCEL;
		} else {
			this.buttonType = DialogButtonType.DIALOGBUTTONTYPE_NULL;
		}
		this.refreshState();
	}

	/**
	 * The URL and target setters only store attributes. openLeftLink and openRightLink read them
	 * at release time, so no refresh is needed.
	 */
	public void setLeftUrl(String url) {
		AttributeMap attrs = this.getAttrs();
		attrs.put(Integer.valueOf(755),
				url);
	}

	public void setLeftTarget(String target) {
		AttributeMap attrs = this.getAttrs();
		attrs.put(Integer.valueOf(756),
				target);
	}

	public void setRightUrl(String url) {
		AttributeMap attrs = this.getAttrs();
		attrs.put(Integer.valueOf(758),
				url);
	}

	public void setRightTarget(String target) {
		AttributeMap attrs = this.getAttrs();
		attrs.put(Integer.valueOf(759),
				target);
	}

	public String getLeftUrl() {
		AttributeMap attrs = this.getAttrs();
		return attrs.getString(755, "");
	}

	/**
	 * Stores the raw URL and caches its resolved form in resolvedUrl.
	 */
	public void setActionUrl(String url) {
		AttributeMap attrs = this.getAttrs();
		attrs.put(Integer.valueOf(258), url);
		resolvedUrl = resolveUrl(url);
	}

	/**
	 * Updates the field and the caption attribute without calling refreshState.
	 */
	public void setCaption(String caption2) {
		this.caption = caption2;
		AttributeMap attrs = this.getAttrs();
		attrs.put(Integer.valueOf(382),
				caption2);
	}

	@Override
	public void onCleanup() {
		super.onCleanup();
	}

	@Override
	public void release() {
		super.release();
	}

	/**
	 * Defaults to "_blank" when no left target is set. getRightTarget does the same.
	 */
	public String getLeftTarget() {
		AttributeMap attributes = this.getAttrs();
		String target = attributes.getString(756,
				"_blank");
		return target;
	}

	public String getLeftText() {
		AttributeMap attributes = this.getAttrs();
		String s = attributes.getString(754, "");
		return s;
	}

	public String getRightText() {
		AttributeMap attributes = this.getAttrs();
		String s = attributes.getString(757, "");
		return s;
	}

	public String getRightUrl() {
		AttributeMap attributes = this.getAttrs();
		String s = attributes.getString(758, "");
		return s;
	}

	public String getRightTarget() {
		AttributeMap attributes = this.getAttrs();
		String target = attributes.getString(759,
				"_blank");
		return target;
	}

	/**
	 * Resets the colours, radii and font sizes to theme defaults, then overrides them from the
	 * theme node found by kind 31, the page's appId and the element id under key 203. With no such
	 * node, the defaults stay.
	 */
	@Override
	public void initStyle() {

		hintColor = ThemeManager.colorPlaceholder;
		captionTextColor = ThemeManager.colorText;
		textColor = ThemeManager.colorText;
		captionBackgroundColor = ThemeManager.colorOffWhite;
		lineColor = ThemeManager.colorBorder;
		panelColor = ThemeManager.colorWhite;
		buttonPressedColor = ThemeManager.colorGray;
		panelRadius = ThemeManager.PANEL_RADIUS;
		cornerRadius = AppUtils.dp(4);
		// This is a raw 1 and not dp(1), so it replaces the constructor's dp value until a theme
		// node supplies one.
		defaultLineWidth = 1;
		// Without a theme rule the caption and the button labels take the base font size.
		leftFontSize = rightFontSize = AppUtils.scaledFontSize(1.0, this.isFormMode());

		HtmlPage document = this.getDocument();
		String id = this.getAttrs().getString(203, "");
		ViewNode node = ViewManager.getInstance().findNode(
				31, document.appId,
				id);

		if (node != null) {

			// Padding values are resolved against the screen width, not the parent's width.
			int parentWidth = GlobalConfig.getInstance().screenWidth;

			// elementBox holds the padding; the draw and touch code read the left and right
			// sides from it.
			elementBox.top = node.attributes.getPaddingTop(parentWidth);
			elementBox.right = node.attributes.getPaddingRight(parentWidth);
			elementBox.bottom = node.attributes.getPaddingBottom(parentWidth);
			elementBox.left = node.attributes.getPaddingLeft(parentWidth);

			defaultLineWidth = node.attributes.getLineWidth(defaultLineWidth);
			// A node without a corner radius yields 0 here, replacing the constructor's dp(4).
			defaultCornerRadius = node.attributes.getCornerRadius(0);
			backgroundColor = node.attributes.getTextColor(Color.rgb(0xaa, 0xaa, 0xaa), true);
			captionBackgroundColor = node.attributes.getTitleBackgroundColor(captionBackgroundColor, true);

			leftFontSize = node.attributes.getFontSize(leftFontSize, this.isFormMode());
			captionTextColor = node.attributes.getTitleColor(captionTextColor, false);

			captionFontSize = node.attributes.getTitleFontSize(captionFontSize, this.isFormMode());
			hintColor = node.attributes.getTextColor(hintColor, false);

			panelRadius = node.attributes.getPanelRadius(panelRadius, true);
			cornerRadius = node.attributes.getCornerRadius(cornerRadius);
			lineColor = node.attributes.getLineColor(lineColor, false);
			panelColor = node.attributes.getPanelColor(panelColor, true);
			buttonPressedColor = node.attributes.getPressedColor(buttonPressedColor, true);
			textColor = node.attributes.getTextColor(textColor, false);
			pressedTextColor = node.attributes.getPressedTextColor(pressedTextColor, false);

			rightFontSize = node.attributes.getButtonFontSize(rightFontSize, this.isFormMode());
			showScrollbar = node.attributes.getAlwaysShowScrollbar(showScrollbar);
		}
	}

}
