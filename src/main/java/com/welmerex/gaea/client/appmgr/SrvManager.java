/*
 * Manages the app catalogue: it merges apps installed under the apps directory with the list a
 * server returns, renders that list and per-app detail pages as markup sent through
 * EventDispatcher, and runs install, update and uninstall. The static lists appList and serverApps
 * carry state between calls. onAppListResponse fills them, syncAppInfo and the merge passes give
 * each entry an AppStatus, and buildAppListHtml and showAppInfo read that status to choose the
 * actions offered. Archives are applied by unpackApp or applyDiffUpdate. onSetupFinished or
 * finishSetup then report completion either to a registered eventHandler or through tasks posted
 * to AppUtils.handler.
 */
package com.welmerex.gaea.client.appmgr;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.common.AppRegistry;
import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.config.AppStatus;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.database.DataBaseManager;
import com.welmerex.gaea.client.core.event.ClientAction;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.JsCallMessage;
import com.welmerex.gaea.client.core.event.ModuleBase;
import com.welmerex.gaea.client.core.event.ReadMessage;
import com.welmerex.gaea.client.core.event.RequestEvent;
import com.welmerex.gaea.client.core.event.ScriptMessage;
import com.welmerex.gaea.client.core.event.StreamMessage;
import com.welmerex.gaea.client.core.event.ViewAction;
import com.welmerex.gaea.client.core.event.WebRequestMessage;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.html.js.JSAppManager;
import com.welmerex.gaea.client.html.view.LoadingView;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.view.ListenerRegistry;
import com.welmerex.gaea.client.xml.DomElement;
import com.welmerex.gaea.client.xml.XmlDomParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.mozilla.javascript.Function;

/**
 * 负责应用管理器入口和出口，通过解析获取到的xml来显示可安装的应用
 */
public class SrvManager {
	/**
	 * Context passed to AppUtils.loadAppConfig when onAppListResponse parses server entries; this
	 * class reads it but does not assign it.
	 */
	public static Context appContext;
	/**
	 * App entries from the last server response, shared by every instance; each carries the
	 * server's version in updateUrl (version is emptied) and the size attribute in cacheDir.
	 */
	public static ArrayList serverApps;
	/**
	 * Merged list of local and server apps, shared by every instance; buildAppListHtml replaces it
	 * with a sorted copy, and showAppInfo looks apps up in it by id.
	 */
	public static ArrayList appList;
	/**
	 * Script function last passed to deleteAppFiles.
	 */
	public static Function callback;
	/**
	 * Set by deleteAppFiles: false at the start, true only once an existing app directory has been
	 * deleted.
	 */
	public static boolean appDirRemoved;
	//标志上一个操作指令（安装、下载、升级、卸载等）
	public static CommandType lastCommand;
	/**
	 * Value returned by openAppWithCallback right after it starts the uninstall thread.
	 */
	static boolean setupSucceeded = false;
	/**
	 * Listener that, when still registered in ListenerRegistry, receives a ReadMessage whose
	 * readOffset is 100 after install and 101 after removal, with autoFlush carrying success;
	 * otherwise completion is shown through posted tasks and alerts.
	 */
	public ModuleBase eventHandler;
	public boolean busy = false;
	public boolean cancelled = false;


	/**
	 * Creates the shared lists on first construction only; later instances reuse the same static
	 * lists, so their contents survive across instances.
	 */
	public SrvManager() {
		super();
		if (appList == null) {
			appList = new ArrayList();
		}
		if (serverApps == null) {
			serverApps = new ArrayList();
		}
	}
	/**
	 * 将xml节点解析为应用配置
	 * 
	 * @param node
	 */
	public static AppConfig parseAppInfo(DomElement node) {
		// Delegates to AppUtils.loadAppConfig with the application context; loadLocalApps uses it
		// for each config.xml it reads.
		return AppUtils.loadAppConfig(node,GaeaMain.getAppContext());
	}
	

