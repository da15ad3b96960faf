/*
 * A single-line or multi-line text field with a scan icon and an optional clear button, whose
 * value can come from a camera scan, a popup editor or script calls. Styles come first from a
 * matching view node in the constructor, then from the style sheet on the first draw. onDraw fills
 * menuOffset, imageRect, clearRect and textRect, and the touch handlers test against them, so hit
 * testing depends on at least one prior draw. A press records a ClickArea in onCanvasUpdate, and
 * onClickReleased acts on it by clearing the value, opening the scanner or showing the popup. A
 * scan result arrives through onEvent, and every new value is written back to attribute 201.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.ActiveWindow;
import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.BaseEvent;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.IndexMessage2;
import com.welmerex.gaea.client.core.event.Margins;
import com.welmerex.gaea.client.core.event.NameMessage2;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.core.event.ViewUpdateMessage;
import com.welmerex.gaea.client.core.event.WebViewState;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.ViewNode;

import decode.CaptureActivity;

/**
 * Code scan input control.
 */
public class DecodeInputView extends ViewElement implements ActiveWindow {

    /**
     * Width and height of the decode icon.
     */
    private static final int iconSize = AppUtils.scaleSize(24);
    /** Width and height of the clear button. */
    private static final int TOP_PERCENT = AppUtils.scaleSize(20);
    /** Gap between the clear button and its neighbours. */
    private static final int PARTIAL_PERCENT = AppUtils.scaleSize(8);
    /** Scaled font size. */
    private int scaledSize;

    /** Border colour. */
    private int frameBorderColor;
    /** Background colour. */
    private int frameBackgroundColor;
    /** Scan mode, still or video. */
    private String mode = "still";
    /** Scan quality, 1 or 2. */
    private String quality = "2";
    /** Number of text lines. */
    private int lineCount = 1;
    /** Colour used while disabled or hidden. */
    private int focusColor;
    /** Icon image path. */
    private String iconUrl;
    /** Icon image state. */
    private IconState iconOverlay;
    /** Overlay image path. */
    private String overlayUrl;
    /** Overlay image state. */
    private IconState clearOverlay;
    /** Overlay image path when pressed. */
    private String overlayClickUrl;
    /** Overlay image state when pressed. */
    private IconState clearClickOverlay;
    /** Fill colour of the icon area. */
    private int fillColor;

    /** Whether the clear button is pressed. */
    boolean clearPressed = false;
    /** Whether the clear button is shown. */
    boolean hasClear = false;
    /** Whether the content can be cleared. */
    boolean clearable = false;
    /** Area hit by the last press. */
    ImageClickArea clickArea = ImageClickArea.NOCLICK;
    /** Whether the text can be edited in a popup. */
    private boolean scanEnabled = false;
    /** Corner style of the current fill. */
    private int paintStyle;
    /** Icon position; 100 places the icon on the right. */
    private int percent;
    /** The rectangle on the clear button. */
    private Rect2 clearRect;
    /** Whether the text is being edited in the popup and is not drawn. */
    private boolean textDrawn;
    /** The text area rectangle. */
    private Rect2 textRect;
    /** Whether the scan icon, not the text, has the focus. */
    public boolean active;
    /** Width of the icon area. */
    private int iconPadding;
    /** Icon rectangle. */
    private Rect2 imageRect;
    /** Frame option passed to the painter. */
    private boolean drawBorder;

    /**
     * Builds the control with an empty value and the scan icon active, and registers it under
     * requestCode so that scan results can be routed back to it.
     */
    public DecodeInputView(HtmlElement node) {
        super(node);
        this.value = "";
        // Sets the lowest bit of the inherited flags and keeps the other bits.
        this.flags |= 1;
        this.active = true;
        this.clearRect = new Rect2();
        this.textDrawn = false;
        this.menuOffset = new Rect2();
        this.textRect = new Rect2();
        this.imageRect = new Rect2();
        // These are the default paddings; applyStyle4 overrides each side when a matching view
        // node exists.
        this.elementBox = new Margins(12, 8, 12, 8);
        // The icon area is a fixed 40 scaled units wide; layoutRects gives imageRect this width.
        this.iconPadding = AppUtils.scaleSize(40);
        registerById(this.requestCode, this);

        // The icon defaults to the right side; applyStyle4 and reloadImages may replace this
        // through getPercent.
        this.percent = 100;
        applyStyle4();
    }

