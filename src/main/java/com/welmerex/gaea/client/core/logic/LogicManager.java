package com.welmerex.gaea.client.core.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welmerex.gaea.client.appmgr.CommandType;
import com.welmerex.gaea.client.appmgr.DownloadInfo;
import com.welmerex.gaea.client.appmgr.SrvManager;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.conn.ConnectManager3;
import com.welmerex.gaea.client.core.conn.LatestClientInfo;
import com.welmerex.gaea.client.core.event.AppCloseMessage;
import com.welmerex.gaea.client.core.event.BaseEvent;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.HtmlDocMessage;
import com.welmerex.gaea.client.core.event.HttpRequestConfig;
import com.welmerex.gaea.client.core.event.JsCallMessage;
import com.welmerex.gaea.client.core.event.ModuleBase;
import com.welmerex.gaea.client.core.event.PageLoadMessage;
import com.welmerex.gaea.client.core.event.RequestEvent;
import com.welmerex.gaea.client.core.event.ResponseMessage;
import com.welmerex.gaea.client.core.event.ScriptMessage;
import com.welmerex.gaea.client.core.event.UrlRequestMessage;
import com.welmerex.gaea.client.core.event.WebRequestMessage;
import com.welmerex.gaea.client.html.activity.AboutActivity;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.html.activity.RegisterActivity;
import com.welmerex.gaea.client.html.activity.SettingActivity;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.nativeapp.AppManager;
import com.welmerex.gaea.client.view.OpenFileCacheManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 逻辑模块（模块2）：执行页面、对话框和引擎接口发来的内置脚本（script:srvmng.*、exit、gosetting、
 * download/preview/openfile/signature等），并把经本模块发出的网络请求的结果交给应用管理、ajax和直连请求的处理者。
 */
public class LogicManager extends ModuleBase {

	// 内置脚本各参数之间的分隔符
	private static final String SEPARATOR = ".@%#*";

	// 应用安装、更新、卸载和应用列表
	public SrvManager srvManager;

	/**
	 * 确认框确认后执行其目标脚本
	 */
	public static void handleConfirm(String script) {
		if (script != null && script.length() > 0) {
			AppUtils.runScript(script, GaeaMain.getAppContext());
		}
	}

	/**
	 * 应用列表中appId对应的应用信息，列表中没有时为null
	 */
	public AppConfig getAppConfig(String appId) {
		if (appId == null || SrvManager.appList == null) {
			return null;
		}
		for (int i = 0; i < SrvManager.appList.size(); i++) {
			AppConfig app = (AppConfig) SrvManager.appList.get(i);
			if (app != null && app.appId.equalsIgnoreCase(appId)) {
				return app;
			}
		}
		return null;
	}

	/**
	 * 经本模块发给连接模块的网络请求没有指定结果模块时，结果回到本模块
	 */
	@Override
	public boolean aSend(int moduleType, BaseEvent event, Context context) {
		if (moduleType == 3 && event instanceof RequestEvent && event.posX == 0) {
			event.posX = getModuleId();
		}
		return super.aSend(moduleType, event, context);
	}

	@Override
	public boolean handleEvent(BaseEvent event, Context context) {
		switch (event.getEventType()) {
		case 1:
			srvManager = new SrvManager();
			SrvManager.appContext = context;
			return true;
		case 17:
			return handleScript((ScriptMessage) event, context);
		case 45:
			return handleResponse((WebRequestMessage) event, context);
		case 112:
			return handleStoreResponse((ResponseMessage) event);
		default:
			return false;
		}
	}

