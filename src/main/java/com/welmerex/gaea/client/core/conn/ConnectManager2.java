/*
 * Routes network events from the event dispatcher to three request queues (list, main and sync
 * connections) and to the two ConnectManager3 instances, then triggers each queue's sendRequests
 * so the newly queued work is sent. handleEvent switches on the event type. Request events first
 * pass trackAppRequest, which keeps the list of pending app ids, and are then routed by
 * dispatchRequest according to event type and request fields. Responses go back to the queue named
 * by their index. Network failures fire form callbacks, cancel every queue and show an error tip
 * or dialog. A looper thread created in the constructor receives view messages.
 */
package com.welmerex.gaea.client.core.conn;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.welmerex.gaea.client.appmgr.HttpRequestInfo;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.BaseEvent;
import com.welmerex.gaea.client.core.event.CommandMessage;
import com.welmerex.gaea.client.core.event.CountMessage;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.FileDownloadMessage;
import com.welmerex.gaea.client.core.event.FormMessage;
import com.welmerex.gaea.client.core.event.FormRequest;
import com.welmerex.gaea.client.core.event.IdMessage;
import com.welmerex.gaea.client.core.event.JsCallMessage;
import com.welmerex.gaea.client.core.event.JsonDataMessage;
import com.welmerex.gaea.client.core.event.JsonDocMessage;
import com.welmerex.gaea.client.core.event.JsonMessage;
import com.welmerex.gaea.client.core.event.ModuleBase;
import com.welmerex.gaea.client.core.event.NamedMessage;
import com.welmerex.gaea.client.core.event.PageEvent;
import com.welmerex.gaea.client.core.event.PageIndexMessage;
import com.welmerex.gaea.client.core.event.RequestEvent;
import com.welmerex.gaea.client.core.event.StreamMessage;
import com.welmerex.gaea.client.core.event.ViewMessage;
import com.welmerex.gaea.client.html.js.JSFormResponse;
import com.welmerex.gaea.client.html.view.DefaultImageHolder;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.nativeapp.network.NativeAppDetailRequest;
import com.welmerex.gaea.client.nativeapp.network.NativeAppInfoRequest;
import com.welmerex.gaea.client.nativeapp.network.NativeAppListRequest;

import java.util.ArrayList;

//请求管理器
public class ConnectManager2 extends ModuleBase {
	/**
	 * When true, an app-state event with count 1 or 4 queues the home request instead of resetting
	 * the dispatcher; a failure event (type 49) clears it.
	 */
	public boolean homeRequested;
	/**
	 * Set by the failure event (type 49) and cleared again by handleDisconnect.
	 */
	public boolean disconnected;

	/**
	 * Guards handleAppRequest: the extra type-12 request is queued only while this is false, and
	 * it is set to true at the moment that request is queued.
	 */
	public boolean requesting = false;
	public byte[] sessionData = new byte[0];
	/**
	 * Link action that handleNetworkFailure builds and passes to the error tip or alert: either
	 * the settings script or an empty string.
	 */
	String clickAction = null;
	String errorMessage = null;
	/**
	 * Last app-state count stored by handleAppState (1 or 4). It stays -1 until then. A failure
	 * event resets the dispatcher only when mode is 1, 2 or 4.
	 */
	public int mode = -1;
	/**
	 * When non-empty, handleAppState installs this package after it queues the home request.
	 */
	public String homeAppId = "";
	
	private static ConnectManager2 instance;
	/**
	 * Lazily creates the shared instance on the first call and returns that same object
	 * afterwards.
	 */
	public static ConnectManager2 getInstance(){
		if(instance == null){
			instance = new ConnectManager2();
		}
		return instance;
	}
	/**
	 * Starts the looper thread that handleSendMessage posts to, and that handleAppState kills on
	 * count 6.
	 */
	public ConnectManager2(){
		if (worker == null) {
			worker = new ProcessLooperThread(this);
			worker.start();
		}
	}
	/**
	 * Cancels the requests queued on all three connections and clears the stored cookie, so the
	 * next request starts without the previous session cookie.
	 */
	private void handleDisconnect() {
		disconnected = false;
		ListConnection.getInstance().cancelRequests();
		MainConnection.getInstance().cancelRequests();
		SyncConnection.getInstance().cancelRequests();
		GlobalConfig.getInstance().setCookie((String) null);
		Log.e("ConnectModule", "handleDisconnectEvent(): cookie is set to null!");
		return;
	}

