/*
 * Draws a one-row or multi-row text field with a square button, and starts a print-style share
 * from the button or an inline text editor from the field. Colors, paddings and icons are first
 * taken from a ViewManager style node in the constructor, then overridden from the style sheet on
 * the first draw. attachToParent reads and normalizes the attributes, and the value is written
 * back to attribute 201 whenever it changes. Touch-down and the D-pad set expanded, which decides
 * whether the button or field action runs. Draw keeps menuOffset, the two regions and
 * contentOffset current, and the hit tests and startCapture read them, so a draw must precede
 * input.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;
import android.view.KeyEvent;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.bluetooth.BluetoothPrintState;
import com.welmerex.gaea.client.config.ActiveWindow;
import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.BaseEvent;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.IndexMessage2;
import com.welmerex.gaea.client.core.event.Margins;
import com.welmerex.gaea.client.core.event.NameMessage2;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.core.event.ViewState;
import com.welmerex.gaea.client.core.event.WebViewState;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.ViewNode;

import java.util.HashMap;

public class ShareableInputView extends ViewElement implements ActiveWindow {
    /**
     * Static, so it switches every instance at once: true makes shareContent use launchSimple with
     * only the value; false uses launch with the capture mode.
     */
    public static boolean simpleShareMode = false;
    private int normalColor;
    private int focusColor;
    private int pressedColor;
    private int textColor7;
    private int hintColor;
    private boolean readOnly = false;
    /**
     * True selects the button (share) and false the text field (capture). Touch-down, the left and
     * right keys and the center key all follow this flag.
     */
    public boolean expanded;
    /**
     * Set by startCapture and cleared by setText. While it and selectedFlag are both true, onDraw
     * skips drawing the text, so the inline editor shows alone.
     */
    private boolean shareStarted = false;
    /**
     * Held only until attachToParent; setCaptureMode keeps just "still" or "video", so this default is
     * itself replaced with "still".
     */
    private String captureMode = "1";
    /**
     * Normalized by setSourceType to "1" or "2"; anything else becomes "2".
     */
    private String sourceType = "2";
    /**
     * Clamped to at least 1 in attachToParent. 1 means single-line text and a visible editor; more
     * means multi-line text and a hidden editor state carrying the row count.
     */
    private int rowCount = 1;
    private int scale;

    private String overlayUrl;
    private String clickOverlayUrl;

    private IconState overlayIcon;
    private IconState overlayClickIcon;
    private IconState printerIcon;

    private String title;
    private boolean hasBorder;
    /**
     * Button region, recomputed on each draw by layoutRegions and used for hit tests, the button
     * fill and the icons.
     */
    private Rect2 primaryRegion;
    /**
     * Text region: the drawn area minus the button width. It is the base of contentOffset and is
     * hit-tested for capture.
     */
    private Rect2 secondaryRegion;

    private static final int iconSize = AppUtils.dp(24);
    private int btnWidth;
    /**
     * 100 puts the button at the right edge with a centered fill; any other value puts it at the
     * left and shifts the text region after it.
     */
    private int widthPercent;

    private String iconUrl;

    public ShareableInputView(HtmlElement element) {
        super(element);
        this.value = "";
        this.flags |= 1;
        expanded = true;
        hasBorder = false;

        menuOffset = new Rect2();
        primaryRegion = new Rect2();
        secondaryRegion = new Rect2();

        // In this class the box's left and right values pad vertically (height, text top) and its
        // bottom and top values pad horizontally.
        elementBox = new Margins(12, 8, 12, 8);

        btnWidth = AppUtils.dp(44);
        widthPercent = 100;


        // Runs during construction, before attachToParent, so it sees only the attributes the element
        // carries at this point.
        applyStyle7();
    }

    /**
     * Index 0 gives the width and index 1 the height, both computed in onLayout; any other index
     * gives 0.
     */
    @Override
    public int resolveIntValue(int index, Context ui) {
        switch (index) {
            case 0:
                return leftOffset;
            case 1:
                return fixedHeight;
            default:
                return 0;
        }
    }

    @Override
    public void onLayout(int x, int y, int width, int height, Context context) {
        leftOffset = AppUtils.getScreenWidth();
        fixedHeight = AppUtils.getTextHeight(font) * rowCount + elementBox.left + elementBox.right;

    }

    /**
     * rect2 is menuOffset when called from onDraw, so the inflate below shrinks menuOffset itself,
     * and layoutRegions then copies that shrunk rect into the text region.
     */
    public void drawContent(Painter painter, Rect2 rect2) {

        int textColor = this.textColor7;
        int fillColor = normalColor;
        if (selectedFlag) {
            fillColor = pressedColor;
        }
        // Disabled or hidden uses focusColor for both the frame line and the fill. It also sets
        // baseLine to silver, which stays on the field and colors the text drawn later.
        if (disabled || hidden) {
            int temp = focusColor;
            textColor = temp;
            fillColor = temp;
            baseLine = ThemeManager.colorSilver;
        }

        painter.drawFrame(rect2, textColor, fillColor, marginTop, defaultFontSize, hasBorder, -1d);
        rect2.inflate(-defaultFontSize);
        layoutRegions(rect2);
        int gravity;
        if (widthPercent != 100) //left
        {
            gravity = Painter.ALIGN_LEFT;
        }
        else                    //center
        {
            gravity = Painter.ALIGN_CENTER;
        }
        // Read-only fields get no button fill; otherwise the fill uses the hint color, or the
        // dimmed text color when disabled or hidden.
        if (!readOnly ) {
            if(disabled || hidden){
                painter.drawRect(primaryRegion, marginTop, 0, textColor, gravity, Paint.Style.FILL);

            } else{
                painter.drawRect(primaryRegion, marginTop, 0, hintColor, gravity, Paint.Style.FILL);
            }
        }
        // With the button at the left, the text region starts right after it and is narrowed by
        // defaultFontSize.
        if (widthPercent != 100)
        {
            int alignment = Painter.ALIGN_CENTER;
            secondaryRegion.x = primaryRegion.x + primaryRegion.width;
            secondaryRegion.width = secondaryRegion.width - defaultFontSize;
        }
        else
        {
            int alignment = Painter.ALIGN_LEFT;
        }
        int textGravity;
        if (widthPercent != 100)
        {
            textGravity = Painter.ALIGN_CENTER;
            secondaryRegion.x = primaryRegion.x + primaryRegion.width;
            secondaryRegion.width = secondaryRegion.width - defaultFontSize;
        }
        else
        {
            textGravity = Painter.ALIGN_LEFT;
        }
        // The text region is filled last, over the frame, in the same color as the frame line.
        painter.drawRect(secondaryRegion, marginTop, 0, textColor, textGravity, Paint.Style.FILL);
    }


    @Override
    public void onDraw(Painter painter, Rect2 region, Context context, SettingsHolder settings)
    {
        // Copying keeps the caller's rect untouched while drawContent inflates this one.
        menuOffset.copyFrom(region);

        // focusable works as a once-only latch here: the first draw loads style-sheet colors and
        // icons, and later draws skip it.
        if (!focusable){
            loadIcons();
            focusable = true;
        }

        drawContent(painter, menuOffset);

        if (!this.readOnly) {

            // draw overlay
            if (needsRefresh()) {
                if(overlayClickIcon!=null){
                    painter.drawDrawable(overlayClickIcon.drawable, painter.getCanvas(), primaryRegion,
                            this);
                }
            } else {
                // overlayIcon is never null here because loadIcons, which runs on the first draw,
                // creates it; overlayClickIcon is still null-checked.
                if (overlayIcon.drawable != null) {
                    painter.drawDrawable(overlayIcon.drawable, painter.getCanvas(), primaryRegion,
                            this);
                }
            }

            if (printerIcon.drawable != null) {
                Rect2 iconRegion = new Rect2(primaryRegion);
                // The printer icon is an iconSize square centered in the button region, whatever
                // the button's width.
                Rect2 iconRect = AppUtils.centerRect(primaryRegion, iconSize, iconSize);


                painter.drawDrawable(printerIcon.drawable, painter.getCanvas(), iconRect, this);
            }
        }

        // Text is drawn unless the field is both selected and in capture, when the editor covers
        // it.
        if (selectedFlag && shareStarted) {

        }
        else {
            // contentOffset is a fresh copy of the text region, inset by the box values and raised
            // by 2dp. startCapture later places the editor on it.
            contentOffset = new Rect2(secondaryRegion);
            contentOffset.x += elementBox.bottom;
            contentOffset.width -= (elementBox.bottom + elementBox.top);
            contentOffset.y += elementBox.left - AppUtils.dp(2);
            contentOffset.height -= (elementBox.left + elementBox.right);

            if (rowCount == 1)
                painter.drawText(value, baseLine, contentOffset, 0, 50, font,
                        -1);
            else
                painter.drawText(value, baseLine, contentOffset, 0, 0, font,
                        -1, null);
        }

    }

    /**
     * Each attribute is read after the parent attach, so the element's final attributes win over
     * construction-time defaults.
     */
    @Override
    public void attachToParent(ViewElement parent, Context ui) {

        super.attachToParent(parent, ui);
        AttributeMap attributes = getAttrs();
        title = attributes.getString(204, "").trim();
        captureMode = attributes.getString(268, "1");
        name = attributes.getString(200, "");
        readOnly = attributes.getBoolean(636, false);
        groupKey = attributes.getString(228, "");
        sourceType = attributes.getString(615, "2");

        disabled = attributes.getBoolean(222, false);
        hidden = attributes.getBoolean(215, false);
        // The trimmed value is also kept as titleText, which onAttach copies back into value.
        value = attributes.getString(201, "").trim();
        titleText = value;
        hasBorder = attributes.getBoolean(194, false);
        sourceText = attributes.getString(198, "");
        rowCount = attributes.getInt(264, 1);
        if (rowCount < 1)
            rowCount = 1;

        // The font combines the style's font-style and weight flags with the scale chosen in
        // applyStyle7.
        font = new TextSize(styleSheet.getFontStyle()|styleSheet.getFontWeight(8), scale);
        setCaptureMode(captureMode);
        setSourceType(sourceType);
    }

    /**
     * Writes the result back into attribute 615 so the map and the field agree, e.g. "3" or null
     * becomes "2".
     */
    public void setSourceType(String sourceType) {
        AttributeMap attributes = getAttrs();
        if (sourceType != null && sourceType.length() > 0) {
            if (sourceType.equalsIgnoreCase("2")
                    || sourceType
                    .equalsIgnoreCase("1")) {

            } else {
                sourceType = "2";
            }
        } else {
            sourceType = "2";
        }
        this.sourceType = sourceType;
        attributes.put(Integer.valueOf(615), this.sourceType);
    }


    /**
     * text must be non-null because it is trimmed. Clearing shareStarted and selectedFlag makes
     * the next draw show the new text.
     */
    @Override
    public void setText(String text, Object obj, int needUpdateTimer) {
        this.value = text;
        AttributeMap attributes = getAttrs();
        this.value = this.value.trim();
        attributes.put(Integer.valueOf(201), this.value);
        shareStarted = false;
        selectedFlag = false;

    }

    /**
     * Only hidden changes. The attribute is stored as the integer 1 or 0, while attachToParent
     * reads it with getBoolean.
     */
    public void setLocked(boolean isLocked) {
        this.hidden = (isLocked);
        AttributeMap attributes = getAttrs();
        int lockedValue = isLocked ? 1 : 0;
        attributes.put(Integer.valueOf(215), Integer.valueOf(lockedValue));

    }

    /**
     * Adds name to value unless attribute 222 (read as disabled) is true or the name is empty, and
     * always reports success.
     */
    @Override
    public boolean acceptHeaders(HeaderMap values) {
        AttributeMap attributes = getAttrs();
        if (!attributes.getBoolean(222, false)) {
            String fieldName = attributes.getString(200, "");
            if (fieldName.length() > 0) {
                values.add(fieldName, value);
            }
        }
        return true;
    }

    /**
     * Touch-up. Nothing happens when the field is in top-level navigation, the point is out of
     * bounds, or it is disabled or hidden; the event is still consumed.
     */
    @Override
    public boolean onCanvasUpdate(CanvasUpdateMessage msg) {
        focusFlag = false;
        if (this.isInTopLevelNavigation() || this.isOutOfBounds(msg.x, msg.y) || disabled || hidden) {
            return true;
        }
        handleTouchEnd();

        // Hit tests add menuOffset's origin to the message coordinates before checking the
        // regions. The button shares; the text region starts the inline editor.
        int x = msg.x + menuOffset.x;
        int y = msg.y + menuOffset.y;
        if (primaryRegion.contains(x, y)) {
            shareContent();
            notifyPageChange();
        }
        else if (secondaryRegion.contains(x, y)) {
            startCapture();
        }


        return true;
    }

    /**
     * Touch-down reads the point from the message's width and height fields, and records which
     * region was pressed in expanded.
     */
    @Override
    public boolean onCanvas(CanvasMessage msg) {

        if (disabled || hidden)
            return true;
        focusFlag = true;

        int x = msg.width + menuOffset.x;
        int y = msg.height + menuOffset.y;
        if (primaryRegion.contains(x, y)) {
            markTouchTime();

            this.expanded = true;
            focusFlag = true;
        }
        else if (secondaryRegion.contains(x, y)) {
            markTouchTime();
            expanded = false;
            notifyPageChange();
        }
        setTouchable(true);
        return true;
    }

    /**
     * Worked example with widthPercent 100: region x 10, width 300, btnWidth 44 gives a button at
     * x 266, width 44, and text from x 10 with width 256. A read-only field shrinks the button to
     * defaultFontSize.
     */
    private void layoutRegions(Rect2 region) {
        primaryRegion.copyFrom(region);
        if (widthPercent == 100)
            primaryRegion.x += region.width - btnWidth;
        if (!readOnly)
            primaryRegion.width = btnWidth;
        else
         primaryRegion.width = defaultFontSize;
        secondaryRegion.copyFrom(menuOffset);
        secondaryRegion.width = menuOffset.width - primaryRegion.width;
    }

    /**
     * key.count carries the key code. Right expands and left collapses when that changes the
     * state. Any other D-pad key, or a repeat, goes to openPage. Only these D-pad keys return
     * true.
     */
    @Override
    public boolean onIndex(IndexMessage2 key, Context ui) {
        boolean rlt = false;
        if (key.count == KeyEvent.KEYCODE_DPAD_UP
                || key.count == KeyEvent.KEYCODE_DPAD_DOWN
                || key.count == KeyEvent.KEYCODE_DPAD_LEFT
                || key.count == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (key.count == KeyEvent.KEYCODE_DPAD_RIGHT && !expanded) {
                expanded = true;
                rlt = true;
            }
            else if (key.count == KeyEvent.KEYCODE_DPAD_LEFT && expanded) {
                expanded = false;
                rlt = true;
            }
            else {
                openPage(key.count, ui);
                rlt = true;
            }
        }

        else if (key.count == KeyEvent.KEYCODE_DPAD_CENTER) {
            // Center runs the action of the region last selected: share when expanded, capture
            // when not. It returns false, so the key is not reported as consumed.
            if (expanded)
                shareContent();
            else
                startCapture();

        }

        return rlt;
    }

    /**
     * Only event type 11 is handled; it carries a NameMessage2 whose trimmed name replaces the
     * value. The method returns false for every event.
     */
    @Override
    public boolean onEvent(BaseEvent msg) {
        switch (msg.getEventType()) {
            case 11:
                selectedFlag = false;
                value = ((NameMessage2) msg).name.trim();
                AttributeMap attributes = getAttrs();
                attributes.put(Integer.valueOf(201), value);
                notifyPageChange();
                break;
        }
        return false;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getTagName() {
        return "printer";
    }

    /**
     * Reads attribute 203, the same key that applyStyle7 uses to look up the style node and
     * reloadWithValue overwrites.
     */
    @Override
    public String getTitle(){
        String result = "";
        AttributeMap attrMap = getAttrs();
        if(attrMap != null){
            result = attrMap.getString(203, "");
        }
        return result;
    }

    /**
     * An empty or null id is ignored. Otherwise both attribute maps are cleared, 203 is set to the
     * id, the attributes are reloaded from the element source and pushed into the style sheet, and
     * a visible, focused view state is applied.
     */
    @Override
    public void reloadWithValue(String idValue) {
        if (idValue == null || idValue.length() <= 0) {
            return;
        }

        AttributeMap attrs = getAttrs();

        if (attrs != null) {
            if (this.attrs != null) {
                this.attrs.clear();
            }

            if (styleSheet != null) {
                HashMap dyAttrs = styleSheet.attrs;
                if (dyAttrs != null) {
                    dyAttrs.clear();
                }
            }
            attrs.put(Integer.valueOf(203), idValue);
            loadAttrs(elementSource);
            styleSheet.putAll(this.attrs);
            setFocusable(false);

            ViewState viewState = new ViewState();
            viewState.visible = true;
            viewState.focused = true;
            handleViewState(viewState);
        }
    }

    /**
     * Restores value from titleText, the attribute value saved in attachToParent, using "" when
     * none was saved.
     */
    @Override
    public void onAttach() {
        if (this.titleText == null)
            this.titleText = "";
        this.value = this.titleText;
        AttributeMap attrs = getAttrs();
        attrs.put(Integer.valueOf(201), this.value);
        notifyPageChange();
    }

    /**
     * Like setSourceType, the normalized mode is written back to attribute 268, e.g. "photo" or ""
     * becomes "still".
     */
    public void setCaptureMode(String captureMode) {
        AttributeMap attributes = getAttrs();
        if (captureMode != null && captureMode.length() > 0) {
            if (captureMode.equalsIgnoreCase("still")
                    || captureMode
                    .equalsIgnoreCase("video")) {

            } else {
                captureMode = "still";
            }
        } else {
            captureMode = "still";
        }
        this.captureMode = captureMode;
        attributes.put(Integer.valueOf(268), this.captureMode);

    }

    /**
     * Unlike setText, null becomes "", the value is not trimmed, and the share and selection flags
     * are left alone.
     */
    public void setTextValue(String value) {
        this.value = (value == null ? "" : value);
        AttributeMap attrs = getAttrs();
        attrs.put(Integer.valueOf(201), this.value);
        notifyPageChange();
    }

    /**
     * Turning touch off also pauses the current component for this document. The result is always
     * true.
     */
    @Override
    public boolean setTouchable(boolean t) {
        super.setTouchable(t);
        if (!t)
        {
            GaeaMain.getInstance().pauseComponent(getDocument());
        }
        return true;
    }

    @Override
    public String getGroupName() {
        return groupKey;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    /**
     * Disabled or hidden fields never launch a share.
     */
    public void shareContent() {
        if (disabled || hidden)
            return;

        if ( !simpleShareMode)
            BluetoothPrintState.launch(GaeaMain.getAppContext(), captureMode, this.value,
                    true);
        else
            BluetoothPrintState.launchSimple(GaeaMain.getAppContext(), this.value);
    }

    /**
     * Nulls menuOffset and both regions, so no draw, layout or hit test may run on this view
     * afterwards.
     */
    @Override
    public void release() {
        menuOffset = null;
        primaryRegion = null;
        secondaryRegion = null;
        if (overlayIcon != null) {
            overlayIcon.release();
        }
        overlayIcon = null;

        if (overlayClickIcon != null) {
            overlayClickIcon.release();
        }
        overlayClickIcon = null;
    }

    @Override
    public int getViewType() {
        return 108;
    }

    /**
     * contentOffset comes from the last onDraw, so a draw must have happened first. One row shows
     * the editor raised 3dp; several rows hide it and pass the row count as index.
     */
    public void startCapture() {
        if (disabled || hidden)
            return;

        WebViewState wvstate = new WebViewState();
        Rect2 offset = new Rect2(contentOffset);
        if (rowCount == 1) {
            wvstate.visible = true;
            offset.y -= AppUtils.dp(3);

        }
        else {
            wvstate.visible = false;
            wvstate.index = rowCount;
        }
        wvstate.name = this.value;
        wvstate.rect.copyFrom(offset);
        wvstate.closed = false;
        wvstate.style = baseLine;
        wvstate.type = 1;
        wvstate.bounds = font;
        GaeaMain.getInstance().setCurrentComponent(this, wvstate, this.getDocument());
        // Marks capture as started so onDraw hides the field text while it is selected.
        shareStarted = true;
        notifyPageChange();

    }

	/**
	 * Runs from the constructor, so the node lookup uses the view id, the page's app id and
	 * attribute 203 as they are at construction. Without a node, only the theme defaults and scale
	 * are set, and the icon states stay null until loadIcons.
	 */
	private void applyStyle7() {
		this.normalColor = ThemeManager.colorPaleGray;
		this.pressedColor = ThemeManager.colorPaleGray;
		this.textColor7 = ThemeManager.colorWhite;
		this.hintColor = ThemeManager.colorLightGray;
		this.baseLine = ThemeManager.colorDarkGray;
		this.focusColor = ThemeManager.colorGray;
		this.scale =  AppUtils.scaledFontSize(1.0, isFormMode());

		HtmlPage csp = this.getDocument();
		int elementHashId = ViewManager.getInstance().getViewId(this);
		String attr = this.getAttrs().getString(203, "");
		ViewNode viewStyle = ViewManager.getInstance().findNode(elementHashId, csp.appId, attr);
		if (viewStyle != null) {

			this.elementBox.left = viewStyle.attributes.getPaddingLeft(this.elementBox.left);
			this.elementBox.top = viewStyle.attributes.getPaddingTop(this.elementBox.top);
			this.elementBox.right = viewStyle.attributes.getPaddingRight(this.elementBox.right);
			this.elementBox.bottom = viewStyle.attributes.getPaddingBottom(this.elementBox.bottom);

				this.baseLine = viewStyle.attributes.getTextColor(this.baseLine, false);
				this.normalColor = viewStyle.attributes.getBackgroundColor(this.normalColor, false);
				this.pressedColor = viewStyle.attributes.getPressedColor(this.pressedColor, false);
				this.hintColor = viewStyle.attributes.getHintColor(this.hintColor, false);
				// The frame and text-fill color is taken from the node's border color.
				this.textColor7 = viewStyle.attributes.getBorderColor(this.textColor7, true);

			this.marginTop = viewStyle.attributes.getMarginTop(AppUtils.dp(4));
			this.defaultFontSize = viewStyle.attributes.getFontSize(this.defaultFontSize);
			this.scale = viewStyle.attributes.getFontSize(this.scale, isFormMode());
			this.widthPercent = viewStyle.attributes.getWidthPercent(this.widthPercent);

			this.iconUrl = viewStyle.attributes.getIconImage();
			this.printerIcon = new IconState();
			AppUtils.loadIcon(iconUrl, printerIcon, this, SystemImage.SYSTEM_ICON_PRINTER);

            this.overlayUrl = viewStyle.attributes.getOverlayImage();
            this.overlayIcon = new IconState();
            AppUtils.loadIcon(overlayUrl, overlayIcon, this, SystemImage.SYSTEM_COMMON_OVERLAY);

            this.clickOverlayUrl = viewStyle.attributes.getOverlayClickImage();
            this.overlayClickIcon = new IconState();
            AppUtils.loadIcon(clickOverlayUrl, overlayClickIcon, this, SystemImage.SYSTEM_COMMON_OVERLAY_CLICK);
		}
	}

    /**
     * Runs on the first draw and overrides colors, margin, fill width and width percent with
     * style-sheet values, using the current ones as defaults.
     */
    private void loadIcons() {

        this.marginTop = this.styleSheet.getMarginTop(AppUtils.dp(4));
        this.normalColor = this.styleSheet.getBackgroundColor(this.normalColor, false);
        this.textColor7= this.styleSheet.getBorderColor(this.textColor7, true);
        this.hintColor = this.styleSheet.getHintColor(this.hintColor, true);

        this.fillWidth = this.styleSheet.getFillWidth(this.fillWidth,false);
        this.baseLine = this.styleSheet.getTextColor(this.baseLine, false);
        this.widthPercent = this.styleSheet.getWidthPercent(this.widthPercent);

        SystemImageCache imageCache = GaeaMain.screenHolder;

        this.iconUrl = this.styleSheet.getIconImage();
        if (this.printerIcon== null)
            this.printerIcon = new IconState();


        AppUtils.loadIcon(iconUrl, printerIcon, this, SystemImage.SYSTEM_ICON_DECODE);

        // The image is the system image when none is named, otherwise the path unless the spec
        // is none. If neither applies, the image stays null and is not drawn.
        if (printerIcon.isSystem)
            printerIcon.drawable  = imageCache.getSystemImage(printerIcon.systemPath,
                    HtmlPage.getGlobalCounter());
        else if (!printerIcon.isNone )
            printerIcon.drawable  = imageCache.getCustomImage2(printerIcon.path,
                    HtmlPage.getGlobalCounter());

        // The overlay icons follow the same rule as the printer icon, each creating its IconState
        // only if applyStyle7 did not.
        this.overlayUrl = this.styleSheet.getOverlayImage();

        if (this.overlayIcon== null)
            this.overlayIcon = new IconState();
        AppUtils.loadIcon(overlayUrl, overlayIcon, this, SystemImage.SYSTEM_COMMON_OVERLAY);

        if (overlayIcon.isSystem)
            overlayIcon.drawable  = imageCache.getSystemImage(overlayIcon.systemPath,
                    HtmlPage.getGlobalCounter());
        else if (!overlayIcon.isNone )
            overlayIcon.drawable  = imageCache.getCustomImage2(overlayIcon.path,
                    HtmlPage.getGlobalCounter());



        this.clickOverlayUrl = this.styleSheet.getOverlayClickImage();

        if (this.overlayClickIcon== null)
            this.overlayClickIcon = new IconState();

        AppUtils.loadIcon(clickOverlayUrl, overlayClickIcon, this, SystemImage.SYSTEM_COMMON_OVERLAY_CLICK);

        if (overlayClickIcon.isSystem)
            overlayClickIcon.drawable  = imageCache.getSystemImage(overlayClickIcon.systemPath,
                    HtmlPage.getGlobalCounter());
        else if (!overlayClickIcon.isNone )
            overlayClickIcon.drawable  = imageCache.getCustomImage2(overlayClickIcon.path,
                    HtmlPage.getGlobalCounter());


    }


    @Override
    public void onCleanup() {
        super.onCleanup();

    }

    /**
     * Returns the trimmed attribute 204 read in attachToParent, which differs from getTitle's
     * attribute 203.
     */
    public String getTitle3() {
        return title;
    }

    public String getText()
    {
        return this.value;
    }

}
