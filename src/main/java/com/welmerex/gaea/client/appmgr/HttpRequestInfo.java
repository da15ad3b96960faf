package com.welmerex.gaea.client.appmgr;

import android.content.Context;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.config.ServerConfig;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.config.db.ClientContext;
import com.welmerex.gaea.client.xml.DomElement;
import com.welmerex.gaea.client.xml.XmlDomParser;
import com.welmerex.gaea.client.core.conn.ConnectManager2;
import com.welmerex.gaea.client.core.conn.HeartbeatChannel;
import com.welmerex.gaea.client.core.conn.LatestClientInfo;
import com.welmerex.gaea.client.core.conn.MessageChannel;
import com.welmerex.gaea.client.core.conn.PushChannel;
import com.welmerex.gaea.client.core.event.ClientAction;
import com.welmerex.gaea.client.core.event.CountMessage;
import com.welmerex.gaea.client.core.event.DataMessage;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.FormRequest;
import com.welmerex.gaea.client.core.event.JsCallMessage;
import com.welmerex.gaea.client.core.event.ResponseDataMessage;
import com.welmerex.gaea.client.core.event.ModuleBase;
import com.welmerex.gaea.client.core.event.PageIndexMessage;
import com.welmerex.gaea.client.core.event.ResponseMessage;
import com.welmerex.gaea.client.core.event.ScriptMessage;
import com.welmerex.gaea.client.core.event.StreamMessage;
import com.welmerex.gaea.client.core.event.ToggleMessage;
import com.welmerex.gaea.client.core.event.UrlRequestMessage;
import com.welmerex.gaea.client.core.event.ViewAction;
import com.welmerex.gaea.client.core.event.ViewMessage2;
import com.welmerex.gaea.client.core.event.WebRequestMessage;
import com.welmerex.gaea.client.core.event.WindowMessage;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSFormResponse;
import com.welmerex.gaea.client.html.js.JSResponseInfoValue;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.view.DefaultImageHolder;
import com.welmerex.gaea.client.html.view.LoadingView;
import com.welmerex.gaea.client.html.view.ViewElement;
import com.welmerex.gaea.client.http.HttpConnection;
import com.welmerex.gaea.client.http.HttpMethod;
import com.welmerex.gaea.client.http.HttpRequest;
import com.welmerex.gaea.client.module.update.check.UpdateNotifier;
import com.welmerex.gaea.client.config2.AppConfig;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.ByteTransformer;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.view.OpenFileCacheManager;
import com.welmerex.xloc.locate.Log2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;
import org.mozilla.javascript.Function;

/**
 * Each instance serves one request; values such as contentKind, rangeStart, skipNext and
 * responseBytes pass between the header, progress and completion callbacks through these fields
 * rather than through arguments.
 */
public class HttpRequestInfo {
	public boolean started;
	public String appId;
	public String appName;
	public String savePath;
	public HeaderMap extraHeaders;
	public HeaderMap formData;
	public HeaderMap formParams;
	public HeaderMap formHeaders;
	/**
	 * Message type given to aSend by sendResponse, dispatchRequest and dispatchSimple;
	 * dispatchRequest and dispatchBusinessRequest force it to 1, handleQueryLatestClient to 2.
	 */
	public int resultType;
	/**
	 * Command code that picks the cmd header and body in prepareHeaders, the body reader in
	 * onStreamHeaders or onReceiveHeaders, and the result handler in the completion callbacks.
	 */
	public int command;
	/**
	 * When set, readBody transforms the whole body with ByteTransformer (except for commands 12
	 * and 22), and saveDownloadFile transforms each chunk before writing it.
	 */
	public boolean encrypted;
	public boolean useCache;
	public String adTag;
	public int sendType;
	public int retryCount;
	public ViewAction viewState;
	/**
	 * Status of the last completion, stored just before the command switch and forwarded as endPos
	 * by the dispatch methods.
	 */
	public int resultCode;
	public boolean stopped;
	public JSFormResponse formResponse;
	public JSONObject jsonBody;
	public ServerConfig serverConfig;
	public String serverUrl;
	/**
	 * HttpConnection transport used by fillHeaders, openStream, onReceiveHeaders and
	 * onCompleteWithHeaders; the HttpRequest transport is streamConn.
	 */
	public HttpConnection connection;
	public boolean failed;
	public String localPath;
	public int requestType;
	/**
	 * Running byte count for progress; each read loop resets it to zero before reading, and
	 * sendResponse forwards the final value.
	 */
	public int receivedBytes;
	public boolean pushMode;
	public int serviceId;
	public ArrayList pendingTasks = new ArrayList<>();
	public HashMap paramMap = new HashMap<>();
	public ViewElement formView = null;
	/**
	 * Set by prepareHeaders for command 5: 2 when the action param is "2" (package written to a
	 * file), 1 for any other non-null action (list read into memory). With 0, command 5 reads no
	 * body.
	 */
	public int downloadMode = 0;
	/**
	 * Sent as the data field of outgoing result messages, while responseBytes travels as their
	 * body.
	 */
	public byte[] requestPayload = null;
	/**
	 * WindowMessage or UrlRequestMessage, typed by useAppMessage, that handleAppUpdate forwards to
	 * handler 3 for a kind -1 response and then clears.
	 */
	public Object pendingObject = null;
	public String cacheName = "";
	public boolean useAppMessage = false;
	public boolean loading = false;
	/**
	 * Marks a request whose result goes back to the page: errors reach handler 0 as a DataMessage
	 * without an error tip, and command 6 keeps binary bodies instead of returning 18.
	 */
	public boolean displayRequest = false;
	public boolean skipNotify = false;
	/**
	 * One-shot flag: the first of onStreamHeaders, onReceiveHeaders or the success path of the
	 * completion callbacks to see it clears it and skips its normal work. handleQueryLatestClient
	 * sets it before forwarding.
	 */
	public boolean skipNext = false;
	public boolean silent = false;
	public int sessionId = 0;
	public HeaderMap params = new HeaderMap();
	/**
	 * Set true only by showLoading; progress posts and the view reset on completion happen only
	 * while it is set.
	 */
	public boolean listening = false;
	/**
	 * HttpRequest transport used by prepareHeaders, fillRequestBody, prepareDirectRequest,
	 * openConnection and onStreamHeaders; setStreamConn links it back to this object.
	 */
	public HttpRequest streamConn = null;
	/**
	 * -1 until headers are read, then 1 once a gzip body's stream has been wrapped, 0 otherwise.
	 */
	public int encodingType = -1;
	/**
	 * 0 means not yet detected, which makes the header callbacks derive it from Content-Type. Kind
	 * 5 is streamed to a file by the command 4 reader and, unless operation is 3, by the command 9
	 * reader. handleDownloadStart overwrites the kind with 9 or 11 before forwarding.
	 */
	public int contentKind = 0;
	public String extraInfo = "";
	/**
	 * onComplete sets this only after handling the result; onCompleteWithHeaders sets it before.
	 */
	public boolean finished = false;
	public LoadingView webView;
	public String filePath;
	public String fileName;
	public boolean cancelled;
	public boolean secure;
	/**
	 * For command 9 this picks the result path: 2 saves then opens the file, 3 hands the bytes to
	 * the page, 5 reports through the script callbacks, and 1 posts a NotifyRunnable before
	 * writing. checkResponseHeaders resets it to 1 when a command 4 or 5 resume is abandoned.
	 */
	public int operation;
	public ViewElement ownerView;
	public HtmlPage jsContext;
	/**
	 * Key of the download record: the URL for command 9, and a key built from server, port and
	 * version for commands 4 and 5. prepareDirectRequest uses it as the target URL instead.
	 */
	public String appKey;
	public HttpMethod httpMethod;
	public int port;
	public boolean queryLatest;
	public FormRequest extras;
	/**
	 * With rangeEnd, this holds the resume window. It is set from the DownloadRecord when a Range
	 * header is sent, used by onProgress to offset progress, and zeroed when checkResponseHeaders
	 * drops the resume.
	 */
	public int rangeStart;
	public int rangeEnd;
	public boolean resumed;
	/**
	 * Response body once read; the command 8 branch of prepareHeaders, fillRequestBody and
	 * prepareDirectRequest also send its current contents as outgoing content.
	 */
	public byte[] responseBytes;
	public byte[] requestBody;
	public String postData;
	public ModuleBase callback;
	public Function successCallback;
	public Function failCallback;
	/**
	 * Gates the UI posts in onProgress for command 9 operations 2 and 5. For a failed command 9
	 * operation 5 without a fail callback, it decides between returning silently (false) and
	 * showing the parsed error tip (true).
	 */
	public boolean background;
	public JSResponseInfoValue responseInfo;
	public int errorCount;
	public boolean saved;
	public String cookie;
	public boolean backgroundApp;
	public boolean viewActive;
	public boolean showErrorTip;
	public ArrayList headerList;
	public String scriptName;
	public int timeoutSeconds;
	public boolean notifyUi = true;
	public boolean ignoreError;
	public String tag;
	public com.welmerex.gaea.client.config.AppConfig session;

	/**
	 * Defaults give a GET on port 80 with a 45-second timeout, operation 1 and error tips enabled.
	 * The loading view is taken from the page stack registered as handler 0; when there is none,
	 * webView stays null, which showLoading and hideLoading check for.
	 */
	public HttpRequestInfo() {
		PageStack stack1 = (PageStack) EventDispatcher.getInstance()
				.getHandler(0);
		if (stack1 != null) {
			webView = stack1.loadingView;
		}
		filePath = "";
		fileName = "";
		cancelled = false;
		secure = false;
		operation = 1;
		ownerView = null;
		jsContext = null;
		appKey = "";
		httpMethod = HttpMethod.GET;
		port = 80;
		queryLatest = false;
		extras = null;
		rangeStart = 0;
		rangeEnd = 0;
		resumed = false;
		responseBytes = null;
		requestBody = null;
		postData = "";
		callback = null;
		successCallback = null;
		failCallback = null;
		background = true;
		responseInfo = null;
		errorCount = 0;
		saved = false;
		cookie = "";
		backgroundApp = false;
		viewActive = false;
		showErrorTip = true;
		headerList = new ArrayList<>();
		scriptName = "";
		timeoutSeconds = 45;
	}