	/**
	 * A CommandMessage skips trackAppRequest and goes straight to dispatchRequest.
	 */
	private boolean handleRequest(BaseEvent event, Context mContext) {
		dispatchRequest(event, mContext);
		return true;
	}
	/**
	 * The index names the connection a response belongs to: 1 is main, 2 is sync, 3 is list. That
	 * connection consumes the response and then sends its next queued request. A response
	 * addressed to 12 is also handed to the sync connection unless it already came from sync. For
	 * example, to=12 with index=3 is processed by sync first and then by list.
	 */
	private boolean handleResponse(BaseEvent event, Context mContext) {
		PageIndexMessage original = ((PageIndexMessage) event);
		if (original.to == 12 && original.index != 2) {
			ListConnection.hasPendingUpload = false;
			SyncConnection.getInstance().handleEvent(original, mContext);
			SyncConnection.getInstance().sendRequests(mContext);
		}
		switch (original.index) {
		case 1:
			MainConnection.getInstance().handleEvent(original, mContext);
			MainConnection.getInstance().sendRequests(mContext);
			break;
		case 2:
			SyncConnection.getInstance().handleEvent(original, mContext);
			SyncConnection.getInstance().sendRequests(mContext);
			break;
		case 3:
			ListConnection.getInstance().handleEvent(original, mContext);
			ListConnection.getInstance().sendRequests(mContext);
			break;
		}
		return true;
	}
	/**
	 * Reacts to a failed connection. It walks the list queue to resolve pending downloads,
	 * home-page fallbacks and script form callbacks, then cancels all queues. Any generic error
	 * message shown afterwards depends on runtype and on connectivity.
	 */
	public void handleNetworkFailure(BaseEvent event, Context mContext) {
		// 403: network not available, 404: connection failed
		int statusCode = AppUtils.isNetworkConnected(mContext)? 404 : 403;
		IdMessage message = (IdMessage) event;
		// Without a label, the error is attributed to the current app id, which later selects the
		// error-tip path.
		if (((message.label == null) || (message.label.length() <= 0))) {
			message.label = GlobalConfig.getInstance().appId;
		}
		// runtype values: 0 shows the generic error, 1 shows an info dialog, 2 means local content
		// was posted, and -1 means a script callback was invoked. Each matching request overwrites
		// the value, so the last match decides.
		int runtype = 0;//结果处理类型
		boolean homepage = false;
		String content;
		ArrayList requests = ListConnection.getInstance().requestList;
		for (int i = 0; i < requests.size(); ++i) {
			HttpRequestInfo httprequest = (HttpRequestInfo) requests.get(i);
			// Download requests whose action is "1" are switched to download mode 1 and reposted
			// on the main handler. The 300 ms sleep spaces the reposts, and it blocks the thread
			// that runs this method.
			if (((httprequest.command == 5)
				&& ((content = httprequest.params.get("action")) != null) && content
					.equals("1"))) {
				runtype = 1;
				httprequest.downloadMode = 1;
				AppUtils.handler.post(new ProcessRunnable(this,httprequest, mContext));
				try {
					Thread.sleep(300L);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				continue;
			}
			else if (((httprequest.command == 12) && httprequest.queryLatest)) {
				if (!(((i + 1) < requests.size()))) {
					continue;
				}

				HttpRequestInfo nextrequest = (HttpRequestInfo) requests.get(i + 1);
				if (nextrequest.command != 10)
					continue;
				nextrequest.command = -1;
				AppConfig appconfig = AppUtils.loadAppConfig(
						AppUtils.getAppFilePath(nextrequest.appId, "config.xml"),mContext);
				// For an http home page with a "res:" source dir, the prefix is stripped and the
				// local file is read and posted as a finished stream for that app. For example,
				// "res:index.xml" is resolved from "index.xml".
				if(appconfig.homepage.startsWith("http://")) {
					if ((appconfig.sourceDir.length() > 0) && (appconfig.sourceDir.startsWith("res:"))) {
						runtype = 2;
						content = AppUtils.resolveUrl(nextrequest.appId,
								appconfig.sourceDir.substring(4), "", null);
						StreamMessage sentmessage = new StreamMessage();
						sentmessage.done = true;
						sentmessage.text = nextrequest.appId;
						StringBuffer buffer = new StringBuffer();
						FileUtil.readText(content, buffer);
						sentmessage.data = buffer.toString();
						AppUtils.handler.post(new NetworkCheckRunnable(this,sentmessage, mContext));
					}
				} else if (appconfig.homepage.startsWith("res:")) {//首页为res:开头
					homepage = true;
				}
				continue;
			} else if (httprequest.command == 10) {
				AppConfig appconfig = AppUtils.loadAppConfig(
						AppUtils.getAppFilePath(httprequest.appId, "config.xml"), mContext);
				if (!appconfig.homepage.startsWith("http://") && appconfig.homepage.startsWith("res:")) {
				}
			} else if (((httprequest.command == 7) || (httprequest.command ==24))
					&& httprequest.formResponse != null) {
				JSFormResponse response = httprequest.formResponse;
				if (((response.getFail() == null)
					&& ((response.getFailStr() == null) || (response
							.getFailStr() .length() <= 0)))) {
					runtype = 0;
					continue;
				}
				if ((response.getResponseText() == null)
					|| (response.getResponseText().length() <= 0)) {
					response.setResponseText (AppUtils.getErrorText());
				}
				response.setStatus (statusCode);
				DefaultImageHolder holder = response.getForm();
				if (response.getFail() == null) {
					if (holder != null) {
						runtype = -1;
						holder.getPage().getScript()
								.callJSFunction(
										holder.getSuccessFunction(),
										new Object[] { response });
					}
					continue;
				}//失败回调
				if (holder != null) {
					runtype  = -1;
					holder.getPage().getScript()
							.callJSFunction(
									holder.getFailFunction(),
									new Object[] { response });
				}
			}
		}
		// Cancelling only after the loop keeps the list queue intact while it is being scanned.
		ListConnection.getInstance().cancelRequests();
		MainConnection.getInstance().cancelRequests();
		SyncConnection.getInstance().cancelRequests();

		// The settings link is offered only when a home app is configured and no local "res:" home
		// page was found.
		if(GlobalConfig.getInstance().homeAppName.length() > 0 && !homepage) {//有首页
			clickAction = "script:gosetting";
		}else{
			clickAction = "";
		}

		this.errorMessage = ThemeManager.localizeText(
				"EXMOBI_RES_MSG_CONNECTFAIL", mContext);
		// 403 is chosen above when the device reports no network, so the message becomes the
		// offline text.
		if (statusCode == 403) {//网络未连接
			this.errorMessage = ThemeManager.localizeText(
					"exmobi_res_msg_netconnectfail", mContext);
		}
		// When online, a labelled failure shows an error tip with code 7001 and anything else
		// shows an alert. When offline, a tip is shown only if the label equals the current app
		// id; otherwise a confirmation dialog is posted.
		if (runtype == 0) {
			if ( AppUtils.isNetworkConnected( mContext)) {//在线
				if ((message.label != null) && (message.label.length() > 0)) {
					AppUtils.showErrorTip(this.errorMessage, String
											.valueOf(7001), message.label,
							mContext, this.clickAction);
				} else {
					JsCallMessage  callmessage = new JsCallMessage(AlertType.ALERT_INFO,
									ThemeManager.localizeText("EXMOBI_RES_MSG_TIP",
											 mContext), this.errorMessage,
									this.clickAction, "", null);
					AppUtils.handler.post(	new SendRunnable(this,callmessage, mContext));
				}
			}else if (((GlobalConfig.getInstance().appId.length() > 0) && (message.label != null) && (message.label
								.equalsIgnoreCase(GlobalConfig.getInstance().appId)))) {
					AppUtils.showErrorTip(this.errorMessage,
							String.valueOf(7001),
							message.label, mContext, this.clickAction);
				} else {
					AppUtils.handler.post(
								new AskDialogRunnable(this, mContext));
				}
		}else if ((runtype == 1)) {
			String Message = this.errorMessage;
			AppUtils.handler.post(new InfoDialogRunnable(this, Message, mContext));
		}
	}
	
	/**
	 * Decides whether a request for an app id may proceed and updates pendingAppIds, comparing ids
	 * without regard to case. Empty ids and ids refused by the page stack return false, and the
	 * home id always passes. Category 14 removes the id and succeeds only if it was pending.
	 * Category 10 passes untracked. Other categories add the id at most once. Example: "appA" with
	 * category 3, then again with category 3, leaves a single entry; "APPA" with category 14 then
	 * removes it and returns true, and repeating that returns false.
	 */
	public boolean trackAppRequest(String str, int category) {
		if ((((str == null) || (str.length() <= 0)))) {
			return false;
		}
		if ((str.equalsIgnoreCase("home_exmobi@welmerex"))) {
			return true;
		}
		PageStack pagestack = (PageStack) EventDispatcher.getInstance()
				.getHandler(0);
		if (!pagestack.acceptUrl(str, GaeaMain.getAppContext())) {
			return false;
		}
		if ((category == 14)) {
			for (int i = 0; i < pendingAppIds.size();) {
				String appId = (String) pendingAppIds.get(i);
				if ((!(appId.equalsIgnoreCase(str)))) {
					++i;
				} else {
					pendingAppIds.remove(i);
					return true;
				}
			}
			return false;
		} else if ((category == 10)) {
			return true;
		}
		boolean newUrl = false;
		for (int i = 0; i < pendingAppIds.size(); ++i) {
			String appId = (String) pendingAppIds.get(i);
			if ((appId.equalsIgnoreCase(str))) {
				newUrl = true;
				break;
			}
		}
		if (!newUrl) {
			pendingAppIds.add(str);
		}
		return true;
	}
	/**
	 * Only makes sure the connection singletons and ConnectManager3 instance 2 exist. It always
	 * returns false.
	 */
	public boolean resetConnections() {
		MainConnection.getInstance();
		SyncConnection.getInstance();
		ListConnection.getInstance();
		ConnectManager3.getInstance(2);
	 return false;
	}
	private int sequence;
	/**
	 * Validates the server setting, extracts the app id and level from the event, and then queues
	 * it, possibly preceded by an extra type-12 request. Without a server URL and port, and when
	 * the alternate server is not in use, it raises an alert that links to settings and returns
	 * false.
	 */
	public boolean handleAppRequest(BaseEvent event, Context mContext) {
		com.welmerex.gaea.client.config2.AppConfig appConfig = GlobalConfig.getSetting();
		String serverUrl = appConfig.serverUrl;
		int minVersion =  appConfig.port;
		if (!GlobalConfig.getInstance().useMiapServer && ((serverUrl.length() <= 0)
			|| (minVersion <= 0))) {
			String promptMsg = ThemeManager.localizeText(
					"EXMOBI_RES_MSG_SETIPPORT", mContext);
			String clickValue = ThemeManager.localizeText("EXMOBI_RES_MSG_TIP",
					mContext);
			aSend(0, new JsCallMessage(AlertType.ALERT_INFO, clickValue,
					promptMsg, "script:gosetting", "", null), mContext);
			return false;
		}
		
		String autoClose = "";
		int level=0;
		// FormRequest (type 30) takes its id from the appid header when fontScaled is set, falling
		// back to the content type, and uses level 7. FormMessage (type 76) uses its received
		// appid and level 24. RequestEvent uses its page URL and its own type.
		if ((event.getEventType() == 30)) {
			Object object = (FormRequest) event;
			if (GlobalConfig.getInstance().fontScaled) {
				autoClose = ((FormRequest) (object)).headers
						.get("appid");
			}
			if (((autoClose.length() <= 0))) {
				autoClose = ((FormRequest) (object)).contentType;
			}
			level = 7;
		} else if (event.getEventType() == 76) {
			FormMessage formMessage = (FormMessage) event;
			autoClose = formMessage.received.get("appid");
			level = 24;
		} else {
			RequestEvent requestEvent = (RequestEvent) event;
			autoClose = requestEvent.pageUrl;
			level = requestEvent.type;
		}
		// A refused request is reported as handled but is never queued.
		if ((!trackAppRequest(autoClose, level))) {
			return true;
		}
		// queue an extra request of type 12 when all connections are idle
		if (!requesting
				&& ((ListConnection.getInstance().pendingCount() == 0) )
				&& ((SyncConnection.getInstance().pendingCount() == 0) )
				&& ((MainConnection.getInstance().pendingCount() == 0))
				&& ((22 != level))
				&& !AppUtils.isCallActive() && !AppUtils.isMediaBusy()
				&& !GaeaMain.running
				) {
			// Queued before the original event, so the type-12 request reaches the list queue
			// first. Setting the flag first limits this to a single occurrence.
			requesting = true;
			RequestEvent requestEvent = new RequestEvent(autoClose, 12);
			requestEvent.autoRetry = true;
			dispatchRequest(requestEvent, mContext);
		}
		dispatchRequest(event, mContext);
		return true;
	}
	/**
	 * Returns the current value, then advances it, wrapping to 0 on reaching 2,000,000,000.
	 * Example: with sequence at 1999999999 it returns 1999999999 and leaves 0.
	 */
	public int nextSequence() {
		int currentKey = sequence;
		sequence = sequence + 1;
		if ((sequence >= 2000000000)) {
			sequence = 0;
		}
		return currentKey;
	}
	/**
	 * Extracts the URL and level from each native or JSON request type. Any other event is treated
	 * as a JsonDocMessage. It dispatches only when trackAppRequest accepts, and returns true
	 * either way.
	 */
	public boolean handleNativeRequest(BaseEvent event, Context mContext) {
		String pageUrl = "";
		int level = 0;
		if (event.getEventType() == 80) {
			JsonMessage msg = ((JsonMessage) event);
			pageUrl = msg.text;
			level = msg.code;
		} else if (event.getEventType() == 81) {
			pageUrl = ((JsonDataMessage) event).message;
			level = 28;
		} else if (event.getEventType() == 112) {
			NativeAppListRequest appListRequest = (NativeAppListRequest) event;
			pageUrl = appListRequest.url;
			level = appListRequest.code;
		} else if (event.getEventType() == 113) {
			NativeAppDetailRequest appDetailRequest = (NativeAppDetailRequest) event;
			pageUrl = appDetailRequest.url;
			level = appDetailRequest.code;
		} else if (event.getEventType() == 114) {
			NativeAppInfoRequest appInfoRequest = (NativeAppInfoRequest) event;
			pageUrl = appInfoRequest.url;
			level = appInfoRequest.code;
		} else if (event.getEventType() == 81) {
			pageUrl = ((JsonDataMessage) event).message;
			level = 28;
		} else {
			JsonDocMessage jsonDocMessage = (JsonDocMessage) event;
			pageUrl = jsonDocMessage.name;
			level = jsonDocMessage.length;
		}
		if ((trackAppRequest(pageUrl, level))) {
			dispatchRequest(event, mContext);//send request
		}
		return true;
	}
	/**
	 * Chooses the queue for an event, adds it, and returns that queue's sendRequests or dispatch
	 * result. Types with no route return 0 without queueing anything.
	 */
	public int dispatchRequest(BaseEvent event, Context mContext) {
		switch (event.getEventType()) {
		case 30: // FormRequest
		{
			// Retried form uploads go to the sync connection; first attempts go to the list
			// connection.
			if ((((FormRequest) (event)).retried)) {
				SyncConnection.getInstance().addMultipartRequest(event);
				return SyncConnection.getInstance().sendRequests(mContext);
			}
			ListConnection.getInstance().addMultipartRequest(event);
			return ListConnection.getInstance().sendRequests(mContext);
		}
		case 46: // RequestEvent
		{
			RequestEvent requestEvent = (RequestEvent) event;
			// Each case below either sends to one fixed queue or chooses between two queues by a
			// single field of the request (ready, showProcess or retryCount).
			switch (requestEvent.type) {
			case 3:
			case 10:
			case 14:
			case 17: {
				SyncConnection.getInstance().addHttpRequest(event);
				int code = SyncConnection.getInstance()
						.sendRequests(mContext);
				return code;
			}
			case 12:
			case 4:
			case 5:
			case 25: {
				ListConnection.getInstance().addHttpRequest(event);
				return ListConnection.getInstance().sendRequests(
						mContext);
			}
			case 6: {
				if (requestEvent.ready) {
					SyncConnection.getInstance().addHttpRequest(event);
					return SyncConnection.getInstance()
							.sendRequests(mContext);
				}
				ListConnection.getInstance().addHttpRequest(event);
				return ListConnection.getInstance().sendRequests(
					mContext);
			}
			case 23: case 8: {
				if (requestEvent.showProcess) {
					ListConnection.getInstance().addHttpRequest(event);
					return ListConnection.getInstance().sendRequests(
								mContext);
				}
				SyncConnection.getInstance().addHttpRequest(event);
				return SyncConnection.getInstance().sendRequests(mContext);
			}
			case 9: {
				// retryCount 2 selects the list queue and 3 selects sync; any other value goes to
				// main.
				if ((requestEvent.retryCount == 2)) {
					ListConnection.getInstance().addHttpRequest(event);
					return ListConnection.getInstance().sendRequests(
							mContext);
				} else if ((requestEvent.retryCount == 3)) {
					SyncConnection.getInstance().addHttpRequest(event);
					return SyncConnection.getInstance()
							.sendRequests(mContext);
				}
				MainConnection.getInstance().addHttpRequest(event);
				return MainConnection.getInstance().sendRequests(
						mContext);
			}
			case 22: {
				// Requeued as a new request that carries only the page URL, with auto retry turned
				// on; the other fields of the incoming event are not carried over.
				requestEvent = new RequestEvent(requestEvent.pageUrl, 22);
				requestEvent.autoRetry = true;
				SyncConnection.getInstance().addHttpRequest(requestEvent);
				return SyncConnection.getInstance().sendRequests(mContext);
			}
			case 15:case 26:case 27: {
				MainConnection.getInstance().addHttpRequest(event);
				return MainConnection.getInstance().sendRequests(
						mContext);
			}
			case 104:
			case 107:
			case 105: {
				// showProcess selects ConnectManager3 instance 3; otherwise instance 2.
				if (requestEvent.showProcess) {
					ConnectManager3.getInstance(3).enqueue(event);
					return ConnectManager3.getInstance(3).dispatch(mContext);
				}
				ConnectManager3.getInstance(2).enqueue(event);
				return ConnectManager3.getInstance(2).dispatch(mContext);
			}case 106: {
				// Form requests of type 106 go to instance 3 whether or not showProcess is set.
				if (requestEvent.showProcess) {
					ConnectManager3.getInstance(3).enqueueFormRequest(event);
					return ConnectManager3.getInstance(3).dispatch(mContext);
				}
				ConnectManager3.getInstance(3).enqueueFormRequest(event);
				return ConnectManager3.getInstance(3).dispatch(mContext);
			}
			}
			return 0;
		}
		case 64: // CommandMessage
		{
			// Copies the command's fields into a type-18 RequestEvent, which the main connection
			// sends.
			CommandMessage command = (CommandMessage) event;
			RequestEvent request = new RequestEvent(command.message, 18);
			request.headers = command.bounds;
			request.sourceUrl = command.name;
			request.pageUrl = command.message;
			request.charset = command.json;
			request.statusCode = command.to;
			request.sendType = command.from;
			request.title = command.path;
			request.data = command.data;
			request.posX = command.posX;
			request.requestId = command.count;
			request.cacheEntry = command.handler;
			request.handler = command.view;
			request.jsonParams = command.extra;
			request.visible = command.enabled;
			MainConnection.getInstance().addHttpRequest(request);
			return MainConnection.getInstance().sendRequests(mContext);
		}
		case 76: { // FormMessage
			FormMessage message = (FormMessage) event;
			// Timed-out form messages are resent through the sync connection; the rest go to the
			// list connection.
			if (message.timedOut) {
				SyncConnection.getInstance().addDataRequest(event);
				return SyncConnection.getInstance().sendRequests(mContext);
			}
			ListConnection.getInstance().addDataRequest(event);
			return ListConnection.getInstance().sendRequests(mContext);
		}
		case 80: { // JsonMessage
			// Wrapped as an incomplete file download carrying the JSON payload, and sent on the
			// sync connection.
			JsonMessage jsonMessage = (JsonMessage) event;
			int cmd = jsonMessage.code;
			FileDownloadMessage downloadMessage = new FileDownloadMessage(
					jsonMessage.text, cmd);
			downloadMessage.complete = false;
			downloadMessage.json = jsonMessage.json;
			SyncConnection.getInstance().addJsonRequest(downloadMessage);
			return SyncConnection.getInstance().sendRequests(mContext);
		}
		case 81: { // JsonDataMessage
			JsonDataMessage jsonMessage = (JsonDataMessage) event;
			int cmd = jsonMessage.status;
			FileDownloadMessage downloadMessage = new FileDownloadMessage(
					jsonMessage.message, cmd);
			downloadMessage.complete = false;
			downloadMessage.json = jsonMessage.json;
			SyncConnection.getInstance().addJsonRequest(downloadMessage);
			return SyncConnection.getInstance().sendRequests(mContext);
		}
		case 112: { // NativeAppListRequest
			// Native requests become JsonDocMessages: app lists go to sync, while app detail,
			// which also carries the title as fragment, and app info go to the list connection.
			NativeAppListRequest request = (NativeAppListRequest) event;
			JsonDocMessage jsonDocMessage = new JsonDocMessage(request.url,
					request.code);
			jsonDocMessage.json = request.params;
			SyncConnection.getInstance().addSimpleRequest(jsonDocMessage);
			return SyncConnection.getInstance().sendRequests(mContext);
		}
		case 113: { // NativeAppDetailRequest
			NativeAppDetailRequest request = (NativeAppDetailRequest) event;
			JsonDocMessage jsonDocMessage = new JsonDocMessage(request.url,
					request.code);
			jsonDocMessage.json = request.params;
			jsonDocMessage.fragment = request.title;
			ListConnection.getInstance().addSimpleRequest(jsonDocMessage);
			return ListConnection.getInstance().sendRequests(mContext);
		}
		case 114: { // NativeAppInfoRequest
			NativeAppInfoRequest request = (NativeAppInfoRequest) event;
			JsonDocMessage jsonDocMessage = new JsonDocMessage(request.url,
					request.code);
			jsonDocMessage.json = request.params;
			ListConnection.getInstance().addSimpleRequest(jsonDocMessage);
			return ListConnection.getInstance().sendRequests(mContext);
		}
		}
		return 0;
	}
	/**
	 * App ids with requests in flight. It is maintained by trackAppRequest and cleared by
	 * hasPendingApps.
	 */
	private ArrayList pendingAppIds = new ArrayList(0);
	/**
	 * When at most one page remains on the stack, the tracked ids are discarded before the count
	 * is checked.
	 */
	public boolean hasPendingApps() {
		if ((((PageStack) EventDispatcher.getInstance().getHandler(0))
				.getPageCount() <= 1)) {
			pendingAppIds.clear();
		}
		return (pendingAppIds.size() > 0);
	}
	public ProcessLooperThread worker;
	/**
	 * Forwards the message's view to the worker as message code 2 and returns false.
	 */
	public boolean handleSendMessage(BaseEvent event, Context mContext) {
		ViewMessage message = (ViewMessage) event;
		if ((message != null) && (worker != null)) {
			Message msg = new Message();
		 	msg.what = 2;
			msg.obj = message.view;
			worker.post(msg);
		}
		return false;
	}
	
	/**
	 * Count 1 or 4 records the mode. If the home request is pending, it queues the home request on
	 * sync, schedules a release after 3 seconds, installs the home app if one is set and returns
	 * false; otherwise it resets the dispatcher. Count 6 stops the worker and releases all three
	 * queues. Other counts return false.
	 */
	public boolean handleAppState(BaseEvent event, Context mContext) {
		switch (((CountMessage) event).count) {
		case 1:
		case 4: {
			mode = ((CountMessage) event).count;
			if (homeRequested) {
				RequestEvent requestEvent = new RequestEvent(
						"home_exmobi@welmerex", 3);
				SyncConnection.getInstance().addHttpRequest(requestEvent);
				SyncConnection.getInstance().sendRequests(mContext);
				AppUtils.handler.postDelayed(
						new ReleaseRunnable(this, mContext), 3000L);
				if ((homeAppId.length() > 0)) {
					AppUtils.installApk(homeAppId);
				}
				return false;
			} else {
				EventDispatcher.getInstance().reset(mContext);
			}
			break;
		}
		case 6: {
			if ((worker != null)) {
				worker.kill();
			}
			ListConnection.getInstance().release();
			MainConnection.getInstance().release();
			SyncConnection.getInstance().release();
			break;
		}
		default:
			return false;
		}
		return true;
	}
	/**
	 * Cancels the app's requests on all three connections. With autoClose set, it also sends a
	 * type-14 request to target 3, addressed to the server address, or to the command URL when
	 * that address is blank.
	 */
	public boolean handleAppCancel(BaseEvent event, Context mContext) {
		NamedMessage namedMessage = (NamedMessage) event;
		String url = namedMessage.text;
		ListConnection.getInstance().cancelAppRequests(url, mContext);
		MainConnection.getInstance().cancelAppRequests(url, mContext);
		SyncConnection.getInstance().cancelAppRequests(url, mContext);
		if ((namedMessage.autoClose)) {
			RequestEvent requestEvent = new RequestEvent(url, 14);
			requestEvent.headers = new HeaderMap();
			requestEvent.requestId = -1;
			requestEvent.posX = 0;
			requestEvent.ready = false;
			requestEvent.charset = "";
			requestEvent.sourceUrl = GlobalConfig.getInstance()
					.getServerAddress();
			if ((requestEvent.sourceUrl == null)
					|| ((requestEvent.sourceUrl.trim().length() <= 0))) {
				requestEvent.sourceUrl = GlobalConfig.getInstance()
						.getCommandUrl();
			}
			aSend(3, requestEvent, mContext);
		}
		return true;
	}
	
	/**
	 * Offers a finished request to the list connection and then to the main connection; the first
	 * that accepts it ends the search.
	 */
	public boolean dispatchToQueues(BaseEvent event, Context mContext) {
				if (ListConnection.getInstance() != null)
					if (ListConnection.getInstance().finishRequest(event, mContext))
						return true;
				if (MainConnection.getInstance() != null)
					if (MainConnection.getInstance().finishRequest(event, mContext))
						return true;
		return false;
	}
	/**
	 * Central switch by event type. The return value reports whether the event was handled here.
	 */
	@Override
	public boolean handleEvent(BaseEvent event, Context mContext) {
		switch (event.getEventType()) {
		case 3:
			return handleAppState(event, mContext);
		case 48:
			return handleResponse(event, mContext);
		case 49: {
			// On failure, the page stack is marked dirty and the pending home request is dropped
			// before the error is handled. The dispatcher is reset only in modes 1, 2 and 4.
			disconnected = true;
			PageStack pageStack = (PageStack) EventDispatcher.getInstance()
					.getHandler(0);
			if (!pageStack.isDirty())
				pageStack.markDirty();
			homeRequested = false;
			handleNetworkFailure(event, mContext);
			if (mode != 1 && mode != 4 && mode != 2)
				return false;
			EventDispatcher.getInstance().reset(mContext);
			if (mode == 2 || homeAppId.length() <= 0) {
			}
			return true;
		}
		case 1:
			return resetConnections();
		case 29:return dispatchToQueues(event, mContext);
		case 46: case 30:case 76: 
			return handleAppRequest(event, mContext);
		case 64:
			return handleRequest(event, mContext);
		case 36: {
			PageEvent pageEvent = (PageEvent) event;
			// Passes the page's key and value pair to the sync connection.
			SyncConnection.getInstance().sendPair(pageEvent.key,
					pageEvent.value);
			return false;
		}
		case 24:
			handleDisconnect();
			return false;
		case 112:case 113:case 114:case 81:case 80:
			return handleNativeRequest(event, mContext);
		case 39:return handleAppCancel(event, mContext);
		// Requests the home app by sending a type-3 request to target 3.
		case 40:aSend(
				3,
				new RequestEvent("home_exmobi@welmerex", 3),
				mContext);
			return false;
		case 57:
			return handleSendMessage(event, mContext);
		default:
			break;
		}
		return false;
	}
}
