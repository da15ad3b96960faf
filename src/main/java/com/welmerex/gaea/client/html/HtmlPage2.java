/*
 * Composes up to three HtmlPage panes, main in nextPage, left in prevPage and right in parentPage,
 * and lockState 0, 1 or 2 picks the active one. findFormByNameOrOpen reads the layout's main, left
 * and right children and loads each pane from a local file or through a WindowMessage whose reply
 * reaches handleEvent; both paths end in setPageContent, which rebuilds the pane and its cached
 * bitmap. Input and lifecycle calls mostly go to the active pane, with touches tested against the
 * main pane's visible strip. The slide methods switch lockState and post what 1012 messages, while
 * paint composites the cached bitmaps.
 */
package com.welmerex.gaea.client.html;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.callback.PageStack2;
import com.welmerex.gaea.client.core.event.ActivityState;
import com.welmerex.gaea.client.core.event.BaseEvent;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.HandleMessage;
import com.welmerex.gaea.client.core.event.IndexMessage2;
import com.welmerex.gaea.client.core.event.KeyEventMessage;
import com.welmerex.gaea.client.core.event.LayoutMessage;
import com.welmerex.gaea.client.core.event.NoArgMessage;
import com.welmerex.gaea.client.core.event.RangeMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.core.event.ShowEvent;
import com.welmerex.gaea.client.core.event.SizeMessage;
import com.welmerex.gaea.client.core.event.SizeMessage2;
import com.welmerex.gaea.client.core.event.ViewRectMessage;
import com.welmerex.gaea.client.core.event.WebRequestMessage;
import com.welmerex.gaea.client.core.event.WindowMessage;
import com.welmerex.gaea.client.html.css.SizeParser;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlDocument;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.html.view.BaiduMapView;
import com.welmerex.gaea.client.html.view.HtmlView;
import com.welmerex.gaea.client.html.view.NativeComponentView;
import com.welmerex.gaea.client.html.view.ViewElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.view.ListenerRegistry;
import com.welmerex.gaea.client.view.ValueHolder;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 左右页主体类
 */
public class HtmlPage2 extends HtmlPage {
    /**
     * Destination of the left pane's bitmap while composing. placeRect sets its width and height
     * from prevPage's scroll position, and slideToLeft moves x to minus that width, so a left pane
     * 864 wide starts at x -864, fully off the left edge.
     */
    Rect2 leftRect = new Rect2();
    /**
     * Destination of the right pane's bitmap. slideToRight puts x at mainRect.width, just past the
     * right edge, and updateClipRects in lockState 2 sets x to mainRect.width minus its own width
     * so the pane ends flush with the right side.
     */
    Rect2 rightRect = new Rect2();
    /**
     * Destination of the main pane's bitmap. updateClipRects shifts its x by the left pane's width
     * in lockState 1 and by minus the right pane's width in lockState 2; slideToLeft and
     * slideToRight reset it to the origin.
     */
    Rect2 mainRect = new Rect2();
    /**
     * Holds the flag passed to the last slideToLeft or slideToRight call; showMainPage sets it to
     * 0.
     */
    int transitionMode;
    /**
     * The pane page last started: main, left or right by lockState.
     */
    HtmlPage currentPage;
    /**
     * Copy of the region most recently passed to paint, taken before any pane is drawn.
     */
    public Rect2 invalidRect = new Rect2();
    /**
     * Set by slideToLeft, slideToRight and showMainPage. While it is true and isSuspended holds,
     * every paint sends another what 1012 message through notifyPageChanged.
     */
    public boolean needsRedraw2 = false;
    /**
     * Painters wrapping each pane's cached bitmap canvas. setPageContent creates one only while it
     * is still null, placeRect replaces it when the screen size changes, and slideToLeft or
     * slideToRight do nothing while the left or right one is null.
     */
    private Painter leftDrawTarget;
    private Painter mainDrawTarget;
    private Painter rightDrawTarget;
    /**
     * Receives the what 1012 messages, with arg1 set to lockState, sent by the slide methods and
     * notifyPageChanged. destroy sets it to null, so no message may be sent after that.
     */
    Handler handler = new ScrollHandler(this);
    // 向左滑标记
    boolean swipeLeftFlag = false;
    // 向右滑标记
    boolean swipeRightFlag = false;
    boolean pendingFlag = false;
    /**
     * Timer and task started by startRefreshTimer2, which runs a NetworkStateTask every 1000 ms;
     * stopRefreshTimer cancels both and sets them to null.
     */
    Timer timer;
    TimerTask timerTask;
    int refreshIntervalMs = 1000;
    /**
     * ARGB_8888 caches of each pane's rendering, drawn by paint while isSuspended is set. A null
     * bitmap, as left after an allocation failure, makes paint draw that pane straight from its
     * HtmlPage instead.
     */
    private Bitmap leftBitmap;
    private Bitmap mainBitmap;
    private Bitmap rightBitmap;
    private Canvas leftCanvas;
    private Canvas mainCanvas;
    private Canvas rightCanvas;
    /**
     * Size handed to findFormByNameOrOpen. setPageContent resolves pane widths against viewWidth2
     * and gives every pane viewHeight2 as its height, independent of the live screen size read by
     * placeRect.
     */
    private int viewWidth2;
    private int viewHeight2;

    /**
     * leftBusy is true from the start of a left load until setPageContent finishes the left pane.
     * A deferLeftPageRefresh arriving meanwhile sets leftShowPending, and setPageContent then
     * calls slideToLeft(1) once and clears it. The right pair works the same way with
     * slideToRight.
     */
    private boolean leftBusy;
    private boolean leftShowPending;
    private boolean rightBusy;
    private boolean rightShowPending;
    /**
     * Set by showMainPage when it leaves lockState 1. In a suspended paint of lockState 0 or 2 it
     * chooses the left bitmap, rather than the right one, as the side pane to draw.
     */
    boolean returningFromLeft;
    /**
     * HTML passed to the constructor. When non-empty, findFormByNameOrOpen builds the main pane
     * from it instead of fetching the main pane's network URL; a local main URL is still read from
     * its file.
     */
    private String initialContent;


    /**
     * Takes the app id from s, or from the current page on the PageStack when s is null or empty,
     * and stores s1 as pageParam, s2 as pageToken and content as initialContent for
     * findFormByNameOrOpen.
     */
    public HtmlPage2(Context appMain, String s, String s1, String s2, String content) {
        // Starts with the main pane active; the side panes are only shown after a slide.
        lockState = 0;
        pageType = 31;
        // -1 means not sized yet. findFormByNameOrOpen sets the real size.
        viewWidth2 = -1;
        viewHeight2 = -1;
        hostContext = appMain;
        leftBusy = false;
        leftShowPending = false;
        rightBusy = false;
        rightShowPending = false;
        returningFromLeft = false;

        initialContent = content;
        // With no app id given, the id of the page currently on the PageStack returned by
        // EventDispatcher for handler 0 is inherited.
        if (s == null || s.length() == 0) {
            PageStack2 regpage = ((PageStack) EventDispatcher.getInstance().getHandler(0))
                    .currentPage();
            if (regpage != null) {
                appId = regpage.appId;
            }

        }
        // If no current page supplied one, appId falls back to s itself, which may still be empty
        // or null.
        if (appId == null) {
            appId = s;
        }
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);

        // The session id joins appId with the hour, minute and second, without padding or
        // separators; appId "demo" at 09:05:07 gives "demo957".
        sessionId = appId + hour + minute + second;
        pageParam = s1;
        pageToken = s2;
        windowFlag = 1;
        hoverElement = null;

        // Empty strings rather than null let loadUrl call length() on charset, pushIdentifier and
        // channelId without null checks.
        charset = "";
        pushIdentifier = "";
        channelId = "";
        layoutName = "";

