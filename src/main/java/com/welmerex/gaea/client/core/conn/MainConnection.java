/*
 * Singleton ConnectManager of type 1 that turns queued HttpRequestInfo entries into running
 * HttpRequest objects. sendRequests first drops finished requests and stops their streams, then
 * builds a stream for each request that has none, so a request is only built once across calls.
 * The command sets the URL source, the body type, and whether the shared PageStack loading view is
 * taken over. Command 18 is handed to the LooperThread worker as message 2, unless its cmd is
 * EXITCLIENT; every other command starts its request thread directly.
 */
package com.welmerex.gaea.client.core.conn;

import android.content.Context;
import android.os.Message;

import com.welmerex.gaea.client.appmgr.ClientManager;
import com.welmerex.gaea.client.appmgr.HttpRequestInfo;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.db.ClientContext;
import com.welmerex.gaea.client.http.HttpRequest;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.ActivityState;
import com.welmerex.gaea.client.core.event.BaseEvent;
import com.welmerex.gaea.client.core.event.ClientAction;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.ViewAction;
import com.welmerex.gaea.client.html.view.LoadingView;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainConnection extends ConnectManager {

	private static MainConnection MainConnectionInstance = null;
	/**
	 * Dispatcher handler 0, cast once in the constructor; commands 9, 15, 26, 27 and 18 change its
	 * loading view and display mode.
	 */
	private PageStack viewState;

	public MainConnection() {
		super(1);
		// A handler 0 of another type throws ClassCastException when the singleton is first built.
		viewState = (PageStack) EventDispatcher.getInstance().getHandler(0);
		if (workerThread == null) {
			workerThread = new LooperThread(this);
			workerThread.start();
		}
		if (httpClient == null) {
			httpClient = new DefaultHttpClient(httpParams);
		}

	}

	public static MainConnection getInstance() {
		if (MainConnectionInstance == null) {
			MainConnectionInstance = new MainConnection();
		}
		return MainConnectionInstance;

	}

	@Override
	public int sendRequests(Context context) {
		// The context is kept on the manager, so that later work, such as DispatchHandler opening
		// a command 18 request, can reach it through the worker's owner.
		this.context = context;

		int count = requestList.size();
		int i;
		// drop finished requests and release their connections
		for (i = count - 1; i >= 0; i--) {
			// The loop walks backward, so removing index i never shifts an entry that has not been
			// visited yet: with three entries, removing 2 and then 0 leaves entry 1 in place.
			HttpRequestInfo info = (HttpRequestInfo)requestList
					.get(i);
			if (info.isFinished()) {
				synchronized (lock) {
					requestList.remove(i);
				}
				if (info.streamConn != null) {
					info.streamConn.cancel();
					info.streamConn.reset();
				}
			}
		}

		// The size is read again on each pass because the first loop may have shrunk the list.
		for (i = 0; i < requestList.size(); i++) {
			HttpRequestInfo info = (HttpRequestInfo)requestList
					.get(i);

			// A stream that already exists means an earlier call started this request; skipping it
			// keeps the request from being sent twice.
			if (info.streamConn != null) {
				continue;
			}

			switch (info.command) {
			case 9: {
				// Operation 5 adds only the loading-view takeover; the stream setup after it is
				// the same as the general command 9 path.
				if (info.operation == 5) {
					
					// The view is claimed only when the request wants the nc view and asks for UI
					// notice; if the page was in another mode, progress is first reset to zero
					// with RevcData.
					if (info.viewState == ViewAction.ShowNcView && info.notifyUi) {
						LoadingView loadingView = viewState.loadingView;
						if (viewState.displayMode != ViewAction.ShowNcView) {
							loadingView.silent = false;
							loadingView.setProgress(0, 0,
									ClientAction.RevcData, context);
						}

						loadingView.requestId = info.sessionId;
						info.listening = true;
						loadingView.finished = false;
						viewState.displayMode = ViewAction.ShowNcView;
						ActivityState state = new ActivityState();
						state.params = null;
						GaeaMain.getInstance().dispatchActivityState(state);
					}
					
					info.streamConn = new HttpRequest();
					info.streamConn.setHttpClient(httpClient);

					info.streamConn.requestData = info;
					info.streamConn.setTaskId(connectType);
					String requestUrl = GlobalConfig.getInstance()
							.getServerUrl(
									info.streamConn.requestData.command);
					info.streamConn.parseUrlHost(requestUrl);

					// 45000 ms, which is 45 seconds.
					info.streamConn
							.setSocketTimeout(45000);

					// A non-empty formData gives a FileEntity body; null or empty formData gives a
					// ByteArrayEntity.
					boolean entityType = false;
					if (info.formData != null) {
						int len = info.formData.size();
						if (len > 0) {
							entityType = true;
						} else {
							entityType = false;
						}
					}

					if (entityType) {
						FileEntity entity = ConnectManager.createFileEntity(
								info, GaeaMain.getAppContext());
						info.streamConn.setEntity(entity);
					} else {
						ByteArrayEntity entity = ConnectManager
								.createByteEntity(info, GaeaMain.getAppContext());
						info.streamConn.setEntity(entity);
					}
					info.prepareHeaders();

					ClientManager.getInstance((ClientContext) null)
							.handleRequest(info.fileName, info.sessionId,
									info.appKey, context);

					// This break keeps an operation 5 request from being built a second time by
					// the general command 9 code below.
					info.startRequestThread(context);
					break;
				}

				// other operations are sent like any other command
				info.streamConn = new HttpRequest();
				info.streamConn.setHttpClient(httpClient);

				info.streamConn.requestData = info;
				info.streamConn.setTaskId(connectType);
				String requestUrl = GlobalConfig.getInstance().getServerUrl(
						info.streamConn.requestData.command);
				info.streamConn.parseUrlHost(requestUrl);

				info.streamConn.setSocketTimeout(45000);

				boolean entityType = false;
				if (info.formData != null) {
					int len = info.formData.size();
					if (len > 0) {
						entityType = true;
					} else {
						entityType = false;
					}
				}

				if (entityType) {
					FileEntity entity = ConnectManager.createFileEntity(info,
							GaeaMain.getAppContext());
					info.streamConn.setEntity(entity);
				} else {
					ByteArrayEntity entity = ConnectManager.createByteEntity(
							info, GaeaMain.getAppContext());
					info.streamConn.setEntity(entity);
				}
				info.prepareHeaders();

				ClientManager.getInstance((ClientContext) null)
						.handleRequest(info.fileName, info.sessionId,
								info.appKey, context);

				info.startRequestThread(context);
				break;
			}
			case 15:
			case 26:
			case 27: {
				// Only secure requests take over the view here, and silent ends up true whatever
				// the current display mode is.
				if (info.secure) {
					LoadingView loadingView = viewState.loadingView;
					if (viewState.displayMode != ViewAction.ShowNcView) {
						loadingView.silent = true;
					}
					loadingView.silent = true;
					loadingView.requestId = info.sessionId;
					info.listening = true;
					loadingView.finished = false;
					viewState.displayMode = ViewAction.ShowNcView;
					info.showLoading(true);
				}

				info.streamConn = new HttpRequest();
				info.streamConn.setHttpClient(httpClient);

				info.streamConn.requestData = info;
				// The file preview URL is always used, and it overwrites the request's appKey.
				String requestUrl = GlobalConfig.getInstance()
						.getFilePreviewUrl();
				info.appKey = requestUrl;
				info.streamConn.parseUrlHost(requestUrl);

				info.streamConn.setSocketTimeout(45000);

				// The body count comes from formData when it is present; otherwise, only for
				// command 27, it comes from the extras cookies. With null formData and 2 cookies,
				// command 27 gets a FileEntity and command 15 gets a ByteArrayEntity.
				boolean entityType = true;
				int len = 0;
				if (info.formData != null) {
					len = info.formData.size();
				} else if (info.command == 27) {
					if (info.extras != null && info.extras.cookies != null)
						len = info.extras.cookies.size();
				}

				if (len > 0) {
					entityType = true;
				} else {
					entityType = false;
				}

				if (entityType) {

					FileEntity entity = ConnectManager.createFileEntity(info,
							GaeaMain.getAppContext());
					info.streamConn.setEntity(entity);
				} else {
					ByteArrayEntity entity = ConnectManager.createByteEntity(
							info, GaeaMain.getAppContext());
					info.streamConn.setEntity(entity);
				}
				// Unlike command 9, no ClientManager call is made for these commands.
				info.prepareHeaders();
				info.startRequestThread(context);
				break;
			}
			case 16: {

				info.streamConn = new HttpRequest();
				info.streamConn.setHttpClient(httpClient);

				info.streamConn.requestData = info;

				// Command 16 parses no URL and builds no entity here; prepareDirectRequest is
				// called in their place.
				info.prepareDirectRequest();
				info.streamConn
				.setSocketTimeout(45000);
				info.startRequestThread(context);
				break;
			}
			case 18: {
				if (info.viewState == ViewAction.ShowNcView
						&& info.showErrorTip) {
					LoadingView loadingView = viewState.loadingView;
					if (viewState.displayMode != ViewAction.ShowNcView) {
						loadingView.silent = true;
					}
					loadingView.silent = true;
					loadingView.requestId = info.sessionId;
					info.listening = true;
					loadingView.finished = false;
					viewState.displayMode = ViewAction.ShowNcView;
					info.showLoading(true);
				}

				info.streamConn = new HttpRequest();
				info.streamConn.setHttpClient(httpClient);

				info.streamConn.requestData = info;

				// The URL is the request's own appKey; assigning it back leaves appKey unchanged.
				String requestUrl = info.appKey;
				info.appKey = requestUrl;
				info.streamConn.parseUrlHost(requestUrl);

				info.streamConn.setSocketTimeout(45000);
				// This second call replaces the 45000 timeout with the request's own timeout.
				info.streamConn.setSocketTimeout(info.timeoutSeconds * 1000);

				info.fillRequestBody();

				// EXITCLIENT starts its request thread directly instead of going to the worker;
				// params must be non-null at this point.
				if ("EXITCLIENT".equals(info.params.get("cmd"))) {
					info.startRequestThread(context);

				} else {
					// other requests are opened on the worker thread
					if (workerThread != null) {
						// DispatchHandler handles message 2 by opening the connection in obj if
						// that request is not finished.
						Message msg = new Message();

						msg.what = 2;
						msg.obj = info;
						workerThread.sendMessage(msg);
					} else {
						// With no worker present, a new LooperThread is started first and then
						// sent the same message.
						workerThread = new LooperThread(this);
						workerThread.start();
						Message msg = new Message();

						msg.what = 2;
						msg.obj = info;
						workerThread.sendMessage(msg);
					}
				}

				break;
			}

			default:
				// Other commands use the command's server URL and the same formData rule as
				// command 9.
				info.streamConn = new HttpRequest();
				info.streamConn.setHttpClient(httpClient);

				info.streamConn.requestData = info;
				info.streamConn.setTaskId(connectType);
				String requestUrl = GlobalConfig.getInstance().getServerUrl(
						info.streamConn.requestData.command);
				info.streamConn.parseUrlHost(requestUrl);

				info.streamConn.setSocketTimeout(45000);

				boolean entityType = false;
				if (info.formData != null) {
					int len = info.formData.size();
					if (len > 0) {
						entityType = true;
					} else {
						entityType = false;
					}
				}

				if (entityType) {
					FileEntity entity = ConnectManager.createFileEntity(info,
							GaeaMain.getAppContext());
					info.streamConn.setEntity(entity);
				} else {
					ByteArrayEntity entity = ConnectManager.createByteEntity(
							info, GaeaMain.getAppContext());
					info.streamConn.setEntity(entity);
				}
				info.prepareHeaders();

				ClientManager.getInstance((ClientContext) null)
						.handleRequest(info.fileName, info.sessionId,
								info.appKey, context);

				info.startRequestThread(context);
				break;
			}

		}

		return 0;
	}

	@Override
	public boolean addHttpRequest(BaseEvent event) {
		return super.addHttpRequest(event);
	}

	/**
	 * Finished requests stay counted until the next sendRequests removes them.
	 */
	public int pendingCount() {

		return requestList.size();
	}

}