	/**
	 * 根据serverApps, appList组装要显示的应用列表
	 * 
	 * @param context
	 * @return
	 */
	public static String buildAppListHtml(Context context) {
		// Expects appList to already hold the local apps (showAppList fills it with
		// AppUtils.initAppList and syncAppInfo first); the result is built in three passes: merge,
		// state assignment, then bucket sort and markup.
		int i, j;
		boolean b;
		int dHeight;//div高度
		int imgMargin;
		AppConfig app ,sApp;
		StringBuffer sb;
		//合并serverApps, appList先前获取好的列表服务、本地应用配置信息
		// 合并已下载并安装的应用与可安装的应用列表
		for (i = 0; i < serverApps.size(); ++i) {
			b = false;
			// Server entries keep their version in updateUrl, so compareVersion sets the server
			// version against the installed one: a positive result marks NEEDUPDATE, a negative
			// one HIGHVERSION, zero SETUPED.
			sApp = (AppConfig) serverApps.get(i);
			for (j = 0; j < appList.size(); ++j) {
				app = (AppConfig) appList.get(j);
				// Null slots are skipped here and in each later pass of this method.
				if(app == null){
					continue;
				}
				// Matching ignores case and the loop does not break, so every local entry with
				// this id gets the server's version and state.
				if (sApp.appId.equalsIgnoreCase(app.appId)) {
					int val = AppUtils.compareVersion(sApp.updateUrl,app.version);
					if (val > 0) {
						app.setupState = AppStatus.NEEDUPDATE;
						app.updateUrl = sApp.updateUrl;
						b = true;
					} else if (val < 0) {
						app.setupState = AppStatus.HIGHVERSION;
						app.updateUrl = sApp.updateUrl;
						b = true;
					} else {
						app.setupState = AppStatus.SETUPED;
						app.updateUrl = sApp.updateUrl;
						b = true;
					}
				}
			}
			// A server app with no local match is appended as is, keeping whatever setupState
			// loadAppConfig gave it.
			if (b == false) {
				appList.add(sApp);
			}
		}
		// 单独安装添加
		for (i = 0; i < appList.size(); ++i) {
			// Second pass: an entry with no server counterpart is a local-only install; server
			// entries appended above always find themselves and keep their state.
			app = (AppConfig) appList.get(i);
			b = false;

			for (j = 0; j < serverApps.size(); ++j) {
				sApp = (AppConfig) serverApps.get(j);
				if(app == null){
					continue;
				}
				if (sApp.appId.equalsIgnoreCase(app.appId)) {
					b = true;
					break;
				}
			}
			// Local-only entries get LOCALSETUPED and an empty updateUrl, which later hides the
			// server-version row in showAppInfo.
			if (b == false) {
				if(app != null){
					app.setupState = AppStatus.LOCALSETUPED;
					app.updateUrl = "";
				}
			}
		}
		

		// Rebuilds the list grouped by state in the order SETUPED, LOCALSETUPED, HIGHVERSION,
		// NEEDUPDATE, NOTSETUP, keeping list order inside each group; null entries and any other
		// state are dropped.
		ArrayList tmp = new ArrayList();
		// 对应用列表再排序，已安装的放在前面，其它的放在后面
		for (i = 0; i < appList.size(); ++i) {
			app = (AppConfig) appList.get(i);
			if (app!=null && app.setupState == AppStatus.SETUPED) {
				tmp.add(app);
			}
		}
		for (i = 0; i < appList.size(); ++i) {
			app = (AppConfig) appList.get(i);
			if (app!=null && app.setupState == AppStatus.LOCALSETUPED) {
				tmp.add(app);
			}
		}
		for (i = 0; i < appList.size(); ++i) {
			app = (AppConfig) appList.get(i);
			if (app!=null && app.setupState == AppStatus.HIGHVERSION) {
				tmp.add(app);
			}
		}
		for (i = 0; i < appList.size(); ++i) {
			app = (AppConfig) appList.get(i);
			if (app!=null && app.setupState == AppStatus.NEEDUPDATE) {
				tmp.add(app);
			}
		}
		for (i = 0; i < appList.size(); ++i) {
			app = (AppConfig) appList.get(i);
			if (app!=null && app.setupState == AppStatus.NOTSETUP) {
				tmp.add(app);
			}
		}
		// Replaces the shared list with the sorted one, so later readers such as showAppInfo see
		// this order and the popup indexes written below match it.
		appList = tmp;
		// 组装html数据
		dHeight = AppUtils.scaleSize(55);//应用列表界面div高度
		imgMargin = AppUtils.scaleSize(5);//应用列表界面icon图片margin设置
		sb = new StringBuffer();
		sb.append("<body style=\"background-image:url(sys:res\\img\\center_desktopview.png);margin:0\">");
		for (i = 0; i < appList.size(); ++i) {
			app = (AppConfig) appList.get(i);
			// Missing or empty icon files are replaced on the AppConfig itself by built-in
			// resource paths, so the substitution persists for later pages.
			File file = new File(app.mainIcon);
			if (!file.exists() || file.length() <= 0) {
				app.mainIcon = "sys:res\\img\\default_desktopview.png";
			}
			file = new File(app.selectedLogo);
			if (!file.exists() || file.length() <= 0) {
				app.selectedLogo = "sys:res\\img\\default_s_desktopview.png";
			}
			// The list position becomes both the popMenu argument and the id of the hidden popup
			// div, tying each item to its menu; for the third app both are 2.
			String index = String.valueOf(i);
			sb.append("<appitem appid=\"").append(app.appId).append("\" ");

			sb.append("href=\"javascript:popMenu('").append(index).append("');\" />\r\n");
			sb.append("<div name=\"popmenu\" style=\"background-image:url(sys:res\\img\\popbg_applistview.png);display:none;text-valign:middle");
			sb.append("height:").append(dHeight).append("\" ");
			sb.append("id=\"").append(index).append("\" >\r\n");
			// Each state yields three equal cells: primary action, remove, and info. Install,
			// update and sync all link to srvmng.setup with the app id and the server version
			// joined by the literal separator, so id app1 with version 2.0 becomes
			// srvmng.setup?id=app1.@%#*2.0.
			if(app.setupState == AppStatus.NOTSETUP) {
				//安装
				sb.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				sb.append("margin:").append(imgMargin).append(" 0 0 0");
				sb.append("\">\r\n");
				sb.append("<img src=\"sys:res\\img\\setup_applistview.png\" style=\"width:80%\" ");
				sb.append("href=\"script:srvmng.setup?id=").append(app.appId).append(".@%#*")
					.append(app.updateUrl).append("\" ");
				sb.append("/>");
				sb.append("</div>");
				//卸载
				sb.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				sb.append("margin:").append(imgMargin).append(" 0 0 0");
				sb.append("\">\r\n");
				// Not-installed apps show this remove image without an href, so no remove action
				// is attached.
				sb.append("<img src=\"sys:res\\img\\remove_d_applistview.png\" style=\"width:80%\" ");
				sb.append("/>");
				sb.append("</div>");
				//详情
				sb.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				sb.append("margin:").append(imgMargin).append(" 0 0 0");
				sb.append("\">\r\n");
				sb.append("<img src=\"sys:res\\img\\info_applistview.png\"  style=\"width:80%\" ");
				sb.append("href=\"script:srvmng.open?id=").append(app.appId).append("\" ");
				sb.append("/>");
				sb.append("</div>");
			}else if(app.setupState == AppStatus.NEEDUPDATE) {
				//更新
				sb.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				sb.append("margin:").append(imgMargin).append(" 0 0 0");
				sb.append("\">\r\n");
				sb.append("<img src=\"sys:res\\img\\undate_applistview.png\" style=\"width:80%\" ");
				sb.append("href=\"script:srvmng.setup?id=").append(app.appId).append(".@%#*")
					.append(app.updateUrl).append("\" ");
				sb.append("/>");
				sb.append("</div>");
				//卸载
				sb.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				sb.append("margin:").append(imgMargin).append(" 0 0 0");
				sb.append("\">\r\n");
				sb.append("<img src=\"sys:res\\img\\remove_applistview.png\" style=\"width:80%\" ");
				sb.append("href=\"script:srvmng.remove?id=").append(app.appId).append("\" ");
				sb.append("/>");
				sb.append("</div>");
				//详情
				sb.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				sb.append("margin:").append(imgMargin).append(" 0 0 0");
				sb.append("\">\r\n");
				sb.append("<img src=\"sys:res\\img\\info_applistview.png\"  style=\"width:80%\" ");
				sb.append("href=\"script:srvmng.open?id=").append(app.appId).append("\" ");
				sb.append("/>");
				sb.append("</div>");
			}else if(app.setupState == AppStatus.HIGHVERSION) {
				//同步
				sb.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				sb.append("margin:").append(imgMargin).append(" 0 0 0");
				sb.append("\">\r\n");
				sb.append("<img src=\"sys:res\\img\\sync_applistview.png\" style=\"width:80%\" ");
				sb.append("href=\"script:srvmng.setup?id=").append(app.appId).append(".@%#*")
					.append(app.updateUrl).append("\" ");
				sb.append("/>");
				sb.append("</div>");
				//卸载
				sb.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				sb.append("margin:").append(imgMargin).append(" 0 0 0");
				sb.append("\">\r\n");
				sb.append("<img src=\"sys:res\\img\\remove_applistview.png\" style=\"width:80%\" ");
				sb.append("href=\"script:srvmng.remove?id=").append(app.appId).append("\" ");
				sb.append("/>");
				sb.append("</div>");
				//详情
				sb.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				sb.append("margin:").append(imgMargin).append(" 0 0 0");
				sb.append("\">\r\n");
				sb.append("<img src=\"sys:res\\img\\info_applistview.png\"  style=\"width:80%\" ");
				sb.append("href=\"script:srvmng.open?id=").append(app.appId).append("\" ");
				sb.append("/>");
				sb.append("</div>");
			}else if(app.setupState == AppStatus.LOCALSETUPED || app.setupState == AppStatus.SETUPED) {
				//已安装
				sb.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				sb.append("margin:").append(imgMargin).append(" 0 0 0");
				sb.append("\">\r\n");
				// Both installed states share the same cells; this first image has no action
				// attached.
				sb.append("<img src=\"sys:res\\img\\setuped_applistview.png\" style=\"width:80%\" ");
				sb.append("/>");
				sb.append("</div>");
				//卸载
				sb.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				sb.append("margin:").append(imgMargin).append(" 0 0 0");
				sb.append("\">\r\n");
				sb.append("<img src=\"sys:res\\img\\remove_applistview.png\" style=\"width:80%\" ");
				sb.append("href=\"script:srvmng.remove?id=").append(app.appId).append("\" ");
				sb.append("/>");
				sb.append("</div>");
				//详情
				sb.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				sb.append("margin:").append(imgMargin).append(" 0 0 0");
				sb.append("\">\r\n");
				sb.append("<img src=\"sys:res\\img\\info_applistview.png\"  style=\"width:80%\" ");
				sb.append("href=\"script:srvmng.open?id=").append(app.appId).append("\" ");
				sb.append("/>");
				sb.append("</div>");
			}
			// Closes the popup div opened for this item.
			sb.append("</div>\r\n");
		}
		sb.append("</body>\r\n");
		return sb.toString();
	}
	/**
	 * 同步appList与response数据
	 */
	public static void syncAppInfo() {
		// Copies cacheDir (the server size) and retryCount from the first server entry whose id
		// matches, ignoring case, onto each local entry; states and versions are untouched. Does
		// nothing when appList is null, but assumes serverApps is non-null.
		int i, j;
		if(appList!=null){
			AppConfig local;
			AppConfig server;
			for (i = 0; i < appList.size(); ++i) {
				local = (AppConfig) appList.get(i);
				for (j = 0; j < serverApps.size(); ++j) {
					server = (AppConfig) serverApps.get(j);
					if(server==null||local==null){
						continue;
					}
					if (local.appId.equalsIgnoreCase(server.appId)) {
						local.cacheDir = server.cacheDir;
						local.retryCount = server.retryCount;
						break;
					}
				}
			}
		}

	}