    private void drawText(Painter painter) {
        // Moves textRect inward by each padding minus the border width. defaultFontSize holds the
        // border width here, since reloadImages fills it from getBorderWidth. With
        // elementBox.bottom 12, top 8 and a border of 1, x moves right by 11 and the width shrinks
        // by 18. The rect is changed in place, so the later hit tests in onCanvasUpdate use the
        // shrunk area.
        this.textRect.x += this.elementBox.bottom - this.defaultFontSize;
        this.textRect.y += this.elementBox.left - this.defaultFontSize;
        this.textRect.width -= this.elementBox.bottom + this.elementBox.top - this.defaultFontSize * 2;
        this.textRect.height -= this.elementBox.left + this.elementBox.right - this.defaultFontSize * 2;
        int textColor = this.baseLine;
        // Disabled or hidden text is drawn in silver unless the scrolling attribute is set.
        if (!this.scrolling && (this.disabled || this.hidden)) {
            textColor = ThemeManager.colorSilver;
        }
        // A non-empty value is drawn in preference to sourceText, which is shown only while the
        // value is empty.
        if (this.value != null && this.value.length() > 0) {
            if (this.lineCount == 1) {
                painter.drawText(this.value, textColor, this.textRect, 0, 50, this.font, -1);
            } else {
                // More than one line uses the drawText overload with a trailing null and a zero in
                // place of the 50 used for a single line.
                painter.drawText(this.value, textColor, this.textRect, 0, 0, this.font, -1, null);
            }
        } else if (this.sourceText != null && this.sourceText.length() > 0) {
            // The hint keeps the disabled colour only when the control is both hidden and
            // disabled. Otherwise it uses fillWidth, which holds the hint colour from
            // getHintColor.
            if (!(this.hidden && this.disabled)) {
                textColor = this.fillWidth;
            }
            if (this.lineCount == 1) {
                painter.drawText(this.sourceText, textColor, this.textRect, 0, 50, this.font, -1);
            } else {
                painter.drawText(this.sourceText, textColor, this.textRect, 0, 0, this.font, -1,
                        null);
            }
        }
    }

    private void drawIcon(Painter painter, Rect2 area) {
        int imgColor = this.frameBackgroundColor;
        int borderColor = this.frameBorderColor;
        // While disabled or hidden and not scrolling, both the fill and the border take
        // focusColor.
        if (!this.scrolling && (this.disabled || this.hidden)) {
            borderColor = this.focusColor;
            imgColor = borderColor;
        }

        // marginTop holds the corner radius and defaultFontSize holds the border width, as set by
        // applyStyle4 and reloadImages.
        painter.drawFrame(area, imgColor, borderColor, this.marginTop, this.defaultFontSize, this.drawBorder,
                -1.0);

        // The area is shrunk by the border inset plus one pixel, so the inner fills sit inside the
        // frame. onDraw passes menuOffset itself as the area.
        area.inflate(-AppUtils.getBorderInset(this.defaultFontSize) - 1);

        // This must run before any fill, because it sets imageRect, clearRect and textRect from
        // the shrunk area.
        this.layoutRects(area);
        // draw image
        if (this.percent != 100) {
            this.paintStyle = Painter.ROUND_LEFT;
        } else {
            this.paintStyle = Painter.ROUND_RIGHT;
        }
        if (this.disabled || this.hidden) {
            painter.fillRoundRect(this.imageRect, this.marginTop, 0, imgColor, this.paintStyle, Paint.Style.FILL);
        } else {
            painter.fillRoundRect(this.imageRect, this.marginTop, 0, this.fillColor, this.paintStyle, Paint.Style.FILL);
        }

        // The pressed overlay is drawn while needsRefresh is true, and the normal clear overlay
        // otherwise.
        if (this.needsRefresh()) {
            if (this.clearClickOverlay.drawable != null) {
                painter.drawDrawable(this.clearClickOverlay.drawable, painter.getCanvas(), this.imageRect, this);
            }
        } else if (this.clearOverlay.drawable != null) {
            painter.drawDrawable(this.clearOverlay.drawable, painter.getCanvas(), this.imageRect, this);
        }

        if (this.iconOverlay.drawable != null) {
            new Rect2(this.imageRect);
            // The icon is drawn as an iconSize square centred in the icon area, not stretched
            // across it.
            Rect2 iconOverlayRect = AppUtils.centerRect(this.imageRect, iconSize, iconSize);
            painter.drawDrawable(this.iconOverlay.drawable, painter.getCanvas(), iconOverlayRect, this);
        }

        // With the icon on the left, the text area starts right after the icon and loses
        // defaultFontSize of width. Its right corners are rounded.
        if (this.percent != 100) {
            this.paintStyle = Painter.ROUND_RIGHT;
            this.textRect.x = this.imageRect.x + this.imageRect.width;
            this.textRect.width = this.textRect.width - this.defaultFontSize;
        } else {
            this.paintStyle = Painter.ROUND_LEFT;
        }
        // Fills the text background in the frame's fill colour, or in focusColor while disabled or
        // hidden.
        painter.fillRoundRect(this.textRect, this.marginTop, 0, imgColor, this.paintStyle, Paint.Style.FILL);
    }