	/**
	 * 执行一条内置脚本，名称不区分大小写，"script:"前缀可有可无
	 */
	private boolean handleScript(ScriptMessage message, Context context) {
		String name = message.name;
		if (name == null || name.length() <= 0) {
			return false;
		}
		String lower = name.toLowerCase();
		if (lower.startsWith("script:")) {
			name = name.substring(7);
			lower = lower.substring(7);
		}

		if (lower.startsWith("srvmng.")) {
			return handleAppCommand(name.substring(7), message, context);
		}
		if (lower.equals(UrlParser.SPECIAL_URL)) {
			// 退出前先询问，确认后执行exit_
			aSend(0, new JsCallMessage(AlertType.ALERT_ASK,
					ThemeManager.localizeText("exmobi_res_msg_ask", context),
					ThemeManager.localizeText("exmobi_desktop_exit", context),
					"script:exit_", "", null), context);
			return true;
		}
		if (lower.equals("exit_")) {
			GaeaMain.getInstance().exit(context, false);
			return true;
		}
		if (lower.equals("exitapp")) {
			PageStack stack = (PageStack) EventDispatcher.getInstance().getHandler(0);
			AppCloseMessage close = new AppCloseMessage();
			close.index = stack.currentIndex;
			return aSend(0, close, context);
		}
		if (lower.equals("close")) {
			return aSend(0, new HtmlDocMessage(), context);
		}
		if (lower.equals("closeactivity")) {
			Activity top = GaeaMain.getTopActivity();
			if (top != null) {
				top.finish();
			}
			return true;
		}
		if (lower.equals("gosetting")) {
			return startScreen(new Intent(screenContext(context), SettingActivity.class), context);
		}
		if (lower.equals("goregister")) {
			return startScreen(new Intent(screenContext(context), RegisterActivity.class), context);
		}
		if (lower.equals("goabout")) {
			return startScreen(new Intent(screenContext(context), AboutActivity.class), context);
		}
		if (lower.equals("godownload")) {
			return startScreen(new Intent(screenContext(context), DownLoadManagerActivity.class), context);
		}
		if (lower.startsWith("gogaeaupdate")) {
			return updateClient(arg(splitArgs(name), 1), context);
		}
		if (lower.startsWith("desktop_openapp(")) {
			int end = name.indexOf(')');
			String appId = name.substring(16, end > 16 ? end : name.length());
			return AppUtils.launchApp(appId, screenContext(context));
		}
		if (lower.startsWith("download.") || lower.startsWith("preview.")
				|| lower.startsWith("openfile.") || lower.startsWith("signature.")) {
			return handleFileCommand(name, message, context);
		}
		if (lower.startsWith("tel:")) {
			return startScreen(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + name.substring(4))), context);
		}
		if (lower.startsWith("sendsms:")) {
			HashMap query = new HashMap();
			String number = AppUtils.resolveUrlPath(name.substring(8), query);
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
			if (query.get("body") != null) {
				intent.putExtra("sms_body", (String) query.get("body"));
			}
			return startScreen(intent, context);
		}
		if (lower.startsWith("browser:")) {
			return startScreen(new Intent(Intent.ACTION_VIEW, Uri.parse(name.substring(8))), context);
		}
		if (lower.startsWith("exe:")) {
			// 启动另一个程序，页面表单数据作为启动参数
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(name.substring(4));
			if (intent == null) {
				return false;
			}
			HeaderMap params = message.params;
			for (int i = 0; params != null && i < params.size(); i++) {
				intent.putExtra(params.keyAt(i), params.valueAt(i));
			}
			return startScreen(intent, context);
		}
		if (lower.startsWith("enterservice:")) {
			// 进入应用，页面表单数据随后续请求作为http头发出
			HeaderMap params = message.params;
			for (int i = 0; params != null && i < params.size(); i++) {
				GlobalConfig.getInstance().httpHeaders.put(params.keyAt(i), params.valueAt(i));
			}
			return AppUtils.launchApp(name.substring(13), screenContext(context));
		}
		if (lower.startsWith("openpage:")) {
			// 打开当前应用page目录下的页面
			String appId = message.result;
			if (appId == null || appId.length() <= 0) {
				appId = GlobalConfig.getInstance().appId;
			}
			return AppUtils.launchApp(appId, screenContext(context), name.substring(9), null);
		}
		if (lower.startsWith("open:")) {
			return openLocalFile(name.substring(5), message.result, context);
		}

		// 其余脚本交给ActionHandler
		ActionHandler.handle(message);
		return false;
	}

	/**
	 * 应用管理脚本：list、open?id=、setup?id=&lt;id&gt;.@%#*&lt;版本&gt;、update?id=…、remove?id=、removeimmediate?id=
	 */
	private boolean handleAppCommand(String command, ScriptMessage message, Context context) {
		int q = command.indexOf('?');
		String action = (q >= 0 ? command.substring(0, q) : command).toLowerCase();
		String[] values = splitArgs(q >= 0 ? command.substring(q + 1) : "");
		String appId = values[0].toLowerCase().startsWith("id=") ? values[0].substring(3) : values[0];
		String version = arg(values, 1);

		if (action.equals("list")) {
			SrvManager.openHomePage(message, context);
			return true;
		}
		if (appId.length() <= 0) {
			return false;
		}
		if (action.equals("open")) {
			srvManager.showAppInfo(appId);
			return true;
		}
		if (action.equals("setup")) {
			SrvManager.requestSetupOrUpdate(appId, version, false);
			return true;
		}
		if (action.equals("update")) {
			// 不提示直接更新的请求在后台下载
			SrvManager.requestSetupOrUpdate(appId, version, message.async);
			SrvManager.lastCommand = CommandType.CMD_UPDATE;
			return true;
		}
		if (action.equals("remove")) {
			// 卸载前先询问，确认后执行removeimmediate
			aSend(0, new JsCallMessage(AlertType.ALERT_ASK,
					ThemeManager.localizeText("exmobi_res_msg_ask", context),
					ThemeManager.localizeText("exmobi_desktopappmanageadapter_uninstall", context),
					"script:srvmng.removeimmediate?id=" + appId, "", null), context);
			return true;
		}
		if (action.equals("removeimmediate")) {
			SrvManager.lastCommand = CommandType.CMD_REMOVE;
			srvManager.removeAppAsync(appId, context, message);
			return true;
		}
		return false;
	}

	/**
	 * 附件脚本：download、preview、openfile、signature，参数依次为
	 * &lt;命令&gt;.&lt;appId&gt;、字符集、推送标识、文件名、文件地址、频道id，签名预览另带"true"
	 */
	private boolean handleFileCommand(String command, ScriptMessage message, Context context) {
		String[] values = splitArgs(command);
		int dot = values[0].indexOf('.');
		String function = values[0].substring(0, dot).toLowerCase();
		String appId = values[0].substring(dot + 1);
		String charset = arg(values, 1);
		String pushId = arg(values, 2);
		String fileName = arg(values, 3);
		String url = arg(values, 4);
		String channelId = arg(values, 5);

		if (function.equals("download")) {
			// "download:名称@地址"中@前的名称作为文件名
			if (message.source != null && message.source.length() > 0) {
				fileName = message.source;
			}
			return sendDownload(appId, charset, pushId, fileName, url, channelId, 1, context);
		}
		if (function.equals("openfile")) {
			StringBuffer path = new StringBuffer();
			if (UrlParser.parseUrl(url, path) != UrlType.URL_HTTP) {
				return AppUtils.openFile(AppUtils.resolveUrl(appId, url, "", pushId), context);
			}
			// 已打开过的文件直接从缓存打开，否则下载后打开
			DownloadInfo cached = OpenFileCacheManager.getInstance(context).findCache(url);
			if (cached != null) {
				return AppUtils.openFile(cached.path, context);
			}
			return sendDownload(appId, charset, pushId, fileName, url, channelId, 2, context);
		}
		if (function.equals("preview")) {
			HttpRequestConfig request = new HttpRequestConfig();
			request.name = url;
			request.title = appId;
			request.charset = charset;
			request.header = fileName;
			request.address = "1";
			request.secure = true;
			if (message.view != null) {
				request.baseUrl = message.view.sessionId;
			}
			return aSend(1, request, context);
		}
		PageLoadMessage request = new PageLoadMessage();
		request.url = url;
		request.appId = appId;
		request.charset = charset;
		request.fileName = fileName;
		request.label = message.message;
		// 签名预览只能查看
		request.editable = !"true".equalsIgnoreCase(arg(values, 6));
		request.showProgress = true;
		request.page = message.view;
		if (message.view != null) {
			request.baseUrl = message.view.sessionId;
		}
		return aSend(1, request, context);
	}

	/**
	 * 经服务器下载文件（DOWNLOAD），operation为1时进入下载管理，为2时下载后打开
	 */
	private boolean sendDownload(String appId, String charset, String pushId, String fileName,
			String url, String channelId, int operation, Context context) {
		RequestEvent request = new RequestEvent(appId, 9);
		request.headers.put("url", url);
		request.headers.put("appid", appId);
		request.headers.put("charset", charset);
		request.headers.put("filename", fileName);
		if (pushId.length() > 0) {
			request.headers.put("pushidentifier", pushId);
		}
		if (channelId.length() > 0) {
			request.headers.put("channelid", channelId);
		}
		request.contentType = fileName;
		request.retryCount = operation;
		return aSend(3, request, context);
	}

	/**
	 * 打开本地文件：页面文件作为页面打开，其他文件交给系统
	 */
	private boolean openLocalFile(String path, String appId, Context context) {
		String lower = path.toLowerCase();
		if (lower.endsWith("xhtml") || lower.endsWith("uixml")) {
			UrlRequestMessage request = new UrlRequestMessage();
			request.url = path;
			request.method = (appId != null && appId.length() > 0) ? appId
					: GlobalConfig.getInstance().appId;
			request.isAsync = true;
			request.timeout = 1;
			return aSend(1, request, context);
		}
		return AppUtils.openFile(path, context);
	}

	/**
	 * 客户端升级：带版本时下载该版本的客户端，否则先查询最新客户端
	 */
	private boolean updateClient(String version, Context context) {
		RequestEvent request;
		if (version.length() > 0) {
			request = new RequestEvent("home_exmobi@welmerex", 4);
			request.headers.put("version", version);
			request.headers.put("url", "");
		} else {
			request = new RequestEvent("home_exmobi@welmerex", 12);
			request.autoRetry = true;
		}
		return aSend(3, request, context);
	}

	/**
	 * 网络请求的结果，startPos为命令号
	 */
	private boolean handleResponse(WebRequestMessage msg, Context context) {
		switch (msg.startPos) {
		case 5:
			// 类型11为应用列表，其余为下载好的应用包（或引擎接口给出的本地应用包）
			if (msg.contentType == 11) {
				srvManager.onAppListResponse(msg);
				SrvManager.showAppList(context);
			} else {
				srvManager.handleSetupRequest(msg, context);
			}
			return true;
		case 8: {
			AjaxManager ajax = AjaxManager.getInstance();
			int index = ajax.indexOfRequest(msg.type);
			if (index < 0) {
				return false;
			}
			if (((AjaxRequestInfo) ajax.pending.get(index)).holder != null) {
				ajax.onResponse(msg, context);
			} else {
				ajax.onAjaxResult(msg, context);
			}
			return true;
		}
		case 12:
			return handleLatestClient(msg, context);
		case 104:
		case 105:
		case 106: {
			ConnectManager3 direct = ConnectManager3.instance;
			if (direct == null) {
				return false;
			}
			if (msg.startPos == 104) {
				direct.handleAjaxResponse(msg, context);
			} else if (msg.startPos == 105) {
				direct.handleDownloadResponse(msg, context);
			} else {
				direct.handleFormResponse(msg, context);
			}
			return true;
		}
		default:
			return false;
		}
	}

	/**
	 * 服务器上有更高版本的客户端时询问是否升级
	 */
	private boolean handleLatestClient(WebRequestMessage msg, Context context) {
		if (msg.body == null || msg.body.length <= 0) {
			return false;
		}
		LatestClientInfo latest = new LatestClientInfo();
		String text;
		try {
			text = new String(msg.body, "utf-8");
		} catch (Exception e) {
			text = new String(msg.body);
		}
		if (!AppUtils.parseLatestClient(msg.headers.get("interfaceversion"), text, latest)
				|| latest.version.length() <= 0
				|| AppUtils.compareVersion(GlobalConfig.getInstance().loadSoftVersion(context),
						latest.version) >= 0) {
			return false;
		}
		return aSend(0, new JsCallMessage(AlertType.ALERT_ASK,
				ThemeManager.localizeText("exmobi_res_msg_ask", context),
				ThemeManager.localizeText("exmobi_res_msg_isupgrad", context),
				"script:gogaeaupdate" + SEPARATOR + latest.version, "", null), context);
	}

	/**
	 * 应用商店结果（命令100为分类和推荐应用，101为某分类的应用），由数据模块转来
	 */
	private boolean handleStoreResponse(ResponseMessage msg) {
		if (!msg.notify || msg.body == null || msg.body.length <= 0) {
			return false;
		}
		try {
			JSONObject json = new JSONObject(new String(msg.body, "utf-8"));
			if (msg.startPos == 100) {
				AppManager.getInstance().loadAppsAndCategories(json);
			} else if (msg.startPos == 101) {
				AppManager.getInstance().loadAppList(json, msg.serverUrl);
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 启动界面，不在Activity中启动时另开任务
	 */
	private boolean startScreen(Intent intent, Context context) {
		Context c = screenContext(context);
		if (!(c instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			c.startActivity(intent);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// 启动界面用的上下文：当前最上层的Activity，没有时为传入的上下文
	private static Context screenContext(Context context) {
		Activity top = GaeaMain.getTopActivity();
		return (top != null) ? top : context;
	}

	// 按".@%#*"拆分参数
	private static String[] splitArgs(String text) {
		ArrayList list = new ArrayList();
		int start = 0;
		int pos;
		while ((pos = text.indexOf(SEPARATOR, start)) >= 0) {
			list.add(text.substring(start, pos));
			start = pos + SEPARATOR.length();
		}
		list.add(text.substring(start));
		return (String[]) list.toArray(new String[list.size()]);
	}

	private static String arg(String[] values, int index) {
		return (index < values.length) ? values[index] : "";
	}
}
