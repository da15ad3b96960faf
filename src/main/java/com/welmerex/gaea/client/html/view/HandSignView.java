/*
 * Renders a handwritten-signature field inside an HTML page and manages the image file the
 * signature produces. Style comes from a ViewManager style node in the constructor, then from the
 * element's styleSheet on the first draw, which overrides it. onDraw paints the border, the fill,
 * either the current signature image or the placeholder text, and a delete button in the
 * bottom-right corner. A press is classified by onCanvasUpdate into clickAction and acted on by
 * onClickReleased, which either deletes the image or opens the handwriting editor as an Activity
 * or as an in-page popup built by buildHtml. The editor reports back through handleEvent or
 * onText, which set imagePath. saveImage later moves that file into saveDir when the form value is
 * requested.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.Colors;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.BaseEvent;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.ConfigMessage;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.Margins;
import com.welmerex.gaea.client.core.event.NameMessage;
import com.welmerex.gaea.client.core.event.RangeMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.HandwritingActivity;
import com.welmerex.gaea.client.html.css.SizeParser;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.ValueParser;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.ViewNode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/*******************************************************************************
 * 手写签名
 */
public class HandSignView extends ViewElement {

    /**
     * Font size for the placeholder text: scaled from 1.0 in loadStyle, then replaced by the style
     * node and again by the styleSheet in onLayout.
     */
    private int strokeWidth;

    private int borderSize;
    private int borderColor;
    private int backgroundColor;
    private String backgroundImage;

    /**
     * True only while the current press lies on the delete button; onCanvas clears it at the start
     * of every press event, and it selects the pressed button image in onDraw.
     */
    private boolean deletePressed;

    /**
     * Written by onCanvasUpdate and read by onClickReleased to decide between deleting the image
     * and opening the editor.
     */
    ClickArea clickAction = ClickArea.NOCLICK;

    private String saveDir; // 保存目录
    public int defaultPenSize;
    public int defaultPenColor;
    /**
     * -1 means no size was given; loadDefaults fills any value <= 0 from the styleSheet or
     * defaultPenSize.
     */
    public int penSize = -1; // 笔的粗细
    /**
     * 0 means unset, so loadDefaults also replaces an explicit colour of 0 with the styleSheet
     * colour.
     */
    public int penColor = 0; // 笔的颜色
    public String fileName = ""; // 文件名称
    /**
     * Path of the current signature image; an empty string means no signature, which makes onDraw
     * show sourceText instead.
     */
    public String imagePath = ""; // 手写签名生成图片
    public String callbackFunction; // 回调函数
    public String deleteButtonText;
    public String deleteClickButtonText; // 删除按键事件
    public String okButtonText;
    public String okClickButtonText; // 确定按键事件
	public String buttonDeleteText;
	public String buttonDeleteClickText; // 删除按键图标

    public String sessionDir; // 临时目录
    public String subDirName; // 子目录

    boolean loaded = false;
    public boolean ready = false;
    public boolean useActivity = false;

    /**
     * Recomputed on every draw, so hit tests in onCanvasUpdate and onCanvas use the position from
     * the most recent draw.
     */
    private Rect2 deleteButtonRect = new Rect2();

    /**
     * loadStyle must run before loadHandSignAttributes and after elementBox exists, because it
     * uses the default padding 12, 8, 12, 8 as fallbacks.
     */
    public HandSignView(HtmlElement node) {
        super(node);
        flags |= 1;
        menuOffset = new Rect2();
        sourceText = "";
        elementBox = new Margins(12, 8, 12, 8);
        loadStyle();
        loadHandSignAttributes();
    }

    /**
     * saveDir is set only when its attribute is non-empty; a null saveDir makes saveImage return
     * imagePath unchanged and makes openHandwriting pick a temporary directory.
     */
    private void loadHandSignAttributes() {
        loadAttributes();
        AttributeMap attr = getAttrs();
        scrolling = attr.getBoolean(767, false);
        callbackFunction = attr.getString(740, "");
        disabled = attr.getBoolean(222, false);
        hidden = attr.getBoolean(215, false);
        penColor = attr.getInt(333, 0, false);
        sourceText = attr.getString(198, "");
        penSize = SizeParser.parse(attr.getString(332, ""),
                0, -1, false);
		// Stored in dp-adjusted form; buildHtml converts it back with AppUtils.dp when writing the
		// pensize attribute.
		penSize = AppUtils.pxToDp(penSize);
        fileName = attr.getString(357, "");
        String str = attr.getString(267, "");
        if (str != null && str.length() > 0) {
            saveDir = resolveUrl(str);
        }
    }

