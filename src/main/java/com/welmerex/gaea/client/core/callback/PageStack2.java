/*
 * Keeps the ordered list of pages for one app and routes painting, input, opening and closing to
 * the page at currentIndex. openPage and openPageWithInfo parse a document, build a page, attach
 * it to a screen view, place it in pageStack by a priority or type code, then post a load task to
 * AppUtils.handler. animatePageIn and animatePageOut either start an Android animation on the
 * page's canvas or go straight to applyPageTransition or removePage. Pages below the top are
 * dimmed by prepareBackTransition and undimmed by removePage through the shared isScriptRunning
 * and scaleX/scaleY fields. currentIndex is -1 while the stack is empty, and each dispatch method
 * leaves pageStack untouched when it is negative.
 */
package com.welmerex.gaea.client.core.callback;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.baidu.mapapi.map.MapView;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.ScreenInfo;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.config.Unit;
import com.welmerex.gaea.client.config.ViewConfig;
import com.welmerex.gaea.client.config.db.ClientContext;
import com.welmerex.gaea.client.core.database.DataBaseManager;
import com.welmerex.gaea.client.core.event.ActivityState;
import com.welmerex.gaea.client.core.event.BaseEvent;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.ConfigMessage;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.HandleMessage;
import com.welmerex.gaea.client.core.event.HtmlDocMessage;
import com.welmerex.gaea.client.core.event.IndexMessage2;
import com.welmerex.gaea.client.core.event.JsCallMessage;
import com.welmerex.gaea.client.core.event.KeyEventMessage;
import com.welmerex.gaea.client.core.event.LayoutMessage;
import com.welmerex.gaea.client.core.event.ModuleBase;
import com.welmerex.gaea.client.core.event.NoArgMessage;
import com.welmerex.gaea.client.core.event.RangeMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.core.event.ShowEvent;
import com.welmerex.gaea.client.core.event.SizeMessage;
import com.welmerex.gaea.client.core.event.StreamMessage;
import com.welmerex.gaea.client.core.event.SwitchAnimation;
import com.welmerex.gaea.client.core.event.SwitchAnimation2;
import com.welmerex.gaea.client.core.event.ViewBoundsMessage;
import com.welmerex.gaea.client.core.event.WindowMessage;
import com.welmerex.gaea.client.html.AlertDialogView;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.activity.ConfirmDialog;
import com.welmerex.gaea.client.html.activity.GMapActivity;
import com.welmerex.gaea.client.html.activity.GaodeMapActivity;
import com.welmerex.gaea.client.html.js.JSAudioPlayerHolder;
import com.welmerex.gaea.client.html.js.JSAudioPlayerValue;
import com.welmerex.gaea.client.html.js.JsCallBack;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.html.dom.HtmlDocument;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.html.view.BaiduMapView;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.PlaceholderView;
import com.welmerex.gaea.client.html.view.ScreenView;
import com.welmerex.gaea.client.html.view.ViewElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.view.DeferredCall;
import com.welmerex.gaea.client.view.ValueHolder;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.canvas.CanvasConfig;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;
import com.welmerex.xloc.locate.Log2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

/**
 * Some work goes through EventDispatcher's handler 0, cast to PageStack: currentPage() on it
 * yields a PageStack2, and its own pageStack size is checked by openPage and release.
 */
public class PageStack2 {
	/**
	 * Index in pageStack of the page that gets painting and input; -1 means no page, set by the
	 * constructor and by removePageEntry when the last page goes.
	 */
	public int currentIndex;
	/**
	 * Set by updatePageStack to the index of the page being covered, which is one below the top
	 * when the top is an AlertDialogView; -1 when there was no top page.
	 */
	public int previousIndex;
	/**
	 * Raw list whose elements are all cast to HtmlPage; index 0 is the bottom page and higher
	 * indices lie above it.
	 */
	public ArrayList pageStack;
	public String appName;
	public String appIcon;
	public String appVersion;
	public ClientContext appDatabase;
	public Timer refreshTimer;
	public ViewConfig appConfig;
	public String appId;
	public String themeId;
	/**
	 * Filled from the config's landAccess value; getOrientation treats true as following the
	 * device's current orientation.
	 */
	public boolean hasTitleBar;
	/**
	 * Filled from the config's landOrientation value; getOrientation picks landscape for true and
	 * portrait for false, but only when hasTitleBar is false.
	 */
	public boolean cacheable;
	/**
	 * Comes from the config's unit, then forced to Unit.UNIT_DP for the home app and the download
	 * app id.
	 */
	public int viewMode;
	/**
	 * Starts true and is reset to true by release; showExitConfirm clears it, so the exit prompt
	 * is raised at most once between releases.
	 */
	public boolean exitAlertPending;
	/**
	 * Chooses between ViewManager's offline and online view config in refreshTheme.
	 */
	public boolean offlineMode;
    public HashMap pageMap;
    public HashMap attrMap;
    /**
     * Values are Bitmaps; release recycles every one still alive, clears the map and sets this
     * field to null.
     */
    public HashMap bitmapCache;
    public DeferredCall animator;
	/**
	 * Static, so shared by every stack; applyPageTransition sets it to null just before launching
	 * a map activity.
	 */
	public static Activity currentActivity = null;
	public PlaceholderView rootView = null;

	private boolean isHomeApp;
	/**
	 * Page taken off or overwritten by updatePageStack; animatePageIn destroys it on its
	 * non-animated path and hands it to addHiddenView.
	 */
	HtmlPage activePage = null;


	/**
	 * Set by dispatchPageEvent when the page handled the event; while true, a tap outside a
	 * custom-rect page is forwarded instead of closing it, and dispatchSwipe or the forwarding
	 * branch of dispatchTouchEvent clears it.
	 */
	boolean pendingClose = false;
    
	/**
	 * Field setup order matters: appId must be set before loadAppConfig reads it, and the home and
	 * download overrides run after it so they win over config values. refreshTheme runs last
	 * because it reads offlineMode and themeId produced by the steps above.
	 */
	public PageStack2(String appId, boolean isHome) {
		rootView = null;
		bitmapCache = new HashMap();
		this.isHomeApp = isHome;
		this.hasTitleBar = true;
		exitAlertPending = true;

		this.currentIndex = -1;
		this.previousIndex = -1;
		this.appName = "";
		this.themeId = "";
		this.pageStack = new ArrayList(0);
		this.appId = appId;
		if(isHome)
		{
			// Replacing appId before loadAppConfig makes the home app read its config.xml from the
			// fixed home id's path, whatever id was passed in.
			this.appId = "home_exmobi@welmerex";
		}

		this.offlineMode = false;
		this.appVersion = "";
		this.appIcon = "";

		loadAppConfig(GaeaMain.getAppContext());

		if(isHome)
		{
			// Placed after loadAppConfig so the config's useClientV4 and unit values cannot undo
			// it for the home app.
			this.offlineMode = true;
			this.viewMode = Unit.UNIT_DP;
		}

		// Tested against the possibly overridden appId, so the home id never matches here.
		if (this.appId.equalsIgnoreCase("download_exmobi@welmerex")) {
			this.viewMode = Unit.UNIT_DP;
			this.offlineMode = true;
		}
		this.pageMap = new HashMap();
		this.attrMap = new HashMap();
		this.animator = new DeferredCall();


		// No database is opened for an empty id or for the home id.
		if ((this.appId != null) && (this.appId.length() > 0) && (!this.appId.equalsIgnoreCase("home_exmobi@welmerex"))) {

			DataBaseManager dbinstance = DataBaseManager.obtainInstance(GaeaMain.getAppContext());

			this.appDatabase = dbinstance.getDatabase(this.appId);
			// When the manager has no cached database for this id, loadUserDatabase is asked to
			// create it and the lookup is retried once; if it is still null the stack runs without
			// one.
			if(this.appDatabase == null) {
				dbinstance.loadUserDatabase(this.appId);
				this.appDatabase = dbinstance.getDatabase(this.appId);
			}
			if(this.appDatabase != null) {
				// The file name is the app id plus ".db3", so two stacks with the same id share
				// one database file.
				this.appDatabase.open(this.appId + ".db3", true, "","",this.appId);
			}

		}

		// Applies the chosen online or offline view config with the theme id and the screen
		// density from GlobalConfig.
		refreshTheme();
	}

	/**
	 * The kind of view built for the page depends on the top Activity: the normal host without a
	 * map class on the page gets a screen view, a Baidu or Gaode map activity gets a map page view
	 * with a null MapView. When none of the branches matches, no view is created here.
	 */
	private void attachPageToScreen(Context c, HtmlPage newPage) {
		Activity act = GaeaMain.getTopActivity();
        if(act instanceof GaeaAndroid &&
		   newPage.mapActivityClass == null)
        {
        	GaeaMain.getInstance().createScreenView(c, newPage);
        }
        else if(act instanceof GMapActivity)
		{
        	GaeaMain.getInstance().createBaiduMapPageView(c, newPage, (MapView)null);
		}
        else if(act instanceof GaodeMapActivity)
        {
        	GaeaMain.getInstance().createAMapPageView(c, newPage, (com.amap.api.maps2d.MapView)null);
        }
	}
	