	/**
	 * 打开系统首页
	 * 
	 * @param param
	 * @param context
	 */
	public static void openHomePage(ScriptMessage param, Context context) {
		// The settings object is a different AppConfig type from the one used elsewhere in this
		// class; its port is read into minVersion.
		com.welmerex.gaea.client.config2.AppConfig appConfig = GlobalConfig.getSetting();
		
		String url = appConfig.serverUrl;
		int minVersion = appConfig.port;
		// Only when useMiapServer is off must a server URL and a positive port be configured;
		// otherwise an alert whose action is script:gosetting is sent to handler 0 and no request
		// goes out.
		if(!GlobalConfig.getInstance().useMiapServer){
			if (url.length() <= 0 || minVersion <= 0) {
				String msg = ThemeManager.localizeText("exmobi_res_msg_setipport",context);
				String tip = ThemeManager.localizeText("exmobi_res_msg_tip",context);
				JsCallMessage message = new JsCallMessage(AlertType.ALERT_INFO, tip,
						msg, "script:gosetting", "", null);
				EventDispatcher.getInstance().getHandler(0)
						.aSend(0, message, context);
				return;
			}
		}
		

		// Handler 0 is cast to PageStack; its dirty mark is set unless it is already set or the
		// current app context is a WelcomActivity.
		PageStack stack = (PageStack) EventDispatcher.getInstance().getHandler(0);
		if(!stack.isDirty()&&!(GaeaMain.appContext instanceof WelcomActivity)){
			stack.markDirty();
		}
		
		// Requests the built-in home app with action header 1 through handler 2 using code 3, the
		// same route requestSetup uses with action 2.
		RequestEvent event = new RequestEvent("home_exmobi@welmerex", 5);
		if(event.headers==null){
			event.headers = new HeaderMap();
		}
		event.headers.put("action", "1");
		EventDispatcher.getInstance().getHandler(2)
				.aSend(3, event, context);
	}

	/**
	 * 安装完成，全程后续处理，包含文件拷贝，安装数据插入本地数据库
	 * 
	 * @param p
	 */
	public static void onSetupFinished(UpdateParams p) {
		// forceUpdate selects a diff package applied over the existing files; otherwise the whole
		// archive is unzipped into apps/ under the lower-cased id.
		boolean isOk;
		if(p.forceUpdate){
			isOk = applyDiffUpdate(p.appId, false, p.savePath);
		}else{
			isOk = unpackApp(p.appId.toLowerCase(), "", false, p.savePath);
		}
		
		// The loading view is cleared whether or not the install succeeded.
		PageStack stack = (PageStack) EventDispatcher.getInstance().getHandler(0);
		if(stack.loadingView!=null&&stack.loadingView instanceof LoadingView){
			LoadingView vvv = ((LoadingView)stack.loadingView);
			vvv.clearAll();
		}
		
		// The resource-update toast follows only a successful forced update with showToast set.
		if(p.forceUpdate&&isOk&&p.showToast){
			AppUtils.handler.post(new ResourceUpdateToast(p));
		}
		
		if (isOk == false) {
			lastCommand = CommandType.CMD_SETUPFAILED;
			// The app directory is removed only when the archive still exists; neither unpackApp
			// on failure nor applyDiffUpdate deletes it. An empty savePath falls back to
			// tmp/appinfo.dat, as in unpackApp.
			String path = p.savePath;
			if(path==null||path.length()<=0){
				path = AppUtils.joinPath("tmp", "appinfo.dat");
			}
			File f = new File(path);
			if(f.exists()){
				removeAppDir(p.appId);
			}
			// With a script listener the failure is also reported through UpdateErrorTask;
			// processing still continues below.
			if (p.listener != null) {
				AppUtils.handler.post(new UpdateErrorTask(p));
			}
		}

		// With useMiapServer on, the installed config.xml is reloaded, flagged isDemo and written
		// back, so later loads see the flag; this runs after a failure too.
		if(GlobalConfig.getInstance().useMiapServer){
			String configFile = AppUtils.getAppFilePath(p.appId, "config.xml");
			AppConfig config = AppUtils.loadAppConfig(configFile, GaeaMain.appContext);
			if(config!=null){
				config.isDemo = true;
				FileUtil.writeFile(configFile, config.toXml());
			}
		}
		// The user database is loaded even after a failed install.
		DataBaseManager.obtainInstance(p.context).loadUserDatabase(p.appId);
		// native栈存在时监听此完成事件
		if (p.manager != null && p.manager.eventHandler != null
				&& ListenerRegistry.getInstance().contains(p.manager.eventHandler)) {
			// readOffset 100 signals install completion, and autoFlush carries the success flag to
			// the listener.
			ReadMessage message = new ReadMessage();
			message.autoFlush = isOk;
			message.readOffset = 100;// 安装完成
			p.manager.eventHandler.handleEvent(message, p.context);
		} else {
			// Without a registered listener the tip is picked from lastCommand, which is
			// CMD_SETUPFAILED after a failure above; any other value leaves the tip empty.
			String tip = "";
			if(lastCommand==CommandType.CMD_UPDATE){
				tip = ThemeManager.localizeText("exmobi_RES_MSG_UPDASUCC",p.context);
			}else if(lastCommand==CommandType.CMD_SETUP){
				tip = ThemeManager.localizeText("exmobi_RES_MSG_INSTASUCC",p.context);
			}else if(lastCommand==CommandType.CMD_REMOVE){
				tip = ThemeManager.localizeText("exmobi_RES_MSG_UNINSTASUCC",p.context);
			}else if(lastCommand==CommandType.CMD_SETUPFAILED){
				tip = ThemeManager.localizeText("exmobi_RES_MSG_INSTALLFAIL",p.context);
			}
			AppUtils.handler.post(new UpdateNotifyTask(p, tip));
			
			// The list refresh is posted every time; SuccessRunnable only follows success when a
			// listener exists.
			AppUtils.handler.post(new CommonRefreshTask());
			if(isOk&&p.listener!=null){
				AppUtils.handler.post(
						new SuccessRunnable(p));
			}
		}
	}

	/**
	 * 
	 * @param id
	 *            appid
	 * @param url
	 *            下载文件url
	 */
	static public void requestSetup(String id, String version, String url) {
		// Builds a native install request: action 2 with the app id, version, native flag 1 and
		// download URL, sent through handler 2 with code 3 like openHomePage.
		RequestEvent event = new RequestEvent("home_exmobi@welmerex", 5);
		if (event.headers == null) {
			event.headers = new HeaderMap();
		}
		// Recorded before sending so onSetupFinished later shows the install-success text.
		lastCommand = CommandType.CMD_SETUP;
		event.headers.put("action", "2");
		event.headers.put("appid", id);
		event.headers.put("version", version);
		event.headers.put("native", "1");
		event.headers.put("nativeurl", url);
		// In offline mode, gettype tells whether a local MANIFEST.data exists for the app: 1
		// together with its path when present, else 0; online requests carry neither header.
		if(GlobalConfig.getInstance().isOffline){
			String path = AppUtils.getAppFilePath(id, "MANIFEST.data");
			File fff = new File(path);
			if(fff.exists()){
				event.headers.put("gettype", "1");
				event.headers.put("manifes.data.path", path);
			}else{
				event.headers.put("gettype", "0");
			}
		}
		EventDispatcher.getInstance().getHandler(2)
				.aSend(3, event,GaeaMain.getAppContext());
	}
	/**
	 * 
	 * @param id
	 *            appid
	 * @param forceUpdate
	 *            是否强制更新
	 */
	static public void requestSetupOrUpdate(String id, String version, boolean forceUpdate) {
		// Same request as requestSetup but without the native headers; forceUpdate travels in
		// flagQ instead.
		RequestEvent event = new RequestEvent("home_exmobi@welmerex", 5);
		if (event.headers == null) {
			event.headers = new HeaderMap();
		}
		lastCommand = CommandType.CMD_SETUP;
		event.headers.put("action", "2");
		event.headers.put("appid", id);
		event.headers.put("version", version);
		if(GlobalConfig.getInstance().isOffline){
			String path = AppUtils.getAppFilePath(id, "MANIFEST.data");
			File fff = new File(path);
			if(fff.exists()){
				event.headers.put("gettype", "1");
				event.headers.put("manifes.data.path", path);
			}else{
				event.headers.put("gettype", "0");
			}
		}
		event.flagQ = forceUpdate;
		EventDispatcher.getInstance().getHandler(2)
				.aSend(3, event, GaeaMain.getAppContext());
	}
	