    /**
     * Reads padding, border, radius, colours and pen defaults from the style node that matches the
     * element's class; when no node matches, these fields keep their initial values.
     */
    private void loadStyle() {

        AttributeMap attr = getAttrs();
        strokeWidth = AppUtils.scaledFontSize(1.0, this.isFormMode());

        String styleClass = attr.getString(203, "");

        ViewNode node = ViewManager.getInstance().findNode(
                68, this.getDocument().appId,
                styleClass);
        if (node != null) {
            elementBox.left = node.attributes.getPaddingLeft(elementBox.left);
            elementBox.top = node.attributes.getPaddingTop(elementBox.top);
            elementBox.right = node.attributes.getPaddingRight(elementBox.right);
            elementBox.bottom = node.attributes.getPaddingBottom(elementBox.bottom);
            borderSize = node.attributes
                    .getBorderWidth(AppUtils.dp(1));
            marginTop = node.attributes
                    .getRadius(AppUtils.dp(4));
            borderColor = node.attributes.getTextColor(
                    ThemeManager.colorBorder, false);
            backgroundColor = node.attributes
                    .getBackgroundColor(Colors.BACKGROUND, false);
            // -1 from the node means no pen size; only positive values are converted, so -1
            // survives as the marker that loadDefaults checks.
            defaultPenSize = node.attributes.getInt(-1);
			if(defaultPenSize>0){
				defaultPenSize = AppUtils.pxToDp(defaultPenSize);
			}
            defaultPenColor = node.attributes
                    .getDimen(0, false);
            fillWidth = node.attributes.getFillColor(
                    ThemeManager.colorText, false);
            strokeWidth = (short) node.attributes.getFontSize(strokeWidth,
                    this.isFormMode());
        }
    }

    /**
     * Runs once, on the first onDraw; each styleSheet getter receives the current field as its
     * fallback, so node values remain whenever the styleSheet gives nothing.
     */
    private void loadDefaults() {
        borderSize = styleSheet.getBorderWidth(borderSize);
        marginTop = styleSheet.getRadius(marginTop);
        fillWidth = styleSheet.getFillColor(fillWidth, false);
        borderColor = styleSheet.getTextColor(borderColor, false);
        backgroundColor = styleSheet.getBackgroundColor(backgroundColor, false);

        backgroundImage = styleSheet
                .getBackgroundImage("");
        backgroundImage = resolveUrl(backgroundImage);

        // The four popup button image names and the two delete-button image names are raw style
        // strings and may be null, which buildHtml and onDraw both allow for.
        okButtonText = (String) styleSheet.attrs
                .get("pop-button-ok");
        okClickButtonText = (String) styleSheet.attrs
                .get("pop-button-ok-click");
        deleteButtonText = (String) styleSheet.attrs
                .get("pop-button-delete");
        deleteClickButtonText = (String) styleSheet.attrs
                .get("pop-button-delete-click");
        buttonDeleteText = (String) styleSheet.attrs
                .get("button-delete");
        buttonDeleteClickText = (String) styleSheet.attrs
                .get("button-delete-click");
        // Fallback chain for pen size: attribute, then styleSheet, then defaultPenSize; a
        // styleSheet value of 10 becomes pxToDp(10), while -1 falls through to defaultPenSize,
        // which can itself be -1.
        if (penSize <= 0) {
            penSize = styleSheet.getInt(-1);
            if (penSize < 0) {
                penSize = defaultPenSize;
            } else {
                penSize = AppUtils.pxToDp(penSize);
            }
        }

        if (penColor == 0) {
            penColor = styleSheet.getDimen(defaultPenColor, false);
        }

    }

    /**
     * Width from the styleSheet, measured against the screen width; a result <= 0 falls back to
     * the application default width.
     */
    private int getDefaultWidth() {
        int ret = styleSheet.getWidth(GlobalConfig.getInstance()
                .getScreenWidth(), -1);
        if (ret <= 0) {
            ret = AppUtils.getDefaultWidth();
        }
        return ret;
    }

    /**
     * Returns the field height (styleSheet height, or 104 dp when none or <= 0) and serves as the
     * height for resolveIntValue axis 1.
     */
    private int getDefaultPenSize() {
        int fixedHeight = styleSheet.getHeight(0, -1);
        if (fixedHeight <= 0) {
            fixedHeight = AppUtils.dp(104);
        }
        return fixedHeight;
    }