	/**
	 * 绘制当前页面
	 */
	public int dispatchEvent(ViewBoundsMessage request, Context c) {
		// Returns -1 when currentIndex is out of range and 0 otherwise, including when the chosen
		// page is null.
		int status = -1;
		
		// A negative index or one not below size() returns -1 here, so get() below stays in
		// range.
		if (currentIndex < 0 || currentIndex >= pageStack.size()) {
			return status;
		}

		HtmlPage page = null;
		page = ((HtmlPage)pageStack.get(currentIndex));

		// A page carried in the request overrides the top page, so a caller can paint a page that
		// is lower in the stack.
		if(request.page != null){
			page = request.page;
		}
		
		if (page==null) {
			status = 0 ;
		}else {

			// Copies the request's paint flags into a fresh SettingsHolder; dirty always starts
			// false.
			SettingsHolder settings = new SettingsHolder();
			settings.enabled = request.canvas.fitWidth;
			settings.defaultMode = request.posY;
			settings.visible = request.canvas.fitHeight;
			settings.dirty = false;
			settings.active = request.handled;
			settings.ready = request.pressed;
			settings.maxLevel = request.mode;

            // Marks the page active only when it is the one at the top, so a page painted through
            // request.page is not activated.
            if(getCurrentPage() == page)	{
            	page.isActive = true;
            }

			// Custom-rect pages are painted without the dim overlay; only full pages can get one.
			if(page.hasCustomRect) {
				page.paint(request.painter, new Rect2(request.left,
								request.top, request.width, request.height), c, settings);
				status = 0;
			}else
			{
				page.paint(request.painter,
						new Rect2(request.left, request.top, request.width,
								request.height), c, settings);

				// isScriptRunning is the mark prepareBackTransition puts on the page under a newly
				// opened one; a request with posY 1 skips the dim.
				if (page.isScriptRunning && request.posY != 1) {
					drawDimOverlay(request, page, c, currentIndex);
				}

				status = 0;
			}
		}
		return status;
	}
	