	/**
	 * Reads the whole HttpConnection body into memory in chunks of at most 4096 bytes, posting
	 * progress after each chunk. It returns 200 with the bytes in responseBytes at end of stream,
	 * 17 when connection.cancelled is seen after a chunk (nothing is stored), and 16 after a read
	 * error. Example: reads of 4096, 4096 and 1808 bytes report 4096, 8192 and 10000, then the
	 * end-of-stream read stores all 10000.
	 */
	private int readResponse(String r1) {
		try {
			try {
				byte[] buf = new byte[4096];
				ByteArrayBuffer buffer = new ByteArrayBuffer(4096);
				receivedBytes = 0;
				do {
					int count = connection.responseStream.read(buf);
					if (count <= 0) {
						byte[] data = buffer.toByteArray();
						if (data != null) {
							this.responseBytes = data;
						}
						// The stream is closed and nulled once drained, so the caller's later
						// cleanup finds nothing left open.
						connection.responseStream.close();
						connection.responseStream = null;
						return 200;
					}
					buffer.append(buf, 0, count);
					receivedBytes = count + receivedBytes;
					// r1 is the transfer-encoding value from onReceiveHeaders, passed on as the
					// progress text.
					connection.requestInfo.onProgressText(receivedBytes,
							connection.contentLength, r1, ClientAction.RevcData,
							GaeaMain.getAppContext());
				} while (!connection.cancelled);
				// Cancellation is checked only between reads; here the stream is left open and
				// responseBytes keeps its previous value.
				return 17;
			} catch (IOException ex) {
				// Any read error is reported with the localized storage-space message before the
				// stream is closed; a failure while closing lands in the outer catch, and both
				// routes return 16.
				AppUtils.showStatus(10, GaeaMain.getAppContext(),
						ThemeManager.localizeText("exmobi_res_msg_sdcard_nospace",
								GaeaMain.getAppContext()));
				connection.responseStream.close();
				connection.responseStream = null;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return 16;
	}

	/**
	 * Handler for command 105: sends the given response headers and final status through
	 * ConnectManager2 with type 2, with responseBytes as both data and body, then drops the bytes.
	 */
	private void sendResult(Context ctx, HeaderMap headerMap, int state) {
		WebRequestMessage msg = new WebRequestMessage();
		msg.type = serviceId;
		msg.startPos = command;
		msg.headers = headerMap;
		msg.data = responseBytes;
		msg.body = responseBytes;
		msg.contentType = -1;
		msg.endPos = state;
		msg.index = sendType;
		msg.requestUrl = filePath;
		ConnectManager2.getInstance().aSend(2, msg, ctx);
		responseBytes = null;
	}

	// 服务端下发地址与本地不一致时提示
	void showAddressTip(LatestClientInfo latest) {
		// Check types "0" and "2" always show the message. Type "1" shows it only when the current
		// server address is not in the list, and the address uses the SSL port when SSL is on. A
		// null checkType shows no message.
		if (latest.checkType != null
				&& (latest.checkType.equals("0") || latest.checkType.equals("2"))) {
			JsCallMessage msg = new JsCallMessage(AlertType.ALERT_INFO,
					ThemeManager.localizeText("EXMOBI_RES_MSG_TIP", GaeaMain.getAppContext()),
					latest.message, null, "", null);
			msg.async = true;
			msg.result = appId;
			EventDispatcher.getInstance().getHandler(3)
					.aSend(0, msg, GaeaMain.getAppContext());
		} else if ("1".equals(latest.checkType) && latest.addressList != null) {
			AppConfig appConfig = GlobalConfig.getSetting();
			if (appConfig != null) {
				// The address compared is host:port, using the HTTPS port when useHttps is on; for
				// example serverUrl "srv" with httpsPort 443 gives "srv:443". The tip is shown
				// only when indexOf on addressList returns a negative result.
				String address = appConfig.useHttps ? appConfig.serverUrl + ":"
						+ appConfig.httpsPort : appConfig.serverUrl + ":" + appConfig.port;
				if (latest.addressList.indexOf(address) < 0) {
					JsCallMessage msg = new JsCallMessage(AlertType.ALERT_INFO,
							ThemeManager.localizeText("EXMOBI_RES_MSG_TIP",
									GaeaMain.getAppContext()),
							latest.message, null, "", null);
					msg.async = true;
					msg.result = appId;
					EventDispatcher.getInstance().getHandler(3)
							.aSend(0, msg, GaeaMain.getAppContext());
				}
			}
		}
	}

	/**
	 * Streams the HttpConnection body into a file, appending to a partial download when a
	 * DownloadRecord exists. The path is filePath, or a temp path keyed by appKey, sessionId and
	 * the type argument when filePath is empty. A file already on disk without a record is deleted
	 * and recreated rather than appended to. Read or write errors show the storage message, close
	 * the streams and are rethrown.
	 */
	private void saveToFile(String requestUrl, String r1) throws IOException {
		if (filePath == null || filePath.length() <= 0) {
			filePath = ClientManager.getInstance((ClientContext) null)
					.getTempFilePath(appKey, sessionId, requestUrl);
		}
		File theFile = new File(filePath);
		if (!theFile.exists()) {
			if (!theFile.createNewFile()) {
				return;
			}
		} else {
			DownloadRecord record = ClientManager.getInstance((ClientContext) null)
					.getRecord(appKey, requestUrl);
			if (record != null) {
				connection.contentLength = record.totalLength;
				// Resume case: the total length comes from the record and the partial file's size
				// from disk.
				receivedBytes = (int) theFile.length();
			} else {
				theFile.delete();
				if (!theFile.createNewFile()) {
					return;
				}
			}
		}
		try {
			// Append mode lets a resumed body continue the partial file.
			FileOutputStream out = new FileOutputStream(theFile, true);
			try {
				byte[] buffer = new byte[4096];
				// The counter restarts at zero before reading, so progress counts only the bytes
				// of this response, even while appending to earlier ones.
				receivedBytes = 0;
				while (true) {
					int readLength = connection.responseStream.read(buffer);
					if (readLength <= 0) {
						break;
					}
					receivedBytes += readLength;
					out.write(buffer, 0, readLength);
					connection.requestInfo.onProgressText(receivedBytes,
							connection.contentLength, r1, ClientAction.RevcData,
							GaeaMain.getAppContext());
				}
			} catch (IOException ex) {
				// After a failure the loading view is hidden and the storage message shown before
				// rethrowing; the finally block below still runs afterwards.
				out.close();
				connection.responseStream.close();
				hideLoading();
				AppUtils.showStatus(10, GaeaMain.getAppContext(),
						ThemeManager.localizeText("exmobi_res_msg_sdcard_nospace",
								GaeaMain.getAppContext()));
				throw ex;
			} finally {
				if (out != null) {
					out.close();
					connection.responseStream.close();
					connection.responseStream = null;
				}
			}
		} catch (Exception ex) {
			// This makes sure the response stream is released. The original exception is rethrown
			// whether or not the close succeeds, and Java's precise rethrow lets it pass as the
			// declared IOException.
			try {
				if (connection.responseStream != null) {
					connection.responseStream.close();
					connection.responseStream = null;
				}
			} catch (IOException closeEx) {
				throw ex;
			}
			throw ex;
		}
	}

	/**
	 * Command 105 reader: saves the HttpConnection body to a file under the DOWNLOAD_TYPE_FILE
	 * record type and lets any failure propagate unchanged.
	 */
	private void downloadToFile(String r1) throws IOException {
		try {
			saveToFile(ClientManager.DOWNLOAD_TYPE_FILE, r1);
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * HttpRequest counterpart of saveToFile, used by commands 4, 5 and 9. It follows the same path
	 * and resume rules, but reads 1024 bytes at a time, transforms chunks when encrypted is set,
	 * and tags progress BGappDataRevc for background apps and RevcData otherwise.
	 */
	private void saveDownloadFile(String requestUrl) throws IOException {
		if (filePath == null || filePath.length() <= 0) {
			filePath = ClientManager.getInstance((ClientContext) null)
					.getTempFilePath(appKey, sessionId, requestUrl);
		}
		File theFile = new File(filePath);
		if (!theFile.exists()) {
			if (!theFile.createNewFile()) {
				return;
			}
		} else {
			DownloadRecord record = ClientManager.getInstance((ClientContext) null)
					.getRecord(appKey, requestUrl);
			if (record != null) {
				// The resumed total comes from the record, so progress and range checks see the
				// full size.
				streamConn.contentLength = record.totalLength;
				receivedBytes = (int) theFile.length();
			} else {
				theFile.delete();
				if (!theFile.createNewFile()) {
					return;
				}
			}
		}
		try {
			FileOutputStream out = new FileOutputStream(theFile, true);
			try {
				byte[] buffer = new byte[1024];
				receivedBytes = 0;
				// A single transformer instance covers the whole stream, and only the first
				// readLength bytes of each transformed chunk are written.
				ByteTransformer trans = new ByteTransformer();
				while (true) {
					int readLength = streamConn.inputStream.read(buffer);
					if (readLength <= 0) {
						break;
					}
					receivedBytes += readLength;
					if (encrypted) {
						out.write(trans.transform(buffer, readLength), 0, readLength);
					} else {
						out.write(buffer, 0, readLength);
					}
					if (backgroundApp) {
						streamConn.requestData.onProgress(receivedBytes,
								streamConn.contentLength, ClientAction.BGappDataRevc,
								GaeaMain.getAppContext());
						continue;
					}
					streamConn.requestData.onProgress(receivedBytes,
							streamConn.contentLength, ClientAction.RevcData,
							GaeaMain.getAppContext());
				}
				// The loop runs to end of stream; a request cancelled meanwhile only has its
				// loading view reset afterwards.
				if (streamConn.cancelled) {
					checkCancelled();
				}
			} catch (IOException ex) {
				AppUtils.showStatus(10, GaeaMain.getAppContext(),
						ThemeManager.localizeText("exmobi_res_msg_sdcard_nospace",
								GaeaMain.getAppContext()));
				out.close();
				streamConn.inputStream.close();
				hideLoading();
				// A failed download for command 9 with operation 5 runs finishDownload(true),
				// which posts the fail callback.
				if (command == 9 && operation == 5) {
					finishDownload(true);
				}
				throw ex;
			} finally {
				if (out != null) {
					out.close();
					streamConn.inputStream.close();
					streamConn.inputStream = null;
				}
			}
		} catch (Exception ex) {
			try {
				if (streamConn.inputStream != null) {
					streamConn.inputStream.close();
					streamConn.inputStream = null;
				}
			} catch (IOException closeEx) {
				throw ex;
			}
			throw ex;
		}
	}

	/**
	 * Command 10 result. An XML body (kind 6) is checked for a version newer than the one in the
	 * app's config.xml. A newer version with updatepolicy "2" starts the update script directly;
	 * any other policy raises a tip carrying that script URL. A kind -1 body instead releases the
	 * pending message. The update-check flag at the end is skipped when an update path has already
	 * returned.
	 */
	private void handleAppUpdate(Context cc) {
		if (contentKind == 6) {
			String xmlCode = new String(responseBytes);
			String message = null;
			DomElement rootXml = XmlDomParser.parse(xmlCode);
			if (rootXml != null) {
				DomElement latestElement = rootXml.findChild("latestversion");
				DomElement msgElement = rootXml.findChild("msg");
				if (latestElement != null) {
					String latestVersion = latestElement.getText();
					if (msgElement != null) {
						message = msgElement.getText();
					}
					// The config.xml of the app named by appId supplies the installed version, and
					// it must contain a version element.
					DomElement configRoot = XmlDomParser.parseFile(
							AppUtils.getAppFilePath(appId, "config.xml"), cc);
					if (configRoot != null) {
						int compare = AppUtils.compareVersion(latestVersion,
								configRoot.findChild("version").getText());
						// Only a positive compareVersion result, where the latest version sorts
						// after the installed one, leads to an update or a tip.
						if (compare > 0 && (latestVersion == null || latestVersion.length() > 0)
								&& compare > 0) {
							DomElement policyElement = rootXml.findChild("updatepolicy");
							// 不提示，直接更新
							if (policyElement != null && policyElement.getText() != null
									&& policyElement.getText().equals("2")) {
								// The app id and the version are joined with a fixed separator
								// into a script URL sent to handler 3.
								String url = new StringBuffer()
										.append("script:srvmng.update?id=").append(appId)
										.append(".@%#*").append(latestVersion).toString();
								ScriptMessage urlMessage = new ScriptMessage();
								urlMessage.name = url;
								urlMessage.result = appId;
								urlMessage.async = true;
								EventDispatcher.getInstance().getHandler(3)
										.aSend(2, urlMessage, GaeaMain.appContext);
								return;
							}
							StringBuffer tip = new StringBuffer();
							if (message != null && message.length() > 0) {
								tip.append(message);
								tip.append("\r\n");
							} else {
								tip.append(ThemeManager.localizeText("EXMOBI_RES_MSG_NEWINFOTIP",
										GaeaMain.getAppContext())).append("\r\n");
							}
							String tips = tip.toString();
							String url = new StringBuffer().append("script:srvmng.update?id=")
									.append(appId).append(".@%#*").append(latestVersion)
									.toString();
							AlertType infoType = AlertType.ALERT_INFO;
							// Policy "3" turns the tip into an ask dialog; any other policy gives
							// an info alert. Both carry the script URL.
							AlertType alertType1 = policyElement != null
									&& policyElement.getText() != null
									&& policyElement.getText().equals("3")
									? AlertType.ALERT_ASK : infoType;
							JsCallMessage msg = new JsCallMessage(alertType1,
									ThemeManager.localizeText("exmobi_res_msg_ask",
											GaeaMain.getAppContext()),
									tips, url, "", null);
							msg.async = true;
							msg.result = appId;
							EventDispatcher.getInstance().getHandler(3).aSend(0, msg, cc);
							return;
						}
					}
				}
			}
		} else if (pendingObject != null && contentKind == -1) {
			// Non-XML result: the pending message is forwarded and then nulled, so it is sent at
			// most once.
			if (useAppMessage) {
				WindowMessage windowMsg = (WindowMessage) pendingObject;
				EventDispatcher.getInstance().getHandler(3).aSend(1, windowMsg, cc);
			} else {
				UrlRequestMessage urlMessage = (UrlRequestMessage) pendingObject;
				EventDispatcher.getInstance().getHandler(3).aSend(1, urlMessage, cc);
			}
			pendingObject = null;
		}
		// When GlobalConfig.userName equals "1", UpdateNotifier is told the check finished with
		// false, and the field is emptied.
		if (GlobalConfig.getInstance().userName != null
				&& GlobalConfig.getInstance().userName.equals("1")) {
			UpdateNotifier.onCheckFinished(GaeaMain.getAppContext(), false);
			GlobalConfig.getInstance().userName = "";
		}
	}

	/**
	 * Command 4 result. A file body (kind 5) loses its download record and is renamed to an .apk
	 * named from the version param. Its path is stored in ConnectManager2.homeAppId, where
	 * handleExit later installs it, and a CountMessage(4) goes to handler 3. Kinds -1 and 6 are
	 * forwarded as text and the task is finished; other kinds are ignored.
	 */
	private void handleDownloadComplete(Context ctx) {
		if (contentKind != -1 && contentKind != 6) {
			if (contentKind == 5) {
				ClientManager.getInstance((ClientContext) null).removeRecord(appKey);
				// The rename needs a backslash after the first character of filePath. For example
				// "dir\x.tmp" with version "3" becomes "dir/" plus the fixed prefix, "3" and
				// ".apk". If the rename fails, filePath keeps the old name.
				int position = filePath.lastIndexOf('\\');
				if (position > 0) {
					String version = params.get("version");
					StringBuffer buffer = new StringBuffer();
					buffer.append("ExMobi_version_").append(version);
					fileName = buffer.append(".apk").toString();
					String dirPath = filePath.substring(0, position);
					StringBuffer pathBuffer = new StringBuffer();
					pathBuffer.append(dirPath).append("/").append(fileName);
					String newFilePath = pathBuffer.toString().replace("\\\\", "/");
					File newFile = new File(newFilePath);
					if (newFile.exists()) {
						newFile.delete();
					}
					File oldFile = new File(filePath);
					if (oldFile.exists() && oldFile.renameTo(newFile)) {
						filePath = newFilePath;
					}
				}
				((ConnectManager2) EventDispatcher.getInstance().getHandler(3)).homeAppId = filePath;
				CountMessage cmsg = new CountMessage(4);
				EventDispatcher.getInstance().getHandler(3).aSend(3, cmsg, ctx);
			}
		} else {
			String content = new String(responseBytes);
			StreamMessage msg = new StreamMessage();
			msg.data = content;
			msg.priority = 1;
			msg.done = false;
			EventDispatcher.getInstance().getHandler(3).aSend(0, msg, ctx);
			ClientManager.getInstance((ClientContext) null).finishTask(sessionId, ctx);
		}
	}

	private void dispatchRequestAgain(Context ctx) {
		sendResponse(ctx);
	}

	/**
	 * Command 3 result. When handleDownloadComplete has stored an installer path, the push,
	 * heartbeat and message channels are stopped and flagged, the package is installed, the path
	 * cleared and the dispatcher reset. Otherwise handler 3 receives CountMessage(2) in mode 2 and
	 * CountMessage(1) in any other mode.
	 */
	private void handleExit(Context ctx) {
		ConnectManager2 cm = (ConnectManager2) EventDispatcher.getInstance()
				.getHandler(3);
		cm.homeRequested = false;
		if (cm.homeAppId != null && cm.homeAppId.length() > 0) {
			PushChannel.getInstance().stop();
			HeartbeatChannel.getInstance().stop();
			MessageChannel.getInstance().stop();
			PushChannel.getInstance().stopped = true;
			HeartbeatChannel.getInstance().stopped = true;
			MessageChannel.getInstance().stopped = true;
			AppUtils.installApk(cm.homeAppId);
			cm.homeAppId = "";
			EventDispatcher.getInstance().reset(ctx);
		} else if (cm.mode == 2) {
			CountMessage cmsg = new CountMessage(2);
			EventDispatcher.getInstance().dispatch(3, cmsg, GaeaMain.getAppContext());
		} else {
			CountMessage cmsg = new CountMessage(1);
			EventDispatcher.getInstance().dispatch(3, cmsg, GaeaMain.getAppContext());
		}
	}

	/**
	 * Command 5 reader: mode 2 streams the app package to a file under DOWNLOAD_TYPE_APP, mode 1
	 * reads the list into memory, and mode 0 reads nothing.
	 */
	private void handleDownloadResponse() throws IOException {
		try {
			if (downloadMode == 2) {
				saveDownloadFile(ClientManager.DOWNLOAD_TYPE_APP);
			} else if (downloadMode == 1) {
				readBody();
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Command 9 result, split by response kind and then by operation. For files (kind 5),
	 * operation 2 copies the file into the open-file cache and opens it, 3 hands the bytes to the
	 * page as a DataMessage, and the rest complete the download, with operation 5 also reporting
	 * to the script. For text bodies, operation 5 runs the fail callback with an empty string when
	 * one is set; otherwise the text goes to handler 3 as a StreamMessage.
	 */
	private void handleResponse(Context ctx) {
		if (contentKind != -1 && contentKind != 6) {
			if (contentKind == 5) {
				if (operation == 2) {
					String storageId = fileName.toString();
					filePath = OpenFileCacheManager.getInstance(ctx).copyToCache(filePath, storageId);
					OpenFileCacheManager.getInstance(ctx).saveCache(appKey.toString(), filePath);
					ClientManager.getInstance((ClientContext) null).removeRecord(appKey);
					fileName = storageId;
					// If the cached copy is missing, the whole open-file cache is cleared and a
					// failure alert is shown instead of opening the file.
					if (!new File(filePath).exists()) {
						OpenFileCacheManager.getInstance(ctx).clearAll();
						AppUtils.showAlert(AlertType.ALERT_INFO,
								ThemeManager.localizeText("exmobi_res_msg_tip",
										GaeaMain.getAppContext()),
								ThemeManager.localizeText("exmobi_httpreqinfo_openfail",
										GaeaMain.getAppContext()), "", null, 0, ctx);
					} else {
						AppUtils.openFile(filePath, ctx);
					}
				} else if (operation == 3) {
					DataMessage dataMsg = new DataMessage();
					dataMsg.view = formView;
					dataMsg.page = jsContext;
					dataMsg.name = adTag;
					dataMsg.data = responseBytes;
					dataMsg.appId = appId;
					EventDispatcher.getInstance().dispatch(0, dataMsg, ctx);
				} else {
					ClientManager.getInstance((ClientContext) null).completeDownload(sessionId, ctx);
					if (operation == 5) {
						ClientManager.getInstance((ClientContext) null).removeRecord(appKey);
						finishDownload(false);
					}
				}
			} else if (contentKind == 1) {
				ClientManager.getInstance((ClientContext) null).finishTask(sessionId, ctx);
				if (operation == 5) {
					if (failCallback != null) {
						AppUtils.getCurrentPage().getScript()
								.callJSFunction(failCallback, new Object[] { "" });
					} else {
						StreamMessage msg = new StreamMessage();
						msg.data = new String(responseBytes);
						msg.priority = 1;
						msg.done = false;
						EventDispatcher.getInstance().getHandler(3).aSend(0, msg, ctx);
					}
				} else {
					StreamMessage msg = new StreamMessage();
					msg.data = new String(responseBytes);
					msg.priority = 1;
					msg.done = false;
					EventDispatcher.getInstance().getHandler(3).aSend(0, msg, ctx);
				}
				responseBytes = null;
			}
		} else if (responseBytes != null) {
			if (operation == 5) {
				if (failCallback != null) {
					AppUtils.getCurrentPage().getScript()
							.callJSFunction(failCallback, new Object[] { "" });
				} else {
					String content = new String(responseBytes);
					StreamMessage msg = new StreamMessage();
					msg.data = content;
					msg.priority = 1;
					msg.done = false;
					EventDispatcher.getInstance().getHandler(3).aSend(0, msg, ctx);
				}
			} else {
				String content = new String(responseBytes);
				// 内容为空时给出提示
				if (content == null || content.length() <= 0) {
					String resTip = ThemeManager.localizeText("exmobi_res_msg_responsefail",
							GaeaMain.getAppContext());
					JsCallMessage msg = new JsCallMessage(AlertType.ALERT_INFO,
							ThemeManager.localizeText("EXMOBI_RES_MSG_TIP",
									GaeaMain.getAppContext()),
							resTip, "", "", null);
					msg.async = true;
					EventDispatcher.getInstance().getHandler(3).aSend(0, msg, ctx);
					return;
				}
				StreamMessage msg = new StreamMessage();
				msg.data = content;
				msg.priority = 1;
				msg.done = false;
				EventDispatcher.getInstance().getHandler(3).aSend(0, msg, ctx);
			}
			ClientManager.getInstance((ClientContext) null).finishTask(sessionId, ctx);
			responseBytes = null;
		}
	}

	/**
	 * HttpRequest counterpart of readResponse, reading 1024 bytes at a time, with the same return
	 * codes: 200 stored, 17 cancelled, 16 read error. The non-200 branch of onStreamHeaders also
	 * uses it, so handleComplete can parse the error body.
	 */
	private int readBody() {
		try {
			try {
				byte[] buf = new byte[1024];
				ByteArrayBuffer buffer = new ByteArrayBuffer(4096);
				receivedBytes = 0;
				do {
					int count = streamConn.inputStream.read(buf);
					if (count <= 0) {
						byte[] data = buffer.toByteArray();
						// Encrypted bodies are transformed as a whole after reading, except for
						// commands 12 and 22, whose bodies are kept as received.
						if (encrypted && command != 12 && command != 22) {
							data = new ByteTransformer().transform(data, data.length);
						}
						if (data != null) {
							this.responseBytes = data;
						}
						streamConn.inputStream.close();
						streamConn.inputStream = null;
						return 200;
					}
					buffer.append(buf, 0, count);
					receivedBytes = count + receivedBytes;
					streamConn.requestData.onProgress(receivedBytes,
							streamConn.contentLength, ClientAction.RevcData,
							GaeaMain.getAppContext());
				} while (!streamConn.cancelled);
				return 17;
			} catch (IOException ex) {
				AppUtils.showStatus(10, GaeaMain.getAppContext(),
						ThemeManager.localizeText("exmobi_res_msg_sdcard_nospace",
								GaeaMain.getAppContext()));
				streamConn.inputStream.close();
				streamConn.inputStream = null;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return 16;
	}

	/**
	 * Command 4 reader: kind -1 goes into memory and kind 5 to a file under DOWNLOAD_TYPE_CLIENT;
	 * other kinds read nothing.
	 */
	private void handleDownloadData() throws IOException {
		try {
			if (contentKind == -1) {
				readBody();
			} else if (contentKind == 5) {
				saveDownloadFile(ClientManager.DOWNLOAD_TYPE_CLIENT);
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Command 9 reader: files (kind 5) go to disk, except for operation 3, which needs the bytes
	 * in memory for the page; every other kind is read into memory.
	 */
	private void handleOtherData() throws IOException {
		try {
			if (this.contentKind != -1 && this.contentKind != 1) {
				if (this.contentKind == 5) {
					if (operation == 3) {
						readBody();
					} else {
						String fPath;
						// The record type follows the operation: 2 gives DOWNLOAD_TYPE_OPEN, 1 and
						// 5 give DOWNLOAD_TYPE_FILE, and any other operation uses its own number
						// as text, so operation 4 gives "4".
						if (operation == 2) {
							fPath = ClientManager.DOWNLOAD_TYPE_OPEN;
						} else if (operation == 1) {
							fPath = ClientManager.DOWNLOAD_TYPE_FILE;
							AppUtils.handler.post(new NotifyRunnable(this));
						} else {
							fPath = operation == 5 ? ClientManager.DOWNLOAD_TYPE_FILE
									: String.valueOf(operation);
						}
						saveDownloadFile(fPath);
					}
				} else {
					readBody();
				}
			} else {
				readBody();
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	private void readDefaultBody() {
		readBody();
	}

	private void readUrlBody() {
		readBody();
	}

	private void dispatchRequestLater() {
		sendResponse(GaeaMain.getAppContext());
	}

	private void dispatchRequestNow() {
		sendResponse(GaeaMain.getAppContext());
	}

	/**
	 * Called by the HttpRequest when headers arrive. It marks ConnectManager2 as requested and
	 * connected and detects the kind and gzip once. It then reads an error body for any status
	 * other than 200, or for 200 picks the reader by command; commands without a case read nothing
	 * here.
	 */
	public void onStreamHeaders(int statusCode) {
		try {
			if (skipNext) {
				skipNext = false;
			} else {
				ConnectManager2 cm = (ConnectManager2) EventDispatcher.getInstance()
						.getHandler(3);
				cm.homeRequested = true;
				cm.disconnected = false;
				// Detection runs only while contentKind is still 0, so a kind set earlier is kept.
				// Header names are looked up in lower case, such as "content-type".
				if (contentKind == 0) {
					HeaderMap headers = streamConn.getResponseHeaders();
					String contentType = headers.get("Content-Type".toLowerCase());
					String contentEncoding = headers.get("Content-Encoding".toLowerCase());
					contentKind = AppUtils.getContentKind(contentType);
					// Wrapping the input stream here means every reader below sees decompressed
					// bytes.
					if (contentEncoding != null && contentEncoding.equals("gzip")) {
						encodingType = 1;
						streamConn.inputStream = new GZIPInputStream(streamConn.inputStream);
					} else {
						encodingType = 0;
					}
				}
				if (statusCode != 200) {
					readBody();
				} else {
					switch (command) {
					case 4:
						handleDownloadData();
						break;
					case 5:
						handleDownloadResponse();
						break;
					case 6:
						readUrlBody();
						break;
					case 7:
						readDefaultBody();
						break;
					case 8:
					case 10:
					case 12:
					case 15:
					case 18:
					case 22:
					case 23:
					case 24:
					case 25:
					case 26:
					case 27:
					case 100:
					case 101:
					case 102:
					case 529: {
						readBody();
						break;
					}
					case 9:
						handleOtherData();
						break;
					default:
						break;
					}
				}
			}
		} catch (Exception ex) {
			// Errors from the readers, including IOException, reach the transport unchanged even
			// though this method declares none.
			throw rethrow(ex);
		}
	}

	/**
	 * Progress callback from the HttpRequest readers; a cancelled request only has its loading
	 * view reset. For command 9, operations other than 2 and 5 feed ClientManager progress
	 * (skipping operation 3 and actions other than RevcData). Operations 2 and 5 are grouped as
	 * (listening and view not silent) or operation 5; they post ReceiveRunnable when background is
	 * set, and operation 5 also updates ClientManager. Other commands post ReceiveRunnable2. Every
	 * post also needs the page stack to report dirty.
	 */
	public void onProgress(int completedSize, int totalSize,
			ClientAction action, Context context) {
		if (streamConn.cancelled) {
			if (webView != null) {
				webView.reset();
			}
		} else {
			String range = streamConn.getResponseHeaders().get(
					"content-range".toLowerCase());
			if (range != null && range.length() > 0) {
				int rangeOffset = ClientManager.getInstance((ClientContext) null)
						.parseRange(range, 0, totalSize)[0];
			}
			if (command == 9) {
				if (operation != 2 && operation != 5) {
					if (operation != 3 && action == ClientAction.RevcData) {
						ClientManager.getInstance((ClientContext) null)
								.updateProgress(sessionId, completedSize, totalSize, context);
					}
				} else if (listening && !webView.silent || operation == 5) {
					if (background) {
						int inputCount;
						// A resumed download adds the earlier offset, so rangeStart 4000 with
						// completedSize 1000 reports 5000. Otherwise the current counts are saved
						// into rangeStart and rangeEnd.
						if (resumed && action == ClientAction.RevcData) {
							inputCount = rangeStart + completedSize;
						} else {
							if (action == ClientAction.RevcData) {
								rangeStart = completedSize;
								rangeEnd = totalSize;
							}
							inputCount = completedSize;
						}
						if (((PageStack) EventDispatcher.getInstance().getHandler(0)).isDirty()) {
							AppUtils.handler.post(new ReceiveRunnable(this, inputCount,
									totalSize, action, context));
						}
					}
					if (operation == 5 && action == ClientAction.RevcData) {
						ClientManager.getInstance((ClientContext) null)
								.updateProgress(sessionId, completedSize, totalSize, context);
					}
				}
			} else if (listening && !webView.silent) {
				// Command 4, and command 5 in mode 2, are the resumable file downloads. For them a
				// resumed count is offset by rangeStart and the total replaced by rangeEnd: 1000
				// bytes received after resuming at 4000 of 9000 shows 5000 of 9000.
				if (command == 5 && downloadMode == 2 || command == 4) {
					if (resumed && (action == ClientAction.RevcData
							|| action == ClientAction.BGappDataRevc)) {
						completedSize += rangeStart;
						totalSize = rangeEnd;
					} else if (action == ClientAction.RevcData
							|| action == ClientAction.BGappDataRevc) {
						rangeStart = completedSize;
						rangeEnd = totalSize;
					}
				}
				if (((PageStack) EventDispatcher.getInstance().getHandler(0)).isDirty()) {
					AppUtils.handler.post(new ReceiveRunnable2(this, completedSize,
							totalSize, action, context));
				}
			}
		}
	}

	/**
	 * Progress callback for the HttpConnection readers. It tags the loading view with sessionId,
	 * so webView must be set, and posts ReceiveErrorRunnable under the same listening, not-silent
	 * and dirty checks as onProgress.
	 */
	public void onProgressText(int completedSize, int totalSize,
			String requestUrl, ClientAction action, Context context) {
		webView.serverRequestId = sessionId;
		if (listening && !webView.silent
				&& ((PageStack) EventDispatcher.getInstance().getHandler(0)).isDirty()) {
			AppUtils.handler.post(new ReceiveErrorRunnable(this, completedSize,
					totalSize, requestUrl, action, context));
		}
	}

	public void onComplete(int state, Context ctx) {
		// The request is marked finished only once its result is handed on: the connection's next
		// pass (ConnectManager.sendRequests, on whatever thread) cancels and resets the stream of a
		// finished request, which would make this completion drop the response.
		try {
			handleComplete(state, ctx);
		} finally {
			setFinished(true);
		}
	}

	/**
	 * Does the work of onComplete; a cancelled streamConn makes it ignore the result. A status
	 * other than 200 takes the error path, except for commands 3, 14, 23, 25 and 529, which reach
	 * the command switch like a success, with resultCode holding the failing status. On the error
	 * path, forms, script downloads, display requests and command 8 report in their own way before
	 * the generic error tip parsed from the body.
	 */
	private void handleComplete(int state, Context ctx) {
		if (listening) {
			webView.reset();
		}
		if (streamConn == null || !streamConn.cancelled) {
			if (state != 200 && command != 23 && command != 25 && command != 529
					&& command != 3 && command != 14) {
				// A failed command 9 download is marked failed in ClientManager before any other
				// reporting.
				if (command == 9) {
					ClientManager.current.markFailed(sessionId);
				}
				if (formResponse != null && (command == 7 || command == 24)) {
					// The condition groups as (not failed and a fail callback set) or a non-empty
					// fail string; either one hands the body and status to the form's fail
					// function.
					if (!failed && formResponse.getFail() != null
							|| formResponse.getFailStr() != null
							&& formResponse.getFailStr().length() > 0) {
						webView.reset();
						// Without a body the form is not notified, yet the method still returns,
						// so no generic tip appears either.
						if (responseBytes != null && responseBytes.length >= 0) {
							formResponse.setResponseText(new String(responseBytes));
							formResponse.setStatus(state);
							DefaultImageHolder form = formResponse.getForm();
							if (formResponse.getFail() != null) {
								if (form != null && form.getPage() != null
										&& form.getPage().getScript() != null) {
									form.getPage().getScript().callJSFunction(
											form.getFailFunction(), new Object[] { formResponse });
								}
								return;
							}
							if (form != null && form.getPage() != null
									&& form.getPage().getScript() != null) {
								form.getPage().getScript().callJSFunction(
										form.getFailFunction(), new Object[] { formResponse });
								return;
							}
						}
						return;
					}
					// A request already flagged failed, with no form fail handler, returns here;
					// otherwise its body is parsed for an error tip below.
					if (failed) {
						return;
					}
				} else if (command == 9 && operation == 5) {
					// A script download reports only through failCallback when one exists. Without
					// it, a foreground request stays silent and a background one falls through to
					// the error tip.
					if (failCallback != null) {
						if (AppUtils.getCurrentPage().getScript() != null) {
							AppUtils.getCurrentPage().getScript()
									.callJSFunction(failCallback, new Object[] { "" });
						}
						return;
					}
					if (!background) {
						return;
					}
				} else {
					// A display request tells the page with a DataMessage whose data is null, and
					// command 8 passes the status and secure flag to ConnectManager2; both return
					// before the generic tip.
					if (displayRequest) {
						DataMessage dataMsg = new DataMessage();
						dataMsg.view = formView;
						dataMsg.page = jsContext;
						dataMsg.name = adTag;
						dataMsg.data = null;
						dataMsg.appId = appId;
						dataMsg.tag = cacheName;
						EventDispatcher.getInstance().dispatch(0, dataMsg, ctx);
						return;
					}
					if (command == 8) {
						WebRequestMessage msg = new WebRequestMessage();
						msg.type = serviceId;
						msg.startPos = command;
						msg.data = responseBytes;
						msg.body = responseBytes;
						msg.contentType = -1;
						msg.message = appId;
						msg.endPos = state;
						msg.index = sendType;
						msg.secure = this.secure;
						ConnectManager2.getInstance().aSend(2, msg, ctx);
						return;
					}
					// Command 18 with showErrorTip off ends silently.
					if (command == 18 && !showErrorTip) {
						return;
					}
				}
				// The tip is shown only when parseError recognises an error in the body. For
				// command 15, codes 5013 to 5015 give the order tip; otherwise the error tip
				// appears, except for display requests and command 10. Command 12 also copies
				// GlobalConfig's command URL back into the saved settings.
				if (responseBytes != null && responseBytes.length >= 0) {
					String content = new String(responseBytes);
					StringBuffer codeBuffer = new StringBuffer("-1");
					StringBuffer tipBuffer = new StringBuffer();
					if (AppUtils.parseError(content, codeBuffer, tipBuffer,
							new StringBuffer(), new StringBuffer())) {
						// 提示用户订购的返回码
						if (command == 15 && (codeBuffer.toString().equals("5013")
								|| codeBuffer.toString().equals("5014")
								|| codeBuffer.toString().equals("5015"))) {
							AppUtils.showOrderTip(tipBuffer.toString(), codeBuffer.toString(),
									appId, GaeaMain.getAppContext(), params);
						} else {
							if (!displayRequest && command != 10) {
								AppUtils.showErrorTip(tipBuffer.toString(),
										codeBuffer.toString(), appId,
										GaeaMain.getAppContext(), "");
							}
							if (command == 12) {
								AppConfig appConfig = GlobalConfig.getSetting();
								appConfig.commandUrl = GlobalConfig.getInstance().getCommandUrl();
								GlobalConfig.setSetting(appConfig);
							}
						}
					}
				}
			} else {
				this.resultCode = state;
				// A pending skipNext is consumed here, and nothing is dispatched for this
				// completion.
				if (skipNext) {
					skipNext = false;
				} else {
					switch (command) {
					// Command 3 returns straight after handleExit, so command 14 is the only one
					// that reaches the PageIndexMessage below.
					case 3:
						handleExit(ctx);
						return;
					case 4:
						handleDownloadComplete(ctx);
						break;
					case 5:
						handleDownloadStart(ctx);
						break;
					case 6:
						handleUrlResponse();
						break;
					case 7:
						handleFormSubmitResult();
						break;
					case 8:
						dispatchRequestAgain(ctx);
						break;
					case 9:
						handleResponse(ctx);
						break;
					case 10:
						handleAppUpdate(ctx);
						break;
					case 12:
						handleQueryLatestClient();
						break;
					case 15:
					case 26:
					case 27:
						dispatchRequestNow();
						break;
					case 18:
						dispatchRequestLater();
						break;
					case 22:
						handleQueryLatestApp();
						break;
					case 23:
						sendResponse(ctx);
						break;
					case 24:
						handleQueryFormSubmitStat();
						break;
					case 25:
						handleStartupImage(ctx);
						break;
					case 28:
					case 529:
						dispatchBusinessRequest(ctx);
						break;
					case 100:
					case 101:
					case 102:
						dispatchRequest(ctx);
						break;
					default:
						break;
					}
					// Example: command 14 with requestType 2 and sessionId 7 sends
					// PageIndexMessage(2) to handler 3 with state 17 and from 7.
					if (command == 3 || command == 14) {
						// 待后台服务响应后再退出应用
						PageIndexMessage msg = new PageIndexMessage(requestType);
						msg.state = 17;
						msg.from = sessionId;
						EventDispatcher.getInstance().dispatch(3, msg, ctx);
					}
				}
			}
		}
	}

	/**
	 * Completion for the HttpConnection path (commands 104 to 107). On error, command 104 passes
	 * the status to ConnectManager2. For other commands, a body recognised by parseError shows a
	 * tip and ends the call; an unrecognised or missing body falls through to the switch with
	 * resultCode holding the failing status.
	 */
	public void onCompleteWithHeaders(int state, HeaderMap header, Context ctx) {
		setFinished(true);
		if (connection == null || !connection.cancelled) {
			if (listening) {
				this.webView.reset();
			}
			if (state != 200) {
				if (command == 104) {
					WebRequestMessage msg = new WebRequestMessage();
					msg.type = serviceId;
					msg.startPos = command;
					msg.data = responseBytes;
					msg.body = responseBytes;
					msg.contentType = -1;
					msg.endPos = state;
					msg.index = sendType;
					ConnectManager2.getInstance().aSend(2, msg, ctx);
					return;
				}
				if (responseBytes != null && responseBytes.length >= 0) {
					String content = new String(responseBytes);
					StringBuffer codeBuffer = new StringBuffer("-1");
					StringBuffer tipBuffer = new StringBuffer();
					if (AppUtils.parseError(content, codeBuffer, tipBuffer,
							new StringBuffer(), new StringBuffer())) {
						if (command == 15 && (codeBuffer.toString().equals("5013")
								|| codeBuffer.toString().equals("5014")
								|| codeBuffer.toString().equals("5015"))) {
							AppUtils.showOrderTip(tipBuffer.toString(), codeBuffer.toString(),
									appId, GaeaMain.getAppContext(), params);
							return;
						}
						if (!displayRequest && command != 10) {
							AppUtils.showErrorTip(tipBuffer.toString(), codeBuffer.toString(),
									appId, GaeaMain.getAppContext(), "");
						}
						if (command == 12) {
							AppConfig appConfig = GlobalConfig.getSetting();
							appConfig.commandUrl = GlobalConfig.getInstance().getCommandUrl();
							GlobalConfig.setSetting(appConfig);
						}
						return;
					}
				}
			}
			this.resultCode = state;
			if (skipNext) {
				skipNext = false;
			} else {
				switch (command) {
				case 104:
				case 106: {
					WebRequestMessage msg = new WebRequestMessage();
					msg.type = serviceId;
					msg.startPos = command;
					msg.data = responseBytes;
					msg.body = responseBytes;
					msg.contentType = -1;
					msg.endPos = state;
					msg.index = sendType;
					ConnectManager2.getInstance().aSend(2, msg, ctx);
					break;
				}
				case 105:
					sendResult(ctx, header, state);
					break;
				case 107: {
					DataMessage dataMsg = new DataMessage();
					dataMsg.view = formView;
					dataMsg.page = jsContext;
					dataMsg.name = adTag;
					dataMsg.data = responseBytes;
					dataMsg.appId = appId;
					dataMsg.tag = cacheName;
					EventDispatcher.getInstance().dispatch(0, dataMsg, ctx);
					break;
				}
				default:
					break;
				}
			}
		}
	}

	public void startRequestThread(Context context) {
		new UpdateThread(this, context).start();
	}

	/**
	 * The back-link lets the request's readers call onProgress. Call it before prepareHeaders,
	 * fillRequestBody, prepareDirectRequest or openConnection, which all use streamConn.
	 */
	public void setStreamConn(HttpRequest streamConn) {
		this.streamConn = streamConn;
		this.streamConn.requestData = this;
	}

	/**
	 * The back-link lets the connection's readers call onProgressText; fillHeaders and openStream
	 * need it set first.
	 */
	public void setConnection(HttpConnection conn) {
		connection = conn;
		connection.requestInfo = this;
	}

	/**
	 * Switches the page stack to its loading view when both a loading view and a dirty page stack
	 * exist. Progress starts at 0 of 0 with the form-submit action for command 7 and the connect
	 * action otherwise. backgroundMode becomes the view's silent flag, which suppresses the
	 * progress posts.
	 */
	public void showLoading(boolean backgroundMode) {
		loading = true;
		PageStack mainStack = (PageStack) EventDispatcher.getInstance()
				.getHandler(0);
		if (webView != null && mainStack.isDirty()) {
			LoadingView loadingView = mainStack.loadingView;
			loadingView.silent = backgroundMode;
			listening = true;
			loadingView.requestId = sessionId;
			loadingView.finished = false;
			mainStack.displayMode = ViewAction.ShowNcView;
			ClientAction curAction = ClientAction.ConnectServer;
			loadingView.setProgress(0, 0, command == 7 ? ClientAction.FormSubimt : curAction,
					GaeaMain.getAppContext());
		}
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * Returns the status from executeRequest; the headers and body must already be prepared.
	 */
	public int openConnection(Context context) {
		streamConn.checkConnection();
		return streamConn.executeRequest(context);
	}

	/**
	 * Rebuilds the HttpRequest headers and body for the current command. Every command gets the
	 * device and user headers, then a cmd header and its own fields. Download commands look up a
	 * DownloadRecord and, when one exists, request only the missing bytes with a Range header and
	 * record the resume window. Bodies are lists of name:value entries, each ended by a NUL
	 * character.
	 */
	public void prepareHeaders() {
		ByteArrayEntity entity = null;
		int i = 0;
		streamConn.reset();
		streamConn.setTaskId(requestType);
		AppConfig appConfig = GlobalConfig.getSetting();
		int screenWidth;
		int screenHeight;
		if (GlobalConfig.getInstance().pageCache != null) {
			screenWidth = GlobalConfig.getInstance().pageCache.width;
			screenHeight = GlobalConfig.getInstance().pageCache.height;
		} else {
			screenWidth = GlobalConfig.getInstance().getScreenWidth();
			screenHeight = GlobalConfig.getInstance().getFullHeight();
		}
		String imsi = GlobalConfig.getInstance().subscriberId;
		String esn = GlobalConfig.getInstance().deviceId;
		String clientId = AppUtils.getClientId();
		streamConn.putHeader("User-Agent", "GAEA-Client");
		streamConn.putHeader("Connection", "keep-alive");
		// gzip is offered except for commands 4 and 9 and for command 5 with action "2";
		// onStreamHeaders still unwraps gzip if the server sends it anyway.
		boolean isAccept;
		if (command == 5) {
			String action = params.get("action");
			if (action != null && action.equals("2")) {
				isAccept = false;
			} else {
				isAccept = true;
			}
		} else if (command == 4 || command == 9) {
			isAccept = false;
		} else {
			isAccept = true;
		}
		if (isAccept) {
			streamConn.putHeader("Accept-Encoding", "gzip");
		}
		// The user name and company code go out encoded, under "$"-prefixed names plus
		// enc-prefixed copies. With no value configured, an empty plain header is sent instead.
		// useMiapServer sends an empty name and a fixed encoded company code.
		if (GlobalConfig.getInstance().useMiapServer) {
			streamConn.putHeader("name", "");
		} else if (appConfig.userName != null && appConfig.userName.length() > 0) {
			streamConn.putHeader("$name", AppUtils.encode(appConfig.userName));
			streamConn.putHeader("encname", AppUtils.encode(appConfig.userName));
		} else {
			streamConn.putHeader("name", "");
		}
		streamConn.putHeader("msisdn", appConfig.msisdn);
		if (GlobalConfig.getInstance().useMiapServer) {
			streamConn.putHeader("$ec", AppUtils.encode("acmedemo"));
		} else if (appConfig.ecCode != null && appConfig.ecCode.length() > 0) {
			streamConn.putHeader("$ec", AppUtils.encode(appConfig.ecCode));
			streamConn.putHeader("encec", AppUtils.encode(appConfig.ecCode));
		} else {
			streamConn.putHeader("ec", "");
		}
		if (appConfig.pin != null && appConfig.pin.length() > 0) {
			streamConn.putHeader("pin", appConfig.pin);
		}
		// 模拟器上没有imsi时使用默认值
		String imsiValue = imsi.length() == 0
				&& GlobalConfig.getInstance().phoneModel.toLowerCase().contains("sdk")
				? "100000000000004" : imsi;
		streamConn.putHeader("imsi", imsiValue);
		streamConn.putHeader("mac", GlobalConfig.getInstance().loadMacAddress(
				GaeaMain.getAppContext()));
		streamConn.putHeader("Accept-Language", GlobalConfig.getInstance().getLanguage(
				GaeaMain.getAppContext()));
		// A missing or empty device id falls back to a fixed default, so the esn header always has
		// a value.
		String esnValue = esn != null && esn.length() != 0 ? esn : "s00000000000004";
		streamConn.putHeader("esn", esnValue);
		streamConn.putHeader("os", GlobalConfig.getInstance().osName);
		String platformid = GlobalConfig.getInstance().phoneModel.toLowerCase();
		streamConn.putHeader("platformid", platformid);
		streamConn.putHeader("clientversion", AppUtils.getSoftVersion(GaeaMain.appContext));
		streamConn.putHeader("osversion", GlobalConfig.getInstance().getOsVersion());
		streamConn.putHeader("dpi", GlobalConfig.getInstance().getDensityBucket());
		streamConn.putHeader("devicetype", GlobalConfig.getInstance().getDeviceType());
		if (GlobalConfig.getInstance().httpHeaders.size() > 0) {
			for (int j = 0; j < GlobalConfig.getInstance().httpHeaders.size(); j++) {
				String key = GlobalConfig.getInstance().httpHeaders.keyAt(j);
				String value = GlobalConfig.getInstance().httpHeaders.valueAt(j);
				streamConn.putHeader(key, value);
			}
		}
		streamConn.putHeader("clientid", clientId);
		streamConn.putHeader("screenwidth", String.valueOf(screenWidth));
		streamConn.putHeader("screenheight", String.valueOf(screenHeight));
		if (GlobalConfig.getInstance().cookie != null
				&& GlobalConfig.getInstance().cookie.length() > 0) {
			streamConn.putHeader("Cookie", GlobalConfig.getInstance().cookie);
		}
		switch (command) {
		case 3:
			streamConn.putHeader("cmd", "EXITCLIENT");
			break;
		case 4: {
			streamConn.putHeader("cmd", "DOWNLOAD");
			String version = params.get("version");
			StringBuffer buffer = new StringBuffer();
			AppConfig appConfig1 = GlobalConfig.getSetting();
			buffer.append(appConfig1.serverUrl).append('_').append(appConfig1.port)
					.append("gaeaclientdownload").append('_');
			// The command 4 key is server URL, '_', port, a fixed tag, '_' and version; for
			// example "srv", 8080 and "3" give "srv_8080gaeaclientdownload_3".
			appKey = buffer.append(version).toString();
			String key = appKey;
			DownloadRecord record = ClientManager.getInstance((ClientContext) null)
					.getRecord(key, "1");
			// A saved record resumes from its downloaded length, so 4096 bytes already on disk
			// yield "bytes=4096-". Without a record, any leftover temp file is deleted so the
			// download starts from an empty file.
			if (record != null) {
				StringBuffer rangeBuffer = new StringBuffer();
				rangeBuffer.append("bytes=");
				rangeBuffer.append(record.downloadedLength).append('-');
				streamConn.putHeader("Range", rangeBuffer.toString());
				resumed = true;
				rangeStart = record.downloadedLength;
				rangeEnd = record.totalLength;
			} else {
				String tempPath = ClientManager.getInstance((ClientContext) null)
						.getTempFilePath(appKey, sessionId, "1");
				File file = new File(tempPath);
				if (file.exists()) {
					file.delete();
				}
			}
			// The body is a single entry: "url:" plus the url param, followed by NUL.
			StringBuffer requestBody1 = new StringBuffer();
			requestBody1.append("url");
			requestBody1.append(":").append(params.get("url")).append("\0");
			ByteArrayEntity body1 = requestBody1 != null
					? new ByteArrayEntity(requestBody1.toString().getBytes()) : entity;
			streamConn.setEntity(body1);
			break;
		}
		case 5: {
			// Action "2" fetches one app package (mode 2) with resume support. Any other non-null
			// action fetches the app list (mode 1), requesting every page with -1 sizes. A null
			// action sets no cmd header.
			String action = params.get("action");
			if (action != null) {
				if (action.equalsIgnoreCase("2")) {
					String version = params.get("version");
					String requestAppId = params.get("appid");
					String nativeFlag = params.get("native");
					// For action "2", the native, gettype and manifest-path params are
					// dereferenced directly, so the caller must supply them.
					if (nativeFlag.endsWith("1")) {
						streamConn.putHeader("native", nativeFlag);
						streamConn.putHeader("nativeurl", params.get("nativeurl"));
					}
					StringBuffer buffer = new StringBuffer();
					AppConfig appConfig1 = GlobalConfig.getSetting();
					buffer.append(appConfig1.serverUrl).append('_').append(appConfig1.port)
							.append(requestAppId).append('_');
					appKey = buffer.append(version).toString();
					DownloadRecord record = ClientManager.getInstance((ClientContext) null)
							.getRecord(appKey, "2");
					if (record != null) {
						StringBuffer rangeBuffer = new StringBuffer();
						rangeBuffer.append("bytes=");
						rangeBuffer.append(record.downloadedLength).append('-');
						streamConn.putHeader("Range", rangeBuffer.toString());
						resumed = true;
						rangeEnd = record.totalLength;
						rangeStart = record.downloadedLength;
					}
					downloadMode = 2;
					streamConn.putHeader("cmd", "GETAPP");
					// The "home_exmobi@welmerex" id is never sent as an appid header. The same
					// exclusion repeats for every command below.
					if (requestAppId != null && !requestAppId.equals("home_exmobi@welmerex")) {
						streamConn.putHeader("appid", requestAppId);
					}
					String infoPath = AppUtils.joinPath("download", "appinfo.dat");
					File file = new File(infoPath);
					if (file.exists()) {
						file.delete();
					}
					String getType = params.get("gettype");
					if (getType.length() > 0) {
						streamConn.putHeader("gettype", getType);
					}
					// When a manifest path is given, the bytes of that file become the body.
					String manifestPath = params.get("manifes.data.path");
					if (manifestPath.length() > 0) {
						byte[] manifestData = FileUtil.readFile(manifestPath);
						ByteArrayEntity body1 = manifestData != null
								? new ByteArrayEntity(manifestData) : entity;
						streamConn.setEntity(body1);
					}
					break;
				}
				downloadMode = 1;
				streamConn.putHeader("cmd", "GETAPPLIST");
				streamConn.putHeader("pagesize", "-1");
				streamConn.putHeader("pagenumber", "-1");
			}
			break;
		}
		case 6: {
			streamConn.putHeader("cmd", "URLREQ");
			String url = params.get("url");
			String requestappId = params.get("appid");
			String code = params.get("charset");
			if (requestappId != null && !requestappId.equalsIgnoreCase("home_exmobi@welmerex")) {
				String lowerAppId = requestappId.toLowerCase();
				streamConn.putHeader("appid", lowerAppId);
			}
			String pushIdentifier = params.get("pushidentifier");
			if (pushIdentifier != null && pushIdentifier.length() > 0) {
				streamConn.putHeader("pushidentifier", pushIdentifier);
			}
			String channelId = params.get("channelid");
			if (channelId != null && channelId.length() > 0) {
				streamConn.putHeader("channelid", channelId);
			}
			// Body entries are url, the charset (GB2312 when none is given) and method 1. For url
			// "u" with no charset this gives "url:u", "charset:GB2312" and "method:1", each
			// followed by NUL.
			StringBuffer requestBody1 = new StringBuffer();
			requestBody1.append("url");
			requestBody1.append(":").append(url).append("\0");
			if (code != null && code.length() > 0) {
				requestBody1.append("charset").append(':').append(code).append("\0");
			} else {
				requestBody1.append("charset").append(':').append("GB2312").append("\0");
			}
			requestBody1.append("method").append(':').append("1").append("\0");
			ByteArrayEntity body = requestBody1 != null
					? new ByteArrayEntity(requestBody1.toString().getBytes()) : null;
			streamConn.setEntity(body);
			break;
		}
		case 7:
			streamConn.putHeader("cmd", "FORMSUBMIT");
			if (formHeaders != null) {
				String pushIdentifier = formHeaders.get("pushidentifier");
				if (pushIdentifier != null && pushIdentifier.length() > 0) {
					streamConn.putHeader("pushidentifier", pushIdentifier);
				}
				String channelId = formHeaders.get("channelid");
				if (channelId != null && channelId.length() > 0) {
					streamConn.putHeader("channelid", channelId);
				}
			}
			// Form param names are escaped ($ to $dollar, : to $colon) before the check; a form
			// param named appid becomes a lower-cased header.
			for (; i < formParams.size(); i++) {
				String name1 = formParams.keyAt(i);
				String value = formParams.valueAt(i);
				if (name1.indexOf('$') >= 0) {
					name1 = name1.replace("$", "$dollar");
				}
				if (name1.indexOf(':') >= 0) {
					name1 = name1.replace(":", "$colon");
				}
				if (name1.equals("appid") && value != null
						&& !value.equalsIgnoreCase("home_exmobi@welmerex")) {
					String lowerValue = value.toLowerCase();
					streamConn.putHeader("appid", lowerValue);
				}
			}
			// Adds formsubmitid and Content-Range when a partial upload file exists; formHeaders
			// must hold Range and formsubmitid.
			addRequestParams();
			break;
		case 8: {
			streamConn.putHeader("cmd", "AJAXREQ");
			String pushId = params.get("pushidentifier");
			if (pushId != null && pushId.length() > 0) {
				streamConn.putHeader("pushidentifier", pushId);
			}
			String channelId = params.get("channelid");
			if (channelId != null && channelId.length() > 0) {
				streamConn.putHeader("channelid", channelId);
			}
			// Every param except appid becomes a body entry name:value plus NUL, and a non-empty
			// responseBytes is appended as a content entry. For example, params a=1 and appid=X
			// give body "a:1" plus NUL and an appid header "x".
			StringBuffer requestBody2 = new StringBuffer();
			for (; i < params.size(); i++) {
				String name1 = params.keyAt(i);
				String value = params.valueAt(i);
				if (name1.equals("appid")) {
					if (value != null && !value.equals("home_exmobi@welmerex")) {
						String lowerValue = value.toLowerCase();
						streamConn.putHeader("appid", lowerValue);
					}
				} else {
					requestBody2.append(name1).append(":").append(value).append("\0");
				}
			}
			if (responseBytes != null && responseBytes.length > 0) {
				requestBody2.append("content").append(":")
						.append(new String(responseBytes)).append("\0");
			}
			if (requestBody2 != null) {
				entity = new ByteArrayEntity(requestBody2.toString().getBytes());
			}
			if (entity != null) {
				streamConn.setEntity(entity);
			}
			break;
		}
		case 9: {
			streamConn.putHeader("cmd", "DOWNLOAD");
			String url = params.get("url");
			String requestAppId = params.get("appid");
			params.get("charset");
			String requestFileName = params.get("filename");
			if (requestFileName == null || requestFileName.length() <= 0) {
				String defaultName = fileName;
			}
			// The record type is "3" for operation 2 and "0" otherwise. A found record also
			// restores filePath, so the partial file is appended to.
			if (url != null && url.length() > 0) {
				String type = operation == 2 ? "3" : "0";
				String key = url.toString();
				DownloadRecord record = ClientManager.getInstance((ClientContext) null)
						.getRecord(key, type);
				if (record != null) {
					StringBuffer buffer = new StringBuffer();
					buffer.append("bytes=");
					buffer.append(record.downloadedLength).append('-');
					streamConn.putHeader("Range", buffer.toString());
					rangeStart = record.downloadedLength;
					rangeEnd = record.totalLength;
					filePath = record.filePath;
					resumed = true;
				}
				// The URL becomes appKey, which the record checks in checkResponseHeaders and the
				// later ClientManager calls are keyed by.
				appKey = url;
			}
			if (requestAppId != null && !requestAppId.equals("home_exmobi@welmerex")) {
				streamConn.putHeader("appid", requestAppId);
			}
			break;
		}
		case 10: {
			streamConn.putHeader("cmd", "QUERYLATESTAPP");
			if (appId != null && !appId.equalsIgnoreCase("home_exmobi@welmerex")) {
				streamConn.putHeader("appid", appId.toLowerCase());
			}
			String appVersion = params.get("appversion");
			streamConn.putHeader("appversion", appVersion);
			break;
		}
		case 12:
		case 22:
			streamConn.putHeader("cmd", "QUERYLATESTCLIENT");
			streamConn.putHeader("clientconfigurl", GlobalConfig.getSetting().serverUrl);
			break;
		case 14:
			streamConn.putHeader("cmd", "EXITAPP");
			if (appId != null && !appId.equalsIgnoreCase("home_exmobi@welmerex")) {
				streamConn.putHeader("appid", appId.toLowerCase());
			}
			break;
		case 15: {
			streamConn.putHeader("cmd", "PREVIEW");
			streamConn.putHeader("appid", appId);
			String pushId = params.get("pushidentifier");
			if (pushId != null && pushId.length() > 0) {
				streamConn.putHeader("pushidentifier", pushId);
			}
			String channelId = params.get("channelid");
			if (channelId != null && channelId.length() > 0) {
				streamConn.putHeader("channelid", channelId);
			}
			// Among the extra params, only appid replaces the appid header; commands 26 and 27
			// repeat this scan.
			if (extras != null) {
				HeaderMap extraParams = extras.params;
				for (; i < extraParams.size(); i++) {
					String name1 = extraParams.keyAt(i);
					String value = extraParams.valueAt(i);
					if (name1.indexOf('$') >= 0) {
						name1 = name1.replace("$", "$dollar");
					}
					if (name1.indexOf(':') >= 0) {
						name1 = name1.replace("$", "$colon");
					}
					if (name1.equals("appid") && value != null
							&& !value.equals("home_exmobi@welmerex")) {
						streamConn.putHeader("appid", value);
					}
				}
			}
			break;
		}
		case 17:
			streamConn.putHeader("cmd", "EXITPUSHPROCESS");
			streamConn.putHeader("appid", appId);
			break;
		case 23:
			streamConn.putHeader("cmd", "USERREGISTER");
			break;
		case 24: {
			streamConn.putHeader("cmd", "QUERYFORMSUBMITSTAT");
			String submitId = formHeaders.get("formsubmitid");
			Log.e("tester@@@##", "submitId====Command_QueryFormSubmitStat==" + submitId);
			streamConn.putHeader("formsubmitid", submitId);
			break;
		}
		case 25:
			streamConn.putHeader("cmd", "GETCLIENTSTARTUPIMAGE");
			break;
		case 26:
			streamConn.putHeader("cmd", "SIGNATURE");
			streamConn.putHeader("appid", appId);
			if (extras != null) {
				HeaderMap extraParams = extras.params;
				for (; i < extraParams.size(); i++) {
					String name1 = extraParams.keyAt(i);
					String value = extraParams.valueAt(i);
					if (name1.indexOf('$') >= 0) {
						name1 = name1.replace("$", "$dollar");
					}
					if (name1.indexOf(':') >= 0) {
						name1 = name1.replace("$", "$colon");
					}
					if (name1.equals("appid") && value != null
							&& !value.equals("home_exmobi@welmerex")) {
						streamConn.putHeader("appid", value);
					}
				}
			}
			break;
		case 27:
			streamConn.putHeader("cmd", "SIGNATURESUBMIT");
			streamConn.putHeader("appid", appId);
			if (extras != null) {
				HeaderMap extraParams = extras.params;
				for (; i < extraParams.size(); i++) {
					String name1 = extraParams.keyAt(i);
					String value = extraParams.valueAt(i);
					if (name1.indexOf('$') >= 0) {
						name1 = name1.replace("$", "$dollar");
					}
					if (name1.indexOf(':') >= 0) {
						name1 = name1.replace("$", "$colon");
					}
					if (name1.equals("appid") && value != null
							&& !value.equals("home_exmobi@welmerex")) {
						streamConn.putHeader("appid", value);
					}
				}
			}
			break;
		case 28:
			streamConn.putHeader("cmd", "NORMALLOGUPLOAD");
			// Commands 28, 100 to 102 and 529 send the JSON object's text as the body when one is
			// set.
			if (jsonBody != null) {
				String json = jsonBody.toString();
				ByteArrayEntity body = new ByteArrayEntity(json.toString().getBytes());
				streamConn.setEntity(body);
			}
			break;
		case 100:
			streamConn.putHeader("cmd", "GETAPPCATEGORYLIST");
			if (jsonBody != null) {
				String json = jsonBody.toString();
				ByteArrayEntity body = new ByteArrayEntity(json.getBytes());
				streamConn.setEntity(body);
			}
			break;
		case 101:
			streamConn.putHeader("cmd", "GETCATEGORYAPPLIST");
			if (jsonBody != null) {
				String json = jsonBody.toString();
				ByteArrayEntity body = new ByteArrayEntity(json.getBytes());
				streamConn.setEntity(body);
			}
			break;
		case 102:
			streamConn.putHeader("cmd", "GETOFFICEAPPLIST");
			if (jsonBody != null) {
				String json = jsonBody.toString();
				ByteArrayEntity body = new ByteArrayEntity(json.getBytes());
				streamConn.setEntity(body);
			}
			break;
		case 529:
			streamConn.putHeader("cmd", "ERRORLOGUPLOAD");
			if (jsonBody != null) {
				String json = jsonBody.toString();
				ByteArrayEntity body = new ByteArrayEntity(json.toString().getBytes());
				streamConn.setEntity(body);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * HttpConnection counterpart of onStreamHeaders; the status code is not consulted. The kind
	 * and gzip are detected the same way, and the transfer-encoding value is kept for the progress
	 * text. Commands 104, 106 and 107 read into memory, 105 writes to a file, and others read
	 * nothing.
	 */
	public void onReceiveHeaders(int statusCode) {
		try {
			if (skipNext) {
				skipNext = false;
			} else {
				ConnectManager2 cm = (ConnectManager2) EventDispatcher.getInstance()
						.getHandler(3);
				cm.homeRequested = true;
				cm.disconnected = false;
				String r1 = "";
				if (contentKind == 0) {
					HeaderMap headers = connection.getResponseHeaders();
					String contentType = headers.get("Content-Type".toLowerCase());
					String contentEncoding = headers.get("Content-Encoding".toLowerCase());
					// Read only during detection, so r1 stays empty when contentKind was already
					// set.
					r1 = headers.get("transfer-encoding");
					contentKind = AppUtils.getContentKind(contentType);
					if (contentEncoding != null && contentEncoding.equals("gzip")) {
						encodingType = 1;
						connection.responseStream = new GZIPInputStream(connection.responseStream);
					} else {
						encodingType = 0;
					}
				}
				switch (command) {
				case 104:
				case 106:
				case 107: {
					readResponse(r1);
					break;
				}
				case 105:
					downloadToFile(r1);
					break;
				default:
					break;
				}
			}
		} catch (Exception ex) {
			throw rethrow(ex);
		}
	}

	/**
	 * Final report for command 9 operation 5; false is the normal completion. The file in the
	 * download directory is copied to localPath when one is set, and the success callback gets the
	 * resulting path; a missing file or failed copy ends in the fail callback with an empty
	 * string. For example, fileName "a.pdf" is looked for at the file root plus
	 * "data/download/a.pdf".
	 */
	public void finishDownload(boolean success) {
		if (success) {
			// A download that failed while writing runs its fail callback on the main thread.
			AppUtils.handler.post(new ScriptCallbackRunnable(this));
		} else {
			if (localPath != null && localPath.length() > 0) {
				File toFile = new File(localPath);
				String downloadFilePath = GlobalConfig.getFileRootPath()
						+ "data/download/" + fileName;
				File fromFile = new File(downloadFilePath);
				if (fromFile.exists()) {
					if (toFile.exists()) {
						toFile.delete();
					}
					if (FileUtil.copyFile(fromFile, toFile)) {
						if (successCallback != null) {
							AppUtils.getCurrentPage().getScript()
									.callJSFunction(successCallback, new Object[] { localPath });
						}
						// The source is deleted only after a successful copy and the success
						// callback.
						fromFile.delete();
						return;
					}
				}
			} else {
				String downloadFilePath = GlobalConfig.getFileRootPath()
						+ "data/download/" + fileName;
				if (new File(downloadFilePath).exists()) {
					if (successCallback != null) {
						AppUtils.getCurrentPage().getScript()
								.callJSFunction(successCallback, new Object[] { downloadFilePath });
					}
					return;
				}
			}
			if (failCallback != null) {
				AppUtils.getCurrentPage().getScript()
						.callJSFunction(failCallback, new Object[] { "" });
			}
		}
	}

	public int openStream(Context context) {
		connection.connect();
		return connection.send(context);
	}

	/**
	 * Header setup for the HttpConnection: gzip is always offered, every extraHeaders entry is
	 * added in order, and requestBody, when set, becomes the entity.
	 */
	public void fillHeaders() {
		int i = 0;
		connection.reset();
		connection.setPendingId(requestType);
		connection.addHeader("Accept-Encoding", "gzip");
		int pLen = extraHeaders != null ? extraHeaders.size() : 0;
		for (; i < pLen; i++) {
			String name = extraHeaders.keyAt(i);
			String value = extraHeaders.valueAt(i);
			connection.addHeader(name, value);
		}
		if (requestBody != null) {
			ByteArrayEntity body = new ByteArrayEntity(requestBody);
			connection.setRequestEntity(body);
		}
	}

	public void setFinished(boolean completed) {
		finished = completed;
	}

	/**
	 * Restores the normal display through a RefreshViewRunnable on the main handler. It returns
	 * early when a loading view exists but the page stack is not dirty. Otherwise a ToggleMessage
	 * for this sessionId goes to handler 3, even when there is no loading view.
	 */
	public void hideLoading() {
		loading = false;
		PageStack mainStack = (PageStack) EventDispatcher.getInstance()
				.getHandler(0);
		if (webView != null) {
			if (!mainStack.isDirty()) {
				return;
			}
			LoadingView loadingView = mainStack.loadingView;
			mainStack.displayMode = ViewAction.ShowNormal;
			AppUtils.handler.post(new RefreshViewRunnable(this, loadingView));
		}
		ToggleMessage toggleMsg = new ToggleMessage(sessionId);
		EventDispatcher.getInstance().dispatch(3, toggleMsg, GaeaMain.getAppContext());
	}

	public void startDownloadThread(Context context) {
		new SetupThread(this, context).start();
	}

	/**
	 * Generic request: every param becomes a header as given, with no cmd or device headers. The
	 * body is responseBytes when set, else the JSON text, else none.
	 */
	public void fillRequestBody() {
		streamConn.reset();
		streamConn.setTaskId(requestType);
		for (int i = 0; i < params.size(); i++) {
			String name = params.keyAt(i);
			String value = params.valueAt(i);
			streamConn.putHeader(name, value);
		}
		if (responseBytes != null) {
			ByteArrayEntity body = new ByteArrayEntity(responseBytes);
			streamConn.setEntity(body);
		} else if (jsonBody != null) {
			ByteArrayEntity body = new ByteArrayEntity(jsonBody.toString().getBytes());
			streamConn.setEntity(body);
		}
	}

	/**
	 * Packs the request's result into a WebRequestMessage: callbacks, payload, kind, status,
	 * counters and a copy of the response headers, with responseBytes as body. Nothing is sent
	 * once streamConn is cancelled. Command 12 is posted to the main thread through
	 * SendRequestRunnable; other commands go straight to ConnectManager2, with resultType as the
	 * message type.
	 */
	public void sendResponse(Context ctx) {
		if (streamConn == null || !streamConn.cancelled) {
			WebRequestMessage msg = new WebRequestMessage();
			msg.hidden = silent;
			msg.type = serviceId;
			msg.message = appId;
			msg.startPos = command;
			msg.resultType = resultType;
			msg.data = requestPayload;
			msg.contentType = contentKind;
			msg.extraInfo = extraInfo;
			msg.savePath = savePath;
			msg.index = sendType;
			msg.retryCount = retryCount;
			msg.endPos = resultCode;
			msg.moduleHandler = callback;
			msg.htmlNode = jsContext;
			msg.successCallback = successCallback;
			msg.errorCallback = failCallback;
			msg.jsResult = responseInfo;
			msg.tag = cacheName;
			msg.saved = useCache;
			msg.cookie = cookie;
			msg.backgroundApp = backgroundApp;
			msg.params = params;
			msg.title = scriptName;
			msg.receivedBytes = receivedBytes;
			HeaderMap headers;
			if (streamConn != null) {
				headers = streamConn.getResponseHeaders();
			} else {
				headers = new HeaderMap();
			}
			for (int i = 0; i < headers.size(); i++) {
				String key = headers.keyAt(i);
				String value = headers.valueAt(i);
				msg.headers.put(key, value);
			}
			// The native param rides along with the server's headers in the message.
			if (params.contains("native")) {
				msg.headers.put("native", params.get("native"));
			}
			msg.body = responseBytes;
			if (command == 12) {
				AppUtils.handler.post(new SendRequestRunnable(this, msg, ctx));
			} else {
				((ConnectManager2) EventDispatcher.getInstance().getHandler(3))
						.aSend(msg.resultType, msg, ctx);
			}
			responseBytes = null;
		}
	}

	// 解析最新客户端配置，本地版本较低时再次请求
	public void handleQueryLatestClient() {
		// With queryLatest set, the UTF-8 body is parsed into a LatestClientInfo. If parsing
		// succeeds, the server URLs are stored (valid info) or every server and push setting is
		// cleared (invalid info), then a ViewMessage2 goes to handler 0. The result is forwarded
		// only when the installed version is older. Without queryLatest the result is forwarded
		// unchanged.
		if (this.queryLatest) {
			if (responseBytes != null && responseBytes.length >= 0) {
				// resultType 2 becomes the message type of the forward below.
				this.resultType = 2;
				String r1 = "";
				try {
					r1 = new String(responseBytes, "utf-8");
				} catch (UnsupportedEncodingException e) {
					Log.e("HttpReqInfo", "recvQueryLatestClientComplete(): " + e.getMessage());
				}
				((ConnectManager2) EventDispatcher.getInstance().getHandler(3)).requesting = true;
				LatestClientInfo lastest = new LatestClientInfo();
				Log2.logInfo(r1);
				if (AppUtils.parseLatestClient(streamConn.getResponseHeaders().get("interfaceversion"),
						r1, lastest)) {
					GlobalConfig.getInstance().setServerConfigured(true);
					AppConfig apps = GlobalConfig.getSetting();
					if (lastest.valid) {
						apps.commandUrl = lastest.commandUrl;
						apps.configUrl = lastest.configUrl;
						apps.loginUrl = lastest.loginUrl;
						apps.pushUrl = lastest.pushUrl;
						apps.serverReady = true;
						if (lastest.lbsStatus.length() > 0) {
							GlobalConfig.getInstance().lbsStatus = lastest.lbsStatus;
						}
					} else {
						apps.commandUrl = "";
						apps.configUrl = "";
						apps.loginUrl = "";
						apps.pushUrl = "";
						apps.serverReady = false;
						apps.pushServer = "";
						apps.pushPort = 0;
						apps.pushEncrypted = false;
						apps.longConnection = false;
						apps.channelId = "";
						apps.pushUserId = "";
						apps.heartbeatInterval = 0;
					}
					GlobalConfig.setSetting(apps);
					ViewMessage2 vmsg = new ViewMessage2();
					vmsg.index = 1005;
					vmsg.visible = false;
					vmsg.count = 1000;
					EventDispatcher.getInstance().dispatch(0, vmsg, GaeaMain.getAppContext());
				}
				// A negative comparison, where the installed version sorts before the latest one,
				// sets skipNext and then forwards the result.
				if (AppUtils.compareVersion(GlobalConfig.getInstance()
						.loadSoftVersion(GaeaMain.appContext), lastest.version) < 0) {
					this.skipNext = true;
					sendResponse(GaeaMain.getAppContext());
				}
				// ShowErrorRunnable receives the parsed info on the main thread whether or not
				// parsing succeeded.
				AppUtils.handler.post(new ShowErrorRunnable(this, lastest));
			}
		} else {
			sendResponse(GaeaMain.getAppContext());
		}
		// Both branches end by clearing the body and reporting the check finished with true.
		responseBytes = null;
		UpdateNotifier.onCheckFinished(GaeaMain.getAppContext(), true);
	}

	/**
	 * Command 5 success. Mode 2 copies the downloaded package to tmp/appinfo.dat, drops its
	 * download record, points savePath at the copy and forwards with kind 9. Mode 1 forwards the
	 * list body with kind 11.
	 */
	public void handleDownloadStart(Context ctx) {
		if (downloadMode == 2) {
			this.contentKind = 9;
			String newdir = AppUtils.joinPath("tmp", "appinfo.dat");
			// The target is created if absent and then deleted, so the copy never lands on an
			// existing file.
			if (!new File(newdir).exists()) {
				FileUtil.createFile(newdir);
			}
			File oldFile = new File(newdir);
			if (oldFile.exists()) {
				oldFile.delete();
			}
			if (new File(filePath).exists()) {
				FileUtil.copyFile(filePath, newdir);
			}
			ClientManager.getInstance((ClientContext) null).removeRecord(appKey);
			savePath = newdir;
			sendResponse(ctx);
		} else if (downloadMode == 1) {
			this.contentKind = 11;
			sendResponse(ctx);
		}
	}

	/**
	 * Command 22 result: a valid parsed answer overwrites only the URLs that are non-empty and
	 * marks the server ready. Unlike command 12, an invalid answer leaves the settings unchanged,
	 * and nothing is forwarded.
	 */
	public void handleQueryLatestApp() {
		if (responseBytes != null && responseBytes.length >= 0) {
			String r1;
			try {
				r1 = new String(responseBytes, "utf-8");
			} catch (UnsupportedEncodingException e) {
				Log.e("HttpReqInfo", "recvQueryLatestClientComplete(): " + e.getMessage());
				r1 = "";
			}
			LatestClientInfo lastest = new LatestClientInfo();
			if (AppUtils.parseLatestClient(streamConn.getResponseHeaders().get("interfaceversion"),
					r1, lastest) && lastest.valid) {
				AppConfig appConfig = GlobalConfig.getSetting();
				if (lastest.commandUrl.length() > 0) {
					appConfig.commandUrl = lastest.commandUrl;
				}
				if (lastest.configUrl.length() > 0) {
					appConfig.configUrl = lastest.configUrl;
				}
				if (lastest.loginUrl.length() > 0) {
					appConfig.loginUrl = lastest.loginUrl;
				}
				if (lastest.pushUrl.length() > 0) {
					appConfig.pushUrl = lastest.pushUrl;
				}
				appConfig.serverReady = true;
				GlobalConfig.setSetting(appConfig);
			}
			responseBytes = null;
		}
	}

	/**
	 * Result of commands 100 to 102: a ResponseMessage with event type 112 and resultType 1,
	 * carrying the callbacks, server URL, response headers and body. It is sent unless streamConn
	 * was cancelled, and notify is false only when skipNotify is set.
	 */
	public void dispatchRequest(Context ctx) {
		boolean notifyResult = true;
		int i = 0;
		resultType = 1;
		if (streamConn == null || !streamConn.cancelled) {
			ResponseMessage responseMessage = new ResponseMessage();
			responseMessage.eventType = 112;
			responseMessage.type = this.serviceId;
			responseMessage.message = appId;
			responseMessage.startPos = command;
			responseMessage.resultType = resultType;
			responseMessage.data = requestPayload;
			responseMessage.contentType = contentKind;
			responseMessage.savePath = savePath;
			responseMessage.endPos = resultCode;
			responseMessage.moduleHandler = callback;
			responseMessage.htmlNode = jsContext;
			responseMessage.successCallback = successCallback;
			responseMessage.errorCallback = failCallback;
			responseMessage.jsResult = responseInfo;
			responseMessage.serverUrl = serverUrl;
			responseMessage.notify = skipNotify ? false : notifyResult;
			HeaderMap headers;
			if (streamConn != null) {
				headers = streamConn.getResponseHeaders();
			} else {
				headers = new HeaderMap();
			}
			for (; i < headers.size(); i++) {
				String key = headers.keyAt(i);
				String value = headers.valueAt(i);
				responseMessage.headers.put(key, value);
			}
			responseMessage.body = responseBytes;
			((ConnectManager2) EventDispatcher.getInstance().getHandler(3))
					.aSend(responseMessage.resultType, responseMessage, ctx);
			responseBytes = null;
		}
	}

	/**
	 * Command 24 result: the receivedlength element of the XML body becomes the Range value ("-1"
	 * when it is absent). A FormRequest rebuilt from the stored form headers, params, cookies and
	 * response then goes to handler 1.
	 */
	public void handleQueryFormSubmitStat() {
		if (responseBytes != null && responseBytes.length >= 0) {
			String r1;
			try {
				r1 = new String(responseBytes, "utf-8");
			} catch (UnsupportedEncodingException e) {
				Log.e("HttpReqInfo", "recvQueryLatestClientComplete(): " + e.getMessage());
				r1 = "";
			}
			DomElement rootElement = XmlDomParser.parse(r1);
			DomElement fileinfoElement;
			String range;
			if (rootElement != null
					&& (fileinfoElement = rootElement.findChild("receivedlength")) != null) {
				range = fileinfoElement.getText();
				Log.e("tester---===recvQueryFormSubmitStatComplete===range", range);
			} else {
				range = "-1";
			}
			FormRequest req = new FormRequest();
			req.headers = formHeaders;
			req.params = formParams;
			req.cookies = formData;
			req.failed = failed;
			req.formResponse = formResponse;
			// req.headers is formHeaders itself, so the Range value is also written into this
			// request's form headers, which addRequestParams reads.
			req.headers.put("Range", range);
			EventDispatcher.getInstance().dispatch(1, req, GaeaMain.getAppContext());
			responseBytes = null;
		}
	}

	/**
	 * Commands 28 and 529 are forwarded through dispatchSimple with resultType 1.
	 */
	public void dispatchBusinessRequest(Context ctx) {
		resultType = 1;
		dispatchSimple(ctx);
	}

	/**
	 * Command 6 result: kind -1 becomes 1 unless this is a display request, then the result is
	 * forwarded.
	 */
	public void handleUrlResponse() {
		if (!displayRequest && contentKind == -1) {
			contentKind = 1;
		}
		sendResponse(GaeaMain.getAppContext());
	}

	/**
	 * Like dispatchRequest, but with a ResponseDataMessage and without an event type, server URL
	 * or notify flag.
	 */
	public void dispatchSimple(Context ctx) {
		if (streamConn == null || !streamConn.cancelled) {
			ResponseDataMessage msg = new ResponseDataMessage();
			msg.type = serviceId;
			msg.message = appId;
			msg.startPos = command;
			msg.resultType = resultType;
			msg.data = requestPayload;
			msg.contentType = contentKind;
			msg.savePath = savePath;
			msg.endPos = resultCode;
			msg.moduleHandler = callback;
			msg.htmlNode = jsContext;
			msg.successCallback = successCallback;
			msg.errorCallback = failCallback;
			msg.jsResult = responseInfo;
			HeaderMap headers;
			if (streamConn != null) {
				headers = streamConn.getResponseHeaders();
			} else {
				headers = new HeaderMap();
			}
			for (int i = 0; i < headers.size(); i++) {
				String key = headers.keyAt(i);
				String value = headers.valueAt(i);
				msg.headers.put(key, value);
			}
			msg.body = responseBytes;
			((ConnectManager2) EventDispatcher.getInstance().getHandler(3))
					.aSend(msg.resultType, msg, ctx);
			responseBytes = null;
		}
	}

	/**
	 * Command 7 success; kind -1 is turned into 1 first. A form response with a success callback
	 * or non-empty success string gets the body text and status 200, and the form's success
	 * function runs through the page script. Otherwise the result is forwarded with sendResponse.
	 */
	public void handleFormSubmitResult() {
		if (streamConn == null || !streamConn.cancelled) {
			if (-1 == contentKind) {
				contentKind = 1;
			}
			if (formResponse != null && formResponse.getSuccess() != null
					|| formResponse != null && formResponse.getSuccessStr() != null
					&& formResponse.getSuccessStr().length() > 0) {
				webView.reset();
				if (responseBytes != null && responseBytes.length > 0) {
					formResponse.setResponseText(new String(responseBytes));
				}
				formResponse.setStatus(200);
				DefaultImageHolder form = formResponse.getForm();
				if (formResponse.getSuccess() != null) {
					if (form != null) {
						JScript scriptHandler = form.getPage().getScript();
						if (scriptHandler != null) {
							scriptHandler.callJSFunction(form.getSuccessFunction(),
									new Object[] { formResponse });
						}
					}
				} else if (form != null) {
					JScript scriptHandler = form.getPage().getScript();
					if (scriptHandler != null) {
						scriptHandler.callJSFunction(form.getSuccessFunction(),
								new Object[] { formResponse });
					}
				}
			} else {
				sendResponse(GaeaMain.getAppContext());
			}
		}
	}

	public void handleStartupImage(Context ctx) {
		sendResponse(ctx);
	}

	public void checkCancelled() {
		if (streamConn.cancelled && webView != null) {
			webView.reset();
		}
	}

	/**
	 * Inspects the response headers before the body is read. It returns 18 when a command 6
	 * request that is not a display request gets a binary body, and 20 when a partial response
	 * fails checkRange against the stored record (the resume window is then cleared). Otherwise it
	 * returns 200. For downloads it also drops stale records when the whole file is coming and
	 * takes the file name from Content-Disposition.
	 */
	public int checkResponseHeaders() {
		int result;
		if (command == 9) {
			HeaderMap headers = streamConn.getResponseHeaders();
			String contentType = headers.get("Content-Type".toLowerCase());
			String disposition = headers.get("Content-Disposition".toLowerCase());
			String range = headers.get("content-range");
			if (contentType != null && disposition != null
					&& contentType.indexOf("application/octet-stream") >= 0
					&& disposition.length() > 0) {
				// The start and end parsed from content-range must pass checkRange for appKey
				// under the open or file record type; otherwise the resume is abandoned with 20.
				if (range != null && range.length() > 0) {
					String type = operation == 2 ? ClientManager.DOWNLOAD_TYPE_OPEN
							: ClientManager.DOWNLOAD_TYPE_FILE;
					int[] ranges = ClientManager.getInstance((ClientContext) null)
							.parseRange(range, 0, 0);
					int start = ranges[0];
					int end = ranges[1];
					if (!ClientManager.getInstance((ClientContext) null)
							.checkRange(appKey, type, start, end, 9)) {
						rangeStart = 0;
						rangeEnd = 0;
						resumed = false;
						return 20;
					}
				} else {
					// Without a content-range the whole file is coming, so any record and partial
					// file for the URL are removed. The record type here follows requestType: 1
					// for file, 3 for open.
					String url = params.get("url");
					String type = "";
					if (requestType == 1) {
						type = ClientManager.DOWNLOAD_TYPE_FILE;
					} else if (requestType == 3) {
						type = ClientManager.DOWNLOAD_TYPE_OPEN;
					}
					if (type != null) {
						DownloadRecord record = ClientManager.getInstance((ClientContext) null)
								.getRecord(url, type);
						if (record != null) {
							File file = new File(record.filePath);
							if (file.exists()) {
								file.delete();
							}
							rangeStart = 0;
							rangeEnd = 0;
							resumed = false;
							ClientManager.getInstance((ClientContext) null).removeRecord(url);
						}
					}
				}
				// The name after "filename=" is unquoted, decoded and cut to its last path
				// segment. It replaces fileName only while fileName still holds "temp.data", and
				// operation 3 sets neither the name nor a save path.
				int index = disposition.indexOf("filename=");
				if (index >= 0) {
					String name = stripDirectories(AppUtils.decode(AppUtils.stripQuotes(
							disposition.substring(index + "filename=".length()).toString())));
					if (operation != 3) {
						if ("temp.data".equals(fileName)) {
							fileName = name;
						}
						filePath = ClientManager.getInstance((ClientContext) null)
								.getSavePath(sessionId, appKey, fileName);
					}
				}
			}
			result = 200;
		} else {
			if (command == 6) {
				String contentType = streamConn.getResponseHeaders().get(
						"Content-Type".toLowerCase());
				if (contentType != null && contentType.indexOf("application/octet-stream") >= 0
						&& !displayRequest) {
					return 18;
				}
			} else {
				// Command 4 applies the same rules under DOWNLOAD_TYPE_CLIENT, rebuilding the
				// record key from server, port and version, and also resets operation to 1 when a
				// resume is dropped. Here the file name is not decoded and always replaces
				// fileName.
				if (command == 4) {
					HeaderMap headers = streamConn.getResponseHeaders();
					String contentType = headers.get("Content-Type".toLowerCase());
					String disposition = headers.get("Content-Disposition".toLowerCase());
					String range = headers.get("content-range");
					// This block runs when the header is missing or empty.
					if (range == null || range.length() <= 0) {
						String version = params.get("version");
						String type = ClientManager.DOWNLOAD_TYPE_CLIENT;
						StringBuffer buffer = new StringBuffer();
						AppConfig appConfig = GlobalConfig.getSetting();
						buffer.append(appConfig.serverUrl).append('_').append(appConfig.port)
								.append("gaeaclientdownload").append('_');
						buffer.append(version);
						String key = buffer.toString();
						DownloadRecord record = ClientManager.getInstance((ClientContext) null)
								.getRecord(key, type);
						if (record != null) {
							File file = new File(record.filePath);
							if (file.exists()) {
								file.delete();
							}
							rangeStart = 0;
							rangeEnd = 0;
							operation = 1;
							resumed = false;
							ClientManager.getInstance((ClientContext) null)
									.removeRecord(buffer.toString());
						}
					}
					if (range != null && range.length() > 0) {
						String type = ClientManager.DOWNLOAD_TYPE_CLIENT;
						int[] ranges = ClientManager.getInstance((ClientContext) null)
								.parseRange(range, 0, 0);
						int start = ranges[0];
						int end = ranges[1];
						if (!ClientManager.getInstance((ClientContext) null)
								.checkRange(appKey, type, start, end, 9)) {
							rangeStart = 0;
							rangeEnd = 0;
							operation = 1;
							resumed = false;
							return 20;
						}
					}
					if (contentType != null && disposition != null
							&& contentType.indexOf("application/octet-stream") >= 0
							&& disposition.length() > 0) {
						int index = disposition.indexOf("filename=");
						if (index >= 0) {
							fileName = stripDirectories(AppUtils.stripQuotes(disposition.substring(
									index + "filename=".length()).toString()));
							String type = ClientManager.DOWNLOAD_TYPE_CLIENT;
							filePath = ClientManager.getInstance((ClientContext) null)
									.getTempFilePath(appKey, sessionId, type);
						}
					}
					return 200;
				}
				// Command 5 in mode 2 does the same for the app package under DOWNLOAD_TYPE_APP,
				// with the key built from server, port, appid and version.
				if (command == 5 && downloadMode == 2) {
					String range = streamConn.getResponseHeaders().get("content-range");
					if (range != null && range.length() > 0) {
						String type = ClientManager.DOWNLOAD_TYPE_APP;
						int[] ranges = ClientManager.getInstance((ClientContext) null)
								.parseRange(range, 0, 0);
						int start = ranges[0];
						int end = ranges[1];
						if (!ClientManager.getInstance((ClientContext) null)
								.checkRange(appKey, type, start, end, 5)) {
							rangeStart = 0;
							rangeEnd = 0;
							resumed = false;
							operation = 1;
							return 20;
						}
					} else {
						String version = params.get("version");
						String requestAppId = params.get("appid");
						String type = ClientManager.DOWNLOAD_TYPE_APP;
						StringBuffer buffer = new StringBuffer();
						AppConfig appConfig = GlobalConfig.getSetting();
						buffer.append(appConfig.serverUrl).append('_').append(appConfig.port)
								.append(requestAppId).append('_');
						buffer.append(version);
						String key = buffer.toString();
						DownloadRecord record = ClientManager.getInstance((ClientContext) null)
								.getRecord(key, type);
						if (record != null) {
							File file = new File(record.filePath);
							if (file.exists()) {
								file.delete();
							}
							rangeStart = 0;
							rangeEnd = 0;
							operation = 1;
							resumed = false;
							ClientManager.getInstance((ClientContext) null)
									.removeRecord(buffer.toString());
						}
					}
					return 200;
				}
			}
			result = 200;
		}
		return result;
	}

	/**
	 * Request sent straight to the URL in appKey: the method comes from httpMethod, params become
	 * headers, and a non-empty responseBytes becomes the body. parseUrlHost takes the host from
	 * appKey after the headers are set.
	 */
	public void prepareDirectRequest() {
		streamConn.reset();
		streamConn.setMethod(httpMethod);
		for (int i = 0; i < params.size(); i++) {
			String name = params.keyAt(i);
			String value = params.valueAt(i);
			streamConn.putHeader(name, value);
		}
		if (responseBytes != null && responseBytes.length > 0) {
			ByteArrayEntity body = responseBytes != null ? new ByteArrayEntity(responseBytes) : null;
			streamConn.setEntity(body);
		}
		streamConn.parseUrlHost(appKey);
	}

	// 断点续传表单提交时设置Content-Range
	public void addRequestParams() {
		// The upload data sits in data/tmp/<formsubmitid> under the file root. For example, Range
		// "1000" with a 5000-byte file gives "bytes 1000-4999/5000". Nothing is added when the
		// parsed start is negative, the id is empty or the file is missing.
		String range = formHeaders.get("Range");
		if (range.length() >= 0) {
			int start = AppUtils.parseInt(range, 0);
			if (start >= 0) {
				String submitId = formHeaders.get("formsubmitid");
				if (submitId.length() > 0) {
					String tmpPath = GlobalConfig.getFileRootPath() + "data/tmp/" + submitId;
					File file = new File(tmpPath);
					if (file.exists()) {
						long length = file.length();
						Log.e("tester222333###@@==processResumeSubmit= submitId==",
								"submitId==" + submitId + "time!!" + System.currentTimeMillis());
						StringBuffer buffer = new StringBuffer();
						buffer.append("bytes ").append(start).append('-').append(length - 1L)
								.append('/').append(length);
						streamConn.putHeader("formsubmitid", submitId);
						streamConn.putHeader("Content-Range", buffer.toString());
						Log.e("tester222333###@@==processResumeSubmit= tmp==",
								"tmp==" + buffer.toString() + "time!!" + System.currentTimeMillis());
					}
				}
			}
		}
	}

	/**
	 * Keeps only the text after the last '/' or '\', so the saved name carries no directory part,
	 * and turns "." and ".." into an empty name. For example "a\b/c.txt" gives "c.txt" and
	 * "../x.apk" gives "x.apk".
	 */
	private static String stripDirectories(String name) {
		if (name == null) {
			return null;
		}
		int pos = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String base = pos >= 0 ? name.substring(pos + 1) : name;
		if (base.equals(".") || base.equals("..")) {
			return "";
		}
		return base;
	}

	/**
	 * Throws any Throwable without a checked declaration: T is inferred as RuntimeException at the
	 * call sites. It never returns normally; the return type only lets callers write throw
	 * rethrow(ex).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
