/*
 * Turns a parsed markup document into a laid-out view tree for one client page, then routes events
 * to it, paints it and runs its lifecycle scripts. loadHtml parses the text and
 * findFormByNameOrOpen does the rest in order: style sheets, a synthetic body and header, view
 * creation, script setup, layout at the screen or popup size, a flattened elementList and radio
 * grouping. startPage, loadPage, stopPage, onDestroy2 and destroy run the page's scripts, timers
 * and sensors and release its resources. The touch and key handlers share rootView, currentRect
 * and hasCustomRect, which shift popup coordinates to page-relative ones. openLink classifies link
 * urls and sends them to the dispatcher or the script engine.
 */
package com.welmerex.gaea.client.html;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.bluetooth.BluetoothPrint;
import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.config.Offset;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.ScreenInfo;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.config.db.ClientContext;
import com.welmerex.gaea.client.view.PageDataInfoTab;
import com.welmerex.gaea.client.xml.DomElement;
import com.welmerex.gaea.client.xml.XmlDomParser;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.callback.PageStack2;
import com.welmerex.gaea.client.core.event.ActivityState;
import com.welmerex.gaea.client.core.event.AppInfoEvent;
import com.welmerex.gaea.client.core.event.BaseEvent;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.HandleMessage;
import com.welmerex.gaea.client.core.event.HtmlDocMessage;
import com.welmerex.gaea.client.core.event.IndexMessage2;
import com.welmerex.gaea.client.core.event.KeyEventMessage;
import com.welmerex.gaea.client.core.event.LayoutMessage;
import com.welmerex.gaea.client.core.event.ModuleBase;
import com.welmerex.gaea.client.core.event.NoArgMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.core.event.RangeMessage;
import com.welmerex.gaea.client.core.event.ScriptMessage;
import com.welmerex.gaea.client.core.event.ShowEvent;
import com.welmerex.gaea.client.core.event.SizeMessage;
import com.welmerex.gaea.client.core.event.SizeMessage2;
import com.welmerex.gaea.client.core.event.UrlRequestMessage;
import com.welmerex.gaea.client.core.event.ViewAction;
import com.welmerex.gaea.client.core.event.ViewMessage;
import com.welmerex.gaea.client.core.event.ViewRectMessage;
import com.welmerex.gaea.client.core.event.ViewState;
import com.welmerex.gaea.client.core.event.ViewUpdateMessage;
import com.welmerex.gaea.client.core.event.WindowMessage;
import com.welmerex.gaea.client.core.logic.UrlParser;
import com.welmerex.gaea.client.core.logic.UrlType;
import com.welmerex.gaea.client.html.activity.GMapActivity;
import com.welmerex.gaea.client.html.activity.GaodeMapActivity;
import com.welmerex.gaea.client.html.css.PageState;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.html.dom.HtmlDocument;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.html.dom.TagIds;
import com.welmerex.gaea.client.html.js.JSAudioPlayerHolder;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.BlockView2;
import com.welmerex.gaea.client.html.view.BodyView2;
import com.welmerex.gaea.client.html.view.BreakView;
import com.welmerex.gaea.client.html.view.CheckInputView;
import com.welmerex.gaea.client.html.view.DefaultImageHolder;
import com.welmerex.gaea.client.html.view.DialogView;
import com.welmerex.gaea.client.html.view.EmbedView;
import com.welmerex.gaea.client.html.view.EmphasisView;
import com.welmerex.gaea.client.html.view.GifImageElement;
import com.welmerex.gaea.client.html.view.HtmlView;
import com.welmerex.gaea.client.html.view.NativeComponentView;
import com.welmerex.gaea.client.html.view.ParagraphBreakView;
import com.welmerex.gaea.client.html.view.ProgressBarView;
import com.welmerex.gaea.client.html.view.ScreenView;
import com.welmerex.gaea.client.html.view.ScriptView;
import com.welmerex.gaea.client.html.view.SystemImageCache;
import com.welmerex.gaea.client.html.view.ViewElement;
import com.welmerex.gaea.client.html.view.layout.LayoutInfo;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.ValueParser;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.view.PageDataInfo;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.ViewNode;
import com.welmerex.gaea.client.view.ValueHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HtmlPage extends ModuleBase
{
	/**
	 * Static, so it holds for every page: while true, the touch, move, down and key handlers
	 * return false without acting.
	 */
	public static boolean isBusy;

	/**
	 * Incremented by each constructor through bumpGlobalCounter; destroy passes its value at that
	 * moment to the image cache.
	 */
	private static long globalCounter = 0L;

	public static MapProvider loadState = MapProvider.None;

	/**
	 * Page-relative point of the last touch down, taken after a popup's rect origin is subtracted.
	 */
	public Offset lastPressPoint;

	/**
	 * Updated on each touch down and on each move that the root view does not consume.
	 */
	public Offset lastTouchPoint;

	public Point3 pageOffset;

	public boolean needsLayout;

	/**
	 * Set while a child's change is being laid out up its ancestors; layouts then redo only the
	 * children flagged as needing it.
	 */
	public boolean layoutDirty;

	/**
	 * Maps a name to an ArrayList of elements; findElementByName returns the list's last entry.
	 * Cleared at the start of each load.
	 */
	public HashMap elementsByName;

	public HashMap<Integer, ViewElement> layoutCache;

	/**
	 * Maps a name to an ArrayList of elements, returned as is by getElementList.
	 */
	public HashMap elementsByTag;

	/**
	 * Maps a type name to an ArrayList; getFormData reads the "form" list and layoutTabGroups the
	 * list for tag 127's name.
	 */
	public HashMap elementsByType;

	/**
	 * When set, it takes key code 82 before onMenuScript is tried.
	 */
	public ViewElement menuKeyHandler;

	/**
	 * When set, it takes key code 4 ahead of the context menu, onBackScript and the default close.
	 */
	public ViewElement backKeyHandler;

	public PageState pageState;

	public int historyIndex;

	/**
	 * Body attributes copied by initScripts; onLoadScript is called by loadPage.
	 */
	public String onLoadScript;

	/**
	 * Attribute 404 of the document root; startPage shows a loading page with it, or hides the
	 * loading page when it is empty.
	 */
	public String loadingText;

	public String onStartScript;

	public String onActivateScript;

	public String onDeactivateScript;

	public String onStopScript;

	public String onDestroyScript;

	public boolean needsRefresh;

	/**
	 * With an empty windowStyle and a positive fixedWidth, layoutRect sizes the popup from
	 * fixedWidth and fixedHeight instead of parsing a style.
	 */
	public int fixedWidth;

	public int fixedHeight;

	public boolean isInDialog;

	/**
	 * True only while resizeViewportWithContext runs the resize script, or between markResizing
	 * and finishResizing.
	 */
	public boolean isResizing;

	public String targetUrl;

	public int focusIndex;

	/**
	 * When set, findFormByNameOrOpen initialises scripts only if the top activity is one of the
	 * two map activities.
	 */
	public Class mapActivityClass;

	/**
	 * Taken from the parsed window style; a modal popup keeps key code 4 instead of sending the
	 * close message.
	 */
	public boolean isModal;

	public LayoutInfo layoutInfo;

	/**
	 * When its x flag is set, the pointer handlers test it before the page, and a hit ends the
	 * event there.
	 */
	public BreakView modalPanel;

	/**
	 * Checked only when no modal panel is showing; on touch down it takes the event wherever it
	 * lands, and key code 4 goes to its onBack.
	 */
	public EmphasisView contextMenu;

	public int cachedWidth;

	public int cachedHeight;

	public boolean isTransitioning;

	public boolean needsRedraw;

	public boolean visible;

	public int pendingEvent;

	/**
	 * Body of the last javascript: url run by openLink; getScriptErrorInfo prints it after the
	 * function label.
	 */
	public String lastScriptText;

	public ByteArrayOutputStream outputBuffer;

	public ViewElement rootElement;

	public boolean isBlocked;

	public boolean isLayoutReady;

	public int titleBarColor;

	public int titleFontColor;

	public int titleFontSize;

	public int backgroundColor;

	public int borderColor;

	public int focusColor;

	public int borderWidth;

	/**
	 * Corner radius of the frame drawn around a popup page.
	 */
	public int frameRadius;

	public int fontSize;

	public String fontName;

	public int textColor;

	public int buttonColor;

	public int buttonTextColor;

	public Context hostContext;

	public int highlightColor;

	public int shadowColor;

	public int reserved;

	public HashMap attributeMap;

	public String statusLabel;

	public int pendingId;

	/**
	 * Page stack entry that owns this page; variables go to its pageMap when the current entry
	 * belongs to another app, and hasScript and getOrientation ask it.
	 */
	public PageStack2 ownerPage;

	public boolean isPaused;

	public ViewElement focusedElement;

	/** The list view that last took a pull or a scroll on this page. */
	public ViewElement activeListView;

	public boolean isPrinting;

	public boolean isScriptRunning;

	public String signatureName;

	public boolean isBackgrounded;

	public boolean isDestroyed;

	public boolean isLocked;

	public ScreenView primaryScreen;

	public ScreenView secondaryScreen;

	/**
	 * When true and a script engine exists, initScripts also parses bridgeserver.js.
	 */
	public boolean hasBridge;

	public int screenHeight;

	public boolean isKeyboardShown;

	/**
	 * Starts at GlobalConfig's full height; setScreenScale ignores values of zero or less.
	 */
	public int screenScale;

	public int screenWidth;

	/**
	 * Created by startPage only when a shake script is set.
	 */
	Handler uiHandler;

	/**
	 * One-second timer started by loadPage when an activate or deactivate script exists;
	 * stopRefreshTimer cancels it and destroy calls that.
	 */
	Timer refreshTimer;

	TimerTask refreshTask;

	/**
	 * Body attribute 635; runOnResizeScript calls it only when the owner page has a title bar.
	 */
	private String onResizeScript;

	public String extraInfo;

	/**
	 * When non-empty, startPage registers the accelerometer listener; stopPage and destroy
	 * unregister it.
	 */
	public String shakeScript;

	/**
	 * Script of attribute 764, run by the device broadcasts.
	 */
	public String deviceScript;

	/**
	 * Script function called with a push message that arrives while the page is shown.
	 */
	public String pushCallback;

	/**
	 * Script run when a file preview comes back, in place of the request's own script.
	 */
	public String previewScript;

	/**
	 * Form layout: controls use the form font scale and alignment.
	 */
	public boolean formMode;

	public boolean isOverlay;

	public boolean isPopup;

	public boolean isCacheable;

	public boolean isTransparent;

	/**
	 * The front and back bitmaps, canvases and painters are created together by createBuffers;
	 * destroy recycles both bitmaps.
	 */
	public Bitmap frontBitmap;

	public Canvas frontCanvas;

	public Painter frontRenderer;

	public Bitmap backBitmap;

	public Canvas backCanvas;

	public Painter backRenderer;

	/**
	 * Set on the first paint that is not offscreen; if firstPaintElement is set then, a
	 * RefreshTask is posted 100 ms later.
	 */
	public boolean hasPainted;

	public ViewElement firstPaintElement;

	public Point3 scrollPosition;

	public boolean isRelayouting;

	/**
	 * "left" or "right" stops the first paint from relaying out a page whose screen width changed
	 * since load.
	 */
	public String alignMode;

	public int lockState;

	public HtmlPage parentPage;

	public HtmlPage nextPage;

	public HtmlPage prevPage;

	public boolean isMenuOpen;

	public boolean isSuspended;

	public JSAudioPlayerHolder audioPlayer;

	/**
	 * -1 until the first paint; later paints compare the current screen size with viewWidth and
	 * viewHeight to decide on a relayout.
	 */
	protected int viewWidth;

	private String onMenuScript;

	private String onBackScript;

	/**
	 * Created on first setGlobalVariable; local to this page, unlike the stack-wide variables of
	 * setVariable.
	 */
	private HashMap globalVariables;

	/**
	 * Maps a function name to its argument array; created lazily by setFunctionArgs and
	 * getFunctionArgs.
	 */
	private HashMap functionArgs;

	private SensorManager sensorManager;

	Vibrator vibrator;

	private List popupWindows;

	private List dialogs;

	/**
	 * Layout width recorded at load; the first paint compares it with the screen width.
	 */
	private int lastKnownWidth;

	protected int viewHeight;

	/**
	 * Window style text parsed by layoutRect; a null value is treated as empty.
	 */
	public String windowStyle;

	public HtmlDocument pageSource;

	public ViewElement rootView;

	public boolean isActive;

	/**
	 * Flattened view tree built by rebuildElementList; startPage, stopPage, refreshVideos,
	 * savePageData and both resize methods walk it.
	 */
	public ArrayList elementList;

	/**
	 * Created by initScripts, or lazily by openLink for javascript: urls; while null no lifecycle
	 * script runs.
	 */
	public JScript script;

	public boolean isEnabled;

	public boolean isFullscreen;

	public Point3 maxSize;

	public Point3 minSize;

	/**
	 * Copied from currentRect on the first paint; resizeViewportWithContext re-centres a fixed
	 * rect only while it still equals this copy.
	 */
	public Rect2 originalRect;

	/**
	 * Receives key messages after the key handler; touch down makes it untouchable, and a
	 * selection event also clears it.
	 */
	public ViewElement activeDialog;

	/**
	 * Screen rectangle of the page: the full screen by default, the popup rectangle when
	 * hasCustomRect is set.
	 */
	public Rect2 currentRect;

	/**
	 * Popup mode: event coordinates are shifted by currentRect's origin, painting clips to it, and
	 * openLink defers to parentElement's document.
	 */
	public boolean hasCustomRect;

	public boolean isFixedRect;

	public ModuleBase parentElement;

	public String title;

	public boolean isAutoSize;

	public int sizeMode;

	/**
	 * With lastKeyTime, used by openLink to drop a repeat of the same link within 500 ms.
	 */
	public HtmlAction lastLink;

	public ViewElement hoverElement;

	public StringBuffer bodyBuffer = new StringBuffer();

	public int timerId = 0;

	/**
	 * Source of nextId; wraps to 0 after passing 90000.
	 */
	private int idCounter = 0;

	public boolean isLoaded = false;

	public int pageType = -1;

	/**
	 * Bitmaps held here are recycled by destroy.
	 */
	public HashMap bitmapCache = new HashMap();

	public boolean isRegistered = false;

	/**
	 * Starts at 0.7; layoutRect overwrites it with the parsed style's alpha.
	 */
	public double scaleX = 0.7;

	public double scaleY = 0.7;

	/**
	 * -1 until an event arrives; touch down sets 0, move sets 1 and canvas update sets 2.
	 */
	public int eventKind = -1;

	public boolean skipRefresh = false;

	/**
	 * lastKeyTime is the time of the last accepted link and lastEventTime that of the last canvas
	 * update; openLink's debounce needs both.
	 */
	long lastKeyTime = -1L;

	long lastEventTime = -1L;

	boolean isShaking = false;

	private SensorEventListener sensorListener = new ShakeSensorListener(this);

	boolean isTimerRunning = false;

	int refreshInterval = 1000;

	/**
	 * Owning app id, defaulted from the current page stack entry and folded into sessionId and
	 * every script: name openLink builds.
	 */
	public String appId;

	public String pageParam;

	public String pageToken;

	/**
	 * appId followed by the hour, minute and second at construction, without padding: app "appA"
	 * at 9:05:07 gives "appA957".
	 */
	public String sessionId;

	public ViewElement selectedElement;

	public String charset;

	/**
	 * pushIdentifier and channelId are forwarded into url requests, window messages and the script
	 * names built by openLink.
	 */
	public String pushIdentifier;

	public String channelId;

	/**
	 * Key under which page data records are stored; each data method returns false when it is null
	 * or empty.
	 */
	public String layoutName;

	public short windowFlag;


	/**
	 * Groups the elements listed under tag 127's name by groupName and applies each one's initial
	 * state; every listed element must be a CheckInputView. Those with an empty groupName skip
	 * grouping and are applied as they are. When the list exists and is not empty, the root view
	 * finally gets a visible, focused, not-enabled state; an empty or missing list leaves
	 * everything untouched.
	 */
	public void layoutTabGroups()
	{
		ArrayList list = getElementsByType(TagIds.getTagName(127));
		ArrayList noGroupList = new ArrayList();

		if (list != null && list.size() > 0) {
			HashMap map = new HashMap();

			for (int i = 0; i < list.size(); i++) {
				ViewElement element = (ViewElement)list.get(i);

				boolean grouped = false;
				CheckInputView cv = (CheckInputView)element;
				// Groups are found by a linear scan because names compare ignoring case: "G" and
				// "g" share one list, keyed by whichever spelling came first.
				Iterator iter = map.entrySet().iterator();

				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();

					String key = (String) entry.getKey();
					if ((key != null) && (cv.groupName.length() > 0)
							&& (key.equalsIgnoreCase(cv.groupName))) {
						ArrayList valueList = (ArrayList) entry.getValue();
						valueList.add(element);
						grouped = true;
						break;
					}

				}

				if (grouped == false) {
					String groupName = cv.groupName;
					if (groupName.length() > 0) {
						ArrayList valueList = new ArrayList();
						valueList.add(element);
						map.put(groupName, valueList);
					} else {
						noGroupList.add(element);
					}
				}
			}

			Iterator iter = map.entrySet().iterator();

			// within a group only the first checked radio stays checked
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();

				ArrayList valueList = (ArrayList) entry.getValue();

				// For group checks A, B, C all defaultChecked and none multiple, A's index is kept
				// and B and C are cleared; a multiple element keeps its flag.
				int checkedIndex = -1;
				for (int i = 0; i < valueList.size(); ++i) {
					CheckInputView view = (CheckInputView) valueList.get(i);

					if ((checkedIndex == -1) && (view.defaultChecked)) {
						checkedIndex = i;
					}
					if ((checkedIndex != -1) && (view.defaultChecked)
							&& (i > checkedIndex) && (!view.multiple)) {
						view.defaultChecked = false;
					}
				}
			}

			// Initial states are applied only after every group's flags are settled, so no element
			// starts checked and is then cleared.
			iter = map.entrySet().iterator();

			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				ArrayList valueList = (ArrayList) entry.getValue();

				for (int i = 0; i < valueList.size(); ++i) {
					CheckInputView view = (CheckInputView) valueList.get(i);
					view.applyInitialState();
				}

			}

			for (int i = 0; i < noGroupList.size(); i++) {
				CheckInputView view = (CheckInputView) noGroupList.get(i);
				view.applyInitialState();
			}

			if (rootView != null) {
				ViewState state = new ViewState();
				state.visible = true;
				state.focused = true;
				state.enabled = false;
				rootView.handleViewState(state);
			}
		}
	}

	/**
	 * Created on first use; destroy releases each window and clears the list but keeps the list
	 * object.
	 */
	public List getPopupWindows() {
		if (popupWindows == null) {
			popupWindows = new ArrayList();
		}
		return popupWindows;
	}

	public List getDialogs() {
		if (dialogs == null) {
			dialogs = new ArrayList();
		}
		return dialogs;
	}

	public Point3 getScrollPosition() {
		return scrollPosition;
	}

	public void setScrollPosition(Point3 point) {
		scrollPosition = point;
	}

	public boolean isFormMode() {
		return formMode;
	}

	public int getDefaultOffset() {
		return 0;
	}

	public void setAudioPlayer(JSAudioPlayerHolder playerHolder) {
		audioPlayer = playerHolder;
	}

	public void setPrimaryScreen(ScreenView screen) {
		primaryScreen = screen;
	}

	public void setSecondaryScreen(ScreenView screen) {
		secondaryScreen = screen;
	}

	public int getScreenScale() {
		return screenScale;
	}

	/**
	 * Writes into the current stack entry's pageMap when that entry belongs to this page's app or
	 * no owner page is set, otherwise into the owner's map; getVariable and clearVariables choose
	 * the map the same way.
	 */
	public void setVariable(String key, String value) {
		PageStack2 page = ((PageStack) EventDispatcher.getInstance().getHandler(0))
				.currentPage();

		if ((page.appId.equalsIgnoreCase(appId)) || (ownerPage == null)) {
			page.pageMap.put(key, value);
		} else {
			ownerPage.pageMap.put(key, value);
		}
	}

	public void clearVariables() {
		PageStack2 page = ((PageStack) EventDispatcher.getInstance().getHandler(0))
				.currentPage();

		if ((!page.appId.equalsIgnoreCase(appId)) && (ownerPage != null)) {
			ownerPage.pageMap.clear();
		} else {
			page.pageMap.clear();
		}
	}

	/**
	 * A null or empty param returns the first form's data; any other param returns the first form
	 * whose group equals it. No forms or no match gives an empty HeaderMap, never null.
	 */
	public HeaderMap getFormData(String param) {
		HeaderMap map = new HeaderMap();

		if (elementsByType.containsKey("form")) {
			ArrayList forms = (ArrayList) elementsByType.get("form");

			if ((forms != null) && (forms.size() != 0)) {
				if ((param == null) || (param.equals(""))) {
					DefaultImageHolder form = (DefaultImageHolder) forms.get(0);
					map = form.getFormData();
				} else {
					int count = forms.size();
					for (int i = 0; i < count; i++) {
						DefaultImageHolder form = (DefaultImageHolder) forms.get(i);
						if (form.getGroup().equals(param)) {
							map = form.getFormData();
							return map;
						}

					}

				}

			}

		}

		return map;
	}

	public void setVisible(boolean flag) {
		visible = flag;
	}

	/**
	 * Scans the direct children of a BlockView; for the first child block whose onClickReleased
	 * returns true and that holds an active BlockView2, returns that view. A releasing block with
	 * no active child does not end the scan; null when nothing matches.
	 */
	public BlockView2 findInteractiveChild(ViewElement element) {
		BlockView block = (BlockView) element;
		for (int k = 0; k < block.children.size(); k++) {
			ViewElement item = (ViewElement) block.children.get(k);
			if ((item != null) && (item instanceof BlockView)) {
				BlockView subBlock = (BlockView) item;
				if (subBlock.onClickReleased()) {
					for (int m = 0; m < subBlock.children.size(); m++) {
						ViewElement view = subBlock.getChild(m);
						if ((view == null) || !(view instanceof BlockView2)
								|| !((BlockView2) view).isActive()) {
							continue;
						}
						return (BlockView2) view;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Order of handling: a shown modal panel, else the context menu, then the popup coordinate
	 * shift, timer stop, refresh of native and HTML views, and finally the root view. When the
	 * modal panel is shown but missed, the context menu is not tried.
	 */
	public boolean handleTouchEvent(CanvasUpdateMessage msg) {
		boolean result = false;
		if (!isBusy) {
			lastEventTime = System.currentTimeMillis();
			eventKind = 2;
			if ((modalPanel != null) && (modalPanel.x)) {
				Offset pageOffset = new Offset(msg.x, msg.y);
				if (modalPanel.hitTest(pageOffset)) {
					modalPanel.onCanvasUpdate(msg);
					return true;
				}

			} else if ((contextMenu != null) && contextMenu.onCanvasUpdate(msg)) {
				return true;
			}

			// Popup events arrive in screen coordinates; (150,300) in a rect at (50,100) becomes
			// (100,200). The other pointer handlers shift the same way.
			if (hasCustomRect) {
				msg.x -= currentRect.x;
				msg.y -= currentRect.y;
			}

			if (timerId != 0) {
				stopTimer(timerId);
				timerId = 0;
			}

			// Native components redraw into their caches and embedded HTML views to their canvases
			// before the root view handles the update.
			if (rootView != null) {
				PageStack pages = (PageStack) EventDispatcher.getInstance().getHandler(0);
				ArrayList list = pages.primaryViews;
				for (int i = 0; i < list.size(); i++) {
					NativeComponentView view = (NativeComponentView) ((ValueHolder) list
							.get(i)).value;
					view.drawToCache();
				}
				list = pages.secondaryViews;
				for (int i = 0; i < list.size(); i++) {
					HtmlView htmlView = (HtmlView) ((ValueHolder) list.get(i)).value;
					htmlView.drawToCanvas();
				}

				result = rootView.onCanvasUpdate(msg);
			}

		}

		return result;
	}

	/**
	 * Takes appId from the current page stack entry when there is one; otherwise appId stays null
	 * and sessionId starts with the text "null".
	 */
	public HtmlPage() {
		resetFields();

		PageStack pages = (PageStack) EventDispatcher.getInstance().getHandler(
				0);
		PageStack2 page = null;
		if (pages != null) {
			page = pages.currentPage();
		}

		if ((page != null) && (page.appId != null)) {
			appId = page.appId;
		}

		pageParam = "";
		pageToken = "";

		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);

		sessionId = appId + hour + minute + second;
		selectedElement = null;
		charset = "";
		pushIdentifier = "";
		channelId = "";
		layoutName = "";

		if (timerId != 0) {
			stopTimer(timerId);
			timerId = 0;
		}

		bumpGlobalCounter();
	}

	/**
	 * An empty or null appId argument is replaced by the current stack entry's id when an entry
	 * exists; otherwise the argument is kept as given.
	 */
	public HtmlPage(String appId, String pageParam, String pageToken) {
		resetFields();

		if ((appId == null) || (appId.length() == 0)) {
			PageStack2 page = ((PageStack) EventDispatcher.getInstance()
					.getHandler(0)).currentPage();
			if (page != null) {
				this.appId = page.appId;
			}
		}
		if (this.appId == null) {
			this.appId = appId;
		}

		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);

		sessionId = this.appId + hour + minute + second;
		this.pageParam = pageParam;
		this.pageToken = pageToken;
		windowFlag = 1;
		selectedElement = null;
		charset = "";
		pushIdentifier = "";
		channelId = "";
		layoutName = "";

		bumpGlobalCounter();
	}

	/**
	 * Defaults shared by both constructors: a full-screen currentRect from GlobalConfig, fresh
	 * lookup maps, and -1 for the view size and lastKnownWidth so that paint treats its first call
	 * as the initial one.
	 */
	private void resetFields() {
		isInDialog = false;
		title = "";
		isAutoSize = true;
		isTransparent = false;
		needsRefresh = false;
		hasCustomRect = false;
		isActive = false;

		statusLabel = "";

		windowStyle = "";
		onResizeScript = "";
		ownerPage = null;

		sizeMode = -1;
		pendingId = -1;
		pendingEvent = 0;
		fixedWidth = 0;
		fixedHeight = 0;
		currentRect = new Rect2(0, 0, GlobalConfig.getInstance()
				.getScreenWidth(), GlobalConfig.getInstance().getScreenHeight());
		originalRect = new Rect2();

		isFullscreen = false;
		isEnabled = true;
		isResizing = false;
		isLayoutReady = false;
		isTransitioning = false;
		needsLayout = true;
		isOverlay = false;
		isPopup = false;
		isCacheable = false;

		lastPressPoint = new Offset();
		lastTouchPoint = new Offset();
		pageOffset = new Point3();
		minSize = new Point3();
		maxSize = new Point3();
		highlightColor = ValueParser.parseColor("#fefefe", 0);
		shadowColor = ValueParser.parseColor("#cecece", 0);

		timerId = 0;
		viewWidth = -1;
		viewHeight = -1;

		activeDialog = null;
		attributeMap = new HashMap();
		elementsByName = new HashMap();
		elementsByTag = new HashMap();
		elementsByType = new HashMap();
		layoutCache = new HashMap();
		elementList = new ArrayList();
		pageState = new PageState();

		targetUrl = "";
		isInDialog = false;

		cachedWidth = -1;
		cachedHeight = -1;
		focusIndex = -1;
		needsRedraw = true;
		visible = true;
		pushIdentifier = "";
		channelId = "";

		scrollPosition = new Point3();
		alignMode = "";
		nextPage = null;
		prevPage = null;
		parentPage = null;
		audioPlayer = null;
		isSuspended = false;
		isPaused = false;
		lockState = 0;
		focusedElement = null;
		isMenuOpen = false;
		isPrinting = false;
		isScriptRunning = false;
		signatureName = "";
		isBackgrounded = false;
		isDestroyed = false;
		isLocked = false;

		primaryScreen = null;
		secondaryScreen = null;
		screenHeight = GlobalConfig.getInstance().getScreenHeight();
		screenScale = GlobalConfig.getInstance().getFullHeight();
		screenWidth = GlobalConfig.getInstance().getScreenWidth();
		isKeyboardShown = false;
		onStartScript = "";
		onActivateScript = "";
		onDeactivateScript = "";
		lastKnownWidth = -1;
	}

	/**
	 * Runs only with a script engine, a non-empty resize script and an owner page that has a title
	 * bar; exceptions are logged, not thrown.
	 */
	private void runOnResizeScript() {
		try {
			if ((this.script != null) && (this.onResizeScript != null)
					&& (this.onResizeScript.length() > 0)
					&& (this.ownerPage != null) && (this.ownerPage.hasTitleBar)) {
				this.script.callJSFunction(this.onResizeScript);
			}
		} catch (Exception e) {
			Log.e("HtmlPage", "onResize(): " + e.getMessage());
		}
	}

	/**
	 * Cancels any earlier timer and task first, so repeated calls leave one task, run at once and
	 * then every 1000 ms.
	 */
	private void startRefreshTimer() {
		try {
			if (refreshTimer != null) {
				refreshTimer.purge();
				refreshTimer.cancel();
			}

			if (refreshTask != null) {
				refreshTask.cancel();
			}

			refreshTimer = new Timer();
			refreshTask = new NetworkScrollTask(this);
			refreshTimer.schedule(refreshTask, 0L, 1000L);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopRefreshTimer() {
		try {
			if (refreshTimer != null) {
				refreshTimer.purge();
				refreshTimer.cancel();
			}

			if (refreshTask != null) {
				refreshTask.cancel();
			}

			refreshTimer = null;
			refreshTask = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refits the page to a new screen size, runs the resize script, lays out and measures the
	 * root, records the size and makes every element in elementList unfocusable. Fixed popups
	 * still equal to originalRect are centred; moved ones revert to originalRect; other popups
	 * rerun layoutRect; full-screen pages take the screen size.
	 */
	private void resizeViewportWithContext(int screenWidth, int screenHeight,
			Context context) {
		int newWidth;
		int newHeight;

		if (hasCustomRect) {
			if (isFixedRect) {
				if ((originalRect.x == currentRect.x)
						&& (originalRect.y == currentRect.y)
						&& (originalRect.width == currentRect.width)
						&& (originalRect.height == currentRect.height)) {
					if (currentRect.y + currentRect.height > screenHeight) {

						currentRect.y = screenHeight - currentRect.height;

						if (currentRect.y + currentRect.height > screenHeight) {
							currentRect.y = 0;
							currentRect.height = screenHeight;
						}
					}

					if (currentRect.x + currentRect.width > screenWidth) {
						currentRect.x = screenWidth - currentRect.width;

						if (currentRect.x + currentRect.width > screenWidth) {
							currentRect.x = 0;
							currentRect.width = screenWidth;
						}
					}
					// Centring on a 480x800 screen puts a 300x400 rect at (90,200); a rect larger
					// than the screen gets a negative offset, clamped to 0 below.
					currentRect.x = ((screenWidth - currentRect.width) / 2);
					currentRect.y = ((screenHeight - currentRect.height) / 2);
					if (currentRect.y <= 0) {
						currentRect.y = 0;

					}

					if (currentRect.x <= 0) {
						currentRect.x = 0;
					}
				} else {
					this.currentRect.copyFrom(originalRect);
				}

				newWidth = currentRect.width;
				newHeight = currentRect.height;
			} else {
				layoutRect();
				newWidth = currentRect.width;
				newHeight = currentRect.height;
			}
		} else {
			currentRect.width = screenWidth;
			currentRect.height = screenHeight;

			newWidth = screenWidth;
			newHeight = screenHeight;
		}

		// Popups keep their own rect size as the scroll extent; full-screen pages use the screen
		// size.
		if (hasCustomRect) {
			setScrollPosition(new Point3(currentRect.width, currentRect.height));
		} else {
			setScrollPosition(new Point3(screenWidth, screenHeight));
		}

		isResizing = true;
		runOnResizeScript();
		isResizing = false;

		BlockView block = (BlockView) rootView;

		// Layout comes before measure, the same order used at load.
		rootView.onLayout(newWidth, newHeight, -1, -1, context);

		block.onMeasure(new Point3(newWidth, newHeight), context);
		viewWidth = screenWidth;
		viewHeight = screenHeight;

		for (int i = 0; i < elementList.size(); i++) {
			ViewElement element = (ViewElement) elementList.get(i);
			element.setFocusable(false);
		}

		// Also hides GaeaMain's secondary screen view after each relayout.
		GaeaMain.getInstance().getSecondaryScreen().setVisibility(View.GONE);
	}

	/**
	 * Moves rect to GaeaMain.state's (dx,dy) and pulls it back until its right and bottom edges
	 * are on screen: width 200 at dx 400 on a 480-wide screen gives x 280. A rect larger than the
	 * screen ends with a negative origin.
	 */
	private void placeRect(Rect2 rect) {
		int currentX = GaeaMain.state.dx;
		int currentY = GaeaMain.state.dy;
		int screenWidth = GlobalConfig.getInstance().getScreenWidth();
		int screenHeight = GlobalConfig.getInstance().getScreenHeight();
		rect.x = currentX;
		rect.y = currentY;

		if (rect.width + rect.x > screenWidth) {
			rect.x = (screenWidth - rect.width);
		}

		if (rect.height + rect.y > screenHeight) {
			rect.y = (screenHeight - rect.height);
		}
	}

	/**
	 * Post-order walk: container children are added before the container, so a body holding a and
	 * b yields [a, b, body]. Null elements are skipped.
	 */
	private void collectElements(ViewElement element, ArrayList list) {
		if (element != null) {
			int type = element.getElementType();
			// container types are walked before the container itself is added; views of those
			// types that hold no children (br, menu, canvas, marquee…) are added as they are
			if ((type >= 0 && type <= 34 && type != 16 || type == 32) && element instanceof BlockView) {
				BlockView block = (BlockView) element;

				for (int i = 0; i < block.getChildCount(); i++) {
					collectElements(block.getChild(i), list);
				}

				list.add(element);
			} else {
				list.add(element);
			}
		}
	}

	/**
	 * Resolves url to a local path and fills headers. "openpage:" paths go to handler 2 as a
	 * ScriptMessage; existing .xhtml or .uixml files are read and sent to handler 1 as a
	 * UrlRequestMessage; other existing files are handed to AppUtils.openFile. Returns true once a
	 * request or file open has been issued.
	 */
	private boolean openUrl(String url, String appId, boolean needConfirm,
			short timeout, Context context, boolean ignoreCache) {
		HashMap headers = new HashMap();

		String filePath = AppUtils.resolveUrlPath(url, headers);

		if (filePath.startsWith("openpage:")) {
			ScriptMessage message = new ScriptMessage();
			message.name = filePath;
			message.result = appId;

			aSend(2, message, GaeaMain.appContext);

			return true;
		}

		File file = new File(filePath);
		String configFilePath = AppUtils.getAppFilePath(appId, "config.xml");

		if (file.exists()) {
			if ((filePath.endsWith("xhtml")) || (filePath.endsWith("uixml"))) {
				UrlRequestMessage message = new UrlRequestMessage();

				message.url = filePath;
				message.headers = headers;
				message.timeout = timeout;
				// needConfirm becomes the async flag, and pushIdentifier and channelId travel in
				// the contentType and charset fields.
				message.isAsync = needConfirm;
				message.contentType = pushIdentifier;
				message.charset = channelId;
				String version = "";

				// With needConfirm the target app must have a non-empty, parseable config.xml; its
				// version is read for the AppInfoEvent, and any failure returns false before
				// anything is sent.
				if (needConfirm) {
					if ((appId != null) && (appId.length() > 0)) {
						message.method = appId;
					}
					GlobalConfig.getInstance().appId = appId;
					File configFile = new File(configFilePath);

					if ((!configFile.exists()) || (configFile.length() <= 0L)) {
						return false;
					}
					DomElement domElement = XmlDomParser.parseFile(
							configFilePath, context);
					if (domElement == null) {
						return false;
					}
					version = domElement.findChild("version").getText();
				} else {
					message.method = this.appId;
				}

				message.body = AppUtils.readFileText(filePath);

				aSend(1, message, context);

				// The follow-up AppInfoEvent, with requiresConfirm false, is posted only when no
				// sync, request or GaeaMain run is in progress.
				if ((needConfirm) && (!AppUtils.isSyncing())
						&& (!AppUtils.isRequesting()) && (!GaeaMain.running)) {
					AppInfoEvent infoEvent = new AppInfoEvent(message.method,
							version);
					infoEvent.requiresConfirm = false;
					AppUtils.handler.post(new SendRequestTask(this, infoEvent,
							context));
				}

				return true;
			}

			AppUtils.openFile(filePath, context);
			return true;
		}

		// When the file does not exist, the app's bundle entry is resolved and opened again. An
		// app with no bundle id, or whose bundle entry is this same missing file, shows a "file
		// not exist" alert and returns false.
		AppConfig appConfig = AppUtils.loadAppConfig(configFilePath, context);
		if ((appConfig != null) && (appConfig.bundleId != null)
				&& (appConfig.bundleId.length() > 0)) {
			url = AppUtils.resolveUrl(this.appId, appConfig.bundleId,
					this.pageToken, this.pushIdentifier, this.ownerPage);
			// The retry uses this page's appId and windowFlag in place of the arguments.
			if (!filePath.equals(AppUtils.resolveUrlPath(url, new HashMap()))) {
				return openUrl(url, this.appId, needConfirm, this.windowFlag,
						context, ignoreCache);
			}
		}

		AppUtils.showAlert(
				AlertType.ALERT_INFO,
				ThemeManager.localizeText("EXMOBI_RES_MSG_TIP", context),
				ThemeManager.localizeText("exmobi_res_msg_linkfilenotexist",
						context), "", null, 0, context);

		return false;
	}

	public static void bumpGlobalCounter() {
		globalCounter += 1L;
	}

	public static long getGlobalCounter() {
		return globalCounter;
	}

	/**
	 * Re-parses the stored source at the current screen size after resetting title, popup state,
	 * lookup maps, style state and history, then reports the page to GaeaMain with an
	 * ActivityState. Returns false when the document holds no source text.
	 */
	public boolean reloadPage(NoArgMessage msg) {
		boolean returnFlag = false;

		String xhtml = this.pageSource.getSource();
		if (xhtml != null) {
			int screenWidth = AppUtils.getScreenWidth();
			int screenHeight = AppUtils.getScreenHeight();
			this.title = " ";
			this.parentElement = null;
			this.hasCustomRect = false;
			this.needsLayout = true;
			this.currentRect = new Rect2(0, 0, screenWidth, screenHeight);
			this.activeDialog = null;

			if (elementsByName != null) {
				elementsByName.clear();
			} else {
				elementsByName = new HashMap();
			}
			if (elementsByTag != null) {
				elementsByTag.clear();
			} else {
				elementsByTag = new HashMap();
			}
			if (elementsByType != null) {
				elementsByType.clear();
			} else {
				elementsByType = new HashMap();
			}
			this.historyIndex = 0;
			this.pageState = new PageState();
			this.windowFlag = 1;
			this.selectedElement = null;
			this.charset = "";

			// isPost is false here, so when scripts are initialised a new engine is created even
			// without script text.
			loadHtml(xhtml, false, GaeaMain.getAppContext(), screenWidth,
					screenHeight);

			ActivityState state = new ActivityState();
			state.params = null;
			state.htmlNode = this;
			GaeaMain.getInstance().dispatchActivityState(state);

			returnFlag = true;
		}
		return returnFlag;
	}

	/**
	 * The move's from and to fields carry x and y. A modal panel hit ends the move without
	 * forwarding it; with no panel showing, the context menu may take it. An unconsumed move still
	 * updates lastTouchPoint.
	 */
	public boolean handleTouchMove(RangeMessage msg) {
		boolean returnFlag = false;

		if (!isBusy) {
			this.eventKind = 1;

			if ((modalPanel != null) && (modalPanel.x)) {
				Offset pageOffset = null;
				pageOffset = new Offset(msg.from, msg.to);
				if (modalPanel.hitTest(pageOffset))
					return true;
			} else if ((contextMenu != null) && (contextMenu.onRange(msg))) {
				return true;
			}

			if (hasCustomRect) {
				msg.from -= currentRect.x;
				msg.to -= currentRect.y;
			}
			if ((rootView != null) && (rootView.onRange(msg))) {
				returnFlag = true;
			} else {
				this.lastTouchPoint.dx = msg.from;
				this.lastTouchPoint.dy = msg.to;
			}

		}

		return returnFlag;
	}

	/**
	 * Ignores isBusy; instead it skips when the page is registered but is not the active component
	 * in GaeaMain.
	 */
	public boolean handleScroll(SizeMessage msg) {
		boolean returnFlag = false;

		if ((!isRegistered)
				|| (GaeaMain.getInstance().isComponentActive(this))) {
			if (rootView != null) {
				if (hasCustomRect) {
					msg.from -= currentRect.x;
					msg.to -= currentRect.y;
				}
				if (rootView.onSizeChanged(msg)) {
					returnFlag = true;
				}
			}

		}

		return returnFlag;
	}

	/**
	 * Passed to the root view without the popup coordinate shift the touch handlers apply.
	 */
	public boolean handleFling(LayoutMessage msg) {
		boolean returnFlag = false;

		if (rootView != null) {
			if (rootView.onLayoutMessage(msg)) {
				returnFlag = true;
			}
		}

		return returnFlag;
	}

	/**
	 * Passed to the root view unchanged; false when there is no root.
	 */
	public boolean handleDrag(HandleMessage msg) {
		boolean returnFlag = false;

		if (rootView != null) {
			if (rootView.onHandle(msg)) {
				returnFlag = true;
			}
		}

		return returnFlag;
	}

	/**
	 * Passed to the root view unchanged; false when there is no root.
	 */
	public boolean handleSpan(ShowEvent msg) {
		boolean returnFlag = false;

		if (rootView != null) {
			if (rootView.onShow(msg)) {
				returnFlag = true;
			}
		}

		return returnFlag;
	}

	/**
	 * Sets EmphasisView.menuActive even while busy. A modal panel hit is forwarded; a touch
	 * outside its touchRegion dismisses it and continues to the page. With no panel showing, the
	 * context menu takes the touch whatever its position. The shifted point goes into both
	 * last-point fields before the root sees it.
	 */
	public boolean handleTouchDown(CanvasMessage msg) {
		boolean returnFlag = false;
		EmphasisView.menuActive = true;
		if (!isBusy) {
			
			this.eventKind = 0;
			if ((modalPanel != null) && (modalPanel.x)) {
				Offset pageOffset = new Offset(msg.width, msg.height);

				if (modalPanel.hitTest(pageOffset)) {
					modalPanel.onCanvas(msg);
					return true;
				}else if (!modalPanel.touchRegion.contains(msg.width, msg.height)) {
					modalPanel.dismiss();
				}
			} else if ((this.contextMenu != null)) {
				this.contextMenu.onCanvas(msg);
				return true;
			}

			if (hasCustomRect) {
				msg.width -= currentRect.x;
				msg.height -= currentRect.y;
			}

			lastPressPoint.dx = msg.width;
			lastPressPoint.dy = msg.height;
			lastTouchPoint.dx = msg.width;
			lastTouchPoint.dy = msg.height;
			if (rootView != null) {
				if (activeDialog != null) {
					activeDialog.setTouchable(false);
				}

				if (rootView != null) {
					if (rootView.onCanvas(msg)) {
						returnFlag = true;
					}
				}

			}

		}

		return returnFlag;
	}

	/**
	 * msg.count holds the key code. 82 tries the menu handler, then onMenuScript; 4 runs the back
	 * chain below; 25 and 24 run the body's volume-down and volume-up scripts. Any key not handled
	 * earlier reaches activeDialog, whose answer becomes the result.
	 */
	public boolean handleKeyEvent(IndexMessage2 msg, Context context) {
		boolean returnFlag = false;

		if (isBusy) {
			return returnFlag;
		}
		if (msg.count == 82) {
			if (this.menuKeyHandler != null) {
				this.menuKeyHandler.onKeyEvent(82, context);
				returnFlag = true;
				return returnFlag;
			}
			if ((this.script != null) && (this.onMenuScript != null)
					&& (this.onMenuScript.trim().length() > 0)) {
				try {
					this.script.callJSFunction(this.onMenuScript);
				} catch (Exception e) {
					Log.e("HtmlPage", "menubind(): " + e.getMessage());
				}
				returnFlag = true;
				return returnFlag;
			}
		} else if (msg.count == 4) {
			// While the primary screen is editing and has no active page, the back key is
			// swallowed.
			if ((this.primaryScreen != null)
					&& (this.primaryScreen.isEditing())){
				if (this.primaryScreen.activePage == null) {
					return true;
				}
			}
			if (this.backKeyHandler != null) {
				this.backKeyHandler.onKeyEvent(4, context);
				returnFlag = true;
				return returnFlag;
			}
			if (this.contextMenu != null) {
				this.contextMenu.onBack();
				returnFlag = true;
				return returnFlag;
			}
			if ((this.script != null) && (this.onBackScript != null)
					&& (this.onBackScript.trim().length() > 0)) {
				try {
					this.script.callJSFunction(this.onBackScript);
				} catch (Exception e) {
					Log.e("HtmlPage", "backbind(): " + e.getMessage());
				}
				returnFlag = true;
				return returnFlag;
			}

			// Back toggles the first loadable ProgressBarView inside a ScriptView child of the
			// root and stops there.
			if (rootView != null) {
				List list = rootView.getChildren();
				Iterator iter = list.iterator();

				while (iter.hasNext()) {
					ViewElement element = (ViewElement) iter.next();
					if (element instanceof ScriptView) {
						List itemList = element.getChildren();
						Iterator itemIter = itemList.iterator();
						while (itemIter.hasNext()) {
							ViewElement itemViewElement = (ViewElement) itemIter
									.next();
							if ((itemViewElement instanceof ProgressBarView)
									&& (((ProgressBarView) itemViewElement).loadable)) {
								((ProgressBarView) itemViewElement).toggle();
								return true;
							}
						}

					}

				}

			}

			// Popups that are modal or of pageType 30 keep the back key; other popups send a
			// visible HtmlDocMessage to handler 0. Full-screen pages do the same unless the page
			// stack is suspended, in which case the dialog gets the key.
			if (hasCustomRect) {
				if ((isModal) || (this.pageType == 30)) {
					return true;
				}
				HtmlDocMessage cancelMsg = new HtmlDocMessage();
				cancelMsg.visible = true;
				EventDispatcher.getInstance().dispatchQuiet((short) 0,
						cancelMsg, context);
				return true;
			}

			if (!((PageStack) EventDispatcher.getInstance().getHandler(0))
					.isSuspended()) {
				HtmlDocMessage cancelMsg = new HtmlDocMessage();
				cancelMsg.visible = true;
				EventDispatcher.getInstance().dispatchQuiet((short) 0,
						cancelMsg, context);
				return true;
			}
		} else if (msg.count == 25) {
			if (rootView != null) {
				List list = rootView.getChildren();
				Iterator iter = list.iterator();
				while (iter.hasNext()) {
					ViewElement element = (ViewElement) iter.next();
					if (element instanceof BodyView2) {
						BodyView2 body = (BodyView2) element;
						if ((body.volumeDownScript != null)
								&& (body.volumeDownScript.length() > 0)
								&& (this.script != null)) {
							this.script.callJSFunction(body.volumeDownScript);
						}
					}
				}
			}
		} else if ((msg.count == 24) && (rootView != null)) {
			List list = rootView.getChildren();
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				ViewElement element = (ViewElement) iter.next();
				if (element instanceof BodyView2) {
					BodyView2 body = (BodyView2) element;
					if ((body.volumeUpScript != null)
							&& (body.volumeUpScript.length() > 0)
							&& (this.script != null)) {
						this.script.callJSFunction(body.volumeUpScript);
					}
				}
			}
		}
		if(activeDialog != null) {
			returnFlag = activeDialog.onIndex(msg, context);
		}

		return returnFlag;
	}

	/**
	 * False when there is no active dialog; otherwise the dialog's own answer.
	 */
	public boolean dispatchToDialog(KeyEventMessage msg, Context context) {
		if (activeDialog == null) {
			return false;
		}

		boolean flag = activeDialog.onKeyMessage(msg, context);

		return flag;
	}

	/**
	 * The root must be a BlockView; the message goes to its scroll handler.
	 */
	public boolean handleDoubleTap(ViewUpdateMessage msg) {
		boolean returnFlag = false;

		if (rootView != null) {
			returnFlag = ((BlockView) rootView).onScrollEvent(msg);
		}

		return returnFlag;
	}

	/**
	 * The event must be a SizeMessage2. The active dialog and hover element are dropped before the
	 * root sees the shifted point.
	 */
	public boolean handleSelectionEvent(BaseEvent event) {
		boolean returnFlag = false;
		SizeMessage2 msg = (SizeMessage2) event;

		if (hasCustomRect) {
			msg.width -= currentRect.x;
			msg.height -= currentRect.y;
		}
		if (rootView != null) {
			if (activeDialog != null) {
				activeDialog.setTouchable(false);
				activeDialog = null;
			}
			hoverElement = null;
			if (rootView.onSize2(msg)) {
				returnFlag = true;
			}
		}
		return returnFlag;
	}

	/**
	 * All three points of the rect message are shifted by the popup origin before the root sees
	 * them.
	 */
	public boolean handleBoundsEvent(BaseEvent event) {
		boolean returnFlag = false;
		ViewRectMessage msg = (ViewRectMessage) event;
		if (hasCustomRect) {
			msg.topLeft.x -= currentRect.x;
			msg.topLeft.y -= currentRect.y;
			msg.bottomRight.x -= currentRect.x;
			msg.bottomRight.y -= currentRect.y;

			msg.center.x -= currentRect.x;

			msg.center.y -= currentRect.y;
		}
		if (rootView != null) {
			if (rootView.onViewRect(msg)) {
				returnFlag = true;
			}
		}
		return returnFlag;
	}

	/**
	 * Routes a link by url type after a null or empty url check and a 500 ms repeat filter. Popups
	 * with a parent element hand the link to the parent's document. Otherwise UrlParser classifies
	 * the url and puts its body in res; most branches send a message and return the still-false
	 * result.
	 */
	public boolean openLink(HtmlAction action, ViewElement htmlform,
			boolean isNewPage, Context context) {
		boolean result = false;
		if ((action == null) || (action.url == null)
				|| (action.url.length() == 0))
			return false;
		long nowTime = System.currentTimeMillis();
		// ignore the same link clicked twice within 500 ms
		if ((lastLink != null) && (lastLink.equals(action))
				&& (nowTime - lastKeyTime < 500L)
				&& (nowTime - lastEventTime < 500L))
			return false;
		// Only accepted links update lastLink and lastKeyTime, so a dropped repeat does not extend
		// the window.
		lastLink = action;
		lastKeyTime = nowTime;

		ViewElement child = (ViewElement) this.parentElement;
		if ((this.hasCustomRect) && (child != null)) {
			result = child.getDocument().openLink(action, htmlform,
					isNewPage, context);
		} else {
			StringBuffer res = new StringBuffer();
			UrlType urlType = UrlParser.parseUrl(action.url, res);

			if ((urlType == UrlType.URL_HTTP) || (urlType == UrlType.URL_FILE)) {
				if (urlType == UrlType.URL_HTTP) {
					String newappid = this.appId;
					// On the fixed home app id, a non-empty appName retargets the window to that
					// app.
					if ((newappid.equalsIgnoreCase("home_exmobi@welmerex"))
							&& (action.appName.length() > 0)) {
						newappid = action.appName;
					}
					GlobalConfig.getInstance().appId = newappid;
					// A new page needs the target app's non-empty, parseable config.xml; a missing
					// file or failed parse returns true without opening anything.
					if (isNewPage) {
						String configFilePath = AppUtils.getAppFilePath(
								newappid, "config.xml");
						File file = new File(configFilePath);
						if ((file.exists())
								&& (file.length() > 0L)) {
							DomElement domElement = XmlDomParser
									.parseFile(configFilePath, context);
							if (domElement == null) {
								return true;
							}
							domElement = domElement.findChild("version");
							String version = domElement.getText();
							WindowMessage windowMessage = new WindowMessage(
									newappid, 6);
							windowMessage.visible = isNewPage;
							windowMessage.htmlDoc = this;
							windowMessage.label = this.sessionId;
							windowMessage.viewHolder = htmlform;
							windowMessage.style = 0;
							windowMessage.index = action.mode.shortValue();
							windowMessage.tag = newappid;
							windowMessage.extra = AppUtils
									.readFileText(action.url);
							// The size map carries url and appid, plus pushidentifier, channelid
							// and charset when those are non-empty.
							windowMessage.size.put("url", action.url);
							windowMessage.size.put("appid",
									windowMessage.tag);
							if ((windowMessage.htmlDoc != null)
									&& (windowMessage.htmlDoc.pushIdentifier
											.length() > 0)) {
								windowMessage.size.put("pushidentifier",
										windowMessage.htmlDoc.pushIdentifier);
							}
							if ((windowMessage.htmlDoc != null)
									&& (windowMessage.htmlDoc.channelId
											.length() > 0)) {
								windowMessage.size.put("channelid",
										windowMessage.htmlDoc.channelId);
							}
							if (this.charset.length() > 0) {
								windowMessage.size.put("charset",
										this.charset);
							}
							aSend(1, windowMessage, context);
							// When idle, a version check with requiresConfirm true is posted via
							// SendRequestRetryTask.
							if ((!AppUtils.isSyncing())
									&& (!AppUtils.isRequesting())
									&& (!GaeaMain.running)) {
								AppInfoEvent infoEvent = new AppInfoEvent(
										newappid, version);

								infoEvent.requiresConfirm = true;
								AppUtils.handler.post(new SendRequestRetryTask(this,
										infoEvent, context));
							}
						} else {
							return true;
						}
					} else {
						// A link opened in place is dispatched directly through EventDispatcher,
						// without reading the config or a version check.
						WindowMessage windowMessage = new WindowMessage(
								newappid, 6);
						windowMessage.visible = isNewPage;
						windowMessage.htmlDoc = this;
						windowMessage.label = this.sessionId;
						windowMessage.viewHolder = htmlform;
						windowMessage.style = 0;
						windowMessage.index = action.mode.shortValue();
						windowMessage.tag = newappid;
						windowMessage.extra = AppUtils
								.readFileText(action.url);
						windowMessage.size.put("url", action.url);
						windowMessage.size.put("appid", windowMessage.tag);
						if ((windowMessage.htmlDoc != null)
								&& (windowMessage.htmlDoc.pushIdentifier
										.length() > 0)) {
							windowMessage.size.put("pushidentifier",
									windowMessage.htmlDoc.pushIdentifier);
						}
						if ((windowMessage.htmlDoc != null)
								&& (windowMessage.htmlDoc.channelId
										.length() > 0)) {
							windowMessage.size.put("channelid",
									windowMessage.htmlDoc.channelId);
						}
						if (this.charset.length() > 0) {
							windowMessage.size.put("charset", this.charset);
						}
						EventDispatcher.getInstance().dispatch(1, windowMessage, context);
					}
					return result;
				}

				// appName becomes openUrl's app id, mode its timeout and autoFlag its ignoreCache
				// argument.
				return openUrl(AppUtils.resolveUrl(this.appId, action.url,
						this.pageToken, this.pushIdentifier, this.ownerPage),
						action.appName, isNewPage, action.mode.shortValue(),
						context, action.autoFlag);
			}

			if (urlType == UrlType.URL_LOCALRES) {
				return openUrl(AppUtils.resolveUrl(this.appId, action.url,
						this.pageToken, this.pushIdentifier, this.ownerPage), action.appName, isNewPage,
						action.mode.shortValue(), context, action.autoFlag);
			}

			// res holds the script body; it is kept in lastScriptText for error reports before
			// being parsed.
			if (urlType == UrlType.URL_JAVASCRIPT) {
				if (this.script == null) {
					this.script = new JScript(this);
				}
				this.lastScriptText = res.toString();
				return this.script.parseScript(res.toString(), false);
			}
			
			if (urlType == UrlType.URL_SCRIPT) {
				ScriptMessage message = new ScriptMessage();
				message.name = action.url;

				if ((action.message != null) && (action.message.length() > 0)) {
					message.message = action.message;
				} else {
					// The name is the text between the first '(' and the last character:
					// "signature(pad1)" gives "pad1"; a call without '(' clears signatureName.
					if ((action.signatureCall != null)
							&& (action.signatureCall.startsWith("signature"))) {
						int start = action.signatureCall.indexOf('(');
						if (start > 0) {
							this.signatureName = action.signatureCall
									.substring(start + 1,
											action.signatureCall.length() - 1);
						} else {
							this.signatureName = "";
						}
					}
				}
				PageStack pageStack = (PageStack) EventDispatcher.getInstance()
						.getHandler(0);
				// In download-manager display mode the message is sent without form data.
				if (pageStack.displayMode == ViewAction.ShowDownLoadManager) {
					aSend(2, message, context);
					return result;
				}

				if (message.name.startsWith("script:print")) {
					Intent intent = new Intent(context, BluetoothPrint.class);
					context.startActivity(intent);
					return true;
				}
				// Listed commands carry no form data; other script urls carry the form data of
				// this page, or of the stack entry below the current one when this is a popup.
				if ((!message.name.startsWith("script:"))
						&& (!message.name.equalsIgnoreCase("close"))
						&& (!message.name.equalsIgnoreCase("gohelp"))
						&& (!message.name.equalsIgnoreCase("goabout"))
						&& (!message.name.equalsIgnoreCase("srvmng.list"))
						&& (!message.name.equalsIgnoreCase("godownload"))
						&& (!message.name.equalsIgnoreCase("goregister"))
						&& (!message.name.equalsIgnoreCase("gosetting"))
						&& (!message.name
								.equalsIgnoreCase(UrlParser.SPECIAL_URL))
						&& (!message.name.equalsIgnoreCase("gogaeaupdate"))
						&& (!message.name.startsWith("tel:"))
						&& (!message.name.startsWith("open:"))
						&& (!message.name.startsWith("browser:"))
						&& (!message.name.startsWith("browser:"))
						&& (!message.name.startsWith("script:close"))) {
					if (this.hasCustomRect) {
						PageStack2 page = ((PageStack) EventDispatcher
								.getInstance().getHandler(0)).currentPage();
						if (page != null) {
							ArrayList stack = page.getPageStack();
							int index = page.getCurrentIndex();
							// Index minus one, clamped at 0: current index 3 reads entry 2, index
							// 0 reads entry 0.
							if ((index = index - 1) < 0) {
								index = 0;
							}
							HtmlPage tempPage = (HtmlPage) stack.get(index);

							if (tempPage != null)
								message.params = tempPage.getFormData(null);
						}
					} else {
						message.params = getFormData(null);
					}
				}
				aSend(2, message, context);
				return result;
			}
			// A body "abc@def" that does not start with "ftp" splits into source "abc" and "def";
			// an '@' at position 0 is not split. The name joins appId, charset, pushIdentifier,
			// "temp.data", the rest and channelId with the ".@%#*" separator.
			if (urlType == UrlType.URL_DOWNLOADSCRIPT) {
				StringBuffer name = new StringBuffer();
				String sourceStr = res.toString();
				String source = "";
				int position = sourceStr.indexOf("@");
				if ((position > 0) && (!sourceStr.startsWith("ftp"))) {
					source = sourceStr.substring(0, sourceStr.indexOf("@"));
					sourceStr = sourceStr.substring(position + 1);
				}

				name.append("script:download").append(".").append(this.appId)
						.append(".@%#*").append(this.charset).append(".@%#*")
						.append(this.pushIdentifier).append(".@%#*")
						.append("temp.data").append(".@%#*").append(sourceStr)
						.append(".@%#*").append(this.channelId);

				ScriptMessage message = new ScriptMessage();
				message.name = name.toString();
				if (!"".equals(source)) {
					message.source = source;
				}

				aSend(2, message, context);
				return result;
			}
			// Same layout as the download name but with an empty file-name field and no source.
			if (urlType == UrlType.URL_PREVIEWSCRIPT) {
				StringBuffer name = new StringBuffer();
				name.append("script:preview.").append(this.appId)
						.append(".@%#*").append(this.charset).append(".@%#*")
						.append(this.pushIdentifier).append(".@%#*")
						.append("").append(".@%#*").append(res.toString())
						.append(".@%#*").append(this.channelId);

				ScriptMessage message = new ScriptMessage();
				message.name = name.toString();

				aSend(2, message, context);
				return result;
			}

			// The file name defaults to "temp.data"; the message carries this page as its view.
			if (urlType == UrlType.URL_OPENFILE) {
				StringBuffer name = new StringBuffer();
				String fileName = "temp.data";

				if ((action.fileName != null) && (action.fileName.length() > 0)) {
					fileName = action.fileName;
				}

				name.append("script:openfile").append(".").append(this.appId)
						.append(".@%#*").append(this.charset).append(".@%#*")
						.append(this.pushIdentifier).append(".@%#*")
						.append(fileName).append(".@%#*")
						.append(res.toString()).append(".@%#*")
						.append(this.channelId);

				ScriptMessage message = new ScriptMessage();
				message.source = action.fileName;
				message.name = name.toString();
				message.view = this;
				aSend(2, message, context);
				return result;
			}
			// The file name defaults to empty here; the message goes straight through
			// EventDispatcher rather than aSend.
			if (urlType == UrlType.URL_SIGNATURE) {
				String fileName = "";
				if ((action.fileName != null) && (action.fileName.length() > 0)) {
					fileName = action.fileName;
				}

				StringBuffer name = new StringBuffer();
				name.append("script:signature").append(".").append(this.appId)
						.append(".@%#*").append(this.charset).append(".@%#*")
						.append(this.pushIdentifier).append(".@%#*")
						.append(fileName).append(".@%#*")
						.append(res.toString()).append(".@%#*")
						.append(this.channelId);

				ScriptMessage message = new ScriptMessage();
				message.name = name.toString();
				message.view = this;

				if ((action.message != null) && (action.message.length() > 0)) {
					message.message = action.message;
				} else {
					if ((action.signatureCall != null)
							&& (action.signatureCall.startsWith("signature"))) {
						int start = action.signatureCall.indexOf('(');
						if (start > 0) {
							this.signatureName = action.signatureCall
									.substring(start + 1,
											action.signatureCall.length() - 1);
						} else {
							this.signatureName = "";
						}
					}
				}

				EventDispatcher.getInstance().dispatch(2, message, context);
				return result;
			}
			// Same name as the signature branch with a trailing "true" field and "temp.data" as
			// the default file name; the message carries no view.
			if (urlType == UrlType.URL_SIGNPREVIEW) {
				String fileName = "temp.data";

				if ((action.fileName != null) && (action.fileName.length() > 0)) {
					fileName = action.fileName;
				}
				StringBuffer name;
				name = new StringBuffer();
				name.append("script:signature").append(".").append(this.appId)
						.append(".@%#*").append(this.charset).append(".@%#*")
						.append(this.pushIdentifier).append(".@%#*")
						.append(fileName).append(".@%#*")
						.append(res.toString()).append(".@%#*")
						.append(this.channelId).append(".@%#*").append("true");

				ScriptMessage message = new ScriptMessage();
				message.name = name.toString();
				if ((action.message != null) && (action.message.length() > 0)) {
					message.message = action.message;
				} else {

					if ((action.signatureCall != null)
							&& (action.signatureCall.startsWith("signature"))) {
						int start = action.signatureCall.indexOf('(');
						if (start > 0) {
							this.signatureName = action.signatureCall
									.substring(start + 1,
											action.signatureCall.length() - 1);
						} else {
							this.signatureName = "";
						}
					}
				}
				EventDispatcher.getInstance().dispatch(2, message, context);
				return result;
			}
			// Without a form, the name between the first '(' and the next ')' is looked up:
			// "pop(menu1)" gives "menu1", and an element of type 76 that has a source gets the
			// whole url.
			if (urlType == UrlType.URL_POPCONTEXTMENU) {
				EmphasisView.menuActive = false;
				if (htmlform != null) {
					htmlform.handlePopMenu(action.url, true);
				} else {
					String name = action.url;
					int beginIndex = name.indexOf('(') + 1;
					int endIndex = name.indexOf(')', beginIndex);
					ViewElement element = this.findElementByName(name.substring(beginIndex, endIndex));
					if ((element != null) && (element.getSource() != null)
							&& (element.getElementType() == 76)) {
						element.handlePopMenuLink(name);
					}
				}
			}
		}

		return result;
	}

	/**
	 * Loads a parsed document into this page and returns true only when the root view is a
	 * BlockView that was laid out. isPost is kept in isBlocked, which initScripts reads. Styles
	 * load before the views are created so the created views can use them.
	 */
	public boolean findFormByNameOrOpen(HtmlDocument pageSource,
			boolean isPost, Context context, int width, int height) {
		boolean success = false;
		this.elementsByName.clear();
		this.hostContext = context;
		this.isBlocked = isPost;
		HtmlElement root = pageSource.getRoot();
		if (root != null) {

			this.loadingText = root.getAttributes().getString(404, "");

			pageSource.attachPage(this);
			this.pageSource = pageSource;

			loadSettings(context);

			insertBodyElement(context);
			HtmlElement headerElement = new HtmlElement(this.pageSource, root, 0,
					0);
			// A synthetic tag-35 element always goes first; setTitle and resizeViewport look for a
			// child of type 35.
			headerElement.tagId = 35;
			root.children.add(0, headerElement);

			rootView = ViewFactory.createView(root);

			if (rootView != null) {
				rootView.attachToParent(null, context);
				Activity activity = GaeaMain.getTopActivity();
				// With a map activity class set, scripts load only once a map activity is on top.
				if ((mapActivityClass == null) || (activity instanceof GaodeMapActivity)
						|| (activity instanceof GMapActivity)) {
					initScripts(context);
				}

				// Popups lay out at their own rect size instead of the passed size.
				if (hasCustomRect) {
					width = this.currentRect.width;
					height = this.currentRect.height;
				}
				lastKnownWidth = width;
				setScrollPosition(new Point3(width, height));
				if ((rootView instanceof BlockView)) {

					BlockView block = (BlockView) rootView;
					rootView.onLayout(width, height, -1, -1, context);
					block.onMeasure(new Point3(width, height), context);
					rebuildElementList();
					layoutTabGroups();

					success = true;
				}
			}
		}

		return success;
	}
	
	/**
	 * The first argument goes straight to HtmlDocument.parse; reloadPage passes the stored source
	 * text.
	 */
	public boolean loadHtml(String url, boolean isPost, Context context, int width, int height)
	{
		HtmlDocument pageSource = new HtmlDocument(this);

		pageSource.parse(url);

		return findFormByNameOrOpen(pageSource, isPost, context, width,
				height);
	}

	/**
	 * Replaces any earlier array for the same name; always returns true.
	 */
	public boolean setFunctionArgs(String functionName, String[] args) {
		if (functionArgs == null) {
			functionArgs = new HashMap();
		}
		functionArgs.put(functionName, args);
		return true;
	}

	/**
	 * Reports the root block's scrolling lock; false when there is no root.
	 */
	public boolean isReady() {
		BlockView block = (BlockView) rootView;
		if (block != null) {
			return block.isScrollingLocked();
		}
		return false;
	}
	
	public int getScreenWidthValue() {
		return screenWidth;
	}
	
	public void setScreenScale(int screen) {
		if (screen > 0) {
			screenScale = screen;
		}
	}

	/**
	 * When the root has no tag-3 child, a synthetic body is inserted after the first tag-14 child
	 * or before the first tag-15 child.
	 */
	public void insertBodyElement(Context context) {
		boolean hasBodyTag = false;

		HtmlElement root = this.pageSource.getRoot();
		int childCount = root.getChildCount();

		for (int i = 0; i < childCount; i++) {
			HtmlElement child = root.getChild(i);
			if (child.getTagId() == 3) {
				hasBodyTag = true;
				break;
			}
		}
		if (!hasBodyTag) {
			// The scan stops at whichever of tag 14 or tag 15 comes first.
			for (int i = 0; i < childCount; i++) {
				HtmlElement child = root.getChild(i);
				if (child.getTagId() == 14) {
					HtmlElement body = new HtmlElement(root.pageSource, root,
							0, 0);
					body.tagId = 3;
					body.tagName = "body";

					root.children.add(i + 1, body);
					return;
				}
				if (child.getTagId() == 15) {
					HtmlElement body = new HtmlElement(root.pageSource, root,
							0, 0);
					body.tagId = 3;
					body.tagName = "body";

					root.children.add(i, body);
					return;
				}
			}
		}
	}

	/**
	 * For each non-empty tag-2 child of the root, linked sheets (tag 89, href attribute 216) are
	 * parsed in a first pass and inline blocks (tag 88, text attribute 201 of the first child) in
	 * a second, so inline rules come after linked ones. hasScript is passed to each parse.
	 */
	public void loadSettings(Context context) {
		HtmlElement root = this.pageSource.getRoot();
		int childCount = root.getChildCount();

		for (int i = 0; i < childCount; i++) {
			HtmlElement child = root.getChild(i);
			if ((child.getTagId() == 2) && (child.getChildCount() > 0)) {
				int nodeCount = child.getChildCount();
				// linked style sheets
				for (int k = 0; k < nodeCount; k++) {
					HtmlElement node = child.getChild(k);
					StringBuffer css = new StringBuffer();
					if (node.getTagId() == 89) {
						String href = node.getAttributes().getString(216, "");
						if (href.length() > 0) {
							String path = AppUtils.resolveUrl(this.appId, href,
									this.pageToken, this.pushIdentifier,
									this.ownerPage);
							if (path.length() > 0) {
								StringBuffer content = new StringBuffer();
								FileUtil.readText(path, content);
								if (content.toString().length() > 0) {
									css.append(content.toString());
								}
							}
						}
					}
					if (pageState != null) {
						pageState.parseStyle(css.toString(), hasScript());
					}
				}
				// inline style blocks
				for (int k = 0; k < nodeCount; k++) {
					HtmlElement node = child.getChild(k);
					StringBuffer css = new StringBuffer();
					if (node.getTagId() == 88) {
						HtmlElement textNode = node.getChild(0);
						if (textNode != null) {
							css.append(textNode.attributes.getString(201, ""));
						}
					}
					if ((pageState != null) && (css.length() > 0)) {
						pageState.parseStyle(css.toString(), hasScript());
					}
				}
			}
		}
	}

	/**
	 * Concatenates the scripts under tag-2 children in document order, an external file (attribute
	 * 253) followed by its inline text or the inline text alone, each ending in CRLF; the tag-3
	 * child supplies the lifecycle scripts. The text is parsed, then utiltransform.js, and
	 * bridgeserver.js when hasBridge.
	 */
	public void initScripts(Context context) {
		HtmlElement root = this.pageSource.getRoot();
		int childCount = root.getChildCount();
		StringBuffer scripts = new StringBuffer();

		for (int i = 0; i < childCount; i++) {
			HtmlElement child = root.getChild(i);
			if ((child.getTagId() == 2)
					&& (child.getChildCount() > 0)) {
				int scriptCount = child.getChildCount();
				for (int k = 0; k < scriptCount; ++k) {
					HtmlElement scriptNode = child.getChild(k);
					if (scriptNode.getTagId() == 87) {
						String src = scriptNode.attributes.getString(253, "");
						if (src.length() > 0) {
							String srcUrl = AppUtils.resolveUrl(this.appId,
									src, this.pageToken, this.pushIdentifier,
									this.ownerPage);
							scripts.append(FileUtil.readText(srcUrl, context));
							scripts.append("\r\n");
							if (scriptNode.getChildCount() > 0) {
								HtmlElement textNode = scriptNode.getChild(0);
								String data = textNode.attributes.getString(201, "");
								if (data.length() > 0) {
									scripts.append(data);
									scripts.append("\r\n");
								}
							}
						} else if (scriptNode.getChildCount() > 0) {
							HtmlElement textNode = scriptNode.getChild(0);
							String data = textNode.attributes.getString(201, "");
							if (data.length() > 0) {
								scripts.append(data);
								scripts.append("\r\n");
							}
						}
					}
				}
			} else if (child.getTagId() == 3) {
				this.onLoadScript = child.attributes.getString(317, "");
				this.onStartScript = child.attributes.getString(530, "");
				this.onStopScript = child.attributes.getString(531, "");
				this.onDestroyScript = child.attributes.getString(540, "");
				this.onResizeScript = child.attributes.getString(635, "");
				this.onMenuScript = child.attributes.getString(653, "");
				this.onBackScript = child.attributes.getString(654, "");
				this.onActivateScript = child.attributes.getString(789, "");
				this.onDeactivateScript = child.attributes.getString(790, "");
			}
		}

		String tempScript = scripts.toString();

		String utilScript = FileUtil.readText(
				"data/sys/utiltransform.js", context);

		// Unblocked pages always get an engine, even with no script text; blocked pages get one
		// only when there is text. utiltransform.js is parsed only after non-empty page text.
		if (!isBlocked) {
			script = new JScript(this);
			if ((tempScript != null) && (tempScript.length() > 0)) {
				script.parseScript(tempScript, false);
				if (utilScript != null) {
					script.parseScript(utilScript, false);
				}
			}

		} else if ((tempScript != null) && (tempScript.length() > 0)) {
			script = new JScript(this);
			script.parseScript(tempScript, false);
			if (utilScript != null) {
				script.parseScript(utilScript, false);
			}
		}

		if ((script != null) && (this.hasBridge)) {
			String serverSrc = FileUtil.readText(
					"data/sys/bridgeserver.js", context);

			script.parseScript(serverSrc, false);
		}
	}

	public JScript getScript() {
		return script;
	}

	public ViewElement getRootView() {
		return rootView;
	}

	public Context getContext() {
		return hostContext;
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	public void rebuildElementList() {
		elementList.clear();
		collectElements(rootView, elementList);
	}

	/**
	 * When several elements share a name, the one registered last wins.
	 */
	public ViewElement findElementByName(String name) {
		if (elementsByName == null) {
			return null;
		}
		ArrayList tempList = (ArrayList) elementsByName.get(name);
		if ((tempList != null) && (tempList.size() > 0)) {
			return (ViewElement) tempList.get(tempList.size() - 1);
		}
		return null;
	}

	public ArrayList getElementList(String name) {
		return (ArrayList) this.elementsByTag.get(name);
	}

	/**
	 * Returns the counter, then increments it; the call that returns 90000 resets the counter to
	 * 0, so ids run 0 to 90000 and repeat.
	 */
	public int nextId() {
		int id = this.idCounter;
		this.idCounter += 1;
		if (this.idCounter > 90000) {
			this.idCounter = 0;
		}
		return id;
	}

	public void setScreenHeight(int screenHeight) {
		if (screenHeight > 0) {
			this.screenHeight = screenHeight;
		}
	}

	public void setScreenWidth(int screenWidth) {
		if (screenWidth > 0) {
			this.screenWidth = screenWidth;
		}
	}

	/**
	 * Updates the first type-35 child of the root block and, when a host context is set, the
	 * activity title; the root must be a BlockView and the context an Activity.
	 */
	public void setTitle(String text) {
		title = text;
		BlockView block = (BlockView) rootView;
		for (int i = 0; i < block.children.size(); i++) {
			ViewElement child = (ViewElement) block.children.get(i);
			if (child.getElementType() == 35) {
				((EmbedView) child).setTitle(text);
				break;
			}
		}
		if (hostContext != null) {
			((Activity) hostContext).setTitle(title);
		}
	}

	/**
	 * From the screen height it subtracts the header height for a type-35 header and the
	 * fixedHeight of each input-enabled type-14 or type-15 child, giving the last type-3 child
	 * that viewport: 800 minus a 60 header and one 100 footer gives 640. The root itself is laid
	 * out at full screen size.
	 */
	public void resizeViewport(int screenWidth, int screenHeight) {

		BlockView block = (BlockView) rootView;
		BlockView tempContainer = null;

		int newHeight = screenHeight;

		for (int i = 0; i < block.children.size(); i++) {
			ViewElement child = (ViewElement) block.children.get(i);
			if ((child.getElementType() != 14)
					&& (child.getElementType() != 15)) {
				if (child.getElementType() == 35) {
					if (((EmbedView) child).isHeader()) {
						newHeight -= GlobalConfig.getInstance().headerHeight;
					}
				} else if (child.getElementType() == 3) {
					tempContainer = (BlockView) child;
				}
			} else if (child.isEnabledForInput()) {
				newHeight -= child.fixedHeight;
			}
		}

		if (tempContainer != null) {
			tempContainer.setViewportSize(new Point3(screenWidth, newHeight));
		}
		isRelayouting = true;
		runOnResizeScript();
		isRelayouting = false;

		rootView.onLayout(screenWidth, screenHeight, 0, 0, hostContext);

		block.onMeasure(new Point3(screenWidth, screenHeight), hostContext);
		viewWidth = screenWidth;
		viewHeight = screenHeight;

		for (int i = 0; i < elementList.size(); i++) {
			ViewElement element = (ViewElement) elementList.get(i);
			element.setFocusable(false);
		}
	}

	public void markResizing() {
		isResizing = true;
	}

	/**
	 * Acts only once after markResizing: the flag is cleared, then the root gets a visible,
	 * focused state.
	 */
	public void finishResizing() {
		if (isResizing) {
			isResizing = false;
			if (rootView != null) {
				ViewState state = new ViewState();
				state.visible = true;
				state.focused = true;
				rootView.handleViewState(state);
			}
		}
	}

	/**
	 * Sends an HtmlDocMessage naming this page to handler 0.
	 */
	public void closePage(Context context, boolean notify) {
		HtmlDocMessage message = new HtmlDocMessage();
		message.htmlNode = this;
		EventDispatcher.getInstance().dispatch(0, message, context);
	}

	/**
	 * Runs only while no front buffer exists. On OutOfMemoryError a 1080x1920 buffer drops to
	 * 270x480, while its Painter is still given the full size. An error in a fallback is caught by
	 * the outer handler and leaves later buffers unset.
	 */
	public void createBuffers(Context context, Rect2 rect) {
		if (frontBitmap == null) {
			try {
				try {
					frontBitmap = Bitmap.createBitmap(rect.width, rect.height, Bitmap.Config.ARGB_8888);
					frontCanvas = new Canvas(frontBitmap);
					frontRenderer = new Painter(context, rect.width, rect.height, frontCanvas);
				} catch (OutOfMemoryError e) {
					// fall back to a quarter-size buffer
					frontBitmap = Bitmap.createBitmap(rect.width / 4, rect.height / 4, Bitmap.Config.ARGB_8888);
					frontCanvas = new Canvas(frontBitmap);
					frontRenderer = new Painter(context, rect.width, rect.height, frontCanvas);
					e.printStackTrace();
				}
				try {
					backBitmap = Bitmap.createBitmap(rect.width, rect.height, Bitmap.Config.ARGB_8888);
					backCanvas = new Canvas(backBitmap);
					backRenderer = new Painter(context, rect.width, rect.height, backCanvas);
				} catch (OutOfMemoryError e) {
					backBitmap = Bitmap.createBitmap(rect.width / 4, rect.height / 4, Bitmap.Config.ARGB_8888);
					backCanvas = new Canvas(backBitmap);
					backRenderer = new Painter(context, rect.width, rect.height, backCanvas);
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The first call, with both sizes -1, records the screen size and originalRect. Later calls
	 * relayout on a screen size change only for the current page with skipRefresh false; a page
	 * that is not current stops after a size change, and one that is also inactive stops anyway.
	 */
	public void paint(Painter painter, Rect2 rect, Context context, SettingsHolder info) {
		if ((viewHeight == -1) && (viewWidth == -1)) {
			viewWidth = AppUtils.getScreenWidth();
			viewHeight = AppUtils.getScreenHeight();
			originalRect.copyFrom(currentRect);
			// screen width changed between loading and first paint
			if ((lastKnownWidth != -1) && (lastKnownWidth != viewWidth) && (!hasCustomRect) && (rootView != null)
					&& ((alignMode == null) || (alignMode.length() <= 0)
							|| (!alignMode.equals("left") && !alignMode.equals("right")))) {
				resizeViewportWithContext(viewWidth, viewHeight, context);
			}
		} else {
			int width = AppUtils.getScreenWidth();
			int height = AppUtils.getScreenHeight();
			if ((rootView != null) && ((viewWidth != width) || (height != viewHeight))) {
				if (GaeaMain.isCurrentPage(this) && !skipRefresh) {
					resizeViewportWithContext(width, height, context);
				}
				if (!GaeaMain.isCurrentPage(this)) {
					return;
				}
			}
			if (!GaeaMain.isCurrentPage(this) && !isActive) {
				return;
			}
		}
		if (rootView != null) {
			info.isPopup = hasCustomRect;
			// Popups draw clipped to the overlap of their rect and the paint rect, then the
			// context menu over the whole rect.
			if (hasCustomRect && (currentRect != null) && (rootView != null)) {
				Rect2 clip = Rect2.intersection(currentRect, rect);
				rootView.onDraw(painter, clip, context, info);
				if (contextMenu != null) {
					contextMenu.onDraw(painter, rect, context, info);
				}
			} else if (rootView != null) {
				// Full-screen pages fill the background with the color -16777216 unless
				// defaultMode is 1, when the canvas is filled with color 0 instead.
				if (info.defaultMode != 1) {
					painter.drawRect(rect, -16777216, 0, -1.0, Paint.Style.FILL);
				} else {
					painter.getCanvas().drawColor(0);
				}
				rootView.onDraw(painter, rect, context, info);
			}
			if (!hasPainted && !info.isOffscreen) {
				hasPainted = true;
				if (firstPaintElement != null) {
					AppUtils.handler.postDelayed(new RefreshTask(this), 100L);
				}
			}
		}
	}

	/**
	 * notify false marks the page active and shows an overlay page's view. source 2 also posts the
	 * interactive child's start task and syncs cookies into embedded HTML views. Then ajax blocks
	 * resume, the body's resumeFlag is cleared, videos are reset and a shake listener is
	 * registered when a shake script exists.
	 */
	public void startPage(int source, boolean notify) {
		if ((loadingText != null) && (loadingText.length() > 0)) {
			AppUtils.showLoadingPage(loadingText);
		} else {
			AppUtils.hideLoadingPage();
		}

		if (isOverlay) {
			if (!notify) {
				GaeaMain.getInstance().showPageView(this);
			}
		}
		if (!notify) {
			isActive = true;
		}
		try {
			if ((this.script != null) && (this.onStartScript != null)
					&& (this.onStartScript.length() > 0)) {
				this.script.callJSFunction(this.onStartScript);
			}

			if (source == 2) {
				BlockView2 view = findInteractiveChild(rootView);
				if (view != null) {
					view.postStartTask();
				}

				PageStack pages = (PageStack) EventDispatcher.getInstance()
						.getHandler(0);
				ArrayList secondaryViews = pages.secondaryViews;

				for (int i = 0; i < secondaryViews.size(); i++) {
					HtmlView htmlView = (HtmlView) ((ValueHolder) secondaryViews
							.get(i)).value;
					htmlView.syncCookiesFromApp();
				}
			}
		} catch (Exception e) {
			Log.e("HtmlPage", "onStart(): " + e.getMessage());
		}
		// the shown blocks with an ajax url ask for their content
		for (int i = 0; i < elementList.size(); i++) {
			if (elementList.get(i) instanceof BlockView2) {
				((BlockView2) elementList.get(i)).resumeAjax();
			}
		}
		BodyView2 bodyElement = null;

		BlockView block = (BlockView) rootView;

		if (block != null) {
			int childCount = block.getChildCount();
			for (int i = 0; i < childCount; i++) {
				ViewElement child = block.getChild(i);
				if (child.getElementType() == 3) {
					bodyElement = (BodyView2) child;
					break;
				}

			}

			if (bodyElement != null) {
				bodyElement.resumeFlag = false;
			}

		}

		refreshVideos();

		if ((shakeScript != null) && (shakeScript.length() > 0)) {
			sensorManager = (SensorManager) GaeaMain.appContext
					.getSystemService(Context.SENSOR_SERVICE);
			vibrator = (Vibrator) GaeaMain.appContext
					.getSystemService(Context.VIBRATOR_SERVICE);
			uiHandler = new JsCallHandler(this);
			sensorManager.registerListener(sensorListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * The refresh timer starts only on loads not taken from cache and only when an activate or
	 * deactivate script exists.
	 */
	public void loadPage(boolean fromCache) {
		isActive = true;
		try {
			if ((this.script != null) && (this.onLoadScript != null)
					&& (this.onLoadScript.length() > 0)) {
				this.script.callJSFunction(this.onLoadScript);
			}
			if (!fromCache
					&& (((onActivateScript != null) && (onActivateScript.length() > 0))
							|| ((onDeactivateScript != null) && (onDeactivateScript.length() > 0)))) {
				startRefreshTimer();
			}
		} catch (Exception e) {
			Log.e("HtmlPage", "onLoad(): " + e.getMessage());
		}
	}

	/**
	 * Calls onAttach on each element in elementList.
	 */
	public void refreshElements() {
		for (int i = 0; i < elementList.size(); i++) {
			ViewElement element = (ViewElement) elementList.get(i);
			element.onAttach();
		}
	}

	/**
	 * Resets every type-63 element and marks it inactive.
	 */
	public void refreshVideos() {
		for (int i = 0; i < elementList.size(); i++) {
			ViewElement element = (ViewElement) elementList.get(i);
			int type = element.getElementType();
			if (type != 63) {
				continue;
			}

			ParagraphBreakView view = (ParagraphBreakView) element;
			view.reset();
			view.active = false;
		}
	}

	/**
	 * notify false marks the page inactive. The interactive child's stop script runs first, then
	 * onStopScript is parsed as script text, whereas the other lifecycle scripts are called as
	 * functions; elements are paused and the shake listener removed even when a script fails.
	 */
	public void stopPage(boolean notify) {
		if (isOverlay && !notify) {
		}
		if (!notify) {
			isActive = false;
		}
		try {
			BlockView2 view = findInteractiveChild(rootView);
			if (view != null) {
				view.runOnStopScript();
			}
			if ((this.script != null) && (this.onStopScript != null)
					&& (this.onStopScript.length() > 0)) {
				try {
					this.script.parseScript(this.onStopScript, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			Log.e("HtmlPage", "onStop(): " + e.getMessage());
		}

		pauseElements();

		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorListener);
			sensorManager = null;
		}
	}

	/**
	 * The script call and hideViewsFor sit in separate try blocks, so a failing script does not
	 * stop the views being hidden.
	 */
	public void onActivate2() {
		try {
			if ((this.script != null) && (this.onActivateScript != null)
					&& (this.onActivateScript.length() > 0)) {
				this.script.callJSFunction(this.onActivateScript);
			}
		} catch (Exception e) {
			Log.e("HtmlPage", "onActivate(): " + e.getMessage());
		}
		try {
			PageStack pages = (PageStack) EventDispatcher.getInstance()
					.getHandler(0);

			if (pages != null) {
				pages.hideViewsFor(this);
			}
		} catch (Exception e) {
			Log.e("HtmlPage", "native onStart(): " + e.getMessage());
		}
	}

	/**
	 * As in onActivate2, a failing script does not stop updateViews.
	 */
	public void onDeactivate() {
		try {
			if ((this.script != null) && (this.onDeactivateScript != null)
					&& (this.onDeactivateScript.length() > 0)) {
				this.script.callJSFunction(this.onDeactivateScript);
			}
		} catch (Exception e) {
			Log.e("HtmlPage", "onActivate(): " + e.getMessage());
		}
		try {
			PageStack pages = (PageStack) EventDispatcher.getInstance()
					.getHandler(0);

			if (pages != null) {
				pages.updateViews(this);
			}
		} catch (Exception e) {
			Log.e("HtmlPage", "native onStart(): " + e.getMessage());
		}
	}

	/**
	 * Marks the page inactive, calls the destroy script, then posts a ReleaseHandlerTask when an
	 * engine exists.
	 */
	public void onDestroy2() {
		isActive = false;
		try {
			if ((this.script != null) && (this.onDestroyScript != null)
					&& (this.onDestroyScript.length() > 0)) {
				this.script.callJSFunction(this.onDestroyScript);
			}
			if (script != null) {
				AppUtils.handler.post(new ReleaseHandlerTask(this));
			}

		} catch (Exception e) {
			Log.e("HtmlPage", "onDestroy(): " + e.getMessage());
		}
	}

	/**
	 * Gif loaders are cancelled and video elements reset; null entries are skipped.
	 */
	public void pauseElements() {
		for (int i = 0; i < elementList.size(); i++) {
			ViewElement element = (ViewElement) elementList.get(i);
			if (element == null) {
				continue;
			}

			if (element instanceof GifImageElement) {
				((GifImageElement) element).cancelLoader();
				continue;
			}
			if (element instanceof ParagraphBreakView) {
				ParagraphBreakView view = (ParagraphBreakView) element;
				view.reset();
				view.active = false;
			}
		}
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * True only when an owner page exists and reports itself as home.
	 */
	public boolean hasScript() {
		return (ownerPage != null) ? ownerPage.isHome() : false;
	}

	public int getOrientation() {
		return (ownerPage != null) ? ownerPage.getOrientation() : ScreenInfo.orientation;
	}

	/**
	 * Updates the record for layoutName, fieldName and elementId when one exists, otherwise
	 * inserts it. False when layoutName is empty, the element is missing or its value is null.
	 */
	public boolean saveElementData(String fieldName, String elementId) {
		String layoutName = this.layoutName;
		if ((layoutName != null) && (layoutName.length() > 0)) {
			ViewElement element = findElementByName(elementId);
			if (element != null) {
				String value = element.getValue();
				if (value != null) {
					String dataType = element.getDataType();
					PageDataInfo pageData = new PageDataInfo();
					pageData.url = layoutName;
					pageData.key = fieldName;
					pageData.id = elementId;
					pageData.value = value;
					pageData.type = dataType;
					return PageDataInfoTab.getInstance((ClientContext) null).hasRecord(layoutName, fieldName, elementId)
							? PageDataInfoTab.getInstance((ClientContext) null).updateRecord(pageData)
							: PageDataInfoTab.getInstance((ClientContext) null).insertRecord(pageData);
				}
			}
		}
		return false;
	}

	/**
	 * Upserts each named element with a non-null value; the result is the outcome of the last
	 * element saved, and false when none was saved.
	 */
	public boolean savePageData(String fieldName) {
		String layoutName = this.layoutName;
		boolean saved;
		if ((layoutName != null) && (layoutName.length() > 0)) {
			ArrayList list = elementList;
			saved = false;
			for (int i = 0; i < list.size(); i++) {
				ViewElement element = (ViewElement) list.get(i);
				String value = element.getValue();
				String name = element.getName();
				if ((value != null) && (name != null) && (name.length() > 0)) {
					String dataType = element.getDataType();
					PageDataInfo pageData = new PageDataInfo();
					pageData.url = layoutName;
					pageData.key = fieldName;
					pageData.id = name;
					pageData.value = value;
					pageData.type = dataType;
					saved = PageDataInfoTab.getInstance((ClientContext) null).hasRecord(layoutName, fieldName, name)
							? PageDataInfoTab.getInstance((ClientContext) null).updateRecord(pageData)
							: PageDataInfoTab.getInstance((ClientContext) null).insertRecord(pageData);
				}
			}
		} else {
			saved = false;
		}
		return saved;
	}

	/**
	 * Applies each stored record to the element of that name; returns true whenever layoutName is
	 * set, even with no records or missing elements.
	 */
	public boolean restorePageData(String fieldName) {
		boolean restored = false;
		String layoutName = this.layoutName;
		if ((layoutName != null) && (layoutName.length() > 0)) {
			ArrayList recordList = PageDataInfoTab.getInstance((ClientContext) null)
					.queryRecords(layoutName, fieldName, null);
			for (int i = 0; i < recordList.size(); i++) {
				PageDataInfo pageData = (PageDataInfo) recordList.get(i);
				ViewElement element = findElementByName(pageData.id);
				if (element != null) {
					element.setValue(pageData.value);
				}
			}
			restored = true;
		}
		return restored;
	}

	public boolean hasElementData(String fieldName, String elementId) {
		String layoutName = this.layoutName;
		return (layoutName != null) && (layoutName.length() > 0)
				? PageDataInfoTab.getInstance((ClientContext) null).hasRecord(layoutName, fieldName, elementId) : false;
	}

	/**
	 * Queries with a null element id, so any record for the field counts.
	 */
	public boolean hasPageData(String fieldName) {
		String layoutName = this.layoutName;
		return (layoutName != null) && (layoutName.length() > 0)
				? PageDataInfoTab.getInstance((ClientContext) null).hasRecord(layoutName, fieldName, null) : false;
	}

	public boolean deleteElementData(String fieldName, String elementId) {
		String layoutName = this.layoutName;
		if ((layoutName == null) || (layoutName.length() <= 0)) {
			return false;
		}
		PageDataInfo pageData = new PageDataInfo();
		pageData.url = layoutName;
		pageData.key = fieldName;
		pageData.id = elementId;
		return PageDataInfoTab.getInstance((ClientContext) null).deleteRecord(pageData);
	}

	/**
	 * Deletes records matching layoutName and componentName as key, with no element id set.
	 */
	public boolean hideWidget(String componentName) {
		String layoutName = this.layoutName;
		if ((layoutName == null) || (layoutName.length() <= 0)) {
			return false;
		}
		PageDataInfo pageData = new PageDataInfo();
		pageData.url = layoutName;
		pageData.key = componentName;
		boolean result = PageDataInfoTab.getInstance((ClientContext) null)
				.deleteRecord(pageData);
		return result;
	}

	/**
	 * Only the first record returned is applied; false when none is found or its element is
	 * missing.
	 */
	public boolean triggerEvent(String componentName, String data) {
		String layoutName = this.layoutName;
		if ((layoutName == null) || (layoutName.length() <= 0)) {
			return false;
		}
		ArrayList recordList = PageDataInfoTab.getInstance((ClientContext) null)
				.queryRecords(layoutName, componentName, data);
		if ((recordList != null) && (recordList.size() > 0)) {
			PageDataInfo pageData = (PageDataInfo) recordList
					.get(0);
			ViewElement element = findElementByName(pageData.id);
			if (element != null) {
				element.setValue(pageData.value);
				return true;
			}
		}
		return false;
	}

	/**
	 * Maps a line number of the combined script text back to its source. A number of 1 or less
	 * reports layoutName with an unknown line. Otherwise pieces are walked in initScripts' order,
	 * subtracting each piece's span until the number drops to zero or less. Empty when no piece
	 * matches or the source is gone.
	 */
	public String getScriptErrorInfo(int lineNumber) {
		String fileLabel = ThemeManager.localizeText("exmobi_res_msg_jserrorfilename", hostContext);
		String lineLabel = ThemeManager.localizeText("exmobi_res_msg_jserrorlinenumber", hostContext);
		String functionLabel = ThemeManager.localizeText("exmobi_res_msg_jserrorfunctionname", hostContext);
		String unknownText = ThemeManager.localizeText("exmobi_res_msg_jserrornotget", hostContext);
		String result;
		if (lineNumber <= 1) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(fileLabel).append(layoutName);
			buffer.append("\r\n").append(lineLabel).append(unknownText);
			buffer.append("\r\n").append(functionLabel).append(lastScriptText);
			result = buffer.toString();
		} else if (pageSource == null) {
			result = "";
		} else {
			HtmlElement root = pageSource.getRoot();
			int childCount = root.getChildCount();
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < childCount; i++) {
				HtmlElement child = root.getChild(i);
				if ((child.getTagId() == 2) && (child.getChildCount() > 0)) {
					int scriptCount = child.getChildCount();
					for (int k = 0; k < scriptCount; k++) {
						HtmlElement scriptNode = child.getChild(k);
						if (scriptNode.getTagId() == 87) {
							String src = scriptNode.attributes.getString(253, "");
							if (src.length() > 0) {
								String path = AppUtils.resolveUrl(this.appId, src,
										this.pageToken, this.pushIdentifier, this.ownerPage);
								String text = FileUtil.readText(path, GaeaMain.getAppContext());
								int lines = AppUtils.countLines(text) + 1;
								buffer.append(text).append("\r\n");
								int span = lines + 1;
								// the error line falls inside this external script
								if (lineNumber - span <= 0) {
									StringBuffer info = new StringBuffer();
									info.append(fileLabel).append(path);
									info.append("\r\n").append(lineLabel).append(lineNumber);
									info.append("\r\n").append(functionLabel).append(lastScriptText);
									return info.toString();
								}
								lineNumber -= span;
							} else if (scriptNode.getChildCount() > 0) {
								String source = pageSource.getSource();
								String data = scriptNode.getChild(0).attributes.getString(201, "");
								int start = source.indexOf("<![CDATA[") + 9;
								if (start < 9) {
									break;
								}
								// Inline lines are offset by the lines before the first CDATA
								// marker in the whole source, for every inline block; a source
								// with no marker stops the scan of that tag-2 child.
								int lineOffset = AppUtils.countLines(source.substring(0, start));
								if (data.length() > 0) {
									int lines = AppUtils.countLines(data);
									buffer.append(data).append("\r\n");
									int span = lines + 1;
									if (lineNumber - span <= 0) {
										StringBuffer info = new StringBuffer();
										info.append(fileLabel).append(layoutName);
										info.append("\r\n").append(lineLabel).append(lineNumber + lineOffset);
										info.append("\r\n").append(functionLabel).append(lastScriptText);
										return info.toString();
									}
									lineNumber -= span;
								}
							}
						}
					}
				}
			}
			result = "";
		}
		return result;
	}

	/**
	 * Null when no list exists for the type, and after destroy has dropped the map.
	 */
	public ArrayList getElementsByType(String type) {
		if (elementsByType == null) {
			return null;
		}
		ArrayList tempList = (ArrayList) elementsByType
				.get(type);
		return tempList;
	}

	/**
	 * A missing key gives an empty string, never null.
	 */
	public String getVariable(String key) {
		PageStack2 page = ((PageStack) EventDispatcher.getInstance().getHandler(0)).currentPage();
		String tempValue;
		if ((!page.appId.equalsIgnoreCase(appId)) && (ownerPage != null)) {
			tempValue = (String) this.ownerPage.pageMap.get(key);
			if (tempValue == null) {
				tempValue = "";
			}
		} else {
			tempValue = (String) page.pageMap.get(key);
			if (tempValue == null) {
				tempValue = "";
			}
		}
		return tempValue;
	}

	public boolean setGlobalVariable(String argName, String argValue) {
		if (globalVariables == null) {
			globalVariables = new HashMap();
		}
		globalVariables.put(argName, argValue);
		return true;
	}

	/**
	 * Null when no variables have been set or the name is null.
	 */
	public String getGlobalVariable(String argName) {
		if ((globalVariables == null) || (argName == null))
			return null;
		String result = (String) globalVariables.get(argName);
		return result;
	}

	public boolean removeGlobalVariable(String argName) {
		if (globalVariables != null)
			globalVariables.remove(argName);
		return true;
	}

	public String getTitle() {
		return this.title;
	}

	/**
	 * Empty when no args map exists or the name is null; an unknown function gives "[]", otherwise
	 * each argument is wrapped in single quotes.
	 */
	public String buildArrayLiteral(String functionName) {
		StringBuffer result = new StringBuffer();
		if ((functionArgs == null) || (functionName == null)) {
			return result.toString();
		}
		result.append("[");
		String[] functionList = (String[]) functionArgs.get(functionName);
		if (functionList != null) {
			for (String tempArg : functionList) {
				result.append("'").append(tempArg).append("'").append(",");
			}
		}
		if (result.length() > 1) {
			int tempLength = result.length();
			result.substring(0, tempLength - 2);
		}
		result.append("]");

		return result.toString();
	}

	public boolean removeFunctionArgs(String functionName) {
		if (functionArgs != null) {
			functionArgs.remove(functionName);
		}
		return true;
	}

	/**
	 * Null for an unknown function name.
	 */
	public String[] getFunctionArgs(String functionName) {
		if (functionArgs == null) {
			functionArgs = new HashMap();
		}
		String[] paras = (String[]) functionArgs.get(functionName);
		return paras;
	}

	public HtmlDocument getPageSource() {
		return pageSource;
	}

	/**
	 * Sets currentRect for a popup. With no window style and a positive fixedWidth,
	 * AppUtils.layoutPopup does it; otherwise the parsed style sets isModal, scaleX and the size.
	 * Cursor-following wins, then the first position keyword found in order normal, top, right,
	 * bottom, left, owndefine, position; "lefttop" matches top. No match leaves x and y unchanged.
	 */
	public void layoutRect() {
		int maxWidth = GlobalConfig.getInstance().getScreenWidth();
		int maxHeight = GlobalConfig.getInstance().getScreenHeight();
		if (windowStyle == null) {
			windowStyle = "";
		}
		if ((windowStyle.length() <= 0) && (fixedWidth > 0)) {
			AppUtils.layoutPopup(currentRect, fixedWidth, fixedHeight, false, null, this);
		} else {
			WindowStyle style = new WindowStyle(this);
			AppUtils.parseWindowStyle(windowStyle, hasScript(), getOrientation(), style);
			isModal = style.isModal;
			scaleX = style.alpha;
			Point3 size = new Point3(style.width, style.height);
			// missing or oversized dimensions fall back to the screen
			if (size.x <= 0) {
				// On a 480x800 screen a style without size gives 360x600, placed at (60,100) for
				// "normal".
				size.x = maxWidth * 3 / 4;
			}
			if (size.x > maxWidth) {
				size.x = maxWidth;
			}
			if (size.y <= 0) {
				size.y = maxHeight * 3 / 4;
			}
			if (size.y > maxHeight) {
				size.y = maxHeight;
			}
			currentRect.width = size.x;
			currentRect.height = size.y;
			if (style.followCursor) {
				placeRect(currentRect);
			} else if (style.position.indexOf("normal") >= 0) {
				currentRect.x = (maxWidth - size.x) / 2;
				currentRect.y = (maxHeight - size.y) / 2;
			} else if (style.position.indexOf("top") >= 0) {
				currentRect.x = (maxWidth - size.x) / 2;
				currentRect.y = 0;
			} else if (style.position.indexOf("right") >= 0) {
				currentRect.x = maxWidth - size.x;
				currentRect.y = (maxHeight - size.y) / 2;
			} else if (style.position.indexOf("bottom") >= 0) {
				currentRect.x = (maxWidth - size.x) / 2;
				currentRect.y = maxHeight - size.y;
			} else if (style.position.indexOf("left") >= 0) {
				currentRect.x = 0;
				currentRect.y = (maxHeight - size.y) / 2;
			} else if (style.position.indexOf("owndefine") >= 0) {
				currentRect.x = style.x;
				currentRect.y = style.y;
			} else if (style.position.indexOf("position") >= 0) {
				// Top margin beats bottom and left beats right; a negative margin counts as unset.
				// marginBottom 20 with height 600 on 800 gives y 180.
				if (style.marginTop >= 0) {
					currentRect.y = style.marginTop;
				} else if (style.marginBottom >= 0) {
					currentRect.y = maxHeight - style.marginBottom - size.y;
				} else {
					currentRect.y = (maxHeight - size.y) / 2;
				}
				if (style.marginLeft >= 0) {
					currentRect.x = style.marginLeft;
				} else if (style.marginRight >= 0) {
					currentRect.x = maxWidth - style.marginRight - size.x;
				} else {
					currentRect.x = (maxWidth - size.x) / 2;
				}
			}
		}
	}

	/**
	 * Starts from ThemeManager defaults, then overrides them with view node 709 for this app when
	 * it exists.
	 */
	public void loadTheme() {
		ViewNode entry = ViewManager.getInstance().findNode(709, appId, null);
		backgroundColor = ThemeManager.colorWhite;
		focusColor = ThemeManager.colorWhite;
		borderColor = ThemeManager.colorText;
		textColor = ThemeManager.colorText;
		titleBarColor = ThemeManager.colorWhite;
		titleFontColor = ThemeManager.colorText;
		titleFontSize = ThemeManager.getInstance().getFontIndex(20);
		buttonColor = ThemeManager.colorAccent;
		buttonTextColor = ThemeManager.colorWhite;
		borderWidth = 1;
		fontSize = AppUtils.getFontSizeByLevel(4);
		if (entry != null) {
			backgroundColor = entry.attributes.getBackgroundColor(backgroundColor, true);
			textColor = entry.attributes.getTextColor(textColor, true);
			focusColor = entry.attributes.getFocusColor(focusColor, false);
			borderWidth = entry.attributes.getBorderWidth(borderWidth);
			buttonColor = entry.attributes.getButtonColor(buttonColor, true);
			buttonTextColor = entry.attributes.getButtonTextColor(buttonTextColor, true);
			titleBarColor = entry.attributes.getTitleBackgroundColor(titleBarColor, false);
			titleFontColor = entry.attributes.getTitleColor(titleFontColor, false);
			titleFontSize = entry.attributes.getTitleFontSize(titleFontSize);
			borderColor = entry.attributes.getTextColor(borderColor, true);
			fontSize = entry.attributes.getFontSize(fontSize);
			fontName = entry.attributes.getFontName();
		}
	}

	/**
	 * Stops the timer and sensor, repaints the stack's views for a registered page, stops audio,
	 * clears cached images, sends the root view to handler 3, then drops maps, buffers and
	 * references. Only non-empty maps are set to null; empty ones are kept. Popup windows and
	 * dialogs are released and their lists cleared.
	 */
	public void destroy() {

		stopRefreshTimer();
		isDestroyed = true;

		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorListener);
			sensorManager = null;
		}

		if (isRegistered) {

			PageStack pageStack = (PageStack) EventDispatcher.getInstance()
					.getHandler(0);
			pageStack.repaintHtmlViews(this);
			pageStack.repaintViews(this);
			pageStack.repaintFloatViews(this);
		}

		if (audioPlayer != null) {
			audioPlayer.stop();
		}

		// The key passed is the static counter's value at the time of the call.
		SystemImageCache.getInstance().clearImagesByPageUID(
				HtmlPage.getGlobalCounter());

		ViewMessage messsage = new ViewMessage();

		if (rootView != null) {
			messsage.view = rootView;
			EventDispatcher.getInstance().dispatch(3, messsage,
					GaeaMain.getAppContext());
		}
		Iterator ite;
		if ((elementsByName != null) && (!elementsByName.isEmpty())) {
			elementsByName.clear();
			elementsByName = null;
		}

		if ((elementsByTag != null) && (!elementsByTag.isEmpty())) {
			elementsByTag.clear();
			elementsByTag = null;
		}
		if ((elementsByType != null) && (!elementsByType.isEmpty())) {
			elementsByType.clear();
			elementsByType = null;
		}

		if ((layoutCache != null) && (!layoutCache.isEmpty())) {
			layoutCache.clear();
			layoutCache = null;
		}

		if ((attributeMap != null) && (!attributeMap.isEmpty())) {
			attributeMap.clear();
			attributeMap = null;
		}

		if ((bitmapCache != null) && (!bitmapCache.isEmpty())) {
			ite = bitmapCache.entrySet().iterator();
			while (ite.hasNext()) {
				Map.Entry entry = (Map.Entry) ite.next();
				Bitmap bitmap = (Bitmap) entry.getValue();
				if ((bitmap != null) && (!bitmap.isRecycled())) {
					bitmap.recycle();
				}
			}
			bitmapCache.clear();
			bitmapCache = null;
		}

		bodyBuffer = null;

		outputBuffer = null;

		rootElement = null;

		pageSource = null;

		rootView = null;

		bodyBuffer = null;

		activeDialog = null;

		focusedElement = null;

		if (functionArgs != null) {
			functionArgs.clear();
			functionArgs = null;
		}

		if (globalVariables != null) {
			globalVariables.clear();
			globalVariables = null;
		}

		if (popupWindows != null) {
			for (ite = popupWindows.iterator(); ite.hasNext();) {
				ViewElement popupWin = (ViewElement) ite.next();

				if (popupWin == null)
					continue;
				popupWin.release();
			}
			popupWindows.clear();
		}

		if (dialogs != null) {
			for (int i = 0; i < dialogs.size(); i++) {
				DialogView dialog = (DialogView) dialogs.get(i);

				if (dialog == null)
					continue;
				dialog.release();
			}
			dialogs.clear();
		}

		if (!isOverlay && (modalPanel != null) && modalPanel.x) {
		}

		frontCanvas = null;

		frontRenderer = null;

		backCanvas = null;

		backRenderer = null;

		// Bitmaps are recycled only if not already recycled; a recycled bitmap keeps its
		// reference.
		if ((backBitmap != null) && (!backBitmap.isRecycled())) {
			backBitmap.recycle();
			backBitmap = null;
		}

		if ((frontBitmap != null) && (!frontBitmap.isRecycled())) {
			frontBitmap.recycle();
			frontBitmap = null;
		}
	}
}