    /**
     * Lays out the three rectangles. Take area x 0 and width 300, iconPadding 40, PARTIAL_PERCENT
     * 8 and TOP_PERCENT 20 at unit scale. With percent 100, the icon starts at 260 and the clear
     * button at 300-8-20-40 = 232. With any other percent, the icon stays at 0 and the clear
     * button starts at 272, 8 from the right edge.
     */
    private void layoutRects(Rect2 area) {
        this.clearRect.copyFrom(area);
        this.imageRect.copyFrom(area);

        if (this.percent == 100) {
            this.imageRect.x += area.width - this.iconPadding;
            this.clearRect.x += area.width - PARTIAL_PERCENT - TOP_PERCENT - this.iconPadding;
        } else {
            this.clearRect.x += area.width - PARTIAL_PERCENT - TOP_PERCENT;
        }
        if (this.hasClear) {
            this.clearRect.width = TOP_PERCENT;
            this.clearRect.height = TOP_PERCENT;
            // Centres the clear button vertically; an area 48 high moves it down by 14.
            this.clearRect.y += (area.height - TOP_PERCENT) / 2;
        } else {
            // Without a clear button its rect has zero size, so it takes no width from the text
            // area.
            this.clearRect.width = 0;
            this.clearRect.height = 0;
        }

        this.imageRect.width = this.iconPadding;
        this.textRect.copyFrom(this.menuOffset);
        if (this.percent == 0 && this.hasClear) {
            // With the icon at percent 0 and a clear button, x becomes TOP_PERCENT +
            // PARTIAL_PERCENT itself and is not added to the area's x.
            this.textRect.x = TOP_PERCENT + PARTIAL_PERCENT;
        }
        // Continuing the example with a clear button, the text width is 300-40-20 = 240, and the
        // step below takes off 8 more, giving 232.
        this.textRect.width = this.menuOffset.width - this.imageRect.width - this.clearRect.width;

        if (this.hasClear) {
            this.textRect.width -= PARTIAL_PERCENT;
        }
    }