    /**
     * Builds a complete transparent page holding one myhandsignview element; colours are written
     * as decimal ints, and each optional style entry appears only when set and non-empty.
     */
    private String buildHtml() {
        HtmlPage page = getDocument();
        StringBuilder sb = new StringBuilder(256);
        sb.append("<html style=\"background-color:transparent\" >\r\n");
        sb.append("<head>\r\n");
        // The base href is the current page token, so relative URLs inside the popup resolve
        // against this page.
        sb.append("<base href=\"").append(page.pageToken).append("\" />");
        sb.append("<title show=\"false\" />\r\n");
        sb.append("</head>\r\n");
        sb.append(
                "<body style=\"background-color:transparent;margin:0;padding:0\" >")
                .append("<myhandsignview style=\"background-color:")
                .append(backgroundColor).append(";");
        if (backgroundImage != null && backgroundImage.length() > 0) {
            sb.append("background-image:").append(backgroundImage).append(";");
        }
        // Unlike the radius and colour checks, a border size of 0 is still written.
        if (borderSize >= 0) {
            sb.append("border-size:").append(borderSize).append(";");
        }
        if (marginTop > 0) {
            sb.append("border-radius:").append(marginTop).append(";");
        }
        if (borderColor != 0) {
            sb.append("border-color:").append(borderColor).append(";");
        }
        if (okButtonText != null && okButtonText.length() > 0) {
            sb.append("pop-button-ok:").append(okButtonText).append(";");
        }
        if (okClickButtonText != null && okClickButtonText.length() > 0) {
            sb.append("pop-button-ok-click:").append(okClickButtonText)
                    .append(";");
        }
        if (deleteButtonText != null && deleteButtonText.length() > 0) {
            sb.append("pop-button-delete:").append(deleteButtonText).append(";");
        }
        if (deleteClickButtonText != null && deleteClickButtonText.length() > 0) {
            sb.append("pop-button-delete-click:").append(deleteClickButtonText)
                    .append(";");
        }
        sb.append("\" ").append("pencolor=\"").append(penColor).append("\"");
        if (fileName != null && fileName.length() > 0) {
            sb.append(" filename=\"").append(fileName).append("\"");
        }
        // openHandwriting always sets saveDir before it calls this method.
        sb.append(" path=\"").append(saveDir).append("\"");
        if (imagePath != null && imagePath.length() > 0) {
            sb.append(" nailpath=\"").append(imagePath).append("\"");
        }
        sb.append(" pensize=\"")
                .append(AppUtils.dp(penSize))
                .append("\">")
                .append("</myhandsignview>").append("</body>")
                .append("</html>");

        return sb.toString();
    }

    /**
     * Drops the alpha byte and prints six hex digits, for example 0xFF336699 gives "#336699".
     */
    public String getPenColorHex() {
        String clr = String.format("#%06x", penColor & 0x00FFFFFF);
        return clr;
    }

    /**
     * Input that does not parse leaves penColor unchanged.
     */
    public void setPenColor(String color) {
        // -2 marks a value that could not be parsed
        int value = ValueParser.parseColor(color, -2, false);
        if (value != -2) {
            penColor = value;
        }
    }

    /**
     * Axis 0 returns the width and axis 1 the height, caching each in leftOffset or fixedHeight;
     * any other axis gives 0.
     */
    @Override
    public int resolveIntValue(int axis, Context ctx) {
        switch (axis) {
        case 0:
            leftOffset = getDefaultWidth();
            return leftOffset;

        case 1:
            fixedHeight = getDefaultPenSize();
            return fixedHeight;
        }
        return 0;
    }

    /**
     * The layout arguments are not used; the size is reset to the application default width and
     * 104 dp, and the font is rebuilt from the styleSheet.
     */
    @Override
    public void onLayout(int boextLeft, int boextTop, int col, int boextBottom,
            Context ctx) {
        strokeWidth = (short) styleSheet.getFontSize(strokeWidth, isFormMode());
        font = new TextSize(8, strokeWidth);
        leftOffset = AppUtils.getDefaultWidth();
        fixedHeight = AppUtils.dp(104);
    }

