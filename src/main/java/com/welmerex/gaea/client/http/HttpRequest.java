/*
 * Sends one HTTP POST for a request descriptor and turns the outcome into numeric result codes and
 * app events. execute picks the server URL from the command and adjusts the Cookie header. It then
 * calls sendRequest, which sets up HTTPS or proxy routing and sends the post. readResponse
 * captures the entity, status and headers and updates shared GlobalConfig state: cookie, license,
 * features and pinLocked. Failures go through notifyError, and executeRequest routes the call
 * through executeWithCallback or executeQuietly, which dispatch a PageIndexMessage. reset must run
 * first so that headers exists, and a client must be supplied by setHttpClient or checkConnection
 * before sending.
 */
package com.welmerex.gaea.client.http;

import android.content.Context;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.core.data.DataModule;
import com.welmerex.gaea.client.core.event.DataMessage;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.IdMessage;
import com.welmerex.gaea.client.core.event.PageIndexMessage;
import com.welmerex.gaea.client.core.event.StorageMessage;
import com.welmerex.gaea.client.core.event.StreamMessage;
import com.welmerex.gaea.client.core.event.WebRequestMessage;
import com.welmerex.gaea.client.core.conn.ConnectManager2;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.xloc.locate.Log2;
import com.welmerex.gaea.client.image.RsaCrypto;
import com.welmerex.gaea.client.appmgr.HttpRequestInfo;
import com.welmerex.gaea.client.appmgr.TrustAllSslSocketFactory;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSFormResponse;
import com.welmerex.gaea.client.html.view.DefaultImageHolder;
import com.welmerex.xpush.core.AppContextHolder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpRequest {
	/**
	 * Static, so a value from setSocketTimeout is shared by all instances; it is also written onto
	 * the current client's parameters at that moment.
	 */
	private static int socketTimeout = 45000;
	
	/**
	 * Used by sendRequest, setSocketTimeout and cancel; stays null until setHttpClient or
	 * checkConnection supplies one, and sendRequest fails without it.
	 */
	protected DefaultHttpClient httpClient = null;
	/**
	 * Rebuilt by every sendRequest call; cancel aborts it and sets it back to null.
	 */
	protected HttpPost httpPost = null;
	protected HttpGet httpGet = null;
	
	/**
	 * Filled by readResponse with lower-cased names, so lookups must use lower-case keys such as
	 * content-type.
	 */
	private HeaderMap responseHeaders;
	public HttpRequestInfo requestData;
	
	/**
	 * Set by cancel and read by execute, readResponse, checkConnection, executeQuietly and
	 * notifyError; nothing in this class clears it, so a cancelled instance keeps reporting 17.
	 */
	public boolean cancelled;
	/**
	 * Holds the HTTP status from readResponse, or a code written through setStatusCode by execute
	 * when headers are rejected or reading fails.
	 */
	int statusCode;
	
	/**
	 * Set to -1 by reset; copied into each PageIndexMessage sent by executeWithCallback and
	 * executeQuietly.
	 */
	private int taskId;
	
	/**
	 * Created by reset; putHeader, execute and sendRequest throw a NullPointerException if reset
	 * has not run yet.
	 */
	private HashMap headers;
	/**
	 * execute clears this after sendRequest returns normally, so an entity is posted once; if
	 * sendRequest throws, it stays set.
	 */
	private HttpEntity requestEntity;
	public byte[] buffer = new byte[0];
	private HttpEntity responseEntity = null;
	public InputStream inputStream = null;
	/**
	 * -1 after reset; otherwise the entity length cast to int, which is negative when the reply
	 * gives no length.
	 */
	public int contentLength;
	
	private String method;
	/**
	 * Shared by every client that checkConnection creates.
	 */
	public static HttpParams httpParams = new BasicHttpParams();
    private HttpResponse response;
    private static TrustAllSslSocketFactory sslSocketFactory = null;

	static {
		// 15000 ms is the connect timeout for clients built from these shared params.
		HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
	}
	
	public HttpRequest() {
	}

	/**
	 * Returns 200 on success, 0 when skipNext was set, and 17 when cancelled. Timeouts give 10,
	 * and a missing response or most exceptions give 23. A failed read gives 15 or 17, and a
	 * rejection by checkResponseHeaders gives that code. Command 12 gives 100 when its HTTP status
	 * is not 200. Each exception path and the missing-response path mark requestData finished,
	 * call notifyError, and hide the loading view when it is active.
	 */
	public int execute(Context aContext) {
		int retVal = 0;

		try {
			// skipNext turns exactly one call into a no-op: the flag is cleared and 0 returned
			// without sending.
			if (this.requestData.skipNext) {
				this.requestData.skipNext = false;
				return 0;
			}

			String host = GlobalConfig.getInstance().getServerUrl(this.requestData.command);
			// Command 15 does not use the command's server URL; it posts to the file preview URL.
			if (this.requestData.command == 15) {
				host = GlobalConfig.getInstance().getFilePreviewUrl();
			} else {
				
				// An EXITCLIENT request clears the saved pages and debug mode settings before it
				// is sent.
				if (headers.get("cmd") != null && ((String)headers.get("cmd")).equalsIgnoreCase("EXITCLIENT")) {  
					GlobalConfig.getSetting().pages = "";
					GlobalConfig.getSetting().debugMode = "";
				}
			}
			
			int cmd = this.requestData.command;
			// The stored cookie is added first and then removed for commands 10, 4, 12, 5 and 22
			// when hostName is on and reuseCookie is off; readResponse uses the same test to
			// ignore those replies' Set-Cookie.
			if (GlobalConfig.getInstance().cookie != null && GlobalConfig.getInstance().cookie.length() > 0) {
				headers.put("Cookie", GlobalConfig.getInstance().cookie);
			}
			if (GlobalConfig.getSetting().hostName &&  !GlobalConfig.getInstance().reuseCookie &&
					(10 == cmd ||
					4 == cmd ||
					12 == cmd || 
					5 == cmd ||
					22 == cmd)) {
				headers.remove("Cookie");
			}
			// A thrown exception skips the clearing of requestEntity and goes to the catch blocks
			// below.
			sendRequest(method, host, headers, requestEntity, true);
			requestEntity = null;

			// A cancel during sending overrides any response that arrived.
			if (cancelled) {
				retVal = 17;
			} else {
				
				// response is null here when sendRequest could not register the HTTPS scheme or
				// swallowed an InterruptedIOException; both cases report error 11 and return 23.
				if (response == null) {
				
					requestData.setFinished(true);
					notifyError(11, aContext);
					if (requestData.viewActive) {
						requestData.hideLoading();
					}
					retVal = 23;
				} else {
					int ret = readResponse();
					
					if (ret == 200) {

						// A 200 from readResponse only means the reply was read;
						// checkResponseHeaders can still reject it, and its code then becomes both
						// statusCode and the result.
						ret = requestData.checkResponseHeaders();
						
						if (ret != 200) {
							setStatusCode(ret);
							retVal = ret;
						} else {
							
							requestData.onStreamHeaders(statusCode);
							// Command 12 completes on this thread, while every other command posts
							// StatusCallbackTask to the handler and returns 200 at once.
							if (cmd == 12) {
								requestData.onComplete(statusCode, aContext);
								retVal = 200;
								if (statusCode != 200) {
								
									// For command 12 a non-200 HTTP status still returns, as 100,
									// which executeWithCallback forwards as state 100.
									retVal = 100;
									return retVal;
								}
								
							} else {
								AppUtils.handler.post(new StatusCallbackTask(
										this, aContext));
								retVal = 200;
							}
						}
					} else if (ret == 9) {
						retVal = 9;
						setStatusCode(9);
					} else if (ret == 17) {
						retVal = 17;
						setStatusCode(17);
					} else {
						
						retVal = 15;
						setStatusCode(15);
					}
				}
			}

		} catch (ConnectTimeoutException e) {

			// Connect and socket timeouts both report error 10 and return 10; the other exception
			// clauses return 23.
			this.requestData.setFinished(true);
			notifyError(10, aContext);
			if (requestData.viewActive) {
				requestData.hideLoading();
			}
			retVal = 10;
		} catch (SocketTimeoutException e) {

			this.requestData.setFinished(true);
			notifyError(10, aContext);
			if (requestData.viewActive) {
				requestData.hideLoading();
			}
			retVal = 10;
		} catch (ClientProtocolException e) {
			this.requestData.setFinished(true);
			notifyError(11, aContext);
			if (requestData.viewActive) {
				requestData.hideLoading();
			}
			retVal = 23;
		} catch (InterruptedIOException e) {
			// SocketTimeoutException and ConnectTimeoutException extend InterruptedIOException, so
			// their clauses must stay above this one to keep error 10; this clause reports 16.
			this.requestData.setFinished(true);
			notifyError(16, aContext);
			if (requestData.viewActive) {
				requestData.hideLoading();
			}
			retVal = 23;
		} catch (SocketException e) {
			// A SocketException reports error 10 like a timeout but returns 23 rather than 10.
			this.requestData.setFinished(true);
			notifyError(10, aContext);
			if (requestData.viewActive) {
				requestData.hideLoading();
			}
			retVal = 23;
		} catch (IllegalStateException e) {
			this.requestData.setFinished(true);
			notifyError(11, aContext);
			if (requestData.viewActive) {
				requestData.hideLoading();
			}
			retVal = 23;
		} catch (Exception e) {
			// Catch-all for anything else; it reports error 11 and is the only clause that prints
			// the stack trace.
			this.requestData.setFinished(true);
			notifyError(11, aContext);
			if (requestData.viewActive) {
				requestData.hideLoading();
			}
			e.printStackTrace();
			retVal = 23;
		} finally {
		}
		return retVal;
	}

	/**
	 * Runs execute on the HttpRequest passed as arg0 and then dispatches one PageIndexMessage on
	 * channel 3 with its taskId, the session id as from, and the command as to. For a non-200
	 * result, state is set to the matching code, and any unlisted code becomes 19, so the 0 of a
	 * skipped request is reported as 19; for 200, state is left unset.
	 */
	public int executeWithCallback(Object arg0, Context aContext) {
		int retVal = 0;
		HttpRequest request = (HttpRequest) arg0;
		retVal = request.execute(aContext);

		if (retVal != 200) {
			PageIndexMessage aMsg = new PageIndexMessage(request.taskId);
			// 17 becomes state 17 only when the request is really cancelled; otherwise it falls
			// through to 19.
			if (retVal == 17 && request.cancelled) {
				aMsg.state = 17;
			} else if (retVal == 18) {
				aMsg.state = 18;
			} else if (retVal == 20) {
				aMsg.state = 20;
			} else if (retVal == 9) {
				aMsg.state = 9;
			} else if (retVal == 23){
				aMsg.state = 23;
			}else if (retVal == 100){
				aMsg.state = 100;
			}else {
				aMsg.state = 19;
			}
			aMsg.from = request.requestData.sessionId;
			aMsg.to = requestData.command;
			
			EventDispatcher.getInstance().dispatch(3, aMsg, aContext); // error
		}
		if(retVal == 200){
			PageIndexMessage aMsg = new PageIndexMessage(request.taskId);
			aMsg.to = request.requestData.command;
			aMsg.from = request.requestData.sessionId;
				
			EventDispatcher.getInstance().dispatch(3, aMsg, aContext);
		}
		return retVal;
	}

	private boolean handleLocalConfig(Context aContext) {

		boolean retVal = false;
		if (this.requestData.command == 12
				&& this.requestData.queryLatest) {
			AppConfig aConfig = AppUtils.loadAppConfig(
					AppUtils.getAppFilePath(this.requestData.appId, "config.xml"), aContext);

			if (aConfig != null && aConfig.homepage.startsWith("http://")) {
				if (aConfig.sourceDir.length() > 0
						&& aConfig.sourceDir.startsWith("res:")) {
					// substring(4) drops the res: prefix, so res:www/start.txt resolves the app
					// path www/start.txt.
					String aPath = AppUtils.resolveUrl(this.requestData.appId,
							aConfig.sourceDir.substring(4), "", null);
					StreamMessage sMsg = new StreamMessage();
					sMsg.done = true;
					sMsg.text = this.requestData.appId;

					StringBuffer sb = new StringBuffer();
					FileUtil.readText(aPath, sb);
					sMsg.name = sb.toString();

					MessageSendTask aTask = new MessageSendTask(this, sMsg,
							aContext);
					AppUtils.handler.post(aTask);
				} else {
					retVal = true;
				}
			}
		}

		return retVal;
	}

	private boolean isCancelled() {
		return this.cancelled;
	}

	/**
	 * Returns 17 once cancelled; otherwise it creates a client from the shared httpParams if none
	 * is set and returns 200.
	 */
	public int checkConnection() {
		int retVal = 0;
		if (cancelled) {
			retVal = 17;
		} else {
			if (httpClient == null) {
				httpClient = new DefaultHttpClient(httpParams);
			}

			retVal = 200;
		}
		return retVal;
	}

	/**
	 * Posts to url with every entry of the headers field as a header and stores the reply in
	 * response. It returns 0 for HTTP 200 and the status code otherwise. It returns -1 when the
	 * HTTPS scheme cannot be registered and -2 after a swallowed InterruptedIOException; other
	 * failures are rethrown for execute to map.
	 */
	public int sendRequest(String method, String url, HashMap params,
			HttpEntity entity, boolean networkMode) throws IOException {
		int retVal = 0;
		
		// Cleared first so that an early return or failure never leaves the previous reply for
		// readResponse.
		response = null;
		HttpHost target = null;
		HttpHost proxy = null;
		
		if (url.startsWith("https://")) {
			int port = GlobalConfig.getSetting().httpsPort;
			try {
				SchemeRegistry registry = httpClient.getConnectionManager().getSchemeRegistry();
				// The https scheme is registered on the client's registry with the configured
				// httpsPort, replacing any earlier https entry.
				Scheme httpsScheme = new Scheme("https", SSLSocketFactory.getSocketFactory(), port);
				registry.register(httpsScheme);
			} catch (Exception e) {
				retVal = -1;
				return retVal;
			}
		} else {
			String p = GlobalConfig.getSetting().proxyAddress;
			int port = GlobalConfig.getSetting().proxyPort;
			boolean pMode = GlobalConfig.getSetting().useProxy;
			String userAgent = GlobalConfig.getInstance().phoneModel;
		
			// mtProxy is false only on the wap channel when the phone model contains MT810 or
			// equals OMS1_5, and then the configured proxy is skipped.
			boolean mtProxy = true;
			if ("wap".equals(GlobalConfig.channel) 
			  && ( (userAgent!=null&&userAgent.toUpperCase().contains("MT810")) || "OMS1_5".equalsIgnoreCase(userAgent)) ) {
				mtProxy = false;
			}
			
			if (pMode && mtProxy) { 
				proxy = new HttpHost(p, port, "http");
				target = new HttpHost(p, port, "http");
				// DEFAULT_PROXY stays on the client's params after this call; only cancel removes
				// it, so later requests on the same client keep this route.
				httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			} else if (GlobalConfig.channel != null && GlobalConfig.channel.length() > 0
					&& (GlobalConfig.channel.equalsIgnoreCase("3gwap") || GlobalConfig.channel.equalsIgnoreCase("uniwap")) ) {
				// On the 3gwap and uniwap channels, when the configured proxy is not used, traffic
				// goes through this fixed gateway, which also serves as the execute target.
				proxy = new HttpHost("10.0.0.172", 80, "http");
				target = new HttpHost("10.0.0.172", 80, "http");
				httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
		}
		
		httpPost = new HttpPost(url);
		
		// Renames url and filename headers to $url and $filename with encoded values before
		// headers are copied onto the post.
		encodeParams(headers);
		
		Iterator i = headers.entrySet().iterator();

		while (i.hasNext()) {
			// The raw map is read as String pairs; a key or value that is not a String fails here
			// with ClassCastException.
			Map.Entry<String, String> entry = (Map.Entry<String, String>) i.next();
			httpPost.addHeader(entry.getKey(), entry.getValue());
		}
		
		// While pinLocked is set, each post carries a fresh session-keepcookie token from
		// RsaCrypto.
		if (GlobalConfig.pinLocked) {
			httpPost.addHeader("session-keepcookie", RsaCrypto.encryptedTimestampToken());
		}
		
		// EXITCLIENT turns off pinLocked and encryption before the body is attached, so its body
		// is sent unwrapped, though the header added just above stays on.
		if ("EXITCLIENT".equals(requestData.params.get("cmd"))) {
			Log2.logInfo("退出客户端不加密了");
			GlobalConfig.pinLocked = false;
			requestData.encrypted = false;
		}
		// With pinLocked the body is wrapped in TransformingEntity; otherwise it is sent as given,
		// and a null entity leaves the post without a body.
		if (GlobalConfig.pinLocked && entity != null) {
			httpPost.setEntity(new TransformingEntity(entity));
		} else if (entity != null) {
			
			httpPost.setEntity(entity);
		}
		
		retVal = -2;
		try {
			
			// With no cookie store, the client neither keeps nor resends cookies, so cookies
			// travel only through the explicit Cookie header.
			httpClient.setCookieStore(null);
			if (target != null) {
				response = httpClient.execute(target, httpPost);
			} else {
				response = httpClient.execute(httpPost);
			}
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				retVal = response.getStatusLine().getStatusCode();
			} else {
				retVal = 0;
			}

		} catch (ClientProtocolException e) {

			throw e;
		} catch (SocketTimeoutException e) {
			throw e;
		} catch (ConnectTimeoutException e) {
			throw e;
		} catch (InterruptedIOException e) {
			
		} catch (Exception e) {
			throw e;
		} finally {

		}

		// After a swallowed InterruptedIOException, response is still null and -2 is returned;
		// execute reports that null response as error 11.
		return retVal;
	}

	/**
	 * Names are lower-cased, so a Content-Type header is found under content-type.
	 */
	public HeaderMap parseHeaders(HttpResponse response) {
		HeaderMap headers = new HeaderMap();
		Header[] hvals = response.getAllHeaders();
		int size = hvals.length;
		int i;
		for (i = 0; i < size; i++) {
			headers.put(hvals[i].getName().toLowerCase(), hvals[i].getValue());
		}
		return headers;
	}

	/**
	 * Needs httpClient set; the timeout becomes SO_TIMEOUT on this client only, while other
	 * clients keep their own parameters.
	 */
	public void setSocketTimeout(int timeout) {
		socketTimeout = timeout;
		httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT,
				socketTimeout);
	}

	/**
	 * Marks the request cancelled and closes the client's connections that are expired or idle for
	 * 10 seconds. It then removes the proxy route, aborts the running post and marks requestData
	 * finished. Any exception is printed and swallowed.
	 */
	public void cancel() {
		try {
			cancelled = true;
			if (httpClient != null) {

				httpClient.getConnectionManager().closeIdleConnections(10,
						TimeUnit.SECONDS);
				httpClient.getConnectionManager().closeExpiredConnections();
				httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
			}

			// The null and isAborted checks make a second cancel skip the abort.
			if (httpPost != null && httpPost.isAborted() == false) {
				httpPost.abort();
				httpPost = null;
			}
			if (this.requestData != null) {
				this.requestData.setFinished(true);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setStatusCode(int aCode) {
		statusCode = aCode;
	}

	/**
	 * Reports a failed request unless it was cancelled; error is the internal code, while code is
	 * 403 with no network and 404 with one. The branches are tried in order, so a descriptor
	 * matching several, such as pushMode with command 8, takes only the first.
	 */
	public void notifyError(int error, Context aContext) {

		if (!this.cancelled) {
			boolean status = AppUtils.isNetworkConnected(aContext);
			int code = 0;
			if (!status) {
				code = 403;
			} else {
				code = 404;
			}

			if (this.requestData.command == 8) {
				WebRequestMessage wMsg = new WebRequestMessage();
				wMsg.type = this.requestData.serviceId;
				wMsg.startPos = this.requestData.command;
				wMsg.data = this.requestData.requestPayload;
				// endPos carries the 403 or 404 code to ConnectManager2, and retryCount -1 asks
				// for no retry.
				wMsg.retryCount = -1;
				wMsg.endPos = code;
				wMsg.body = this.requestData.responseBytes;
				wMsg.message = this.requestData.appId;
				wMsg.index = this.requestData.sendType;

				ConnectManager2.getInstance().aSend(2, wMsg, aContext);
			} else if (this.requestData.pushMode) {
				DataMessage aData = new DataMessage();
				aData.view = this.requestData.formView;
				aData.page = this.requestData.jsContext;
				aData.name = this.requestData.adTag;
				// pushMode failures go out on channel 0 as a DataMessage whose data is null.
				aData.data = null;
				aData.appId = this.requestData.appId;
				EventDispatcher.getInstance().dispatch(0, aData, aContext);
			} 
			else if (this.requestData.command == 23) {

				WebRequestMessage aMessage = new WebRequestMessage();
				aMessage.type = this.requestData.serviceId;
				aMessage.startPos = this.requestData.command;
				aMessage.data = this.requestData.requestPayload;

				aMessage.hidden = this.requestData.silent;
				aMessage.message = this.requestData.appId;
				aMessage.resultType = this.requestData.resultType;
				aMessage.title = this.requestData.scriptName;

				aMessage.index = this.requestData.sendType;
				aMessage.state = this.requestData.retryCount;
				aMessage.moduleHandler = this.requestData.callback;
				aMessage.htmlNode = this.requestData.jsContext;
				aMessage.successCallback = this.requestData.successCallback;
				aMessage.errorCallback = this.requestData.failCallback;
				aMessage.jsResult = this.requestData.responseInfo;
				aMessage.tag = this.requestData.cacheName;
				aMessage.saved = this.requestData.useCache;
				aMessage.cookie = this.requestData.cookie;
				aMessage.ready = this.requestData.background;
				aMessage.retryCount = -1;// 不需要重试
				// Unlike the command 8 branch, endPos here is the fixed 7001 rather than the 403
				// or 404 code.
				aMessage.endPos = 7001;
				aMessage.body = this.requestData.responseBytes;

				int first = requestData.resultType;
				// The handler registered for channel 3 is cast to ConnectManager2, and resultType
				// is passed as the first argument.
				ConnectManager2 conn = (ConnectManager2) EventDispatcher.getInstance()
						.getHandler(3);
				conn.aSend(first, aMessage, aContext);

			} else if (this.requestData.cancelled || this.requestData.command == 3
					|| this.requestData.command == 14
					|| this.requestData.command == 12
					|| this.requestData.command == 10
					|| this.requestData.command == 25) {

				this.requestData.setFinished(true);
				// handleLocalConfig may serve a local res: page instead; the IdMessage carrying
				// error is dispatched only when it returns true.
				boolean result = handleLocalConfig(aContext);
				if (result) {
					IdMessage aCode = new IdMessage(error);
					aCode.label = this.requestData.appId;
					EventDispatcher.getInstance().dispatch(3, aCode, aContext);
				}
			} else if (this.requestData.command == 9&&this.requestData.operation==5) {
				if(this.requestData.failCallback!=null){
					HtmlPage page = this.requestData.jsContext;  
					// Falls back to the current page when the request has no JS context; the fail
					// callback receives one empty string.
					if(page == null) page = AppUtils.getCurrentPage(); 
					page.getScript().callJSFunction(this.requestData.failCallback, new Object[] {""});
				}else{
					// Without a fail callback, the error reaches the UI only when notifyUi is set.
					if (this.requestData.notifyUi) {
						IdMessage aCode = new IdMessage(error);
						aCode.label = this.requestData.appId;
						EventDispatcher.getInstance().dispatch(3, aCode, aContext);
					}	
				}

			} else if ((this.requestData.command == 7 ||
					this.requestData.command == 24) &&
					this.requestData.formResponse != null) {
				JSFormResponse resp = this.requestData.formResponse;
				// A form reply with a fail object or a non-empty fail string gets a default error
				// text if it has none, plus the 403 or 404 status. It then goes to the form's fail
				// function, or else its error function, or else FailureNotifyTask2.
				if (resp.getFail() != null 
						|| (resp.getFailStr()!=null 
						&& resp.getFailStr().length()>0 )) {
					if (resp.getResponseText() == null ||
							resp.getResponseText().length() <= 0) {
						resp.setResponseText(AppUtils.getErrorText());
					}
					resp.setStatus(code);
					DefaultImageHolder form = resp.getForm();
					if (form != null && resp.getFail() != null) {
						form.getPage().getScript().callJSFunction(form.getFailFunction(),
								new Object[] { resp });
					} else if (form != null && form.getErrorFunction() != null && form.getErrorFunction().length() > 0 ) {
						form.getPage().getScript().callJSFunction(form.getErrorFunction(), 
								new Object[] { resp });
					} else {
						AppUtils.handler.post(new FailureNotifyTask2(this, error,
								aContext));
					}
				} else {
					AppUtils.handler.post(new FailureNotifyTask2(this, error,
							aContext));
				}
			} else {
				// Every remaining command reports through FailureNotifyTask on the handler.
				FailureNotifyTask aTask = new FailureNotifyTask(this, error,
						aContext);
				AppUtils.handler.post(aTask);
			}
		}
	}

	public int executeRequest(Context aContext) {
		int retVal = 0;
		// Commands 9, 15, 26 and 27 go through executeQuietly, which always returns 0; all others
		// return execute's code through executeWithCallback.
		if(this.requestData.command == 9
		|| this.requestData.command == 15
		|| this.requestData.command == 26
		|| this.requestData.command == 27){
			retVal = executeQuietly(this,aContext);
		}else{
			retVal = executeWithCallback(this, aContext);
		}
		return retVal;
	}

	/**
	 * Does nothing when already cancelled and reports only failures, on channel 3 with the
	 * application context rather than aContext. Unlike executeWithCallback, either 17 or the
	 * cancelled flag gives state 17, and 0 or 100 become 19.
	 */
	public int executeQuietly(Object arg0,Context aContext) {
		HttpRequest request = (HttpRequest) arg0;
		 
		if (request.isCancelled() == false) {
			int ret = request.execute(aContext);
	
			if (ret != 200) {
				PageIndexMessage aMsg = new PageIndexMessage(request.taskId);
				if (ret == 17 || request.cancelled) {
					aMsg.state = 17;
				} else if (ret == 20) {
					aMsg.state = 20;
					aMsg.from = request.requestData.sessionId;
				} else if (ret == 23) {
					aMsg.state = 23;
				} else {
					aMsg.state = 19;
				}
				aMsg.from = request.requestData.sessionId;
				EventDispatcher.getInstance().dispatch(3, 
						aMsg,
						GaeaMain.getAppContext()); // error
			}
		}
		return 0;
	}

	public void setMethod(HttpMethod m) {
		// Any value other than GET, null included, is stored as post.
		if (m == HttpMethod.GET) {
			this.method = "get";
		} else {
			this.method = "post";
		}
	}

	public void parseUrlHost(String url) {
		int offset = 0;
		if (url.startsWith("https://")) {
		}

		int i = url.indexOf("://");
		if (i >= 4 && i <= 5) {
			offset = i + 3;

		}
		i = url.indexOf('/', offset);
		if (i < 0) {
			parseHostPort(url.substring(offset));
		} else {
			parseHostPort(url.substring(offset, i));
		}
	}

	private void parseHostPort(String tmp) {
		String host = null;
		String port = null;
		int i = tmp.indexOf(":");
		if (i >= 0) {
			host = tmp.substring(0, i);
			port = tmp.substring(i + 1);
		} else {
			host = tmp;
		}

	}

	/**
	 * Changes aParams in place and returns the same map. Because the original url and filename
	 * keys are removed, calling it again on the same map does not encode twice.
	 */
	private HashMap encodeParams(HashMap aParams) {
		String value = null;
		if (aParams.containsKey("url")) {
			value = AppUtils.encode((String) aParams.get("url"));
			aParams.remove("url");
			aParams.put("$url", value);
		}
		if (aParams.containsKey("filename")) {
			value = AppUtils.encode((String) aParams.get("filename"));
			aParams.remove("filename");
			aParams.put("$filename", value);
		}
		return aParams;
	}

	public void putHeader(String key, String value) {
		headers.put(key, value);
	}

	public void setEntity(HttpEntity entity) {
		requestEntity = entity;
	}

	public void setHttpClient(DefaultHttpClient client) {
		httpClient = client;
	}

	/**
	 * Must run before putHeader or execute: it creates fresh header maps and sets contentLength
	 * and taskId to -1, leaving cancelled, the client and requestData as they were.
	 */
	public void reset() {
		contentLength = -1;
		 
		headers = new HashMap();
		responseHeaders = new HeaderMap();
		taskId = -1;
	}

	public void setTaskId(int id) {
		this.taskId = id;
	}

	/**
	 * Returns 17 when cancelled, 15 when there is no response or reading the entity or headers
	 * throws, and 200 otherwise. On success, inputStream holds the open entity stream for the
	 * caller. Shared GlobalConfig state is also updated from the reply: cookie, license, log
	 * upload, features and pinLocked.
	 */
	public int readResponse() {
		int retVal = 0;

		if (cancelled) {
			retVal = 17;
		} else if (response == null) {
			retVal = 15;
		} else {
			responseEntity = response.getEntity();
			statusCode = response.getStatusLine().getStatusCode();

			responseHeaders = parseHeaders(response);
			retVal = 15;

			try {
				inputStream = responseEntity.getContent();
				contentLength = (int) responseEntity.getContentLength();

				StorageMessage sMsg = new StorageMessage();
				sMsg.version = AppUtils.parseContentType(responseHeaders
						.get("Content-Type".toLowerCase()));

				long currentDateandTime = System.currentTimeMillis();

				String cookie = responseHeaders.get("Set-Cookie".toLowerCase());
				
				// Same command test as in execute: these replies have their Set-Cookie blanked, so
				// the stored cookie is kept.
				if (GlobalConfig.getSetting().hostName &&  !GlobalConfig.getInstance().reuseCookie &&
						(10 == requestData.command ||
						4 == requestData.command ||
						12 == requestData.command || 
						5 == requestData.command ||
						22 == requestData.command)) {
					cookie = "";
				}
				
				// Replies to command 3 never change the cookie; others save it to GlobalConfig
				// and, when that keeps a value, to AppContextHolder with the current time.
				if(cookie != null && cookie.length()>0 && requestData.command != 3) {
					// Keeps only the cookie's name=value pair, dropping attributes:
					// "JSESSIONID=ab; Path=/" becomes "JSESSIONID=ab". A cookie with no ';' is
					// kept whole.
					int tmpIndex = cookie.indexOf(";");
					if (tmpIndex < 0) {
						tmpIndex = cookie.length();
					}
	                // A cookie starting with ';' gives index 0 and is ignored.
	                if (tmpIndex > 0) {
	                	GlobalConfig.getInstance().setCookie(cookie.substring(0, tmpIndex));
	                	if (GlobalConfig.getInstance().cookie != null) {
	                		AppContextHolder.instance.saveCookie(GlobalConfig.getInstance().cookie, currentDateandTime);
	                	}
	                }
				}else if(requestData.command != 3){

				}

				// The cookie variable is reused for the license header; a non-empty value replaces
				// the stored license.
				cookie = responseHeaders.get("license");
				if (cookie != null && cookie.length() > 0) {
					GlobalConfig.getInstance().license = cookie;
				}
				String featrues = responseHeaders.get("accept-feature");
				
				String logUpload = responseHeaders.get("logupload");
				
				if (logUpload != null && logUpload.length() > 0) {
					boolean first = GlobalConfig.getInstance().logUpload.length() == 0;
					GlobalConfig.getInstance().logUpload = logUpload;
					// the first answer that announces it turns the log of the pages opened on and
					// sends the logs kept
					if (first) {
						GlobalConfig.getSetting().openPageLogEnabled = true;
						DataModule.uploadLogs(GaeaMain.getAppContext());
					}
				}
				if (featrues != null && featrues.length() > 0) {
					GlobalConfig.getInstance().acceptFeature = featrues;
					// Features are split on ';' and matched case-insensitively; a match only ever
					// sets its flag to true, so a later reply without that feature does not clear
					// it.
					ArrayList fArray = AppUtils.split(featrues, ';');
					int j;
					String sc;
					for (j = 0; j < fArray.size(); j++) {
						sc = (String) fArray.get(j);
						if (sc.equalsIgnoreCase("breakpointupload")) {
							GlobalConfig.getInstance().breakpointUpload = true;
						}
						if (sc.equalsIgnoreCase("appdiffupdate")) {
							GlobalConfig.getInstance().appDiffUpdate = true;
						}
						if (sc.equalsIgnoreCase("tcppush")) {
							GlobalConfig.getInstance().tcpPush = true;
						}
						if (sc.equalsIgnoreCase("uploadstatisticaldata")) {
							GlobalConfig.getInstance().uploadStatisticalData = true;
						}
					}
				}	
			}  catch (IllegalStateException e) { return retVal; } 
			catch (IOException e) { return retVal; } 
			catch (Exception e) { return retVal; }
			
			// Reached only when reading succeeded, since failures above return 15 and keep the old
			// pinLocked. It is cleared first and set again only when the version setting is off
			// and the reply has session-keepcookie outside EXITCLIENT.
			GlobalConfig.pinLocked = false;
			if(!GlobalConfig.getSetting().version) {
				String keepCookie = getResponseHeaders().get("session-keepcookie");
				if (keepCookie != null && keepCookie.length() > 0 
						&& !"EXITCLIENT".equals(requestData.params.get("cmd"))) {
					GlobalConfig.pinLocked = true;
					requestData.encrypted = true;
				} else {
					GlobalConfig.pinLocked = false;
					requestData.encrypted = false;
				}
			}
			
			retVal = 200;
		}
		 
		return retVal;
	}
	
	public HeaderMap getResponseHeaders() {
		return responseHeaders;
	}

}