    /**
     * Theme colours are set first as defaults. A view node found by view id, the document's app id
     * and attribute 203 then overrides each value, with the current value as the default argument.
     */
    private void applyStyle4() {
        this.frameBorderColor = ThemeManager.colorPaleGray;
        this.frameBackgroundColor = ThemeManager.colorWhite;
        this.fillColor = ThemeManager.colorLightGray;
        this.baseLine = ThemeManager.colorDarkGray;
        this.focusColor = ThemeManager.colorGray;
        this.fillWidth = ThemeManager.colorInactive;
        this.scaledSize = AppUtils.scaledFontSize(1.0, isFormMode());

        HtmlPage document = this.getDocument();
        int viewType = ViewManager.getInstance().getViewId(this);
        String viewName = this.getAttrs().getString(203, "");
        ViewNode viewNode = ViewManager.getInstance().findNode(viewType, document.appId, viewName);
        if (viewNode != null) {
            this.elementBox.left = viewNode.attributes.getPaddingLeft(this.elementBox.left);
            this.elementBox.top = viewNode.attributes.getPaddingTop(this.elementBox.top);
            this.elementBox.right = viewNode.attributes.getPaddingRight(this.elementBox.right);
            this.elementBox.bottom = viewNode.attributes.getPaddingBottom(this.elementBox.bottom);

            this.baseLine = viewNode.attributes.getTextColor(this.baseLine, false);
            this.scaledSize = viewNode.attributes.getFontSize(
                    AppUtils.scaledFontSize(1.0, this.isFormMode()), this.isFormMode());
            this.frameBorderColor = viewNode.attributes.getBorderColor(this.frameBorderColor, false);
            this.frameBackgroundColor = viewNode.attributes.getBackgroundColor(this.frameBackgroundColor, true);
            // The corner radius falls back to 4 scaled units when the view node gives none.
            this.marginTop = viewNode.attributes.getBorderRadius(AppUtils.scaleSize(4));
            this.fillColor = viewNode.attributes.getFillColor(this.fillColor, true);

            this.percent = viewNode.attributes.getPercent(this.percent);
            this.fillWidth = viewNode.attributes.getHintColor(this.fillWidth, false);
            this.defaultFontSize = viewNode.attributes.getBorderWidth(this.defaultFontSize);
            this.iconUrl = viewNode.attributes.getIconImage();
            // The three IconState objects are created only when a view node is found; otherwise
            // reloadImages creates them on the first draw.
            this.iconOverlay = new IconState();
            AppUtils.loadIcon(this.iconUrl, this.iconOverlay, this, SystemImage.SYSTEM_ICON_DECODE);
            this.overlayUrl = viewNode.attributes.getOverlayImage();
            this.clearOverlay = new IconState();
            AppUtils.loadIcon(this.overlayUrl, this.clearOverlay, this, SystemImage.SYSTEM_COMMON_OVERLAY);
            this.overlayClickUrl = viewNode.attributes.getOverlayClickImage();
            this.clearClickOverlay = new IconState();
            AppUtils.loadIcon(this.overlayClickUrl, this.clearClickOverlay, this,
                    SystemImage.SYSTEM_COMMON_OVERLAY_CLICK);
        }
    }

    /**
     * Reloads colours and images from the style sheet.
     */
    private void reloadImages() {
        // Runs once, from the first onDraw. Each style sheet getter receives the current field as
        // its default argument, so it applies on top of the values from applyStyle4.
        this.marginTop = this.styleSheet.getBorderRadius(AppUtils.scaleSize(4));
        this.frameBorderColor = this.styleSheet.getBorderColor(this.frameBorderColor, false);
        this.frameBackgroundColor = this.styleSheet.getBackgroundColor(this.frameBackgroundColor, true);
        this.fillColor = this.styleSheet.getFillColor(this.fillColor, true);
        this.fillWidth = this.styleSheet.getHintColor(this.fillWidth, false);
        this.baseLine = this.styleSheet.getTextColor(this.baseLine, false);
        this.defaultFontSize = this.styleSheet.getBorderWidth(this.defaultFontSize);
        this.percent = this.styleSheet.getPercent(this.percent);

        SystemImageCache cache = GaeaMain.screenHolder;
        this.iconUrl = this.styleSheet.getIconImage();
        if (this.iconOverlay == null) {
            this.iconOverlay = new IconState();
        }
        AppUtils.loadIcon(this.iconUrl, this.iconOverlay, this, SystemImage.SYSTEM_ICON_DECODE);
        // After loadIcon, the drawable is taken from the system image cache for a system path, or
        // from the custom cache for any other path. When isNone is set, the drawable is left as it
        // was.
        if (this.iconOverlay.isSystem) {
            this.iconOverlay.drawable = cache.getSystemImage(this.iconOverlay.systemPath, HtmlPage.getGlobalCounter());
        } else if (!this.iconOverlay.isNone) {
            this.iconOverlay.drawable = cache.getCustomImage2(this.iconOverlay.path, HtmlPage.getGlobalCounter());
        }
        this.overlayUrl = this.styleSheet.getOverlayImage();
        if (this.clearOverlay == null) {
            this.clearOverlay = new IconState();
        }
        AppUtils.loadIcon(this.overlayUrl, this.clearOverlay, this, SystemImage.SYSTEM_COMMON_OVERLAY);
        if (this.clearOverlay.isSystem) {
            this.clearOverlay.drawable = cache.getSystemImage(this.clearOverlay.systemPath, HtmlPage.getGlobalCounter());
        } else if (!this.clearOverlay.isNone) {
            this.clearOverlay.drawable = cache.getCustomImage2(this.clearOverlay.path, HtmlPage.getGlobalCounter());
        }

        this.overlayClickUrl = this.styleSheet.getOverlayClickImage();
        if (this.clearClickOverlay == null) {
            this.clearClickOverlay = new IconState();
        }
        AppUtils.loadIcon(this.overlayClickUrl, this.clearClickOverlay, this, SystemImage.SYSTEM_COMMON_OVERLAY_CLICK);
        if (this.clearClickOverlay.isSystem) {
            this.clearClickOverlay.drawable = cache.getSystemImage(this.clearClickOverlay.systemPath,
                    HtmlPage.getGlobalCounter());
        } else if (!this.clearClickOverlay.isNone) {
            this.clearClickOverlay.drawable = cache.getCustomImage2(this.clearClickOverlay.path,
                    HtmlPage.getGlobalCounter());
        }
    }