    @Override
    public void onDraw(Painter p, Rect2 rect, Context ctx,
            SettingsHolder settingsHolder) {
        // menuOffset keeps the drawn rectangle and serves as this view's bounds when coordinates
        // are converted and hits are tested.
        menuOffset.copyFrom(rect);
        // focusable doubles as a "defaults loaded" flag, so loadDefaults runs on the first draw
        // only.
        if (!focusable) {
            loadDefaults();
            focusable = true;
        }

        int color = this.borderColor;
        int backColor = this.backgroundColor;

        // A disabled or hidden field is painted silver unless scrolling is set.
        if (!this.scrolling && (disabled || hidden)) {
            color = ThemeManager.colorSilver;
            backColor = ThemeManager.colorSilver;
        }
        
        Rect2 borderRect = new Rect2(this.menuOffset);
        // The rectangle is pulled in by the border inset plus one pixel before the stroke is
        // drawn.
        borderRect.inflate(-AppUtils.getBorderInset(borderSize) - 1);

        // draw border
        p.drawRect(borderRect, color, marginTop, borderSize,
                Paint.Style.STROKE);
        SystemImageCache cache = SystemImageCache.getInstance();
        
        // draw fill
        p.drawRect(borderRect, backColor, marginTop, 0,
                Paint.Style.FILL);

        // The content rectangle shifts x by elementBox.bottom and y by elementBox.left, and
        // shrinks by the elementBox fields exactly as written here.
        borderRect.x += this.elementBox.bottom;
        borderRect.y += this.elementBox.left;
        borderRect.width = borderRect.width - elementBox.bottom
                - elementBox.top;
        borderRect.height = borderRect.height - elementBox.left
                - elementBox.right;

        // An empty imagePath names no existing file, so a missing or zero-length image falls
        // through to the placeholder text.
        File imgFile = new File(imagePath);
        if (imgFile != null && imgFile.exists() && imgFile.length() > 0) {
            Drawable drawable = cache.getCustomImage2(imagePath,
                    HtmlPage.getGlobalCounter());
            if (drawable != null) {
                // The image rectangle comes from AppUtils.fitRect, using the drawable's intrinsic
                // size and the content rectangle.
                Rect2 imgRect = AppUtils.fitRect(borderRect,
                        drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight());
                p.drawDrawable(drawable, p.getCanvas(),
                        imgRect, this);
            }
        } else if (sourceText != null && sourceText.trim().length() > 0) {
            int textColor = fillWidth;
            if (!this.scrolling && (disabled || hidden)) {
                textColor = ThemeManager.colorSilver;
            }
            Rect2 rcText = new Rect2(borderRect);
            // The text area loses 53 x 36 dp, which is more than the 45 x 28 dp delete button in
            // the same corner.
            rcText.width -= AppUtils.dp(53);
            rcText.height -= AppUtils.dp(36);
            p.drawText(sourceText, textColor, rcText, 0,
                    0, font, -1);
        }

        // The delete button is 45 x 28 dp and sits flush with the bottom-right corner of the
        // content rectangle.
        deleteButtonRect.width = AppUtils.dp(45);
        deleteButtonRect.height = AppUtils.dp(28);
        deleteButtonRect.x = borderRect.getRight() - deleteButtonRect.width;
        deleteButtonRect.y = borderRect.getBottom() - deleteButtonRect.height;
		// A custom image from the button-delete style is tried first, with the built-in handsign
		// delete image as the fallback.
		Drawable drawable = cache.getCustomImage2(buttonDeleteText,HtmlPage.getGlobalCounter());
        if(drawable != null){
            p.drawDrawable(drawable, p.getCanvas(), deleteButtonRect, this);
        }else{
	        drawable = cache.getSystemImage(SystemImage.SYSTEM_HANDSIGN_DELETE,
	                HtmlPage.getGlobalCounter());
	        if (drawable != null) {
	            p.drawDrawable(drawable, p.getCanvas(),
	                    deleteButtonRect, this);
	        }
        }
        // While the button is pressed, the pressed image is drawn over the normal one.
        if (deletePressed) {
			drawable = cache.getCustomImage2(buttonDeleteClickText,HtmlPage.getGlobalCounter());
            if(drawable != null){
                p.drawDrawable(drawable, p.getCanvas(), deleteButtonRect, this);
            }
        }
    }

    @Override
    public void attachToParent(ViewElement par, Context ctx) {
        super.bindParentView(par, ctx);
    }

    /**
     * When the element's attribute (not the disabled field) says it is enabled and a target name
     * is set, the image is moved into place and sent as "tempfilepath:" plus its path; the method
     * always returns true.
     */
    @Override
    public boolean acceptHeaders(HeaderMap out) {
        AttributeMap attr = getAttrs();
        boolean disabled = attr.getBoolean(222, false);
        if (!disabled) {
            String target = attr.getString(200, "");
            if (target.trim().length() > 0) {
                String content = "tempfilepath:"
                        + saveImage(getDocument().nextId());
                out.put(target, content);
            }
        }
        return true;
    }