	/**
	 * 下载/升级/重装带回调
	 * @param appid
	 * @param type
	 * @param context
	 * @param listener
	 * @param newTask
	 * @return
	 */
	static public boolean openAppWithCallback(String appid, String type, Context context,
			Function listener, boolean newTask) {
		// Before anything else the loading view is switched to a silent removal-progress mode at
		// the connect-server stage, even if the app turns out to be unknown.
		boolean ret = false;
		PageStack stack = (PageStack) EventDispatcher.getInstance().getHandler(0);
		if(stack.loadingView!=null&&stack.loadingView instanceof LoadingView){
			LoadingView vvv = ((LoadingView)stack.loadingView);
			vvv.clearAll();
			stack.displayMode = ViewAction.ShowNcView;
			vvv.requestId = -99999;
			vvv.finished = false;
			vvv.silent = true;
			vvv.viewMode = ViewAction.showRemoveApp;
			vvv.setProgress(0, 0, ClientAction.ConnectServer, context);
		}
		// Unknown ids stop here with false, leaving the loading view in that mode.
		if(AppRegistry.getInstance().getAppInfo(appid)==null){
			return false;
		}
		// The uninstall thread runs on its own and is not joined, so the returned value is
		// setupSucceeded as it stands when start returns.
		new UninstallThread(appid, listener, newTask, context).start();
		ret = setupSucceeded;
		return ret;
	}
	
	
	
	/**
	 * 将下载的安装包解压到应用目录
	 * @param appId
	 * @param isNative
	 * @param downtmpfile
	 * @return
	 */
	public static boolean unpackApp(String appId, String version,
			boolean isNative, String downtmpfile) {
		// Target is apps/<appId> or nativeapps/<appId>; for example appId demo with isNative false
		// unzips into apps/demo/, with the slash appended for unzipFile.
		String dstDir = AppUtils.joinPath("apps", appId);
		if (isNative) {
			dstDir = AppUtils.joinPath("nativeapps", appId);
		}
		String path = downtmpfile;
		if(path==null||path.length()<=0){
			path = AppUtils.joinPath("tmp", "appinfo.dat");
		}
		// unzipFile reports success as 0; only then is the archive deleted, and a failed delete is
		// only logged, so the call still returns true. Any other code keeps the archive and
		// returns false.
		int ret = FileUtil.unzipFile(path, dstDir + "/", null);
		if (ret != 0) {
		} else {
			File f = new File(path);
			if (f.exists() && !f.delete()) {
				Log.e("SrvManager", "setupService(): Can NOT delete file = "
						+ path);
			}
			return true;
		}
		return false;
	}

	/**
	 * 升级差量包处理
	 * 
	 * @param appid
	 * @param isNative
	 * @param downtmpfile
	 */
	public static boolean applyDiffUpdate(String appid, boolean isNative, String downtmpfile) {
		boolean isOk = true;
		StringBuffer tmpSb = new StringBuffer();
		// tmpSb first holds tmp<appid>/ for the unzip target, then gains /diff.xml for the listing
		// path, so for appid a1 the arguments to joinPath are tmpa1/ and tmpa1//diff.xml.
		tmpSb.append("tmp").append(appid).append("/");
		//解压目录
		String tempPath  = AppUtils.joinPath("tmp", tmpSb.toString());
		tmpSb.append("/diff.xml");
		String modifyFilePath = AppUtils.joinPath("tmp", tmpSb.toString());
		//清洗临时数据
		File tempDir = new File(tempPath);
		// Leftovers from an earlier run are removed first so stale files are not applied with the
		// new package.
		if (tempDir.exists() == true) {
			FileUtil.deleteFile(tempDir);
		}
		//解压
		FileUtil.unzipFile(downtmpfile,tempPath, null);
		
		//文件修改
		DomElement diffEle = XmlDomParser.parseFile(modifyFilePath,GaeaMain.getAppContext());
		// In diff.xml each child's element name is the command, its filetype attribute marks
		// directories, and its text is a path relative to the app directory. If diff.xml cannot be
		// parsed, no app file is changed and false is returned.
		if (diffEle != null) {
			for (int i = 0; i < diffEle.children.size(); i++) {
				DomElement child = (DomElement) diffEle.children.get(i);
				String cmd = child.getName();
				String fileType = child.getAttribute("filetype");
				String fileName = child.getText();
				boolean isDir = false;
				if (fileType.equalsIgnoreCase("dir")) {
					isDir =true;
				}
				// Every path is checked before use; the first one that would climb above the app
				// directory stops the loop with false, leaving entries already applied in place.
				if (!isWithinAppDir(fileName)) {
					isOk = false;
					break;
				}
				// add deletes the installed copy, then copies the file or whole directory from
				// data/tmp/tmp<appid>; any other command name is treated as a delete. Double
				// slashes are collapsed in the target path.
				if (cmd.equalsIgnoreCase("add") ) {
					String dstPath = AppUtils.joinPath("data/tmp/tmp" + appid, fileName).replaceAll("//", "/");
					// 目标文件路径
					String dstfilePath = AppUtils.getAppFilePath(appid, fileName);
					if (isNative) {
						dstfilePath = AppUtils.getNativeFilePath(appid,fileName);
					}
					dstfilePath = dstfilePath.replaceAll("//", "/");
					// 删除目标文件
					File file = new File(dstfilePath);
					if (file.exists()) {
						// A failed delete of the old copy aborts the remaining entries with false.
						isOk = FileUtil.deleteFile(file);
						if (!isOk) {
							break;
						}
					}
					// 拷贝文件
					File file1 = new File(dstPath);
					// If the package lacks the source, the old copy is already gone and nothing
					// replaces it.
					if (file1.exists()) {
						if (isDir) {
							// 目录的话要覆盖目录
							FileUtil.copyDirectoryTo(dstPath,dstfilePath,GaeaMain.getAppContext());
						}
						else{
							FileUtil.copyFile(dstPath, dstfilePath);
						}
					}
				} else {
					// 目标文件路径
					String dstfilePath = AppUtils.getAppFilePath(appid, fileName);
					if (isNative) {
						dstfilePath = AppUtils.getNativeFilePath(appid,fileName);
					}
					dstfilePath = dstfilePath.replaceAll("//", "/");
					File delfile = new File(dstfilePath);
					// A missing target counts as success; only a failed delete stops the loop.
					if (delfile.exists()) {
						isOk = FileUtil.deleteFile(delfile);
					}
					if (!isOk) {
						break;
					}
				}
			}
			
			//copy MANIFEST.data to configdir
			String tmpManifestFile = "MANIFEST.data";
			// MANIFEST.data from the package is copied into the app directory after the loop, even
			// when an entry failed, as long as diff.xml parsed.
			String tmpManifestFilePath = AppUtils.joinPath(
					"data/tmp/tmp" + appid, tmpManifestFile);
			String dstManifestFilePath = AppUtils.getAppFilePath(appid, tmpManifestFile);
			// 配置目录
			if (isNative) {
				dstManifestFilePath = AppUtils.getNativeFilePath(appid,tmpManifestFile);
			}
			File file2 = new File(tmpManifestFilePath);
			if (file2.exists()) {
				FileUtil.copyFile(tmpManifestFilePath, dstManifestFilePath);
			}
		} else {
			isOk = false;
		}
		// The temp directory is removed on both paths, after success or after a parse failure.
		File file = new File(tempPath);
		if (file.exists()) {
			FileUtil.deleteFile(file);
		}
		return isOk;
	}