    @Override
    public int resolveIntValue(int sizeType, Context surface) {
        int size = 0;
        // Type 0 returns fixedHeight and type 1 returns leftOffset, both set in onLayout; any
        // other type gives 0.
        switch (sizeType) {
            case 0:
                size = this.fixedHeight;
                break;
            case 1:
                size = this.leftOffset;
                break;
            default:
                break;
        }
        return size;
    }

    @Override
    public void onLayout(int left, int top, int right, int bottom, Context surface) {
        this.scaledSize = this.styleSheet.getFontSize(this.scaledSize, isFormMode());
        // The style sheet's font style and weight are combined bit by bit, with 8 passed as the
        // default weight.
        int font = this.styleSheet.getFontStyle() | this.styleSheet.getFontWeight(8);
        this.font = ThemeManager.instance.obtainFontSpec(font, this.scaledSize);

        // fixedHeight takes the full screen width.
        this.fixedHeight = AppUtils.getScreenWidth();
        // The height is one text line per lineCount plus the left and right paddings, the same
        // pair that drawText takes off the height. A text height of 20, two lines and paddings of
        // 12 and 12 give 64.
        this.leftOffset = AppUtils.getTextHeight(this.font) * this.lineCount + this.elementBox.left
                + this.elementBox.right;
    }

    @Override
    public void onDraw(Painter painter, Rect2 boundingRect, Context surface,
                     SettingsHolder settings) {
        // menuOffset keeps the bounds for the touch handlers, which add its x and y to touch
        // coordinates.
        this.menuOffset.copyFrom(boundingRect);
        // focusable serves as a one-time flag, so the style sheet is applied on the first draw
        // only.
        if (!this.focusable) {
            this.reloadImages();
            this.focusable = true;
        }
        // The clear button shows only when clearing is allowed and there is text to clear.
        if (this.clearable && this.value != null && this.value.length() > 0) {
            this.hasClear = true;
        } else {
            this.hasClear = false;
        }

        drawIcon(painter, this.menuOffset);

        // While the popup editor is open, textDrawn is true and the value is not painted under it.
        if (!this.textDrawn) {
            drawText(painter);
        }
        if (this.hasClear) {// The clear button icon drawing
            // Both clear images are looked up by resource name from the surface's resources, with
            // the pressed variant chosen by clearPressed.
            if (this.clearPressed) {
                painter.drawDrawable(
                        surface.getResources()
                                .getDrawable(
                                        AppUtils.getResourceId(surface,
                                                "R.drawable.exmobi_clear_click")),
                        painter.getCanvas(), this.clearRect, this);
            } else {
                painter.drawDrawable(
                        surface.getResources()
                                .getDrawable(
                                        AppUtils.getResourceId(surface,
                                                "R.drawable.exmobi_clear")),
                        painter.getCanvas(), this.clearRect, this);
            }
        }

    }