    /**
     * Records which area a press starts on and makes this view the canvas target; nothing happens
     * during top-level navigation, or when the view is disabled, hidden or out of bounds.
     */
    @Override
    public boolean onCanvasUpdate(CanvasUpdateMessage event) {
        if (isInTopLevelNavigation()) {
            return true;
        }
        if (!isOutOfBounds(event.x, event.y) && !disabled && !hidden) {
            // Event coordinates are relative to the view, so menuOffset's origin is added to match
            // deleteButtonRect and menuOffset, which are in drawn coordinates.
            int x = event.x + menuOffset.x;
            int y = event.y + menuOffset.y;

            // The delete button lies inside the view rectangle, so it is tested first.
            if (deleteButtonRect.contains(x, y)) {
                clickAction = ClickArea.DELBUTTONRC;
            } else if (menuOffset.contains(x, y)) {
                clickAction = ClickArea.VIEWRC;
            }
            event.canvas.targetView = this;
        }
        return true;
    }

    /**
     * event.width and event.height are taken as the press position, offset the same way as in
     * onCanvasUpdate.
     */
    @Override
    public boolean onCanvas(CanvasMessage event) {
        int x = event.width + menuOffset.x;
        int y = event.height + menuOffset.y;
        deletePressed = false;
        if (!disabled && !hidden) {
            if (deleteButtonRect.contains(x, y)) {
                hideKeyboard();
                deletePressed = true;
                // Redraw so that the pressed delete image appears.
                notifyPageChange();
            }
            event.shape.touchedView = this;
        }
        return true;
    }

    /**
     * Acts on the area recorded by the last onCanvasUpdate, and always returns false.
     */
    @Override
    public boolean onClickReleased() {
        if (clickAction == ClickArea.DELBUTTONRC) {
            deleteImages();
            deletePressed = false;
            notifyPageChange();
        } else if (clickAction == ClickArea.VIEWRC) {
            openHandwriting();
        }
        return false;
    }

    @Override
    public boolean onRange(RangeMessage input) {
        return false;
    }

    /**
     * Sets the path without calling the JavaScript callback, unlike handleEvent.
     */
    @Override
    public void onText(String text) {
        imagePath = text;
    }

    /**
     * Has the side effect of saveImage, which may rename the image file.
     */
    @Override
    public String getDescription() {
        return saveImage(getDocument().nextId());
    }

    /**
     * Drops both rectangles, so the view must not be drawn or hit-tested after release.
     */
    @Override
    public void release() {
        menuOffset = null;
        deleteButtonRect = null;
    }

    /**
     * Runs only when both the image path and the callback name are non-empty, and passes the path
     * as the single argument.
     */
    public void callJsCallback() {
        if (imagePath != null && imagePath.length() > 0 && callbackFunction != null && callbackFunction.length() > 0) {
            getDocument().script.callJSFunction(callbackFunction,
                    new Object[] { imagePath });
        }
    }

    /**
     * Without saveDir, returns imagePath unchanged; otherwise the target is saveDir/fileName.png,
     * or saveDir/tmp plus a 14-digit timestamp plus id plus .png, so fileName "sig" in saveDir "d"
     * gives "d/sig.png".
     */
    public String saveImage(int id) {
        String ret = "";
        if (saveDir == null || saveDir.length() <= 0) {
            ret = imagePath;
            return ret;
        }
        StringBuffer sb = new StringBuffer();
        if (fileName.length() > 0) {
            sb.append(saveDir).append("/").append(fileName);
            sb.append(".png");
        } else {
            // 根据当前时间和 ID构造图片名称
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyyMMddHHmmss");
            Date date = new Date(System.currentTimeMillis());

            sb.append(saveDir).append("/")
                    .append("tmp")
                    .append(simpleDateFormat.format(date));
            sb.append(id);
            sb.append(".png");
        }

        File curImageFile = new File(imagePath);
        final String newImageFileName = sb.toString();
        // The rename happens only for an existing, non-empty file whose path differs from the
        // target, ignoring case; on failure imagePath keeps its old value and is returned as it
        // is.
        if (curImageFile != null && curImageFile.exists()
                && curImageFile.length() > 0
                && !newImageFileName.equalsIgnoreCase(imagePath)) {
            if (curImageFile.renameTo(new File(newImageFileName))) {
                imagePath = newImageFileName;
            } else {
                Log.e("HandSignView", ("getValue(): rename file failed! sourse = "
                        + imagePath + " ,dest = " + newImageFileName));
            }
        }
        ret = imagePath;
        return ret;
    }

