/*
 * Routes request events for one client module and delivers their responses. Most request handlers
 * record a PageInfo in pendingRequests under a fresh number from AppUtils.nextSequence(), put that
 * number in the request they send to module 3, and leave the entry for handleResponseEvent.
 * handleResponseEvent finds the entry by the response's type, dispatches on the response's
 * startPos code and then removes the entry. handleEvent maps event numbers to the handlers, and
 * event 1 must be handled before any request, since it creates the list they add to. The module
 * also keeps local error and page logs for upload, and it manages the startup images downloaded
 * from the configured server and the welcome image copied from them.
 */
package com.welmerex.gaea.client.core.data;

import android.content.Context;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.DateTime;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.xml.DomElement;
import com.welmerex.gaea.client.xml.XmlDomParser;
import com.welmerex.gaea.client.config2.AppConfig;
import com.welmerex.gaea.client.core.event.AppInfoEvent;
import com.welmerex.gaea.client.core.event.BaseEvent;
import com.welmerex.gaea.client.core.event.CommandMessage;
import com.welmerex.gaea.client.core.event.DataMessage;
import com.welmerex.gaea.client.core.event.DefaultEvent;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.FormMessage;
import com.welmerex.gaea.client.core.event.FormRequest;
import com.welmerex.gaea.client.core.event.HtmlMessage;
import com.welmerex.gaea.client.core.event.HttpRequestConfig;
import com.welmerex.gaea.client.core.event.HttpRequestParams;
import com.welmerex.gaea.client.core.event.JsonDataMessage;
import com.welmerex.gaea.client.core.event.JsonMessage;
import com.welmerex.gaea.client.core.event.ModuleBase;
import com.welmerex.gaea.client.core.event.PageLoadMessage;
import com.welmerex.gaea.client.core.event.ReadMessage;
import com.welmerex.gaea.client.core.event.RequestEvent;
import com.welmerex.gaea.client.core.event.ResponseDataMessage;
import com.welmerex.gaea.client.core.event.ResponseMessage;
import com.welmerex.gaea.client.core.event.ScriptCallMessage;
import com.welmerex.gaea.client.core.event.StreamMessage;
import com.welmerex.gaea.client.core.event.UrlRequestMessage;
import com.welmerex.gaea.client.core.event.ViewMessage2;
import com.welmerex.gaea.client.core.event.WebRequestMessage;
import com.welmerex.gaea.client.core.event.WindowMessage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSResponseInfoValue;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.view.DefaultImageHolder;
import com.welmerex.gaea.client.html.view.StartUpInfo;
import com.welmerex.gaea.client.html.view.SystemImageCache;
import com.welmerex.gaea.client.html.view.preview.FilePreviewHelper;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.view.ListenerRegistry;
import com.welmerex.xloc.location.LocationGlobals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DataModule extends ModuleBase{
	
	public static int STATE_IDLE = 0;
	public static int STATE_LOADING = 1;
	public static int STATE_DONE = 2;
	public static int STATE_FAILED = 3;
	/**
	 * Holds requests sent and not yet answered, one PageInfo each, whose depth holds the number
	 * sent as the request id. It is null until handleModuleInit runs; handlers append to it and
	 * only handleResponseEvent removes from it. The list is raw, so each read casts to PageInfo.
	 */
	public ArrayList pendingRequests;
	
	
	/**
	 * Scans from the newest entry back and skips null slots. Returns the position of the last
	 * PageInfo whose depth equals the given number, or -1 when none matches.
	 */
	private int indexOfRequest(int sequence) {
		for(int i = pendingRequests.size() - 1; i >= 0; i--) {
			PageInfo page = (PageInfo)pendingRequests.get(i);
			if(page != null && page.depth == sequence) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Delivers a command response using the routing stored by handleCommandRequest. Sequence 2 or
	 * 3 forwards the body to module parentIndex as a WebRequestMessage whose index repeats that
	 * code, and 3 also passes anchorId in state; other sequences skip this step. Separately, the
	 * body goes to pi.module as a ReadMessage. Always returns true.
	 */
	private boolean handleCallbackResponse(WebRequestMessage resp, PageInfo pi) {
		if(pi.sequence == 2) {
			WebRequestMessage msg = new WebRequestMessage();
			msg.body = resp.body;
			msg.message = pi.label;
			msg.items = pi.children;
			msg.index = 2;
			aSend(pi.parentIndex, msg, GaeaMain.getAppContext());
		}else if(pi.sequence == 3) {
			WebRequestMessage msg = new WebRequestMessage();
			msg.body = resp.body;
			msg.message = pi.label;
			msg.items = pi.children;
			msg.index = 3;
			msg.state = pi.anchorId;
			aSend(pi.parentIndex, msg, GaeaMain.getAppContext());
		}
		
		// The registry check keeps a module that is no longer registered from receiving the body.
		if(pi.module != null && ListenerRegistry.getInstance().contains(pi.module)) {
			ReadMessage msg = new ReadMessage();
			msg.buffer = resp.body;
			pi.module.handleEvent(msg, GaeaMain.getAppContext());
		}
		return true;
	}
	
	/** Adds an entry to the error log that ERRORLOGUPLOAD sends. */
	public static void writeErrorLog(String text) {
		// Rewrites the whole file: the existing text, or an empty string when it can't be read,
		// then a time stamp line and the text, each ended by CRLF.
		String path = AppUtils.joinPath("data", "emperrorlog_");
		String log = FileUtil.readText(path);
		FileUtil.writeFile(path, (log == null ? "" : log) + AppUtils.formatTime(0) + "\r\n" + text + "\r\n");
	}

	/**
	 * Sends the logs kept once the gateway announces logupload: the error log with ERRORLOGUPLOAD
	 * (deleted when the gateway has taken it) and the log of the pages opened with NORMALLOGUPLOAD.
	 */
	public static void uploadLogs(Context context) {
		// Reads the same path writeErrorLog writes to; an empty or unreadable log sends nothing.
		String log = FileUtil.readText(AppUtils.joinPath("data", "emperrorlog_"));
		if (log != null && log.length() > 0) {
			JsonMessage message = new JsonMessage();
			message.text = "home_exmobi@welmerex";
			// Code 529 here and status 28 below match the startPos values that handleErrorEvent
			// checks when the replies come back.
			message.code = 529;
			message.json = logJson(log);
			EventDispatcher.getInstance().dispatch(3, message, context);
		}
		String pageLog = LocationGlobals.sdXlocDir + LocationGlobals.traceLogFileName;
		log = FileUtil.readText(pageLog);
		if (log != null && log.length() > 0) {
			JsonDataMessage message = new JsonDataMessage();
			message.message = "home_exmobi@welmerex";
			message.status = 28;
			message.json = logJson(log);
			EventDispatcher.getInstance().dispatch(3, message, context);
			// The page log is deleted right after dispatch without waiting for a reply, unlike the
			// error log.
			FileUtil.deleteFile(pageLog);
		}
	}

	/**
	 * A JSONException is swallowed, so the caller may get an object without the log key.
	 */
	private static JSONObject logJson(String log) {
		JSONObject json = new JSONObject();
		try {
			json.put("log", log);
		} catch (JSONException e) {
		}
		return json;
	}

	/**
	 * Handles the reply to the error log upload. An empty body does nothing. Status 200 deletes
	 * the local error log so it is not sent again. Any other status passes the body text to
	 * AppUtils.parseError with a default code of -1 and discards the results.
	 */
	private void handleErrorLogResponse(ResponseDataMessage readmsg) {
		if(readmsg.body == null || readmsg.body.length <= 0) return;
		
		String errStr = "";
		try {
			// If UTF-8 decoding throws, errStr stays empty, so only the status 200 check still
			// acts.
			errStr = new String(readmsg.body, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		if(readmsg.endPos == 200) {
			String emPath = AppUtils.joinPath("data",
					"emperrorlog_");
			File f = new File(emPath);
			if(f.exists()) {
				f.delete();
			}
		}else {
			if(errStr != null && errStr.length() > 0) {
				AppUtils.parseError(new String(errStr), new StringBuffer("-1"), new StringBuffer(), new StringBuffer(), new StringBuffer());
			}
		}
		
	}
	
	/**
	 * Matches a response (event 45) to its pending entry by msg.type and dispatches on startPos.
	 * The codes 26, 15, 18, 25 and 23 are the kinds set by handleFileRequest, handleFormRequest,
	 * handleCommandRequest, handleStartupImageRequest and handleUserInfoRequest. With no matching
	 * entry it does nothing and returns false. Otherwise it removes the entry after dispatch, for
	 * any startPos, and returns true.
	 */
	private boolean handleResponseEvent(WebRequestMessage msg, Context context) {
		boolean b = false;
		int index = indexOfRequest(msg.type);
		if(index >= 0) {
			// Status responses first run handleResponseStatus for script callbacks and error
			// display; 23 has no branch below, so its entry is then just removed.
			if(23 == msg.startPos) {
				handleResponseStatus(msg, context);
			}
			PageInfo pi = (PageInfo)pendingRequests.get(index);
			if(msg.startPos == 6 
					|| msg.startPos == 7
					|| msg.startPos == 11) {
				// contentType 1 carries a page document; other values take the data or preview
				// path.
				int mode = msg.contentType;
				if(mode == 1) {
					
					
					// pi.visible comes from the window request's flag; when it is false the body
					// is shown as a new page.
					if(!pi.visible) {
						// A saved response goes to sendPageResponse, which uses msg.cookie as the
						// page source.
						if(msg.saved) {
							sendPageResponse(msg, pi, context);
						} else {
							String body = new String(msg.body);
							// The pageid parameter, if present and non-empty, becomes the stream
							// title.
							String cacheName = msg.params.get("pageid");
							
							StreamMessage sm = new StreamMessage();
							sm.url = pi.displayName;
							sm.name = body;
							sm.text = pi.label;
							sm.done = pi.loaded;
							sm.priority = pi.index;
							if(cacheName != null && cacheName.length() > 0) {
								sm.title = cacheName;
							}
							if(pi.header != null && pi.header.length() > 0) {
								sm.cookie = pi.header;
							}
							if(pi.footer != null && pi.footer.length() > 0) {
								sm.referer = pi.footer;
							}
							sm.tag = pi.tag;
							// If the page was asked to open (pi.loaded) while the app is not
							// running, it is opened directly; otherwise the stream goes to module
							// 0.
							if(pi.loaded && !AppUtils.isAppRunning(GaeaMain.appContext)) {
								AppUtils.openPage(sm, context);
							} else {
								aSend(0, sm, context);
							}
						}
					} else if(pi.visible) {
						DataMessage dm = new DataMessage();
						dm.view = pi.view;
						dm.page = pi.document;
						dm.name = pi.hash;
						dm.data = msg.body;
						dm.appId = pi.label;
						dm.sequence = pi.sequence;
						dm.anchorId = pi.anchorId;
						dm.content = pi.content;
						dm.tag = msg.tag;
						aSend(0, dm, context);
					} else if(pi.enabled){
						String body = new String(msg.body);
						String cacheName = msg.params.get("pageid");
						
						StreamMessage sm = new StreamMessage();
						sm.name = body;
						sm.text = pi.label;
						sm.done = pi.loaded;
						sm.priority = 0;
						if(cacheName != null && cacheName.length() > 0) {
							sm.title = cacheName.toString();
						}
						sm.tag = pi.tag;
						aSend(0, sm, context);
					}
					
				} else {
					// Non-page content for a visible or enabled request goes to the view as data,
					// in the same way as the visible page case.
					if(pi.visible || pi.enabled) {
						DataMessage dm = new DataMessage();
						dm.view = pi.view;
						dm.page = pi.document;
						dm.name = pi.hash;
						dm.data = msg.body;
						dm.appId = pi.label;
						dm.sequence = pi.sequence;
						dm.anchorId = pi.anchorId;
						dm.content = pi.content;
						dm.tag = msg.tag;
						aSend(0, dm, context);
					} else {
						// Types 2, 3 and 4 with a non-empty body are previewed only when the
						// content type is plain text, image, XML or HTML. Other types are dropped,
						// and the entry is still removed.
						if((mode == 2 || mode == 3 || mode == 4) && !pi.visible) {
							if(msg.body.length > 0) {
								String uri = msg.params.get("filepreview");
								// Lower-casing the literal makes the lookup use the key
								// content-type.
								String contentType = msg.params.get("Content-Type".toLowerCase());
								String[] previewParams = FilePreviewHelper.getInstance().parsePreviewArgs(uri);
								String name = msg.headers.get("filename");
								if(contentType != null && (contentType.indexOf("text/plain") >= 0 || contentType.startsWith("image") ||
										contentType.indexOf("text/xml") >= 0 || contentType.indexOf("text/html") >= 0)) {
									FilePreviewHelper.getInstance().showPreview(pi, msg.body, previewParams, context, msg.title, name,msg.script);
								}
							}
						}
					}
				}
				
			} else if(26 == msg.startPos) {
                String uri = msg.params.get("filepreview");
                String contentType = msg.params.get("Content-Type".toLowerCase());
                String[] previewParams = FilePreviewHelper.getInstance().parsePreviewArgs(uri);
                String name = msg.headers.get("filename");
                
                String script;
                // A preview script on the page node takes precedence over the one carried in the
                // message.
                if(msg.htmlNode != null && msg.htmlNode.previewScript != null && msg.htmlNode.previewScript.length() > 0) {
                    script = msg.htmlNode.previewScript;
                } else {
                    script = msg.script;
                }
                if(contentType != null && (contentType.indexOf("text/plain") >= 0 || contentType.startsWith("image") ||
                        contentType.indexOf("text/xml") >= 0 || contentType.indexOf("text/html") >= 0)) {
                    // showPreviewAt also receives msg.hidden, which the other preview calls do
                    // not.
                    FilePreviewHelper.getInstance().showPreviewAt(pi, msg.body, previewParams, msg.hidden, context, msg.title , name,script);
                }
			} else if(15 == msg.startPos) {
				// For form responses, previewable types are shown as files, and a uixml document
				// is opened as a page stream with the entry's target index as priority.
				String uri = msg.params.get("filepreview");
				String contentType = msg.params.get("Content-Type".toLowerCase());
				String[] previewParams = FilePreviewHelper.getInstance().parsePreviewArgs(uri);
				String name = msg.headers.get("filename");
				if(contentType != null && (contentType.indexOf("text/plain") >= 0 || contentType.startsWith("image") ||
						contentType.indexOf("text/xml") >= 0 || contentType.indexOf("text/html") >= 0)) {
					FilePreviewHelper.getInstance().showPreview(pi, msg.body, previewParams, context, msg.title, name,msg.script);
				} else if(contentType != null && contentType.indexOf("application/uixml+xml") >= 0) {
					String document = new String(msg.body);
                    String cacheName = msg.params.get("pageid");
                    
                    StreamMessage sm = new StreamMessage();
                    sm.name = document;
                    sm.text = pi.label;
                    sm.done = pi.loaded;
                    sm.priority = pi.index;
                    if(cacheName != null && cacheName.length() > 0) {
                    	sm.title = cacheName;
                    }
                    sm.tag = pi.tag;
                    aSend(0, sm, context);
				}
			} else if(msg.startPos == 18) {
				handleCallbackResponse(msg, pi);
			} else if(msg.startPos == 25) {
				// Only the response is used; the entry created by handleStartupImageRequest holds
				// nothing but its depth.
				handleStartupImageResponse(msg);
			}
		
			// Removal comes after dispatch so the handlers above can still read the entry; a
			// second response with the same type then finds nothing.
			pendingRequests.remove(index);
			b = true;
		}
		
		return b;
	}
	
	/**
	 * With a non-empty msg.cookie, opens a page whose source is that cookie text and whose raw
	 * document is the body. It uses the same title, header, footer and open-or-send rule as the
	 * unsaved case in handleResponseEvent. Otherwise the whole message goes back to
	 * msg.moduleHandler if that handler is still registered; if neither holds, nothing happens.
	 */
	private void sendPageResponse(WebRequestMessage msg, PageInfo pi, Context context) {
		if(msg.cookie != null && msg.cookie.length() > 0) {
            String document = new String(msg.body);
            String cacheName = msg.params.get("pageid");
            
            StreamMessage sm = new StreamMessage();
            sm.url = pi.displayName;
            sm.name = msg.cookie;
            sm.rawDocument = document;
            sm.text = pi.label;
            sm.done = pi.loaded;
            sm.priority = pi.index;
            if(cacheName != null && cacheName.length() > 0) {
            	sm.title = cacheName;
            }
            if(pi.header != null && pi.header.length() > 0) {
				sm.cookie = pi.header;
			}
			if(pi.footer != null && pi.footer.length() > 0) {
				sm.referer = pi.footer;
			}
            sm.tag = pi.tag;
            if(pi.loaded && !AppUtils.isAppRunning(GaeaMain.appContext)) {
            	AppUtils.openPage(sm, context);
            } else {
            	aSend(0, sm, context);
            }
		}else if(ListenerRegistry.getInstance().contains(msg.moduleHandler)) {
			msg.moduleHandler.handleEvent(msg, GaeaMain.getAppContext());
		}
	}
	
	/**
	 * Normalizes the status of a status response and reports it. parseError fills code, message,
	 * content and stack from the body, and codes 1011 and 101 return at once. When there is an
	 * error, the parsed code becomes endPos. Without one, endPos 404, 403 and 7001 are kept, and
	 * anything else becomes 200. Always returns 0.
	 */
	private int handleResponseStatus(WebRequestMessage rsp, Context context) {
    	
    	String responseText = rsp.body != null ? new String(rsp.body) : "";
    	StringBuffer strCode = new StringBuffer();
    	StringBuffer strMsg = new StringBuffer();
    	StringBuffer strContent = new StringBuffer();
    	StringBuffer strStack = new StringBuffer();
    	boolean hasError = AppUtils.parseError(responseText, strCode, strMsg,
    			strContent, strStack);
    	if(strCode.toString().equals("1011") || strCode.toString().equals("101")) {
    		// error codes 1011 and 101 are not processed here
    		return 0;
    		
    		
    	}else {
    		if(hasError) {
    			// For example, a parsed code of 2001 sets endPos to 2001, while a code that is not
    			// a number sets 500.
    			rsp.endPos = AppUtils.parseInt(strCode.toString(), 500);
    		}else {
    			if (rsp.endPos == 404 || rsp.endPos == 403
    					|| rsp.endPos == 7001) {
    				rsp.endPos = rsp.endPos;
				}else {
					rsp.endPos = HttpURLConnection.HTTP_OK;
					// Appending 0 makes an empty code read as 0, which the script status below
					// then parses.
					strCode.append("0");
				}
    		}
    		// When the request carried script callbacks, they replace the default handling. The
    		// page must still be registered and the result object must be present; otherwise
    		// nothing more is done.
    		if(rsp.successCallback != null || rsp.errorCallback != null) {
    			HtmlPage element = rsp.htmlNode;
				if(!ListenerRegistry.getInstance().contains(element)) return 0;
				JScript script = element.getScript();
				if(rsp.jsResult == null) return 0;
				JSResponseInfoValue info = rsp.jsResult;
				
				// Status is the parsed code, or -1 if it is not a number; the error path below
				// overwrites it with endPos.
				info.status = AppUtils.parseInt(strCode.toString(), -1);
				if(rsp.body != null) {
					info.responseText = new String(rsp.body);
				}
				
				if(script != null) {
					if(rsp.endPos == 200) {
						if(rsp.successCallback != null) {
							// Returning here skips hiding the loading page and the error tip
							// further down.
							script.callJSFunction(rsp.successCallback, new Object[]{info});
							return 0;
						}
					}else {
						if(rsp.errorCallback != null) {
							info.status = rsp.endPos;
							// An empty body is replaced by AppUtils.getErrorText so the error
							// callback receives some text.
							if(info.responseText == null || info.responseText.length() <= 0) {
								info.responseText = AppUtils.getErrorText();
							}
							
							script.callJSFunction(rsp.errorCallback, new Object[]{info});
							return 0;
						}
					}
				}
			}
    		
    		// Reached when there are no callbacks, no script, or no callback for this outcome.
    		// Status 200 hides the loading page. Any other status shows an error tip; for 500 and
    		// 412, an HtmlMessage of kind 26 is first sent to module 0.
    		if (rsp.endPos == HttpURLConnection.HTTP_OK) {
				if (rsp.endPos != 404 && rsp.endPos != 403
						&& rsp.endPos != 7001) 
					AppUtils.hideLoadingPage();
			} else {
				if(rsp.endPos == HttpURLConnection.HTTP_INTERNAL_ERROR ||
						rsp.endPos == 412) {
					HtmlMessage hm = new HtmlMessage();
					hm.kind = 26;
					aSend(0, hm, context);	
				}

				AppUtils.showErrorTip(strMsg.toString(),
						strCode.toString(), rsp.message, GaeaMain
								.getAppContext(), "");
			}
		
    		return 0;
    	}
    }

	/**
	 * Handles upload replies: 529 goes to handleErrorLogResponse, while 28 and other codes need no
	 * action. Always returns true.
	 */
	private boolean handleErrorEvent(ResponseDataMessage readmsg, Context context) {
		boolean b = true;
		if(readmsg.startPos == 529) {
			handleErrorLogResponse(readmsg);
		}else if(readmsg.startPos == 28) {
		}
		
		return b;
	}
	
	/**
	 * Registers a page request from a window message and forwards it to module 3 as a
	 * RequestEvent. The entry keeps what the response path needs: visible, loaded and enabled
	 * choose how the result is delivered, and view and document are its target. The pushidentifier
	 * and channelid values from the size map become header and footer, later passed as the
	 * stream's cookie and referer. The request id is the entry's depth so the response can be
	 * matched.
	 */
	private boolean handleWindowRequest(WindowMessage msg, Context context) {
		boolean b = true;
		
		PageInfo pi = new PageInfo();
		pi.depth = AppUtils.nextSequence();
		pi.category = msg.state;
		pi.view = msg.viewHolder;
		pi.loaded = msg.visible;
		pi.enabled = msg.modal;
		pi.index = msg.index;
		pi.kind = msg.level;
		pi.label = msg.tag;
		pi.hash = msg.label;
		pi.tag = msg.extra;
		pi.visible = msg.flag;
		pi.anchorId = msg.width;
		pi.sequence = msg.height;
		pi.document = msg.htmlDoc;		
		
		if(pi.visible) {
			// For visible requests, the url is stored as content and passed on with the data
			// message.
			pi.content = msg.size.get("url");
		}
		if(msg.size != null) {
			String pushNotificationData = msg.size.get("pushidentifier");
			String channeled = msg.size.get("channelid");
			pi.displayName = msg.size.get("url");
			if(pushNotificationData.length() > 0) {
				pi.header = pushNotificationData;
			}
			if(channeled.length() > 0) {
				pi.footer = channeled;
			}
		}
		pendingRequests.add(pi);
		
		RequestEvent event = new RequestEvent(msg.tag, msg.level);
		event.headers = msg.size;
		event.requestId = pi.depth;
		event.closeOnFinish = msg.dirty;
		event.tokenText = msg.name;
		// posX carries this module's id, 1, which the other handlers set as a literal.
		event.posX = getModuleId();
		event.ready = msg.flag;
		event.statusCode = msg.width;
		event.sendType = msg.height;
		event.sourceUrl = msg.state;
		event.view = msg.viewHolder;
		event.page = msg.htmlDoc;
		event.referer = msg.cookie;
		event.handler = msg.windowState;
		event.hasBody = msg.active;
		event.charset = msg.label;
		
		aSend(3, event , context);
		return b;
	}
	
	/**
	 * Event 3 is answered with true unconditionally.
	 */
	private boolean isAvailable() {
		return true;
	}
	
	/**
	 * Compares canonical paths, so .. segments and links are resolved first. The base gets a
	 * trailing separator so that a sibling sharing the prefix does not count: with base
	 * /x/startupimg, /x/startupimg/a.jpg is inside but /x/startupimg2/a.jpg is not. An IOException
	 * counts as outside.
	 */
	private static boolean isWithinDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Records a command as kind 18 with the routing that handleCallbackResponse reads later: from
	 * becomes sequence, to becomes anchorId, posX the target module, items the children, and view
	 * the module to notify. A copy of the command goes to module 3 with count set to the entry's
	 * depth as its request id.
	 */
	private boolean handleCommandRequest(CommandMessage msg) {
		boolean b = true;
		PageInfo pi = new PageInfo();
		pi.depth = AppUtils.nextSequence();
		pi.document = null;
		pi.view = null;
		pi.loaded = false;
		pi.enabled = false;
		pi.index = -1;
		pi.kind = 18;
		pi.label = msg.message;
		pi.hash = msg.json;
		pi.tag = "";
		pi.visible = false;
		pi.sequence = msg.from;
		pi.anchorId = msg.to;
		pi.parentIndex = msg.posX;
		pi.children = msg.items;
		pi.module = msg.view;
		pendingRequests.add(pi);
		
		CommandMessage cm = new CommandMessage(msg);
		cm.count = pi.depth;
		aSend(3, cm, GaeaMain.getAppContext());
		return b;
	}
	
	/**
	 * Sends an app info request of kind 10 with appid and appversion headers, and records no
	 * pending entry. The tag moves to the request and is cleared on the incoming message.
	 */
	private boolean handleAppInfoRequest(AppInfoEvent msg, Context context) {
		RequestEvent req = new RequestEvent(msg.appId, 10);
		req.pageUrl = msg.appId;
		req.headers.put("appid", req.pageUrl);
		req.headers.put("appversion", msg.appVersion);
		req.tag = msg.tag;
		req.hasBody = msg.hasBody;
		msg.tag = null;
		aSend(3, req, context);
		return true;
	}
	
	/**
	 * Takes one of two paths. When the request has cookie entries, the fontScaled setting is on
	 * and there is no Range header, it becomes a FormMessage. Its headers, params and cookies move
	 * into that message and are nulled on the request, a formsubmitid from buildRequestSign and an
	 * appid are added, and no pending entry is made. Otherwise a pending entry is recorded and a
	 * copy of the request goes to module 3 with encoding set to the entry's depth.
	 */
	private boolean handleUrlRequest(FormRequest msg, Context context) {
		if(msg.headers == null) {
			msg.headers = new HeaderMap();
		}
		if(msg.cookies != null && msg.cookies.size() > 0 && GlobalConfig.getInstance().fontScaled) {			
			String range = msg.headers.get("Range");			
			// A Range header asks for part of a resource, so such requests stay on the plain path.
			if (range == null || range.length() <=0){
				FormMessage fr = new FormMessage();
				String id = buildRequestSign(msg);
				fr.received = msg.headers;
		 		msg.headers = null;
		 		fr.received.put("formsubmitid", id);
		 		fr.received.put("appid", msg.contentType);
		 		fr.pending = msg.params;
		 		msg.params = null;
		 		fr.sent = msg.cookies;
		 		msg.cookies = null;
		 		fr.formResponse = msg.formResponse;
		 		fr.timedOut = msg.retried;
                aSend(3, fr, context);
			
		 		return true;
			}
							
		}
		
		String url = msg.params.get("url");
		String appIdNew = "";
		// With fontScaled on, an appid header takes precedence; otherwise, or when that header is
		// empty, the request's contentType serves as the app id.
		if(GlobalConfig.getInstance().fontScaled){
			appIdNew = msg.headers.get("appid");
		}
		String uri = msg.headers.get("target");
		String appId = appIdNew;
		if(appIdNew.length() <= 0){
			appId = msg.contentType;
		}
		
		PageInfo pi = new PageInfo();
		pi.depth = AppUtils.nextSequence();
		pi.tag = AppUtils.normalizeUrl(url);
		pi.label = appId;
		// The target header becomes the index that the response path later uses as stream
		// priority.
		pi.index = AppUtils.parseTarget(uri);
		if(msg.headers != null) {
			String pushNotificationData = msg.headers.get("pushidentifier");
			if(pushNotificationData != null && pushNotificationData.length() > 0){
				pi.header = pushNotificationData;
			}
			String channeled = msg.headers.get("channelid");
			if(channeled != null && channeled.length() > 0){
				pi.footer = channeled;
			}
		}		
		
		pendingRequests.add(pi);
		FormRequest re = new FormRequest(msg);
		re.encoding = pi.depth; 
		re.posX = 1;
		re.retried = msg.retried;
		aSend(3, re, context);
		return true;
	}
	
	/**
	 * Hashes the request content into an id. It appends each param's name and value, then each
	 * cookie's name and value, in index order. For odd cookie indexes the value is treated as a
	 * file path, and the file's length is appended when the file exists. For example, params {a=1}
	 * and cookies {f0=x, f1=/p.jpg}, with /p.jpg of 2048 bytes, hash the string a1f0xf1/p.jpg2048.
	 */
	public String buildRequestSign(FormRequest msg) {
		StringBuffer fn = new StringBuffer(500);
		String name;
		String value;
		for(int i = 0; i < msg.params.size(); i++){
			name = msg.params.keyAt(i);
			value = msg.params.valueAt(i);
			fn.append(name).append(value);
		}
		
		for(int i = 0; i < msg.cookies.size(); i++) {
			name = msg.cookies.keyAt(i);
			value = msg.cookies.valueAt(i);
			fn.append(name).append(value);
			
			if(i % 2 != 0) {
				File file = new File(value);
				if(file.exists()) {
					fn.append(file.length());
				}
			}
		}
		
		return AppUtils.md5(fn.toString());
	}
	
	/**
	 * Creates the pending list only once, so repeated init events keep existing entries. It must
	 * run before any handler that adds to the list.
	 */
	public boolean handleModuleInit(BaseEvent event, Context context) {
		if(pendingRequests == null) {
			pendingRequests = new ArrayList();
		}
		return true;
	}

	@Override
	public short getModuleId() {
		return 1;
	}

	/**
	 * Dispatches by event number; each cast assumes the number arrives with its matching event
	 * class. Returns the handler's result. Events 112 to 114 are forwarded to module 2 and return
	 * false, and unknown numbers return true.
	 */
	@Override
	public boolean handleEvent(BaseEvent event, Context context) {
		boolean b = true;
		int eventId = event.getEventType();
		switch(eventId) {
		case 32:
			b = handleAppInfoRequest((AppInfoEvent) event, context);
			break;
		case 1:
			b = handleModuleInit(event, context);
			break;
		case 3:
			b = isAvailable();
			break;
		case 30:
			b = handleUrlRequest((FormRequest)event, context);
			break;
		case 78:
			b = handleFileRequest((PageLoadMessage)event, context);
			break;
		case 22:
			b = handleWindowRequest((WindowMessage)event, context);
			break;
		case 45:
			b = handleResponseEvent((WebRequestMessage) event, context);
			break;
		case 64:
			b = handleCommandRequest((CommandMessage)event);
			break;
		case 79:
			b = handlePostRequest((HttpRequestParams)event, context);
			break;
		case 47:
			b = handleFormRequest((HttpRequestConfig)event, context);
			break;
		case 83:
			b = handleErrorEvent((ResponseDataMessage) event, context);
			break;
		case 112:
		case 113:
		case 114:
			aSend(2, (ResponseMessage) event, context);
			b = false;
			break;
		case 73:
			b = handleUserInfoRequest((ScriptCallMessage) event, context);
			break;
		case 12:
			b = handleLocalPageRequest((UrlRequestMessage)event, context);
			break;
		case 77:
			b = handleStartupImageRequest((DefaultEvent)event);
			break;
		
		default:
			b = true;
		} 
		return b;
	}
	
	/**
	 * Loads a form resource, first trying FilePreviewHelper's cache under a key built from the
	 * request; a cache hit ends here without a pending entry. Otherwise it records kind 15 and
	 * sends a kind 15 RequestEvent with 4 retries and url, page number, type, method, charset and
	 * md5 headers. Always returns false.
	 */
	private boolean handleFormRequest(HttpRequestConfig msg, Context context) {
	    if(msg.address == null || msg.address.length() <= 0) {
	        // An empty page number defaults to 1.
	        msg.address = "1";
	    }
	    
	    String id = FilePreviewHelper.getInstance().buildRequestKey(msg);
	    boolean processed = FilePreviewHelper.getInstance().tryLoadCached(msg,id,context,msg.header,"");
	    
	    if(!processed) {
	        PageInfo pi = new PageInfo();
	        pi.depth = AppUtils.nextSequence();
	        pi.document = null;
	        pi.view = null;
	        pi.loaded = false;
	        pi.enabled = false;
	        pi.index = msg.pageCount;
	        pi.kind = 15;
	        pi.label = new String(msg.title);
	        pi.hash = new String(msg.baseUrl);
	        pi.tag = "";
	        pi.visible = false;
	        pi.source = msg.label;
	        pi.content = msg.domain;
	        pi.referer = msg.address;
	        pi.category = msg.name;
	        pi.url = id;
	        pi.editable = msg.enabled;
	        pi.selected = msg.cacheable;
	        pi.entryName = msg.sourceXml;
	        pendingRequests.add(pi);
	        
	        RequestEvent req = new RequestEvent(msg.title,15);
	        req.retryCount = 4;
	        req.headers.put("url",msg.name);
	        req.headers.put("pagenum", msg.address);
	        req.headers.put("type", msg.label);
	        req.headers.put("method", msg.version);
	        req.headers.put("charset", msg.charset);
	        req.headers.put("md5",id);
	        req.headers.put("datatype","1");
	        
	        // A source file URL is sent together with its MD5.
	        if (msg.sourceXml != null && msg.sourceXml.length() > 0){
                req.headers.put("srcfileurl", msg.sourceXml);
                String md5 = AppUtils.md5(msg.sourceXml);
                req.headers.put("srcfilemd5", md5);
            }
	        
	        if (msg.header != null && msg.header.length() > 0){
	            req.headers.put("filename", msg.header);
	        }
	        if (msg.domain != null && msg.domain.length() > 0){
	            req.headers.put("path", msg.domain);
	        }
	        
	        req.baseUrl = msg.charset;
	        req.requestId = pi.depth;
	        req.posX = 1;
	        req.ready = false;
	        req.charset = msg.baseUrl;
	        
	        // The request's callback moves to the RequestEvent and is cleared on the message;
	        // without one, the shared DefaultImageHolder instance is used if it is set.
	        if (msg.config != null){
	            req.callback = msg.config;
	            msg.config = null;
	        }
	        else {
	            if(DefaultImageHolder.instance != null) {
	                req.callback = DefaultImageHolder.instance;
	            }
	        }
	        
	        // secure decides whether progress is shown.
	        if(msg.secure) {
	            req.showProcess = true;
	        } else {
	            req.showProcess = false;
	        }
	        aSend(3, req, context);
	    }
	    return false;
	}
	
	/**
	 * Without a server address, a positive port and a configured server, no request is made;
	 * instead a ViewMessage2 with index 1005, visible false and count 5000 goes to module 0.
	 * Otherwise an entry holding only its depth is recorded, and a kind 25 request for the app id
	 * goes to module 3. Always returns true.
	 */
	public boolean handleStartupImageRequest(DefaultEvent msg) {
		AppConfig setting = GlobalConfig.getSetting();
		String serverUrl = setting.serverUrl;
		int serverPort = setting.port;
		boolean b = false;
		if(serverUrl.length() <= 0 || serverPort <= 0){
			b = true;
		}
		if(!GlobalConfig.getInstance().isServerConfigured()) {
		        b = true;
		}
		if(b) {
			ViewMessage2 vm2 = new ViewMessage2();
			vm2.index = 1005;
			vm2.visible = false;
			vm2.count = 5000;
			aSend(0, vm2, GaeaMain.getAppContext());
		}else {
			Log.e("startupimg", "@@@@@@@@@@@startupimg###########=== isNeedStartTime=="+b);
			int sequence = AppUtils.nextSequence();
			PageInfo pi = new PageInfo();
			pi.depth = sequence;
			pendingRequests.add(pi);
			
			String appId = GlobalConfig.getInstance().appId;
			RequestEvent req = new RequestEvent(appId, 25);
			req.requestId = pi.depth;
			aSend(3, req, GaeaMain.getAppContext());
		}
		return true;
	}
	
	/**
	 * Tidies the stored startup images by date and picks the one to show. Entries whose end is
	 * before today lose their file and welcome copy, when the file still exists, and their record.
	 * Among entries whose range covers today, the one with the smallest gap between today and its
	 * update value wins. Because displayTime starts at today's value, a gap must be below that
	 * value. For example, with today 100 and update values 90 and 95, the gaps are 10 and 5, so
	 * the second entry wins.
	 */
	public void refreshWelcomeImages() {
		ArrayList listStartupImages = SystemImageCache.getInstance().queryStartUpInfos();
		int day =  new DateTime().getValue();
		int displayTime = day;
		int index = -1;
		for(int i=0; i<listStartupImages.size(); i++){
			 StartUpInfo startupInfo = (StartUpInfo) listStartupImages.get(i);
			 DateTime startTime = DateTime.parseStart(startupInfo.startTime);
			 DateTime endTime = DateTime.parseEnd(startupInfo.endTime);
			 DateTime beginDisTime = DateTime.parseStart(startupInfo.updateTime);
			 int startTimeValue = startTime.getValue();
			 int endTimeValue = endTime.getValue();
			 int disTimeValue = beginDisTime.getValue();
			 if(day > endTimeValue){
				 File file = new File(startupInfo.path);
				 if(file.exists()){
					 file.delete();
					 
					 String fileNameSec = GlobalConfig.getFileRootPath() + "data/welcomeimage/" + startupInfo.id + ".jpg";
					 File fileSec = new File(fileNameSec);
					 
					 if(fileSec.exists()){
						 fileSec.delete();
					 }
				 }
				 
				 SystemImageCache.getInstance().deleteStartUpInfo(startupInfo.id);
			 } else if (day >= startTimeValue && day <= endTimeValue){
				 int dif = day-disTimeValue;
				 if(dif < displayTime){
					 index = i;
					 displayTime = dif;
				 }
			 }
		}
		
		// The chosen image is copied into data/welcomeimage only when id.jpg is not already there.
		// The folder is emptied first so it holds a single image, and the copy keeps the source
		// file's name.
		if(index != -1){
			StartUpInfo startInfo = (StartUpInfo) listStartupImages.get(index);
			
			File file = new File(startInfo.path);
			
			if(file != null && file.exists()){
				String fileName = GlobalConfig.getFileRootPath() + "data/welcomeimage/" + startInfo.id + ".jpg";
				File destFile = new File(fileName);
				if(!destFile.exists()){
					String dirNameNew = GlobalConfig.getFileRootPath() + "data/welcomeimage/";
					File welcomeImageDir = new File(dirNameNew);
					if(welcomeImageDir.exists()){
						File[ ]files = welcomeImageDir.listFiles();
						
						if(files != null && files.length > 0){
							for(int i=0; i<files.length; i++){
								files[i].delete();
							}
						}
					}
					
					String destDis = dirNameNew + file.getName();
					destFile = new File(destDis);
					FileUtil.copyFile(file, destFile);
				}
			}
		}
	}
	
	/**
	 * Runs only for status 200. Parses the XML body, registers and downloads each listed image
	 * that is not yet known, and removes stored images that are no longer listed. It then calls
	 * refreshWelcomeImages. Always returns true.
	 */
	public boolean handleStartupImageResponse(WebRequestMessage msg) {
		if(msg.endPos == HttpURLConnection.HTTP_OK) {			
			String data = new String(msg.body);
			Log.e("DataManagerModule","handleGetClientStartupImageRsp@@##==="+data); 
			
			DomElement root = XmlDomParser.parse(data);
			if (root != null) { 
				ArrayList recordNodes = root.getChildrenByName("image");
				if(recordNodes != null && recordNodes.size() > 0) {
					AppConfig setting = GlobalConfig.getSetting();
					String strUrl = setting.serverUrl;
		            int port = setting.port;
		            
		            for(int j=0; j<recordNodes.size(); j++){
		            	DomElement imageInfo = (DomElement)recordNodes.get(j);
		            	StartUpInfo sinfo = new StartUpInfo();
		            	
		            	DomElement ele = null;
		              	ele = imageInfo.findChild("id");	  		              	
		              	if (ele != null) {
		              		sinfo.id = ele.getText();
		              	}
		            	
		            	ele = imageInfo.findChild("starttime");	  		              	
		              	if (ele != null) {
		              		sinfo.startTime = ele.getText();
		              	}
		              	
		              	ele = imageInfo.findChild("endtime");	  		              	
		              	if (ele != null) {
		              		sinfo.endTime = ele.getText();
		              	}
		              	
		              	ele = imageInfo.findChild("msg");	  		              	
		              	if (ele != null) {
		              		sinfo.msg = ele.getText();
		              	}
		              	
		              	ele = imageInfo.findChild("url");	  		              	
		              	if (ele != null) {
		              		String tmpUrl = ele.getText();
		              		 StringBuffer strServerURL = new StringBuffer();
		              		strServerURL.append("http://")
                              .append(strUrl)
                              .append(":")
                              .append(port);
		              		strServerURL.append("/").append(tmpUrl);
		                    
		                    sinfo.url = strServerURL.toString().replace("\\", "/");
		              	}
		              	
		            	File startupImgDir = new File(AppUtils.toRealPath("sys:data/startupimg"));
		            	// An id whose file would resolve outside the startupimg folder is skipped.
		            	if(!isWithinDir(startupImgDir, new File(startupImgDir, sinfo.id + ".jpg"))) {
		            		continue;
		            	}
		            	
		            	StartUpInfo sinfo1 = SystemImageCache.getInstance().queryStartUpInfo(sinfo.id);
		            	
		            	// Only unknown ids are fetched; a known id keeps its stored record and
		            	// file unchanged.
		            	if(sinfo1 == null){
		            		// The record is saved before downloading and deleted again if the URL
		            		// or the connection fails.
		            		SystemImageCache.getInstance().saveStartUpInfo(sinfo);
		                    String fileName = "";
		                    
		            		URL myFileUrl = null;
		                    try {
		            			myFileUrl = new URL(sinfo.url);
		            		} catch (MalformedURLException e) {
		            			e.printStackTrace();
		            			SystemImageCache.getInstance().deleteStartUpInfo(sinfo.id);
		            			continue;
		            		}
		                    
		            		HttpURLConnection conn = null;
		            		InputStream is = null;
		            		FileOutputStream output = null;
		            		try {
		            			conn = (HttpURLConnection) myFileUrl.openConnection();
		            		} catch (IOException e) {
		            			e.printStackTrace();
		            			SystemImageCache.getInstance().deleteStartUpInfo(sinfo.id);
		            			continue;
		            		}
		            		
		        			try {
		        				is = conn.getInputStream();
			        			// A null input stream leaves fileName empty, and that empty string
			        			// becomes the stored path.
			        			if(is == null) {
			        				fileName = "";
			        			} else {
			        	            // Files go to sys:data/startupimg as id.jpg, replacing any
			        	            // older file.
			        	            fileName = AppUtils.toRealPath("sys:data/startupimg");
			        	            File file = new File(fileName);
			        	            if(!file.exists()) {
			        	            	file.mkdirs();
			        	            }
			        	            
			        	            fileName += "/" + sinfo.id + ".jpg";
			        	            
			        	    		File file2 = new File(fileName);
			        	    		if(file2.exists()) {
			        	    			file2.delete();
			        	    		} 
			        	    		
			        	    		output = new FileOutputStream(fileName);
				        			byte[] buffer = new byte[1024];
				        			int len = 0;
				        			while((len = is.read(buffer)) > 0) {
				        				output.write(buffer, 0, len);
				        			}
			        			}
		        			} catch (IOException e) {
		        				// A read or write failure deletes the record, so the path update
		        				// below finds nothing.
		        				SystemImageCache.getInstance().deleteStartUpInfo(sinfo.id);
		        				e.printStackTrace();
		        			} finally {
		        				if(output != null) {
		        					try {
		        						output.close();
		        					} catch (IOException e) {
		        					}
		        				}
		        			}
		        			
		        			// Re-reading the record means a record deleted above gets no path.
		        			sinfo1 = SystemImageCache.getInstance().queryStartUpInfo(sinfo.id);
		        			if(sinfo1 != null){
		        				sinfo1.path = fileName;
		            			SystemImageCache.getInstance().updateStartUpInfoPath(sinfo1);
		        			}
		        			
		            	}
		            }
		        } 
				
				// Every stored image whose id matches no listed image, ignoring case, loses its
				// files and record. The search stops at the first listed image that has no id.
				ArrayList listStartupImages = SystemImageCache.getInstance().queryStartUpInfos();
				for(int i=0; i<listStartupImages.size(); i++){
					 StartUpInfo startupInfo = (StartUpInfo) listStartupImages.get(i);
					 int find = 0;
					 for(int k=0; k<recordNodes.size(); k++){
		                    DomElement imageNode = (DomElement)recordNodes.get(k);
		                    DomElement idEle = imageNode.findChild("id");
		                  
		                    if(idEle == null){
		                    	break ;
		                    }
		                    
		                    String id = idEle.getText();
		                    if(id != null && id.equalsIgnoreCase(startupInfo.id)){
		                    	find = 1;
		                    	break;
		                    }
		             }
					 
					if(find == 0){
						 File file = new File(startupInfo.path);
						 if(file.exists()){
							 file.delete();
							 
							 String fileNameSec = GlobalConfig.getFileRootPath() + "data/welcomeimage/" + startupInfo.id + ".jpg";
							 File fileSec = new File(fileNameSec);
							 
							 if(fileSec.exists()){
								 fileSec.delete();
							 }
						 }
						 
						 SystemImageCache.getInstance().deleteStartUpInfo(startupInfo.id);
					}
				}
			}
			
			// Runs for every 200 response, even when the body did not parse.
			refreshWelcomeImages();
		}
		
		return true;
	}
	
	/**
	 * Fetches a remote file. The entry, of kind 26, keeps the target index, type, path, page
	 * number, url and its MD5 for the preview path in handleResponseEvent. A kind 26 RequestEvent
	 * with 4 retries goes to module 3, and the callback moves from the message to the request.
	 * Always returns false.
	 */
	private boolean handleFileRequest(PageLoadMessage msg, Context context) {
        if(msg.pageNum == null || msg.pageNum.length() <= 0) {
            msg.pageNum = "1";
        }
        
        String id = AppUtils.md5(msg.url);
        PageInfo pi = new PageInfo();
        pi.depth = AppUtils.nextSequence();
        pi.document = null;
        pi.loaded = false;
        pi.enabled = false;
        pi.view = null;
        pi.index = msg.target;
        pi.kind = 26;
        pi.label = new String(msg.appId);
        pi.hash = new String(msg.baseUrl);
        pi.tag = "";
        pi.visible = false;
        pi.source = msg.type;
        pi.content = msg.path;
        pi.referer = msg.pageNum;
        pi.category = msg.url;
        pi.url = id;
        pi.editable = msg.editable;
        pi.selected = msg.selected;
        pendingRequests.add(pi);
        
        RequestEvent req = new RequestEvent(msg.appId, 26);
        req.retryCount = 4;
        req.headers.put("url",msg.url);
        req.headers.put("pagenum",msg.pageNum);
        req.headers.put("charset",msg.charset);
        req.headers.put("md5",id);
        if(msg.fileName != null && msg.fileName.length() > 0) {
            req.headers.put("filename", msg.fileName);
        }
        if(msg.path != null && msg.path.length() > 0) {
        	req.headers.put("path", msg.path);
        }
        req.requestId = pi.depth;
        req.posX = 1;
        req.ready = false;
        req.secure = msg.secure;
        req.charset = msg.baseUrl;
        if(msg.callback != null) {
            req.callback = msg.callback;
            msg.callback = null;
        }
        if(msg.showProgress) {
            req.showProcess = true;
        } else {
            req.showProcess = false;
        }
        req.label = msg.label;
        req.page = msg.page;
        aSend(3, req, context);
        return false;
    }
	
	/**
	 * Opens a page from local storage without a network request or a pending entry. Returns true
	 * only when readLocalPage yields a document. isAsync plays the role that loaded plays
	 * elsewhere: it decides whether the page opens directly when the app is not running.
	 */
	public boolean handleLocalPageRequest(UrlRequestMessage msg, Context context) {
		boolean b = false;
		String document = FileUtil.readLocalPage(msg.url, context);
		if(document != null) {
			StreamMessage sm = new StreamMessage();
			sm.name = document;
			sm.priority = msg.timeout;
			sm.done = msg.isAsync;
			sm.text = msg.method;
			sm.tag = msg.body;
			sm.headers = msg.headers;
			sm.url = msg.url;
			sm.cookie = msg.contentType;
			sm.referer = msg.charset;
			
			if(sm.done && !AppUtils.isAppRunning(GaeaMain.appContext)) {
				AppUtils.openPage(sm, context);
			} else {
				aSend(0, sm, context);
			}
			b = true;
		}
		return b;
	}
	
	/**
	 * Sends a kind 23 request whose answer goes through handleResponseStatus. The app id is the
	 * user-defined home if one is set, otherwise the built-in home id; the calling page's app id
	 * overrides both while that page is still registered. The pending entry holds only its depth.
	 * The success function comes from onUnload and the fail function from onLoad.
	 */
	private boolean handleUserInfoRequest(ScriptCallMessage msg, Context context) {
		boolean b = true;
		
		PageInfo pi = new PageInfo();
		pi.depth = AppUtils.nextSequence();
		pendingRequests.add(pi);
		
		String appIdStr = "";
		String cur_sys_appid = "home_exmobi@welmerex";
		if(GlobalConfig.userDefinedHome != null && GlobalConfig.userDefinedHome.length() > 0){
			appIdStr = GlobalConfig.userDefinedHome;
		}else{
			appIdStr = cur_sys_appid;
		}		
		
		if(ListenerRegistry.getInstance().contains(msg.root)) {
			appIdStr = msg.root.appId;
		}
		
		RequestEvent req = new RequestEvent(appIdStr, 23);
		req.requestId = pi.depth;
		req.showProcess = msg.busy;
		req.headers.put("ec", msg.pageName);
		req.headers.put("name", msg.title);
		req.headers.put("msisdn", msg.content);
		req.posX = 1;
		req.page = msg.root; 
		req.successFunction = msg.onUnload;
		req.failFunction = msg.onLoad;
		req.responseInfo = msg.result;
		aSend(3, req, context);
		return b;
	}

	/**
	 * Follows the same flow as handleFileRequest with kind 27, the MD5 of msg.name as id, and type
	 * and method headers; the callback moves only when present. handleResponseEvent has no branch
	 * for 27, so the response only removes the entry. Always returns false.
	 */
	private boolean handlePostRequest(HttpRequestParams msg, Context context) {
		if(msg.address == null || msg.address.length() <= 0) {
			msg.address = "1";
		}
		
		String id = AppUtils.md5(msg.name);
		PageInfo pi = new PageInfo();
		pi.depth = AppUtils.nextSequence();
		pi.document = null;
		pi.view = null;
		pi.loaded = false;
		pi.enabled = false;
		pi.index = msg.pageCount;
		pi.kind = 27;
		pi.label = new String(msg.title);
		pi.hash = new String(msg.baseUrl);
		pi.tag = "";
		pi.visible = false;
		pi.source = msg.label;
		pi.content = msg.domain;
		pi.referer = msg.address;
		pi.category = msg.name;
		pi.url = id;
		pi.editable = msg.enabled;
		pi.selected = msg.cacheable;
		pendingRequests.add(pi);
		
		RequestEvent req = new RequestEvent(msg.title,27);
		req.retryCount = 4;
		req.headers.put("url",msg.name);
		req.headers.put("pagenum", msg.address);
		req.headers.put("type", msg.label);
		req.headers.put("method", msg.version);
		req.headers.put("charset", msg.charset);
		req.headers.put("md5",id);
		if(msg.header != null && msg.header.length() > 0) {
			req.headers.put("filename", msg.header);
		}
		if(msg.domain != null && msg.domain.length() > 0) {
			req.headers.put("path", msg.domain);
		}
		req.requestId = pi.depth;
		req.posX = 1;
		req.ready = false;
		req.charset = msg.baseUrl;
		if(msg.config != null) {
			req.callback = msg.config;
			msg.config = null;
		}
		if(msg.secure) {
			req.showProcess = true;
		} else {
			req.showProcess = false;
		}
		aSend(3, req, context);
		return false;
	}
	
}
