/*
 * Shows one page image of a paged document inside an HTML control, and lets the user turn pages,
 * pinch-zoom, double-tap zoom and drag the image. The constructors read the page count, current
 * page, request name, type, page mode and image URL from the element's attributes, then set a
 * requested screen orientation; release undoes that and drops the drawables and rects. The first
 * onDraw lays out a bottom toolbar and a top row of page buttons, resets the zoom, then decodes
 * imageUrl into pictureDrawable. updateLayout turns scale and scrollOffset into imageRect, which
 * drags (onRange), pinches (onLayoutMessage) and double taps (onCanvas) then edit. Page changes go
 * through loadPage, which either opens a cached file or dispatches a request, and setValue later
 * delivers the page's image URL. The touch-down, drag and touch-up handlers share touchActive,
 * pressedFlag, focusFlag and the tap timers.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.config.ActiveWindow;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.Colors;
import com.welmerex.gaea.client.config.Offset;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.BaseEvent;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.ConfigMessage;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.HtmlDocMessage;
import com.welmerex.gaea.client.core.event.HttpRequestConfig;
import com.welmerex.gaea.client.core.event.LayoutMessage;
import com.welmerex.gaea.client.core.event.ListMessage;
import com.welmerex.gaea.client.core.event.RangeMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.core.event.ViewRectMessage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.html.view.preview.FilePreviewHelper;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.xloc.locate.Log2;

import java.util.ArrayList;

public class ImagePreview extends ControlView {

    public Drawable backgroundDrawable;

    public String imageUrl;

    /**
     * Screen pixels per image pixel. On a reset, updateLayout sets it to viewRect.width /
     * imageSize.x, so a 1080-wide view showing a 2160-wide image gives 0.5.
     */
    public float scale;

    /**
     * Scale saved at the last reset. onLayoutMessage ignores pinch events while scale lies outside
     * baseScale to twice baseScale.
     */
    public float baseScale;

    private Drawable closeIcon;

    public Drawable previewImage;

    public Drawable pictureDrawable;

    public Drawable bgImage;

    public Drawable fallbackDrawable;

    public Drawable preloadDrawable;

    public boolean reloading;

    private Drawable thumbnailIcon;

    private Drawable closeBackground;

    /**
     * Horizontal step of the current drag in view pixels, set by onRange and subtracted from
     * imageRect.x by applyPanOffset. onRange zeroes it when the image cannot move further that
     * way, and onCanvasUpdate reads zero as "no horizontal pan" when it judges swipes.
     */
    private int dragDeltaX;

    private int dragDeltaY;

    private TextSize labelStyle;

    /**
     * Compared with scale to decide whether vertical drags move the image; this class never
     * changes it from 1.
     */
    public float fitScale = 1.0F;

    /**
     * Midpoint of the two fingers when a pinch starts, set by setMidpoint.
     */
    public PointF pinchCenter = new PointF();

    private float pinchStartRatio = 1.0F;

    /**
     * Zero lets setValue preload neighbouring pages; the value ActiveWindow.MODE_FIXED makes
     * onLayoutMessage ignore pinches.
     */
    public int viewMode = 0;

    /**
     * Double-tap tracking for onCanvas: a second touch-down within 500 ms of the first one counts
     * as a double tap. onCanvasUpdate also stamps secondTapTime on touch-up for its 250 ms
     * quick-swipe check.
     */
    private int tapCount = 0;

    private long firstTapTime = 0L;

    private long secondTapTime = 0L;

    final int zoomMax;

    final int zoomStep;

    /**
     * One-based number of the page on screen, -1 until an attribute sets it. The navigation
     * methods change it before they call loadPage.
     */
    public int currentPage;

    /**
     * Total number of pages, -1 when unknown; nextPage and lastPage do nothing unless it is
     * positive.
     */
    public int pageCount;

    /**
     * Last horizontal drag direction from onRange: 1 when the finger moved left by more than 10
     * px, 2 when it moved right, -1 before any drag.
     */
    public int flipDirectionX;

    /**
     * Last vertical drag direction from onRange: 3 when the finger moved up by more than 10 px, 4
     * when it moved down, -1 before any drag.
     */
    public int flipDirectionY;

    /**
     * With "0" (any case), layoutButtons adds a sixth, full-text button and loadFullText becomes
     * active; with another non-null value and loopEnabled the toolbar has five buttons.
     */
    public String pageMode;

    /**
     * Set only around updateLayout calls, so that the call clears scrolling and recomputes scale
     * and baseScale.
     */
    public boolean resetting;

    /**
     * False makes the next onDraw decode imageUrl; setValue clears it when a new page URL arrives.
     */
    public boolean imageLoaded;

    /**
     * Whether the toolbar and page buttons are shown; a tap without a drag toggles it.
     */
    public boolean touchActive;

    /**
     * When true, handleTap sends toolbar taps to the buttons even for a single-page document.
     */
    public boolean locked;

    /**
     * Needed both for preloading neighbour pages in setValue and for the five-button toolbar.
     */
    public boolean loopEnabled;

    /**
     * Toolbar buttons in the order first, previous, page counter, next, last and, in the
     * six-button layout, full text; their indexes match onButtonClick and setButtonIcon.
     */
    public ArrayList buttons;

    /**
     * Five buttons along the top edge; only index 4 gets an icon, and handleButtonAction reacts
     * only to that index.
     */
    public ArrayList pageButtons;

    /**
     * Boxed page numbers requested ahead of currentPage and not yet delivered; drawLoadingHint
     * names the last one.
     */
    ArrayList loadingPages;

    public Rect2 toolbarRect;

    public Rect2 pageButtonRect;

    /**
     * Drawing area of the control, moved to 0,0 by layoutPanel, so the image rects use coordinates
     * relative to the control.
     */
    public Rect2 viewRect;

    /**
     * Where the picture is drawn, in view coordinates. When zoomed it is larger than viewRect, and
     * x or y go negative as it is panned.
     */
    public Rect2 imageRect;

    public Rect2 prevImageRect;

    /**
     * Part of the image, in image pixels, that updateLayout found visible.
     */
    public Rect2 clampRect;

    /**
     * Scratch rects for applyPanOffset, reused so that no rect is created per drag step.
     */
    public Rect2 panOffset;

    public Rect2 clampPrevRect;

    /**
     * Intrinsic size of the decoded picture; while x is zero or less, updateLayout does nothing.
     */
    public Point3 imageSize;

    /**
     * Top-left of the visible region; onRange adds drag distance to it and updateLayout clamps it
     * into the image.
     */
    public Offset scrollOffset;

    /**
     * Touch-down point, which onSwipe and the flick check measure horizontal travel from.
     */
    public Offset touchDownPos;

    public Offset moveStartPos;

    /**
     * Previous pointer position. onRange measures each step from it and moves it forward only
     * after a step of more than 5 px.
     */
    public Offset lastTouchPos;

    public Offset scrollPos;

    /**
     * Finger positions at the pinch start and at the last applied pinch step.
     */
    private Offset pinchTopLeft;

    private Offset pinchBottomRight;

    public Offset scrollPos1;

    /**
     * Finger distance when the pinch began, -1 before any pinch.
     */
    private float pinchStartDistance;

    /**
     * Part of the change in finger distance that zoomBy has already applied during the current
     * pinch.
     */
    private float lastPinchDelta;

    /**
     * Colour of the message text and loading text drawn on the view.
     */
    public int textColor3;

    /**
     * Builds a preview in view mode 0; its body matches the two-argument constructor apart from
     * viewMode.
     */
    public ImagePreview(HtmlElement element) {
        super(element);

        zoomMax = 100;
        zoomStep = 10;

        flags |= 1 << 0;
        maxLength = 1;
        currentPage = -1;
        pageCount = -1;
        flipDirectionX = -1;
        flipDirectionY = -1;
        pageMode = "";

        resetting = false;
        imageLoaded = false;
        touchActive = false;
        locked = false;
        loopEnabled = true;

        buttons = new ArrayList();
        pageButtons = new ArrayList();
        loadingPages = new ArrayList();

        toolbarRect = new Rect2();
        pageButtonRect = new Rect2();
        viewRect = new Rect2();
        imageRect = new Rect2();
        prevImageRect = new Rect2();
        clampRect = new Rect2();
        panOffset = new Rect2();
        clampPrevRect = new Rect2();
        imageSize = new Point3();
        scrollOffset = new Offset();
        touchDownPos = new Offset();
        moveStartPos = new Offset();
        lastTouchPos = new Offset();
        scrollPos = new Offset();
        pinchTopLeft = new Offset();
        pinchBottomRight = new Offset();
        scrollPos1 = new Offset();

        pinchStartDistance = -1.0f;
        pinchStartRatio = -1.0f;
        lastPinchDelta = -1.0f;
        textColor3 = Colors.TEXT_COLOR;

        // Must come last, because loadAttributes4 can call setValue, which reads currentPage,
        // pageCount, loopEnabled, viewMode and loadingPages set above.
        loadAttributes4();
    }

    public ImagePreview(HtmlElement element, int viewMode) {
        super(element);

        zoomMax = 100;
        zoomStep = 10;
        // Set before loadAttributes4 so that the preload check in setValue already sees the
        // caller's mode.
        this.viewMode = viewMode;

        flags |= 1 << 0;
        maxLength = 1;
        currentPage = -1;
        pageCount = -1;
        flipDirectionX = -1;
        flipDirectionY = -1;
        pageMode = "";

        resetting = false;
        imageLoaded = false;
        touchActive = false;
        locked = false;
        loopEnabled = true;

        buttons = new ArrayList();
        pageButtons = new ArrayList();
        loadingPages = new ArrayList();

        toolbarRect = new Rect2();
        pageButtonRect = new Rect2();
        viewRect = new Rect2();
        imageRect = new Rect2();
        prevImageRect = new Rect2();
        clampRect = new Rect2();
        panOffset = new Rect2();
        clampPrevRect = new Rect2();
        imageSize = new Point3();
        scrollOffset = new Offset();
        touchDownPos = new Offset();
        moveStartPos = new Offset();
        lastTouchPos = new Offset();
        scrollPos = new Offset();
        pinchTopLeft = new Offset();
        pinchBottomRight = new Offset();
        scrollPos1 = new Offset();

        pinchStartDistance = -1.0f;
        pinchStartRatio = -1.0f;
        lastPinchDelta = -1.0f;
        textColor3 = Colors.TEXT_COLOR;

        loadAttributes4();
    }

    /**
     * Reads attributes by numeric id into the paging fields. hint becomes the request name in
     * loadPage and type its header, so an empty hint turns loadPage off.
     */
    private void loadAttributes4()
    {
        AttributeMap map = getAttrs();
        pageCount = map.getInt(249, -1);
        currentPage = map.getInt(250, -1);
        hint = map.getString(288, "");
        type = map.getString(357, "");
        pageMode = map.getString(602, "");
        imageUrl = map.getString(265, "");
        // text mirrors imageUrl. A non-empty URL goes through setValue with the attribute page
        // number, so neighbour preloading starts at once; reload true keeps it from asking for a
        // redraw.
        text = imageUrl;

        if (text != null && text.length() > 0) {
        	setValue(text, "1", String.valueOf(currentPage), pageMode, true);
        }
        
        lockLandscape();
    }

    /**
     * Clears the double-tap tracking so that the next touch starts a new count.
     */
    private void resetTapState() {
        tapCount = 0;
        firstTapTime = 0L;
        secondTapTime = 0L;
    }

    /**
     * Wraps this control's document in an HtmlDocMessage and dispatches it with code 0; the close
     * page button triggers it.
     */
    private void postPageRequest() {
        HtmlPage htmlPage = getDocument();
        HtmlDocMessage mess = new HtmlDocMessage();
        mess.htmlNode = htmlPage;
        EventDispatcher.getInstance().dispatch(0, mess, GaeaMain.getAppContext());
    }

    /**
     * Adds toolbar buttons to buttons and five page buttons to pageButtons, using toolbarRect and
     * pageButtonRect from layoutPanel. It does not clear the lists, so layoutPanel clears them
     * first. Example: if scaleSize(36) gives 108 and scaleSize(80) gives 240, six buttons total
     * 5*108+240 = 780 px, and a 1080 px toolbar leaves (1080-780)/7 = 42 px gaps.
     */
    private void layoutButtons(Context context)
    {
        Point3 toolbarSize = new Point3();
        Point3 navButtonSize = new Point3();
        
        toolbarSize.x = AppUtils.scaleSize(36);
        toolbarSize.y = toolbarSize.x;
        navButtonSize.x = AppUtils.scaleSize(80);
        navButtonSize.y = AppUtils.scaleSize(36);
        
        int buttonCount = 6;
        // Five buttons when pageMode is set, is not "0" and loopEnabled is true; otherwise six,
        // the sixth being the full-text button.
        if (pageMode != null && loopEnabled && (!pageMode.equalsIgnoreCase("0"))) {
            buttonCount = 5;
        }
        int totalWidth = 0;
        
        for (int i = 0; i < buttonCount; i++) {
            TabBarStyle button = new TabBarStyle();
            // Index 2 is the wider page-counter button. visible marks it as the button drawButtons
            // puts text on and onCanvas does not highlight.
            if (i == 2) {
                button.bounds.width = navButtonSize.x;
                button.bounds.height = navButtonSize.y;
                button.visible = true;
            } else {
                button.bounds.width = toolbarSize.x;
                button.bounds.height = toolbarSize.y;
            }

            totalWidth = totalWidth + button.bounds.width;
            buttons.add(button);
        }
        
        // Buttons count plus one gaps: one before each button and one after the last.
        int spacing = (toolbarRect.width-totalWidth)/(buttonCount+1) ;

        // If spacing is negative, shrink buttons to fit the width of the
        // toolbar
        if (spacing < 0) {
            // The buttons are too wide, so the gaps drop to zero and the widths share the toolbar
            // in the ratio 66 per small button to 81 for the counter. With six buttons and 600 px,
            // a small button gets 600*66/411 = 96 and the counter 600*81/411 = 118, 598 px in all.
            spacing = 0;

            // Width ratio of the navigation button
            int navButtonSizeScaled = 81;

            // Calculate the new button widths based on the available toolbar width
            toolbarSize.x = toolbarRect.width * 66 / ((buttonCount - 1) * 66 + 81);
            toolbarSize.y = AppUtils.scaleHeight(66, 58, toolbarSize.x);
            navButtonSize.x = toolbarRect.width * navButtonSizeScaled / ((buttonCount - 1) * 66 + navButtonSizeScaled);
            navButtonSize.y = AppUtils.scaleHeight(navButtonSizeScaled, 58, toolbarSize.x);

            // Resizes the buttons already added, index 2 again taking the counter size.
            for (int j = 0; j < buttons.size(); j++) {
                TabBarStyle siz = (TabBarStyle) buttons.get(j);

                if (j == 2) {
                    siz.bounds.width = navButtonSize.x;
                    siz.bounds.height = navButtonSize.y;
                } else {
                    siz.bounds.width = toolbarSize.x;
                    siz.bounds.height = toolbarSize.y;
                }

            }
        }

        // Calculate the vertical position to center the buttons
        int heightcenter = toolbarRect.y + (toolbarRect.height - toolbarSize.y) / 2;

        // Position the toolbar buttons
        int currentX = spacing;
        // Places the buttons left to right, starting one gap from the left edge: with 42 px gaps
        // and 108 px buttons the first sits at x 42 and the second at 42+108+42 = 192.
        for (int j = 0; j < buttons.size(); j++) {
            TabBarStyle siz = (TabBarStyle) buttons.get(j);

            siz.bounds.x = currentX;
            siz.bounds.y = heightcenter;

            // Update the X position for the next button
            currentX += siz.bounds.width + spacing;

            // Set the icon for each toolbar button
            setButtonIcon(siz, j, context);
        }

        
        // Layout page buttons with consistent spacing
        int pageButtonPadding = AppUtils.scaleSize(6);
        int pageButtonX = pageButtonPadding;

        // Create the 5 page buttons
        for (int i = 0; i < 5; i++) {
            TabBarStyle button = new TabBarStyle();
            // setIconFor leaves its result in closeIcon, which the next line copies onto this
            // button; indexes 0 to 3 get null.
            setIconFor(i);
            button.focusBackground = closeIcon;
            button.highlightBackground = thumbnailIcon;
            button.bounds.x = pageButtonX;
            button.bounds.y = pageButtonRect.y;
            button.bounds.width = toolbarSize.x;
            button.bounds.height = toolbarSize.y;
            // Page buttons take the toolbar button size and advance by width plus padding.
            pageButtonX = pageButtonX + toolbarSize.x + pageButtonPadding;

            // Place the last button (Close button) on the far right
            if (i == 4) {
                button.bounds.x = pageButtonRect.width - pageButtonPadding - button.bounds.width;
            }

            pageButtons.add(button);
        }
    }

    /**
     * Midpoint of the two pointers: (100,200) and (300,400) give (200,300).
     */
    private void setMidpoint(PointF point, LayoutMessage msg) {
        point.set((msg.start.dx + msg.end.dx) / 2.0f,
                (msg.start.dy + msg.end.dy) / 2.0f);
    }

    /**
     * Distance between the pointers, cut to an int: (0,0) and (30,40) give 50.
     */
    private int pointDistance(LayoutMessage msg) {
        float dx = msg.start.dx - msg.end.dx;
        float dy = msg.start.dy - msg.end.dy;
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Removes only the first matching entry, and requests a redraw whether or not one matched.
     */
    private void removePendingPage(int pageNo) {
        for (int i = 0; i < loadingPages.size(); i++) {
            if (pageNo == ((Integer) loadingPages.get(i)).intValue()) {
                loadingPages.remove(i);
                break;
            }
        }
        notifyPageChange();
    }

    /**
     * Runs updateLayout in reset mode, which fits the image width to the view and clears
     * scrolling.
     */
    public void resetZoom()
    {
        resetting = true;
        updateLayout();
        resetting = false;
    }

    /**
     * Steps forward unless already on the last page. With currentPage -1 and pageCount 5 it moves
     * to page 0, which formatPageText sends as page 1.
     */
    public void nextPage() {
        if (pageCount > currentPage && pageCount > 0) {
            currentPage = currentPage + 1;
            loadPage(currentPage,"1");
        }
    }

    /**
     * Steps back only from page 2 or above, so page 1 is the floor.
     */
    public void prevPage() {
        if (currentPage > 1) {
            currentPage = currentPage - 1;
            loadPage(currentPage,"1");
        }
    }

    /**
     * Jumps only when the count is known and the view is not already on the last page.
     */
    public void lastPage() {
        if (pageCount > 0) {
            if (currentPage != pageCount) {
                currentPage = pageCount;
                loadPage(currentPage,"1");
            }
        }
    }

    /**
     * Needs at least two pages and acts only when not already on page 1.
     */
    public void firstPage() {
        if (pageCount > 1) {
            if (currentPage != 1) {
                currentPage = 1;
                loadPage(currentPage,"1");
            }
        }
    }

    /**
     * Builds an HTML page with an option list of every page from 1 to pageCount. Each item is
     * captioned with a localized prefix, the number and a localized suffix, and the current page
     * is marked selected. The page is dispatched as a window request with code 0. handleEvent maps
     * a list index back to index plus one, which matches the item order here.
     */
    public void showPageSelector() {

        int maxVisibleItems = 4;
        Rect2 addBookRect = new Rect2();
        addBookRect.x = 0;
        addBookRect.y = 0;
        StringBuffer temStrBuffer = new StringBuffer();
        String title = ThemeManager.localizeText("exmobi_pleaseselect", GaeaMain.getAppContext());
        temStrBuffer.append("<html>");
        temStrBuffer.append("<head><title show=\"false\" /></head>\r\n");
        temStrBuffer.append("<header style=\"background-color:transparent\">\r\n")
                .append("<poppagetitlebar>")
                .append(title)
                .append("</poppagetitlebar>")
                .append("</header>\r\n");
        temStrBuffer.append("<body style=\"background-color:transparent;margin:0;padding:0\" >");
        temStrBuffer.append("<option>");
        for (int i = 1; i <= pageCount; i++) {
            temStrBuffer.append("<item ");
            temStrBuffer.append(" value=\"").append(i).append("\" ");
            String docUnit = ThemeManager.localizeText("exmobi_previewtext_switch", GaeaMain.getAppContext());
            String selectUnit = ThemeManager.localizeText("exmobi_previewtext_page", GaeaMain.getAppContext());
            temStrBuffer.append(" caption=\"" + docUnit).append(i)
                    .append(selectUnit + "\"");
            if (currentPage == i) {
                temStrBuffer.append(" selected=\"").append("true").append("\"");
            }
            temStrBuffer.append(" />");
        }
        temStrBuffer.append("</option>").append("</body>").append("</html>");
        ConfigMessage openWindow = new ConfigMessage();
        openWindow.name = temStrBuffer.toString();
        openWindow.changed = false;
        openWindow.type = 1;
        openWindow.checked = true;
        // The popup is sized for at most four rows; with 2 pages it is sized for 2.
        int visibleItems = pageCount < maxVisibleItems ? pageCount : maxVisibleItems;
        AppUtils.layoutPopup(openWindow.attributes, visibleItems, -1, false, null, getDocument());
        openWindow.extra = this;
        openWindow.type = 1;
        EventDispatcher.getInstance().dispatch(0, openWindow, GaeaMain.getAppContext());
    }

    /**
     * Case 0 stores the screen width in leftOffset and returns it; case 1 stores
     * computeHeight(false) in fixedHeight and returns it; any other value returns 0.
     */
    @Override
    public int resolveIntValue(int which, Context context)
    {
        int ret = 0;
        switch(which) 
        {
            case 0:
                leftOffset = AppUtils.getScreenWidth();
                ret = leftOffset;
                break;
            case 1:
                fixedHeight=computeHeight(false);
                ret = fixedHeight;
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Widens imageRect by factor pixels, moves left and top back by half the factor, and keeps the
     * aspect ratio. The width is held between viewRect.width and twice that; at either bound the
     * position stays where it was. Example: view 1000, image 1000x1500, factor 100 gives width
     * 1100, height 1650, and left and top each 50 px further up-left.
     */
    public void zoomBy(float factor) {

        // Compute the new left, top, width and height
        float left = imageRect.x - factor / 2.f;
        float top = imageRect.y - factor / 2.f;
        float width = imageRect.width + factor;
        float height = (width / imageRect.width) * imageRect.height;

        // Check boundaries to prevent zooming out of bounds
        if (width >= viewRect.width * 2) {
            // Clamp the width to twice the view width
            left = imageRect.x;
            top = imageRect.y;
            width = viewRect.width * 2;
            height = (width / imageRect.width) * imageRect.height;

        } else if (width <= viewRect.width) {
            // Clamp the width to the view width
            left = imageRect.x;
            top = imageRect.y;
            width = viewRect.width;
            height = (width / imageRect.width) * imageRect.height;
        }

        // Create a new rectangle with the computed values
        Rect2 newRect = new Rect2((int)left, (int)top, (int)width, (int)height);

        // Apply the new rectangle to imageRect
        imageRect.copyFrom(newRect);

        // Trigger a redraw to reflect changes
        notifyPageChange();
    }

    /**
     * Puts the icon for page button index into closeIcon; only index 4 gets an image, so buttons 0
     * to 3 draw no icon.
     */
    public void setIconFor(int index) {
        switch (index) {
            case 0:
                closeIcon = null;
                break;
            case 1:
                closeIcon = null;
                break;
            case 2:
                closeIcon = null;
                break;
            case 3:
                closeIcon = null;
                break;
            case 4:
                closeIcon = SystemImageCache.getInstance().getSystemImage(SystemImage.SYSTEM_IMAGE_ATTACHBROWSER_CLOSE, HtmlPage.getGlobalCounter());
                break;
            default:
                break;
        }
    }

    /**
     * Requests a page: type "1" asks for the page image and "0" for the full text. Without hint it
     * returns at once. If FilePreviewHelper opens a cached copy, nothing is sent and loadingPages
     * is left as it was. Otherwise the request is dispatched with code 1 and this control becomes
     * the helper's owner.
     */
    public void loadPage(int page, String type)
    {
        if (this.hint == null || this.hint.length() <= 0)
            return;
        // Checks whether the page is already queued, so that it is not added to loadingPages
        // twice.
        boolean pending = false;
        for (int i = 0; i < this.loadingPages.size(); ++i) {
            if (((Integer)this.loadingPages.get(i)).intValue() == page) {
                pending = true;
                break;
            }
        }
        HtmlPage doc = this.getDocument();

        HttpRequestConfig config = new HttpRequestConfig();
        config.name = this.hint;
        config.header = this.type;
        config.title = doc.appId;
        config.baseUrl = doc.sessionId;
        // formatPageText turns page 0 or a negative page into "1".
        String pagestr = this.formatPageText(page);
        config.address = pagestr;
        config.label = type;
        config.enabled = false;
        if (doc.charset != null && doc.charset.length() > 0)
        {
            config.charset = doc.charset;
        }
        String localpath = FilePreviewHelper.getInstance().getLocalPath(config);
        if (FilePreviewHelper.getInstance().openCached(config, localpath, GaeaMain.getAppContext(), this.type, ""))
            return;
        // The navigation methods set currentPage before calling, so only pages after it, the
        // forward preloads from setValue, enter the queue.
        if (!pending && page > this.currentPage)
            this.loadingPages.add(Integer.valueOf(page));
        EventDispatcher.getInstance().dispatch(1, config, GaeaMain.getAppContext());
        FilePreviewHelper.getInstance().owner = this;
        Log2.logDebug("Kestrel$$@@@@@ === sendHttpRequest");
    }

    /**
     * Draws the toolbar while touchActive, unless the document has a single page and a non-null
     * pageMode other than "0". It draws the background, each icon, and on the counter button text
     * such as "3/12".
     */
    public void drawButtons(Painter canvas) {
        if (pageCount != 1 || pageMode == null || (pageMode.equalsIgnoreCase("0"))) {
            if (touchActive) {
                drawIcon(canvas, fallbackDrawable, toolbarRect);

                TextSize textSize;

                for (int i = 0; i < buttons.size(); i++) {
                    TabBarStyle button = (TabBarStyle) buttons.get(i);

                    if (button.focusBackground != null) {
                        drawIcon(canvas, button.focusBackground, button.bounds);
                    }

                    // The counter text appears only once both the current page and the count are
                    // known.
                    if (button.visible && currentPage != -1 && pageCount != -1) {
                        StringBuffer textBuf = new StringBuffer();
                        textBuf.append(currentPage).append('/').append(pageCount);

                        textSize = ThemeManager.instance.obtainFontSpec(8, AppUtils.scaledFontSize(1.0, isFormMode()));
                        canvas.drawText(textBuf.toString(), Colors.TEXT_COLOR, button.bounds, 50, 50, textSize, -1);

                    }
                }
            }
        }
    }

    /**
     * A null drawable or rect is skipped, so icons that have not loaded draw nothing.
     */
    public void drawIcon(Painter painter, Drawable drawable, Rect2 rect) {
        if (drawable == null || rect == null) {
            return;
        }
        painter.drawDrawable(drawable, painter.getCanvas(), rect, this);
    }

    public void drawPicture(Painter painter, Rect2 rect) {
        drawIcon(painter, pictureDrawable, rect);
    }

    /**
     * Clears both button lists before layoutButtons refills them, so that repeated calls do not
     * pile up buttons. The toolbar spans the full width at the bottom, scaleSize(48) tall; the
     * page-button row spans the full width, scaleSize(36) tall, scaleSize(6) below the top. It
     * also loads the shared images and the labelStyle that onDraw uses for text.
     */
    public void layoutPanel(Painter painter, Rect2 rect, Context context) {
        buttons.clear();
        pageButtons.clear();

        Point3 toolbarSize = new Point3();
        Point3 navButtonSize = new Point3();
        Point3 pageButtonSize = new Point3();
        
        toolbarSize.x = rect.width;
        toolbarSize.y = AppUtils.scaleSize(48);
        navButtonSize.x = rect.width;
        navButtonSize.y = AppUtils.scaleSize(36);
        pageButtonSize.x = AppUtils.scaleSize(48);
        pageButtonSize.y = pageButtonSize.x;
        
        toolbarRect.width = toolbarSize.x;
        toolbarRect.height = toolbarSize.y;

        pageButtonRect.width = navButtonSize.x;
        pageButtonRect.height = navButtonSize.y;
        toolbarRect.y = rect.height - toolbarRect.height;
        pageButtonRect.y = rect.y + AppUtils.scaleSize(6);

        // Define the view rectangle
        viewRect = new Rect2(rect);
        viewRect.x = 0;
        viewRect.y = 0;

        layoutButtons(context);

        fallbackDrawable = SystemImageCache.getInstance().getSystemImage(SystemImage.SYSTEM_IMAGE_ATTACHBROWSER_BACKGROUND, HtmlPage.getGlobalCounter());
        closeBackground = SystemImageCache.getInstance().getSystemImage(SystemImage.SYSTEM_IMAGE_ATTACHBROWSER_CLOSE_BACKGROUND, HtmlPage.getGlobalCounter());
        preloadDrawable = SystemImageCache.getInstance().getSystemImage(SystemImage.SYSTEM_IMAGE_PREVIEW_PRELOAD, HtmlPage.getGlobalCounter());
        labelStyle = ThemeManager.instance.obtainFontSpec(8, AppUtils.scaledFontSize(1.0, isFormMode()));
    }

    @Override
    public void onDraw(Painter painter, Rect2 rect, Context context, SettingsHolder setting) {

    	// focusable serves as a first-layout flag: the first draw lays out the panels and resets
    	// the zoom once.
    	registerAsActive() ;

        if (!focusable) {
            layoutPanel(painter, rect, context);
            // Does nothing until imageSize is known, since updateLayout returns while imageSize.x
            // is zero or less; loadImage below repeats the reset once the size is set.
            resetZoom();
            focusable = true;
        }

        if (!imageLoaded && imageUrl != null && imageUrl.length() > 0) {
            // Set before loading, so a picture that fails to decode is not tried again on every
            // frame.
            imageLoaded = true;
            loadImage(rect, context);
        }

        painter.getCanvas().drawColor(Colors.BACKGROUND_COLOR);

        if (imageUrl == null || imageUrl.length() <= 0) {
            painter.drawText(ThemeManager.localizeText("EXMOBI_RES_MSG_NOWDOALP", context), textColor3, viewRect, 50, 50, labelStyle, -1);

        } else {
            // A failed decode shows a localized message; drawPicture then skips the null drawable.
            if (pictureDrawable == null) {
                painter.drawText(ThemeManager.localizeText("exmobi_res_msg_readpicfail", context), textColor3, viewRect, 50, 50, labelStyle, -1);
            }

            drawPicture(painter, imageRect);
            drawLoadingHint(painter);
            drawPageButtons(painter);
        }

        // The toolbar is drawn last so that it sits over the picture.
        drawButtons(painter);
    }

    /**
     * Decodes the resolved URL into pictureDrawable and records its intrinsic size, then resets
     * the layout. If decoding gives null, imageSize keeps its earlier value.
     */
    public void loadImage(Rect2 rect, Context context) {
        if (imageUrl != null && imageUrl.length() > 0) {
            pictureDrawable = FileUtil.loadDrawable(resolveUrl(imageUrl), context);

            if (pictureDrawable != null) {
                imageSize.x = pictureDrawable.getIntrinsicWidth();
                imageSize.y = pictureDrawable.getIntrinsicHeight();
            }
        }

        resetting = true;
        updateLayout();
        resetting = false;
    }

    /**
     * Index 2 gets no icon because it shows the page-counter text instead.
     */
    public void setButtonIcon(TabBarStyle button, int buttonIndex, Context context) {
        switch (buttonIndex) {
            case 0: // First page
                button.focusBackground = SystemImageCache.getInstance().getSystemImage(SystemImage.SYSTEM_IMAGE_ATTACHBROWSER_FIRST, HtmlPage.getGlobalCounter());
                break;
            case 1: // Previous page
                button.focusBackground = SystemImageCache.getInstance().getSystemImage(SystemImage.SYSTEM_IMAGE_ATTACHBROWSER_PREV, HtmlPage.getGlobalCounter());
                break;
            case 3: // Next page
                button.focusBackground = SystemImageCache.getInstance().getSystemImage(SystemImage.SYSTEM_IMAGE_ATTACHBROWSER_NEXT, HtmlPage.getGlobalCounter());
                break;
            case 4: // Last page
                button.focusBackground = SystemImageCache.getInstance().getSystemImage(SystemImage.SYSTEM_IMAGE_ATTACHBROWSER_LAST, HtmlPage.getGlobalCounter());
                break;
            case 5: // To text
                button.focusBackground = SystemImageCache.getInstance().getSystemImage(SystemImage.SYSTEM_IMAGE_ATTACHBROWSER_TOTEXT, HtmlPage.getGlobalCounter());
                break;
            default:
                break;
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException to the caller for text that is not a number.
     */
    public void setPage(String page)
    {
        this.currentPage = Integer.parseInt(page);
    }

    /**
     * Receives a delivered page: s is its image URL and pageText its page number. The page first
     * leaves loadingPages. Only when it is currentPage and s is non-empty does the view switch to
     * it; other pages, the preloads, just leave the queue. Text that does not parse leaves pageNo
     * at -2 and skips removePendingPage.
     */
    @Override
	public void setValue(String s, String transPercent, String pageText, String mode, boolean reload) {

            clearVariables();
            int pageNo = -2;
        try {
            pageNo = Integer.parseInt(pageText);
            removePendingPage(pageNo);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (pageNo == this.currentPage && s.length() > 0) {

            // Update page mode if a valid one is provided
            if (mode != null && mode.length() > 0) {
                this.pageMode = mode;
                // Re-layout buttons with the new mode
                layoutButtons(GaeaMain.getAppContext());
            }

            // If previous page exists, preload it
            int prevPage = currentPage - 1;
            // Preloads the pages on either side within 1 to pageCount: on page 3 of 5 it loads 2
            // and 4, and on page 5 only 4.
            if (prevPage >= 1 && prevPage <= pageCount && loopEnabled && viewMode==0) {
                loadPage(prevPage, "1");
            }

            // If next page exists, preload it
            int nextPage = currentPage + 1;
            if (nextPage >= 1 && nextPage <= pageCount && loopEnabled && viewMode==0) {
                loadPage(nextPage, "1");
            }

            // Reset loading and reloading flags
            imageLoaded = false;
            // Clearing imageLoaded makes the next onDraw load the new imageUrl.
            reloading = false;

            // Update the image URL
            imageUrl = s;

            // Redraw unless the caller asked not to
            if (!reload) {
                // reload true skips the redraw request; the next onDraw still sees imageLoaded
                // false and loads the URL.
                notifyPageChange();
            }
        }

    }

    /**
     * Handles the end of a touch. While the toolbar is shown, a tap on the toolbar goes to
     * handleTap, and the close page button may consume a tap in the top row. Elsewhere, a tap
     * without a drag hides the toolbar, and a quick flick turns the page. While the toolbar is
     * hidden, a tap shows it and a quick drag goes to onSwipe.
     */
    @Override
    public boolean onCanvasUpdate(CanvasUpdateMessage msg) {
        resetButtonStates();

        moveStartPos.dx = msg.x;

        if (toolbarRect.contains(msg.x, msg.y)) {
            if (touchActive) {
                handleTap(msg.x, msg.y);
            }
        } else if (touchActive) {
            if (pageButtonRect.contains(msg.x, msg.y)) {
                if (handlePageButtonTap(msg.x, msg.y)) {
                    return true;
                }
            } else {
                if (!pressedFlag) {
                    touchActive = false;
                }

                // Check for flip gestures
                if (flipDirectionX != -1) {
                    secondTapTime = System.currentTimeMillis();

                    // A flick counts only within 250 ms of firstTapTime, with no horizontal pan
                    // and the image at fit width. It must travel a third of the view: 360 px on a
                    // 1080 px view. A leftward flick (1) goes forward and a rightward one (2) goes
                    // back.
                    if (secondTapTime - firstTapTime < 250 && dragDeltaX == 0 && viewRect.width == imageRect.width) {
                        int deltaX = Math.abs(msg.x - touchDownPos.dx);

                        if (flipDirectionX == 1) {
                            if (deltaX >= viewRect.width / 3) {
                                nextPage();
                            }
                        } else if (flipDirectionX == 2) {
                            if (deltaX >= viewRect.width / 3) {
                                prevPage();
                            }
                        }
                    }
                }
            }
        } else {
            if (!pressedFlag) {
                touchActive = true;
            } else {
                secondTapTime = System.currentTimeMillis();

                if (secondTapTime - firstTapTime < 250 && dragDeltaX == 0 && viewRect.width == imageRect.width) {
                    onSwipe(msg.x, msg.y);
                }
            }
        }

        // Border widths go back to 6 here and in resetButtonStates, undoing the 4 or 5 that
        // onCanvas sets on press.
        if (pageButtons != null) {
            for (int i = 0; i < pageButtons.size(); i++) {
                TabBarStyle btnStyle = (TabBarStyle) pageButtons.get(i);
                btnStyle.borderWidth = 6;
            }
        }

        // Clears the gesture flags so that the next touch-down starts from a clean state.
        focusFlag = false;
        pressedFlag = false;

        notifyPageChange();
        return true;
    }

    /**
     * Handles a drag step, with msg.from and msg.to as the pointer's x and y. It sets the
     * direction flags using a 10 px threshold and works out the step. Each axis is zeroed when the
     * image does not overflow the view on it, and the image snaps to an edge instead of being
     * pulled past it. Only steps over 5 px set pressedFlag, so touch-up treats the gesture as a
     * drag, and move lastTouchPos.
     */
    @Override
    public boolean onRange(RangeMessage msg) {
        // 处理流动方向
        if (msg.from - lastTouchPos.dx > 10) {
            flipDirectionX = 2;
        } else if (msg.from - lastTouchPos.dx < -10) {
            flipDirectionX = 1;
        }
        if (msg.to - lastTouchPos.dy > 10) {
            flipDirectionY = 4;
        } else if (msg.to - lastTouchPos.dy < -10) {
            flipDirectionY = 3;
        }

        // 计算增量
        int deltaX = lastTouchPos.dx - msg.from;
        int deltaY = lastTouchPos.dy - msg.to;

        dragDeltaX = deltaX;
        // The vertical step counts only when zoomed to at least fitScale or when the image is
        // taller than the view.
        if (scale >= fitScale || imageRect.height > viewRect.height) {
            dragDeltaY = deltaY;
        }

        if (imageRect.width <= viewRect.width) {
            dragDeltaX = 0;
        }
        if (imageRect.height <= viewRect.height) {
            dragDeltaY = 0;
        }

        // Dragging right with the left edge already at or past 0 pins x at 0, so no gap opens on
        // the left.
        if (flipDirectionX == 2 && imageRect.x >= 0 && dragDeltaX != 0) {
            imageRect.x = 0;
            dragDeltaX = 0;
        }

        if (flipDirectionY == 4 && imageRect.y >= 0 && dragDeltaY != 0) {
            imageRect.y = 0;
            dragDeltaY = 0;
        }

        // Pins the right edge to the view: with view 1000 and a 1500-wide image at x -520, the
        // right edge is at 980, so x becomes -500.
        if (flipDirectionX == 1 && imageRect.x + imageRect.width <= viewRect.width && dragDeltaX != 0) {
            imageRect.x = viewRect.width - imageRect.width;
            dragDeltaX = 0;
        }

        if (flipDirectionY == 3 && imageRect.y + imageRect.height <= viewRect.height && dragDeltaY != 0) {
            imageRect.y = viewRect.height - imageRect.height;
            dragDeltaY = 0;
        }

        if (Math.abs(deltaX) > 5 || Math.abs(deltaY) > 5) {
            pressedFlag = true;
            scrollOffset.dx += msg.from - lastTouchPos.dx;

            if (scale >= fitScale || imageRect.height > viewRect.height) {
                scrollOffset.dy += msg.to - lastTouchPos.dy;
                lastTouchPos.dy = msg.to;
            }

            lastTouchPos.dx = msg.from;

            applyPanOffset();
            AppUtils.handler.post(new ActionRunnable(this));
        }

        return true;
    }

    /**
     * Accepts view-rect messages without changing anything.
     */
    @Override
    public boolean onViewRect(ViewRectMessage msg) {
        return true;
    }

    /**
     * Pinch handling: index 0 starts, 2 moves, 3 ends. All pinch events are ignored while scale
     * lies outside baseScale to twice baseScale, or in fixed view mode.
     */
    @Override
    public boolean onLayoutMessage(LayoutMessage msg) {
        if (scale < baseScale || scale > 2.f * baseScale) {
            return false;
        }

        if (viewMode == ActiveWindow.MODE_FIXED) {
            return false;
        }

        if (msg.index == 0) {
            pinchStartDistance = pointDistance(msg);
            lastPinchDelta = 0.0f;

            pinchTopLeft.setFrom(msg.start);
            pinchBottomRight.setFrom(msg.end);

            // The midpoint is recorded only when the fingers start more than 5 px apart.
            if (pinchStartDistance > 5.0f) {
                setMidpoint(pinchCenter, msg);
            }
        } else if (msg.index == 2) {
            float currentDistance = pointDistance(msg);

            // Changes within 5 px of the start distance are ignored. Start 200, then 230, then
            // 260: the first move zooms by 30 and sets lastPinchDelta to 30, and the second zooms
            // by 260-200-30 = 30 more.
            if (Math.abs(currentDistance - pinchStartDistance) > 5.0f) {
                if (lastPinchDelta != currentDistance - pinchStartDistance) {
                    // The delta is measured from the pinch start, so only the part not yet applied
                    // by earlier moves is added to the current rect.
                    zoomBy(currentDistance - pinchStartDistance - lastPinchDelta);
                    lastPinchDelta = currentDistance - pinchStartDistance;
                    pinchTopLeft.setFrom(msg.start);
                    pinchBottomRight.setFrom(msg.end);
                }
            }
        } else if (msg.index == 3) {
            // If the pinch ends with the image back at view width, resetZoom re-centres it through
            // updateLayout.
            if (viewRect.width == imageRect.width) {
                resetZoom();
            }
        }
        return true;
    }

    /**
     * Handles touch-down at msg.width, msg.height. It records the point, clears pressedFlag and
     * counts taps; a gap over 500 ms since the first tap restarts the count. A second tap within
     * 500 ms resets a zoomed image or zooms in around the tap, and the count clears after two taps
     * either way. It then highlights the pressed button.
     */
    @Override
    public boolean onCanvas(CanvasMessage msg) {
        focusFlag = true;
        touchDownPos.dx=msg.width;
        touchDownPos.dy=msg.height;
        lastTouchPos.dx=msg.width;
        lastTouchPos.dy=msg.height;
        pressedFlag = false;
        
        if (firstTapTime != 0) {
            if (System.currentTimeMillis() - firstTapTime > 500) {
                tapCount = 0;
            }
        }

        tapCount++;

        if (tapCount == 1) {
            firstTapTime = System.currentTimeMillis();
        } else if (tapCount == 2) {
            secondTapTime = System.currentTimeMillis();
            if (secondTapTime - firstTapTime < 500) {
                if (viewRect.width != imageRect.width) {
                    resetZoom();
                } else {
                    moveImageTo(msg);
                }
            }
            resetTapState();
        }

        if (toolbarRect.contains(msg.width, msg.height)) {
            for (int i = 0; i < buttons.size(); i++) {
                TabBarStyle button = (TabBarStyle) buttons.get(i);

                // The counter button is the only one with visible set, so it is never highlighted;
                // other toolbar buttons get border 4, and page buttons get 5 while the toolbar is
                // shown.
                if (!button.visible && button.bounds.contains(msg.width, msg.height)) {
                    markTouchTime();
                    button.borderWidth = 4;
                    break;
                }
            }
        } else if (touchActive && pageButtonRect.contains(msg.width, msg.height)) {
            for (int i = 0; i < pageButtons.size(); i++) {
                TabBarStyle button = (TabBarStyle) pageButtons.get(i);

                if (button.bounds.contains(msg.width, msg.height)) {
                    markTouchTime();
                    button.borderWidth = 5;
                    break;
                }
            }
        }

        notifyPageChange();
        return true;
    }

    /**
     * Draws only while touchActive. The last button first gets closeBackground stretched to its
     * bounds and then its icon on top; closeBackground comes from layoutPanel, which onDraw runs
     * before this.
     */
    public void drawPageButtons(Painter painter) {
        if (touchActive) {
            for (int i = 0; i < pageButtons.size(); i++) {
                TabBarStyle button = (TabBarStyle) pageButtons.get(i);

                if (i == pageButtons.size() - 1) {
                    closeBackground.setBounds(button.bounds.x, button.bounds.y, button.bounds.getRight(),
                            button.bounds.getBottom());
                    closeBackground.draw(painter.getCanvas());
                }

                if (button.focusBackground != null) {
                    button.focusBackground
                            .setBounds(button.bounds.x, button.bounds.y, button.bounds.getRight(),
                                    button.bounds.getBottom());
                    button.focusBackground.draw(painter.getCanvas());
                }
            }
        }
    }

    /**
     * Double-tap zoom to twice the view width, keeping the aspect ratio, positioned by the tap's
     * third of the width and quarter of the height. Example: view 1000x1600, image at 0,200 sized
     * 1000x1200, tap at 500,800 gives width 2000, height 2400, x = 0-500 = -500 and y = 200-600 =
     * -400.
     */
    public void moveImageTo(CanvasMessage msg) {
        float newX = imageRect.x;
        float newY = imageRect.y;
        float newWidth = viewRect.width * 2;
        float newHeight = newWidth / imageRect.width * imageRect.height;
        float posX = imageRect.x - viewRect.width / 2;
        float posY = imageRect.y - imageRect.height / 2;

        // A tap in the left third keeps the left edge at 0; in the right third the image shifts
        // left by one view width.
        if (msg.width < viewRect.width / 3) {
            posX = 0;
        } else if (viewRect.width - msg.width < viewRect.width / 3) {
            posX = imageRect.x - viewRect.width;
        }

        if (msg.height < (viewRect.height / 4)) {
            // Align to the top when the zoomed image is taller than the view
            posY = newHeight >= viewRect.height ? 0 : posY;
        } else if (viewRect.height - msg.height < viewRect.height / 4 && newHeight >= viewRect.height) {
            posY = viewRect.height - newHeight;
        }

        Rect2 rect = new Rect2((int)posX, (int)posY, (int)newWidth, (int)newHeight);
        imageRect.copyFrom(rect);

    }

    /**
     * Acts on the first button hit only, and returns true only when handleButtonAction consumes
     * it.
     */
    public boolean handlePageButtonTap(int x, int y) {
        boolean used = false;

        for (int i = 0; i < pageButtons.size(); i++) {
            TabBarStyle button = (TabBarStyle) pageButtons.get(i);

            if (button.bounds.contains(x, y)) {
                used = handleButtonAction(i);
                break;
            }
        }

        return used;
    }
    
    /**
     * Page 0 or a negative page becomes "1": -1 gives "1" and 7 gives "7".
     */
    public String formatPageText(int pageNum)
    {
        if (pageNum <= 0)
            pageNum = 1;
        String text = Integer.toString(pageNum);
        return text;
    }
    
    /**
     * Draws nothing while no page is pending. The banner spans the painter's width at the top, its
     * height taken from the drawable's aspect, and the text names the page queued most recently.
     */
    public void drawLoadingHint(Painter painter)
    {
        if (loadingPages.size() <= 0)
            return;
        
        Rect2 rect = new Rect2();
        if (preloadDrawable != null) {
            rect.width = painter.width;
            rect.height = AppUtils.scaleHeight(preloadDrawable.getIntrinsicWidth(), preloadDrawable.getIntrinsicHeight(), rect.width);
            drawIcon(painter, preloadDrawable, rect);
        }
        
        int idx = loadingPages.size() - 1;
        if (idx >= 0) {
            int page = ((Integer) loadingPages.get(idx)).intValue();
            String title = ThemeManager.localizeText("exmobi_imgpreview_loading", GaeaMain.getAppContext())
                    + " " + page + ThemeManager.localizeText("exmobi_previewtext_page", GaeaMain.getAppContext());
            painter.drawText(title, textColor3, rect, 50, 50, labelStyle, -1);
        }
    }

    /**
     * Active only in page mode "0", where it requests the current page with type "0".
     */
    public void loadFullText() {
        if (pageMode == null || !pageMode.equalsIgnoreCase("0")) {
            return;
        }
        this.loadPage(currentPage, "0");
    }
       
    /**
     * Usually finds the toolbar button under the tap and runs onButtonClick with its index; taps
     * between buttons do nothing. For a single-page document with a non-null pageMode other than
     * "0", unless locked, the tap toggles the toolbar instead, hiding it only when no drag
     * happened.
     */
    public void handleTap(int x, int y) {
        if (locked || pageCount != 1 || pageMode == null || pageMode.equalsIgnoreCase("0")) {
            for (int i = 0; i < buttons.size(); i++) {
                TabBarStyle button = (TabBarStyle) buttons.get(i);

                if (button.bounds.contains(x, y)) {
                    onButtonClick(i);
                    return;
                }
            }

        } else {
            if (touchActive) {
                if (!pressedFlag) {
                    touchActive = false;
                }
            } else {
                touchActive = true;
            }
        }
    }

    /**
     * Only index 4, the close button, posts the page request and consumes the tap.
     */
    public boolean handleButtonAction(int buttonIndex) {
        boolean used = false;

        switch (buttonIndex) {
            case 4:
                postPageRequest();
                used = true;
                break;
            default:
                used = false;
                break;
        }
        return used;
    }

    /**
     * Indexes follow the toolbar order from layoutButtons; index 5 exists only in the six-button
     * layout.
     */
    public void onButtonClick(int buttonIndex) {
        switch (buttonIndex) {
            case 0:
                firstPage();
                break;
            case 1:
                prevPage();
                break;
            case 2:
                showPageSelector();
                break;
            case 3:
                nextPage();
                break;
            case 4:
                lastPage();
                break;
            case 5:
                loadFullText();
                break;
            default:
                break;
        }
    }

    /**
     * Horizontal travel from touch-down beyond a third of the view width turns the page: rightward
     * goes back, leftward forward. With width 900, a drag from 700 to 350 is -350, past 300, so
     * nextPage runs. The result is true in every case.
     */
    boolean onSwipe(int x, int y) {
        int deltaX = x - touchDownPos.dx;

        if (Math.abs(deltaX) > viewRect.width / 3) {
            if (deltaX >= 0) {
                prevPage();
            } else {
                nextPage();
            }
        }

        return true;
    }

    /**
     * Handles only event type 16, cast to ListMessage. Its zero-based index maps to page index
     * plus one, so index 0 is page 1. Pages past pageCount are ignored, and the method returns
     * false in every case.
     */
    @Override
    public boolean handleEvent(BaseEvent event, Context context) {
        switch (event.getEventType()) {
            case 16:
                int pageIndex = ((ListMessage) event).index;
                int selectedPage = pageIndex + 1;

                // Check if the selected page is within valid range
                if (selectedPage <= pageCount) {
                    currentPage = selectedPage;
                    loadPage(currentPage, "1");
                }

                break;

            default:
                break;
        }
        return false;
    }

    /**
     * Has no body; setValue calls it before anything else.
     */
    public void clearVariables() {
    }

    /**
     * Restores orientation, resets and clears the buttons, and drops drawables and rects. It gives
     * up FilePreviewHelper ownership only if this control still holds it, so that ownership taken
     * by another control is left in place.
     */
    @Override
    public void release(){
    	unlockOrientation();

        if (buttons != null) {
            if (!buttons.isEmpty()) {
                for (int i = 0; i < buttons.size(); i++) {
                    TabBarStyle button = (TabBarStyle) buttons.get(i);
                    button.reset();
                }

                buttons.clear();
            }
        }
    
        if (pageButtons != null) {
            if (!pageButtons.isEmpty()) {
                for (int i = 0; i < pageButtons.size(); i++) {
                    TabBarStyle button = (TabBarStyle) pageButtons.get(i);
                    button.reset();
                }
                pageButtons.clear();
                pageButtons = null;
            }
        }

        previewImage = null;
        backgroundDrawable = null;

        if (FilePreviewHelper.getInstance().owner == this) {
            FilePreviewHelper.getInstance().owner = null;
        }

        closeBackground = null;
        fallbackDrawable = null;
        preloadDrawable = null;
        bgImage = null;
        pictureDrawable = null;
        thumbnailIcon = null;
        closeIcon = null;
        toolbarRect = null;
        pageButtonRect = null;
        imageSize = null;
        scrollOffset = null;
        viewRect = null;
        imageRect = null;
        prevImageRect = null;
        clampRect = null;
        panOffset = null;
        clampPrevRect = null;

        Log2.logDebug("Kestrel #%%%@@@ == ImgPreview= dispose");
    }

    /**
     * Acts only when the top activity is a GaeaAndroid: it requests orientation 2 and registers
     * the sensor; unlockOrientation unregisters it and calls applyOrientation.
     */
    public void lockLandscape() {
        Activity activity = GaeaMain.getTopActivity();
        if (activity instanceof GaeaAndroid) {
            GaeaAndroid gaeaAndroid = (GaeaAndroid) activity;
            gaeaAndroid.setRequestedOrientation(2);
            gaeaAndroid.registerSensor();
        }
    }

    public void unlockOrientation() {
        Activity activity = GaeaMain.getTopActivity();
        if (activity instanceof GaeaAndroid) {
            GaeaAndroid gaeaAndroid = (GaeaAndroid) activity;
            gaeaAndroid.unregisterSensor();
            gaeaAndroid.applyOrientation();
        }
    }
    
    /**
     * Puts every toolbar button back to border width 6, clearing any press highlight.
     */
    public void resetButtonStates() {
        for (int i = 0; i < buttons.size(); i++) {
            TabBarStyle buttonStyle = (TabBarStyle) buttons.get(i);
            buttonStyle.borderWidth = 6;
        }
    }

    /**
     * Derives imageRect and clampRect from imageSize, scale and scrollOffset. Example reset with
     * view 1080x1920 and image 2160x3000: scale 0.5, visible region 2160 by 3840 capped to 3000,
     * canvas 1080x1500, moved down (1920-1500)/2 = 210 to centre it.
     */
    public void updateLayout() {
        if (imageSize.x <= 0)
            return;

        if (resetting) {
            scrollOffset.dx = 0;
            scrollOffset.dy = 0;
            scale = (float) viewRect.width / imageSize.x;
            baseScale = scale;
        }

        // Set scrollOffsets based on visible bounds
        if (scrollOffset.dx < 0) {
            scrollOffset.dx = 0;
        }
        if (scrollOffset.dy < 0) {
            scrollOffset.dy = 0;
        }

        // Get visible rect
        Rect2 visRect = new Rect2(scrollOffset.dx, scrollOffset.dy, (int)(viewRect.width / scale), (int)(viewRect.height / scale));

        // The visible region cannot be larger than the image itself.
        if (visRect.width > imageSize.x) {
            visRect.width = imageSize.x;
        }
        if (visRect.height > imageSize.y) {
            visRect.height = imageSize.y;
        }

        // A region that runs past the right or bottom edge is pulled back, and scrollOffset
        // follows so that it stays inside the image.
        if (visRect.getRight() > imageSize.x) {
            visRect.x = imageSize.x - visRect.width;
            scrollOffset.dx = visRect.x;
        }
        if (visRect.getBottom() > imageSize.y) {
            visRect.y = imageSize.y - visRect.height;
            scrollOffset.dy = visRect.y;
        }

        // Get canvas rect
        Rect2 canvasRect = new Rect2(viewRect.x, viewRect.y, (int)(imageSize.x * scale), (int)(imageSize.y * scale));

        // A canvas smaller than the view on an axis is centred on that axis.
        if (canvasRect.width < viewRect.width) {
            canvasRect.x += (viewRect.width - canvasRect.width) / 2;
        }
        if (canvasRect.height < viewRect.height) {
            canvasRect.y += (viewRect.height - canvasRect.height) / 2;
        }

        imageRect.copyFrom(canvasRect);
        clampRect.copyFrom(visRect);
    }

    /**
     * Shifts both imageRect and prevImageRect by the current drag deltas, applying the vertical
     * part under the same condition as onRange.
     */
    public void applyPanOffset() {
        panOffset.copyFrom(imageRect);
        // dragDeltaX is the previous x minus the new x, so a finger moving from 500 to 480 gives
        // 20 and the image moves 20 px left with it.
        panOffset.x -= dragDeltaX;
        if (scale >= fitScale || imageRect.height > viewRect.height) {
            panOffset.y -= dragDeltaY;
        }
        imageRect.copyFrom(panOffset);

        clampPrevRect.copyFrom(prevImageRect);
        clampPrevRect.x -= dragDeltaX;
        if (scale >= fitScale || imageRect.height > viewRect.height) {
        	clampPrevRect.y -= dragDeltaY;
        }
        prevImageRect.copyFrom(clampPrevRect);
    }

    /**
     * The scale of 1 is overwritten at once, because reset mode recomputes scale from the view
     * width; it stays 1 only while no image size is known.
     */
    public void resetScale() {
        scale = 1.0f;
        resetting = true;
        updateLayout();
        resetting = false;
    }
}