    /**
     * Only an enabled NameMessage updates the path and calls the callback; every event, including
     * null, requests a redraw and returns true.
     */
    @Override
    public boolean handleEvent(BaseEvent event, Context ctx) {
        if (event != null && event instanceof NameMessage) {
            NameMessage nameEvent = (NameMessage) event;
            if (nameEvent.enabled) {
                imagePath = nameEvent.name;
                callJsCallback();
            }
        }
        notifyPageChange();
        return true;
    }

    /**
     * Deletes the current image file and this session's image directory, then clears imagePath so
     * the placeholder shows again.
     */
    public void deleteImages() {
        FileUtil.deleteFile(imagePath);
        FileUtil.deleteFile(getImageDir());

        imagePath = "";
    }

    private void openHandwriting() {
        // The Activity route passes requestCode both as the "viewid" extra and as the request
        // code; the other route opens the editor as a popup page through the event dispatcher.
        if (useActivity) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // requestCode doubles as the view id, so the result can be
            // routed back to this view.
            bundle.putInt("viewid", requestCode);
            intent.setClass(GaeaMain.getAppContext(),
                    HandwritingActivity.class);
            intent.putExtras(bundle);
            ((Activity) GaeaMain.getAppContext()).startActivityForResult(intent,
                    this.requestCode);

        } else {
            // A null saveDir, or one that neither exists nor can be created, is replaced by the
            // application's tmp directory.
            if (saveDir == null) {
                // 创建临时目录保存文件
                saveDir = AppUtils.getDirectory("tmp");
            } else {
                File tmpDir = new File(saveDir);
                if (!tmpDir.exists()) {
                    if (!tmpDir.mkdirs()) {
                        // 创建临时目录保存文件
                        saveDir = AppUtils
                                .getDirectory("tmp");
                    }
                }
            }
            String content = buildHtml();
            ConfigMessage event = new ConfigMessage();
            int sw = GlobalConfig.getInstance().getScreenWidth();
            int sh = GlobalConfig.getInstance().getScreenHeight();
            // The popup is a square 95% of the shorter screen side and centred; on a 1080 x 1920
            // screen that is 1026 px at x 27, y 447.
            int minCol = (int) (Math.min(sw, sh) * 0.95);
            event.attributes.width = minCol;
            event.attributes.height = minCol;
            event.attributes.x = (sw - minCol) / 2;
            event.attributes.y = (sh - minCol) / 2;
            event.normalColor = 0;
            event.pressedColor = 0;
            event.name = content;
            event.changed = false;
            event.autoScroll = true;
            event.visible = true;
            event.type = 1;
            event.extra = this;
            HtmlPage curDoc = getDocument();
            event.hint = curDoc.pageToken;
            event.format = curDoc.appId;
            event.focused = true;
            event.zIndex = 5;
            EventDispatcher.getInstance().dispatchQuiet(
                    (short) 0, event,
                    GaeaMain.getAppContext());
        }
    }

    /**
     * Root under which getSessionDir places each session directory.
     */
    public String getDataDir() {
        return AppUtils.toRealPath("sys:data/handwriting");
    }

    /**
     * The path is built once and cached, so later calls return the same directory even after the
     * clock moves on.
     */
    public String getSessionDir() {
        if (sessionDir != null && sessionDir.length() > 0) {
            return sessionDir;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(getDataDir());
        if (subDirName != null && subDirName.length() > 0) {
            sb.append('/').append(subDirName);
        } else {
            // Without a subDirName, one is made from the page name and a yyyyMMddHHmmss timestamp
            // and stored for reuse.
            StringBuffer str = new StringBuffer();
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            String time = df.format(Calendar.getInstance().getTime());

            str.append(getPageName()).append(time);
            subDirName = str.toString();
            sb.append('/').append(subDirName);
        }
        sessionDir = sb.toString();
        return sessionDir;
    }

    /**
     * The "image" subdirectory of the session directory, which deleteImages removes.
     */
    public String getImageDir() {
        StringBuffer sb = new StringBuffer();
        sb.append(getSessionDir());
        sb.append('/').append("image");

        return sb.toString();
    }
}