	/**
	 * 判断相对路径是否停留在应用目录内
	 * 
	 * @param relPath
	 * @return 不会越出应用目录时返回true
	 */
	private static boolean isWithinAppDir(String relPath) {
		// Walks the path keeping a depth count: empty segments and . are ignored, names add one,
		// .. subtracts one, and going below zero means leaving the app root. For example a/../b
		// stays at depth 1 and passes, while a/../../b reaches -1 and fails; backslashes count as
		// separators. A null path is accepted.
		if (relPath == null) {
			return true;
		}
		int depth = 0;
		String[] parts = relPath.replace('\\', '/').split("/");
		for (int k = 0; k < parts.length; k++) {
			String part = parts[k].trim();
			if (part.length() == 0 || part.equals(".")) {
				continue;
			}
			if (part.equals("..")) {
				depth--;
				if (depth < 0) {
					return false;
				}
			} else {
				depth++;
			}
		}
		return true;
	}

	/**
	 * 删除应用目录，需要时清空应用数据库
	 * 
	 * @param param
	 * @return true
	 */
	public static boolean deleteAppFiles(String param, boolean isNative, Function event) {
		// Applies the theme keyed apptheme_themeid_<param> before anything is deleted.
		ActivityHelper.applyAppTheme(GaeaMain.getAppContext(), "apptheme_themeid_" + param);
		appDirRemoved = false;
		callback = event;

		// The path is built from the file root as apps/<param>/ and is deleted only if it is an
		// existing directory; appDirRemoved records that.
		String rootDir = GlobalConfig.getFileRootPath() + "apps";
		String path;
		String strpath = rootDir + "/" + param + "/";
		File file = new File(strpath);
		if (file.isDirectory()) {
			FileUtil.deleteFile(file);
			appDirRemoved = true;
		}
		//安装数据库清空
		if(isNative){
			// Only native removals also delete data/db/<param>.db3; the method returns true
			// whatever happened.
			path = GlobalConfig.getFileRootPath() + "data/db/" + param + ".db3";
			FileUtil.deleteFile(path);
		}
		return true;
	}

	/**
	 * 合并数据：
	 * 
	 * @return true
	 */
	public static boolean mergeAppLists(ArrayList appList, ArrayList serv) {

		int i, j;
		AppConfig app, sApp;
		// First pass copies cacheDir and retryCount from the first matching server entry, like
		// syncAppInfo, but without null checks, so neither list may hold null entries.
		for (i = 0; i < appList.size(); ++i) {
			app = (AppConfig) appList.get(i);
			for (j = 0; j < serv.size(); ++j) {
				sApp = (AppConfig) serv.get(j);
				if (app.appId.equalsIgnoreCase(sApp.appId)) {
					app.cacheDir = sApp.cacheDir;
					app.retryCount = sApp.retryCount;

					break;
				}
			}
		}
		

		// 合并已下载并安装的应用与可安装的应用列表
		for (i = 0; i < serv.size(); ++i) {
			// Merges states exactly as buildAppListHtml does: server version in updateUrl against
			// installed version, with unmatched server apps appended.
			sApp = (AppConfig) serv.get(i);
			boolean b = false;
			for (j = 0; j < appList.size(); ++j) {
				app = (AppConfig) appList.get(j);
				if (sApp.appId.equalsIgnoreCase(app.appId)) {
					int val = AppUtils.compareVersion(sApp.updateUrl,	app.version);
					if (val > 0) {
						app.setupState = AppStatus.NEEDUPDATE;
						app.updateUrl = sApp.updateUrl;
						b = true;
					} else if (val < 0) {
						app.setupState = AppStatus.HIGHVERSION;
						app.updateUrl = sApp.updateUrl;
						b = true;
					} else {
						app.setupState = AppStatus.SETUPED;
						app.updateUrl = sApp.updateUrl;
						b = true;
					}
				}
			}
			if (b == false) {
				appList.add(sApp);
			}
		}
		// 单独安装添加
		for (i = 0; i < appList.size(); ++i) {
			// Besides the state, portAccess is set: true for local-only installs, false for apps
			// the server also lists.
			app = (AppConfig) appList.get(i);
			boolean b = false;

			for (j = 0; j < serv.size(); ++j) {
				sApp = (AppConfig) serv.get(j);
				if (sApp.appId.equalsIgnoreCase(app.appId)) {
					b = true;
					break;
				}
			}
			if (b == false) {
				app.setupState = AppStatus.LOCALSETUPED;
				app.updateUrl = "";
				app.portAccess = true;
			}
			else{
				app.portAccess = false;
			}
		}
		

		// Same bucket order as buildAppListHtml; entries in any other state are dropped.
		ArrayList tmp = new ArrayList();
		// 对应用列表再排序，已安装的放在前面，其它的放在后面
		for (i = 0; i < appList.size(); ++i) {
			app = (AppConfig) appList.get(i);
			
			if (app.setupState == AppStatus.SETUPED) {
				tmp.add(app);
			}
		}
		for (i = 0; i < appList.size(); ++i) {
			app = (AppConfig) appList.get(i);
			if (app.setupState == AppStatus.LOCALSETUPED) {
				tmp.add(app);
			}
		}
		for (i = 0; i < appList.size(); ++i) {
			app = (AppConfig) appList.get(i);
			if (app.setupState == AppStatus.HIGHVERSION) {
				tmp.add(app);
			}
		}
		for (i = 0; i < appList.size(); ++i) {
			app = (AppConfig) appList.get(i);
			if (app.setupState == AppStatus.NEEDUPDATE) {
				tmp.add(app);
			}
		}
		for (i = 0; i < appList.size(); ++i) {
			app = (AppConfig) appList.get(i);
			if (app.setupState == AppStatus.NOTSETUP) {
				tmp.add(app);
			}
		}
		// 把tmp内数据赋到appList中
		appList.clear();
		// The sorted entries are written back into the caller's list object rather than a new one,
		// so references the caller holds see the result.
		appList.addAll(tmp);

		return true;
	}

	/**
	 * 加载xml
	 * 
	 * @param dest
	 *            解析结果
	 * @param xml
	 *            解析数据
	 * @param title
	 * @return 解析成功返回true
	 */
	public static boolean parseAppListXml(ArrayList dest, ArrayList apps, String xml,
			StringBuffer title) {
		// Returns false for empty xml and for a root named fault or html, in either case after
		// both lists have been cleared; apps must be non-null because it is cleared
		// unconditionally.
		boolean b = false;
		if (dest == null) {
			dest = new ArrayList();
		}
		dest.clear();
		apps.clear();

		if (xml == null || xml.length() <= 0) {
			return false;
		}
		DomElement rootNode = XmlDomParser.parse(xml);
		if (rootNode != null) {
			String name = rootNode.getName();
			if (!"fault".equalsIgnoreCase(name) && !"html".equalsIgnoreCase(name)) {
				// The root element's name is appended to title when a buffer is given.
				if (title != null)
					title.append(name);

				ArrayList children = rootNode.getChildrenByName("app");
				DomElement node;
				AppConfig app;

				for (int i = 0; i < children.size(); ++i) {
					node = (DomElement) children.get(i);
					if (node == null)
						continue;
					// Each app node is normalised as in onAppListResponse: the server version
					// moves to updateUrl, version is emptied, and the size attribute goes to
					// cacheDir. Entries with an empty id or the userDefinedHome id are skipped.
					app = AppUtils.loadAppConfig(node, GaeaMain.getAppContext());
					app.updateUrl = app.version;
					app.version = "";
					app.cacheDir = node.getAttribute("size");
					if (app.appId.length() > 0 && !app.appId.equalsIgnoreCase(GlobalConfig.userDefinedHome)) {
						apps.add(app);
					}
				}
				
				// dest is refilled with local apps and then merged in place with the server
				// entries, so dest ends up sorted by state.
				AppUtils.initAppList(dest);
				mergeAppLists(dest, apps);
				b = true;
			}
		}
		return b;

	}