    @Override
    public void attachToParent(ViewElement node, Context surface) {
        super.attachToParent(node, surface);

        AttributeMap atts = this.getAttrs();
        // The attributes are read after super.attachToParent.
        this.clearable = atts.getBoolean(776, false);
        this.validateRules = atts.getString(667, "");
        this.postAction = atts.getString(668, "");

        this.mode = atts.getString(268, "still");
        this.name = atts.getString(200, "");
        this.groupKey = atts.getString(228, "");

        this.quality = atts.getString(615, "2");

        this.scanEnabled = atts.getBoolean(558, false);

        this.disabled = atts.getBoolean(222, false);
        this.hidden = atts.getBoolean(215, false);

        // The initial value is trimmed, as setText and onEvent also trim.
        this.value = atts.getString(201, "").trim();

        this.sourceText = atts.getString(198, "");
        this.drawBorder = atts.getBoolean(194, false);
        this.scrolling = atts.getBoolean(767, false);

        this.lineCount = atts.getInt(264, 1);
        // A line count of zero or below becomes 1; for example, 0 gives 1.
        if (this.lineCount < 1) {
            this.lineCount = 1;
        }
        // Normalises the mode and quality read above and writes them back to their attributes.
        this.setMode(mode);
        this.setQuality(quality);

    }

    /**
     * Sets the scan quality; values other than 1 or 2 become 2.
     *
     * @param newQuality the quality
     */
    public void setQuality(String newQuality) {
        // Any value other than "1" or "2", null included, becomes "2".
        if (!"1".equalsIgnoreCase(newQuality) && !"2".equalsIgnoreCase(newQuality)) {
            quality = "2";
        } else {
            quality = newQuality;
        }
        // Writes back the normalised value, so attribute 615 never holds anything else after this
        // call.
        getAttrs().put(Integer.valueOf(615), quality);
    }

    /**
     * Sets the text value.
     *
     * @param text the new text
     */
    @Override
    public void setText(String text, Object txtColor, int alpha) {
        // text must not be null. textDrawn is reset so the new value is painted again after a
        // popup edit.
        this.value = text.trim();
        this.getAttrs().put(Integer.valueOf(201), this.value);
        this.textDrawn = false;
    }

    public void setDisabled2(boolean disabled) {
        // Sets hidden, not disabled, and stores it under attribute 215.
        this.hidden = disabled;
        this.getAttrs().put(Integer.valueOf(215), Boolean.valueOf(this.hidden));
    }

    /**
     * Returns false when validation passes and the post action is flushed; otherwise returns true.
     * When validation fails, the current value is put into the form values under a non-empty name
     * attribute.
     */
    @Override
    public boolean acceptHeaders(HeaderMap tree) {
        boolean result = true;
        AttributeMap attrs = this.getAttrs();
        // The check reads attribute 222 rather than the disabled field. When the attribute is
        // true, the result is true and nothing is put into the map.
        boolean disabledValue = attrs.getBoolean(222, false);
        if (!disabledValue) {// disabled validation
            String linkUrl = attrs.getString(200, "");
            if (this.validateInput()) {
                this.flushPostAction();
                if (!this.disabled && !this.hidden) {
                    // If validation passes, enabled and shown controls are made touchable. A
                    // ViewUpdateMessage is dispatched first when the control is not visible.
                    if (!this.visible) {
                        HtmlPage htmlnode = getDocument();
                        ViewUpdateMessage view_msg = new ViewUpdateMessage();
                        view_msg.depth = 0;
                        view_msg.viewRef = this;
                        view_msg.htmlNode = htmlnode;
                        EventDispatcher.getInstance().dispatch(0, view_msg, GaeaMain.getAppContext());
                    }
                    setTouchable(true);
                }
                result = false;
            } else if (linkUrl.length() > 0) {
                // Attribute 200, the name read in attachToParent, is the key; an empty name adds
                // nothing.
                tree.put(linkUrl, this.value);
            }
        }
        return result;
    }