        bumpGlobalCounter();
    }

    /**
     * This method posts a redraw intent for this page to GaeaMain.
     */
    final void requestRedraw() {
        ActivityState drawintent = new ActivityState();

        drawintent.params = null;
        drawintent.htmlNode = this;
        drawintent.selected = true;
        GaeaMain.getInstance().dispatchActivityState(drawintent);
    }

    /**
     * Recomputes mainRect and rightRect after placeRect has resized the panes. The setBounds calls
     * here pass x, y, then width and height from the pane's scroll position, so only x differs
     * between states: 0 puts main at the origin, 1 starts it at leftRect.width, 2 at minus
     * rightRect.width. With main 1080 wide and right 864 wide, lockState 2 gives mainRect.x -864
     * and rightRect.x 1080 - 864 = 216.
     */
    private void updateClipRects() {
        if (nextPage != null) {
            // Falls back to an unshifted main rect when a rect needed for the active side pane is
            // missing.
            if (mainRect == null || lockState == 1 && leftRect == null || lockState == 2
                    && rightRect == null) {
                mainRect.setBounds(0, 0, nextPage.getScrollPosition().x,
                        nextPage.getScrollPosition().y);
            } else if (lockState == 1) {
                mainRect.setBounds(leftRect.width, 0, nextPage.getScrollPosition().x,
                        nextPage.getScrollPosition().y);
            } else if (lockState == 2) {
                mainRect.setBounds(-rightRect.width, 0, nextPage.getScrollPosition().x,
                        nextPage.getScrollPosition().y);
            }
        }
        if (parentPage != null && lockState == 2) {
            rightRect.setBounds(mainRect.width - rightRect.width, 0,
                    parentPage.getScrollPosition().x, parentPage.getScrollPosition().y);
        }
    }

    /**
     * Detaches every HtmlView in the PageStack's secondaryViews and every NativeComponentView in
     * primaryViews, hides every float view, then hides the primary screen's WebView. It runs
     * before pane switches and on each forwarded touch move. Each list entry must be a ValueHolder
     * whose value has the cast type, or a ClassCastException ends the call part way.
     */
    private void prepareViewsForSwitch() {
        WebView webview = primaryScreen.getWebView();

        int i;
        int j;
        int k;
        PageStack pageemptyview = (PageStack) EventDispatcher.getInstance()
                .getHandler(0);
        {
            HtmlView htmlview;
            for (i = 0; i < pageemptyview.secondaryViews.size(); i++) {
                htmlview = (HtmlView) ((ValueHolder) pageemptyview.secondaryViews
                        .get(i)).value;
                htmlview.onDetach();
            }

        }
        {
            for (k = 0; k < pageemptyview.primaryViews.size(); k++) {
                ((NativeComponentView) ((ValueHolder) pageemptyview.primaryViews
                        .get(k)).value).onDetach();
            }

        }
        {
            for (j = 0; j < pageemptyview.floatViews.size(); j++) {
                ((ViewElement) ((ValueHolder) pageemptyview.floatViews.get(j)).value)
                        .setShown(false);
            }

        }
        // hideWebView is reached only when both the web view and the primary screen exist.
        if (webview != null && primaryScreen != null) {
            primaryScreen.hideWebView(false);
        }
    }

    /**
     * True when any existing pane has a non-empty onActivateScript or onDeactivateScript; null
     * panes are skipped rather than dereferenced. loadPage uses the result to decide whether to
     * start the refresh timer.
     */
    private boolean hasPendingLoad() {
        return (nextPage != null && nextPage.onActivateScript != null
                && nextPage.onActivateScript.length() > 0)
                || nextPage != null
                && nextPage.onDeactivateScript != null
                && nextPage.onDeactivateScript.length() > 0
                || prevPage != null
                && prevPage.onActivateScript != null
                && prevPage.onActivateScript.length() > 0
                || prevPage != null
                && prevPage.onDeactivateScript != null
                && prevPage.onDeactivateScript.length() > 0
                || parentPage != null
                && parentPage.onActivateScript != null
                && parentPage.onActivateScript.length() > 0
                || parentPage != null
                && parentPage.onDeactivateScript != null
                && parentPage.onDeactivateScript.length() > 0;
    }

    /**
     * Replaces any running timer: a cancelled java.util.Timer cannot schedule again, so a fresh
     * Timer runs a new NetworkStateTask at once and then every 1000 ms. Exceptions are printed and
     * not rethrown, so the caller carries on even if scheduling fails.
     */
    private void startRefreshTimer2() {
        try {
            if (timer != null) {
                timer.purge();
                timer.cancel();
            }
            if (timerTask != null) {
                timerTask.cancel();
            }
            timer = new Timer();
            timerTask = new NetworkStateTask(this);
            timer.schedule(timerTask, 0L, 1000L);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Cancels and forgets the timer and task; with none running it only sets both fields to null.
     */
    private void stopRefreshTimer() {
        try {
            if (timer != null) {
                timer.purge();
                timer.cancel();
            }
            if (timerTask != null) {
                timerTask.cancel();
            }
            timer = null;
            timerTask = null;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Acts only while needsRedraw2 is set, sending a what 1012 message with arg1 i to handler.
     * paint calls it on each suspended pass.
     */
    private void notifyPageChanged(int i) {
        if (needsRedraw2) {
            android.os.Message message1 = new android.os.Message();
            message1.what = 1012;
            message1.arg1 = i;
            handler.sendMessage(message1);
        }
    }

    /**
     * Releases the pane named "main", "left" or "right" before setPageContent replaces it. The
     * pane gets stopPage(false) only when it is the active one, and onDestroy2 in either case. A
     * missing pane or any other name does nothing; s must not be null.
     */
    private void pauseNamedPage(String s) {
        if (s.equals("main") && nextPage != null) {
            if (lockState == 0) {
                nextPage.stopPage(false);
                nextPage.onDestroy2();
            } else {
                nextPage.onDestroy2();
            }
        } else if (s.equals("left") && prevPage != null) {
            if (lockState == 1) {
                prevPage.stopPage(false);
                prevPage.onDestroy2();
            } else {
                prevPage.onDestroy2();
            }
        } else if (s.equals("right") && parentPage != null) {
            if (lockState == 2) {
                parentPage.stopPage(false);
                parentPage.onDestroy2();
            } else {
                parentPage.onDestroy2();
            }
        }
    }

    /**
     * Forwards to the active pane only; a null pane or a lockState outside 0 to 2 does nothing.
     * The other plain forwarding overrides follow this same pattern.
     */
    @Override
    public void layoutTabGroups() {
        switch (lockState) {
            case 0: // '\0'
                if (nextPage != null) {
                    nextPage.layoutTabGroups();
                }
                break;
            case 1: // '\001'
                if (prevPage != null) {
                    prevPage.layoutTabGroups();
                }
                break;
            case 2: // '\002'
                if (parentPage != null) {
                    parentPage.layoutTabGroups();
                }
                break;
        }
    }

    /**
     * Reports the active pane index: 0 for main, 1 for left, 2 for right.
     */
    @Override
    public int getDefaultOffset() {
        return lockState;
    }

    /**
     * Acts only in lockState 1: the native views are detached and a HideTopBarTask is posted to
     * AppUtils.handler; other states do nothing.
     */
    public void resetFields() {
        if (1 == lockState) {
            prepareViewsForSwitch();
            AppUtils.handler.post(new HideTopBarTask(this));

        }

    }

    /**
     * In lockState 2 this goes to startRefreshTimer, otherwise to resetFields, so lockState 0 ends
     * up doing nothing. handleTouchEvent calls it when a touch lands on the main pane's visible
     * strip.
     */
    public void runOnResizeScript() {
        if (2 == lockState) {
            startRefreshTimer();
        } else {
            resetFields();
        }
    }

    /**
     * Touches no timer: only in lockState 2 are the native views detached and a HideBottomBarTask
     * posted to AppUtils.handler.
     */
    public void startRefreshTimer() {
        if (2 == lockState) {
            prepareViewsForSwitch();
            AppUtils.handler.post(new HideBottomBarTask(this));

        }
    }

    /**
     * currentPage is updated before forwarding, so it changes even when the chosen pane is null.
     */
    @Override
    public void startPage(int i, boolean flag) {
        switch (lockState) {
            case 0: // '\0'
                currentPage = nextPage;
                if (nextPage != null) {
                    nextPage.startPage(i, flag);
                }
                break;
            case 1: // '\001'
                currentPage = prevPage;
                if (prevPage != null) {
                    prevPage.startPage(i, flag);
                }
                break;
            case 2: // '\002'
                currentPage = parentPage;
                if (parentPage != null) {
                    parentPage.startPage(i, flag);
                }
                break;
        }
    }

    @Override
    public void paint(Painter draw, Rect2 rect, Context context,
                          SettingsHolder rootholder) {

        // Copied before placeRect runs, so invalidRect keeps the caller's region.
        invalidRect.copyFrom(rect);
        // placeRect rebuilds every pane bitmap when the screen size has changed. If that runs out
        // of memory, all three cached bitmaps are dropped and the switch below paints each pane
        // straight from its page.
        try {
            placeRect(rect);
        } catch (OutOfMemoryError e) {
            leftBitmap = null;
            rightBitmap = null;
            mainBitmap = null;

            Log.e("HtmlPage", "LoopThread.run(): " + e.getMessage());
            System.gc();
        }

        // lockState 0: during a slide the main bitmap is drawn and then the left or right bitmap
        // over it; otherwise the main pane paints itself at its full size.
        switch (lockState) {
            case 0: // '\0'
                Rect2 region = new Rect2();

                // isSuspended marks a slide in progress; each such pass also queues the next what
                // 1012 message.
                if (isSuspended == true) {
                    notifyPageChanged(lockState);
                    // paint nextpage
                    if (mainBitmap == null) {
                        region.setBounds(0, 0, nextPage.getScrollPosition().x,
                                nextPage.getScrollPosition().y);
                        nextPage.paint(draw, region, context, rootholder);
                    } else {

                        // In defaultMode 1 the target canvas is first cleared to transparent with
                        // PorterDuff CLEAR, and the bitmap is drawn back only when the pane is an
                        // overlay, has a context menu, or has a modal panel whose x flag is set;
                        // otherwise that pane leaves nothing drawn. The same test repeats for
                        // every cached-bitmap draw below.
                        if (rootholder.defaultMode == 1) {
                            draw.getCanvas().drawColor(0x00000000, PorterDuff.Mode.CLEAR);
                            if (nextPage != null
                                    && (nextPage.isOverlay || nextPage.contextMenu != null || (nextPage.modalPanel != null && nextPage.modalPanel.x))) {
                                draw.drawBitmap(mainBitmap, mainRect);
                            }
                        } else {

                            draw.drawBitmap(mainBitmap, mainRect);

                        }
                    }

                    // paint left or right page
                    if (returningFromLeft) {
                        if (leftBitmap == null) {
                            prevPage.paint(draw, leftRect, context, rootholder);
                        } else {
                            if (rootholder.defaultMode == 1) {
                                draw.getCanvas().drawColor(0x00000000, PorterDuff.Mode.CLEAR);
                                if (prevPage != null
                                        && (prevPage.isOverlay || prevPage.contextMenu != null || (prevPage.modalPanel != null && prevPage.modalPanel.x))) {
                                    draw.drawBitmap(leftBitmap, leftRect);
                                }
                            } else {

                                draw.drawBitmap(leftBitmap, leftRect);

                            }

                        }
                    } else if (rightBitmap == null) {
                        parentPage.paint(draw, rightRect, context, rootholder);
                    } else {
                        if (rootholder.defaultMode == 1) {
                            draw.getCanvas().drawColor(0x00000000, PorterDuff.Mode.CLEAR);
                            if (parentPage != null
                                    && (parentPage.isOverlay || parentPage.contextMenu != null || (parentPage.modalPanel != null && parentPage.modalPanel.x))) {
                                draw.drawBitmap(rightBitmap, rightRect);
                            }
                        } else {

                            draw.drawBitmap(rightBitmap, rightRect);

                        }

                    }

                } else {
                    if (nextPage != null) {
                        region.setBounds(0, 0, nextPage.getScrollPosition().x,
                                nextPage.getScrollPosition().y);
                        // The live paint is told the content is not dirty and ready, unlike the
                        // prerenders in the slide methods, which pass dirty true.
                        rootholder.dirty = false;
                        rootholder.ready = true;
                        nextPage.paint(draw, region, context, rootholder);

                    }
                }
                break;
            // lockState 1 during a slide: the main bitmap is drawn first, then the left bitmap on
            // top at leftRect.
            case 1: // '\001'
                if (isSuspended == true) {
                    notifyPageChanged(lockState);
                    if (mainBitmap == null) {
                        Rect2 rect2 = new Rect2(0, 0, nextPage.getScrollPosition().x,
                                nextPage.getScrollPosition().y);
                        nextPage.paint(draw, rect2, context, rootholder);
                    } else if (rootholder.defaultMode == 1) {
                        draw.getCanvas().drawColor(0x00000000, PorterDuff.Mode.CLEAR);
                        if (nextPage != null
                                && (nextPage.isOverlay || nextPage.contextMenu != null || (nextPage.modalPanel != null && nextPage.modalPanel.x))) {
                            draw.drawBitmap(mainBitmap, mainRect);
                        }
                    } else {

                        draw.drawBitmap(mainBitmap, mainRect);

                    }

                    if (leftBitmap == null) {
                        prevPage.paint(draw, leftRect, context, rootholder);
                    } else if (rootholder.defaultMode == 1) {
                        draw.getCanvas().drawColor(0x00000000, PorterDuff.Mode.CLEAR);
                        if (prevPage != null
                                && (prevPage.isOverlay || prevPage.contextMenu != null || (prevPage.modalPanel != null && prevPage.modalPanel.x))) {
                            draw.drawBitmap(leftBitmap, leftRect);
                        }
                    } else {

                        draw.drawBitmap(leftBitmap, leftRect);

                    }

                    // Ends the suspended path so the live left paint below is skipped.
                    break;
                }
                // Settled in lockState 1: the left pane paints live at leftRect, then the main
                // pane is drawn from its bitmap at mainRect if one exists.
                if (prevPage != null) {
                    rootholder.dirty = false;
                    rootholder.ready = true;
                    prevPage.paint(draw, leftRect, context, rootholder);
                }
                if (nextPage != null && mainBitmap != null) {
                    if (rootholder.defaultMode == 1) {
                        draw.getCanvas().drawColor(0x00000000, PorterDuff.Mode.CLEAR);
                        if (nextPage != null
                                && (nextPage.isOverlay || nextPage.contextMenu != null || (nextPage.modalPanel != null && nextPage.modalPanel.x))) {
                            draw.drawBitmap(mainBitmap, mainRect);
                        }
                    } else {

                        draw.drawBitmap(mainBitmap, mainRect);

                    }
                }
                break;
            // lockState 2 during a slide: the side pane is drawn first and the main bitmap last,
            // the reverse of lockState 1, so main ends on top.
            case 2: // '\002'
                if (isSuspended == true) {
                    notifyPageChanged(lockState);
                    if (returningFromLeft) {
                        if (leftBitmap == null) {
                            prevPage.paint(draw, leftRect, context, rootholder);
                        } else {
                            if (rootholder.defaultMode == 1) {
                                draw.getCanvas().drawColor(0x00000000, PorterDuff.Mode.CLEAR);
                                if (prevPage != null
                                        && (prevPage.isOverlay || prevPage.contextMenu != null || (prevPage.modalPanel != null && prevPage.modalPanel.x))) {
                                    draw.drawBitmap(leftBitmap, leftRect);
                                }
                            } else {

                                draw.drawBitmap(leftBitmap, leftRect);

                            }

                        }
                    } else if (rightBitmap == null) {
                        parentPage.paint(draw, rightRect, context, rootholder);
                    } else {
                        if (rootholder.defaultMode == 1) {
                            draw.getCanvas().drawColor(0x00000000, PorterDuff.Mode.CLEAR);
                            if (parentPage != null
                                    && (parentPage.isOverlay || parentPage.contextMenu != null || (parentPage.modalPanel != null && parentPage.modalPanel.x))) {
                                draw.drawBitmap(rightBitmap, rightRect);
                            }
                        } else {

                            draw.drawBitmap(rightBitmap, rightRect);

                        }
                    }

                    if (rootholder.defaultMode == 1) {
                        draw.getCanvas().drawColor(0x00000000, PorterDuff.Mode.CLEAR);
                        if (nextPage != null
                                && (nextPage.isOverlay || nextPage.contextMenu != null || (nextPage.modalPanel != null && nextPage.modalPanel.x))) {
                            draw.drawBitmap(mainBitmap, mainRect);
                        }
                    } else {

                        draw.drawBitmap(mainBitmap, mainRect);

                    }
                } else {
                    // Settled in lockState 2: the right pane paints live at rightRect, then the
                    // main bitmap at mainRect if one exists.
                    if (parentPage != null) {
                        rootholder.dirty = false;
                        rootholder.ready = true;
                        parentPage.paint(draw, rightRect, context, rootholder);
                    }
                    if (nextPage != null && mainBitmap != null) {
                        if (rootholder.defaultMode == 1) {
                            draw.getCanvas().drawColor(0x00000000, PorterDuff.Mode.CLEAR);
                            if (nextPage != null
                                    && (nextPage.isOverlay || nextPage.contextMenu != null || (nextPage.modalPanel != null && nextPage.modalPanel.x))) {
                                draw.drawBitmap(mainBitmap, mainRect);
                            }
                        } else {

                            draw.drawBitmap(mainBitmap, mainRect);

                        }
                    }
                }
                break;
        }
    }

    /**
     * Rebuilds pane sizes and bitmaps when the screen size changes. The first call, with viewWidth
     * and viewHeight both -1, only records the screen size. Later calls rebuild only when width
     * and height both differ, so 1080x1920 to 1920x1080 rebuilds while 1080x1920 to 1080x2000 does
     * not.
     */
    public void placeRect(Rect2 rect2) {
        if (viewWidth == -1 && viewHeight == -1) {
            viewWidth = AppUtils.getScreenWidth();
            viewHeight = AppUtils.getScreenHeight();
        } else {
            int width = AppUtils.getScreenWidth();
            int height = AppUtils.getScreenHeight();
            if (width != viewWidth && height != viewHeight) {
                viewWidth = width;
                viewHeight = height;

                // Nothing is resized until findFormByNameOrOpen has stored the layout document in
                // pageSource.
                if (pageSource != null) {
                    HtmlElement controlelement = pageSource.getRoot();
                    if (controlelement != null) {
                        for (int i = 0; i < controlelement.getChildCount(); i++) {
                            HtmlElement screencontrol = controlelement.getChild(i);
                            AttributeMap keyvalueitem = screencontrol.getAttributes();
                            String name = screencontrol.getTagName();
                            int vWidth = AppUtils.getScreenWidth();
                            int vHeight = AppUtils.getScreenHeight();

                            // The main width attribute defaults to "100%", left and right to
                            // "80%"; each is resolved against the current screen width, and every
                            // pane keeps the full screen height.
                            if (name.equalsIgnoreCase("main")) {
                                String value = keyvalueitem.getString(
                                        336, "100%");
                                if (nextPage != null) {
                                    int nWidth = SizeParser.parse(value,
                                            vWidth, -1, true);
                                    // The pane's scroll position doubles as its size; the rects,
                                    // hit tests and bitmaps in this class all read width and
                                    // height from it.
                                    nextPage.setScrollPosition(new Point3(
                                            nWidth, vHeight));
                                    nextPage.resizeViewport(nWidth, vHeight);
                                    try {
                                        // A fresh bitmap, canvas and Painter replace the old ones,
                                        // and the pane is then prerendered into it with ready set.
                                        mainBitmap = Bitmap.createBitmap(
                                                nWidth, vHeight,
                                                Bitmap.Config.ARGB_8888);
                                        mainCanvas = new Canvas(mainBitmap);
                                        mainDrawTarget = new Painter(
                                                hostContext,
                                                nWidth,
                                                vHeight,
                                                mainCanvas);
                                    } catch (OutOfMemoryError e) {
                                        mainBitmap = null;
                                        System.gc();
                                        // If the bitmap cannot be allocated, the pane is skipped
                                        // and the loop goes on, so that pane has no cached bitmap.
                                        // paint then draws it directly from its page.
                                        continue;
                                    }
                                    Rect2 region = new Rect2(0, 0,
                                            nextPage.getScrollPosition().x,
                                            nextPage.getScrollPosition().y);
                                    SettingsHolder rootholder = new SettingsHolder();
                                    rootholder.ready = true;
                                    nextPage.paint(mainDrawTarget, region,
                                            hostContext, rootholder);
                                }
                            } else if (name.equalsIgnoreCase("left")) {
                                String s1 = keyvalueitem.getString(
                                        336, "80%");
                                if (prevPage != null) {
                                    int leftWidth = SizeParser.parse(s1,
                                            vWidth, -1, true);
                                    prevPage.setScrollPosition(new Point3(
                                            leftWidth, vHeight));
                                    prevPage.resizeViewport(leftWidth, vHeight);
                                    // An existing leftRect keeps its x and only takes the new
                                    // size, so a pane already slid into place stays where it is.
                                    if (leftRect == null) {
                                        leftRect = new Rect2(0, 0,
                                                prevPage.getScrollPosition().x,
                                                prevPage.getScrollPosition().y);
                                    } else {
                                        leftRect.width = prevPage
                                                .getScrollPosition().x;
                                        leftRect.height = prevPage
                                                .getScrollPosition().y;
                                    }
                                    try {
                                        leftBitmap = Bitmap.createBitmap(
                                                leftWidth, vHeight,
                                                Bitmap.Config.ARGB_8888);
                                        leftCanvas = new Canvas(leftBitmap);
                                        leftDrawTarget = new Painter(
                                                hostContext,
                                                leftWidth,
                                                vHeight,
                                                leftCanvas);
                                    } catch (OutOfMemoryError e) {
                                        mainBitmap = null;
                                        System.gc();
                                        continue;
                                    }
                                    Rect2 region = new Rect2(0, 0,
                                            prevPage.getScrollPosition().x,
                                            prevPage.getScrollPosition().y);
                                    SettingsHolder rootholder = new SettingsHolder();
                                    rootholder.ready = true;
                                    prevPage.paint(leftDrawTarget, region,
                                            hostContext, rootholder);
                                }
                            } else if (name.equalsIgnoreCase("right")) {
                                String s2 = keyvalueitem.getString(
                                        336, "80%");
                                if (parentPage != null) {
                                    int rightWidth = SizeParser.parse(s2,
                                            vWidth, -1, true);
                                    parentPage.setScrollPosition(new Point3(
                                            rightWidth, vHeight));
                                    parentPage.resizeViewport(rightWidth,
                                            vHeight);
                                    if (rightRect == null) {
                                        rightRect = new Rect2(
                                                0,
                                                0,
                                                parentPage.getScrollPosition().x,
                                                parentPage.getScrollPosition().y);
                                    } else {
                                        rightRect.width = parentPage
                                                .getScrollPosition().x;
                                        rightRect.height = parentPage
                                                .getScrollPosition().y;
                                    }

                                    try {
                                        rightBitmap = Bitmap.createBitmap(
                                                rightWidth, vHeight,
                                                Bitmap.Config.ARGB_8888);
                                        rightCanvas = new Canvas(rightBitmap);
                                        rightDrawTarget = new Painter(
                                                hostContext,
                                                rightWidth,
                                                vHeight,
                                                rightCanvas);
                                    } catch (OutOfMemoryError e) {
                                        rightBitmap = null;
                                        System.gc();

                                        continue;
                                    }
                                    Rect2 region = new Rect2(0, 0,
                                            parentPage.getScrollPosition().x,
                                            parentPage.getScrollPosition().y);
                                    SettingsHolder rootholder = new SettingsHolder();
                                    rootholder.ready = true;
                                    parentPage.paint(rightDrawTarget,
                                            region, hostContext, rootholder);
                                }
                            }
                        }

                        // Runs once after every child has been handled, placing mainRect and
                        // rightRect from the new sizes.
                        updateClipRects();

                    }
                }
            }
        }

    }

    public void loadUrl(HtmlPage htmlpage, String s, String url, int i) {

        // The scheme test uses the url as given, because resolveUrl may rewrite it.
        String tempURL = url;
        url = AppUtils.resolveUrl(appId, url, pageToken, pushIdentifier, ownerPage);

        boolean flag = false;
        if (tempURL.startsWith("http") || tempURL.startsWith("ftp://")
                || tempURL.startsWith("sftp://") || tempURL.startsWith("cache@")) {

            flag = true;
        }
        if (flag) {
            // The message starts out pointing at this page so pushIdentifier and channelId are
            // read from here; only afterwards is htmlDoc switched to the target pane.
            WindowMessage wm = new WindowMessage(
                    appId, 6);
            wm.visible = false;
            wm.htmlDoc = this;
            wm.label = sessionId;
            wm.style = 0;
            wm.tag = appId;
            wm.extra = pageToken;
            wm.dirty = true;
            // Request parameters: url and appid always, pushidentifier, channelid and charset only
            // when non-empty.
            wm.size.put("url", url);
            wm.size.put("appid", wm.tag);
            if (wm.htmlDoc != null && wm.htmlDoc.pushIdentifier.length() > 0) {
                wm.size.put("pushidentifier",
                        wm.htmlDoc.pushIdentifier);
            }
            if (wm.htmlDoc != null && wm.htmlDoc.channelId.length() > 0) {
                wm.size.put("channelid",
                        wm.htmlDoc.channelId);
            }
            if (charset.length() > 0) {
                wm.size.put("charset", charset);
            }

            ListenerRegistry.getInstance().register(this);

            wm.windowState = this;
            // Name matching ignores case. Left and right loads mark their pane busy until
            // setPageContent finishes; any other name leaves htmlDoc pointing at this page.
            if (s.equalsIgnoreCase("main")) {
                wm.htmlDoc = nextPage;
            } else if (s.equalsIgnoreCase("left")) {
                leftBusy = true;
                wm.htmlDoc = prevPage;
            } else if (s.equalsIgnoreCase("right")) {
                rightBusy = true;
                wm.htmlDoc = parentPage;
            }
            aSend(1, wm, hostContext);
        } else { // 本地文件
            // A file that cannot be read yields null and nothing is loaded; the busy flags are not
            // touched on this path.
            String filecontent = FileUtil.readText(url, hostContext);
            if (filecontent != null) {
                loadPageWith(htmlpage, s, filecontent, i);
            }

        }
    }

    /**
     * Loads the main pane from the url s with requestor 6, then requests a redraw.
     */
    public void loadMainPage(String s, int i) {
        String s1 = new String("main");
        loadUrl(nextPage, s1, s, 6);
        requestRedraw();
    }

    /**
     * This method builds a new page for the pane named by name from the HTML in content. requestor
     * 5 marks the first load from findFormByNameOrOpen, which skips loadPage and startPage. 6 and 7 are
     * later loads, which start the page if its pane is visible.
     */
    public void setPageContent(String name, String content, int requestor) {
        // Does nothing until findFormByNameOrOpen has stored pageSource.
        if (pageSource != null) {
            HtmlElement controlelement = pageSource.getRoot();
            if (controlelement != null) {
                // The old pane is stopped and released before its replacement is built.
                pauseNamedPage(name);
                for (int i = 0; i < controlelement.getChildCount(); i++) {
                    HtmlElement screencontrol = controlelement.getChild(i);
                    AttributeMap keyvalueitem = screencontrol.getAttributes();
                    keyvalueitem.getString(336, "");
                    String name2 = screencontrol.getTagName();
                    // Only layout children whose tag equals name, ignoring case, are built; with
                    // duplicate tags each match builds a pane and replaces the one before.
                    if (name2.equalsIgnoreCase(name)) {
                        String widthValue = "100%";
                        if (name2.equalsIgnoreCase("main")) {
                            widthValue = keyvalueitem.getString(
                                    336, "100%");
                        } else {
                            widthValue = keyvalueitem.getString(
                                    336, "80%");
                        }
                        // The width is taken from the size given to findFormByNameOrOpen, not from the
                        // live screen size used in placeRect.
                        int width = SizeParser.parse(widthValue, viewWidth2, -1, true);

                        if (name2.equalsIgnoreCase("main")) {
                            // A new HtmlPage takes the place of nextPage; shared settings such as
                            // attributeMap, layoutName and the element references are copied only
                            // when this page has them.
                            nextPage = new HtmlPage(appId, pageParam, pageToken);
                            nextPage.alignMode = "main";
                            if (attributeMap != null) {
                                nextPage.attributeMap = attributeMap;
                            }
                            nextPage.layoutName = layoutName;
                            if (parentElement != null) {
                                nextPage.parentElement = parentElement;
                            }
                            if (hoverElement != null) {
                                nextPage.hoverElement = hoverElement;
                            }
                            if (rootElement != null) {
                                nextPage.rootElement = rootElement;
                            }
                            nextPage.ownerPage = ownerPage;
                            nextPage.loadHtml(content, false, GaeaMain.getAppContext(),
                                    width, viewHeight2);
                            nextPage.setScrollPosition(new Point3(width, viewHeight2));
                            // isRegistered and isOverlay are raised onto this page from the main
                            // pane only, and are never cleared here.
                            if (nextPage.isRegistered == true) {
                                isRegistered = true;
                            }
                            if (nextPage.isOverlay == true) {
                                isOverlay = true;
                            }
                            if (nextPage.rootView != null) {
                                // The root view's attribute 228 becomes the pane's targetUrl,
                                // empty when absent.
                                String targeturl = nextPage.rootView.getAttrs().getString(
                                        228, "");
                                nextPage.targetUrl = targeturl;
                            }
                            // With requestor 5 neither call is made here; HtmlPage2.loadPage calls
                            // loadPage(true) on every existing pane.
                            if (requestor != 5) {
                                nextPage.loadPage(false);
                                if (lockState == 0) {
                                    nextPage.startPage(1, false);
                                }
                            }
                        } else if (name2.equalsIgnoreCase("left")) {
                            prevPage = new HtmlPage(appId, pageParam, pageToken);
                            prevPage.alignMode = "left";
                            if (attributeMap != null) {
                                prevPage.attributeMap = attributeMap;
                            }
                            prevPage.layoutName = layoutName;
                            if (parentElement != null) {
                                prevPage.parentElement = parentElement;
                            }
                            if (hoverElement != null) {
                                prevPage.hoverElement = hoverElement;
                            }
                            if (rootElement != null) {
                                prevPage.rootElement = rootElement;
                            }
                            prevPage.ownerPage = ownerPage;
                            prevPage.loadHtml(content, false, GaeaMain.getAppContext(),
                                    width, viewHeight2);
                            prevPage.setScrollPosition(new Point3(width, viewHeight2));

                            if (prevPage.rootView != null) {
                                String targeturl = prevPage.rootView.getAttrs().getString(
                                        228, "");
                                prevPage.targetUrl = targeturl;
                            }
                            if (requestor != 5) {
                                prevPage.loadPage(false);
                                if (lockState == 1) {
                                    prevPage.startPage(1, false);
                                }
                            }
                        } else if (name2.equalsIgnoreCase("right")) {
                            parentPage = new HtmlPage(appId, pageParam,
                                    pageToken);
                            parentPage.alignMode = "right";
                            if (attributeMap != null) {
                                parentPage.attributeMap = attributeMap;
                            }
                            parentPage.layoutName = layoutName;
                            if (parentElement != null) {
                                parentPage.parentElement = parentElement;
                            }
                            if (hoverElement != null) {
                                parentPage.hoverElement = hoverElement;
                            }
                            if (rootElement != null) {
                                parentPage.rootElement = rootElement;
                            }
                            parentPage.ownerPage = ownerPage;
                            parentPage.loadHtml(content, false, GaeaMain.getAppContext(),
                                    width, viewHeight2);
                            parentPage.setScrollPosition(new Point3(width, viewHeight2));

                            if (parentPage.rootView != null) {
                                String targeturl = parentPage.rootView.getAttrs()
                                        .getString(228, "");
                                parentPage.targetUrl = targeturl;
                            }
                            if (requestor != 5) {
                                parentPage.loadPage(false);
                                if (lockState == 2) {
                                    parentPage.startPage(1, false);
                                }
                            }
                        }
                    }
                }

                // leftbitmap
                if (leftDrawTarget == null && prevPage != null
                        && prevPage.getScrollPosition().x > 0) {
                    // Only reached for a pane without a draw target and with a positive width. If
                    // allocation runs out of memory, a bitmap a quarter as wide and high is tried,
                    // 864x1920 becoming 216x480, while the Painter is still given the full size; a
                    // second failure is printed and leaves the target null.
                    try {
                        leftBitmap = Bitmap.createBitmap(
                                prevPage.getScrollPosition().x,
                                prevPage.getScrollPosition().y,
                                Bitmap.Config.ARGB_8888);
                        leftCanvas = new Canvas(leftBitmap);
                        leftDrawTarget = new Painter(hostContext,
                                prevPage.getScrollPosition().x,
                                prevPage.getScrollPosition().y, leftCanvas);
                    } catch (OutOfMemoryError e) {
                        try {
                            leftBitmap = Bitmap.createBitmap(
                                    prevPage.getScrollPosition().x / 4,
                                    prevPage.getScrollPosition().y / 4,
                                    Bitmap.Config.ARGB_8888);
                            leftCanvas = new Canvas(leftBitmap);
                            leftDrawTarget = new Painter(hostContext,
                                    prevPage.getScrollPosition().x,
                                    prevPage.getScrollPosition().y, leftCanvas);
                        } catch (OutOfMemoryError e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                // mainbitmap
                if (mainDrawTarget == null && nextPage != null
                        && nextPage.getScrollPosition().x > 0) {
                    try {
                        mainBitmap = Bitmap.createBitmap(
                                nextPage.getScrollPosition().x,
                                nextPage.getScrollPosition().y,
                                Bitmap.Config.ARGB_8888);
                        mainCanvas = new Canvas(mainBitmap);
                        mainDrawTarget = new Painter(hostContext,
                                nextPage.getScrollPosition().x,
                                nextPage.getScrollPosition().y, mainCanvas);
                    } catch (OutOfMemoryError e) {
                        try {
                            mainBitmap = Bitmap.createBitmap(
                                    nextPage.getScrollPosition().x / 4,
                                    nextPage.getScrollPosition().y / 4,
                                    Bitmap.Config.ARGB_8888);
                            mainCanvas = new Canvas(mainBitmap);
                            mainDrawTarget = new Painter(hostContext,
                                    nextPage.getScrollPosition().x,
                                    nextPage.getScrollPosition().y, mainCanvas);
                        } catch (OutOfMemoryError e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                if (rightDrawTarget == null && parentPage != null
                        && parentPage.getScrollPosition().x > 0) {
                    try {
                        rightBitmap = Bitmap.createBitmap(
                                parentPage.getScrollPosition().x,
                                parentPage.getScrollPosition().y,
                                Bitmap.Config.ARGB_8888);
                        rightCanvas = new Canvas(rightBitmap);
                        rightDrawTarget = new Painter(hostContext,
                                parentPage.getScrollPosition().x,
                                parentPage.getScrollPosition().y, rightCanvas);
                    } catch (OutOfMemoryError e) {
                        try {
                            rightBitmap = Bitmap.createBitmap(
                                    parentPage.getScrollPosition().x / 4,
                                    parentPage.getScrollPosition().y / 4,
                                    Bitmap.Config.ARGB_8888);
                            rightCanvas = new Canvas(rightBitmap);
                            rightDrawTarget = new Painter(hostContext,
                                    parentPage.getScrollPosition().x,
                                    parentPage.getScrollPosition().y,
                                    rightCanvas);
                        } catch (OutOfMemoryError e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                // A rebuilt main pane is prerendered into its bitmap, with locked set when another
                // pane is active.
                if (name.equalsIgnoreCase("main")) {
                    Rect2 region = new Rect2(0, 0,
                            nextPage.getScrollPosition().x,
                            nextPage.getScrollPosition().y);
                    SettingsHolder rootholder = new SettingsHolder();
                    if (lockState != 0) {
                        rootholder.locked = true;
                    }
                    rootholder.ready = true;
                    nextPage.paint(mainDrawTarget, region, hostContext,
                            rootholder);
                } else if (name.equalsIgnoreCase("left")) {
                    // A finished left or right build clears its busy flag and runs a slide that
                    // was deferred while it loaded.
                    leftBusy = false;
                    if (leftShowPending) {
                        leftShowPending = false;
                        slideToLeft(1);
                    }
                } else if (name.equalsIgnoreCase("right")) {
                    rightBusy = false;
                    if (rightShowPending) {
                        rightShowPending = false;
                        slideToRight(1);
                    }
                }

            }
        }

    }

    /**
     * Creates prevPage on first use with this page's shared settings, then loads it from s through
     * loadUrl. Passing flag true, as findFormByNameOrOpen does, skips the redraw.
     */
    public void openLeftPage(String s, boolean flag, int i) {
        if (prevPage == null) {
            prevPage = new HtmlPage(appId, pageParam, pageToken);
            prevPage.alignMode = "left";
            if (attributeMap != null) {
                prevPage.attributeMap = attributeMap;
            }
            prevPage.layoutName = layoutName;
            if (parentElement != null) {
                prevPage.parentElement = parentElement;
            }
            if (hoverElement != null) {
                prevPage.hoverElement = hoverElement;
            }
            if (rootElement != null) {
                prevPage.rootElement = rootElement;
            }
            prevPage.ownerPage = ownerPage;
        }

        loadUrl(prevPage, "left", s, i);
        if (flag == false) {
            requestRedraw();
        }

    }

    /**
     * Handles a touch event. swipeLeftFlag and swipeRightFlag come from handleTouchMove and are
     * cleared before returning, so a swipe acts on one touch event only. In lockState 0 the touch
     * goes to the main pane, and a pending swipe detaches native views and posts ScrollToTopTask
     * or ScrollFooterTask.
     */
    @Override
    public boolean handleTouchEvent(
            CanvasUpdateMessage canvastouchMessage) {
        boolean flag=false;
        switch (lockState) {
            case 0:
                if (nextPage != null) {
                    flag = nextPage.handleTouchEvent(canvastouchMessage);
                }
                if (swipeLeftFlag == true) {
                    prepareViewsForSwitch();
                    AppUtils.handler.post(
                            new ScrollToTopTask(this));
                } else if (swipeRightFlag == true) {
                    prepareViewsForSwitch();
                    AppUtils.handler.post(
                            new ScrollFooterTask(this));
                }
                break;

            case 1:
                // In lockState 1 the test rect is the main pane's visible strip, starting at the
                // left pane's width and as wide as main. A touch there cancels the left swipe and
                // runs runOnResizeScript, which leads to resetFields; any other touch goes to the
                // left pane with its coordinates unchanged.
                Rect2 rect = new Rect2();
                if (nextPage != null && prevPage != null)
                    rect.setBounds(prevPage.getScrollPosition().x, 0,
                            nextPage.getScrollPosition().x,
                            nextPage.getScrollPosition().y);

                if (rect.contains(canvastouchMessage.x, canvastouchMessage.y)) {
                    swipeLeftFlag = false;
                    runOnResizeScript();
                } else {
                    if (prevPage != null)
                        flag = prevPage.handleTouchEvent(canvastouchMessage);
                }

                // A left swipe seen in lockState 1 detaches native views and posts a
                // HideNavigationTask.
                if (swipeLeftFlag == true) {
                    prepareViewsForSwitch();
                    AppUtils.handler.post(
                            new HideNavigationTask(this));
                }

                break;

            case 2:
                // In lockState 2 the strip is the part of main left of the right pane, main width
                // minus right width. A touch there runs runOnResizeScript, yet the touch still
                // goes to the right pane shifted by the strip width: with main 1080 and right 864
                // the strip is 216 wide and x 500 arrives as 284.
                Rect2 rect2 = new Rect2();
                if (nextPage != null && parentPage != null)
                    rect2.setBounds(0, 0, nextPage.getScrollPosition().x
                            - parentPage.getScrollPosition().x,
                            nextPage.getScrollPosition().y);

                if (rect2.contains(canvastouchMessage.x, canvastouchMessage.y)) {
                    runOnResizeScript();
                    swipeRightFlag = false;
                }

                if (parentPage != null) {
                    canvastouchMessage.x -= rect2.width;
                    flag = parentPage.handleTouchEvent(canvastouchMessage);
                }

                // A right swipe seen in lockState 2 detaches native views and posts a
                // HideToolbarTask.
                if (swipeRightFlag == true) {
                    prepareViewsForSwitch();
                    AppUtils.handler.post(
                            new HideToolbarTask(this));
                }

                break;
        }
        swipeLeftFlag = false;
        swipeRightFlag = false;
        return flag;
    }

    /**
     * Forwards a key event to the active pane's dialog handling and returns its result, false when
     * that pane is null.
     */
    @Override
    public boolean dispatchToDialog(KeyEventMessage keyeventMessage,
                                    Context context) {
        boolean flag = false;
        switch (lockState) {
            case 0: // '\0'
                if (nextPage != null) {
                    flag = nextPage.dispatchToDialog(keyeventMessage, context);
                }
                break;

            case 1: // '\001'
                if (prevPage != null) {
                    flag = prevPage.dispatchToDialog(keyeventMessage, context);
                }
                break;
            case 2: // '\002'
                if (parentPage != null) {
                    flag = parentPage.dispatchToDialog(keyeventMessage, context);
                }
                break;
        }
        return flag;
    }

    /**
     * Reload goes to the active pane only; the result is false when that pane is null.
     */
    @Override
    public boolean reloadPage(
            NoArgMessage noargMessage) {
        boolean flag = false;
        switch (lockState) {
            case 0:
                if (nextPage != null) {
                    flag = nextPage.reloadPage(noargMessage);
                }
                break;

            case 1:
                if (prevPage != null) {
                    flag = prevPage.reloadPage(noargMessage);
                }
                break;

            case 2:
                if (parentPage != null) {
                    flag = parentPage.reloadPage(noargMessage);
                }
                break;
        }

        return flag;
    }

    /**
     * Ignored while isBusy, returning false without recording the point. Otherwise the position is
     * stored in lastTouchPoint and the move goes to a pane chosen as in handleTouchEvent, with
     * native views detached first.
     */
    @Override
    public boolean handleTouchMove(RangeMessage rangeMessage) {
        boolean flag = false;

        if (isBusy) {
            return false;
        }
        lastTouchPoint.dx = rangeMessage.from;
        lastTouchPoint.dy = rangeMessage.to;

        switch (lockState) {
            case 0:
                if (nextPage != null) {
                    prepareViewsForSwitch();
                    flag = nextPage.handleTouchMove(rangeMessage);
                }
                break;

            // In lockState 1 a move inside the main pane's visible strip reaches no pane; outside
            // it, it goes to the left pane unshifted.
            case 1:
                Rect2 rect = new Rect2();
                if (nextPage != null && prevPage != null) {
                    rect.setBounds(prevPage.getScrollPosition().x, 0,
                            nextPage.getScrollPosition().x,
                            nextPage.getScrollPosition().y);
                }

                if (!rect.contains(rangeMessage.from, rangeMessage.to)) {
                    if (prevPage != null) {
                        prepareViewsForSwitch();
                        flag = prevPage.handleTouchMove(rangeMessage);
                    }
                }
                break;

            case 2:
                Rect2 rect2 = new Rect2();
                if (nextPage != null && parentPage != null)
                    rect2.setBounds(0, 0, nextPage.getScrollPosition().x
                            - parentPage.getScrollPosition().x,
                            nextPage.getScrollPosition().y);

                if (rect2.contains(rangeMessage.from, rangeMessage.to)) {
                } else {
                }
                // In lockState 2 every move goes to the right pane, with from shifted by the strip
                // width.
                if (parentPage != null) {
                    prepareViewsForSwitch();
                    rangeMessage.from -= rect2.width;
                    flag = parentPage.handleTouchMove(rangeMessage);
                }
                break;
        }
        // While isPrinting, a move no pane consumed and more horizontal than vertical is measured
        // from the press point stored by handleTouchDown. With T = AppUtils.dp(30), deltaX above T
        // marks a right swipe and below -T a left swipe; a press at x 100, a move to x 250 with
        // deltaY 20 and T 90 marks swipeRightFlag.
        if (isPrinting) {
            int deltaX = rangeMessage.from - lastPressPoint.dx;
            int deltaY = rangeMessage.to - lastPressPoint.dy;
            if (!flag && Math.abs(deltaY) < Math.abs(deltaX)) {
                if(deltaX > 0 && deltaX > AppUtils.dp(30)){
                    swipeRightFlag = true;
                }else if(deltaX < 0 && Math.abs(deltaX) > AppUtils.dp(30)){
                    swipeLeftFlag = true;
                }
            }

        }
        return flag;
    }

    /**
     * Records the point like handleTouchMove but ignores isBusy and detaches no views. lockState 1
     * forwards only outside the main strip; lockState 2 always forwards to the right pane with
     * from shifted by the strip width.
     */
    @Override
    public boolean handleScroll(SizeMessage sizeMessage) {
        boolean flag = false;

        lastTouchPoint.dx = sizeMessage.from;
        lastTouchPoint.dy = sizeMessage.to;

        switch (lockState) {
            case 0: // '\0'
                if (nextPage != null) {
                    flag = nextPage.handleScroll(sizeMessage);
                }
                break;

            case 1: // '\001'
                Rect2 rect = new Rect2();
                if (nextPage != null && prevPage != null) {
                    rect.setBounds(prevPage.getScrollPosition().x, 0,
                            nextPage.getScrollPosition().x,
                            nextPage.getScrollPosition().y);
                }

                if (!rect.contains(sizeMessage.from, sizeMessage.to)) {
                    if (prevPage != null) {
                        flag = prevPage.handleScroll(sizeMessage);
                    }
                } else {
                }
                break;

            case 2: // '\002'
                Rect2 rect2 = new Rect2();
                if (nextPage != null && parentPage != null)
                    rect2.setBounds(0, 0, nextPage.getScrollPosition().x
                            - parentPage.getScrollPosition().x,
                            nextPage.getScrollPosition().y);

                if (rect2.contains(sizeMessage.from, sizeMessage.to)) {
                } else {
                }
                if (parentPage != null) {
                    sizeMessage.from -= rect2.width;
                    flag = parentPage.handleScroll(sizeMessage);
                }
                break;
        }

        return flag;
    }

    /**
     * In lockState 1 the fling reaches the left pane only when neither its start nor its end lies
     * in the main pane's visible strip. In lockState 2 both start and end x are shifted by the
     * strip width before the right pane gets it.
     */
    @Override
    public boolean handleFling(LayoutMessage layoutMessage) {
        boolean flag = false;

        Rect2 rect = new Rect2();

        switch (lockState) {
            case 0: // '\0'
                if (nextPage != null) {
                    flag = nextPage.handleFling(layoutMessage);
                }
                break;
            case 1: // '\001'
                if (nextPage != null && prevPage != null) {
                    rect.setBounds(prevPage.getScrollPosition().x, 0,
                            nextPage.getScrollPosition().x,
                            nextPage.getScrollPosition().y);
                }

                if (!rect.contains(layoutMessage.start.dx,
                        layoutMessage.start.dy)
                        && !rect.contains(layoutMessage.end.dx,
                        layoutMessage.end.dy)) {
                    if (prevPage != null) {
                        flag = prevPage.handleFling(layoutMessage);
                    }
                } else {
                }
                break;

            case 2: // '\002'
                Rect2 rect2 = new Rect2();
                if (nextPage != null && parentPage != null)
                    rect2.setBounds(0, 0, nextPage.getScrollPosition().x
                            - parentPage.getScrollPosition().x,
                            nextPage.getScrollPosition().y);

                if (!rect2.contains(layoutMessage.start.dx,
                        layoutMessage.start.dy)
                        && rect2.contains(layoutMessage.end.dx,
                        layoutMessage.end.dy)) {
                }
                if (parentPage != null) {
                    layoutMessage.start.dx -= rect2.width;
                    layoutMessage.end.dx -= rect2.width;
                    flag = parentPage.handleFling(layoutMessage);
                }
                break;
        }
        return flag;
    }

    /**
     * Drags go to the active pane without any hit test or coordinate shift.
     */
    @Override
    public boolean handleDrag(HandleMessage handleMessage) {
        boolean flag = false;

        switch (lockState) {
            case 0: // '\0'
                if (nextPage != null) {
                    flag = nextPage.handleDrag(handleMessage);
                }
                break;

            case 1: // '\001'
                if (prevPage != null) {
                    flag = prevPage.handleDrag(handleMessage);
                }
                break;

            case 2: // '\002'
                if (parentPage != null) {
                    flag = parentPage.handleDrag(handleMessage);
                }
                break;
        }

        return flag;
    }

    /**
     * In lockState 1 the event reaches the left pane only outside the main strip; in lockState 2
     * it reaches the right pane with x and y unchanged, unlike the other touch handlers here.
     */
    @Override
    public boolean handleSpan(ShowEvent showEvent) {
        boolean flag = false;
        Rect2 rect = new Rect2();
        switch (lockState) {
            default:
                break;

            case 0: // '\0'
                if (nextPage != null) {
                    flag = nextPage.handleSpan(showEvent);
                }
                break;

            case 1: // '\001'
                if (nextPage != null && prevPage != null) {
                    rect.setBounds(prevPage.getScrollPosition().x, 0,
                            nextPage.getScrollPosition().x,
                            nextPage.getScrollPosition().y);
                }
                if (!rect.contains(showEvent.x, showEvent.y)) {
                    if (prevPage != null) {
                        flag = prevPage.handleSpan(showEvent);
                    }
                } else {
                }
                break;

            case 2: // '\002'
                Rect2 rect2 = new Rect2();
                if (nextPage != null && parentPage != null)
                    rect2.setBounds(0, 0, nextPage.getScrollPosition().x
                            - parentPage.getScrollPosition().x,
                            nextPage.getScrollPosition().y);
                if (rect2.contains(showEvent.x, showEvent.y)) {
                } else {
                }
                if (parentPage != null) {
                    flag = parentPage.handleSpan(showEvent);
                }
                break;
        }

        return flag;
    }

    /**
     * The press point is recorded unshifted from the message's width and height fields, which
     * carry the touch position; handleTouchMove measures swipes from it.
     */
    @Override
    public boolean handleTouchDown(CanvasMessage canvasMessage) {
        boolean flag = false;

        lastPressPoint.dx = canvasMessage.width;
        lastPressPoint.dy = canvasMessage.height;

        switch (lockState) {
            case 0: // '\0'
                if (nextPage != null) {
                    flag = nextPage.handleTouchDown(canvasMessage);
                }
                break;

            case 1: // '\001'
                Rect2 rect = new Rect2();
                if (nextPage != null && prevPage != null) {
                    rect.setBounds(prevPage.getScrollPosition().x, 0,
                            nextPage.getScrollPosition().x,
                            nextPage.getScrollPosition().y);
                }

                // Outside the main strip the press goes to the left pane. Inside it, the press
                // counts as handled when the main pane is blocked, has a custom rect, or posY is
                // not 1, and is otherwise reported unhandled; nextPage must be non-null on that
                // path.
                if (!rect.contains(canvasMessage.width, canvasMessage.height)) {
                    if (prevPage != null) {
                        flag = prevPage.handleTouchDown(canvasMessage);
                    }
                } else if (nextPage.isBlocked || nextPage.hasCustomRect
                        || canvasMessage.posY != 1) {
                    flag = true;
                } else {
                }
                break;

            case 2: // '\002'
                Rect2 rect2 = new Rect2();
                if (nextPage != null && parentPage != null) {
                    rect2.setBounds(0, 0, nextPage.getScrollPosition().x
                            - parentPage.getScrollPosition().x,
                            nextPage.getScrollPosition().y);
                }
                // lockState 2 mirrors this, reducing width by the strip width before the right
                // pane gets the press.
                if (!rect2.contains(canvasMessage.width, canvasMessage.height)) {
                    if (parentPage != null) {
                        canvasMessage.width -= rect2.width;
                        flag = parentPage.handleTouchDown(canvasMessage);
                    }
                } else if (nextPage.isBlocked || nextPage.hasCustomRect
                        || canvasMessage.posY != 1) {
                    flag = true;
                } else {
                }
                break;
        }
        return flag;
    }

    /**
     * Key events go to the active pane only; the result is false when that pane is null.
     */
    @Override
    public boolean handleKeyEvent(IndexMessage2 indexMessage2, Context context) {
        boolean flag = false;

        switch (lockState) {
            case 0: // '\0'
                if (nextPage != null) {
                    flag = nextPage.handleKeyEvent(indexMessage2, context);
                }
                break;

            case 1: // '\001'
                if (prevPage != null) {
                    flag = prevPage.handleKeyEvent(indexMessage2, context);
                }
                break;

            case 2: // '\002'
                if (parentPage != null) {
                    flag = parentPage.handleKeyEvent(indexMessage2, context);
                }
                break;
        }

        return flag;
    }

    /**
     * The event must be a SizeMessage2, whose width and height fields carry the position; any
     * other BaseEvent throws ClassCastException. lockState 1 forwards outside the main strip only,
     * and lockState 2 forwards to the right pane with width reduced by the strip width.
     */
    @Override
    public boolean handleSelectionEvent(BaseEvent baseevent) {
        boolean handled = false;

        SizeMessage2 sizemessage2 = (SizeMessage2) baseevent;
        Rect2 viewRect= new Rect2();
        switch (lockState) {
            case 0: // '\0'
                if (nextPage != null) {
                    handled = nextPage.handleSelectionEvent(sizemessage2);
                }
                break;

            case 1: // '\001'
                if (nextPage != null && prevPage != null) {
                    viewRect.setBounds(prevPage.getScrollPosition().x, 0,
                            nextPage.getScrollPosition().x,
                            nextPage.getScrollPosition().y);
                }
                if (!viewRect.contains(sizemessage2.width, sizemessage2.height)) {
                    if (prevPage != null) {
                        handled = prevPage.handleSelectionEvent(sizemessage2);
                    }
                } else {
                }
                break;

            case 2: // '\002'
                Rect2 rect2 = new Rect2();
                if (nextPage != null && parentPage != null)
                    rect2.setBounds(0, 0, nextPage.getScrollPosition().x
                            - parentPage.getScrollPosition().x,
                            nextPage.getScrollPosition().y);

                if (rect2.contains(sizemessage2.width, sizemessage2.height)) {
                } else {
                }
                if (parentPage != null) {
                    sizemessage2.width -= rect2.width;
                    handled = parentPage.handleSelectionEvent(sizemessage2);
                }
                break;
        }

        return handled;
    }

    /**
     * Stores the given size for setPageContent and the document as pageSource, then sets up a pane
     * for each child tagged main, left or right, ignoring case, using the URL in attribute 253. A
     * null root returns false without storing the document; otherwise the result is true even when
     * no child matched.
     */
    @Override
    public boolean findFormByNameOrOpen(HtmlDocument htmlDoc, boolean xhtml,
                                Context context, int width, int height) {
        viewWidth2 = width;
        viewHeight2 = height;

        HtmlElement htmlElement = htmlDoc.getRoot();

        if (htmlElement == null) {
            return false;
        } else {
            pageSource = htmlDoc;

            for (int i = 0; i < htmlElement
                    .getChildCount(); i++) {

                HtmlElement htmlElementChild = htmlElement.getChild(i);
                AttributeMap attrList = htmlElementChild
                        .getAttributes();
                String url = attrList.getString(253,
                        "");
                String align = htmlElementChild.getTagName();

                // A network main URL builds nextPage if needed; non-empty initialContent is then
                // built directly with requestor 5, otherwise the URL is fetched through
                // loadMainPage and its reply is built later in handleEvent.
                if (align.equalsIgnoreCase("main")) {
                    boolean b = false;
                    b = (url.startsWith("http") || url.startsWith("ftp://")
                            || url.startsWith("sftp://") || url
                            .startsWith("cache@")) ? true : false;
                    if (b) {
                        if (nextPage == null) {
                            nextPage = new HtmlPage(appId, pageParam,
                                    pageToken);
                            nextPage.alignMode = "main";
                            if (attributeMap != null) {
                                nextPage.attributeMap = attributeMap;
                            }
                            nextPage.layoutName = layoutName;
                            if (parentElement != null) {
                                nextPage.parentElement = parentElement;
                            }
                            if (hoverElement != null) {
                                nextPage.hoverElement = hoverElement;
                            }
                            if (rootElement != null) {
                                nextPage.rootElement = rootElement;
                            }
                            nextPage.ownerPage = ownerPage;
                        }
                        if (initialContent != null && initialContent.length() > 0) {
                            setPageContent(align, initialContent, 5);
                        } else {
                            loadMainPage(url, 5);
                        }
                    } else {

                        // A local main URL is resolved and read at once, and its text is built
                        // with requestor 5.
                        url = AppUtils.resolveUrl(appId, url, pageToken,
                                pushIdentifier, ownerPage);


                        if (nextPage == null) {
                            nextPage = new HtmlPage(appId, pageParam,
                                    pageToken);
                            nextPage.alignMode = "main";
                            if (attributeMap != null) {
                                nextPage.attributeMap = attributeMap;
                            }
                            nextPage.layoutName = layoutName;
                            if (parentElement != null) {
                                nextPage.parentElement = parentElement;
                            }
                            if (hoverElement != null) {
                                nextPage.hoverElement = hoverElement;
                            }
                            if (rootElement != null) {
                                nextPage.rootElement = rootElement;
                            }
                            nextPage.ownerPage = ownerPage;
                        }

                        setPageContent(align, FileUtil.readText(url,
                                GaeaMain.getAppContext()), 5);
                    }
                } else if (align.equalsIgnoreCase("left")) {
                    // Side panes go through openLeftPage or openRightPage with flag true, so no
                    // redraw is requested here; a local file is built with requestor 5 and a
                    // network page from its reply with requestor 7.
                    openLeftPage(url, true, 5);
                } else if (align.equalsIgnoreCase("right")) {
                    openRightPage(url, true, 5);
                }
            }

            return true;

        }
    }


    /**
     * Passes the content s1 for the pane named s to setPageContent with requestor i.
     */
    public void loadPageWith(HtmlPage htmlpage, String s, String s1, int i) {
        setPageContent(s, s1, i);
    }

    /**
     * Mirrors openLeftPage for the right pane: parentPage is created on first use with the shared
     * settings and loaded from s, and flag true skips the redraw.
     */
    public void openRightPage(String s, boolean flag, int i) {
        if (parentPage == null) {
            parentPage = new HtmlPage(appId, pageParam, pageToken);
            parentPage.alignMode = "right";
            if (attributeMap != null) {
                parentPage.attributeMap = attributeMap;
            }
            parentPage.layoutName = layoutName;
            if (parentElement != null) {
                parentPage.parentElement = parentElement;
            }
            if (hoverElement != null) {
                parentPage.hoverElement = hoverElement;
            }
            if (rootElement != null) {
                parentPage.rootElement = rootElement;
            }
            parentPage.ownerPage = ownerPage;
        }

        loadUrl(parentPage, "right", s, i);
        if (flag == false) {
            requestRedraw();
        }

    }

    @Override
    public void loadPage(boolean flag) {
        // The timer is started only if some pane has an activate or deactivate script. Each pane's
        // loadPage is then called with true.
        if (hasPendingLoad()) {
            startRefreshTimer2();
        }
        // Each existing pane is loaded with flag true, main first, then left, then right.
        if (nextPage != null) {
            nextPage.loadPage(true);
        }
        if (prevPage != null) {
            prevPage.loadPage(true);
        }
        if (parentPage != null) {
            parentPage.loadPage(true);
        }
    }

    /**
     * Expects a ViewRectMessage. In lockState 1 the event reaches the left pane only when its
     * top-left lies outside the main strip; in lockState 2 the x of topLeft, bottomRight and
     * center are all shifted by the strip width before the right pane gets it.
     */
    @Override
    public boolean handleBoundsEvent(BaseEvent baseevent) {
        boolean flag = false;
        ViewRectMessage viewrectMessage = (ViewRectMessage) baseevent;
        Rect2 rect = new Rect2();
        switch (lockState) {
            default:
                break;

            case 0: // '\0'
                if (nextPage != null) {
                    flag = nextPage.handleBoundsEvent(viewrectMessage);
                }
                break;

            case 1: // '\001'
                if (nextPage != null && prevPage != null) {
                    rect.setBounds(prevPage.getScrollPosition().x, 0,
                            nextPage.getScrollPosition().x,
                            nextPage.getScrollPosition().y);
                }
                if (!rect.contains(viewrectMessage.topLeft.x,
                        viewrectMessage.topLeft.y)) {
                    if (prevPage != null) {
                        flag = prevPage.handleBoundsEvent(viewrectMessage);
                    }
                } else {
                }
                break;

            case 2: // '\002'
                Rect2 rect2 = new Rect2();
                if (nextPage != null && parentPage != null) {
                    rect2.setBounds(0, 0, nextPage.getScrollPosition().x
                            - parentPage.getScrollPosition().x,
                            nextPage.getScrollPosition().y);
                }
                if (rect2.contains(viewrectMessage.topLeft.x,
                        viewrectMessage.topLeft.y)) {
                } else {
                }
                if (parentPage != null) {
                    viewrectMessage.topLeft.x -= rect2.width;
                    viewrectMessage.bottomRight.x -= rect2.width;
                    viewrectMessage.center.x -= rect2.width;
                    flag = parentPage.handleBoundsEvent(viewrectMessage);
                }
                break;
        }
        return flag;
    }

    /**
     * Stops only the active pane, passing flag through.
     */
    @Override
    public void stopPage(boolean flag) {
        switch (lockState) {
            case 0: // '\0'
                if (nextPage != null) {
                    nextPage.stopPage(flag);
                }
                break;
            case 1: // '\001'
                if (prevPage != null) {
                    prevPage.stopPage(flag);
                }
                break;
            case 2: // '\002'
                if (parentPage != null) {
                    parentPage.stopPage(flag);
                }
                break;
        }

    }

    /**
     * Starts the slide to the right pane. It returns at once when the right pane is already active
     * or has no draw target yet. Otherwise the active pane is stopped, both bitmaps are
     * prerendered at the origin, rightRect is placed just past main's right edge and the first
     * what 1012 message is posted. parentPage, nextPage and mainDrawTarget must be set by then.
     */
    public void slideToRight(int flag) {

        if (lockState == 2) {
            return;
        }

        if (rightDrawTarget == null) {
            return;
        }

        if (nextPage != null && lockState == 0) {
            nextPage.stopPage(false);
        } else if (prevPage != null && lockState == 1) {
            prevPage.stopPage(false);
        }

        // When the main pane is registered, the first float view of the map view type is resumed
        // and the search stops there.
        if (nextPage != null && nextPage.isRegistered == true) {
            PageStack pageemptyview = (PageStack) EventDispatcher
                    .getInstance()
                    .getHandler(0);
            for (int floatview_i = 0; floatview_i < pageemptyview.floatViews
                    .size(); floatview_i++) {
                {
                    ViewElement floatview = (ViewElement) ((ValueHolder) pageemptyview.floatViews
                            .get(floatview_i)).value;
                    if (floatview instanceof BaiduMapView) {
                        floatview.onResume();
                        break;
                    }
                }

            }
        }

        {
            // An overlay main pane is hidden through GaeaMain when the right pane is not an
            // overlay.
            if (nextPage.isOverlay && !parentPage.isOverlay) {
                GaeaMain aappMain = GaeaMain.getInstance();
                aappMain.hidePage(nextPage);
            }
            lockState = 2;
            rightRect.setBounds(0, 0, parentPage.getScrollPosition().x,
                    parentPage.getScrollPosition().y);
            mainRect.setBounds(0, 0, nextPage.getScrollPosition().x,
                    nextPage.getScrollPosition().y);
            isSuspended = true;
            SettingsHolder rootholder = new SettingsHolder();
            rootholder.dirty = true;
            rootholder.ready = true;
            parentPage.paint(rightDrawTarget, rightRect,
                    GaeaMain.getAppContext(), rootholder);
            nextPage.paint(mainDrawTarget, mainRect,
                    GaeaMain.getAppContext(), rootholder);

            // The test passes only when rightRect.width is 0 or less, and then nothing is posted.
            // With main 1080 and right 864, x is 1080, above 216, so needsRedraw2 is set and the
            // message goes out.
            rightRect.x = mainRect.width;
            transitionMode = flag;
            if (rightRect.x <= mainRect.width - rightRect.width) {
                return;
            } else {
                needsRedraw2 = true;
                android.os.Message message2 = new android.os.Message();
                message2.what = 1012;
                message2.arg1 = lockState;
                handler.sendMessage(message2);
                return;
            }
        }
    }

    /**
     * Starts the slide to the left pane, mirroring slideToRight: nothing happens in lockState 1 or
     * without leftDrawTarget, and prevPage, leftCanvas and mainCanvas must be set. Both canvases
     * are cleared to transparent before the prerender so no earlier content shows through,
     * leftRect starts fully off the left edge, and the what 1012 message is then posted
     * unconditionally.
     */
    public void slideToLeft(int flag) {
        if (lockState == 1) {
            return;
        }

        if (leftDrawTarget != null) {

            if (nextPage != null && lockState == 0) {
                nextPage.stopPage(false);
            } else if (parentPage != null && lockState == 2) {
                parentPage.stopPage(false);
            }

            if (nextPage != null && nextPage.isRegistered == true) {
                PageStack pageemptyview = (PageStack) EventDispatcher
                        .getInstance()
                        .getHandler(0);
                for (int floatview_i = 0; floatview_i < pageemptyview.floatViews
                        .size(); floatview_i++) {

                    ViewElement floatview = (ViewElement) ((ValueHolder) pageemptyview.floatViews
                            .get(floatview_i)).value;
                    if (floatview instanceof BaiduMapView) {
                        floatview.onResume();
                        break;
                    }
                }
            }

            {
                lockState = 1;
                if (nextPage.isOverlay && !prevPage.isOverlay) {
                    GaeaMain aappMain = GaeaMain.getInstance();
                    aappMain.hidePage(nextPage);
                }
                leftRect.setBounds(0, 0, prevPage.getScrollPosition().x,
                        prevPage.getScrollPosition().y);
                mainRect.setBounds(0, 0, nextPage.getScrollPosition().x,
                        nextPage.getScrollPosition().y);
                isSuspended = true;
                leftCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
                mainCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);

                SettingsHolder rootholder = new SettingsHolder();
                rootholder.dirty = true;
                rootholder.ready = true;
                prevPage.paint(leftDrawTarget, leftRect,
                        GaeaMain.getAppContext(), rootholder);
                nextPage.paint(mainDrawTarget, mainRect,
                        GaeaMain.getAppContext(), rootholder);
                leftRect.x = -leftRect.width;
                transitionMode = flag;
                needsRedraw2 = true;
                android.os.Message message1 = new android.os.Message();
                message1.what = 1012;
                message1.arg1 = lockState;
                handler.sendMessage(message1);
            }
        }

    }

    /**
     * This method slides back to the main pane. It remembers that it is leaving the left pane so
     * that paint draws the left bitmap while the slide runs.
     */
    public void showMainPage(int signal) {
        Log.e("@@@htmlgroup==========","showMainPage");
        returningFromLeft = false;
        if (1 == lockState) {
            returningFromLeft = true;
        }
        // Only with signal 4 is the pane being left stopped; other signals leave it running.
        if (nextPage != null && lockState == 1 && signal == 4) {
            prevPage.stopPage(false);
        } else if (prevPage != null && lockState == 2 && signal == 4) {
            parentPage.stopPage(false);
        }

        // transitionMode takes the new lockState, which is 0.
        lockState = 0;
        isSuspended = true;
        transitionMode = lockState;
        needsRedraw2 = true;
        android.os.Message message1 = new android.os.Message();
        message1.what = 1012;
        message1.arg1 = lockState;
        handler.sendMessage(message1);
    }

    /**
     * The handler is set to null at the end, so no 1012 step may be sent after destroy. The rects
     * are also null, so paint must not run afterwards.
     */
    @Override
    public void destroy() {
        // The timer is stopped first so its task no longer runs while the panes are torn down.
        stopRefreshTimer();
        if (nextPage != null) {
            nextPage.destroy();
        }
        if (prevPage != null) {
            prevPage.destroy();
        }
        if (parentPage != null) {
            parentPage.destroy();
        }
        // Each bitmap is recycled only if not already recycled, freeing its pixel memory before
        // the reference is dropped.
        if (leftBitmap != null && !leftBitmap.isRecycled()) {
            leftBitmap.recycle();
            leftBitmap = null;
        }
        if (mainBitmap != null && !mainBitmap.isRecycled()) {
            mainBitmap.recycle();
            mainBitmap = null;
        }
        if (rightBitmap != null && !rightBitmap.isRecycled()) {
            rightBitmap.recycle();
            rightBitmap = null;
        }
        leftDrawTarget = null;
        if (prevPage != null) {
            prevPage.destroy();
        }
        prevPage = null;
        leftCanvas = null;
        mainDrawTarget = null;
        if (nextPage != null) {
            nextPage.destroy();
        }
        nextPage = null;
        mainCanvas = null;
        rightDrawTarget = null;
        if (parentPage != null) {
            parentPage.destroy();
        }
        parentPage = null;
        rightCanvas = null;
        leftRect = null;
        rightRect = null;
        mainRect = null;
        handler = null;
    }

    /**
     * If a left load is running, the request is remembered and setPageContent runs slideToLeft(1)
     * when that load ends. Otherwise native views are detached and a ScrollToIndexTask carrying
     * value2 is posted to AppUtils.handler.
     */
    public void deferLeftPageRefresh(int value2) {
        if (leftBusy == true) {
            leftShowPending = true;
        } else {
            prepareViewsForSwitch();
            AppUtils.handler.post(
                    new ScrollToIndexTask(this, value2));
        }
    }

    /**
     * Only event type 45, a WebRequestMessage reply, is handled, and every event type returns
     * true.
     */
    @Override
    public boolean handleEvent(BaseEvent event, Context context) {

        switch (event.getEventType()) {
            default:
                break;

            case 45:
                WebRequestMessage webresponse = (WebRequestMessage) event;
                String s11 = webresponse.params.get("content-type");
                String s13 = "";
                // The body is decoded as GBK when the content-type contains "gbk" after its first
                // character, as in "text/html; charset=gbk"; otherwise the platform default
                // charset is used. If GBK is unsupported the content stays empty.
                if (s11 != null && s11.length() > 0 && s11.indexOf("gbk") > 0) {
                    try {
                        s13 = new String(webresponse.body, "gbk");
                    } catch (UnsupportedEncodingException unsupportedencodingexception) {
                        unsupportedencodingexception.printStackTrace();
                    }
                } else {
                    s13 = new String(webresponse.body);
                }
                // The reply's htmlNode alignMode picks the pane, "main" when the node is absent or
                // the mode empty; the HTML is built with requestor 7 and a redraw requested.
                String s9 = "main";
                if (webresponse.htmlNode != null
                        && webresponse.htmlNode.alignMode.length() > 0) {
                    s9 = webresponse.htmlNode.alignMode;
                }
                setPageContent(s9, s13, 7);
                requestRedraw();
                return true;
        }
        return true;
    }

    /**
     * Mirrors deferLeftPageRefresh for the right pane: during a right load the request waits for
     * setPageContent to run slideToRight(1), otherwise native views are detached and a SetPageTask
     * carrying value2 is posted.
     */
    public void deferRightPageRefresh(int value2) {
        if (rightBusy == true) {
            rightShowPending = true;
        } else {
            prepareViewsForSwitch();
            AppUtils.handler.post(
                    new SetPageTask(this, value2));
        }
    }

    /**
     * Returns the active pane's result, or null when that pane is missing.
     */
    @Override
    public String[] getFunctionArgs(String s) {
        String as[] = null;
        switch (lockState) {
            default:
                break;

            case 0: // '\0'
                if (nextPage != null) {
                    as = nextPage.getFunctionArgs(s);
                }
                break;

            case 1: // '\001'
                if (prevPage != null) {
                    as = prevPage.getFunctionArgs(s);
                }
                break;

            case 2: // '\002'
                if (parentPage != null) {
                    as = parentPage.getFunctionArgs(s);
                }
                break;
        }
        return as;
    }

    /**
     * Exceptions from the active pane are logged under "HtmlPage" and not rethrown, so activation
     * never fails outward.
     */
    @Override
    public void onActivate2() {
        try {
            switch (lockState) {
                case 0: // '\0'
                    if (nextPage != null) {
                        nextPage.onActivate2();
                    }
                    break;
                case 1: // '\001'
                    if (prevPage != null) {
                        prevPage.onActivate2();
                    }
                    break;
                case 2: // '\002'
                    if (parentPage != null) {
                        parentPage.onActivate2();
                    }
                    break;
            }

        } catch (Exception e) {
            Log.e("HtmlPage", "onActivate(): " + e.getMessage());
        }
    }

    /**
     * Deactivates only the active pane; exceptions are logged and not rethrown.
     */
    @Override
    public void onDeactivate() {
        try {
            switch (lockState) {
                case 0: // '\0'
                    if (nextPage != null) {
                        nextPage.onDeactivate();
                    }
                    break;
                case 1: // '\001'
                    if (prevPage != null) {
                        prevPage.onDeactivate();
                    }
                    break;
                case 2: // '\002'
                    if (parentPage != null) {
                        parentPage.onDeactivate();
                    }
                    break;
            }

        } catch (Exception e) {
            Log.e("HtmlPage", "onActivate(): " + e.getMessage());
        }
    }

    /**
     * Runs the superclass part first, then onDestroy2 on every existing pane whatever lockState
     * is.
     */
    @Override
    public void onDestroy2() {
        super.onDestroy2();

        if (nextPage != null) {
            nextPage.onDestroy2();
        }
        if (prevPage != null) {
            prevPage.onDestroy2();
        }
        if (parentPage != null) {
            parentPage.onDestroy2();
        }
    }

    /**
     * Pauses elements of the active pane only; panes not shown are left alone.
     */
    @Override
    public void pauseElements() {
        switch (lockState) {
            case 0: // '\0'
                if (nextPage != null) {
                    nextPage.pauseElements();
                }
                break;
            case 1: // '\001'
                if (prevPage != null) {
                    prevPage.pauseElements();
                }
                break;
            case 2: // '\002'
                if (parentPage != null) {
                    parentPage.pauseElements();
                }
                break;
        }
    }

    /**
     * s is HTML rather than a URL: it is built into the left pane at once with requestor 6.
     * leftBusy is set here as for a network load, and setPageContent clears it at the end, running
     * any deferred slide.
     */
    public void openLeftPageNow(String s) {
        leftBusy = true;
        loadPageWith(prevPage, "left", s, 6);
        requestRedraw();
    }

    /**
     * Mirrors openLeftPageNow for the right pane, building the HTML s with requestor 6 and
     * clearing rightBusy at the end.
     */
    public void openRightPageNow(String s) {
        rightBusy = true;
        loadPageWith(parentPage, "right", s, 6);
        requestRedraw();
    }

    /**
     * Rebuilds the element list of the active pane only.
     */
    @Override
    public void rebuildElementList() {
        switch (lockState) {
            case 0: // '\0'
                if (nextPage != null) {
                    nextPage.rebuildElementList();
                }
                break;
            case 1: // '\001'
                if (prevPage != null) {
                    prevPage.rebuildElementList();
                }
                break;
            case 2: // '\002'
                if (parentPage != null) {
                    parentPage.rebuildElementList();
                }
                break;
        }
    }

    /**
     * url is used as HTML content and built into the main pane with requestor 6, followed by a
     * redraw.
     */
    public void openMainPageNow(String url) {
        loadPageWith(nextPage, "main", url, 6);
        requestRedraw();
    }

    /**
     * All existing panes refresh, left, then main, then right, whatever lockState is.
     */
    @Override
    public void refreshElements() {
        if (prevPage != null) {
            prevPage.refreshElements();
        }
        if (nextPage != null) {
            nextPage.refreshElements();
        }
        if (parentPage != null) {
            parentPage.refreshElements();
        }
    }

    /**
     * The cases fall through: lockState 1 marks left, main and right, lockState 0 marks main and
     * right, and lockState 2 only right.
     */
    @Override
    public void markResizing() {
        switch (lockState) {
            default:
                break;
            case 1: // '\001'
                if (prevPage != null) {
                    prevPage.markResizing();
                }
            case 0: // '\0'
                if (nextPage != null) {
                    nextPage.markResizing();
                }
            case 2: // '\002'
                if (parentPage != null) {
                    parentPage.markResizing();
                }
                break;
        }
    }

    /**
     * Uses the same fall-through as markResizing, so each pane marked there is also finished here.
     */
    @Override
    public void finishResizing() {
        switch (lockState) {
            default:
                break;
            case 1: // '\001'
                if (prevPage != null) {
                    prevPage.finishResizing();
                }
            case 0: // '\0'
                if (nextPage != null) {
                    nextPage.finishResizing();
                }
            case 2: // '\002'
                if (parentPage != null) {
                    parentPage.finishResizing();
                }
                break;
        }
    }

    /**
     * 布局矩形
     */
    @Override
    public void layoutRect() {
        // Lays out only the active pane.
        switch (lockState) {
            case 0: // '\0'
                if (nextPage != null) {
                    nextPage.layoutRect();
                }
                break;

            case 1: // '\001'
                if (prevPage != null) {
                    prevPage.layoutRect();
                }
                break;

            case 2: // '\002'
                if (parentPage != null) {
                    parentPage.layoutRect();
                }
                break;
        }

    }

    /**
     * The break sits inside each null check, so a missing active pane falls through to the next
     * case: lockState 1 with no left pane yields main's document, or right's if main is missing
     * too, while lockState 2 gives null when the right pane is missing.
     */
    @Override
    public HtmlDocument getPageSource() {
        HtmlDocument htmlDocument1 = null;
        switch (lockState) {
            default:
                break;
            case 1: // '\001'
                if (prevPage != null) {
                    htmlDocument1 = prevPage.getPageSource();
                    break;
                }
            case 0: // '\0'
                if (nextPage != null) {
                    htmlDocument1 = nextPage.getPageSource();
                    break;
                }
            case 2: // '\002'
                if (parentPage != null) {
                    htmlDocument1 = parentPage.getPageSource();
                    break;
                }
        }
        return htmlDocument1;
    }

    /**
     * Loads the theme for the active pane only.
     */
    @Override
    public void loadTheme() {
        switch (lockState) {
            case 0: // '\0'
                if (nextPage != null) {
                    nextPage.loadTheme();
                }
                break;
            case 1: // '\001'
                if (prevPage != null) {
                    prevPage.loadTheme();
                }
                break;
            case 2: // '\002'
                if (parentPage != null) {
                    parentPage.loadTheme();
                }
                break;
        }
    }

}
