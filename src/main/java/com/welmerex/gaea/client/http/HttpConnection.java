/*
 * Runs one HTTP exchange with the Apache client and reports the outcome as an integer code.
 * Callers call reset() to create the header map and clear state, then connect() to obtain a
 * client, then addHeader and setRequestEntity, then send(). send() runs sendRequest and then posts
 * a ConnectionCloseTask to AppUtils.handler. sendRequest executes the request only for commands
 * 104 to 107. readResponse then fills the status, headers, stream and length, and a
 * ResultDispatchTask is posted on success. cancel() sets a flag that connect, sendRequest and
 * readResponse check, returning 17.
 */
package com.welmerex.gaea.client.http;

import android.content.Context;
import android.util.Log;

import com.welmerex.gaea.client.appmgr.HttpRequestInfo;
import com.welmerex.gaea.client.appmgr.TrustAllSslSocketFactory;
import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.core.conn.ConnectManager2;
import com.welmerex.gaea.client.core.event.StorageMessage;
import com.welmerex.gaea.client.core.event.WebRequestMessage;
import com.welmerex.gaea.client.image.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpConnection {
	public static HttpParams params = new BasicHttpParams();
	static {
		// Clients built by connect() from these params give up connecting after 15000 ms.
		HttpConnectionParams.setConnectionTimeout(params, 15000);
	}

	public DefaultHttpClient httpClient = null;
	protected HttpPost postRequest = null;
	protected HttpGet getRequest = null;

	public byte[] buffer = new byte[0];
	/**
	 * Holds -1 after reset(); readResponse sets it from the entity's length, cast to int, which is
	 * negative when the length is unknown.
	 */
	public int contentLength;

	public boolean cancelled;
	/**
	 * Holds either the HTTP status read by readResponse or an internal code written by
	 * setStatusCode.
	 */
	int statusCode;

	private String method;
	/**
	 * Stays null until reset() runs; addHeader and executeRequest dereference it, so reset() must
	 * come first.
	 */
	private HashMap headers;
	private HttpEntity requestEntity;
	private HttpEntity responseEntity = null;
	public InputStream responseStream = null;
	private HttpResponse response;
	public HttpRequestInfo requestInfo;
	HeaderMap responseHeaders;
	private int pendingId;
	/**
	 * Static, so every instance shares the last value that setSocketTimeout set, in milliseconds.
	 */
	private static int socketTimeout;
	private static TrustAllSslSocketFactory sslSocketFactory = null;

	/**
	 * Returns 17 when already cancelled; otherwise it keeps any existing client, including one
	 * from setHttpClient, creates one only if none exists, and returns 200.
	 */
	public int connect() {
		if (cancelled) {
			return 17;
		}
		if (httpClient == null) {
			httpClient = new DefaultHttpClient(params);
		}
		return 200;
	}

	/**
	 * Returns 200 after posting results, 17 when cancelled, 10 on a timeout, 9 or 15 from response
	 * reading, a non-200 header-check code, or 23 for a missing response and most other failures.
	 */
	public int sendRequest(Context context) {
		int result;

		try {
			// direct request commands
			if (requestInfo.command == 104
					|| requestInfo.command == 105
					|| requestInfo.command == 106
					|| requestInfo.command == 107) {
				// For these direct commands the URL is carried in appKey and the verb in params
				// "method".
				String requestDirectURL = requestInfo.appKey;
				method = requestInfo.params.get("method");
				Log.d("Direct---------requestDirectURL== ", requestDirectURL);
				// The return value is ignored. A non-200 status still leaves response set for
				// readResponse. A failed scheme registration returns -1 with response null, which
				// leads to failure 404 and code 23 below.
				executeRequest(method, requestDirectURL, headers,
						requestEntity, true);
			}
			// The entity is dropped after one use, so a later send without setRequestEntity posts
			// no body.
			requestEntity = null;

			if (cancelled) {
				return 17;
			} else {
				// Response is also null here when executeRequest was never called for this
				// instance.
				if (response == null) {
					requestInfo.setFinished(true);
					reportSendFailure(404, context);

					if (requestInfo.viewActive) {
						requestInfo.hideLoading();
					}
					return 23;
				}
			}

			// Codes 17 and 9 are kept, 200 continues, and any other code becomes 15.
			switch (readResponse()) {
			case 17: {
				setStatusCode(17);
				return 17;
			}
			case 200: {
				break;
			}
			case 9: {
				setStatusCode(9);
				return 9;
			}
			default: {
				setStatusCode(15);
				return 15;
			}
			}
			result = requestInfo.checkResponseHeaders();
			if (result != 200) {
				setStatusCode(result);
				return result;
			} else {
				requestInfo.onReceiveHeaders(statusCode);
				// Result dispatch is handed to AppUtils.handler rather than run on this thread.
				AppUtils.handler.post(new ResultDispatchTask(
						this, context));
			}

		} catch (ConnectTimeoutException ctex) {
			requestInfo.setFinished(true);
			reportSendFailure(404, context);
			if (requestInfo.viewActive) {
				requestInfo.hideLoading();
			}
			return 10;
		} catch (SocketTimeoutException e) {
			requestInfo.setFinished(true);
			reportSendFailure(404, context);
			if (requestInfo.viewActive) {
				requestInfo.hideLoading();
			}
			return 10;
		} catch (ClientProtocolException cpex) {
			requestInfo.setFinished(true);
			reportSendFailure(404, context);
			if (requestInfo.viewActive) {
				requestInfo.hideLoading();
			}
			return 23;
		} catch (InterruptedIOException iioex) {
			requestInfo.setFinished(true);
			reportSendFailure(404, context);
			if (requestInfo.viewActive) {
				requestInfo.hideLoading();
			}
			return 23;
		} catch (SocketException e) {
			requestInfo.setFinished(true);
			// Only socket errors report 1001; every other failure path reports 404.
			reportSendFailure(1001, context);
			if (requestInfo.viewActive) {
				requestInfo.hideLoading();
			}
			return 23;
		} catch (IllegalStateException iex) {
			requestInfo.setFinished(true);
			reportSendFailure(404, context);
			if (requestInfo.viewActive) {
				requestInfo.hideLoading();
			}
			return 23;
		} catch (Exception ex) {
			requestInfo.setFinished(true);
			reportSendFailure(404, context);
			if (requestInfo.viewActive) {
				requestInfo.hideLoading();
			}
			ex.printStackTrace();
			return 23;
		}
		return 200;
	}

	/**
	 * Casts httpConn, so any other type throws ClassCastException. The close task is posted after
	 * sendRequest returns, whatever the outcome.
	 */
	public int runRequest(Object httpConn, Context context) {
		int resultCode = ((HttpConnection) httpConn).sendRequest(context);

		AppUtils.handler.post(new ConnectionCloseTask(
				this));
		return resultCode;
	}

	/**
	 * Returns 0 for status 200, the status itself for any other status, or -1 if https scheme
	 * registration fails. I/O failures propagate to the caller. Request headers come from the
	 * instance map that addHeader fills.
	 */
	public int executeRequest(String method, String url, HashMap headers,
			HttpEntity content, boolean secure) throws IOException {
		int httpState;
		response = null;

		// Registers the https scheme on the client before each https call, using the port parsed
		// from the piece at index 1 of the colon split, with 443 as the default given to
		// AppUtils.parseInt.
		if (url.startsWith("https://")) {
			int port = AppUtils.parseInt(url.split(":")[1],
					443);
			try {
				Scheme sch = new Scheme("https",
						SSLSocketFactory.getSocketFactory(), port);
				httpClient.getConnectionManager().getSchemeRegistry()
						.register(sch);
			} catch (Exception exx) {
				httpState = -1;
				return httpState;
			}
		}
		// Any verb other than POST, compared without regard to case, goes to the GET branch.
		if (method.equalsIgnoreCase("POST")) {
			postRequest = new HttpPost(url);

			Iterator it = this.headers.entrySet().iterator();
			Entry entry = null;
			String key = null;
			String value = null;
			while (it.hasNext()) {
				entry = (Entry) it.next();
				key = (String) entry.getKey();
				value = (String) entry.getValue();
				postRequest.addHeader(key, value);
			}

			if (content != null) {
				postRequest.setEntity(content);
			}
			try {
				response = httpClient.execute(postRequest);
				httpState = response.getStatusLine().getStatusCode();
				// Response stays set for a non-200 status, so readResponse can still read its body
				// and headers.
				if (httpState != 200) {
					return httpState;
				}
			} catch (ClientProtocolException e) {
				throw e;
			} catch (SocketTimeoutException e1) {
				throw e1;
			} catch (ConnectTimeoutException e2) {
				throw e2;
			} catch (InterruptedIOException e3) {
				throw e3;
			} catch (Exception e4) {
				throw e4;
			}
		} else {

			getRequest = new HttpGet(url);
			Iterator it = this.headers.entrySet().iterator();
			Entry entry = null;
			String key = null;
			String value = null;
			while (it.hasNext()) {
				entry = (Entry) it.next();
				key = (String) entry.getKey();
				value = (String) entry.getValue();
				getRequest.addHeader(key, value);
			}
			try {
				response = httpClient.execute(getRequest);
				httpState = response.getStatusLine().getStatusCode();
				if (httpState != 200) {
					return httpState;
				}
			} catch (ClientProtocolException e) {
				throw e;
			} catch (SocketTimeoutException e1) {
				throw e1;
			} catch (ConnectTimeoutException e2) {
				throw e2;
			} catch (InterruptedIOException e3) {
				throw e3;
			} catch (Exception e4) {
				throw e4;
			}
		}
		return 0;
	}

	public HeaderMap buildResponseHeaders(HttpResponse response) {
		HeaderMap hm = new HeaderMap();
		Header[] hd = response.getAllHeaders();
		for (int i = 0, len = hd.length; i < len; i++) {
			// Names are lowercased, so lookups must use lowercase keys, as readResponse does for
			// content-type.
			hm.add(hd[i].getName().toLowerCase(), hd[i].getValue());
		}
		return hm;
	}

	/**
	 * Takes seconds and stores milliseconds, so 30 gives 30000. It needs httpClient set by
	 * connect() or setHttpClient first.
	 */
	public void setSocketTimeout(int timeout) {
		// ms
		socketTimeout = timeout * 1000;
		httpClient.getParams().setIntParameter("http.socket.timeout",
				socketTimeout);
	}

	public void reportSendFailure(int failure, Context context) {
		Log.e("Http", "sendReqFail-----" + failure);
		// Only commands 104, 105 and 106 send a failure message; a failed 107 is only logged.
		if (requestInfo.command == 105
				|| requestInfo.command == 104
				|| requestInfo.command == 106) {
			// Sent as type 2 through ConnectManager2. It carries serviceId, command, payload,
			// response bytes, appId and sendType, with the failure code in endPos and retryCount
			// set to -1.
			WebRequestMessage message2 = new WebRequestMessage();
			message2.type = requestInfo.serviceId;
			message2.startPos = requestInfo.command;
			message2.data = requestInfo.requestPayload;
			message2.retryCount = -1;
			message2.endPos = failure;
			message2.body = requestInfo.responseBytes;
			message2.message = requestInfo.appId;
			message2.index = requestInfo.sendType;
			ConnectManager2.getInstance().aSend(
					2, message2,
					context);
		}
	}

	public void addHeader(String key, String value) {
		headers.put(key, value);
	}

	public void setRequestEntity(HttpEntity entity) {
		requestEntity = entity;
	}

	public void setHttpClient(DefaultHttpClient client) {
		httpClient = client;
	}

	public int send(Context context) {
		return runRequest(this, context);
	}

	public void cancel() {
		cancelled = true;
		abortConnection();
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * A request is nulled only if it was not already aborted. Needs httpClient to be non-null.
	 */
	public void abortConnection() {
		Log.e("Http", "direct---------cancelConnection");
		if (postRequest != null) {
			if (!postRequest.isAborted()) {
				postRequest.abort();
				postRequest = null;
			}
		}
		if (getRequest != null) {
			if (!getRequest.isAborted()) {
				getRequest.abort();
				getRequest = null;
			}
		}
		httpClient.getConnectionManager().closeExpiredConnections();
	}

	public void setPendingId(int id) {
		pendingId = id;
	}

	public void reset() {
		this.cancelled = false;
		this.contentLength = -1;
		this.headers = new HashMap();
		this.responseHeaders = new HeaderMap();
		this.pendingId = -1;
	}

	/**
	 * Returns 17 when cancelled, and 200 once the content stream and length are read. It returns
	 * 15 when there is no response or the entity content cannot be obtained; a response without an
	 * entity also ends in 15 through the catch.
	 */
	public int readResponse() {
		if (cancelled) {
			return 17;
		} else if (response != null) {
			responseEntity = response.getEntity();
			statusCode = response.getStatusLine().getStatusCode();
			Log.d("Direct---------httpState_== ", statusCode + "");

			responseHeaders = buildResponseHeaders(response);
			try {
				// The stream is left open for later consumers of responseStream.
				responseStream = responseEntity.getContent();
				contentLength = (int) responseEntity.getContentLength();
				StorageMessage sm = new StorageMessage();
				sm.version = AppUtils
						.parseContentType(responseHeaders
								.get("Content-Type".toLowerCase()));
				return 200;
			} catch (IllegalStateException e) {

			} catch (IOException e) {

			} catch (Exception e) {

			}
		}
		return 15;
	}

	public HeaderMap getResponseHeaders() {
		return responseHeaders;
	}
}