    /**
     * Records which area was hit: clear, icon or text. The action runs later in onClickReleased. The
     * clear target is widened by PARTIAL_PERCENT*2 and the full control height.
     */
    @Override
    public boolean onCanvasUpdate(CanvasUpdateMessage msg) {
        // Reset on every press, so a press outside all three areas leaves NOCLICK and the release
        // does nothing.
        this.clickArea = ImageClickArea.NOCLICK;
        if (!this.isInTopLevelNavigation() && !this.isOutOfBounds(msg.x, msg.y) && !this.disabled && !this.hidden) {
            markTouchTime();
            // Adds the control's origin so that touches are compared in the same space the
            // rectangles were laid out in.
            int x = this.menuOffset.x + msg.x;
            int y = this.menuOffset.y + msg.y;
            msg.canvas.targetView = this;
            // Tests run in order, so the widened clear target wins over the icon, and the icon
            // wins over the text.
            if (this.hasClear && this.clearRect.containsWithMargin(x, y, PARTIAL_PERCENT * 2, this.menuOffset.height)) {
                this.clickArea = ImageClickArea.DELETEIMGRECT;
            } else if (this.imageRect.contains(x, y)) {
                this.clickArea = ImageClickArea.LEFTIMGRECT;
            } else if (this.scanEnabled && this.textRect.contains(x, y)) {
                this.clickArea = ImageClickArea.RIGHTTEXTRECT;
            }
        }
        return true;
    }

