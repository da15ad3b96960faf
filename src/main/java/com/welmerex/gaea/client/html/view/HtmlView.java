/*
 * Hosts an Android WebView inside the app's own layout tree and keeps it in step with the page
 * that owns it. Settings come from the element's attributes at construction. attachToParent
 * registers the view with the page-stack handler and builds the WebView through initWebView, which
 * starts the first load. Each onDraw either positions the live WebView over a clipped rectangle
 * or, when another page or a floating frame is in front, hides it and draws a cached bitmap
 * snapshot instead. When the web-engine flag is on, HTML is read or fetched by the app, passed
 * through rewriteHtml to route resource URLs, and handed to loadDataWithBaseURL. JavaScript talks
 * back through five injected bridge objects, and blocking calls are paired with replies by call id
 * in syncCallbacks.
 */
package com.welmerex.gaea.client.html.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.ActiveWindow;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.callback.PageStack2;
import com.welmerex.gaea.client.core.event.BaseEvent;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.core.event.WebRequestMessage;
import com.welmerex.gaea.client.core.event.WebViewState;
import com.welmerex.gaea.client.core.logic.AjaxManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.html.js.AjaxValueInfo;
import com.welmerex.gaea.client.html.js.JSHtmlViewValue;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.parser.HtmlParser;
import com.welmerex.gaea.client.html.view.preview.FilePreviewHelper;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlView extends ViewElement implements ActiveWindow{
	//webview窗口
	public WebView m_webView;
	
	//是否保留当前页
	public boolean keepHistory = false;
	
	// 文件路径
	public String url;
	// 文件路径（相对路径转换为绝对路径）
	public String resolvedUrl;
	
	//是否为本地路径
	public boolean isLocalPage;
	
	final String fileChar = "file:";
	
	// 触摸
	public boolean overrideUrlLoading;
	
	// 是否使用webkit内核
	private boolean useWebEngine;
	
	// 是否支持放大缩小
	boolean zoomEnabled = true;

	/**
	 * Offscreen snapshot drawn in place of the live WebView. onDraw creates it, drawToCanvas
	 * paints the WebView into it through m_pageCanvas, and release recycles it.
	 */
	private Bitmap m_pageBitmap;
	
	private Canvas m_pageCanvas;
	
	/**
	 * Guards loadInitialContent so inline content is loaded at most once per view.
	 */
	boolean dataLoaded; // initial data is loaded only once
	
	/**
	 * Maps a bridge call id to the BridgeSyncLock a thread is waiting on. onBridgeReturn looks
	 * entries up by the boxed long id, so entries must be stored under Long keys for the lookup to
	 * match.
	 */
	Hashtable syncCallbacks = new Hashtable();
	
	/**
	 * Set in attachToParent. In preview mode the view becomes the FilePreviewHelper owner and its
	 * height is computed without body insets.
	 */
	private boolean pagebarPreview = false;
	
	private String baseUrlCache = "";
	// baseUrl属性
	public String baseUrl = "";
	//real browser URL
	private String fullUrl = "";
	
	/**
	 * dirtyRect is the capture rectangle clipped vertically to lastRect, the visible area of the
	 * nearest scrolling ancestor found by updateDirtyRect.
	 */
	private Rect2 dirtyRect = new Rect2();
	private Rect2 lastRect = new Rect2();
	
	private boolean isLocalFile = true;
	/**
	 * Set whenever the WebView is hidden in favour of the bitmap, so the next live draw posts the
	 * view info again. postWebViewInfo clears it.
	 */
	private boolean needsRedraw = false;
	//Page that owns this htmlview
	public HtmlPage hostPage = null;
	
	private boolean cookieSyncing = false;
	/**
	 * Last cookie string passed to loadCookieUrl or loadUrlWithCookie.
	 */
	String cookieValue = "";	/*协议认证的cookie*/

	public HtmlView(HtmlElement tag) {
		super(tag);
		keepHistory = false;
		loadSettings();
	}

	/**
	 * Reads the view's settings from attributes by numeric key. Missing keys fall back to empty
	 * strings, false, or true for zoom.
	 */
	public void loadSettings() {
		AttributeMap attrs = this.getAttrs();
		groupKey = attrs.getString(228, "");
		useWebEngine = attrs.getString(726, "").equalsIgnoreCase("true");		
		zoomEnabled = attrs.getBoolean(798, true);		
		this.name = attrs.getString(200, "");
		url = attrs.getString(288, "");
		resolvedUrl = resolveUrl(url);
		overrideUrlLoading = attrs.getBoolean(223, false);
		if (resolvedUrl.contains("http") || resolvedUrl.contains("cache@")) {
			isLocalPage = false;
		} else {
			isLocalPage = true;
		}
		keepHistory = attrs.getBoolean(557, false);
		htmlContent =  attrs.getString(201, "");
	}
	
	/**
	 * Returns width for dim 0 and height for dim 1; any other dim gives 0. When either size
	 * changes, focusable is cleared, and this makes the next onDraw rebuild the snapshot bitmap at
	 * the new size.
	 */
	@Override
	public int resolveIntValue(int dim, Context context) {
		switch(dim) {
		case 0: {
			int oldWidth = this.leftOffset;
			// Width starts at the full screen width and loses the body's horizontal insets. For
			// example, a 720 screen with body left 10 and right 10 gives 700.
			this.leftOffset = AppUtils.getScreenWidth();
			ViewElement parentElement2 = this.getParentView();
			// Only one BlockView2 level is skipped when looking for the enclosing BodyView2.
			if (null != parentElement2 && parentElement2 instanceof BlockView2){
				parentElement2 = parentElement2.getParentView();
			}
			if (null != parentElement2 && parentElement2 instanceof BodyView2) {
				BodyView2 body1 = (BodyView2) parentElement2;
				this.leftOffset += -(body1.elementBox.left + body1.elementBox.right);
			} 
			if (oldWidth != this.leftOffset) {
				focusable = false;
			}
			return leftOffset;
		}
		case 1:
			// In preview mode the height is computed in preview form and reduced by the page bar
			// height, but only when the document has an element named "pagebarpreview".
			if(pagebarPreview){
				fixedHeight = computeHeight(true);
				ViewElement preElement = this.getDocument().findElementByName("pagebarpreview");
				if(preElement != null){
					//去除偏移量
					int topmatgin = PageRequest.getPageBarHeight();
					fixedHeight -= topmatgin;
				}
			}else{
				// Normal height subtracts the body's vertical insets and this view's own top and
				// bottom margins. For example, 1000 − (20+20) − 5 − 5 = 950.
				int oldHeight = fixedHeight;
				fixedHeight = computeHeight(false);
				
				ViewElement parentElement = this.getParentView();
				if (null != parentElement && parentElement instanceof BlockView2){
					parentElement = parentElement.getParentView();
				}
				if (null != parentElement && parentElement instanceof BodyView2) {
					BodyView2 body = (BodyView2) parentElement;
					this.fixedHeight += -(body.elementBox.top + body.elementBox.bottom);
				} 
				fixedHeight -= styleSheet.getMarginTop(0, 0, 0);
				fixedHeight -= styleSheet.getMarginBottom(0, 0, 0);
				if (oldHeight != fixedHeight) {
					focusable = false;
				}
			}
			return fixedHeight;
		
		}
		return 0;
	}
	
	/**
	 * Rewrites resource URLs in raw HTML and, when asked, injects bootstrap scripts. Empty input
	 * returns "" with no injection. An exception during rewriting is swallowed, which keeps
	 * whatever replacements were already made, and injection still runs afterwards.
	 */
	public final String rewriteHtml(String html, boolean injectOnload) {
		String replace = html;
		if (html.length() == 0)
			return "";

		try {
			//  img、script 处理
			Pattern pImgScript = Pattern.compile("<(img|script)[^>]*?src\\s*=\\s*(['\"]?)([^'\"]+)(\"|')");
			Matcher mImgScript = pImgScript.matcher(html);
			
			Pattern pBg = Pattern.compile("background-image\\s*:[^'\";]*?url\\s*\\(\\s*((\"([^\"]*)\")|('([^']*)')|([^\\)]+))");
			Matcher mBg = pBg.matcher(html);
			
			Pattern pBg1 = Pattern.compile("background\\s*:[^'\";]*?url\\s*\\(\\s*((\"([^\"]*)\")|('([^']*)')|([^\\)]+))");
			Matcher mBg1 = pBg1.matcher(html);
			
			Pattern pLink = Pattern.compile("<link[^>]*?href\\s*=\\s*(['\"]?)([^'\"]+)(\"|')");
			Matcher mLink = pLink.matcher(html);
			
			Pattern pOnClick = Pattern.compile("onclick\\s*=\\s*(['\"]?)([^'\"\\(\\)]+)\"");
			Matcher mOnClick = pOnClick.matcher(html);
			
			Pattern pBase = Pattern.compile("<base[^>]*?href\\s*=\\s*(['\"]?)([^'\"]+\")");
			Matcher mBase = pBase.matcher(html);
			if( mBase.find()){
				String base = mBase.group();
				if(base != null){
					int startPos = base.indexOf("=")+2;
					int endPos = base.length() -1;
					if(startPos > 0 && endPos > 0){
						baseUrl = base.substring(startPos,endPos);
					}
				}
			}
			
			// External URLs are sent through the server's "/process/w" endpoint as ?url=<encoded
			// normalized url>&appid=<encoded app id>.
			String proxyStr = GlobalConfig.getInstance().getServerAddress().replace("/process/c", "/process/w");
			while (mImgScript.find()) {
				String src = mImgScript.group();
				if (src != null) {
					// The offset assumes the form `src="` with no spaces. The end index drops the
					// closing quote, so `<img src="a.png"` yields "a.png".
					int i = src.indexOf("src=") + 5;
					int j = src.length() - 1;
					if (i > 0 && j > 0) {
						String fileSrc = src.substring(i, j);
						if (fileSrc.startsWith("http")){
							String newSrc = src.replace(fileSrc, proxyStr + "?url=" + AppUtils.encodeUrl(AppUtils.normalizeUrl(fileSrc)) + "&appid=" + AppUtils.encodeUrl(this.getDocument().appId)); 
							replace = replace.replace(src, newSrc);
							continue;
						} else if(fileSrc.startsWith("res:") || fileSrc.startsWith("sys:")) {
							String newSrc = src.replace(fileSrc, fileChar + "//" +  resolveUrl(fileSrc));
							replace = replace.replace(src, newSrc);
							continue;
						} else if (baseUrl != null && baseUrl.length() > 0) {
							String f2 = resolveRelativePath(baseUrl, fileSrc);
							if (baseUrl.startsWith("http")){
								f2 = proxyStr + "?url=" + AppUtils.encodeUrl(AppUtils.normalizeUrl(f2)) + "&appid=" + AppUtils.encodeUrl(this.getDocument().appId);
							} else {
								f2 = fileChar + "//" +  f2;
							}		
							fileSrc = src.replace(fileSrc, f2);
							replace = replace.replace(src, fileSrc);
							continue;
						} else {
							String newSrc = src.replace(fileSrc, fileChar + "//" +  resolveUrl(fileSrc));
							replace = replace.replace(src, newSrc);
							continue;
						}						
					}
				}
			}
			
			while (mBg.find()) {
				String src = mBg.group();
				if (src != null) {
					// The match runs to the closing quote or to ')'. A quoted value has its first
					// and last characters stripped, so url('img/a.png') yields img/a.png. A
					// relative URL with no baseUrl is left unchanged.
					int i = src.indexOf("url(") + 4;
					int j = src.length();
					if (i > 0 && j > 0) {
						String fileSrc =  src.substring(i, j);
						if (fileSrc.startsWith("\"") || fileSrc.startsWith("'")) {
							fileSrc = fileSrc.substring(1, fileSrc.length() - 1);
						}
						if (fileSrc.startsWith("http")){
							String newSrc = src.replace(fileSrc, proxyStr + "?url=" + AppUtils.encodeUrl(AppUtils.normalizeUrl(fileSrc)) + "&appid=" + AppUtils.encodeUrl(this.getDocument().appId)); 
							replace = replace.replace(src, newSrc);
							continue;
						}  else if(fileSrc.startsWith("res:") || fileSrc.startsWith("sys:")) {							
							String newSrc = src.replace(fileSrc, fileChar + "//" +  resolveUrl(fileSrc));
							replace = replace.replace(src, newSrc);
							continue;
						} else if (baseUrl != null && baseUrl.length() > 0) {
							String f1 = resolveRelativePath(baseUrl, fileSrc);
							if (baseUrl.startsWith("http")){
								f1 = proxyStr + "?url=" + AppUtils.encodeUrl(AppUtils.normalizeUrl(f1)) + "&appid=" + AppUtils.encodeUrl(this.getDocument().appId); 
							}	
							fileSrc = src.replace(fileSrc, f1);
							replace = replace.replace(src, fileSrc);
							continue;
						}
					}
				}
			}
			
			// Same handling for the background shorthand, except that a relative path is rewritten
			// only when the base is http.
			while (mBg1.find()) {
				String src = mBg1.group();
				if (src != null) {
					int i = src.indexOf("url(") + 4;
					int j = src.length();
					if (i > 0 && j > 0) {
						String fileSrc =  src.substring(i, j);
						if (fileSrc.startsWith("\"") || fileSrc.startsWith("'")) {
							fileSrc = fileSrc.substring(1, fileSrc.length() - 1);
						}
						if (fileSrc.startsWith("http")){
							String newSrc = src.replace(fileSrc, proxyStr + "?url=" + AppUtils.encodeUrl(AppUtils.normalizeUrl(fileSrc)) + "&appid=" + AppUtils.encodeUrl(this.getDocument().appId)); 
							replace = replace.replace(src, newSrc);
							continue;
						}  else if(fileSrc.startsWith("res:") || fileSrc.startsWith("sys:")) {							
							String newSrc = src.replace(fileSrc, fileChar + "//" +  resolveUrl(fileSrc));
							replace = replace.replace(src, newSrc);
							continue;
						} else if (baseUrl != null && baseUrl.length() > 0) {
							String f1 = resolveRelativePath(baseUrl, fileSrc);
							if (baseUrl.startsWith("http")){
								f1 = proxyStr + "?url=" + AppUtils.encodeUrl(AppUtils.normalizeUrl(f1)) + "&appid=" + AppUtils.encodeUrl(this.getDocument().appId); 
								fileSrc = src.replace(fileSrc, f1);
								replace = replace.replace(src, fileSrc);
							}					
							continue;
						}  
					}
				}
			}
			
			// Matches an onclick value with no quotes or parentheses and wraps it for the injected
			// "browser" object. For example, onclick="page2.html" becomes
			// onclick="browser.load('page2.html')".
			while (mOnClick.find()) {
				String src = mOnClick.group();
				if (src != null) {
					int i = src.indexOf("=") + 2;
					int j = src.length() - 1;
					if (i > 0 && j > 0) {
						String fileSrc = src.substring(i, j);
						String newSrc = src.replace(fileSrc, "browser.load('" + fileSrc + "')"); 
						replace = replace.replace(src, newSrc);
					}
				}
			}

			// For link href, a relative path is joined by plain concatenation of baseUrl and the
			// path, not by resolveRelativePath.
			while (mLink.find()) {
				String src = mLink.group();
				if (src != null) {
					int i = src.indexOf("href=") + 6;
					int j = src.length() - 1;
					if (i > 0 && j > 0) {
						String fileSrc = src.substring(i, j);
						if (fileSrc.startsWith("http")){
							String newSrc = src.replace(fileSrc, proxyStr + "?url=" + AppUtils.encodeUrl(AppUtils.normalizeUrl(fileSrc)) + "&appid=" + AppUtils.encodeUrl(this.getDocument().appId)); 
							replace = replace.replace(src, newSrc);
							continue;
						} else if(fileSrc.startsWith("res:") || fileSrc.startsWith("sys:")) {
							String newSrc = src.replace(fileSrc, fileChar + "//" +  resolveUrl(fileSrc));
							replace = replace.replace(src, newSrc);
							continue;
						} else if (baseUrl != null && baseUrl.length() > 0) {
							String f1 =  baseUrl + fileSrc;
							if (baseUrl.startsWith("http")){
								f1 = proxyStr + "?url=" + AppUtils.encodeUrl(AppUtils.normalizeUrl(f1)) + "&appid=" + AppUtils.encodeUrl(this.getDocument().appId); 
							} else {
								f1 = fileChar + "//" +  f1;
							}					
							fileSrc = src.replace(fileSrc, f1);
							replace = replace.replace(src, fileSrc);
							continue;
						}  else {
							String newSrc = src.replace(fileSrc, fileChar + "//" +  resolveUrl(fileSrc));
							replace = replace.replace(src, newSrc);
							continue;
						}
					}
				}
			}
			
			// CDATA markers are removed everywhere in the page, not only around scripts.
			replace = replace.replace("<![CDATA[", "");
			replace = replace.replace("]]>", "");
		} catch (Exception e) {
		}
		if(injectOnload){
			//注入js
			int startPos = replace.indexOf("<head>")+6;
			if (replace.indexOf("<head>") < 0) {
				startPos = 0;
			}
			String injectStr;
			// Bridge pages also get bridge.js and bridgeclient.js, placed after injectBrowser.js.
			if(this.getDocument().hasBridge){
				injectStr="\r\n <script type=\"text/javascript\" src=\"file:///android_asset/data/sys/injectBrowser.js\" ></script>\r\n"
						+" <script type=\"text/javascript\" src=\"file:///android_asset/data/sys/bridge.js\" ></script>\r\n"
						+"<script type=\"text/javascript\" src=\"file:///android_asset/data/sys/bridgeclient.js\" ></script>\r\n";
			}else{
				injectStr="\r\n <script type=\"text/javascript\" src=\"file:///android_asset/data/sys/injectBrowser.js\" ></script>";
			}
			String sb=replace.substring(0,startPos) + injectStr + replace.substring(startPos);
			return sb;
		}
		return replace;
	}
	
	/**
	 * Needs m_webView, which exists only after initWebView.
	 */
	public void setScale(int scale){
		m_webView.setInitialScale(scale);
	}

	private String htmlContent = "";

	
	@Override
	public void onLayout(int l, int t, int r, int b, Context context) {
		super.onLayout(l, t, r, b, context);
	}

	/**
	 * The order matters: the preview flag is read before ownership is decided, the view is
	 * registered with handler 0 and the page is marked registered, and only then is the WebView
	 * created.
	 */
	@Override
	public void attachToParent(ViewElement parent, Context context) {
		super.attachToParent(parent, context);
		
		//判断是否是预览组件，是保留，不是清空
		pagebarPreview = this.getAttrs().getBoolean(520, false);
		
		PageStack handler = (PageStack)EventDispatcher
		.getInstance().getHandler(0);

		hostPage = this.getDocument();
		if(pagebarPreview) {
			FilePreviewHelper.getInstance().owner = this;
			
		}else{
			// Outside preview mode, animation is turned off on every BlockView2 ancestor, not just
			// the nearest one.
			ViewElement parentEle = this.getParentView();
			while ( parentEle != null){
				if(parentEle instanceof BlockView2){
					((BlockView2)parentEle).animationDisabled = true;
				}
				parentEle = parentEle.getParentView();
			}
		}
		//标记为注册
		hostPage.isRegistered = true;
		handler.registerSecondaryView(this);
		
		// 创建一个WebView对象
		initWebView(context);
	}

	@Override
	public void setText(String eventId, Object obj, int currentPageId) {
	}
	
	/**
	 * 初始化webView表示层
	 */
	public void initWebView(Context context) {

		// An IllegalStateException is only logged, which can leave m_webView partly configured or
		// null.
		try {
			
			m_webView = new WebView(context);
			m_webView.setDrawingCacheEnabled(true);
			String webCookieUrl = GlobalConfig.getInstance().cookie;
			String addressUrl = GlobalConfig.getInstance().getServerAddress();
			// Existing cookies are kept only when the web engine is used and both the configured
			// cookie and the server address are non-empty. In every other case all cookies are
			// removed.
			if(usesWebEngine() && webCookieUrl !=null && webCookieUrl.length()>0 && addressUrl !=null && addressUrl.length()>0){
			}else{
				CookieSyncManager.createInstance(context);
				CookieManager.getInstance().removeAllCookie();
			}
			// requestCode doubles as the view id that postWebViewInfo reports.
			m_webView.setId(requestCode);
			WebSettings setting = m_webView.getSettings();
			//webview默认使用js
			setting.setJavaScriptEnabled(true);
			setting.setAllowFileAccess(true);
			setting.setSupportZoom(true);
			setting.setUseWideViewPort(true);
			setting.setBuiltInZoomControls(zoomEnabled);
			
			//去掉webkitview获取焦点时的黄色边框
			setting.setNeedInitialFocus(false);
			//默认字符集编码
			setting.setDefaultTextEncodingName("utf-8"); 
			
			// The bridges are added before the first load so the initial page can see them. The
			// load that follows goes through loadUrl, which chooses the path from isLocalPage and
			// the engine flag.
			addJsInterfaces();
			if(usesWebEngine()){
			}
			//load()时url是和本应用目录下的相对路径,否则：相对于http://ip:port路径下的相对路径 
			this.loadUrl(resolvedUrl);
			
			m_webView.setWebViewClient(new MyWebClient());

			m_webView.setWebChromeClient(new AlertChromeClient(this, context));
		} catch (IllegalStateException exp) {
			Log.e("HtmlView", "init web  ");
			exp.printStackTrace();
		}
	}
	
	/**
	 * Always makes the WebView visible, but posts the layout update to the main handler only when
	 * hasActivePage reports that no other page is in front.
	 */
	private void postRectUpdate(final Rect2 rect){
		if (m_webView != null && m_webView.getVisibility() != View.VISIBLE) {
			m_webView.setVisibility(View.VISIBLE);
		}
		if (!hasActivePage()) {
			AppUtils.handler.post(new LayoutUpdateTask(this, rect));
		}
	}
	
	/**
	 * Returns false when there is no top page. For an HtmlPage2 it returns true only when
	 * prevPage, parentPage and nextPage are all set and none of them is hostPage. For any other
	 * page it returns true when that page is not hostPage.
	 */
	private boolean hasActivePage(){

		PageStack handler = (PageStack)EventDispatcher
		.getInstance().getHandler(0);
		PageStack2 topPage = handler.currentPage();
		if (topPage != null) {
			HtmlPage page = topPage.getCurrentPage();
			if(page instanceof HtmlPage2) {
				if(page.prevPage != null 
						&& page.prevPage != hostPage
						&& page.parentPage != null 
						&& page.parentPage != hostPage
						&& page.nextPage != null
						&& page.nextPage != hostPage){
					return true;
				}
			} else if(page != null && page != hostPage){
				return true; 
			}
		}
		return false;
	}
	
	private void updateDirtyRect(){
		//找到滚动布局
		ViewElement parent = this.getParentView();
		while(parent !=null){
			// Stops at the first ancestor of one of the listed element types. Type 3 is read as a
			// BodyView2 content rect; the others use BaseView bounds or else BlockView marginBox.
			// If no such ancestor exists, lastRect keeps its previous value.
			int elementType = parent.getElementType();
			if( elementType == 3
					|| elementType == 14
					|| elementType == 15
					|| elementType == 22
					|| elementType == 23
					|| elementType == 32){
				if(elementType == 3){
					BodyView2 body= ((BodyView2)parent);
					lastRect.copyFrom(body.getContentRect());
				} else {
					if(parent instanceof BaseView){
						BaseView baseView = ((BaseView)parent);
						lastRect.copyFrom(baseView.bounds);
					} else {
						BlockView blockView = ((BlockView)parent);
						lastRect.copyFrom(blockView.marginBox);
					}
				}
				break;
			}
			parent = parent.getParentView();
		}
	}
	
	/**
	 * HTML的每次实际绘制
	 * @param layerEG
	 * @param captureRect
	 */
	@Override
	public void onDraw(Painter layerEG, Rect2 captureRect, Context context, SettingsHolder settings) {
		// menuOffset keeps this capture rectangle for postWebViewInfo.
		menuOffset.copyFrom(captureRect);
		// A false focusable means either the first draw or a size change in resolveIntValue. The
		// bitmap is then rebuilt at capture size, and after an OutOfMemoryError it is retried at
		// quarter size (800×600 becomes 200×150). If both attempts fail, the previous bitmap
		// stays.
		if (!this.focusable) {			
			if(m_webView == null){
				initWebView(context);
			}
			try {
				//生成绘图
				m_pageBitmap = Bitmap.createBitmap(captureRect.width,
						captureRect.height, Bitmap.Config.ARGB_8888);
				m_pageCanvas = new Canvas(m_pageBitmap);

			} catch (java.lang.OutOfMemoryError e) {
				try {
					//生成绘图
					m_pageBitmap = Bitmap.createBitmap(captureRect.width / 4,
							captureRect.height / 4, Bitmap.Config.ARGB_8888);
					m_pageCanvas = new Canvas(m_pageBitmap);
				} catch (OutOfMemoryError e1) {

				}

				e.printStackTrace();
			}
			
			// Setting focusable afterwards stops this setup from repeating until the size changes
			// again.
			this.loadInitialContent();
			postWebViewInfo();
			this.focusable = true;
		}
		
		updateDirtyRect();
		HtmlPage page = this.getDocument();
		PageStack handler = (PageStack)EventDispatcher
		.getInstance().getHandler(0);
		PageStack2 topPage = handler.currentPage();
		HtmlPage curPage = topPage.getCurrentPage();
		
		// A floating or suspended HtmlPage2 in front gets the snapshot instead of the live
		// WebView.
		if(curPage instanceof HtmlPage2){
			HtmlPage2 curHtmlPage = (HtmlPage2)curPage;
			if(isMainFrame(curHtmlPage)){
				needsRedraw = true;
				curHtmlPage.primaryScreen.hideWebView(false);
				layerEG.drawBitmap(m_pageBitmap, captureRect);
				return;
			}
		}
		// Because && binds tighter than ||, a missing bitmap on its own is enough to take the live
		// path, whatever state the page is in.
		if(page.isActive && !page.skipRefresh
				&& !hasOpenPopMenu() && page.contextMenu == null && !settings.enabled && !page.isScriptRunning
				|| m_pageBitmap == null){
			
			//恢复显示webview
			if( m_webView.getVisibility() == View.GONE){
				postWebViewInfo();
			}
			
			if(needsRedraw && getDocument().contextMenu == null){
				postWebViewInfo();
			}
			// Clipping example with lastRect y=100 h=500: a capture at y=50 h=200 becomes y=100
			// h=150, and a capture at y=500 h=200 becomes h=100. Only one edge is clipped per
			// draw.
			if(getDocument().primaryScreen != null && m_webView != null){
				//判断是否是浮动
				Rect2 mLastRect= new Rect2(lastRect);
				if(captureRect.y < mLastRect.y){
					dirtyRect.copyFrom(captureRect);
					dirtyRect.height = captureRect.y+captureRect.height - mLastRect.y;	
					dirtyRect.y = mLastRect.y;
				}else if(captureRect.y+captureRect.height > mLastRect.y+mLastRect.height){
					dirtyRect.copyFrom(captureRect);
					dirtyRect.height = mLastRect.y + mLastRect.height - captureRect.y;	
				}else{
					dirtyRect.copyFrom(captureRect);
				}

				//脏区矩形与实际矩形不等，更改
				AbsoluteLayout.LayoutParams wvLp=null;
				if(m_webView.getLayoutParams() !=null){
					wvLp = (AbsoluteLayout.LayoutParams)m_webView.getLayoutParams();
				}
				// A move is posted when the current layout params differ from dirtyRect. Otherwise
				// one is posted when clipping changed the capture rectangle.
				if(wvLp!=null && !dirtyRect.equalsRect(new Rect2(wvLp.x,wvLp.y,wvLp.width,wvLp.height))){
					postRectUpdate(dirtyRect);
				} else if(!dirtyRect.equalsRect(captureRect)){
					postRectUpdate(dirtyRect);
				}
				//处理页内浮动的情况
				if(page.alignMode.length()>0){
					if(page.alignMode.equals("right") ||  page.alignMode.equals("left")){
						postRectUpdate(dirtyRect);
					}
				}
			} else {
				// With no primary screen yet, a ReloadTask is scheduled on the main handler 500 ms
				// later.
				AppUtils.handler.postDelayed(new ReloadTask(this), 500L);
			}
		}else{
			// Snapshot path: the WebView is hidden, needsRedraw makes the next live draw repost
			// its info, and the cached bitmap is drawn.
			needsRedraw = true;
			this.getDocument().primaryScreen.hideWebView(false);
			layerEG.drawBitmap(m_pageBitmap, captureRect);
		}
	}
	
	public void loadResponse(WebRequestMessage response) {
		
		// Only a response whose endPos equals 200 is loaded. The body is decoded with the platform
		// default charset and then rewritten with script injection.
		if (response.endPos == 200) {
			if (m_webView != null) {
				String html = new String(response.body);
				html = this.rewriteHtml(html, true);
				if(baseUrl != null && baseUrl.length() > 0){
					m_webView.loadDataWithBaseURL(baseUrl, html,
							"text/html", "utf-8", null);
				}else{
					m_webView.loadDataWithBaseURL(fileChar, html,
							"text/html", "utf-8", null);
				}
			}
		}
	}

	@Override
	public String getGroupName() {
		return groupKey;
	}

	/**
	 * Every navigation is intercepted, and SSL errors cancel the load. Load errors show a
	 * one-button dialog with the error description.
	 */
	public class MyWebClient extends WebViewClient {
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			if (m_webView != null && getDocument().hasBridge) {
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			AlertDialog dialog = new AlertDialog.Builder(view.getContext()).create();
			dialog.setTitle(AppUtils.getResourceId(view.getContext(), "R.string.exmobi_res_msg_tip"));
			dialog.setMessage(description);
			dialog.setButton(
					view.getContext().getText(AppUtils.getResourceId(view.getContext(), "R.string.exmobi_ok"))
							,
					new DialogInterface.OnClickListener() { // 按键的响应函数
						public void onClick(DialogInterface dialog,
								int which) { // 按钮响应函数
							dialog.dismiss();
						}
					});
			dialog.show();
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			handler.cancel();
		}

		/**
		 * Always returns true, so the WebView never follows a link on its own. When
		 * overrideUrlLoading is false, link taps do nothing.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {		
			if (overrideUrlLoading) {
				if(url.startsWith("script:")){		
					// script: URLs become an HtmlAction and are opened by the host page only when
					// they carry a non-empty script.
					HtmlAction item = buildUrlItem(url, "", "", AppUtils.parseTarget("_black"));
					if(item != null && item.script != null && item.script.length() > 0){
						hostPage.openLink(item, null, false, GaeaMain.getAppContext());
					}
				} else {
					// With the engine or keepHistory, the URL is reclassified and reloaded in
					// place. Note that loadUrl receives the raw url, not resolvedUrl.
					if (usesWebEngine()) {
						HtmlView.this.url = url;
						resolvedUrl = resolveUrl(url);
						if (resolvedUrl.contains("http") || resolvedUrl.contains("cache@")) {
							isLocalPage = false;
						} else {
							isLocalPage = true;
						}
						loadUrl(url);
					} else {
						if (keepHistory) {
							HtmlView.this.url = url;
							resolvedUrl = resolveUrl(url);
							if (resolvedUrl.contains("http") || resolvedUrl.contains("cache@")) {
								isLocalPage = false;
							} else {
								isLocalPage = true;
							}
							loadUrl(url);
						} else {
							// Otherwise the URL goes to an external viewer through ACTION_VIEW,
							// and any failure to start it is ignored.
							try{
							    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							    .parse(url));
							    GaeaMain.getTopActivity().startActivity(intent);
							    
							} catch ( Exception e) {
							}
						}
					}
				}
			}
			return true;/*false：自动加载到webview中*/
			
		}

	}
	
	//注入js对象
	private void addJsInterfaces() {
		// Exposes five objects to page scripts under these global names. The "browser" name is the
		// target of the onclick rewriting in rewriteHtml.
		m_webView.addJavascriptInterface(new JsScriptBridge(this), "nativePage");
		m_webView.addJavascriptInterface(new JsStorageBridge(this), "adapterCache");
		m_webView.addJavascriptInterface(new UrlLoader(this), "browser");
		m_webView.addJavascriptInterface(new ReturnValueBridge(this), "NativeBridge");	
		m_webView.addJavascriptInterface(new JsLogBridge(this), "Log");
	}
	

	
	//js回调java，将结果返回并notify返回值线程
	//callId作为每次调用的唯一标识以正确获取返回值
	public void onBridgeReturn(long callId, String retValue){
		// Hands the JS reply to the thread waiting on the matching lock. An unknown id is logged
		// and dropped, and that leaves any waiter still blocked.
		Log.i("webviewtest", "HtmlView----jsFunction_bridgeReturnStr callId:"+callId+" retValue:" + retValue);
		final BridgeSyncLock callback = ((BridgeSyncLock)syncCallbacks.get(callId));
		if(callback==null){
			Log.e("webviewtest", " HtmlView----jsFunction_bridgeReturnStr can not find sync lock, callid is "+callId);
			//如果没找到对应的callId的callback，直接跳出
			return;
		}
		// notify must be called while holding the lock's monitor, and retValue is set before it so
		// the woken thread can read it.
		synchronized (callback) {
			callback.retValue = retValue;
			callback.notify();
		}
	}
	
	//调用页面脚本函数，参数为当前视图、callId及七个字符串参数
	public void callJsFunctionOnUiThread(long callId, String funcName,
			String arg1, String arg2, String arg3, String arg4, String arg5, String arg6, String arg7){
		// Calls the app's own script engine, not the WebView. The arguments are a view wrapper,
		// the call id and seven strings. With no script instance nothing is called, so no reply
		// reaches onBridgeReturn.
		Log.i("webviewtest", "HtmlView----_call_retStr_uithread "+arg1+","+arg2+","+arg3+","+arg4+","+arg5+","+arg6+","+arg7+
				", thread is " + Thread.currentThread().getId());
		
		JScript scriptInstance = getDocument().script;
		if(null!=scriptInstance){
			JSHtmlViewValue vw = new JSHtmlViewValue();
			vw.setView(this);
			Object[] argsArr = new Object[]{vw, callId,
					arg1,arg2,arg3,arg4,arg5,arg6,arg7};
			scriptInstance.callJSFunction(funcName, argsArr);
		}
	}
	
	/**
	 * Runs the script by loading it as a javascript: URL in the current page.
	 */
	public void evaluateJs(String script){
		String jsMethod = "javascript:"
			+ script;
		m_webView.loadUrl(jsMethod);
	}
	
	/**
	 * jsonParam is inserted verbatim as the call argument, so it must already be a valid
	 * JavaScript expression.
	 */
	public void notifyBridge(String jsonParam){
		Log.i("webviewtest", "HtmlView----jsFunction_bridgeNotify notifyParameters:" + jsonParam);
		String jsMethod = "javascript: Bridge.bridgeNotify(" + jsonParam
				+ ");";
		Log.i("webviewtest", " HtmlView----jsFunction_bridgeNotify call js: " + jsMethod);
		m_webView.loadUrl(jsMethod);
	}
	
	/**
	 * 显示隐藏
	 */
	@Override
	public void setShown(boolean shown) {
		// Hiding also runs onDetach, which hides the native WebView; showing only sets the flag.
		visible = shown;
		if (!shown) {
			onDetach();
		}
	}
	
	public void loadUrl(String url) {
		if(url!=null && url.length()>0){
			if (isLocalPage) {
				if (usesWebEngine()) {
					StringBuffer ret = new StringBuffer();
					FileUtil.readText(resolveUrl(url), ret);
					String html = this.rewriteHtml(ret.toString(), true);
					if(baseUrl != null && baseUrl.length() > 0){
						m_webView.loadDataWithBaseURL(baseUrl, html,
								"text/html", "utf-8", null);
					}else{
						m_webView.loadDataWithBaseURL(fileChar, html,
								"text/html", "utf-8", null);
					}
				} else {
					m_webView.loadUrl(this.fileChar + "//" + url);
				}
			} else {
				if (usesWebEngine()) {
					loadAjaxUrl(url);
				} else {
					m_webView.loadUrl(url);
				}
			}
		}
	}
	
	/**
	 * All cookies are cleared at once, and CookieSetter is posted 100 ms later on the WebView to
	 * set the cookie and load the URL.
	 */
	public void loadCookieUrl(String url,String cookie){
		cookieSyncing = true;
		if(m_webView != null){
			// 设置浏览器 cookie
			Context lisCtx = m_webView.getContext();
			cookieValue = cookie;
			CookieSyncManager.createInstance(lisCtx);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.removeAllCookie();
			m_webView.postDelayed((new CookieSetter(this,cookieManager,url)), 100L);
		}
	}

	/**
	 * Sets the cookie, loads the URL and syncs all in the same call, then clears the page's
	 * lastLink.
	 */
	public void loadUrlWithCookie(String url, String cookie){
		cookieSyncing = true;
		if(m_webView != null){
			cookieValue = cookie;
			CookieSyncManager.createInstance(m_webView.getContext());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.removeAllCookie();
			cookieManager.setCookie(url, cookieValue);
			m_webView.loadUrl(url);
			CookieSyncManager.getInstance().sync();
			this.getDocument().lastLink = null;
		}
	}
	
	@Override
	public boolean onEvent(BaseEvent serverRes) {
		return true;
	}

	/**
	 * A touchable request with a primary screen reloads the page. Every call returns true.
	 */
	@Override
	public boolean setTouchable(boolean touchable){
		
		if(touchable && this.getDocument().primaryScreen != null && m_webView != null){
			m_webView.reload();			
		}
		return true;
	}
	/**
	 * If the html has a <base> tag, rewriteHtml updates baseUrl first, and the load then uses that
	 * base.
	 */
	public void loadHtml(String html) {
		if (usesWebEngine()) {
			html = rewriteHtml(html, true);
		}
		//已经设置了baseURL，直接加载到当前baseURL下加载
		if(baseUrl != null && baseUrl.length() > 0){
			m_webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
		} else {
			m_webView.loadDataWithBaseURL(fileChar, html, "text/html", "utf-8", null);
		}
		m_webView.invalidate();	
		this.getDocument().lastLink = null;
	}
	/**
	 * Hiding the WebView through the primary screen makes the next live draw post its info again.
	 */
	@Override
	public void onDetach() {
		needsRedraw = true;
		if(this.getDocument().primaryScreen != null){
			this.getDocument().primaryScreen.hideWebView(false);
		}
	}
	
	public String resolveRelativePath(String baseStr,String relativeStr){
		String baseUrl = baseStr;
		String relativeUrl = relativeStr;
		if(baseUrl !=null && baseUrl.endsWith("/")){
			baseUrl = baseUrl.substring(0, baseUrl.length()-1);
		}
		if(relativeUrl !=null && relativeUrl.startsWith("/")){
			relativeUrl = relativeUrl.substring(1, relativeUrl.length());
		}
		
		Pattern p11 = Pattern.compile("(\\.){2}/");
		Matcher m11 = p11.matcher(relativeUrl);
		
		int retraceCount = 0;
		while(m11.find()){
			retraceCount++;
			m11.group();
		}
		relativeUrl = relativeUrl.replaceAll("(\\.){2}/", "")
		.replaceAll("(\\.){1}/", "");
		
		// If the base runs out of slashes, the remaining steps leave it unchanged.
		for(int i=0;i<retraceCount;i++){
			int lastSlice = baseUrl.lastIndexOf('/');
			if(lastSlice >= 0){
				baseUrl = baseUrl.substring(0, lastSlice);				
			}
		}
		baseUrl = baseUrl + "/" + relativeUrl;
		return baseUrl;
	}

	/**
	 * Reclassifies the new URL before loading it. Unlike loadUrl, the no-engine paths use
	 * resolvedUrl. Needs m_webView.
	 */
	public void loadPage(String url) {
		this.url = url;
		resolvedUrl = resolveUrl(this.url);
		if (resolvedUrl.contains("http") || resolvedUrl.contains("cache@")) {
			isLocalPage = false;
		} else {
			isLocalPage = true;
		}

		if (isLocalPage) {
			if (usesWebEngine()) {
				StringBuffer ret = new StringBuffer();
				FileUtil.readText(resolvedUrl, ret);
				String html = this.rewriteHtml(ret.toString(), true);
				if(baseUrl != null && baseUrl.length() > 0){
					m_webView.loadDataWithBaseURL(baseUrl, html,
							"text/html", "utf-8", null);
				}else{
					m_webView.loadDataWithBaseURL(fileChar, html,
							"text/html", "utf-8", null);
				}
			} else {
				m_webView.loadUrl(this.fileChar + "//" + resolvedUrl);
			}
		} else {
			if (usesWebEngine()) {
				loadAjaxUrl(url);
			} else {
				m_webView.loadUrl(resolvedUrl);
			}
		}
		this.getDocument().lastLink = null;
	}
	
	/**
	 * Fetches the page with a GET request and no progress indicator. The view is attached to the
	 * request so the result can be routed back to it.
	 */
	public void loadAjaxUrl(String mUrl){
		AjaxValueInfo value = new AjaxValueInfo();
		value.mPage = this.getDocument();
		value.mUrl = mUrl;
		value.mMethod = "GET";
		value.isShowProcess = false;
		value.setHtmlView(this);
		AjaxManager.getInstance().sendAjax(value);
	}

	public void loadHtmlWithBase(String html, String base) {
		// The given base is stored first, but a <base> tag in the html replaces it during
		// rewriting. A null or empty base falls back to "file:".
		baseUrl = base;
		if (usesWebEngine()) {
			html = rewriteHtml(html, true);
		}
		//已经设置了baseURL，直接加载到当前baseURL下加载
		if(baseUrl != null && baseUrl.length() > 0){
			m_webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
		} else {
			m_webView.loadDataWithBaseURL(fileChar, html, "text/html", "utf-8", null);
		}		
		m_webView.invalidate();	
		this.getDocument().lastLink = null;
	}

	public boolean usesWebEngine() {
		return useWebEngine;
	}
	
	/**
	 * Uses the same condition as initWebView. The cookie is set for the server address with
	 * "/process/c" removed.
	 */
	public void syncCookiesFromApp(){
		String webCookieUrl = GlobalConfig.getInstance().cookie;
		String addressUrl = GlobalConfig.getInstance().getServerAddress();
		if(usesWebEngine() && webCookieUrl !=null && webCookieUrl.length()>0 && addressUrl !=null && addressUrl.length()>0){
			HtmlView.this.loadCookieUrl(addressUrl.replace("/process/c", ""), webCookieUrl);
		}
	}
	

	/**
	 * Paints the live WebView into the snapshot unless the page skips refresh. Before onDraw has
	 * created the canvas it does nothing.
	 */
	public void drawToCanvas(){
		if(this.getDocument().skipRefresh)
		{
		}
		else
		{
			if(m_pageCanvas != null){
				m_webView.draw(m_pageCanvas);
			}
		}
	}

	public void stopLoading() {
		m_webView.stopLoading();	
	}
	
	// name 属性使用
	@Override
	public int getViewType() {
		return 103;
	}
	
	public void reloadPage() {		
		m_webView.reload();
	}
	
	/**
	 * Both navigation helpers do nothing when there is no history in that direction.
	 */
	public void goBackIfPossible() {
		if (m_webView.canGoBack()) {
			m_webView.goBack();
		}
	}

	public void goForwardIfPossible() {
		if (m_webView.canGoForward()) {
			m_webView.goForward();
		}
	}
	
	/**
	 * Meant to be the last call on the view. It nulls menuOffset, lastRect and hostPage, which
	 * onDraw, updateDirtyRect and the link handler use. FilePreviewHelper ownership is cleared
	 * only if this view still holds it.
	 */
	@Override
	public void release(){
		menuOffset = null;
		lastRect = null;
		PageStack handler = (PageStack)EventDispatcher
		.getInstance().getHandler(0);
		handler.unregisterSecondaryView(this);
		needsRedraw = true;
		if(pagebarPreview && FilePreviewHelper.getInstance().owner == this){
			FilePreviewHelper.getInstance().owner = null;
		}
		if(this.m_pageBitmap != null && !this.m_pageBitmap.isRecycled()){
			m_pageBitmap.recycle();
			m_pageBitmap = null;
		}
		// The WebView itself is torn down later by a task on the main handler.
		AppUtils.handler.post(new WebViewReleaseTask(this));
		hostPage = null;
		menuOffset = null;
		
	}
	
	@Override
	public void onCleanup() {
		super.onCleanup();
	}
	
	private void loadInitialContent() {
		// The flag is set before any check, so an attempt skipped because m_webView is null or the
		// content is blank is not retried.
		if(dataLoaded)
			return;
		else
			dataLoaded = true;
        // Content from the first child element takes precedence over the view's own attribute.
        if (elementSource.getChildCount() > 0)
			htmlContent = elementSource.getChild(0).attributes.getString(201, "");
		if (htmlContent != null && htmlContent.length() > 0) {
			if ((m_webView != null) && (HtmlParser.trimText(htmlContent).length() != 0)) {
				if (usesWebEngine()) {
					htmlContent = rewriteHtml(htmlContent, true);
				}
				
				if(baseUrl != null && baseUrl.length() > 0){
					m_webView.loadDataWithBaseURL(baseUrl, htmlContent,
							"text/html", "utf-8", null);
				} else {
					m_webView.loadDataWithBaseURL(fileChar, htmlContent,
							"text/html", "utf-8", null);
				}
				
				
				m_webView.invalidate();
			}
		}
    }
    /**
     * Needs a snapshot bitmap. It is true for a suspended page, or for a page with a non-zero
     * default offset and alignMode "main".
     */
    private boolean isMainFrame(HtmlPage2 curPage){
		//判断画布是否存在
    	return m_pageBitmap != null && (
				
				//浮动层本身窗口位置下发
				(curPage.getDefaultOffset() != 0 
								&& curPage.alignMode.length() > 0 
								&& curPage.alignMode.equals("main")) 
								//滚动ID下发
								|| curPage.isSuspended);
	}
    /**
     * Packages the WebView, URL, local flag and view id with the last capture rectangle and hands
     * them to the app's current-component slot, which shows the live WebView. It requires that
     * onDraw has already set menuOffset.
     */
    private void postWebViewInfo(){
        if (m_webView != null && m_webView.getVisibility() != View.VISIBLE) {
        	m_webView.setVisibility(View.VISIBLE);
        }
        
    	WebViewState wvState = new WebViewState();
    	WebViewInfo info = new WebViewInfo();
        info.webView = m_webView;
        info.fullUrl = fullUrl;
		info.isLocalFile = isLocalFile;
		info.viewId = requestCode;
        wvState.rect.copyFrom(menuOffset);
        wvState.info = info;
        GaeaMain.getInstance().setCurrentComponent(this, wvState, this.getDocument());
        needsRedraw = false;

    }
}
