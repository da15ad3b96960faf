/*
 * Implements the script-visible window object of a page; the jsFunction_, jsGet_ and jsSet_
 * methods follow Rhino's naming for script functions and properties. Most methods act on the page
 * held by glob_, and several fall back to the current page of the page stack held by
 * EventDispatcher handler 0. Dialogs, navigation, popups and scrolling become message objects sent
 * through EventDispatcher, or runnables posted to AppUtils.handler. Timers from setInterval and
 * setTimeout share one id counter and one map on glob_; clearInterval and clearTimeout cancel them
 * one at a time, and onDestroyed cancels them all. Helper objects such as document, localCache,
 * log and the util objects are built on first access and then reused.
 */
package com.welmerex.gaea.client.html.js;

import android.graphics.Bitmap;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.callback.PageStack2;
import com.welmerex.gaea.client.core.event.ConfigMessage;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.HtmlDocMessage;
import com.welmerex.gaea.client.core.event.MoveDirection;
import com.welmerex.gaea.client.core.event.StreamMessage;
import com.welmerex.gaea.client.core.event.ViewUpdateMessage;
import com.welmerex.gaea.client.core.event.WindowMessage;
import com.welmerex.gaea.client.html.AlertDialogView;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.html.dom.HtmlDocument;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.BodyView2;
import com.welmerex.gaea.client.html.view.ViewElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.xloc.locate.Log2;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJson;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * js的window对象
 */
public class JSWindowValue extends ScriptableObject {
	/**
	 * Maps each timer id, an autoboxed int taken from timerId, to the java.util.Timer behind it.
	 * onDestroyed cancels every entry and then sets the map to null.
	 */
	private HashMap	hashMapTime_;
	public HtmlPage page_;
	/**
	 * The window whose page, timer map and id counter the script methods use. The page constructor
	 * points it at this instance.
	 */
	public JSWindowValue glob_;
	
	/**
	 * Builds a window with no page. glob_ stays null, so methods that go through glob_ need it set
	 * first.
	 */
	public JSWindowValue() {
		super();
		
		hashMapTime_ = new HashMap();
	}
	
	/**
	 * Binds the window to a page and makes the window its own glob_, which is the setup the script
	 * methods rely on.
	 */
	public JSWindowValue(HtmlPage aPage) {
		super();
		
		page_ = aPage;
		glob_ = this;
		hashMapTime_ = new HashMap();
	}
	
	// 构造器
	public JSWindowValue(Scriptable obj) {
		// Ignores the argument: page_ and glob_ stay null, and only the timer map is created.
		hashMapTime_ = new HashMap();
	}
	
	private JSBgLocationUtil bgLocationUtil;
	private JSBgServiceUtil bgServiceUtil;
	
	private String defaultStatus;
	private JSLocalCacheValue localCache;
	private JSLogValue log;
	public JSDocumentValue document;
	private JSPluginManager pluginManager;
	private JSUaaManager uaaManager;
	private JSUtil util;
	private JSUtil2 util2;
	/**
	 * Counter for timer ids. It is pre-incremented before each use, so a window's first timer gets
	 * 101 and the next gets 102, whether set by setInterval or setTimeout.
	 */
	private int timerId = 100;
	/**
	 * onDestroyed cancels and drops the timers only while this is true.
	 */
	public boolean isClearTimer = true;
	
	/**
	 * Built on first use from page_.pageSource and reused afterwards. release clears it, so the
	 * next call builds a new one.
	 */
	public JSDocumentValue getDocument() {
		if (document == null) {
			document = new JSDocumentValue(this, page_.pageSource);
		}
		return document;
	}
	
	/**
	 * 窗口ID
	 */
	public String getId() {
		// The window id is the target URL of its page.
		return page_.targetUrl;
	}
	
	/**
	 * 返回LocalCache对象，使用LocalCache来操作服务器缓存数据
	 * @return JSLocalCacheValue对象
	 */
	public JSLocalCacheValue getLocalCache() {
		if (localCache == null) {
			localCache = new JSLocalCacheValue(this);
			localCache.setPage(page_);
		}
		return localCache;
	}
	
	/**
	 * 窗口名称
	 */
	public String getName() {
		return page_.getTitle();
	}
	
	/**
	 * 获取当前对象的全局名称
	 */
	public String getObjName() {
		return "window";
	}
	
	public HtmlPage getPageWindow() {
		return page_;
	}
	
	public HashMap getTimerMap() {
		return hashMapTime_;
	}
	
	/**
	 * 当前活动window
	 * @return 当前对象
	 */
	public JSWindowValue getWindow() {
		return this;
	}
	
	/**
	 * alert操作
	 * @param args 原生args参数
	 */
	public void jsFunction_alert(final Object[] args) {
		// Each branch below posts its dialog to AppUtils.handler instead of showing it during the
		// script call.
		final JSWindowValue window = glob_;
		final Context context = window.getPageWindow() != null ? window.getPageWindow().script.getContext() : null;
		HtmlPage html = window.getPageWindow();
		// Without a page or an app context, the page stack's current page is used, and alert
		// dialog pages on top of the stack are removed first.
		if (html == null || GaeaMain.getAppContext() == null) {
			PageStack2 navigator = ((PageStack) EventDispatcher.getInstance()
					.getHandler(0)).currentPage();
			html = navigator.getCurrentPage();
			
			// Walks down from the top of the stack, removing each AlertDialogView until the first
			// other page, which becomes html. For example, stack [A, D1, D2] with D1 and D2 as
			// dialogs ends with both removed and html = A.
			for (int i = navigator.getPageStack().size() - 1; i >= 0; i--) {
				html = (HtmlPage) navigator.getPageStack().get(i);
				if (html instanceof AlertDialogView) {
					navigator.removePageFromStack(html);
				}else{
					break;
				}
			}
			
		}
		final HtmlPage pageReal = html;
		// The argument count picks the form: a message alone, a message plus an OK callback, or
		// any other count, which is reported as a parameter error.
		switch (args.length) {
			case 1:
				AppUtils.handler.post(new Runnable() {
					public void run() {
						win_alert(GaeaMain.getAppContext(), Context.toString(args[0]));
					}
				});
				break;
			case 2:
				// Only a Function second argument is wired as the OK callback, and it runs through
				// the script of pageReal. Any other second argument shows a plain alert.
				if (args[1] instanceof Function) {
					Function ok = (Function) args[1];
					final JsCallBack back = new JsCallBack();
					back.okCallBackFun_ = ok;
					back.jsScript_ =pageReal.getScript();
					
					final String title = ThemeManager.localizeText("exmobi_res_msg_tip", GaeaMain.getAppContext());
					AppUtils.handler.post(new Runnable() {
						public void run() {
							AppUtils.showAlert(AlertType.ALERT_INFO, title, Context.toString(args[0]), "",
											back, 0, GaeaMain.getAppContext());
						}
					});
				} else {
					AppUtils.handler.post(new Runnable() {
						public void run() {
							win_alert(GaeaMain.getAppContext(), Context.toString(args[0]));
						}
					});
				}
				break;
			default:
				// The function name is put in front of the localized parameter-error text.
				final String errMsg = "alert";
				AppUtils.handler.post(new Runnable() {
					public void run() {
							win_alert(GaeaMain.getAppContext(), errMsg + ThemeManager.localizeText("exmobi_jswindowvalue_paramerr", GaeaMain.getAppContext()));
					}
				});
			}
	}
	
	
	 public void jsFunction_beignPreferenceChange(Object[] args) {
		  HtmlPage html = glob_.getPageWindow();
		  if (html!= null){
			  // markResizing here and finishResizing in endPreferenceChange bracket a preference
			  // change. Both do nothing when there is no page.
			  html.markResizing();
		  }
	 }
	 
	 
	 /**
	 * 调用Rhino里的脚本方法
	 * @param args	args[0] 脚本方法名
	 * @return 脚本方法的返回值，调用出错时返回true
	 */
	public Object jsFunction_callFunction(Object[] args) {
		JSWindowValue win = glob_;
		HtmlPage html = win.getPageWindow();
		if (html == null || GaeaMain.getAppContext() == null) {
			PageStack navigator = (PageStack) EventDispatcher.getInstance()
					.getHandler(0);
			html = navigator.currentPage().getCurrentPage();
		}
		String scriptName = JSUtil.getParamString(args, 0);
		// A bare name is turned into a call: "refresh" becomes "refresh()", while "go(1)" already
		// ends with ")" and runs as written.
		if (!scriptName.endsWith(")")) {
			scriptName += "()";
		}

		try {
			// The text is evaluated in the page script's global scope, and the script's own result
			// is returned.
			return html.script.js_context_.evaluateString(html.script.glob_, scriptName, "", 1, null);
		} catch (Exception e) {
			Log2.logError("call js error = " + e);
			e.printStackTrace();
		}finally{
			Log2.logDebug("call js functend = " + System.currentTimeMillis());
		}
		// Reached only when evaluation threw, so script callers see true for a failed call.
		return true;
	}
	 