	/**
	 * 解析页面内容并打开页面
	 */
	public int openPage(StreamMessage request, Context c) {
		// Returns 1 when the document redirects to a web link, 0 when a page or alert dialog was
		// opened, -1 when parsing or form loading fails, and -1000 when an alert dialog cannot
		// load its document.
		Log2.logInfo("---------------------------------------------------------");
		Log2.writeOpenPageLog(request.text + " " + request.url);

		// With done set, AppUtils.switchApp runs with request.text before the document is even
		// parsed.
		if (request.done) {
			AppUtils.switchApp(request.text, c);
		}

		HtmlPage page = null;

		HtmlElement htmlTree = null;

		// Screen size from GlobalConfig is passed to the page's form loading below.
		int width = GlobalConfig.getInstance().getScreenWidth();
		int height = GlobalConfig.getInstance().getScreenHeight();

		HtmlDocument tree = new HtmlDocument(null);
		// A parse failure shows a localized alert and returns before any page is built, so the
		// stack is unchanged.
		if (!tree.parse(request.name)) {
			AppUtils.showAlert(AlertType.ALERT_INFO, ThemeManager.localizeText("exmobi_res_msg_tip", c),
					ThemeManager.localizeText("exmobi_add_xml_error", c), "", null,
					0, c);
			return -1;

		}

		htmlTree = tree.getRoot();
		if (htmlTree==null) {
			return -1;
		}

		String element = htmlTree.getTagName();


		
		// 解析打开页面的结构树
		if(element!=null&&element.equalsIgnoreCase("htmlgroup")) {
			
			// The main-child link check only runs when the request carries no path.
			if(request.path==null||request.path.length()<=0) {
				// main节点的地址为http时，转为网页链接打开
				for (int i = 0; i < htmlTree.getChildCount(); i++) {
					HtmlElement fragNode = htmlTree.getChild(i);
					if(fragNode.getTagName().equalsIgnoreCase(
							"main")){
							String url = fragNode
									.getAttributes().getString(
											253, "");
							if(url.startsWith("http")||url.startsWith("https")){
								// Instead of pushing a page, a WindowMessage of type 6 carrying
								// the url and app id is dispatched to handler 1, and openPage
								// returns 1.
								WindowMessage imessage = new WindowMessage(request.text, 6);
								imessage.visible = false;
								imessage.style = 0;
								imessage.tag =  request.text;
								imessage.extra = request.title;
								imessage.dirty = true;
								imessage.name = request.name;
								imessage.index = request.priority;
								imessage.size.put("url", url);
								imessage.size.put("appid", imessage.tag);
								if(imessage.htmlDoc!=null&&imessage.htmlDoc.pushIdentifier.length()>0) {
									imessage.size.put("pushidentifier", imessage.htmlDoc.pushIdentifier);
								}
								if(imessage.htmlDoc!=null&&imessage.htmlDoc.channelId.length()>0) {
									imessage.size.put("channelid", imessage.htmlDoc.channelId);
								}
								EventDispatcher.getInstance().dispatch(1, imessage, c);
								return 1;
							}
					}
				}
			
			}
			
			// A grouped document becomes an HtmlPage2, the only branch that passes request.path to
			// the page.
			page = new HtmlPage2(c, request.text, request.url, request.title, request.path);
			if (request.headers != null)
				page.attributeMap = request.headers;
			page.layoutName = request.url;
			if (request.data != null)
				page.parentElement = (ModuleBase) request.data;
			// The request stream is copied into a new buffer owned by the page; an IOException is
			// only printed and the page still opens with whatever was written.
			if (request.stream != null) {
				page.outputBuffer = new ByteArrayOutputStream();
				try {
					request.stream.writeTo(page.outputBuffer);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// A value of -1 in length or type means the request does not set pageType or
			// rootElement.
			if(request.length!=-1){
				page.pageType = request.length;
			}

			if(request.type!=-1&&request.view!=null){
				page.rootElement = request.view;
			}
			
			
			page.ownerPage = this;
			// The page needs ownerPage set before this call; failure shows the same localized
			// alert and returns -1 without touching the stack.
			if(!page.findFormByNameOrOpen(tree, false, c, width, height)) {
				AppUtils.showAlert(AlertType.ALERT_INFO, ThemeManager.localizeText(
						"exmobi_res_msg_tip", c),
						ThemeManager.localizeText("exmobi_add_xml_error", c), "", null,
						0,c);
				return -1;
			}
		}else {
					

			// 判断当前页面是否是alert提示框，若是则进行相应的处理
			String str = htmlTree.getAttributes().getString(204, "");
			// An alert document is shown as a ConfirmDialog and never enters pageStack.
			if (str.equalsIgnoreCase("alert")) {

				ConfirmDialog dialogPage = new ConfirmDialog(c,request.text);
				dialogPage.stack = this;
				if (!dialogPage.loadDocument(tree, false, c, width, height)) {
					// On load failure the page variable is still null; updatePageStack with
					// removeTop true only uses the request's priority, and with priority 0 it pops
					// the current top page.
					updatePageStack(request, c, page, true);
					return -1000;
				}
				dialogPage.show();
				// Both listeners are bound to this stack so the dialog's close goes back through
				// it.
				dialogPage.setConfirmListener(new EmptyClickListener(this));
				dialogPage.setOnCancelListener(new EmptyCancelListener(this));
				return 0;
			}else if (str.equalsIgnoreCase("pop")) {

				HtmlPage topPage = getCurrentPage();
				// When the top page is shown in a dialog, the first BaiduMapView among handler 0's
				// floating views is resumed before the new page is built.
				if(topPage!=null&&topPage.isInDialog) {

					PageStack ph = (PageStack) EventDispatcher.getInstance().getHandler(0);

					ViewElement e;
					for(int i=0;i<ph.floatViews.size();i++) {
						e = (ViewElement)((ValueHolder)ph.floatViews.get(i)).value;
						if(e instanceof BaiduMapView){
							e.onResume();
							break;
						}
					}

				}


				
				String layout = htmlTree.getAttributes().getString(238, "");
					
				page = new HtmlPage(request.text, request.url, request.title);
				if (request.headers != null)
					page.attributeMap = request.headers;
				page.layoutName = request.url;
				if (request.data != null)
					page.parentElement = (ModuleBase) request.data;
				if (request.stream != null) {
					page.outputBuffer = new ByteArrayOutputStream();
					try {
						request.stream.writeTo(page.outputBuffer);
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				}

				if(request.length!=-1){
					page.pageType = request.length;
				}

				if(request.type!=-1&&request.view!=null){
					page.rootElement = request.view;
				}
				
				// Pop documents get a custom rect; layoutName is switched from the url to the
				// document's layout attribute before layoutRect so the rect is computed from that
				// attribute.
				page.hasCustomRect = true;
				page.isFixedRect = false;
				page.needsLayout = true;
				page.layoutName = layout;
				page.ownerPage = this;
				 
				page.layoutRect();
				
				if(!page.findFormByNameOrOpen(tree, false, c, width, height)) {
					AppUtils.showAlert(AlertType.ALERT_INFO, ThemeManager.localizeText(
							"exmobi_res_msg_tip", c),
							ThemeManager.localizeText("exmobi_add_xml_error", c), "", null,
							0,c);
					return -1;
				}

			}else {
				// Plain documents become a full HtmlPage with the same request fields copied as
				// above.
				page = new HtmlPage(request.text, request.url, request.title);
				if (request.headers != null)
					page.attributeMap = request.headers;

				page.layoutName = request.url;
				if (request.data != null)
					page.parentElement = (ModuleBase) request.data;
				if (request.stream != null) {
					page.outputBuffer = new ByteArrayOutputStream();
					try {
						request.stream.writeTo(page.outputBuffer);
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				}
				
				if(request.type!=-1&&request.view!=null){
					page.rootElement = request.view;
				}
				
				if(request.length!=-1){
					page.pageType = request.length;
				}

				page.ownerPage = this;


				if(!page.findFormByNameOrOpen(tree, false, c, width, height)) {
					AppUtils.showAlert(AlertType.ALERT_INFO, ThemeManager.localizeText(
							"exmobi_res_msg_tip", c),
							ThemeManager.localizeText("exmobi_add_xml_error", c), "", null,
							0,c);
					return -1;
				}
			}
		}

		// cachedWidth holds the open animation code and cachedHeight the close code; global
		// defaults fill them only while they are still -1, and applyPageAnimations then lets the
		// document override both.
		if(GlobalConfig.getSetting().openAnim!=null&&page.cachedWidth==-1) {
			page.cachedWidth = GlobalConfig.getSetting().openAnim.code;
		}

		if(GlobalConfig.getSetting().closeAnim!=null&&page.cachedHeight==-1) {
			page.cachedHeight = GlobalConfig.getSetting().closeAnim.code;
		}
		
		applyPageAnimations(htmlTree, page);

		page.targetUrl = htmlTree.getAttributes().getString(228, "");
		page.isPrinting = htmlTree.getAttributes().getBoolean(775, true);
		
		// A page of type 2 gets a fresh sequence value from handler 0 as pushIdentifier; a
		// non-empty request.cookie replaces it.
		if(page.pageType==2) {
			page.pushIdentifier = getPageState();
		}
		
		if(request.cookie.length()>0) {
			page.pushIdentifier = request.cookie;
		}
		
		if(request.referer.length()>0) {
			page.channelId = request.referer;
		}
		
		if(request.owner!=null){
			page.hoverElement = request.owner;
		}

		// First page of this stack: it reuses its own primary screen if it has one, else takes the
		// main primary screen when handler 0 is missing or has at most one stack, else gets a
		// screen by Activity type.
		if (currentIndex < 0) {
			ScreenView scrView = page.primaryScreen;
			if (scrView != null) {
				scrView.getCanvas().setPage(page);
				scrView.setPage(page);
				page.setPrimaryScreen(scrView);
			} else {

				int size = 0;

				PageStack ph = (PageStack) EventDispatcher.getInstance().getHandler(0);
				if(ph !=null ) {
					size = ph.pageStack.size();
				}


				if(ph==null||size<=1) {
					scrView =  GaeaMain.getInstance().getPrimaryScreen();
					scrView.getCanvas().setPage(page);
					scrView.setPage(page);
					page.setPrimaryScreen(scrView);
				}else {
					attachPageToScreen(c,page);
				}
				
			}
			pageStack.add(page);
			currentIndex = 0;
		} else {
			
			// Later pages are attached to a screen first and then placed by updatePageStack
			// according to request.priority.
			attachPageToScreen(c,page);
			updatePageStack(request, c, page, false);

		} 
		
		// When the open animation will run, isTransitioning is set before the load task is posted.
		if (shouldShowAd(page)) {
			page.isTransitioning = true;
		}

		// Loading continues in LoadPageTask on the main handler, so openPage returns 0 before the
		// page is loaded or shown.
		AppUtils.handler.post(new LoadPageTask(this, page, request, this, c));

		return 0;
	}
	
	/**
	 * 打开指定的页面 
	 */
	public int openPageWithInfo(ConfigMessage message, Context c) {
		// Returns -1 when the document has no root, -1000 when loadHtml fails, and 0 after the
		// page is placed and a DelayedLoadTask is posted. The parse result itself is not checked;
		// only a null root stops the method.
		int status = -1;
		HtmlPage page = null;

		HtmlDocument tree = new HtmlDocument(null);
		tree.parse(message.name);
		//解析页面节点树
		HtmlElement htmlTree = tree.getRoot();
    	

		if (htmlTree != null) {

			HtmlPage topPage = getCurrentPage();
			if(topPage!=null&&topPage.isInDialog) {

				PageStack ph = (PageStack) EventDispatcher.getInstance().getHandler(0);

				ViewElement e;
				for(int i=0;i<ph.floatViews.size();i++) {
					e = (ViewElement)((ValueHolder)ph.floatViews.get(i)).value;
					if(e instanceof BaiduMapView){
						e.onResume();
						break;
					}
				}

			}

		 	
				// Pages from a ConfigMessage are always custom-rect pages, positioned from
				// message.attributes.
				page = new HtmlPage(message.format, message.placeholder,
						message.hint);
				page.ownerPage = (PageStack2)this;
				page.hasCustomRect = true;
				page.isFixedRect = message.visible;
				page.needsLayout = message.autoScroll;
				page.currentRect.copyFrom(message.attributes);
				page.parentElement = (ModuleBase)message.extra;
				page.isBackgrounded = message.locked;
				
				String layout = message.unit;
				String otherLayout = htmlTree.getAttributes().getString(238, "");
				
				// When both layouts are present the document's attribute wins, because it is
				// assigned second.
				if(!message.focused && (layout.length()>0 || otherLayout.length()>0)){
					if(layout.length()>0){
						page.layoutName = layout;
					}
					if(otherLayout.length()>0){
						page.layoutName = otherLayout;
					}
					
					page.layoutRect();
				}

				// A rect of all -1 means no position was supplied, so the rect is laid out unless
				// message.focused is set.
				if(!message.focused&&page.currentRect.x==-1&&page.currentRect.y==-1&&page.currentRect.width==-1&&page.currentRect.height==-1){
					page.layoutRect();
				}
				
				// Unlike openPage, the global animation codes overwrite the page's values here,
				// before the document's own settings are applied.
				if(GlobalConfig.getSetting().openAnim!=null) {
					page.cachedWidth = GlobalConfig.getSetting().openAnim.code;
				}
				
				if(GlobalConfig.getSetting().closeAnim!=null) {
					page.cachedHeight = GlobalConfig.getSetting().closeAnim.code;
				}
				
				applyPageAnimations(htmlTree, page);

				page.targetUrl = htmlTree.getAttributes().getString(228, "");

				// The colors and retry count are taken from the message only when checked is set.
				if(message.checked){
					page.isLayoutReady = true;
					page.highlightColor = message.normalColor;
					page.shadowColor = message.pressedColor;
					page.reserved = message.retryTimes;
				}

				int width = AppUtils.getScreenWidth();
				int height = AppUtils.getScreenHeight();
				// loadHtml receives the raw document text again rather than the parsed tree;
				// failure shows an alert built from resource strings.
				if (!page.loadHtml(message.name, true, c, width, height)) {
					AppUtils
							.showAlert(
									AlertType.ALERT_INFO,
									c.getText(AppUtils.getResourceId(c,
													"R.string.exmobi_res_msg_tip"))
											.toString(),
									c.getText(AppUtils.getResourceId(c,
													"R.string.exmobi_add_xml_error"))
											.toString(), "", null,
									0,c);

					status = -1000;
				} else {


					if (message.properties != null)
						page.attributeMap = message.properties;
					if(message.zIndex!=-1){
						page.pageType = message.zIndex;
					}
					if(page.pageType==2) {
						page.pushIdentifier = getPageState();
					}
					if(message.suffix.length()  > 0){
						page.pushIdentifier = message.suffix;
					}
					if(message.prefix.length()>0) {
						page.channelId = message.prefix;
					}

					page.fixedWidth = message.offsetX;
					page.fixedHeight = message.offsetY;

					// An empty stack gets a new screen view and the page at index 0.
					if (currentIndex < 0) {

						GaeaMain.getInstance().createScreenView(c, page);
						
						pageStack.add(page);
						currentIndex = 0;
						
					} else {
							// This local shadows the field until it is written back at the end of
							// the branch.
							int currentIndex = this.currentIndex;
							int oldIndex;
						
							HtmlPage pagelocal = (HtmlPage) pageStack
									.get(currentIndex);
								if(pagelocal!=null) {
									oldIndex = this.currentIndex;
									// The top page being covered is stopped when the new page is
									// floating and only has its elements paused otherwise.
									if(AppUtils.isFloatingPage(page))
									{
										pagelocal.stopPage(false);
									}else
									{
										pagelocal.pauseElements();
									}
							} else {
								oldIndex = -1;
							}

							// message.type chooses the slot: 0 replaces the top, 1 pushes above
							// it, 2 replaces the page one below (clamped to 0), 3 appends.
							// Example: size 3, currentIndex 2, type 2 gives slot 1, the page there
							// is destroyed and replaced, and currentIndex becomes 1.
							if(message.type==0)
							{
								currentIndex = this.currentIndex;
							}
							else if(message.type==1)
							{
								currentIndex += 1;
							}
							else if(message.type==2)
							{
								currentIndex = (currentIndex < 1)? 0 : currentIndex -1;
							}
							else if(message.type==3)
							{
								currentIndex = pageStack.size();
							}

							
							// A slot at or past the end appends; type 1 from the top always lands
							// here.
							if (currentIndex >= pageStack.size()) {
								attachPageToScreen(c,page);
								pageStack.add(page);
							} else {
								if (currentIndex>=0&&currentIndex<pageStack.size()) {  
									pagelocal = (HtmlPage) pageStack.get(currentIndex);
						
									// A replaced page that was not the old top has not been paused
									// yet, so it is stopped before being destroyed and handed to
									// addHiddenView.
									if(oldIndex!=currentIndex){
										pagelocal.stopPage(false);
									}
									
									if(pagelocal!=null){
										pagelocal.onDestroy2();
										pagelocal.destroy();
										GaeaMain.getInstance().addHiddenView(pagelocal);
									}
								}
								
								attachPageToScreen(c,page);
								pageStack.set(currentIndex, page);
								
							}
							this.currentIndex = currentIndex;
					}

					// The theme is loaded after the page is in the stack and attached to a screen.
					page.loadTheme();

					if (shouldShowAd(page)) {
						page.isTransitioning = true;
					}

					AppUtils.handler.post(new DelayedLoadTask(this, page, message,
							(PageStack2)this, c));
					
					return 0;
				}

		}
			
		return status;
	}
	
	/**
	 * Walks the stack from top to bottom and returns the first HtmlPage2 whose prevPage,
	 * parentPage or nextPage is the given page; if none matches, the argument is returned
	 * unchanged. Example: with a grouped page G whose parentPage is P, findOwnerPage(P) returns G.
	 */
	public HtmlPage findOwnerPage(HtmlPage ownerpage) {
		int i;
		
		if(pageStack != null && pageStack.size() > 0)
		{
			for(i=pageStack.size()-1; i>=0; i--)
			{
				HtmlPage page = (HtmlPage)pageStack.get(i);

				if(page == null)
					continue;

				if(!(page instanceof HtmlPage2))
					continue;

				HtmlPage2 page2 = (HtmlPage2)page;

				if(page2.prevPage != null && page2.prevPage == ownerpage)
				{
					ownerpage = page2;
					break;

				}else if(page2.parentPage != null && page2.parentPage == ownerpage)
				{
					ownerpage = page2;
					break;

				}else if(page2.nextPage != null && page2.nextPage == ownerpage)
				{
					ownerpage = page2;
					break;
				}
			}
		
		}
		return ownerpage;
	}
	
	public void onIndexChanged(int index) {

	}

	private void applyPageAnimations(HtmlElement node, HtmlPage page) {

		// The attribute is read as "key:value" pairs separated by ";"; both keys are matched
		// ignoring case and both values go through AppUtils.parseOpenAnimation.
		String animation = node.getAttributes().getString(238, "");
		String key;
		String value;
		String[] lines;
		String[] props;
		int open = -1, close = -1;

		lines = animation.split(";"); //$NON-NLS-1$
		for (int i = 0; i < lines.length; i++) {
			props = lines[i].split(":"); //$NON-NLS-1$
			// A pair with no colon or with more than one colon is skipped.
			if (props.length == 2) {
				key = props[0];
				value = props[1];

				key = key.trim();
				value = value.trim();
				if (key.equalsIgnoreCase("openanimation")) {
					open = AppUtils.parseOpenAnimation(value);
				} else if (key.equalsIgnoreCase("closeanimation")) {
					close = AppUtils.parseOpenAnimation(value);
				}
			}
		}// end for

		// A result of -1 leaves the page's current code in place, so an absent or unparsed value
		// keeps the earlier default.
		if (open != -1) {
			page.cachedWidth = open;
		}
		if (close != -1) {
			page.cachedHeight = close;
		}

	}

	/**
	 * 加载本地配置文件 
	 * @param context
	 */
	public void loadAppConfig(Context context) {
        // Nothing is changed when appId is empty or config.xml cannot be loaded, so the
        // constructor's defaults remain.
        if ((appId != null) && (appId.length() > 0)) {
            String config = AppUtils.getAppFilePath(appId,"config.xml");
            AppConfig appCfg = AppUtils.loadAppConfig(config, context);
			// A theme id saved in preferences under this app's key takes priority over the theme
			// in config.xml.
			String theme = ActivityHelper.getString(GaeaMain.getAppContext(), "apptheme_themeid_" + appId, null);
            if (appCfg != null) {
            	appVersion = appCfg.version;
            	appIcon = appCfg.date;
            	appName = appCfg.sourceDir;
                offlineMode = appCfg.useClientV4;
                hasTitleBar = appCfg.landAccess;
                if(theme!=null) {
					themeId = 	theme;
				}
				else {
					themeId = appCfg.theme;
				}

                viewMode = appCfg.unit;
                cacheable = appCfg.landOrientation;

            }
        }
    }
	
	public void showExitConfirm(Context c, String appid) {
		// Clearing the flag first means a second call does nothing until release sets it again.
		if(exitAlertPending)
		{
			exitAlertPending = false;
			StringBuffer buffer = new StringBuffer();
			buffer.append("script:"); //$NON-NLS-1$
			// The confirm action is a script call carrying this stack's appId and the given appid.
			buffer.append("srvmng.update").append("?id=").append(appId).append(".@%#*").append(appid);
			
			
			String text = ThemeManager.localizeText("exmobi_res_msg_appupdate_exitapp_message", c);
			String callback;
			// When a home app name or a user-defined home is configured, the prompt text and
			// callback switch to the client-exit variants.
			if(GlobalConfig.getInstance().homeAppName != null && GlobalConfig.getInstance().homeAppName.length() > 0 || 
					GlobalConfig.userDefinedHome != null && GlobalConfig.userDefinedHome.trim().length() > 0)
			{
				text = ThemeManager.localizeText("exmobi_res_msg_appupdate_exitclient_message", c);
				callback = "script:exit_";
			}else
			{
				callback = "script:exitapp";
			}
			
			JsCallMessage message = new JsCallMessage(AlertType.ALERT_ASK, ThemeManager.localizeText("exmobi_res_msg_ask", c), 
					text, buffer.toString(), "", null);
			message.errorMessage = callback;
			
			EventDispatcher engine = EventDispatcher.getInstance();
			PageStack handler = (PageStack) engine.getHandler(0);
			// The dialog is raised through handler 0's openPageAsync with this stack's appId, so
			// it shows over whichever stack that handler picks.
			handler.openPageAsync(message.engine, message.scriptName, message.callerId, message.functionName, null, message.errorMessage, c, false, appId);
		}
	}
	
	

	/**
	 * 启动page打开动画，不需要动画时直接刷新页面
	 */
	public void animatePageIn(final HtmlPage page, final int pageState, final PageStack2 stack2, final BaseEvent message, final Context c) {
		
		int limit = currentIndex - 1;
		if (limit >= 0 && pageStack.size()>limit) {
		}

			// Without an open animation, the page replaced by updatePageStack is destroyed, the
			// page below is dimmed and the transition is applied at once.
			if (!shouldShowAd(page)) {

				if(activePage!=null){
					activePage.destroy();
					GaeaMain.getInstance().addHiddenView(activePage);
				}

				prepareBackTransition(page);
				applyPageTransition(page, stack2, message,c, false);
				
			}else {
				
				String animRes = "R.anim.exmobi_scale_in";

				// 关联页面在地图Activity中显示时不执行动画
				if (page instanceof HtmlPage2 &&
					((page.prevPage!=null&&page.prevPage.mapActivityClass!=null)||
					(page.nextPage!=null&&page.nextPage.mapActivityClass!=null)||
					(page.parentPage!=null&&page.parentPage.mapActivityClass!=null))) {
					return;
				}
				
				// Only unblocked floating pages pick their animation from cachedWidth; any other
				// page, or an unknown code, uses the scale-in resource.
				if(!page.isBlocked&&AppUtils.isFloatingPage(page)){
				 	
				 		if(page.cachedWidth==SwitchAnimation2.SWITCH_FADEIN.code) {
				 			animRes = "R.anim.exmobi_fadein_alpha";
				 		}else if(page.cachedWidth==SwitchAnimation2.SWITCH_SLIDELEFT.code) {
				 			animRes = "R.anim.exmobi_slide_left_in";
				 		}else if(page.cachedWidth==SwitchAnimation2.SWITCH_SLIDERIGHT.code) {
				 			animRes = "R.anim.exmobi_slide_right_in";
				 		}else if(page.cachedWidth==SwitchAnimation2.SWITCH_SLIDEBOTTOM.code) {
				 			animRes = "R.anim.exmobi_slide_bottom_in";
				 		}else if(page.cachedWidth==SwitchAnimation2.SWITCH_SLIDETOP.code) {
				 			animRes = "R.anim.exmobi_slide_top_in";
				 		}else if(page.cachedWidth==SwitchAnimation2.SWITCH_ZOOM.code) {
				 			animRes = "R.anim.exmobi_scale_in";
				 		}
				}else {
			 			animRes = "R.anim.exmobi_scale_in";
				}
				
				prepareBackTransition(page);
				
				// The page is set as the canvas draw page before the animation starts, and
				// CanvasAnimationListener takes over when it ends.
				GaeaCanvas canvas = page.primaryScreen.getCanvas();
				canvas.setDrawPage(page, false);
				
				Animation anim = AnimationUtils.loadAnimation(GaeaMain.getAppContext(),
						AppUtils.getResourceId(GaeaMain.getAppContext(), animRes));
				anim.setAnimationListener(new CanvasAnimationListener(this, canvas,
						page, stack2, message, c));
				canvas.startAnimation(anim);
		}
	}

	private boolean shouldShowAd(final HtmlPage page) {

		// True only when the global open switch and open animation are both set, the page is not
		// the welcome page id used by showWelcomePage, is not in a dialog, has no map activity
		// class, has no focused element and is visible.
		return GlobalConfig.getSetting().useOpenSwitch && (page.appId==null || (page.appId!=null && !page.appId.equalsIgnoreCase("openwelcompage@welmerex"))) &&
		 GlobalConfig.getSetting().openAnim != null && !page.isInDialog && page.mapActivityClass==null && page.focusedElement == null && page.isVisible();
	}

	/**
	 * 设置下层页面的遮罩状态并刷新
	 */
	private void prepareBackTransition(HtmlPage page) {
		// The page at currentIndex - 1 is marked isScriptRunning so dispatchEvent dims it, and its
		// scaleX is saved into scaleY and replaced by the new page's scaleX; removePage later
		// reverses this. A non-floating new page only triggers a refresh when the page below is
		// itself floating.
		if (!AppUtils.isFloatingPage(page)) {
			if (currentIndex >= 1) {
				CanvasConfig canvasInfo = new CanvasConfig();
				canvasInfo.offsetX = 0;
				canvasInfo.offsetY = 0;
				HtmlPage backPage = (HtmlPage) pageStack.get(currentIndex - 1);
				backPage.isScriptRunning = true;
				backPage.scaleY = backPage.scaleX;
				backPage.scaleX = page.scaleX;
				ActivityState info = new ActivityState();
				info.canvasLayer = canvasInfo;
				info.htmlNode = backPage;
				info.params = null;
				if (AppUtils.isFloatingPage(backPage)) {
					backPage.primaryScreen.getCanvas().refresh(info);
				}
			}
		} else if (page.hasCustomRect && currentIndex >= 1) {
			CanvasConfig canvasInfo = new CanvasConfig();
			canvasInfo.offsetX = 0;
			canvasInfo.offsetY = 0;
			HtmlPage backPage = (HtmlPage) pageStack.get(currentIndex - 1);
			backPage.isScriptRunning = true;
			backPage.scaleY = backPage.scaleX;
			backPage.scaleX = page.scaleX;
			ActivityState info = new ActivityState();
			info.canvasLayer = canvasInfo;
			info.htmlNode = backPage;
			info.params = null;
			backPage.primaryScreen.getCanvas().refresh(info);
		}
	}

	
	public void animatePageOut(final HtmlPage page,final int pageState,final boolean isFloating,final boolean isRemove,final int oldIndex) {

		String animResource;
		int size = pageStack.size();
		
		// A close animation needs the global close switch, a close animation code, a page not in a
		// dialog and no map activity class; every other case removes the page at once and clears
		// isTransitioning.
		if (GlobalConfig.getSetting().useCloseSwitch) {
			if (GlobalConfig.getSetting().closeAnim!=null&&!page.isInDialog&&page.mapActivityClass==null) {
				if (page instanceof HtmlPage2) {
					// Grouped pages linked through prevPage, nextPage or parentPage to a map page
					// are removed without animation.
					if(page.prevPage!=null&&page.prevPage.mapActivityClass!=null)
					{
						removePage(page, size,isFloating,isRemove,oldIndex);
						page.isTransitioning = false;
						return;
					}

					if(page.nextPage!=null&&page.nextPage.mapActivityClass!=null)
					{
						removePage(page, size,isFloating,isRemove,oldIndex);
						page.isTransitioning = false;
						return;
					}


					if(page.parentPage!=null&&page.parentPage.mapActivityClass!=null)
					{
						removePage(page, size,isFloating,isRemove,oldIndex);
						page.isTransitioning = false;
						return;
					}
					

				}
		 		
		 		// Blocked pages and non-floating pages always use the scale-out resource; only
		 		// floating pages look up cachedHeight.
		 		if(page.isBlocked==true) {
		 			if(page instanceof AlertDialogView && !((AlertDialogView)page).isAskType)
		 			{
		 				animResource = "R.anim.exmobi_scale_out";
		 			}
		 			else
		 			{
		 				animResource = "R.anim.exmobi_scale_out";
		 			}
		 		}else if(!AppUtils.isFloatingPage(page)) {
		 			animResource = "R.anim.exmobi_scale_out";
		 		}else {
		 			if(page.cachedHeight==SwitchAnimation.SWITCH_FADEOUT.code) {
			 			animResource = "R.anim.exmobi_fadeout_alpha";
			 		}else if(page.cachedHeight==SwitchAnimation.SWITCH_SLIDELEFT.code) {
			 			animResource = "R.anim.exmobi_slide_left_out";
			 		}else if(page.cachedHeight==SwitchAnimation.SWITCH_SLIDERIGHT.code) {
			 			animResource = "R.anim.exmobi_slide_right_out";
			 		}else if(page.cachedHeight==SwitchAnimation.SWITCH_SLIDEBOTTOM.code) {
			 			animResource = "R.anim.exmobi_slide_bottom_out";
			 		}else if(page.cachedHeight==SwitchAnimation.SWITCH_SLIDETOP.code) {
			 			animResource = "R.anim.exmobi_slide_top_out";
			 		}else if(page.cachedHeight==SwitchAnimation.SWITCH_ZOOM.code) {
			 			animResource = "R.anim.exmobi_scale_out";
			 		}else {
			 			animResource = "R.anim.exmobi_scale_out";
			 		}
		 			
		 		}
				

				// The canvas draws the closing page during the animation;
				// CanvasLoadAnimationListener receives the same flags and index as removePage
				// would.
				GaeaCanvas canvas = page.primaryScreen.getCanvas();
				canvas.setDrawPage(page, true);
				Animation animation = AnimationUtils.loadAnimation(GaeaMain.getAppContext(),
						AppUtils.getResourceId(GaeaMain.getAppContext(), animResource));
				animation
						.setAnimationListener(new CanvasLoadAnimationListener(this,
								canvas, page,isFloating,isRemove,oldIndex));
				canvas.startAnimation(animation);
			} else {
				removePage(page, size,isFloating,isRemove,oldIndex);
				page.isTransitioning = false;
			}
		}else {
			removePage(page, size,isFloating,isRemove,oldIndex);
			page.isTransitioning = false;
		}

	}
	
	/**
	 * 从页面栈中移除页面并释放资源，刷新下层页面
	 * @param page
	 * @param size
	 * @param isFloating
	 * @param isRemove
	 * @param oldIndex
	 */
	final void removePage(HtmlPage page, int size,boolean isFloating,boolean isRemove,int oldIndex) {

		// With isRemove the page is taken out of pageStack, and stopped and destroyed unless it is
		// an AlertDialogView; without it the page is destroyed but stays in the list and
		// isFloating is recomputed from the page.
		HtmlPage newhtmlpage = null;
		if(isRemove){
			if(!(page instanceof AlertDialogView)){
			page.stopPage(false);
			page.onDestroy2();
			page.destroy();
			}
			pageStack.remove(page);
		}else if(page!=null){
			isFloating = AppUtils.isFloatingPage(page);
			page.stopPage(false);
			page.onDestroy2();
			page.destroy();			
		}
		
		// Chooses the page to reveal. Example: size 3 and oldIndex 2 leaves size 2, so the first
		// test fails and the last page, index 1, is revealed; removing index 1 of 3 reveals index
		// 0.
		if(pageStack.size()>oldIndex&&oldIndex>0) {
			newhtmlpage = ((HtmlPage)pageStack.get(oldIndex-1));
			// The revealed page is restarted only when the closing page was floating.
			if(newhtmlpage!=null&&isFloating)
				newhtmlpage.startPage(2,false); 
			
			if(newhtmlpage!=null) newhtmlpage.refreshVideos();
			if(newhtmlpage!=null) newhtmlpage.refreshElements();
		}else if(pageStack.size() <= oldIndex && pageStack.size()>=1 )
		{
			newhtmlpage = ((HtmlPage)pageStack.get(pageStack.size()-1));
			if(newhtmlpage!=null&&isFloating)
				newhtmlpage.startPage(2,false); 
			
			if(newhtmlpage!=null) newhtmlpage.refreshVideos();
			if(newhtmlpage!=null) newhtmlpage.refreshElements();
		}

		if(newhtmlpage!=null){
			CanvasConfig canvasInfo = new CanvasConfig();
			canvasInfo.offsetX = 0;
			canvasInfo.offsetY = 0;
			// Clears the dim mark and restores scaleX from the value prepareBackTransition saved
			// in scaleY.
			newhtmlpage.isScriptRunning = false;
			newhtmlpage.scaleX = newhtmlpage.scaleY;

			ActivityState info = new ActivityState();
			info.canvasLayer = canvasInfo;
			info.htmlNode = newhtmlpage;
			info.params = null;
			newhtmlpage.primaryScreen.getCanvas().refresh(info);
		}

		// The page two below the top is also refreshed, or three below when the page two below is
		// the one just revealed.
		if((pageStack.size()-2) >=0) {
			HtmlPage behindPage = ((HtmlPage)pageStack.get((pageStack.size()-2)));
			if(behindPage!=null&&behindPage==newhtmlpage&&(pageStack.size()-3) >=0){
				behindPage = ((HtmlPage)pageStack.get((pageStack.size()-3)));
			}

			if(behindPage!=null) {
				ActivityState info = new ActivityState();
				info.htmlNode = behindPage;

				behindPage.primaryScreen.getCanvas().refresh(info);
			}
		}

		// Runs even when the page stayed in the list; closeMapActivity is called only for pages
		// with no map activity class.
		GaeaMain.getInstance().addHiddenView(page);
		if(page.mapActivityClass == null)
		GaeaMain.getInstance().closeMapActivity(page);

	}

	/**
	 * 根据消息类型启动并刷新新打开的页面
	 * 
	 * @param isAnimating
	 * @param page
	 * @param message
	 */
	public void applyPageTransition(final HtmlPage page, final PageStack2 stack2, final BaseEvent message, final Context c, boolean isAnimating) {
		// ConfigMessage and StreamMessage pages are loaded and started here; any other message
		// type only gets a canvas refresh. Each path finishes by setting pendingEvent to 0 on the
		// new page and on every page in the stack.
		if (message instanceof ConfigMessage) {
			
			page.ownerPage = stack2;
			page.loadPage(false);
			page.startPage(1,false);
			
			int backIndex = currentIndex - 1;
			if(backIndex >= 0 && backIndex < pageStack.size())
			{
				HtmlPage backPage = (HtmlPage)pageStack.get(backIndex);
				// The page below has its pending event cleared and its elements refreshed before
				// the new page is drawn.
				backPage.pendingEvent = 0;
				backPage.refreshElements();
			}
			
			page.isTransitioning = false;
			ActivityState canvasrequest = new ActivityState();
			canvasrequest.htmlNode = page;
			canvasrequest.enabled = false;
			canvasrequest.level = 0;
			
			page.primaryScreen.getCanvas().refresh(canvasrequest);

			page.pendingEvent = 0;

			if(currentIndex-1 >= 0 && pageStack.size()>backIndex) {
				HtmlPage prevPage = (HtmlPage)pageStack.get(backIndex);

				// When the page below is shown in a dialog and the new page has a custom rect, a
				// PostEventTask is posted for the new page.
				if(prevPage!=null&&prevPage.isInDialog&&page.hasCustomRect)
				{
					AppUtils.handler.post(new PostEventTask(this, page));
				}
				
			}
			
			for(int i = 0; i < pageStack.size(); i++) {
				((HtmlPage)pageStack.get(i)).pendingEvent = 0;
			}
			
		} else if (message instanceof StreamMessage) {
			StreamMessage request = (StreamMessage) message;
			
			page.ownerPage = stack2;
			page.loadPage(false);
			page.startPage(1,false);

			int backIndex = currentIndex - 1;
			if(backIndex >= 0 && backIndex < pageStack.size())
			{
				HtmlPage backPage = (HtmlPage)pageStack.get(backIndex);
				backPage.refreshElements();
			}
			
			page.isTransitioning = false;

			if (page instanceof HtmlPage2
					) {
					// A grouped page linked to a map page opens that map activity with the request
					// priority and current index, and no window transition is played.
					if (page.prevPage!=null&&page.prevPage.mapActivityClass != null) {
						currentActivity = null;
						ActivityHelper.launchPageActivity(
								c,
								request.priority,
								currentIndex,
								page.prevPage.mapActivityClass
								);
						
						((Activity)c).overridePendingTransition(0,  0);
					}else if (page.parentPage!=null&&page.parentPage.mapActivityClass != null){
						currentActivity = null;
						ActivityHelper.launchPageActivity(
								c, 
								request.priority,
								currentIndex, 
								page.parentPage.mapActivityClass
								);
						((Activity)c).overridePendingTransition(0,  0);
					}else if (page.nextPage!=null&&page.nextPage.mapActivityClass != null){
						currentActivity = null; 
						ActivityHelper.launchPageActivity(
								c, 
								request.priority,
								currentIndex, 
								page.nextPage.mapActivityClass
								);
						((Activity)c).overridePendingTransition(0,  0);
					}else {
						CanvasConfig canvasInfo = new CanvasConfig();
						canvasInfo.density = 1.0F;
						canvasInfo.offsetX = 0;

						ActivityState canvasrequest = new ActivityState();
						canvasrequest.params = null;
						canvasrequest.htmlNode = page;
						canvasrequest.enabled = false;
						canvasrequest.level = 0;
						page.pendingEvent = 0;
						page.primaryScreen.getCanvas().refresh(canvasrequest);
						
						for(int i = 0; i < pageStack.size(); i++) {
							((HtmlPage)pageStack.get(i)).pendingEvent = 0;
						}
					}
			} else {
				// A plain page with its own map activity class is shown in that activity instead
				// of on the canvas.
				if(page.mapActivityClass != null){
						currentActivity = null; 
						ActivityHelper.launchPageActivity(
								c, 
								request.priority,
								currentIndex, 
								page.mapActivityClass
								);
						((Activity)c).overridePendingTransition(0,  0);
				}else {
				
					CanvasConfig canvasInfo = new CanvasConfig();
					canvasInfo.density = 1.0F;
					canvasInfo.offsetX = 0;
		
					ActivityState canvasrequest = new ActivityState();
					canvasrequest.params = null;
					if(pageStack.size()>=1)
					{
						HtmlPage target;
						// During an animation the refresh targets the top of the stack, otherwise
						// the page itself.
						if(isAnimating) {
							target = (HtmlPage)pageStack.get(pageStack.size()-1);
						} else {
							target = page;
						}
						canvasrequest.htmlNode = target;
						canvasrequest.enabled = false;
						canvasrequest.level = 0;
						target.primaryScreen.getCanvas().refresh(canvasrequest);
					}
					page.pendingEvent = 0;
					
					for(int i = 0; i < pageStack.size(); i++) {
					
						HtmlPage locapage = (HtmlPage) pageStack.get(i);
						locapage.pendingEvent = 0;
					}
					
				}
			}

		} else {
			page.isTransitioning = false;

			CanvasConfig canvasInfo = new CanvasConfig();
			canvasInfo.density = 1.0F;
			canvasInfo.offsetX = 0;
			canvasInfo.maxZoom = 1;

			ActivityState canvasrequest = new ActivityState(); 
			canvasrequest.params = null;
			canvasrequest.htmlNode = page;
			canvasrequest.enabled = false;
			canvasrequest.level = 0;

			page.primaryScreen.getCanvas().refresh(canvasrequest);
			page.pendingEvent = 0;

			for(int i = 0; i < pageStack.size(); i++) {
				((HtmlPage)pageStack.get(i)).pendingEvent = 0;
			}
		}
	}
	


	/**
	 * 释放page
	 */
	public void release(boolean isLogout) {
		
		// The shared audio player is stopped and released only while running or paused, but the
		// static holder is cleared in every case.
		if(JSAudioPlayerValue.audioplayerholder !=null){
			if(JSAudioPlayerValue.audioplayerholder.getStatus() == JSAudioPlayerHolder.MEDIA_RUNNING  ||   JSAudioPlayerValue.audioplayerholder.getStatus() == JSAudioPlayerHolder.MEDIA_PAUSED  ){
				JSAudioPlayerValue.audioplayerholder.stop();
				JSAudioPlayerValue.audioplayerholder.release();
			}
			JSAudioPlayerValue.audioplayerholder = null;
		}
		
		// After this, bitmapCache is null, so callers must not use it on a released stack.
		if(bitmapCache != null && !bitmapCache.isEmpty()){
			for(Map.Entry entry : (Set<Map.Entry>) bitmapCache.entrySet()){
				Bitmap bmm = (Bitmap) entry.getValue();
				if(bmm!=null&& !bmm.isRecycled()){
					bmm.recycle();
				}
			}
			bitmapCache.clear();
			bitmapCache = null;
		}
		
		HtmlPage page;
		if (pageStack != null) {
			// Pages are torn down from the top; removing by index while counting down keeps the
			// lower indices valid.
			for (int i = pageStack.size() - 1; i >= 0; i--) {
				page = (HtmlPage) pageStack.get(i);
				page.stopPage(false);
				page.destroy();
				GaeaMain.getInstance().addHiddenView(page);
				
				page.onDestroy2();
				
				if(!AppUtils.isFloatingPage(page)){
					GaeaMain.getInstance().hidePage(page);
				}
				
				pageStack.remove(i);
			}
		}

		// The database is kept open when this stack's id equals the user-defined home.
		if (appId != null && appId.length() > 0 && !appId.equalsIgnoreCase(GlobalConfig.userDefinedHome)) {
			DataBaseManager.obtainInstance(GaeaMain.getAppContext()).closeDatabase(appId);
		}

		if(refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}

		appDatabase = null;
		appConfig = null;
		// Allows showExitConfirm to prompt again for a stack reused after release.
		exitAlertPending = true; 

		EventDispatcher engine = EventDispatcher.getInstance();
		PageStack handler = (PageStack) engine.getHandler(0);

		Activity curActivity = GaeaMain.getGaeaActivity();

		// Outside a logout, the host activity is removed when handler 0 has exactly one page stack
		// left.
		if(!isLogout && handler != null && handler.getPageStack().size()==1 && curActivity != null) {
			GaeaMain.removeActivity(curActivity);
		}
	}

	/**
	 * 判断是否为首页应用
	 * 
	 * @return
	 */
	public boolean isHome() {

		return isHomeApp;
	}

	/**
	 * 弹出提示对话框
	 */
	public boolean openPageAsync(AlertType engine, String runner, String content, String script, JsCallBack hasCaller, String strRetVal, Context c, boolean sync) {

		// Returns false when this stack has no page, or when the current page of handler 0's
		// current stack is an AlertDialogView with a next action and a synchronous dialog was
		// asked for; otherwise true.
		boolean result = true;
		HtmlPage page;
		PageStack2 Pagestack2;
		PageStack Pagestack;
		
		if (currentIndex<0) {
			return false;
		}

		AppUtils.closeSoftInput(null, false);

		if (content==null|| content.length()<0) {
			return result;
		}
		
		Pagestack = (PageStack)EventDispatcher.getInstance().getHandler(0);
		Pagestack2 = Pagestack.currentPage();
		if(Pagestack2 != null){
			page = Pagestack2.getCurrentPage();
			if(page != null){
				if(page instanceof AlertDialogView && ((AlertDialogView)page).hasNextAction && sync){
					return false;
				}
			}
		}
		
		 // The dialog belongs to handler 0's current stack and uses its appId, which need not be
		 // this stack.
		 ConfirmDialog dialog = new ConfirmDialog(c,Pagestack2.appId);
		 dialog.alertType = engine;
		 dialog.title = runner; 
		 dialog.content = content; 
		 dialog.blocking = sync;
		 
		 if(strRetVal!=null&&strRetVal.length()>0) {
			 dialog.buttonText = strRetVal;
		 }
		 
		 // The script "showlicense" only sets a flag; any other script becomes the dialog's single
		 // HtmlAction of type 1.
		 if(script!=null&&script.equalsIgnoreCase("showlicense")){
			 dialog.showLicense = true;
		 }
		 
		 if(script!=null&&!script.equalsIgnoreCase("showlicense")) {
			 HtmlAction ha = new HtmlAction(script, (short) 1, Pagestack2.appId);
			 dialog.actions.add(ha);
		 }
		 
		 if(content.length()>0) {

		 }else {
			 dialog.closeDialog();
			 return true;
		 }
		 
		 dialog.callbackHolder = hasCaller;
		 dialog.stack = PageStack2.this;
		 dialog.prepareView();
		 dialog.show();
		 dialog.setConfirmListener(new EmptyOkClickListener(this));
		 
		 dialog.setOnCancelListener(new CancelListener(this));
		
		return result;
	}

	/**
	 * 处理touchEvent事件
	 * 
	 * @param event
	 * @return
	 */
	public boolean dispatchTouchEvent(CanvasUpdateMessage event, Context c) {
		if (currentIndex<0) {
			return false;
		}else {
			HtmlPage page = (HtmlPage) pageStack.get(currentIndex);
			
			if(page != null){
				// A tap outside a custom-rect page closes it by dispatching an HtmlDocMessage to
				// handler 0, unless the page is ready or modal, has pageType 30, or a pending
				// close or inside-touch mark is set.
				if(page.hasCustomRect&&!page.currentRect.contains(event.x, event.y)&&
						!page.isReady()&&!page.isModal&&
						page.pageType!=30&&
						!page.isTransparent && pendingClose==false)
				{

						// 点击自定义区域外部时关闭当前页面
						HtmlDocMessage message = new HtmlDocMessage();
						EventDispatcher engine = EventDispatcher.getInstance();
						engine.dispatch(0, message, c);

						return true;
					
				}else {
					// Forwarding clears both marks, so one inside touch or handled event only
					// protects the next tap.
					pendingClose = false;
					page.isTransparent = false;
					return page.handleTouchEvent(event);
				}
			}
		}
		
		return false;
	}

	/** 
	 * 交给当前页面处理，自定义区域的页面先出栈
	 * @param event
	 * @return
	 */
	public boolean dispatchNoArg(NoArgMessage event) {
		if (currentIndex<0) {
			return false;
		}else {
			
			HtmlPage page = (HtmlPage) pageStack.get(currentIndex);
			
			if(page == null)
				return false;
			
			// A custom-rect top page is dropped from the list without being destroyed, and the
			// event goes to the page beneath. Example: with one custom-rect page, currentIndex
			// becomes -1 and false is returned.
			if(page.hasCustomRect){
				pageStack.remove(page);
				currentIndex--;
				if(currentIndex < 0)
					return false;
			}
			
			return ((HtmlPage) pageStack.get(currentIndex)).reloadPage(event);
		}
	}

	/**
	 * touch事件处理
	 * 
	 * @param event
	 */
	public boolean dispatchSwipe(CanvasMessage event) {
		
		// Every touch down clears pendingClose before the page is checked.
		pendingClose = false;
		if (currentIndex<0) {
			return false;
		}
		
		boolean result = false;
		HtmlPage page = (HtmlPage) pageStack.get(currentIndex);
		
		// event.width and event.height are passed as the touch point; a down inside the rect sets
		// isTransparent so the following tap is forwarded rather than closing the page.
		if(page.hasCustomRect&&page.currentRect.contains(event.width, event.height))
		{
			page.isTransparent = true;
		}
		// An outside down on a closable custom-rect page is consumed here without reaching the
		// page.
		if(page != null&&page.hasCustomRect&&!page.currentRect.contains(event.width, event.height)&&!page.isReady()&&!page.isModal&&(page.pageType!=30)&&!page.isTransparent)
		{
			result = true;
		}else {
			result = page.handleTouchDown(event);
		}
		
		return result;
	}

	/**
	 * 处理按键事件
	 * 
	 * @param message
	 */
	public boolean dispatchKeyEvent(KeyEventMessage message, Context c) {

		if (currentIndex<0) {
			return false;
		}else { 

			HtmlPage page = (HtmlPage) pageStack.get(currentIndex);

			// Keys go to the top page's dispatchToDialog.
			return page.dispatchToDialog(message, c);
		}
	}

	/**
	 * 交给当前页面处理
	 * 
	 * @param event
	 * @return
	 */
	public boolean dispatchIndexEvent(IndexMessage2 event, Context c) {
		if (currentIndex<0) {
			return false;
		}else {
			// Index events reach the page through handleKeyEvent.
			return ((HtmlPage) pageStack.get(currentIndex)).handleKeyEvent(event, c);
		}
	}

	/**
	 * 处理touchMove事件
	 * 
	 * @param event
	 * @return
	 */
	public boolean dispatchTouchMove(RangeMessage event) {
		if (currentIndex<0) {
			return false;
		}else {
			// Move events go only to the top page, with no custom-rect check.
			return ((HtmlPage) pageStack.get(currentIndex)).handleTouchMove(event);
		}
	}

	/**
	 * 处理滚动事件
	 * 
	 * @param request
	 * @return
	 */
	public boolean dispatchScroll(SizeMessage request) {
		if (currentIndex<0) {
			return false;
		}else {
			// Scroll, fling, drag and span events below follow the same pattern: false on an empty
			// stack, otherwise the top page's handler result.
			return ((HtmlPage) pageStack.get(currentIndex)).handleScroll(request);
		} 
	}

	/**
	 * 处理抛投事件
	 * 
	 * @param request
	 * @return
	 */
	public boolean dispatchFling(LayoutMessage request) {
		if (currentIndex<0) {
			return false;
		}else {
			return ((HtmlPage) pageStack.get(currentIndex)).handleFling(request);
		}
	}

	/**
	 * 处理拖动事件
	 * 
	 * @param request
	 * @return
	 */
	public boolean dispatchDrag(HandleMessage request) {
		if (currentIndex<0) {
			return false;
		}else {
			return ((HtmlPage) pageStack.get(currentIndex)).handleDrag(request);
		}
	}

	/**
	 * 处理span事件
	 * 
	 * @param request
	 * @return
	 */
	public boolean dispatchSpan(ShowEvent request) {
		if (currentIndex<0) {
			return false;
		}else {
			return ((HtmlPage) pageStack.get(currentIndex)).handleSpan(request);
		}
	}

	/**
	 * 移除页面
	 * 
	 * @param htmlRequest
	 * @return
	 */
	public boolean removePageEntry(HtmlDocMessage htmlRequest) {
		boolean result = true;

		HtmlPage page;
		// With more than one page, the named page or the top page is closed; in both cases
		// currentIndex drops by one, clamped to 0.
		if (currentIndex>0) {
			if(htmlRequest.htmlNode!=null){
				// A page not in the stack returns false and leaves currentIndex unchanged.
				int removePosition = pageStack.indexOf(htmlRequest.htmlNode);
				if(removePosition==-1){
					return false;
				}
				
				page = ((HtmlPage) pageStack.get(removePosition));
				if(page!=null){

					boolean isFloating = AppUtils.isFloatingPage(page);
					// Closing the top page animates it out and lets removePage take it from the
					// list, possibly after currentIndex has already been lowered.
					if(removePosition == currentIndex){
						page.isTransitioning = true;
						animatePageOut(page,1,isFloating,true,removePosition);
					}else{
						// A page below the top is destroyed and removed at once with no animation.
						page.stopPage(false);
						page.onDestroy2();
						page.destroy();
						GaeaMain.getInstance().addHiddenView(page);
						pageStack.remove(page); 
					}
				}
			}else{
				page = ((HtmlPage) pageStack.get(currentIndex));
				if(page!=null) {
					page.isTransitioning = true;
					if(currentIndex >= 1)	{
					}
					// Without a named page, the top is animated out with isRemove false, so
					// removePage keeps it in the list and it is removed here instead.
					animatePageOut(page,1,true,false,currentIndex);
				}
				
				if(pageStack.contains(page)){
					pageStack.remove(page);
				}
			}
			
			currentIndex--;
			if(currentIndex<0) currentIndex = 0;
		}else if(currentIndex==0){
			page = ((HtmlPage) pageStack.get(currentIndex));
			
			if(page!=null) {
				page.destroy();
				GaeaMain.getInstance().addHiddenView(page);
			}

			pageStack.remove(currentIndex);
			if (pageStack.isEmpty()) {
				currentIndex = -1;
			}
		}

		return result;
	}

	/**
	 * 交给当前页面处理，处理成功时记录待关闭状态
	 * 
	 * @param request
	 * @return
	 */
	public boolean dispatchPageEvent(BaseEvent request) {
		
		boolean result = true;
		// A handled event sets pendingClose so the next outside tap does not close a custom-rect
		// page; with no page, true is returned.
		if (currentIndex>=0) {
			result = ((HtmlPage) pageStack.get(currentIndex)).handleSelectionEvent(request);
			if(result==true) {
				pendingClose = true;
			}
		}else {
			result = true;
		}
		
		return result;
	}

	/**
	 * 获取当前页面的位置
	 * 
	 * @return
	 */
	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * 设置当前页面的位置
	 * 
	 * @param currentIndex
	 */
	public void setCurrentIndex(int currentIndex) {
		// Stored without a range check; getCurrentPage returns null for an index at or past the
		// end.
		this.currentIndex = currentIndex;
	}

	public void showWelcomePage(Context c) {
		
		// Tears down every page like release but leaves the bitmap cache and audio player alone.
		if (pageStack != null) {
			for (int i = pageStack.size() - 1; i >= 0; i--) {
				HtmlPage page = (HtmlPage) pageStack.get(i);
				page.stopPage(false);
				page.onDestroy2();
				page.destroy();
				GaeaMain.getInstance().addHiddenView(page);

				pageStack.remove(page);
				
				if(!AppUtils.isFloatingPage(page)){
					GaeaMain.getInstance().hidePage(page);
				}
			}
		}

		if (appId != null && appId.length() > 0) {

			DataBaseManager.obtainInstance(GaeaMain.getAppContext()).closeDatabase(appId);
		}

		// The template is read from this fixed path and sent to handler 0 with the welcome app id,
		// priority 1 and done set, the same fields openPage reads.
		String welcomePageUrl = "/data/sys/welcome-page.xhtml";

		String template = FileUtil.readText(welcomePageUrl, c);
		StreamMessage message = new StreamMessage();
		message.text = "openwelcompage@welmerex";
		message.name = template;
		message.priority = 1;
		message.done = true;
		EventDispatcher engine;

		engine = EventDispatcher.getInstance();
		engine.dispatch(0, message, c);

	}

	public void removePageFromStack(HtmlPage page) {
		// Removes the page without stopping or destroying it; currentIndex is lowered only when
		// the page was present.
		if (pageStack.size() > 0) {
			if (pageStack.indexOf(page) >= 0) {
				pageStack.remove(page);
				currentIndex--;
			}
		}
	}

	/**
	 * 交给当前页面处理
	 */
	public boolean forwardEvent(BaseEvent request) {
		if (currentIndex<0) {
			return false;
		}else {
			// The page handles the event with the application context, not an Activity.
			return ((HtmlPage) pageStack.get(currentIndex)).handleEvent(request, GaeaMain.getAppContext());
		}
	}

	//返回当前page的数目
	public int getPageCount(){
		// A null stack counts as zero pages.
		if(pageStack != null){
			return pageStack.size();
		}else
			return 0;
	}

	/**
	 * 返回当前页面样式 
	 */
	public int getViewMode() {
		return viewMode;
	}
	
	/**
	 * Returns handler 0's next sequence value as text, or an empty string when the handler is
	 * missing; openPage and openPageWithInfo use it as the pushIdentifier of type 2 pages.
	 */
	public String getPageState() {
		StringBuffer buffer = new StringBuffer();
		EventDispatcher engine = EventDispatcher.getInstance();
		PageStack handler = (PageStack) engine.getHandler(0);
		if(handler != null)
		{
			buffer.append(handler.nextSequence());
		}
		return buffer.toString();
	}

	public HtmlPage getCurrentPage()
	{
        // Returns null for -1, an empty list or an index at or past the end.
        if ((currentIndex == -1) || (pageStack.size() <= 0) || (currentIndex >= pageStack.size())) {
            return null;
        } else {
			return (HtmlPage) pageStack.get(currentIndex);
        }
	}
	
	/**
	 * Returns the live list, so changes made through it change this stack.
	 */
	public ArrayList getPageStack() {
		return pageStack;
	}

	/**
	 * 当前页面的body视图（根视图下类型3的子视图），没有当前页面或body时为null
	 */
	public BlockView getBody() {
		HtmlPage page = getCurrentPage();
		BlockView root = (page != null) ? (BlockView) page.getRootView() : null;
		// The first child of the root view with element type 3 wins.
		for (int i = 0; root != null && i < root.getChildCount(); i++) {
			if (root.getChild(i).getElementType() == 3) {
				return (BlockView) root.getChild(i);
			}
		}
		return null;
	}

	/**
	 * 应用配置的屏幕方向：允许横屏时随屏幕当前方向，否则按config.xml的access orientation取横屏或竖屏
	 */
	public int getOrientation() {
		if (hasTitleBar) {
			Context c = GaeaMain.getAppContext();
			// Without an application context it falls back to ScreenInfo.orientation. Example:
			// hasTitleBar false and cacheable true gives landscape.
			return (c != null) ? c.getResources().getConfiguration().orientation : ScreenInfo.orientation;
		}
		return cacheable ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
	}
	
	private void refreshTheme() {

		// The offline flag was settled by the constructor, so the home and download apps always
		// take the offline config.
		if (this.offlineMode) {
			this.appConfig = ViewManager.getInstance().getOfflineConfig();
		} else {
			this.appConfig = ViewManager.getInstance().getOnlineConfig();
		}

		ViewManager.getInstance().applyTheme(this.appId, this.themeId, this.appConfig,	GlobalConfig.getInstance().getDensityDpi());
	}
	
	private void drawDimOverlay(ViewBoundsMessage request, HtmlPage page, Context c, int currentIndex) {
		
		// Nothing is drawn unless the page needs layout.
		if(page.needsLayout) {
				// 从栈顶向下跳过自定义区域的页面
				for(int idx = pageStack.size() - 1; idx >= 0 && ((HtmlPage) pageStack.get(idx)).hasCustomRect; idx--)
				{
				}
				// The alpha comes from scaleX. Example: scaleX 0.5 gives (int)(0.5 * 255.0) = 127
				// over gray 64, 64, 64.
				int color = Color.argb((int)(page.scaleX * 255.0), 64, 64, 64);
				request.painter.getCanvas().drawColor(color);
			}
	}
	
	private void updatePageStack(StreamMessage message, Context c, HtmlPage page, boolean removeTop) {
		int backIndex = 0;
		activePage = null;
		// removeTop only acts for priority 0, popping the current top, marking it inactive,
		// posting HideViewTask and lowering currentIndex with a floor of 0; other priorities leave
		// the stack as is.
		if (removeTop) {

			if (message.priority == 0) {

				activePage = (HtmlPage) pageStack.get(currentIndex);
				
				activePage.setIsActive(false);
				AppUtils.handler.post(new HideViewTask(this));
				if(activePage != null)
				{
					activePage.onDestroy2();
				}
				
				pageStack.remove(currentIndex);

				if (currentIndex < 1) {
					currentIndex = 0;
				} else {
					currentIndex = currentIndex - 1;
				}
			}
		} else {
			previousIndex = -1;
			HtmlPage backPage = (HtmlPage) pageStack.get(currentIndex);
			boolean isTransImage = false;

			if (backPage != null) {

				previousIndex = currentIndex;

				// When an alert dialog is on top, the page being covered is the one under it, and
				// the new page's slot shifts down one as well.
				if (backPage instanceof AlertDialogView) {
					if (currentIndex > 0) {
						previousIndex = currentIndex - 1;
						backPage = (HtmlPage) pageStack.get(previousIndex);
						isTransImage = true;
					}
				}

				backPage.setIsActive(false);
				// Priority 0 stops the covered page at once; other priorities disable it later
				// through a posted DisableViewTask.
				if (message.priority == 0) {
					backPage.stopPage(false);

				} else {
					AppUtils.handler.post(new DisableViewTask(this, backPage));
				}

			}

			int pageIndex = currentIndex;
			// The priority picks the slot: 0 and unknown values replace the top, 1 pushes and
			// raises currentIndex, 2 replaces one below without moving currentIndex, 3 appends.
			// Example: [A, B] with currentIndex 1 and priority 1 gives slot 2 and ends as [A, B,
			// page].
			switch (message.priority) {
			case 0: {
				pageIndex = currentIndex;
				break;
			}

			case 1: {
				pageIndex = currentIndex + 1;
				currentIndex += 1;
				break;
			}

			case 2: {
				if (currentIndex < 1) {
					pageIndex = 0;
				} else {
					pageIndex = currentIndex - 1;
				}
				break;
			}

			case 3: {
				pageIndex = pageStack.size();
				currentIndex = pageIndex;
				break;
			}

			default:
				break;
			}

			if (isTransImage && pageIndex > 0) {
				backIndex = pageIndex - 1;
			} else {
				backIndex = pageIndex;
			}

			int backStackIndex = pageStack.size() - 1;
			if (backStackIndex >= 0) {
				backPage = (HtmlPage) pageStack.get(backStackIndex);
			} else {
				backPage = null;
			}

			if (pageIndex>=pageStack.size()) {

				// A non-blocking page appended while the top page is blocking is inserted under it
				// and hidden, so the blocking page stays on top.
				if (!page.isBlocked && backPage != null && backPage.isBlocked) {
					page.setVisible(false);
					pageStack.add(backStackIndex, page);
				} else {
					pageStack.add(page);
				}

			} else {
				if (pageIndex>=0&&pageIndex<pageStack.size()) {

					// The overwritten page is kept in activePage so animatePageIn can destroy it
					// later. Example: [A, B, Alert] with currentIndex 2 and priority 0 replaces B,
					// giving [A, page, Alert].
					activePage = (HtmlPage) pageStack.get(backIndex);

					// The inactive mark and reset task are skipped when the overwritten page is
					// the one already handled as the covered page.
					if (previousIndex != backIndex) {
						activePage.setIsActive(false);
						AppUtils.handler.post(new ResetViewTask(this));
					}

					activePage.onDestroy2();

				}
				pageStack.set(backIndex, page);
			}

		}
	}

	public boolean isOfflineMode() {
		return offlineMode;
	}

	/**
	 * Stops the top page but leaves it in the stack; resumeCurrentPage refreshes it again.
	 */
	public void hideCurrentPage()
	{
		HtmlPage page = getCurrentPage();
		if(page != null)
		{
			page.stopPage(false);
		}
	}

	public void resumeCurrentPage()
	{
		if ((currentIndex >= 0)) {
			// Unlike hideCurrentPage, this indexes the list directly after checking only that
			// currentIndex is not negative.
			HtmlPage page = (HtmlPage) pageStack.get(currentIndex);

			page.refreshElements();
		}
	}
}