	/**
	 * 从固定位置获取本地安装应用，读取各应用目录下的config.xml
	 * 
	 * @return ArrayList 存放appinfo结果
	 */
	public static ArrayList loadLocalApps() {
		// Scans <root>apps, creating it if missing, and reads config.xml in each subdirectory
		// whose name does not end with a dot.
		ArrayList apps = new ArrayList(0); // array to return
		String rootDir = GlobalConfig.getFileRootPath() + "apps";
		File f = new File(rootDir);
		if(f.exists() == false) {
			f.mkdirs();
		}
		
		File[] tmp = f.listFiles(); // list all files and directories in folder
		for (int i = 0; i < tmp.length; ++i) {
			f = tmp[i];
			if (f.isDirectory()
					&& !f.getPath().substring(
							f.getPath().lastIndexOf(File.separator) + 1)
							.endsWith(".")) {
				String path = f.getPath();
				
				String file = path + "/config.xml";

				// Directories without a non-empty config.xml are skipped without notice.
				String xmlStr = FileUtil.readText(file, (Context) null);
				if (xmlStr != null && xmlStr.length() > 0) {
					DomElement node = XmlDomParser.parse(xmlStr);
					if (node != null) {
						AppConfig app = parseAppInfo(node);
						// The parsed tree is released right after conversion; entries with no
						// AppConfig, an empty id or the built-in home id are left out.
						node.release();
						if (app == null || app.appId.length() <= 0 || app.appId.equals("home_exmobi@welmerex")){
							continue;
						}
						// Every found app starts as LOCALSETUPED with an empty updateUrl until a
						// merge with server data changes it.
						app.setupState = AppStatus.LOCALSETUPED;
						app.updateUrl = "";
						apps.add(app);
					}
				}
			}
		}
		
		return apps;

	}

	/**
	 * 合并本地与服务端应用列表，供应用管理界面显示。
	 * 
	 * @param context
	 */
	public static void showAppList(Context context) {
		String country;
		String appsinfo = null;
		String rendered = null;
		String htmlpath = null;
		HashMap variables = new HashMap();
		StreamMessage smessage;

		// The list is rebuilt from local installs on each call, then buildAppListHtml merges it
		// with serverApps kept from the last response.
		appList.clear();

		AppUtils.initAppList(appList);
		syncAppInfo();
		appsinfo = buildAppListHtml(context);
		variables.put("appsinfo", appsinfo);

		// Country EN picks the English template and any other value the default one; the markup is
		// inserted under the appsinfo variable.
		country = GlobalConfig.getSetting().country;
		if (country.equals("EN"))
			htmlpath = AppUtils.joinPath("sys", "srvmng_en.uixml");
		else
			htmlpath = AppUtils.joinPath("sys", "srvmng.uixml");
		rendered = FileUtil.renderTemplate(htmlpath, variables, context);

		// The template is rendered either way, but an empty list produces only an info alert
		// through handler 2; otherwise the rendered page goes out as a StreamMessage with length
		// 21 and priority 0.
		if (appList.size() == 0) {
			String tip = ThemeManager.localizeText("EXMOBI_RES_MSG_TIP",context);
			String msg = ThemeManager.localizeText("exmobi_RES_MSG_APPLISTNO",context);
			JsCallMessage message = new JsCallMessage(AlertType.ALERT_INFO,
						tip, msg,
						"", "", null);
			EventDispatcher.getInstance().getHandler(2).aSend(0,
					message, context);

		} else {
			smessage = new StreamMessage();
			smessage.name = rendered;

			smessage.priority = 0;

			smessage.done = false;
			smessage.length = 21;
			EventDispatcher.getInstance().getHandler(2).aSend(0,
					smessage, context);
		}
	}

	/**
	 * 删除apps下的应用目录
	 * 
	 * @param path
	 * @return 是否删除成功
	 */
	public static boolean removeAppDir(String path) {
		// Deletes apps/<path> with the id as given and returns what FileUtil.deleteFile reports;
		// removeApp lower-cases the id before calling.
		String appPath = AppUtils.joinPath("apps", path);
		boolean b = FileUtil.deleteFile(new File(appPath));

		return b;
	}
	

	/**
	 * 
	 * @param msg
	 *            server返回数据xml
	 */
	public void onAppListResponse(WebRequestMessage msg) {
		
		boolean failed;
		AppConfig app;
		// Resets both shared lists and reloads local installs into appList, then parses the
		// response body as XML, decoded with the platform default charset.
		appList.clear();
		serverApps.clear();
		
		AppUtils.initAppList(appList);

		DomElement dom = null;
		if(msg.body!=null){
			String bodyStr = new String(msg.body);
			dom = XmlDomParser.parse(bodyStr);
		}
		if (dom != null) {

			String name = dom.getName();
			// A fault or html root still goes through the rest, but with no app children, so
			// serverApps stays empty and local apps keep their values.
			failed = "fault".equalsIgnoreCase(name) || "html".equalsIgnoreCase(name);

			ArrayList children = dom.getChildrenByName("app");
			// When getChildrenByName returns null the method returns here, skipping the sync,
			// registry update and loading-view reset below.
			if(children==null){
				return;
			}
			if(failed){
				children.clear();
			}
			DomElement node;
			for (int i = 0; i < children.size(); ++i) {
				node = (DomElement) children.get(i);
				if (node == null)
					continue;
				app = AppUtils.loadAppConfig(node,appContext);
				// Same normalisation as parseAppListXml, plus isDemo when useMiapServer is on;
				// unlike there, the userDefinedHome id is not filtered.
				app.updateUrl = app.version;
				app.version = "";
				app.cacheDir = node.getAttribute("size");
				if(GlobalConfig.getInstance().useMiapServer){
					app.isDemo = true;
				}
				if (app.appId.length() > 0){
					serverApps.add(app);
				}
			}
		}

		// After sizes are synced into appList, the registry receives the server list and the
		// loading view is reset.
		syncAppInfo();
		AppRegistry.getInstance().setApps(serverApps);
		PageStack stack = (PageStack) EventDispatcher.getInstance().getHandler(0);
		if(stack.loadingView!=null&&stack.loadingView instanceof LoadingView){
			LoadingView vvv = ((LoadingView)stack.loadingView);
			vvv.reset();
		}
	}
	public void handleSetupRequest(WebRequestMessage msg, final Context context) {
		// The appid header, when non-empty, is copied into msg.message before the message is
		// handed to the worker thread.
		boolean isNative = true;String id = msg.headers.get("appid");
		if(id!=null&&id.length()>0){
			msg.message=id;
		}
		// With a registered eventHandler, the progress view follows that handler's
		// isShowSetupAppProgress flag, which requires it to be a JSAppManager; otherwise progress
		// is always shown.
		boolean showProgress = (eventHandler != null && ListenerRegistry
				.getInstance().contains(eventHandler))?((JSAppManager)eventHandler).isShowSetupAppProgress:true;

		// Falls back to the given context when no activity is on top.
		Context topActivity = GaeaMain.getTopActivity();
		if(topActivity==null){
			topActivity = context;
		}
		final Context topa = topActivity;
		PageStack stack = (PageStack) EventDispatcher.getInstance().getHandler(0);
		// The native parameter decides the mode: any value ending in 1 selects a native install,
		// while any other value or none selects a normal one.
		if(msg.params.get("native")!=null
				&&msg.params.get("native").endsWith("1")){
			isNative = true;
		}else{
			isNative = false;
		}
		// The progress view is posted to AppUtils.handler while the install itself runs on a new
		// AppInstallThread; the two are not ordered against each other.
		if(stack.loadingView != null && showProgress){
			AppUtils.handler.post(new ShowSetupViewTask(SrvManager.this, stack, isNative, topa, msg));
		}
		new AppInstallThread(SrvManager.this, msg, isNative, topa, stack).start();
	}
	/**
	 * 安装完成，全程后续处理，包含文件拷贝，安装数据插入本地数据库
	 * 
	 * @param sm
	 * @param context
	 * @param appid
	 * @param isNative
	 * @param filePath
	 */
	public void finishSetup(final SrvManager sm, final Context context,String appid,boolean isNative, String filePath) {
		// Both branches target native locations: with isNative a diff is applied over native file
		// paths, otherwise the full archive is unpacked with isNative true into
		// nativeapps/<lower-cased id>.
		boolean isOk;
		if(isNative){
			isOk = applyDiffUpdate(appid,true,filePath);
		}else{
			isOk = unpackApp(appid.toLowerCase(), "", true, filePath);
		}
		
		// A failed install sets CMD_SETUPFAILED and removes apps/<appid>, using the id unchanged.
		if (isOk == false) {
			lastCommand = CommandType.CMD_SETUPFAILED;
			removeAppDir(appid);
		}
		
		PageStack stack = (PageStack) EventDispatcher.getInstance().getHandler(0);
		if(stack.loadingView!=null&&stack.loadingView instanceof LoadingView){
			LoadingView vvv = ((LoadingView)stack.loadingView);
			vvv.clearAll();
		}

		if(GlobalConfig.getInstance().useMiapServer){
			String configFile = AppUtils.getAppFilePath(appid, "config.xml");
			AppConfig config = AppUtils.loadAppConfig(configFile, GaeaMain.appContext);
			if(config!=null){
				config.isDemo = true;
				FileUtil.writeFile(configFile, config.toXml());
			}
		}
		// As in onSetupFinished, the user database is loaded regardless of success. Completion
		// goes to sm's listener with readOffset 100 when it is registered, otherwise to
		// InstallDoneRunnable posted for this instance.
		DataBaseManager.obtainInstance(context).loadUserDatabase(appid);
		if (sm.eventHandler != null
				&& ListenerRegistry.getInstance().contains(sm.eventHandler)) {
			ReadMessage message = new ReadMessage();
			message.autoFlush = isOk;
			message.readOffset = 100;// 安装完成
			sm.eventHandler.handleEvent(message, context);
		} else {
			AppUtils.handler.post(new InstallDoneRunnable(SrvManager.this, context));
		}
	}