	/**
	 * 清除页面传递下一个页面的数组型会话信息
	 * @param args 原生方法参数
	 */
	public void jsFunction_clearArraySession(Object[] args) {
		PageStack navigator = (PageStack) EventDispatcher.getInstance()
				.getHandler(0);
		PageStack2 html2 = navigator.currentPage();
		// The array session lives in attrMap of the navigator's current stack entry;
		// getArraySession and setArraySession use the same map.
		if (html2 != null && html2.attrMap != null) {
			html2.attrMap.clear();
		}
	}
	
	/**
	 * 清除定时器
	 * @param args 原生方法参数
	 */
	public void jsFunction_clearInterval(Object[] args) {
		if (args.length > 0) {
			JSWindowValue window = glob_;
			HtmlPage page = window.getPageWindow();
			Context context = page.script.getContext();
			// The script number is truncated to int before the lookup, so 101.9 finds timer 101,
			// and an unknown id does nothing. The entry is removed from the map before the timer
			// is cancelled.
			int tid = (int) context.toNumber(args[0]);
			Timer timer = (Timer) window.hashMapTime_.get(tid);
			if (timer != null) {
				window.hashMapTime_.remove(tid);
				timer.cancel();
			}
		} else {
			// Without an id, the method only shows a localized parameter error.
			win_alert(GaeaMain.getAppContext(), "clearInterval" + ThemeManager.localizeText("exmobi_jswindowvalue_paramsfail", GaeaMain.getAppContext()));
		}		
	}
	
	 /**
	   * 清除页面传递下一个页面的字符串型会话信息
	   @param args 原生方法参数
	   */
	 public void jsFunction_clearStringSession(Object[] args){
	 	// Clears the page variables that setStringSession fills. Without a page there is nothing
	 	// to clear.
	 	JSWindowValue win = glob_;
		HtmlPage html = win.getPageWindow();
		
		if (html != null) {
			html.clearVariables();
		}
	 }
	
	 /**
	 * 清除一次性定时器
	 * @param args 原生方法参数
	 */
	public void jsFunction_clearTimeout(Object[] args) {
		JSWindowValue window = glob_;
		HtmlPage page = window.getPageWindow();
		Context context = page.script.getContext();
		// Same lookup as clearInterval but without the argument-count check. It also finds a
		// timeout that already fired, because setTimeout's task cancels its Timer but leaves the
		// map entry in place.
		int tid = (int) context.toNumber(args[0]);
		Timer timer = (Timer) window.hashMapTime_.get(tid);
		if (timer != null) {
			window.hashMapTime_.remove(tid);
			timer.cancel();
		}
	}
	
	/**
	 * 关闭页面 
	 * @param args 原生方法参数
	 */
	public void jsFunction_close(Object[] args) {
		HtmlPage currentPage = glob_.getPageWindow();
		// With no page, the navigator's current page is closed. Otherwise the page that
		// AppUtils.getOwnerPage returns for it is closed.
		if (currentPage == null) {
			PageStack navigator = (PageStack) EventDispatcher.getInstance()
					.getHandler(0);
			currentPage = navigator.currentPage().getCurrentPage();
		} else {
			currentPage = AppUtils.getOwnerPage(currentPage);
		}
		Log.e("js window","========== jsFunction_close=================== = ");
		currentPage.closePage(GaeaMain.getAppContext(), true);
	}
	 
	/*
	  * 关闭栈顶页面
	  */
	 public void jsFunction_closeTopPage(Object[] args) {
		 PageStack navigator = (PageStack) EventDispatcher.getInstance()
			.getHandler(0);
			HtmlPage currentPage = navigator.currentPage().getCurrentPage();
			
			// Closing is requested by message: the top page is sent as an HtmlDocMessage through
			// dispatchQuiet with code 0.
			HtmlDocMessage ti = new HtmlDocMessage();
			ti.htmlNode = currentPage;
			
			EventDispatcher.getInstance().dispatchQuiet(
					(short) 0, ti, GaeaMain.getAppContext());
	 }

	/**
	 * confirm 操作
	 * @param args 原生方法参数
	 */
	 public void jsFunction_confirm(final Object[] args){
		final JSWindowValue window = glob_;
		final Context context = window.getPageWindow() != null ? window.getPageWindow().script.getContext() : null;
		
		HtmlPage html = window.getPageWindow();
		Function ok, cancel;
		ok = cancel = null;
		// Falls back to the current stack page, whose script runs the callbacks. Unlike alert, the
		// dialog is shown directly instead of being posted to AppUtils.handler.
		if (html == null || GaeaMain.getAppContext() == null) {
			PageStack navigator = (PageStack) EventDispatcher.getInstance()
					.getHandler(0);
			html = navigator.currentPage().getCurrentPage();
		}
		// One argument shows a question with no callback, two add an OK callback, and three add OK
		// and cancel callbacks. A callback argument that is not a Function is stored as null.
		switch (args.length) {
			case 1:	
				String  title = ThemeManager.localizeText("exmobi_res_msg_ask", GaeaMain.getAppContext()) ;
				String content = Context.toString(args[0]);
				AppUtils.showAlert(AlertType.ALERT_ASK, title, content, "", null, 0, GaeaMain.getAppContext());
				break;
			case 2:
				content = Context.toString(args[0]);
				 ok = null;
				if(args[1] != null&&args[1] instanceof Function){
					ok=(Function) args[1];
				}
				
				final JsCallBack back = new JsCallBack();
				back.okCallBackFun_ = ok;
				back.jsScript_ = html.script;
				
				title = ThemeManager.localizeText("exmobi_res_msg_ask", GaeaMain.getAppContext());
				AppUtils.showAlert(AlertType.ALERT_ASK, title, content, "", back, 0, GaeaMain.getAppContext());
				break;
			case 3:
				content = Context.toString(args[0]);
				ok = null;
				if(args[1] != null && args[1] instanceof Function){
					ok=(Function) args[1];
				}
					
				
				cancel = null;
				if(args[2] != null && args[2] instanceof Function){
					cancel=(Function) args[2];
				}
				
				final JsCallBack callback = new JsCallBack();
				callback.okCallBackFun_ = ok;
				callback.cancelCallBackFun_ = cancel;
				callback.jsScript_ = html.script;
				
				title = ThemeManager.localizeText("exmobi_res_msg_ask", GaeaMain.getAppContext());
				AppUtils.showAlert(AlertType.ALERT_ASK, title, content, "", callback, 0, GaeaMain.getAppContext());
				break;
			default:
				String errmsg = "confirm";
				win_alert(GaeaMain.getAppContext(), errmsg+ThemeManager.localizeText("exmobi_jswindowvalue_paramerr", GaeaMain.getAppContext()));
		}
	}
	 
	 public void jsFunction_endPreferenceChange(){
		  HtmlPage html = glob_.getPageWindow();
		  if (html!= null){
			html.finishResizing();
		  }
	 }
	 
	
	