    @Override
    public boolean onCanvas(CanvasMessage msg) {
        if (!this.disabled && !this.hidden) {
            // For this message, width and height carry the touch position.
            int x = this.menuOffset.x + msg.width;

            int y = this.menuOffset.y + msg.height;
            msg.shape.touchedView = this;
            // A press on the clear rect only marks it as pressed; clearing happens in
            // onClickReleased.
            if (this.clearRect.contains(x, y)) {
                this.clearPressed = true;
                this.focusFlag = true;
                this.notifyPageChange();
            } else {
                if (this.imageRect.contains(x, y)) {

                    this.focusFlag = true;
                    this.active = true;
                    this.markTouchTime();
                    this.notifyPageChange();
                } else if (this.textRect.contains(x, y)) {

                    this.active = false;
                    this.hideKeyboard();
                    this.notifyPageChange();
                }
                // Runs for the icon, the text and a press on neither, but not for a press on the
                // clear button.
                this.setTouchable(true);
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean onIndex(IndexMessage2 msg, Context surface) {
        boolean handled = false;
        // Only counts 19 to 23 are handled. For 23, the icon opens the scanner and the text opens
        // the popup, and false is still returned.
        if (msg.count != 20 && msg.count != 22
                && msg.count != 19 && msg.count != 21) {
            if (msg.count == 23) {
                if (this.active) {
                    this.openScanner();
                } else {
                    this.showPopup();
                }
            }
        } else if (msg.count == 22 && !this.active) {
            this.active = true;
            handled = true;
        } else if (msg.count == 21 && this.active) {
            this.active = false;
            handled = true;
        } else {
            this.openPage(msg.count, surface);
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onEvent(BaseEvent evento) {
        // Get the message results after the decoding code scanning
        if (!this.scanEnabled) {
            return false;
        }
        switch (evento.getEventType()) {
            case 11:
                // Event type 11 carries the scanned text in NameMessage2.name; it is trimmed and
                // stored like setText does.
                this.value = ((NameMessage2) evento).name.trim();
                this.getAttrs().put(Integer.valueOf(201), this.value);
                this.textDrawn = false;
                this.notifyPageChange();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onAttach(){
        // A null title becomes an empty string, so value is never null after attach.
        if(this.titleText==null){
            this.titleText = "";
        }
        this.value = this.titleText;
        this.getAttrs().put(Integer.valueOf(201), this.value);
        notifyPageChange();
    }

    /**
     * Sets the scan mode; values other than still or video become still.
     *
     * @param newMode the mode, still or video
     */
    public void setMode(String newMode) {
        // Any value other than still or video, null included, becomes still.
        if (!"still".equalsIgnoreCase(newMode) && !"video".equalsIgnoreCase(newMode)) {
            mode = "still";
        } else {
            mode = newMode;
        }
        getAttrs().put(Integer.valueOf(268), mode);
    }

    /**
     * Sets whether the text can be edited in a popup.
     *
     * @param enabled whether editing is enabled
     */
    public void setScanEnabled(boolean enabled) {
        this.scanEnabled = enabled;
        this.getAttrs().put(Integer.valueOf(558), Boolean.valueOf(this.scanEnabled));
    }

    public void setContent(String content) {
        // Null becomes an empty string. Unlike setText and onEvent, the content is not trimmed.
        if (content == null) {
            this.value = "";
        } else {
            this.value = content;
        }
        this.getAttrs().put(Integer.valueOf(201), this.value);
        notifyPageChange();
    }

    @Override
    public boolean setTouchable(boolean touchable) {
        super.setTouchable(touchable);
        // Losing touch pauses the page's current component and lets the text be drawn again.
        if (!touchable) {
            GaeaMain.getInstance().pauseComponent(this.getDocument());
            this.textDrawn = false;
        }
        return true;
    }

    @Override
    public boolean onClickReleased() {
        // The pressed state is cleared before acting, so the clear button is redrawn unpressed.
        this.focusFlag = false;
        this.clearPressed = false;
        this.markTouchTime();
        // Acts on the area recorded by the press in onCanvasUpdate.
        if (this.clickArea == ImageClickArea.DELETEIMGRECT) {
            this.setContent("");
        } else if (this.clickArea == ImageClickArea.LEFTIMGRECT) {
            this.openScanner();
        } else if (this.clickArea == ImageClickArea.RIGHTTEXTRECT) {
            showPopup();
        }
        return false;
    }

    @Override
    public void onText(final String text) {
        // Text handed back to the control, such as from the popup editor, goes through setContent,
        // which stores the value and repaints.
        this.setContent(text);
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    /**
     * requestCode serves as the ScannerctrlId extra too, so the result can
     * be matched back to this control. The app context must be an Activity.
     */
    public void openScanner() {
        if (!this.disabled && !this.hidden) {
            try {
                Intent openCameraIntent = new Intent(GaeaMain.appContext,
                        CaptureActivity.class);
                // requestCode is sent both as the extra and as the activity request code. Any
                // exception, including a failed cast of the app context, is caught and nothing
                // happens.
                openCameraIntent.putExtra("ScannerctrlId", this.requestCode);
                Activity activity = (Activity) GaeaMain.getAppContext();
                activity.startActivityForResult(openCameraIntent,
                        this.requestCode);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public int getViewType() {
        return 102;
    }

    @Override
    public String getTagName() {
        return "decode";
    }

    @Override
    public String getDescription() {
        return getContent();
    }

    @Override
    public void onCleanup() {
        super.onCleanup();
    }

    @Override
    public void release() {
        super.release();

        // Each icon state is released and set to null; the three rects are dropped after it.
        if (this.clearClickOverlay != null) {
            this.clearClickOverlay.release();
            this.clearClickOverlay = null;
        }
        if (this.clearOverlay != null) {
            this.clearOverlay.release();
            this.clearOverlay = null;
        }
        if (this.iconOverlay != null) {
            this.iconOverlay.release();
            this.iconOverlay = null;
        }
        this.textRect = null;
        this.imageRect = null;
        this.menuOffset = null;
    }

    public void showPopup() {
        if (!this.disabled && !this.hidden) {
            // The editor takes the text area's width, 1 dp more height, and sits 3 dp higher. A
            // textRect of (28, 10, 200, 30) gives (28, 10 minus 3 dp, 200, 30 plus 1 dp).
            int devH = this.textRect.width;
            int devV = this.textRect.height + AppUtils.dp(1);
            int dstX = this.textRect.x;
            int dstY = this.textRect.y - AppUtils.dp(3);
            Rect2 newRect = new Rect2(dstX, dstY, devH, devV);
            WebViewState state = new WebViewState();

            state.name = this.value;
            state.rect.copyFrom(newRect);

            // A single line sets visible; for more lines it is cleared and index carries the line
            // count.
            if (this.lineCount == 1) {
                state.visible = true;
            } else {
                state.visible = false;
                state.index = this.lineCount;
            }
            state.closed = false;
            state.type = 65536;
            // The text colour is passed in style and the font spec in bounds.
            state.style = this.baseLine;
            state.bounds = this.font;

            GaeaMain.getInstance().setCurrentComponent(this, state,
                    this.getDocument());
            // textDrawn stays true until setText, a scan result or a loss of touch resets it.
            this.textDrawn = true;
            this.notifyPageChange();
        }
    }

    public String getContent() {
        return value;
    }

    public boolean isScanEnabled() {
        return scanEnabled;
    }
}