	/**
	 * 在后台线程中卸载应用
	 * 
	 * @param appid
	 *            appid
	 * 
	 */
	public void removeAppAsync(final String appid, final Context context,
			ScriptMessage m) {
		// The removal work runs on an UninstallAppThread, so this call returns at once.
		new UninstallAppThread(SrvManager.this, appid, context, m).start();
	}
	
	public boolean removeApp(String appid){
		// Lower-cases the id before deleting apps/<id>.
		return removeAppDir(appid.toLowerCase());
	}

	public void onRemoveFinished(String appid,final Context context, ScriptMessage m) {
		// The registry is reloaded after the directory delete, whether or not the delete
		// succeeded.
		boolean b = removeApp(appid);
		AppRegistry.getInstance().reload();
		// 若有监听就以返回消息做处理
		if (eventHandler != null
				&& ListenerRegistry.getInstance().contains(eventHandler)) {
			// Listener path: readOffset 101 marks uninstall completion, and the app database is
			// removed before the listener is told.
			ReadMessage message = new ReadMessage();
			message.autoFlush = b;
			message.readOffset = 101;// 卸载完成
			DataBaseManager.obtainInstance(context).removeDatabase(appid);
			eventHandler.handleEvent(message, context);
		} else {
			// 没有返回值监听
			if (b == false && m.listener == null) {
				// An alert is shown only when removal failed and the script message has no
				// listener; a listener gets the result through UpdateCallbackTask instead.
				String tip =ThemeManager.localizeText("EXMOBI_RES_MSG_TIP",context);
				String msg = ThemeManager.localizeText("exmobi_RES_MSG_UNINSTAFAIL",context);
				JsCallMessage message = new JsCallMessage(AlertType.ALERT_INFO,
						tip,msg, "", "", null);
				EventDispatcher.getInstance().dispatch(0,
						message, context);
			}
			PageStack stack = (PageStack) EventDispatcher.getInstance().getHandler(0);
			if(stack.loadingView!=null&&stack.loadingView instanceof LoadingView){
				LoadingView vvv = ((LoadingView)stack.loadingView);
				vvv.clearAll();
			}
			// The database is removed even when directory deletion failed.
			DataBaseManager.obtainInstance(context).removeDatabase(appid);
			if (m.listener != null) {
				AppUtils.handler.post(new UpdateCallbackTask(SrvManager.this, b, m));
			}
		}
	}
	public void showAppInfo(String appid) {
		int i;
		int mHeight;
		int dHeight;
		int imgMargin;
		String country;
		String rendered = null;
		String htmlpath = null;
		StringBuffer sb = null;
		HashMap variables = new HashMap();
		StreamMessage smessage;
		AppConfig app;
		StringBuffer tmp = null;

		if (appid == null || appid.length() <= 0) {
			return;
		}
		// Every appList entry whose id matches, ignoring case, produces and sends its own page;
		// with no match nothing is sent.
		for (i = 0; i < appList.size(); ++i) {
			app = (AppConfig) appList.get(i);
			if (app == null || !app.appId.equalsIgnoreCase(appid)) {
				continue;
			}
			// 组装html数据
			sb = new StringBuffer();
			// Icon height is scaled from 50 and row height from 25; every top margin here is 0.
			mHeight = AppUtils.scaleSize(50);
			dHeight = AppUtils.scaleSize(25);
			imgMargin = 0;
			// 应用信息界面html数据组装
			sb.append("<body style=\"background-image:url(sys:res\\img\\");
			sb.append("desktopview\\");
			sb.append("center_desktopview.png)\">");
			sb.append("<div style=\"text-align:center\" >\r\n");
			// scrollview
			sb.append("<div style=\"background-image:url(sys:res\\img\\");
			sb.append("applistview\\appinfobgheader_applistview.png);");
			sb.append("width:90%;");
			sb.append("height:10\" />");
			sb.append("<div style=\"background-image:url(sys:res\\img\\");
			sb.append("applistview\\appinfobg_applistview.png);");
			sb.append("width:90%;");
			sb.append("\" >\r\n");

			// main icon
			File file = new File(app.mainIcon);
			// An empty icon path, a missing file or an empty file all fall back to the default
			// main icon, changing the AppConfig as buildAppListHtml does.
			if (!file.exists() || app.mainIcon.length() <= 0 || file.length() <= 0) {
				app.mainIcon = "sys:res\\img\\defaultmain_desktopview.png";
			}
			sb.append("<div style=\"width:90%;");
			sb.append("margin:").append(imgMargin).append(" 0 0 ").append(10).append("; ");
			sb.append("\">\r\n");
			sb.append("<img src=\"").append(app.mainIcon).append("\" ");
			sb.append("style=\"");
			sb.append("width:").append(80).append("%;");
			sb.append("height:").append(mHeight);
			sb.append("\" />\r\n");
			sb.append("</div>\r\n");

			// app 版本信息
			tmp = new StringBuffer();
			// 安装日期 版本
			
			tmp.append(app.date).append("  ").append(app.version);
			sb.append("<div style=\"width:90%;");
			sb.append("margin:").append(imgMargin).append(" 0 0 ").append(10).append("; ");
			sb.append("\">\r\n");

			sb.append("<div style=\"width:100%;");
			sb.append("height:").append(dHeight);
			sb.append("\">\r\n");
			// 应用id
			tmp.delete(0, tmp.length());
			// tmp is reused for every text row, and each row clears it before filling it.
			tmp.append(ThemeManager.localizeText("exmobi_res_msg_appid",GaeaMain.getAppContext())).append(":").append(app.appId);
			sb.append("<font style=\"color:#595959;margin:4 0 0 0;font-size:1em\">")
					.append(tmp).append("</font>\r\n");
			sb.append("</div>\r\n");
			// 客户端版本
			if (app.version != null && app.version.length() > 0) {
				// Client and server version rows appear only when set; local-only apps have an
				// empty updateUrl and server-only apps an empty version, so each shows just one of
				// the two.
				tmp.delete(0, tmp.length());
				tmp.append(ThemeManager.localizeText("exmobi_res_msg_versionclient",GaeaMain.getAppContext())).append(":").append(app.version);
				sb.append("<div style=\"width:100%;");
				sb.append("height:").append(dHeight);
				sb.append("\">\r\n");
				sb.append("<font style=\"color:#595959;margin:4 0 0 0;font-size:1em\">")
						.append(tmp).append("</font>\r\n");
				sb.append("</div>\r\n");
			}
			// 服务端版本
			if (app.updateUrl != null && app.updateUrl.length() > 0) {
				tmp.delete(0, tmp.length());
				tmp.append(ThemeManager.localizeText("exmobi_res_msg_versionserver",GaeaMain.getAppContext())).append(":").append(app.updateUrl);
				sb.append("<div style=\"width:100%;");
				sb.append("height:").append(dHeight);
				sb.append("\">\r\n");
				sb.append("<font style=\"color:#595959;margin:4 0 0 0;font-size:1em\">")
						.append(tmp).append("</font>\r\n");
				sb.append("</div>\r\n");
			}
			// 应用大小
			if (app.cacheDir != null && app.cacheDir.length() > 0) {
				// cacheDir carries the server's size attribute, copied onto installed apps by
				// syncAppInfo.
				tmp.delete(0, tmp.length());
				tmp.append(ThemeManager.localizeText("exmobi_res_msg_size",GaeaMain.getAppContext())).append(":").append(app.cacheDir);
				sb.append("<div style=\"width:100%;");
				sb.append("height:").append(dHeight);
				sb.append("\">\r\n");
				sb.append("<font style=\"color:#595959;margin:4 0 0 0;font-size:1em\">")
						.append(tmp).append("</font>\r\n");
				sb.append("</div>\r\n");
			}
			// 安装状态
			tmp.delete(0, tmp.length());
			// The status text follows setupState; an unrecognised state leaves only the label.
			tmp.append(ThemeManager.localizeText("exmobi_res_msg_status",GaeaMain.getAppContext())).append(":");
			if (app.setupState == AppStatus.SETUPED) {
				tmp.append(ThemeManager.localizeText("exmobi_res_msg_setuped",GaeaMain.getAppContext()));
			} else if (app.setupState == AppStatus.NOTSETUP) {
				tmp.append(ThemeManager.localizeText("exmobi_res_msg_notsetup",GaeaMain.getAppContext()));
			} else if (app.setupState == AppStatus.NEEDUPDATE) {
				tmp.append(ThemeManager.localizeText("exmobi_res_inter_needupdate",GaeaMain.getAppContext()));
			} else if (app.setupState == AppStatus.LOCALSETUPED) {
				tmp.append(ThemeManager.localizeText("exmobi_res_msg_localsetup",GaeaMain.getAppContext()));
			} else if (app.setupState == AppStatus.HIGHVERSION) {
				tmp.append(ThemeManager.localizeText("exmobi_res_msg_hightversion",GaeaMain.getAppContext()));
			}
			sb.append("<div style=\"width:100%;");
			sb.append("height:").append(dHeight);
			sb.append("\">\r\n");
			sb.append("<font style=\"color:#595959;margin:4 0 0 0;font-size:1em\">")
					.append(tmp).append("</font>\r\n");
			sb.append("</div>\r\n");

			// 简介
			tmp.delete(0, tmp.length());
			tmp.append(app.description);
			sb.append("<div style=\"width:100%;");
			sb.append("\">\r\n");
			sb.append("<font style=\"color:#595959;margin:4 0 0 0;font-size:1em\">")
					.append(tmp).append("</font>\r\n");
			sb.append("</div>\r\n");
			

			sb.append("</div>\r\n");// inner div

			// 安装状态//卸载
			sb.append("<div style=\"width:90%;");
			sb.append("margin:").append(imgMargin).append(" 0 0 ").append(10).append("; ");
			sb.append("\">\r\n");
			// Action buttons are a single remove for SETUPED and LOCALSETUPED, a single setup for
			// NOTSETUP, and setup plus remove halves for NEEDUPDATE and HIGHVERSION, with setup
			// links built as in buildAppListHtml.
			if (app.setupState == AppStatus.SETUPED) {
				// 卸载
				sb.append("<div style=\"width:100%;text-align:center\" >");
				sb.append("<img src=\"sys:res\\img\\applistview\\remove_applistview.png\" style=\"width:40%\" ");
				sb.append("href=\"script:srvmng.remove?id=").append(app.appId)
						.append("\" ");
				sb.append("/>");
				sb.append("</div>");
			} else if (app.setupState == AppStatus.NOTSETUP) {
				// 安装
				sb.append("<div style=\"width:100%;text-align:center\" >");
				sb.append("<img src=\"sys:res\\img\\applistview\\setup_applistview.png\" style=\"width:40%\" ");
				sb.append("href=\"script:srvmng.setup?id=").append(app.appId)
						.append(".@%#*").append(app.updateUrl).append("\" ");
				sb.append("/>");
				sb.append("</div>");
			} else if (app.setupState == AppStatus.NEEDUPDATE) {
				// 更新
				sb.append("<div style=\"width:50%;text-align:center\" >");
				sb.append("<img src=\"sys:res\\img\\applistview\\undate_applistview.png\" style=\"width:80%\" ");
				sb.append("href=\"script:srvmng.setup?id=").append(app.appId)
						.append(".@%#*").append(app.updateUrl).append("\" ");
				sb.append("/>");
				sb.append("</div>");
				sb.append("<div style=\"width:50%;text-align:center\" >");
				sb.append("<img src=\"sys:res\\img\\applistview\\remove_applistview.png\" style=\"width:80%\" ");
				sb.append("href=\"script:srvmng.remove?id=").append(app.appId)
						.append("\" ");
				sb.append("/>");
				sb.append("</div>");
			} else if (app.setupState == AppStatus.LOCALSETUPED) {
				// 卸载
				sb.append("<div style=\"width:100%;text-align:center\" >");
				sb.append("<img src=\"sys:res\\img\\applistview\\remove_applistview.png\" style=\"width:40%\" ");
				sb.append("href=\"script:srvmng.remove?id=").append(app.appId)
						.append("\" ");
				sb.append("/>");
				sb.append("</div>");
			} else if (app.setupState == AppStatus.HIGHVERSION) {
				// 同步
				sb.append("<div style=\"width:50%;text-align:center\" >");
				sb.append("<img src=\"sys:res\\img\\applistview\\sync_applistview.png\" style=\"width:80%\" ");
				sb.append("href=\"script:srvmng.setup?id=").append(app.appId)
						.append(".@%#*").append(app.updateUrl).append("\" ");
				sb.append("/>");
				sb.append("</div>");
				sb.append("<div style=\"width:50%;text-align:center\" >");
				sb.append("<img src=\"sys:res\\img\\applistview\\remove_applistview.png\" style=\"width:80%\" ");
				sb.append("href=\"script:srvmng.remove?id=").append(app.appId)
						.append("\" ");
				sb.append("/>");
				sb.append("</div>");
			}
			sb.append("</div>");

			sb.append("</div>\r\n");// outer div

			sb.append("<div style=\"background-image:url(sys:res\\img\\");
			sb.append("applistview\\appinfobgfooter_applistview.png);");
			sb.append("width:90%;");
			sb.append("height:10\" />");
			sb.append("<br/>");

			sb.append("</body>\r\n");

			// The template choice mirrors showAppList; this page is sent with priority 1 and
			// length 22 instead of 0 and 21.
			country = GlobalConfig.getSetting().country;
			if (country.equals("EN"))
				htmlpath = AppUtils.joinPath("sys", "appinfo_en.uixml");
			else
				htmlpath = AppUtils.joinPath("sys", "appinfo.uixml");
			variables.put("appinfo", sb.toString());
			rendered = FileUtil.renderTemplate(htmlpath, variables, GaeaMain.getAppContext());
			smessage = new StreamMessage();
			smessage.name = rendered;
			smessage.priority = 1;
			smessage.done = false;
			smessage.length = 22;
			EventDispatcher.getInstance().getHandler(2)
					.aSend(0, smessage, GaeaMain.getAppContext());
		}
	}

}