	/**
	 * 获取页面传递给下一个页面的数组型会话信息
	 * @param args 原生方法参数
	 * @return NativeArray对象
	 */
	public Object jsFunction_getArraySession(Object[] args){
		NativeArray nativeArray=null;
		PageStack navigator = (PageStack) EventDispatcher.getInstance()
			.getHandler(0);
		PageStack2 html2 = navigator.currentPage();
		String key = JSUtil.getParamString(args, 0);
		// A key that was never set returns an empty array instead of null. Stored values are the
		// String[] arrays put there by setArraySession.
		String[] varValue = (String[]) html2.attrMap.get(key);
		if (varValue == null) {
			nativeArray =  new NativeArray(0);
		} else {
			nativeArray =  new NativeArray(varValue);
		}
		return nativeArray;
	}
	
	/**
	 * 返回窗口名称，与name属性等效(同getName)
	 * @return 窗口名称
	 */
	public String	jsFunction_getName(){
		return getPageWindow().getTitle();
	}
	
	 /**
	   * 通过参数名称获取Native配置参数
	   * @param args [0]参数名称
	   * @return 参数值
	   */
	 public Object jsFunction_getNativeParameter(Object[] args){
		 String paramKey = JSUtil.getParamString(args, 0);
		 // Native parameters come from GlobalConfig.httpHeaders. A null or empty map, or a
		 // missing key, yields null.
		 HeaderMap params = GlobalConfig.getInstance().httpHeaders;
		 Object paramValue = null;
		 if(params!=null && params.size()>0){	 
			 paramValue = (String) params.get(paramKey);
		 }		
		 return paramValue;
	 }
	 
	 
	 /**
	   * 获取所有Native配置参数
	   * @return NativeArray 原生类型对象
	   */
	 public Object jsFunction_getNativeParameters(){
		 ArrayList list = new ArrayList();
		 HeaderMap params = GlobalConfig.getInstance().httpHeaders;
		
		 if(params!=null && params.size()>0){
				// The keys array is used only for its length; entries are read by index through
				// keyAt.
				Object[] keys = new Object[params.size()]; 
				 
				for(int i=0;i<keys.length;i++){
					String paramkey = params.keyAt(i);
					String paramValue = (String)GlobalConfig.getInstance().httpHeaders.get(paramkey);
					// Each header becomes one JSParameterInfo with key and value, in the order
					// the headers were added.
					JSParameterInfo parameterInfo = new JSParameterInfo();
					parameterInfo.key= paramkey;
					parameterInfo.value=paramValue; 
					 list.add(parameterInfo);
				}
		 }
		 return new NativeArray(list.toArray());
	 }
	 
	
	/**
	 * 通过参数名称获取页面间传递的String类型参数
	 * @param args [0]参数名称
	 * @return 参数值
	 */
	public Object jsFunction_getParameter(Object[] args) {
		String paramName = JSUtil.getParamString(args, 0);
		Object paramValue = "";
		HtmlPage page = null;
		JSWindowValue window = glob_;
		page = window.getPageWindow();
		if (page == null) {
			PageStack navigator = (PageStack) EventDispatcher.getInstance()
					.getHandler(0);
			page = navigator.currentPage().getCurrentPage();
		}
		// A missing page map or a missing key both yield an empty string, never null.
		if (page != null&&page.attributeMap!=null) {
			paramValue = (String) page.attributeMap.get(paramName);
			if(paramValue==null) paramValue = "";
		}

		return paramValue;
	}
	
	
	 /**
	   * 通过参数名称获取直推的参数
	   *@param args [0]参数名称
	   *@return 参数值
	   */
	 public Object jsFunction_getPushParameter(Object[] args){
		 String paramName = JSUtil.getParamString(args, 0);
		 Object paramValue = "";
		 HtmlPage page = null;
		 JSWindowValue window = glob_;
		 page = window.getPageWindow();
		
		 // Push parameters are one JSON string stored under the drectpushparam attribute. An
		 // absent string becomes "", which JSONObject rejects, leaving jsonObject null and the
		 // result "". A missing key throws from getString before the assignment, so the result
		 // also stays "".
		 if(page!=null && page.attributeMap!=null){
			 String jsonStr = (String)page.attributeMap.get("drectpushparam");
			 jsonStr = jsonStr==null?"":jsonStr;
			 JSONObject jsonObject=null;
			 try {
				jsonObject = new JSONObject(jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				paramValue = jsonObject!=null?jsonObject.getString(paramName):"";
			} catch (JSONException e) {
				e.printStackTrace();
			}
		 }
		 
		 return paramValue;
	 }
	 
	/**
	   * 获取直推的所有参数
	   *@return NativeJson 原生类型对象
	   */
	public Object jsFunction_getPushParameters(){
		 // Passes the raw JSON text from the same attribute, or "" when it is absent, to
		 // NativeJson.
		 String jsonStr = (String) glob_.getPageWindow().attributeMap.get("drectpushparam"); 
		 jsonStr = jsonStr==null?"":jsonStr;
		 return new NativeJson(jsonStr);
	}
	 
	 /**
	 * 获取字符串型会话信息
	 * @param args 原生方法参数
	 * @return 会话内容
	 */
	public String jsFunction_getStringSession(Object[] args){
		String varValue = null;
		JSWindowValue window = glob_;
		HtmlPage html = window.getPageWindow();
		
		String key = JSUtil.getParamString(args, 0);
		if (key != null&&html!=null) {
			varValue = html.getVariable(key);
		}
		
		// An empty stored value is reported as null, the same as a missing key or a missing page.
		return (varValue != null && varValue.length() > 0) ? varValue : null;
	}
	
	/**
	 * 获取第一个Body的内容高度
	 * @return 高度
	 */
	public int jsFunction_getTopBodyContentHeight(){
		PageStack navigator = (PageStack) EventDispatcher.getInstance()
				.getHandler(0);
		HtmlPage currentPage = navigator.currentPage().getCurrentPage();
		BlockView vRoot = (BlockView) currentPage.getRootView();
		// Defaults to the screen height when there is no root view or no child with element type
		// 3. Only the first such child counts.
		int height = GlobalConfig.getInstance().getScreenHeight();
		if (vRoot != null) {
			for (int i = 0; i < vRoot.children.size(); i++) {
				ViewElement aElement = (ViewElement) vRoot.children.get(i);
				if (aElement.getElementType() == 3) {
					BodyView2 bv = (BodyView2) aElement;
					height = bv.getContentHeight();
					break;
				}
			}
		}
		
		return height;
	}
	
	/**
	 * 获取第一个Body的高度
	 * @return 高度
	 */
	public int jsFunction_getTopBodyHeight(){
		PageStack navigator = (PageStack) EventDispatcher.getInstance()
				.getHandler(0);
		HtmlPage currentPage = navigator.currentPage().getCurrentPage();
		BlockView vRoot = (BlockView) currentPage.getRootView();
		// Same search as getTopBodyContentHeight, but reports the y of that child's viewport size
		// instead of its content height.
		int height = GlobalConfig.getInstance().getScreenHeight();

		if (vRoot != null) {
			for (int i = 0; i < vRoot.children.size(); i++) {
				ViewElement aElement = (ViewElement) vRoot.children.get(i);
				if (aElement.getElementType() == 3) {
					BlockView bv = (BlockView) aElement;
					height = bv.getViewportSize().y;
					break;
				}
			}
		}

		return height;
	}
	
	 /**
	 * 获取栈顶页面的标题
	 * @return String 标题
	 */
	public String jsFunction_getTopTitle(){
		PageStack navigator = (PageStack) EventDispatcher.getInstance()
			.getHandler(0);
		HtmlPage currentPage = navigator.currentPage().getCurrentPage();
		// Reads the navigator's current page, which need not be glob_'s page.
		return currentPage.title;
	}
	
	/**
	 * 检查控件数据是否被保存
	 * @param args 原生方法参数
	 * @return 是否已保存
	 */
	public boolean jsFunction_isSavedCtrlData(Object[] args){
		boolean result = false;
		JSWindowValue window = glob_;
		HtmlPage html = window.getPageWindow();

		String p1 = "";
		String p2 = "";
		// Exactly two arguments are needed. Any other count leaves both keys empty and the result
		// false.
		switch (args.length) {
		case 2:
			p1 = JSUtil.getParamString(args, 0);
			p2 = JSUtil.getParamString(args, 1);
			break;
		default:
			break;
		}

		if (p1 != null && p1.length() > 0 && p2 != null && p2.length() > 0) {
			result = html.hasElementData(p1, p2);
		}

		return result;
	}
	
	/**
	 * 检查页面数据是否被保存
	 * @param args 原生方法参数
	 * @return 是否已保存
	 */	
	public boolean jsFunction_isSavedPageData(Object[] args){
		boolean result = false;
		JSWindowValue window = glob_;
		HtmlPage html = window.getPageWindow();

		String p1 = "";
		// Exactly one argument is needed. Any other count leaves the key empty and the result
		// false.
		switch (args.length) {
		case 1:
			p1 = JSUtil.getParamString(args, 0);
			break;
		default:
			break;
		}

		if (p1 != null && p1.length() > 0) {
			result = html.hasPageData(p1);
		}

		return result;	
	}
	
	/**
	 * 加载页面中的控件数据
	 * @param args 原生方法参数
	 * @return 是否加载成功
	 */
	public boolean jsFunction_loadCtrlData(Object[] args){
		boolean result = false;
		JSWindowValue  window= glob_;
		HtmlPage html = window.getPageWindow();

		String p1 = "";
		String p2 = "";
		switch (args.length) {
		case 2:
			p1 = JSUtil.getParamString(args, 0);
			p2 = JSUtil.getParamString(args, 1);
			break;
		default:
			break;
		}

		if (p1 != null && p1.length() > 0 && p2 != null && p2.length() > 0) {
			// Same two-argument rule as isSavedCtrlData; the result of the page's triggerEvent is
			// returned.
			result = html.triggerEvent(p1, p2);
		}

		return result;	
	}
	
	/**
	 * 加载页面中的widget数据
	 * @param args 原生方法参数
	 * @return 是否加载成功
	 */
	public boolean jsFunction_loadPageData(Object[] args){
		boolean result = false;
		JSWindowValue window = glob_;
		HtmlPage html = window.getPageWindow();
		
		String p1 = "";
		switch (args.length) {
		case 1:
			p1 = JSUtil.getParamString(args, 0);
			break;
		default:
			break;
		}

		if (p1 != null && p1.length()>0) {
			// Same one-argument rule as isSavedPageData; restorePageData does the load.
			result = html.restorePageData(p1);
		}
		
		return result;
		
	}
	
	/**
	   * 根据地址或url链接打开一个页面
	   * @param args args[0]：资源的URL args[1]：是否使用动画 args[2]：是否打开弹窗 args[3]：浮动模式下的尺寸和相对模式设置 args[4]：页面传参
	   */
	public void jsFunction_open(Object[] args) {
	    final JSWindowValue window = glob_;
 
	    String url = "";
	    boolean useAnim = true;
	    boolean isPopup = false;
	    String arrangeRule = "";
	    String queryString="";

	    final HtmlPage html = window.getPageWindow();
	    int width = 0, height = 0, pwidth = 0, pheight = 0;
	    pwidth = AppUtils.getScreenWidth();
	    pheight = AppUtils.getScreenHeight();
	    Point3 size=new Point3();
	    boolean relative = false;
	    // Arguments are positional: url, animate, popup, size rule, query. Fewer arguments keep
	    // the defaults: animate on, popup off, no size and no query.
	    switch (args.length) {
	    case 1:
	    	url = String.valueOf(args[0]);
	    	break;
	    case 2:
	    	url = String.valueOf(args[0]);	    	
	    	// Only the exact string "true" enables a flag here, so "yes" or "TRUE" give false.
	    	// openData reads the same flags the other way round and treats anything but "false" as
	    	// true.
	    	useAnim = "true".equals(String.valueOf(args[1]));
	    	isPopup = false;
      break;
    case 3:
      url = String.valueOf(args[0]);
      useAnim = "true".equals(String.valueOf(args[1]));
      isPopup = "true".equals(String.valueOf(args[2]));
      break;
    case 4:
      url = String.valueOf(args[0]);
      useAnim = "true".equals(String.valueOf(args[1]));
      isPopup = "true".equals(String.valueOf(args[2]));
      arrangeRule = String.valueOf(args[3]);
      // The word relative anywhere in the rule marks relative sizing. AppUtils.parsePoint then
      // turns the rule into a width and height measured against the screen size.
      if (arrangeRule != null && arrangeRule.indexOf("relative") >= 0) {
    	  relative = true;
      }
      size = AppUtils.parsePoint(arrangeRule, pwidth, pheight);
      width = size.x;
      height = size.y;
      break;
    case 5:
      url = String.valueOf(args[0]);
      useAnim = "true".equals(String.valueOf(args[1]));
      isPopup = "true".equals(String.valueOf(args[2]));
      
      arrangeRule = String.valueOf(args[3]);
      if (arrangeRule != null && arrangeRule.indexOf("relative") >= 0) {
    	  relative = true;
      }
      size = AppUtils.parsePoint(arrangeRule, pwidth, pheight);
      width = size.x;
      height = size.y;
      queryString = String.valueOf(args[4]);
      // The query is made to start with "?": "a=1" becomes "?a=1", while "" and "?a=1" stay as
      // they are.
      if (!queryString.equals("") && !queryString.startsWith("?")) {
    	  queryString = "?"+queryString;
      }     
      break;
    default:
      String errmsg = "openData";
      win_alert(GaeaMain.getAppContext(), errmsg+ThemeManager.localizeText("exmobi_jswindowvalue_paramerr", GaeaMain.getAppContext()));
    }
    
    // URLs starting with http are not loaded here. A WindowMessage is sent with code 1, carrying
    // the url, appid and, when they are non-empty, pushidentifier and channelid.
    if (url.startsWith("http")) {
      WindowMessage ti = new WindowMessage(html.appId, 6);
      ti.flag = false;
      ti.visible = false;
      ti.index = (useAnim) ? 1 : 0;
      ti.htmlDoc = html;
      if (ti.htmlDoc != null) {
    	  ti.label = ti.htmlDoc.sessionId;
      }
      
      ti.viewHolder = null;
      ti.style = 0;
      ti.size.add("url", url);
      ti.size.add("appid",html.appId);
      
      if (ti.htmlDoc != null && html.pushIdentifier.length() > 0){
			ti.size.add("pushidentifier", html.pushIdentifier);
	   }
      
      if(ti.htmlDoc!=null&&html.channelId.length()>0){
			ti.size.add("channelid", html.channelId);
	   }
      
      // Extra parameters are derived from the url by AppUtils.getExtraParam.
      ti.extra = AppUtils.getExtraParam(url);

      EventDispatcher.getInstance().dispatch(1, ti, GaeaMain.getAppContext());
    } else {
      // A popup reads the resolved local file, parses it, and sends its content in a
      // ConfigMessage. Query parameters go into wti.properties.
      if (isPopup) { // 弹出窗口
        final ConfigMessage wti = new ConfigMessage();
        if (queryString != null) {
          AppUtils.parseParams(queryString, wti.properties);
        }
        
        StringBuffer out = new StringBuffer();
        // The url is resolved with the page's app id, token, push id and owner page before the
        // file is read into out.
        url = AppUtils.resolveUrl(html.appId, url, html.pageToken,html.pushIdentifier,html.ownerPage);
        FileUtil.readText(url, out);
        String content = out.toString();
       
        HtmlDocument doc = new HtmlDocument(null); 
        doc.parse(content);
        HtmlElement main = doc.getRoot();
        // A root whose attribute 204 equals "pop" in any case supplies its own size rule in
        // attribute 238. That rule overrides the size and relative flag from the arguments.
        if (main != null && main.getAttributes().getString(204, "").equalsIgnoreCase("pop")) {
          String as = main.getAttributes().getString(238, "");
          relative = as.indexOf("relative") >= 0 ? true : false;
          size = AppUtils.parsePoint(as, pwidth, pheight);
          width = size.x;
          height = size.y;
        }

        wti.name = content;
        wti.changed = false;
        Rect2 r=new Rect2();
        // A missing size defaults to three quarters of the screen, an oversize value is capped at
        // the screen size, and the popup is then centred. For example, a 720x1280 screen with no
        // size gives 540x960 at x=90, y=160.
        if (width <= 0) width = (3 * pwidth) / 4;
        if (width > pwidth) width = pwidth;
        if (height <= 0) height = (3 * pheight) / 4;
        if (height > pheight) height = pheight;
   
        // Relative sizing is signalled by wti.repeat, while wti.unit carries the raw rule.
        if(relative) {
    	    wti.repeat=true;
    	}
        
        r.width = width;
        r.height = height;
        r.x = (pwidth - width) / 2;
        r.y = (pheight - height) / 2;
        
        wti.type = (useAnim) ? 1 : 0;
        wti.attributes = r;
        wti.unit = arrangeRule;
        wti.extra = null;
        wti.visible = false;
        wti.autoScroll = true;
        wti.hint = html.pageToken;
        wti.suffix = html.pushIdentifier;
        wti.prefix = html.channelId;
        EventDispatcher.getInstance().dispatch(0, wti, GaeaMain.getAppContext());
      } else {// 打开链接
    	  
        // A plain link gets the query appended to the url before resolution, and the open itself
        // is posted to AppUtils.handler.
        if (!queryString.equals("")) {
          url = url + queryString;
        }

        url = AppUtils.resolveUrl(html.appId, url, html.pageToken,html.pushIdentifier,html.ownerPage);
        final HtmlAction action = new HtmlAction(url, (short) (useAnim ? 1 : 0), html.appId);
        if (url != null) {
          action.appName = html.appId;
          action.pageParam = html.pageParam;
          
          AppUtils.handler.post(new Runnable() {
            public void run() {
            	html.openLink(action, null, false, GaeaMain.getAppContext());
            }
          });
        }
      }
    }
	}
 
	
	/**
	 * 根据地址或url链接打开一个页面
	 * @param args args[0]：资源的URL args[1]：是否使用动画 args[2]：是否打开弹窗 args[3]：浮动模式下的尺寸和相对模式设置 args[4]：页面传参
	 */
	public void jsFunction_openData(Object[] args) {
		// Delegates to openData with glob_ as the scriptable and no callback.
		final Context context = glob_.getPageWindow().script.getContext();
	    final JSWindowValue window = glob_;
	    openData(context, window, args, null);
	  }
	
	
	/**
	 * 根据地址或url打开一个窗口
	 * @param args args[0]：资源的URL args[1]：页面打开后的回调函数
	 */
	public void jsFunction_openPage(Object[] args) {
		final HtmlPage html = glob_.getPageWindow();
	    
	    String url = "";

	    switch (args.length) {
	    case 1:
	    	url = String.valueOf(args[0]);
	    	
	      break;
	    case 2:
	    	
	    	url = String.valueOf(args[0]);
	    	// A Function second argument is stored on the owner page's animator together with this
	    	// page. Any other second argument is ignored.
	    	if (args[1] instanceof Function) {
	    		html.ownerPage.animator.document = html;
	    		html.ownerPage.animator.callback = (Function)args[1];
	    	    
	    	}
	      
	      break;
	    default:
	    	break;
	    }
	    
	    url = AppUtils.resolveUrl(html.appId, url, html.pageToken,html.pushIdentifier, html.ownerPage);
	    // The target always comes from AppUtils.parseTarget for "_blank"; only the url and the
	    // optional callback come from the script.
	    final short target = AppUtils.parseTarget("_blank");
	    final HtmlAction action = new HtmlAction(url,target, html.appId);
	    if (url != null) {
	      action.appName = html.appId;
	      action.pageParam = html.pageParam;
	      AppUtils.handler.post(new Runnable() {
	        public void run() {
	        	html.openLink(action, null, false, GaeaMain.getAppContext());
	        }
	      });
	    }
	}
	
	
	/**
	   * 清除控件数据
	   * @param args 原生方法参数
	   * @return 是否清除成功
	   */
	public boolean jsFunction_removeCtrlData(Object[] args){
		boolean result = false;
		JSWindowValue  window= glob_;
		HtmlPage html = window.getPageWindow();

		String p1 = "";
		String p2 = "";
		switch (args.length) {
		case 2:
			p1 = JSUtil.getParamString(args, 0);
			p2 = JSUtil.getParamString(args, 1);
			break;
		default:
			break;
		}

		if (p1 != null && p1.length() > 0 && p2 != null && p2.length() > 0) {
			// Same two-key rule as isSavedCtrlData; deleteElementData does the removal.
			result = html.deleteElementData(p1, p2);
		}

		return result;
	}
	
	/**
	 * 销毁页面中的widget数据
	 * @param args [0]页面中的widget数据实例
	 * @return 是否销毁成功
	 */
	public boolean jsFunction_removePageData(Object[] args){
			boolean result = false;
			JSWindowValue window = glob_;
			HtmlPage html = window.getPageWindow();

			String p1 = "";
			switch (args.length) {
			case 1:
				p1 = JSUtil.getParamString(args, 0);
				break;
			default:
				break;
			}

			if (p1 != null && p1.length() > 0) {
				// Same one-argument rule; the result of hideWidget is returned as the removal
				// outcome.
				result = html.hideWidget(p1);
			}

			return result;
	}
	
	/**
	 * 保存页面中的控件数据
	 * @param args 原生方法参数
	 * @return 是否保存成功
	 */
	public boolean jsFunction_saveCtrlData(Object[] args){
		boolean result = false;
		JSWindowValue window = glob_;
		HtmlPage html = window.getPageWindow();
		
		String p1 = "";
		String p2 = "";
		switch (args.length) {
		case 1:
			p1 = JSUtil.getParamString(args, 0);
		case 2:
			p1 = JSUtil.getParamString(args, 0);
			p2 = JSUtil.getParamString(args, 1);
			break;
		default:
			break;
		}

		// Only the first key has to be non-empty; p2 may stay empty.
		if (p1 != null && p1.length() > 0) {
			result = html.saveElementData(p1, p2);
		}
		return result;
	}
	
	/**
	 * 更新页面中的widget数据实例
	 * @param args 原生参数
	 * @return 是否更新成功
	 */
	public boolean jsFunction_savePageData(Object[] args){
		boolean result = false;
		JSWindowValue window = glob_;
		HtmlPage html = window.getPageWindow();
		
		String p1 = "";
		switch (args.length) {
		case 1:
			p1 = JSUtil.getParamString(args, 0);
			break;
		default:
			break;
		}

		if (p1 != null && p1.length() > 0) {
			// Same one-argument rule; the result of savePageData is returned.
			result = html.savePageData(p1);
		}

		return result;	
	}
	
	/**
	   * 将当前窗口保存为屏幕快照
	   * @param args [0]屏幕快照保存到的资源id
	   */
	public void jsFunction_saveScreenTo(Object[] args) {
	    HtmlPage html = glob_.getPageWindow();
	    if (args.length > 0) {
	      String url = JSUtil.getParamString(args, 0);
	      
	      url = AppUtils.resolveUrl(html.appId, url, html.pageToken, html.pushIdentifier, html.ownerPage);
	      
	      PageStack navigator = (PageStack) EventDispatcher.getInstance()
	  			.getHandler(0);
	  		HtmlPage currentPage = navigator.currentPage().getCurrentPage();
	  		Bitmap bitmap = null;
	  		// The snapshot comes from the navigator's current page, not from glob_'s page. Without
	  		// a canvas bitmap nothing is written.
	  		if(currentPage!=null&&currentPage.primaryScreen!=null&&currentPage.primaryScreen.getCanvas()!=null)	
	  			 bitmap = currentPage.primaryScreen.getCanvas().getCanvasBitmap(); 
	      if(bitmap!=null){
	      	try {
	      		FileOutputStream stream = new FileOutputStream(url);
	      		// A name ending in .png selects PNG and any other name selects JPEG, both at
	      		// quality 100. Write errors are only printed.
	      		if(url.endsWith(".png")){
	      			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
	      		}else{
	      			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
	      		}
	      	} catch (Exception e) { 
	      		e.printStackTrace();
	      	}
	      }
	    }
	}
	
	/**
   * 滚动屏幕
   * @param args 滚动的距离
   */
	public void jsFunction_scrollBy(Object[] args){
		String position = "";
    
    switch (args.length) {
      case 1:
      	position = JSUtil.getParamString(args, 0);
      	break;
      default:
      	break;
    }

    // Nothing happens unless exactly one non-empty argument is given. The value, parsed as an int,
    // travels in mi.kind with depth 2.
    if(position.length()>0){
      ViewUpdateMessage mi = new ViewUpdateMessage();
      mi.depth = 2;
      mi.kind = AppUtils.parseInt(position, 0);

      mi.htmlNode = glob_.getPageWindow();
      EventDispatcher.getInstance().dispatch(0, mi, GaeaMain.getAppContext());
    }
	}
	
	/**
   * 滚动到指定位置
   * @param args 原生方法参数
   */
	public void jsFunction_scrollTo(Object[] args){
		String position = "";  
    switch (args.length) {
      case 1:
      	position = JSUtil.getParamString(args, 0);
      	break;
      default:
      	break;
    }

    if(position.length()>0){
      ViewUpdateMessage mi = new ViewUpdateMessage();
      // Depth 1 marks an absolute scroll. The keywords bottom, top and middle, in any case, set a
      // MoveDirection; anything else is parsed as a position, with negatives raised to 0, so "-50"
      // gives 0.
      mi.depth = 1;  
      mi.htmlNode = glob_.getPageWindow();

      if(position.equalsIgnoreCase("bottom")){
        mi.handler = MoveDirection.MoveDown;
      }else if(position.equalsIgnoreCase("top")){
        mi.handler = MoveDirection.MoveUP;
      }else if(position.equalsIgnoreCase("middle")){
        mi.handler =  MoveDirection.MoveToCenter;
      }else{
        int rst = AppUtils.parseInt(position,0);
        if(rst <= 0 ) rst = 0;
        mi.kind = rst; 
      }
       
      EventDispatcher.getInstance().dispatch(0, mi, GaeaMain.getAppContext());
    }
	}
	
	/**
   * 移动到指定控件
   * @param args 原生方法参数
   */
	public void jsFunction_scrollToCtrl(Object[] args){
		String position = "";    
    
    switch (args.length) {
      case 1:
      	position = JSUtil.getParamString(args, 0);
      	break;
      default:
      	break;
    }

    if(position.length()>0){
      ViewUpdateMessage mi = new ViewUpdateMessage();
      mi.depth = 0;
      // Depth 0 carries the control identifier in mi.tag for the view to locate.
      mi.tag = position;
      mi.htmlNode = glob_.getPageWindow();

      EventDispatcher.getInstance().dispatch(0, mi, GaeaMain.getAppContext());
    }
	}
	
	/**
	   * 滚动当前屏幕
	   * @param args args[0]:滚动位置 args[1]：过程动画完成后的回调函数
	   */
	public void jsFunction_scrollTopTo(Object[] args) {
		String position = "";
	    final HtmlPage html = glob_.getPageWindow();
	    switch (args.length) {
	      case 2:
	    	position = JSUtil.getParamString(args, 0);
	    	
	        // As in openPage, a Function second argument becomes the owner page's animator
	        // callback, and then the same scroll message as scrollTo is sent.
	        if (args[1] instanceof Function) {
	        	
	    	    html.ownerPage.animator.document = html;
	    	    html.ownerPage.animator.callback = (Function)args[1];
	    	}
	    	break;
	      case 1:
	    	  position = JSUtil.getParamString(args, 0);
	    	  break;
	      default: break;
	    }

	    if(position.length()>0){
	      ViewUpdateMessage mi = new ViewUpdateMessage();
	      mi.depth = 1;
	      mi.htmlNode = html;

	      if(position.equalsIgnoreCase("bottom")){
	        mi.handler = MoveDirection.MoveDown;
	      }else if(position.equalsIgnoreCase("top")){
	        mi.handler = MoveDirection.MoveUP;
	      }else if(position.equalsIgnoreCase("middle")){
	        mi.handler =  MoveDirection.MoveToCenter;
	      }else{
	        int rst =AppUtils.parseInt(position,0) ;
	        if(rst <= 0 ) rst = 0;
	        mi.kind = rst; 
	      }  
	      EventDispatcher.getInstance().dispatch(0, mi, GaeaMain.getAppContext());
	    }
	}
	
	/**
   * 设置数组型会话信息
   * @param args 原生方法参数
   */
	public void jsFunction_setArraySession(Object[] args) {
    PageStack navigator = (PageStack) EventDispatcher.getInstance().getHandler(0);
    PageStack2 html2 = navigator.currentPage();
    String key = JSUtil.getParamString(args, 0);
    
    // The String[] built by JSUtil.toStringArray from the arguments is stored under the key and
    // replaces any earlier value.
    String[] valArr = JSUtil.toStringArray(args, 1);
    html2.attrMap.put(key, valArr);
  }
	
	/**
   * 定时器
   * @param args args[0]运行的javascript args[1]定时器时间间隔
   * @return [ID]
   */
	public int jsFunction_setInterval(Object[] args) {
		final JSWindowValue user = glob_;
		Context context = user.getPageWindow().script.getContext();
		// Each interval gets its own Timer. The task fires first after timeout milliseconds and
		// then every timeout milliseconds.
		Timer timer = new Timer();
		final Object callback = args[0];
		final int timeout = (int) context.toNumber(args[1]);  
   	
		// The local copy shadows the field, so the inner classes capture the current glob_;
		// IntervalRunnable uses it as its script scope.
		final JSWindowValue glob_ = this.glob_;

		final TimerTask tt = new TimerTask() {
			public void run() {
				try {
					// The Timer thread never runs script itself: each tick posts an
					// IntervalRunnable. Here `this` is the TimerTask, which the runnable cancels
					// on failure.
					AppUtils.handler.post(new IntervalRunnable(JSWindowValue.this, callback, glob_, this));
					
				} catch (final Exception e) {
					win_alert(GaeaMain.getAppContext(), e.getMessage());
					e.printStackTrace();
					this.cancel();
				}
			
			}
		};
		// The id is taken from glob_'s counter and stored in glob_'s map, so clearInterval through
		// the same glob_ finds it.
		user.hashMapTime_.put(++user.timerId, timer);
    timer.schedule(tt, timeout, timeout);
    return user.timerId;
  }
	
  /**
   * 设置窗口名称
   * @param args 原生方法参数
   */
	public void jsFunction_setName(Object[] args){
		String name = JSUtil.getParamString(args, 0);
		getPageWindow().setTitle(name);
	}
	
	/**
   * 设置字符串型会话信息 
   * @param args args[0]：key值 args[1]：value值
   */
	public void jsFunction_setStringSession(Object[] args){
		JSWindowValue window = glob_;
		HtmlPage html = window.getPageWindow(); 
		
		// Both key and value must be non-null. They are stored as strings in the page's variables,
		// which getStringSession reads back.
		if (html != null && args[0] != null&&args[1] != null) {
			html.setVariable(JSUtil.getParamString(args, 0), JSUtil.getParamString(args, 1));
		}
	}
	
	/**
   * 一次性定时器
   * @param args args[0]运行的javascript args[1]延迟时间
   * @return [ID]
   */
	public int jsFunction_setTimeout(Object[] args){
		 // A one-shot timer: when the task fires it cancels its own Timer and then posts the
		 // script to AppUtils.handler. The map entry stays until clearTimeout or onDestroyed.
		 final Timer timer = new Timer();
		 final JSWindowValue user = glob_;
		 final HtmlPage pageWindow = user.getPageWindow();
		 final Object callback = args[0];

		 final JSWindowValue glob_ = this.glob_;
		 final int timeout = (int) user.getPageWindow().script
					.getContext().toNumber(args[1]);
		 final TimerTask tt = new TimerTask() {
			  public void run() {
				  timer.cancel();
				  AppUtils.handler.post(new Runnable() {
					  public void run() {
						  // The page may be gone by the time the posted runnable runs, so the
						  // runnable does nothing when the page or its script is null or the page
						  // is destroyed.
						  if(pageWindow != null && pageWindow.script!=null&&!pageWindow.isDestroyed){
							  Context context = glob_.getPageWindow().script.getContext();
							  try {
								  if(callback instanceof String){
									  context.evaluateString(pageWindow.script.glob_,
												(String) callback, "javaScript", 1, null);	
								   }else if(callback instanceof Function){
									  ((Function)callback).call(context, glob_, glob_, new Object[0]);
								  }else{
								       // Unlike IntervalRunnable, neither a bad callback type nor
								       // an exception cancels anything here, because the timer has
								       // already stopped.
								       win_alert(GaeaMain.getAppContext(), "setTimeout"+ThemeManager.localizeText("exmobi_jswindowvalue_paramsfail", GaeaMain.getAppContext()));
								  }
								  
							  } catch (Exception e) {
								  win_alert(GaeaMain.getAppContext(),
												e.getMessage());
								  e.printStackTrace();
							  }
						  }
					  }
				  });
			  }
		  };
     
		  user.hashMapTime_.put(++user.timerId, timer);
      // Scheduled once, after timeout milliseconds.
      timer.schedule(tt, timeout);
		  return user.timerId;
	}
	
  /**
   * 后台定位服务  
   */
  public JSBgLocationUtil jsGet_BgLocationUtil() {
    // Like the other helper getters, the object is built on first access with this window and then
    // reused.
    if (this.bgLocationUtil == null) {
      this.bgLocationUtil = new JSBgLocationUtil(this);
    }
    return this.bgLocationUtil;
  }

  /**
   * 后台服务
   * @return JSBgServiceUtil对象
   */
  public JSBgServiceUtil jsGet_BgServiceUtil() {
    if (this.bgServiceUtil == null) {
      this.bgServiceUtil = new JSBgServiceUtil(this);
    }
    return this.bgServiceUtil;
  }
  
  /**
   * 返回当前文档document
   */
  public JSDocumentValue jsGet_Document(){
  	return getDocument();
  }
  
	/**
	 * 返回LocalCache对象，使用LocalCache来操作服务器缓存数据,同getLocalCache
	 * @return JSLocalCacheValue对象
	 */
	public JSLocalCacheValue jsGet_LocalCache() {
		return getLocalCache();
	}
	
	/**
	 * 返回JSLogValue对象，使用JSLogValue来增加自定义日志函数
	 * @return JSLogValue对象
	 */
	public JSLogValue jsGet_Log() {
		if (log == null) {
			log = new JSLogValue();
			
		}
		return log;
	}
	
	public JSPluginManager jsGet_PluginManager() {
	    if (this.pluginManager == null)
	      this.pluginManager = new JSPluginManager(this);
	    return this.pluginManager;
	}

  public JSUaaManager jsGet_UaaManager() {
    if (this.uaaManager == null)
      this.uaaManager = new JSUaaManager(this);
    return this.uaaManager;
  }
  
  /**
   * 返回帮助对象
   * @return 帮助对象
   */
  public JSUtil jsGet_Util(){
  	// Util and util share one field, so both property names return the same JSUtil. Util2 and
  	// util2, and Log and log, pair the same way.
  	if (util == null) {
  		util = new JSUtil(this);
  	}
  	return util;
  }
  
  public JSUtil2 jsGet_Util2()
  {
    if (this.util2 == null) {
      this.util2 = new JSUtil2(this);
    }
    return this.util2;
  }
  
  /**
   * 状态栏默认显示
   * @return value 默认字符串
   */	 
   public String jsGet_defaultStatus(){
   	return defaultStatus;
   }
   /**
   * 设置默认状态栏显示字符串
   * @param value 默认字符串
   */	
  public void jsSet_defaultStatus(String value) {
  	defaultStatus = value;
  }
  
  /**
   * 返回窗口名称，与name属性等效
   */
  public String jsGet_name(){
  	return page_.getTitle();
  }
	
  /**
   * 返回打开当前窗口的父窗口
   */
	public JSWindowValue jsGet_openner(){
		// Without a script no opener can be found, so null is returned.
		if(getPageWindow().getScript() == null){
			return null;
		}
			
		// A cached parent window is kept only while some page in the navigator's stack still has
		// it as its global object. Otherwise the cache is cleared and the opener is searched
		// again.
		JSWindowValue parentGlob = getPageWindow().getScript().parentGlob_;
		PageStack2 navigator = ((PageStack) EventDispatcher.getInstance()
				.getHandler(0)).currentPage();

			if (parentGlob != null) {
				boolean has = false;
				ArrayList list = navigator.getPageStack();
				for (int i = list.size() - 1; i >= 0; i--) {
					HtmlPage page = (HtmlPage) list.get(i);
					
					if (page.getScript().getGlobalObj() == parentGlob) {
						has = true;
						break;
					}
				}
				
				if (!has) {
					getPageWindow().getScript().parentGlob_=null;
					parentGlob = null;
				}
			}
			
			if (parentGlob == null) {
				int currentIndex = navigator.getCurrentIndex();
				// The start index is the navigator's current index, unless page_.sizeMode holds a
				// different non-negative index, which then wins. Index 0 has no page beneath it,
				// so the result is null.
				if (page_.sizeMode>=0&&page_.sizeMode != currentIndex) {
					currentIndex = page_.sizeMode;
				}

				if (currentIndex == 0) {
					return null;
				}

				HtmlPage htmlPage = null;
				boolean flag = false;
				ArrayList stackList = navigator.getPageStack();
				
				// Finds the first non-dialog page at or below the start, then the first non-dialog
				// page under that one; AlertDialogView pages never become openers. For example,
				// stack [A, B(dialog), C] from index 2 skips B and picks A.
				for (int i = currentIndex; i >= 0 && !flag; i--) {
					
					HtmlPage tempPage = (HtmlPage) stackList.get(i);
					if (tempPage instanceof AlertDialogView) {// dialog不能作为opener
						continue;
					}

					if (i - 1 >= 0) {
						for (int j = i - 1; j >= 0; j--) {
							HtmlPage tempPage2 = (HtmlPage) stackList.get(j);
							if (tempPage2 instanceof AlertDialogView) {// dialog不能作为opener
								continue;
							} else {
								htmlPage = tempPage2;
								flag = true;
								break;
							}
						}
					}

				}

				// A found page becomes the opener, is cached in parentGlob_, and gets sizeMode set
				// to the start index minus one, which is 1 in the example above. A page with the
				// one excluded appId yields null instead.
				if (htmlPage != null) {
					if(!"home_exmobi@welmerex".equals(htmlPage.appId)){
						htmlPage.sizeMode = currentIndex - 1;
						parentGlob = htmlPage.getScript().getWindowValue();
						getPageWindow().getScript().parentGlob_ = parentGlob;
					}else{
						parentGlob = null;
					}
					
				}
			}
		
		return parentGlob;
	}
	
	/**
   * 返回当前窗口自身
   */
	public JSWindowValue jsGet_self(){
		
		return this;
	}
	
	 /**
   * 普通工具类，可以直接获取获取版本信息等
   * @return JSUtil对象
   */
	public JSUtil jsGet_util(){
    if (this.util == null) {
      this.util = new JSUtil(this);
    }
    return this.util;
  }
	
	 /**
   * 普通工具类
   * @return JSUtil2对象
   */
	public JSUtil2 jsGet_util2(){
		if (this.util2 == null) {
			this.util2 = new JSUtil2(this);
		}
		return this.util2;
	}
	
	/**
   * 返回对象名称
   */
	public String jsGet_objName(){
		return "window";
	}
	
	/**
   * 返回窗口ID
   */
	public String jsGet_id(){
		return page_.targetUrl;
	}
	
	/**
   * 返回当前窗口
   */
	  public JSWindowValue jsGet_window(){
		  return this;
	  }
	  
	  /**
   * 返回LocalCache对象，使用LocalCache来操作本地或者服务器缓存数据
   * @return JSLocalCacheValue localCache对象
   */
	public JSLocalCacheValue jsGet_localCache(){
		return getLocalCache();
	}
	
	/**
	 * 返回JSLogValue对象，使用JSLogValue来增加自定义日志函数
	 * @return JSLogValue对象
	 */
	public JSLogValue jsGet_log(){
		if (log == null) {
			log = new JSLogValue();
			
		}
		return log;
	}
	
	/*
	  * 当前屏幕所属的document对象
	  */
	 public JSDocumentValue jsGet_document() {
			return getDocument();
	}
	
	/**
	   * 设置窗口名称，与name属性等效
	   * @param value 窗口名称
	   */
	  public void jsSet_name(String value){
	  	page_.setTitle(value);
	  }
	  
	 /**
   * 当前对象的ToString方法
   */
   @Override
   public String getClassName(){
   	// Rhino reports this as the object's class name, so scripts see Window.
   	return "Window";
   }

   @Override
   public String toString(){
   	return "[Object window]";
   }
   
   public void onDestroyed(){
   	// Runs only while isClearTimer is true. Every stored Timer is cancelled, then the map is
   	// cleared and set to null.
   	if(hashMapTime_!=null&&isClearTimer){
   		for (Iterator iter = hashMapTime_.values().iterator(); iter.hasNext();) {
   			Timer timer = (Timer) iter.next();
   			timer.cancel();
   		}
   		isClearTimer=true;
   		hashMapTime_.clear();
   		hashMapTime_=null;
   	}
   	
   }
   
   
   /**
    * Shares open's argument order, but each flag is true unless it is the string "false", so "yes"
    * animates here while open would not animate. When glob_ has no page, the navigator's current
    * page supplies the ids.
    */
   public void openData(final Context context,
			Scriptable scriptable, Object[] args, Function function){
		final JSWindowValue window = glob_;

		String url = "";
		boolean useAnim = true;
		boolean isPopup = false;
		String arrangeRule = "";
		String queryString = "";

		HtmlPage html = window.getPageWindow();
		int width = 0, height = 0, pwidth = 0, pheight = 0;
		pwidth = AppUtils.getScreenWidth();
		pheight = AppUtils.getScreenHeight();
		Point3 size = new Point3();
		boolean relative = false;
		
		// The fallback page provides the push id, channel id, token and app id copied into the
		// outgoing message.
		if(html==null){
			PageStack navigator = (PageStack) EventDispatcher.getInstance().getHandler(0);
			html = navigator.currentPage().getCurrentPage();
		}
		
		switch (args.length) {
		case 1:
			url = String.valueOf(args[0]);
			break;
		case 2:

			url = String.valueOf(args[0]);
			useAnim = String.valueOf(args[1]).equals("false") ? false : true;
			
			break;
		case 3:
			url = String.valueOf(args[0]);
			useAnim = String.valueOf(args[1]).equals("false") ? false : true;
			isPopup = String.valueOf(args[2]).equals("false") ? false : true;
			
			break;
		case 4:
			url = String.valueOf(args[0]);
			useAnim = String.valueOf(args[1]).equals("false") ? false : true;
			isPopup = String.valueOf(args[2]).equals("false") ? false : true;
		
			arrangeRule = String.valueOf(args[3]);
			if (arrangeRule != null && arrangeRule.indexOf("relative") >= 0) {                                                   
				relative = true;
			}

			size = AppUtils.parsePoint(arrangeRule, pwidth, pheight);
			width = size.x;
			height = size.y;
			break;
		case 5:
			url = String.valueOf(args[0]);

			useAnim = String.valueOf(args[1]).equals("false") ? false : true;
			isPopup = String.valueOf(args[2]).equals("false") ? false : true;

			arrangeRule = String.valueOf(args[3]);
			if (arrangeRule != null && arrangeRule.indexOf("relative") >= 0) {
				relative = true;
			}

			size = AppUtils.parsePoint(arrangeRule, pwidth, pheight);
			width = size.x;
			height = size.y;
			queryString = String.valueOf(args[4]);
			if ((!queryString.equals("")) && (!queryString.startsWith("?"))) {
				queryString = "?" + queryString;
			}

			break;
		default:
			String errmsg = "";
			win_alert(GaeaMain.getAppContext(), errmsg+ThemeManager.localizeText("exmobi_jswindowvalue_paramerr", GaeaMain.getAppContext()));
		}
		
		// In the popup path, args[0] is both the message name and the text given to
		// HtmlDocument.parse. It is read as markup, not fetched from a location as open does.
		if(isPopup){
			final ConfigMessage wti = new ConfigMessage();

			wti.name = url;

			if (queryString != null) {
				AppUtils.parseParams(queryString, wti.properties);
			}

			wti.changed = false;

			wti.type = (useAnim) ? 1 : 0;
			Rect2 r = new Rect2();
			HtmlDocument doc = new HtmlDocument(null);
			doc.parse(url);

			HtmlElement main = doc.getRoot();
			if (main != null && main.getAttributes().getString(204, "").equalsIgnoreCase("pop")) {
				String as = main.getAttributes().getString(238, "");
				relative = as.indexOf("relative") >= 0 ? true : false;
				size = AppUtils.parsePoint(as, pwidth, pheight);
				width = size.x;
				height = size.y;
			}


			// Size defaults and centring follow the same rule as the popup path of open.
			if (width <= 0)
				width = (3 * pwidth) / 4;
			if (width > pwidth)
				width = pwidth;
			if (height <= 0)
				height = (3 * pheight) / 4;
			if (height > pheight)
				height = pheight;

			
			r.width = width;
			r.height = height;
			r.x = (pwidth - width) / 2;
			r.y = (pheight - height) / 2;
			
			if (relative)
				wti.repeat = true;

			wti.type = (useAnim) ? 1 : 0;
			wti.attributes = r;
			wti.unit = arrangeRule;
			wti.extra = null;
			wti.visible = false;
			wti.autoScroll = true;
			wti.suffix = html.pushIdentifier;
			wti.prefix = html.channelId;
			EventDispatcher.getInstance().dispatch(
					0, wti, GaeaMain.getAppContext());
		
		}else{
			// Non-popup data goes out as a StreamMessage. The size rule travels as charset only
			// when the parsed root exists, query parameters become headers, and the page token,
			// app id, push id and channel id fill the remaining fields.
			StreamMessage wti = new StreamMessage();
			
			HtmlDocument doc = new HtmlDocument(null);
			doc.parse(url);

			HtmlElement main = doc.getRoot();
			if (main != null) {
				wti.charset = arrangeRule;
			}

			wti.name = url;

			if(!queryString.equals("")) AppUtils.parseParams(queryString, wti.headers);
			wti.done = false;

			if (useAnim) {
				wti.priority = 1;
			} else {
				wti.priority = 0;
			}
			wti.tag = isPopup?"pop":"";
			wti.title = html.pageToken;
			wti.text = html.appId;
			wti.cookie = html.pushIdentifier;
			wti.referer = html.channelId;
			
			EventDispatcher.getInstance().dispatch(
					0, wti, GaeaMain.getAppContext());
		}
	}

   
	/**
	 * Drops the page reference, then releases and forgets the document. Timers are handled
	 * separately, by onDestroyed.
	 */
	public void release() {
		page_ = null;
		if (document != null) {
			document.release();
			document = null;
		}
	}
	
	
	public void setName(String name) {
		page_.setTitle(name);
	}
	
	/**
	 * Shows an info alert with the localized tip title and no callback, directly on the calling
	 * thread. Several callers wrap it in a runnable posted to AppUtils.handler.
	 */
	public void win_alert(android.content.Context context, String msg) {
		AlertType alertType = AlertType.ALERT_INFO;
		String title = ThemeManager.localizeText("exmobi_res_msg_tip", context);

		AppUtils.showAlert(alertType, title, msg, "", null, 0, context);
	}
}
