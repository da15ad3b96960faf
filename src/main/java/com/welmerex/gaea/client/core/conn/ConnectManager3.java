/*
 * Queues HTTP requests built from page and script events, starts them one at a time, and routes
 * script-level responses back to JavaScript callbacks. One shared instance, created by
 * getInstance, owns an Apache HttpClient, the request queue, a worker thread and a list of pending
 * script calls. The send methods turn script values into RequestEvent objects and hand them to
 * handler 2 of EventDispatcher, while enqueue and enqueueFormRequest turn RequestEvent objects
 * into HttpRequestInfo queue entries. dispatch hands the first unstarted entry either to its own
 * download thread or to the worker thread. When a response arrives, the handle*Response methods
 * find the pending call by its sequence number, fill in status and body, call the page's success
 * or fail function and drop the entry.
 */
package com.welmerex.gaea.client.core.conn;

import android.content.Context;
import android.net.Uri;
import android.os.Message;

import com.welmerex.gaea.client.appmgr.HttpRequestInfo;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.http.HttpConnection;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.BaseEvent;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.RequestEvent;
import com.welmerex.gaea.client.core.event.ToggleMessage;
import com.welmerex.gaea.client.core.event.ViewAction;
import com.welmerex.gaea.client.core.event.WebRequestMessage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.AjaxValueInfo;
import com.welmerex.gaea.client.html.js.DirectFormSubmitInfo;
import com.welmerex.gaea.client.html.js.JSDirectAjaxValue;
import com.welmerex.gaea.client.html.js.JSDirectDownloadValue;
import com.welmerex.gaea.client.html.js.JSDirectFormSubmitValue;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.view.LoadingView;
import com.welmerex.gaea.client.html.view.ViewElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.xloc.locate.Log2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class ConnectManager3
{	
	/**
	 * Temp upload file names cycle through suffixes 0 to 100 (see buildUploadEntity), so at most
	 * 101 distinct names exist and later uploads reuse them.
	 */
	private final static int MAX_FILE_COUNTER = 100; 
	/**
	 * Overwritten by every getInstance call, so it holds the mode of the latest caller and is
	 * shared by all code here: enqueue orders the queue only in mode 2, while dispatchToUi and the
	 * connection cancel in markCancelled act only in mode 3.
	 */
	public static int connMode;
	
	private static int fileCounter = 0;
	/**
	 * Shared by every client this class builds; the static block below sets a 15000 ms connect
	 * timeout, and the constructor sets HTTP/1.1 on the same object.
	 */
	public  static HttpParams httpParams = new BasicHttpParams();;
	/**
	 * While true, dispatch still drops finished requests but starts none; markCancelled clears it.
	 */
	public static boolean paused = false;
	public static ConnectManager3 instance=null;
	/**
	 * OS_VESION and PHONE_MODEL are placeholders that addDefaultHeaders replaces with device
	 * values.
	 */
	public static String userAgent =  "Mozilla/5.0 (Linux; U; OS_VESION; zh-cn; PHONE_MODEL Build/GINGERBREAD) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
	static
	{
		HttpConnectionParams.setConnectionTimeout(httpParams, 15000); // 设置连接超时时间
	}
	
	/**
	 * Returns the single lazily created instance; requestMode replaces connMode even when the
	 * instance already exists.
	 */
	public static ConnectManager3 getInstance(int requestMode)
	{
		connMode=requestMode;
		if (instance==null) {
			instance=new ConnectManager3();
		}
		return instance;
	}
	/**
	 * Queue of HttpRequestInfo entries; additions and removals run under lock, and an entry counts
	 * as started once its connection is set.
	 */
	public ArrayList requests;
	
	public  MessageLooperThread workerThread;
	public ConnectManager2 handler;
	/**
	 * Zero-length array used only as a monitor for changes to requests.
	 */
	public Object[] lock=new Object[]{};
	public Context context;
	public DefaultHttpClient httpClient = null;
	/**
	 * RequestState entries for script calls awaiting a response, appended in send order and
	 * searched by type in findCallIndex.
	 */
	public ArrayList pendingCalls;

	
	public static ByteArrayEntity buildEntity(HttpRequestInfo reqInfo, Context ctx)
	{
		ByteArrayEntity entity = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (baos != null && baos.size() > 0)
		{
			entity = new ByteArrayEntity(baos.toByteArray());
			try
			{
				baos.close();
			}
			catch (IOException e)
			{
			}
		}

		return entity;
	}
	
	
	HttpRequestInfo request = null;
	
	/**
	 * Builds one client on a thread-safe connection manager with only the plain http scheme on
	 * port 80, then creates the queues and starts the worker thread.
	 */
	public ConnectManager3()
	{
			
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
	
		ThreadSafeClientConnManager tm = new ThreadSafeClientConnManager(
				httpParams, registry);
		// Set on the shared params object after the manager is built; the client below receives
		// the same object, so it still sees the version.
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

		httpClient = new DefaultHttpClient(tm, httpParams);
		// The cast fails unless EventDispatcher's handler 3 is a ConnectManager2; nextSerial
		// depends on it for session ids.
		handler = (ConnectManager2) EventDispatcher.getInstance().getHandler(3);
		if (requests == null){
			requests = new ArrayList();
		}
		// The worker started here receives the what=101 messages posted by dispatch.
		if (workerThread == null){
			workerThread = new MessageLooperThread(this);
			workerThread.start();
		}
		if( pendingCalls ==null){
			pendingCalls = new ArrayList();
		}

	}
	
	/**
	 * Inserts at index when it is zero or more, otherwise appends; an out-of-range index throws
	 * inside the lock, is logged, and the request is dropped.
	 */
	private void addRequest(HttpRequestInfo reqInfo, int index)
	{
		synchronized (lock)
		{
			try
			{
				if (index >= 0)
					requests.add(index, reqInfo);
				else
					requests.add(reqInfo);
			}
			catch (Exception e)
			{
				Log2.logInfo("ConnectManager setReqInfo(): " + e.getMessage());
			}
		}
	}


	/**
	 * 
	 * 描    述：通道，数据请求入口
	 * @param ctx
	 */
	public int dispatch(Context ctx)
	{	
		context = ctx;
		int index=0;
		// Removes finished entries from the end backwards so that removing index i does not shift
		// entries still to be visited.
		for (int i = requests.size()-1; i >= 0; i--)
		{		
			HttpRequestInfo reqInfo = (HttpRequestInfo) requests.get(i);
			if (reqInfo.isFinished())
			{
				synchronized (lock)
				{
					requests.remove(i);
				}
			}
		}
			
				
		if (!paused)
		{
	
				int size = requests.size();
				if (size > 0){
					// Starts at most one request per call: the first entry in queue order that has
					// no connection and is not finished; every path returns 0.
					for (index = 0; index < size; index++)
					{		
							
						HttpRequestInfo reqInfo = (HttpRequestInfo) requests.get(index);
						HttpConnection conn=new HttpConnection();
						if (reqInfo.connection == null && !reqInfo.isFinished())
						{	
							conn.setHttpClient(httpClient);
							conn.setSocketTimeout(reqInfo.timeoutSeconds);
							ByteArrayEntity entity = buildEntity(reqInfo, GaeaMain.getAppContext());
							
							conn.setRequestEntity(entity);	
							// Attaching the connection marks the entry as started, so later
							// dispatch calls pass over it.
							reqInfo.setConnection(conn);							
							// Commands 104 to 107 are the ajax, download, form submit and page GET
							// events built by the send methods; for 106 the multipart temp file
							// replaces the entity set above when one was built.
							if (reqInfo.command == 104 || reqInfo.command == 105 || reqInfo.command == 106 || reqInfo.command == 107)
							{
								//下载文件上传文件
								if (reqInfo.command == 106)
								{
									//构建文件上传请求实体
									FileEntity fileUploadEntity = buildUploadEntity(reqInfo);		
									if(fileUploadEntity != null)
										conn.setRequestEntity(fileUploadEntity);		
								}							
								//拼装http头
								reqInfo.fillHeaders();
								// When secure is false the request runs on its own download thread
								// and never reaches the worker thread; enqueue copies secure from
								// the event's showProcess flag.
								if(!reqInfo.secure){																		
									reqInfo.startDownloadThread(ctx);									
									return 0;
								}								
							}
							
							
							// Recreates and starts the worker if it is gone, then posts the
							// request as message 101; both branches post the same message.
							if (workerThread == null){
								workerThread = new MessageLooperThread(this);							
								workerThread.start();								
								Message msg=new Message();
								msg.what=101;
								msg.obj=reqInfo;
								workerThread.post(msg);
							}
							else
							{		
									Message msg=new Message();
									msg.what=101;
									msg.obj=reqInfo;
									workerThread.post(msg);			
							}	
							return 0;
						}
						
					}
					
				}
					
		}
				
		return 0;
	}

	/**
	 * Same backward sweep as the start of dispatch, without starting anything.
	 */
	public void removeFinished(){
		int size = requests.size();
		for (int i = size - 1; i >= 0; i--)
		{
			HttpRequestInfo reqInfo = (HttpRequestInfo) requests.get(i);
			if (reqInfo.isFinished())
			{
				synchronized (lock)
				{
					requests.remove(i);
				}
			}
		}
	}

	/**
	 * Fills only headers whose current value is empty, so values already supplied by the page win;
	 * params.get must return a non-null string for absent names, since its length is read
	 * directly.
	 */
	public void addDefaultHeaders(HeaderMap params){
		
		if (params.get("Accept").length()<=0) {
			params.put("Accept", "*/*");
		}
		if (params.get("Accept-Language").length()<=0) {
			params.put("Accept-Language", "zh-cn");
		}
		if (params.get("Accept-Encoding").length()<=0) {
			params.put("Accept-Encoding", "gzip");
		}
		if (params.get("Accept-Charset").length()<=0) {
			params.put("Accept-Charset", "utf-8");
		}
		if (params.get("User-Agent").length()<=0) {
			// Example: osName "Android", osVersion "2.3" and phoneModel "X1" give "(Linux; U;
			// Android2.3; zh-cn; X1 Build/GINGERBREAD)"; name and version are joined with no
			// space.
			params.put("User-Agent", userAgent.replace("OS_VESION", 
			GlobalConfig.getInstance().osName+GlobalConfig.getInstance().osVersion).replace(
					"PHONE_MODEL", GlobalConfig.getInstance().phoneModel));
			
		}
		if (params.get("Connection").length()<=0) {
			params.put("Connection", "Keep-Alive");
		}
		
	}
	
	/**
	 * Matches webMsg.type against pending script calls; an entry not created by sendAjax is still
	 * removed, but no script function runs.
	 */
	public void handleAjaxResponse(WebRequestMessage webMsg, Context ctx)
	{
		int index = findCallIndex(webMsg.type);
		if (index >= 0)
		{
			RequestState rs = (RequestState)pendingCalls.get(index);
			JSDirectAjaxValue ajaxValue = rs.ajaxValue;
			if(ajaxValue != null)
			{
				AjaxValueInfo ajaxValueInfo = rs.ajaxValueInfo;
				// endPos carries the HTTP status here; only exactly 200 counts as success, so any
				// other code, including other 2xx values, takes the fail branch.
				ajaxValueInfo.mStatus = webMsg.endPos;
				try
				{
					ajaxValueInfo.mResponseText = webMsg.body;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				JScript js = ajaxValueInfo.mPage.script;
				if (js != null)
				{
					if(ajaxValueInfo.mStatus == 200)
					{
						if( ajaxValueInfo.mDirectSuccessFunction!= null && ajaxValueInfo.mDirectSuccessFunction.length() > 0)
						{
							js.callJSFunction(ajaxValueInfo.mDirectSuccessFunction, new Object[]{ajaxValue});
						}
					}
					else
					{
						if( ajaxValueInfo.mDirectFailFunction!= null && ajaxValueInfo.mDirectFailFunction.length() > 0)
						{
							// The fail function always sees a non-null response text, an empty
							// array when the server sent nothing.
							if(ajaxValueInfo.mResponseText == null || ajaxValueInfo.mResponseText.length <= 0)
							{
								ajaxValueInfo.mResponseText = "".getBytes();
							}
							js.callJSFunction(ajaxValueInfo.mDirectFailFunction, new Object[]{ajaxValue});
						}
					}
				}				
			}
			// Removed whether or not a callback ran, so a second response with the same type finds
			// nothing.
			pendingCalls.remove(index);
		}		
	}
	
	/**
	 * Acts only in connection mode 3: posts a ShowTask to AppUtils.handler for commands 104 and
	 * 106, and for 105 binds the loading view to the request before posting a HideTask.
	 */
	public void dispatchToUi(HttpRequestInfo reqInfo){
		if(connMode!=3) return;
		switch (reqInfo.command)
		{
		
		case 106:
		case 104:
			AppUtils.handler.post(new ShowTask(this, reqInfo));
		
			break;
		//文件下载
		case 105:
			PageStack stack =(PageStack) EventDispatcher.getInstance().getHandler(0);
			LoadingView lv=stack.loadingView;
			if(stack.displayMode != ViewAction.ShowNcView)
			{
				lv.silent = false;
			}
			
			lv.silent = true;
			// The loading view records this request's sessionId and the request is flagged as
			// listening before the hide task is posted.
			lv.serverRequestId = reqInfo.sessionId;
			reqInfo.listening = true;
			
			AppUtils.handler.post(new HideTask(this, reqInfo));
			break;
		default:
			break;
		}
	}
	
	
	
	
	/**
	 * Registers a pending RequestState keyed by a new sequence number before anything else, then
	 * builds a command-104 event; a null value does nothing.
	 */
	public void sendAjax(JSDirectAjaxValue value)
	{
		if(value != null)
		{
			RequestState rs = new RequestState(this);
			rs.ajaxValueInfo = value.ajaxInfo;
			rs.ajaxValue = value;
			rs.type = AppUtils.nextSequence();
			pendingCalls.add(rs);
			
			HtmlPage page = rs.ajaxValueInfo.mPage;
			String pageTag = page.appId;
			RequestEvent request = new RequestEvent(pageTag, 104);
			// appid and method travel in headers, which enqueue stores as params, while the page's
			// own request headers and the defaults go in extras, stored as extraHeaders.
			request.headers.add("appid", pageTag);
			String method;
			// Only a case-insensitive "post" yields POST; any other method string becomes GET.
			if ("post".equalsIgnoreCase(rs.ajaxValueInfo.mMethod))
				method = "POST";
			else
				method = "GET";
			
			request.headers.add("method", method);
			
			Set<String> headers = rs.ajaxValueInfo.mRequestHeader.keySet();
			for(String name : headers)
			{
				String value2 = (String) rs.ajaxValueInfo.mRequestHeader.get(name);
				request.extras.add(name, value2);
			}
			//添加默认的http头
			addDefaultHeaders(request.extras);
			// The form content type is added only for POST and only when the page set no
			// "Content-type" value.
			if(request.extras.get("Content-type").length() <= 0 && rs.ajaxValueInfo.mMethod.equalsIgnoreCase("POST"))
				request.extras.put("Content-type", "application/x-www-form-urlencoded; charset=utf-8");
			String abUrl = AppUtils.resolveUrl(rs.ajaxValueInfo.mUrl);		
			// An unresolvable URL ends the call here: the fail function gets the error text as
			// response body if it has none, and no event is sent.
			if(abUrl == null || abUrl.length() <= 0)
			{
				if(value.ajaxInfo.mDirectFailFunction!= null && value.ajaxInfo.mDirectFailFunction.length() > 0)
				{
					if(value.ajaxInfo.mResponseText == null || value.ajaxInfo.mResponseText.length <= 0)
					{
						value.ajaxInfo.mResponseText = AppUtils.getErrorText().getBytes();
					}					
					value.ajaxInfo.mPage.script.callJSFunction(value.ajaxInfo.mDirectFailFunction, new Object[]{value});
				}
				return;
			}
			request.sourceUrl = abUrl;
			request.pageUrl =  page.appId;
			// The pending entry's sequence number goes out as requestId; findCallIndex later
			// compares webMsg.type with the same number.
			request.requestId = rs.type;	
			request.timeoutSeconds = rs.ajaxValueInfo.timeout_;
			// Data is sent as bytes in the platform default charset.
			if(rs.ajaxValueInfo != null && rs.ajaxValueInfo.mData != null)
			request.data = rs.ajaxValueInfo.mData.getBytes();
			request.showProcess = rs.ajaxValueInfo.isShowProcess;
			EventDispatcher.getInstance().getHandler(2).aSend(3, request, page.hostContext);
			
		}
	}
	
	/**
	 * Same steps as sendAjax with command 105, but the pending entry keeps the download value and
	 * no timeout is copied from the script's settings.
	 */
	public void sendDownload(JSDirectDownloadValue value)
	{
		if(value != null)
		{
			RequestState rs = new RequestState(this);
			rs.ajaxValueInfo = value.ajaxInfo;
			rs.downloadValue = value;
			rs.type = AppUtils.nextSequence();
			pendingCalls.add(rs);
			
			HtmlPage page = rs.ajaxValueInfo.mPage;
			String pageTag = page.appId;
			RequestEvent request = new RequestEvent(pageTag, 105);

			request.headers.add("appid", pageTag);
			String method;
			if ("post".equalsIgnoreCase(rs.ajaxValueInfo.mMethod))
				method = "POST";
			else
				method = "GET";
			request.headers.add("method", method);
			
			Set<String> headers = rs.ajaxValueInfo.mRequestHeader.keySet();
			for(String name : headers)
			{
				String value2 = (String) rs.ajaxValueInfo.mRequestHeader.get(name);
				request.extras.add(name, value2);
			}
			addDefaultHeaders(request.extras);
			if(request.extras.get("Content-type").length() <= 0 && rs.ajaxValueInfo.mMethod.equalsIgnoreCase("POST"))
				request.extras.put("Content-type", "application/x-www-form-urlencoded; charset=utf-8");
			String abUrl = AppUtils.resolveUrl(rs.ajaxValueInfo.mUrl);		
			if(abUrl == null || abUrl.length() <= 0)
			{
				if(value.ajaxInfo.mDirectFailFunction!= null && value.ajaxInfo.mDirectFailFunction.length() > 0)
				{
					if(value.ajaxInfo.mResponseText == null || value.ajaxInfo.mResponseText.length <= 0)
					{
						value.ajaxInfo.mResponseText = AppUtils.getErrorText().getBytes();
					}	
					value.ajaxInfo.mPage.script.callJSFunction(value.ajaxInfo.mDirectFailFunction, new Object[]{value});
				}
				return;
			}
			request.sourceUrl = abUrl;
			request.pageUrl =  page.appId;
			request.requestId = rs.type;
			if(rs.ajaxValueInfo != null && rs.ajaxValueInfo.mData != null)
			request.data = rs.ajaxValueInfo.mData.getBytes();
			request.showProcess = rs.ajaxValueInfo.isShowProcess;
			EventDispatcher.getInstance().getHandler(2).aSend(3, request, page.hostContext);
			
		}
	}

	/**
	 * 
	 * 描    述：文件上传发送
	 * @param value
	 */
	public void sendFormSubmit(JSDirectFormSubmitValue value) 
	{
		// Builds a command-106 event; unlike sendAjax, the Content-type is always set below,
		// overriding any page value.
		if(value != null)
		{
			RequestState rs = new RequestState(this);
			rs.ajaxValueInfo = value.ajaxInfo;
			rs.formSubmitValue = value;
			rs.type = AppUtils.nextSequence();
			pendingCalls.add(rs);
			
			HtmlPage page = rs.ajaxValueInfo.mPage;
			String pageTag = page.appId;
			RequestEvent request = new RequestEvent(pageTag, 106);

			request.headers.add("appid", pageTag);
			String method;
			if ("post".equalsIgnoreCase(rs.ajaxValueInfo.mMethod))
				method = "POST";
			else
				method = "GET";
			request.headers.add("method", method);
			
			Set<String> headers = rs.ajaxValueInfo.mRequestHeader.keySet();
			for(String name : headers)
			{
				String value2 = (String) rs.ajaxValueInfo.mRequestHeader.get(name);
				request.extras.add(name, value2);
			}
			addDefaultHeaders(request.extras);
			//设置上传文件的Content-Type地址位上传信息
			boolean isUploadFile = false;
			int fileLen =  value.ajaxInfo.directSubmitDatas_.size();
			String boundary = "";
			// The first part with type_ 1 decides multipart encoding and supplies the boundary.
			// Example: boundary "AaB03x" gives "multipart/form-data;boundary=AaB03x".
			for(int i=0; i < fileLen; i++ )
			{
				DirectFormSubmitInfo subInfo = (DirectFormSubmitInfo) value.ajaxInfo.directSubmitDatas_.get(i);
				if(subInfo.type_ == 1)
				{
					isUploadFile = true;
					boundary = subInfo.boundary_;
					break;
				}
			}
			
			if(isUploadFile)
			{
				StringBuffer boundaryInfo = new StringBuffer();
				boundaryInfo.append("multipart/form-data;boundary=").append(boundary);				
				request.extras.put("Content-type", boundaryInfo.toString());
			}
			else
			{
				request.extras.put("Content-type", "application/x-www-form-urlencoded; charset=utf-8");
			}
			
			String abUrl = AppUtils.resolveUrl(rs.ajaxValueInfo.mUrl);		
			if(abUrl == null || abUrl.length() <= 0)
			{
				if(value.ajaxInfo.mDirectFailFunction!= null && value.ajaxInfo.mDirectFailFunction.length() > 0)
				{
					if(value.ajaxInfo.mResponseText == null || value.ajaxInfo.mResponseText.length <= 0)
					{
						value.ajaxInfo.mResponseText = AppUtils.getErrorText().getBytes();
					}	
					value.ajaxInfo.mPage.script.callJSFunction(value.ajaxInfo.mDirectFailFunction, new Object[]{value});
				}
				return;
			}
			request.sourceUrl = abUrl;
			request.pageUrl =  page.appId;
			request.requestId = rs.type;
			// The part list is passed on so enqueueFormRequest can build the body from it.
			request.files = value.ajaxInfo.directSubmitDatas_;
			if(rs.ajaxValueInfo != null && rs.ajaxValueInfo.mData != null)
			request.data = rs.ajaxValueInfo.mData.getBytes();
			request.showProcess = rs.ajaxValueInfo.isShowProcess;
			EventDispatcher.getInstance().getHandler(2).aSend(3, request, page.hostContext);	
			
		}
	}
	 
	/**
	 * Builds a command-107 GET event for a page link; an empty url or one that does not resolve
	 * sends nothing and reports nothing.
	 */
	public void sendGetRequest(String url,
			ViewElement source, String ref, HtmlPage page)
	{			
		if (url == null || url.length()<=0) {
			return;
		}
		String pageTag = page.appId;
		RequestEvent request = new RequestEvent(pageTag, 107);
		request.headers.add("appid", pageTag);
		String method = "GET";
		request.headers.add("method", method);
		addDefaultHeaders(request.extras);

		
		String abUrl = AppUtils.resolveUrl(url);
		if(abUrl != null && abUrl.length() > 0)
		{
			request.view = source;
			request.referer = ref;
			request.sourceUrl= abUrl;	
			request.pageUrl = pageTag;
			request.page =  page;
			// The page sessionId travels as charset; enqueue stores it as adTag, the tag it uses
			// to group queued requests in mode 2.
			request.charset = page.sessionId;
			request.timeoutSeconds = 45;
			// With showProcess false, enqueue sets secure to false, so dispatch runs this request
			// on its own download thread.
			request.showProcess = false;						
			
			EventDispatcher.getInstance().getHandler(2).aSend(3, request, page.hostContext);
			
		}
	
	}
	
	/**
	 * 
	 * 描    述：界面调用接口，事件入队列
	 * @param baseEvent
	 * @return
	 */
	public boolean enqueue(BaseEvent baseEvent)
	{		
		// Copies the event into a new HttpRequestInfo with a fresh session id and places it in the
		// queue; in mode 2 placement depends on the adTag of queued entries, in other modes it is
		// appended. Returns false only when the mode-2 head check meets a null entry, tag or
		// charset.
		RequestEvent request=(RequestEvent)baseEvent;	
		
		boolean reSort = true;

		HttpRequestInfo reqInfo = new HttpRequestInfo();
	
		reqInfo.sessionId = nextSerial();
		reqInfo.serviceId = request.requestId;

		reqInfo.extraHeaders = request.extras;
		reqInfo.command = request.type;
		
		reqInfo.requestBody =request.data;

		reqInfo.params = request.headers;			
		reqInfo.appId = request.pageUrl;
		reqInfo.fileName = request.contentType;
		
		// A null charset leaves adTag null.
		reqInfo.adTag = request.charset != null ? new String(request.charset) : null;
					
		reqInfo.requestPayload = request.bodyBytes;
		
		reqInfo.requestType = connMode;
		reqInfo.secure = request.showProcess;
		reqInfo.localPath = request.urlText;
		reqInfo.notifyUi = request.enabled;
		reqInfo.scriptName = request.baseUrl;
	
		reqInfo.successCallback = request.successFunction;
		reqInfo.failCallback = request.failFunction;
		reqInfo.responseInfo = request.responseInfo;
		reqInfo.jsContext = request.page;
		reqInfo.sendType = request.sendType;
		reqInfo.appKey = request.sourceUrl;
		
		reqInfo.httpMethod = request.method;
		reqInfo.retryCount = request.statusCode;
		reqInfo.viewState = request.cacheEntry;
		reqInfo.callback = request.handler;
		reqInfo.jsonBody = request.jsonParams;
		reqInfo.showErrorTip = request.visible;
		reqInfo.timeoutSeconds = request.timeoutSeconds;
		
		reqInfo.formView = request.view;
		reqInfo.cacheName = request.referer;
		
		
		// Mode 2 keeps requests with the head's tag together at the front: a request with another
		// tag jumps ahead of the head, and one with the head's tag goes after the leading run of
		// that tag.
		if(connMode == 2)
		{
				
			if(requests.size() <= 0)
			{
				addRequest(reqInfo, -1);
				return true;
			}
			else
			{
				
				int idlePos = -1;
				HttpRequestInfo info = (HttpRequestInfo) requests.get(0);
				{
					// A null head, head tag or new charset puts the new request first and returns
					// false.
					if(info == null  || info.adTag == null || request.charset == null)
					{
						//插入到队列顶部
						addRequest(reqInfo, 0);
						return false;
					}
					if(info.adTag.equalsIgnoreCase(request.charset) == false)
					{
						//插入到队列顶部
						addRequest(reqInfo, 0);
						return reSort;
					}
				}
				

				// Example: tags [A, A, B] and charset "a" match the head, so the scan stops at
				// index 2 and gives [A, A, a, B]; charset "C" already gave [C, A, A, B] above. If
				// every tag matches, the request is appended.
				for(int i = 0; i < requests.size(); i++)
				{
					info = (HttpRequestInfo)requests.get(i);
					if(info.adTag == null || info.adTag.equalsIgnoreCase(request.charset) == false)
					{
						idlePos = i;
						break;
					}
				}
				if(idlePos != -1)
				{
					addRequest(reqInfo, idlePos);
					return true;
				}
				else
					addRequest(reqInfo,-1);
			}
		}			
		else
		{			
			addRequest(reqInfo,-1);
		}
		return reSort;
		
			
	}
	
	
	/**
	 * 
	 * 描    述：取消任务
	 * @param baseEvent
	 * @return
	 */
	public boolean markCancelled(BaseEvent baseEvent, Context ctx){
		// Every queued request whose sessionId equals the toggle value is flagged cancelled, and
		// the return value tells whether any matched; only in mode 3 is its connection cancelled,
		// it is marked finished and removed from the queue.
		ToggleMessage toggleMsg = (ToggleMessage) baseEvent;
		boolean bool_value = false;
		int int_value = toggleMsg.value;
		
		HttpRequestInfo reqInfo = null;

		ArrayList remainedReqs=new ArrayList();
		Iterator iterator=requests.iterator();
		while (iterator.hasNext()) {
			try{
				reqInfo = (HttpRequestInfo) iterator.next();
			} catch (Exception arg2) {
				arg2.printStackTrace();
				break;
			}
			if (reqInfo.sessionId == int_value) {
				bool_value = true;
				reqInfo.cancelled = true;
				switch (connMode) {
				case 3:
					if (reqInfo.connection != null)
					{					
						reqInfo.connection.cancel();
					}
	                reqInfo.setFinished(true);
	                remainedReqs.add(reqInfo);
	                break;
	            default:
	            	break;
				}
			}
		}
		
		try {
			// Size is checked before removal, so paused is cleared whenever the queue held
			// anything, even if nothing was removed; exceptions here are ignored.
			if (requests.size() > 0) {
				synchronized (lock) {			
					requests.removeAll(remainedReqs);
				}
				paused=false;
			}
		} catch (ConcurrentModificationException arg7) {
		} catch (Exception arg) {
		}
	
		return bool_value;
		
	}
	
	/**
     * 
     * 描    述：获取下一个序列号
     * @return
     */
	public int nextSerial()
	{
		// Session ids come from the ConnectManager2 handler looked up in the constructor.
		return handler.nextSequence();
	}
	
	/**
     * 
     * 描    述：获取请求在发送队列中的位置
     * @param type
     * @return
     */
	public int findCallIndex(int type)
	{
		// Searches from newest to oldest and returns the first entry whose type matches, or -1
		// when none does.
		int index = -1;
		for (int i = pendingCalls.size()-1; i >= 0; --i)
		{
			RequestState rs = (RequestState)pendingCalls.get(i);
			if (rs.type == type)
			{
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * 
	 * 描    述：构建上传文件组装体
	 * @param reqInfo
	 * @return
	 */
	public FileEntity buildUploadEntity(HttpRequestInfo reqInfo)
	{
		// Writes the whole multipart body for command 106 into a temp file and wraps it as a
		// FileEntity; returns null when the request has no pendingTasks. Each part's boundaryInfo_
		// must already be filled by enqueueFormRequest.
		FileEntity entity = null;
		FileOutputStream fileOut = null;
		if (reqInfo.pendingTasks != null && reqInfo.pendingTasks.size() > 0)
		{
			//创建存在发送数据的文件
			String tmpDataName = GlobalConfig.getFileRootPath()+"data/tmp/uploadfile" + fileCounter++;					
			// Post-increment, then wrap once past 100: when fileCounter is 100 the name ends in
			// 100 and the counter resets to 0, so names cycle through 0 to 100.
			if (fileCounter > MAX_FILE_COUNTER)
				fileCounter = 0;
			File tmpFile = FileUtil.createFile(tmpDataName);					
			try
			{			
				fileOut = new FileOutputStream(tmpFile);
				
				for (int i=0; i< reqInfo.pendingTasks.size(); i++)
				{
					// Each part opens with CRLF, then its prebuilt header, which ends in a blank
					// line, so the first part's header follows a leading CRLF.
					fileOut.write("\r\n".getBytes());
					//文件头
					fileOut.write(((DirectFormSubmitInfo) reqInfo.pendingTasks.get(i)).boundaryInfo_.toString().getBytes());
					// File parts copy the content found at the path in value_ in 1024-byte chunks;
					// if openInputStream returns null, the header is still written with no
					// content.
					if(((DirectFormSubmitInfo) reqInfo.pendingTasks.get(i)).type_ == 1)
					{
						//文件类型
						InputStream in = FileUtil.openInputStream(((DirectFormSubmitInfo) reqInfo.pendingTasks.get(i)).value_, GaeaMain.getAppContext());					
						
						if(null != in)
						{
							try
							{
								byte[] buf = null;
								buf = new byte[1024];
								int len;
								while((len=in.read(buf)) > 0)
								{								
									fileOut.write(buf, 0, len);																
								}
							}
							finally
							{
								in.close();
							}
						}									
					}
					else
					{
						
						// Text parts are written as UTF-8.
						fileOut.write(((DirectFormSubmitInfo) reqInfo.pendingTasks.get(i)).value_.getBytes("UTF-8"));		
					}		
					// After the last part, the closing delimiter uses that part's boundary_.
					// Example: boundary "X" gives "\r\n--X--\r\n".
					if(i == reqInfo.pendingTasks.size() -1)
					{
						//发送结尾文件
						String endBoundary = "\r\n--" + ((DirectFormSubmitInfo) reqInfo.pendingTasks.get(i)).boundary_ + "--\r\n";
						fileOut.write(endBoundary.getBytes());								
					}
				}					
			}
			catch (Exception e)
			{
				
			}	
			finally
			{
				if (fileOut != null)
				{
					try
					{
						fileOut.close();
					}
					catch (IOException e)
					{
					}
				}
			}
			
			// Any write error above is ignored, so the entity wraps whatever was written before
			// it.
			entity = new FileEntity(tmpFile, "multipart/form-data");											
		}
		
		return entity;
	}
	
	/**
	 * Same matching and callback rules as handleAjaxResponse, passing the form submit value to the
	 * script functions.
	 */
	public void handleFormResponse(WebRequestMessage webMsg, Context ctx)
	{
		int index = findCallIndex(webMsg.type);
		if (index >= 0)
		{
			RequestState rs = (RequestState)pendingCalls.get(index);
			JSDirectFormSubmitValue formSubmitValue = rs.formSubmitValue;
			if(formSubmitValue != null)
			{
				AjaxValueInfo ajaxValueInfo = rs.ajaxValueInfo;
				ajaxValueInfo.mStatus = webMsg.endPos;
				try
				{
					ajaxValueInfo.mResponseText = webMsg.body;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				JScript js = ajaxValueInfo.mPage.script;
				if (js != null)
				{
					if(ajaxValueInfo.mStatus == 200)
					{
						if( ajaxValueInfo.mDirectSuccessFunction!= null && ajaxValueInfo.mDirectSuccessFunction.length() > 0)
						{
							js.callJSFunction(ajaxValueInfo.mDirectSuccessFunction, new Object[]{formSubmitValue});
						}
					}
					else
					{
						if( ajaxValueInfo.mDirectFailFunction!= null && ajaxValueInfo.mDirectFailFunction.length() > 0)
						{
							if(ajaxValueInfo.mResponseText == null || ajaxValueInfo.mResponseText.length <= 0)
							{
								ajaxValueInfo.mResponseText = "".getBytes();
							}
							js.callJSFunction(ajaxValueInfo.mDirectFailFunction, new Object[]{formSubmitValue});
						}
					}
				}				
			}
			pendingCalls.remove(index);
		}		
	}
	
	/**
	 * 
	 * 描    述：文件上传入队列
	 * @param baseEvent
	 */
	public void enqueueFormRequest(BaseEvent baseEvent)
	{
		// Builds a queue entry for a form submit, always appended at the end regardless of mode.
		// If any part is a file, every part gets a multipart header in boundaryInfo_ and is added
		// to pendingTasks for buildUploadEntity; otherwise the parts become a URL-encoded body.
		RequestEvent request=(RequestEvent)baseEvent;
		
		HttpRequestInfo reqInfo = new HttpRequestInfo();
		
		reqInfo.sessionId = nextSerial();
		reqInfo.serviceId = request.requestId;
		reqInfo.extraHeaders = request.extras;
		reqInfo.command = request.type;
		reqInfo.resultType =request.posX;
		reqInfo.params = request.headers;
		reqInfo.secure = request.showProcess;
		reqInfo.notifyUi = request.enabled;
		reqInfo.scriptName = request.baseUrl;
		
		reqInfo.sendType = request.sendType;
		reqInfo.appKey = request.sourceUrl;
		reqInfo.requestType = connMode;		
		reqInfo.httpMethod = request.method;
		// viewState is fixed to ShowNcView instead of copied from the event.
		reqInfo.viewState =ViewAction.ShowNcView;
		reqInfo.showErrorTip = request.visible;		
		
		boolean isUploadFile = false;
		for(int i =0; i< request.files.size(); i++)
		{
			if(((DirectFormSubmitInfo) request.files.get(i)).type_ == 1)
			{
				isUploadFile = true;
				break;
			}
		}
		if(isUploadFile)
		{
			for (int i=0; i< request.files.size(); i++)
			{
				DirectFormSubmitInfo  fileInfo = (DirectFormSubmitInfo) request.files.get(i);
				// Example: a text part named "a" with boundary "X" gets
				// "--X\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\n"; headers are
				// appended to whatever boundaryInfo_ already holds.
				fileInfo.boundaryInfo_.append("--");
				fileInfo.boundaryInfo_.append(fileInfo.boundary_).append("\r\n");
				fileInfo.boundaryInfo_.append("Content-Disposition: form-data; name=\"").append(fileInfo.name_).append("\"");
				if(fileInfo.type_ == 1)
				{
					// The filename attribute is value_ as given, the same string buildUploadEntity
					// opens as the file, and Content-Type comes from its MIME type.
					fileInfo.boundaryInfo_.append(";filename=\"").append(fileInfo.value_).append("\"\r\n");
					fileInfo.boundaryInfo_.append("Content-Type:").append(AppUtils.getMimeType(fileInfo.value_));					
				}
				fileInfo.boundaryInfo_.append("\r\n\r\n");
				
				reqInfo.pendingTasks.add(fileInfo);
			}
		}
		else
		{
			StringBuffer formInfo = new StringBuffer();
			for (int i=0; i< request.files.size(); i++)
			{
				DirectFormSubmitInfo formInfo2 = (DirectFormSubmitInfo) request.files.get(i);
				// Names and values are percent-encoded as UTF-8 before being joined, so an '&' or
				// '=' inside a value stays part of that value.
				formInfo.append(Uri.encode(formInfo2.name_)).append("=").append(Uri.encode(formInfo2.value_));
				// Example: parts q="a b" and n="1" give "q=a%20b&n=1"; the separator is left out
				// after the last pair.
				if(i != request.files.size()-1)
					formInfo.append("&");
			}
			
			// With no parts the body stays unset.
			if(formInfo.length() > 0)
			{
				try
				{
					reqInfo.requestBody = formInfo.toString().getBytes("UTF-8");
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
		}	
				
		synchronized(lock)
		{
			try
			{		
				requests.add(reqInfo);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}			
		}
	}
	
	/**
	 * Same matching and callback rules as handleAjaxResponse; on status 200 it also copies the
	 * received file, whose path arrives in webMsg.requestUrl, to its final place.
	 */
	public void handleDownloadResponse(WebRequestMessage webMsg, Context ctx)
	{
		int index = findCallIndex(webMsg.type);
		if (index >= 0)
		{
			RequestState rs = (RequestState)pendingCalls.get(index);
			JSDirectDownloadValue directDownloadvalue = rs.downloadValue;
			if(directDownloadvalue != null)
			{
				AjaxValueInfo ajaxValueInfo = rs.ajaxValueInfo;
				ajaxValueInfo.mStatus = webMsg.endPos;
				if(	ajaxValueInfo.mStatus == 200)
				{
					// A path set by the script wins: the file is copied there only if the source
					// exists.
					if(ajaxValueInfo.mDirectDownloadPath.length() > 0)
					{
						String filename = ajaxValueInfo.mDirectDownloadPath;
						File sourceFile = new File(webMsg.requestUrl);
						if(sourceFile.exists())
						{
							FileUtil.copyFile(webMsg.requestUrl, filename);
							webMsg.requestUrl = filename;
						}						
					}
					else
					{
						// The Content-Disposition header must be present, since its value is
						// searched directly. Example: "attachment; filename=report%20v1.pdf" gives
						// "report v1.pdf" after decoding, then sanitizeFileName.
						String dpsInfo = webMsg.params.get("Content-Disposition");
						int pod = dpsInfo.indexOf("filename=");
						String filename= "";
						if(pod >= 0)
						{
							filename = dpsInfo.substring(pod + "filename=".length());
							filename.trim();
							filename = AppUtils.sanitizeFileName(Uri.decode(filename.toString()));
							filename.trim();
						}
						// Without a name from the header, the URL supplies one, with any
						// "filename=" prefix cut off.
						if(filename.length() <= 0)
						{
							filename = AppUtils.getFileNameFromUrl(ajaxValueInfo.mUrl);
							pod = filename.indexOf("filename=");
							if(pod >= 0)
							{
								filename = filename.substring(pod + "filename=".length());
							}
						}
						StringBuffer downloadPath = new StringBuffer();
						// The copy goes under the data/download directory built by joinPath.
						downloadPath.append(AppUtils.joinPath("data", "download"));
						downloadPath.append("/").append(filename);
						File file = new File(webMsg.requestUrl);
						if(file.exists())
						{	
							FileUtil.copyFile(webMsg.requestUrl, downloadPath.toString());
							webMsg.requestUrl = downloadPath.toString();
						}										
					}
				}
				// The path is stored whatever the status, so a call that failed still gets its
				// requestUrl in mDirectDownloadPath.
				if(webMsg.requestUrl != null && webMsg.requestUrl.length() > 0)
				{
					ajaxValueInfo.mDirectDownloadPath = webMsg.requestUrl;
				}
				try
				{
					ajaxValueInfo.mResponseText = webMsg.body;
				}
				catch (Exception e)
				{
					e.printStackTrace();					
				}

				JScript js = ajaxValueInfo.mPage.script;
				if (js != null)
				{
					if(ajaxValueInfo.mStatus == 200)
					{
						if( ajaxValueInfo.mDirectSuccessFunction!= null && ajaxValueInfo.mDirectSuccessFunction.length() > 0)
						{
							js.callJSFunction(ajaxValueInfo.mDirectSuccessFunction, new Object[]{directDownloadvalue});
						}
					}
					else
					{
						if( ajaxValueInfo.mDirectFailFunction!= null && ajaxValueInfo.mDirectFailFunction.length() > 0)
						{
							if(ajaxValueInfo.mResponseText == null || ajaxValueInfo.mResponseText.length <= 0)
							{
								ajaxValueInfo.mResponseText = "".getBytes();
							}
							js.callJSFunction(ajaxValueInfo.mDirectFailFunction, new Object[]{directDownloadvalue});
						}
					}
				}				
			}
			pendingCalls.remove(index);
		}	
	}
}
