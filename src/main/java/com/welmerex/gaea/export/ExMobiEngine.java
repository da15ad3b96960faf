/*
 * Gives outside code a static entry point to the engine: query downloads, settings and installed
 * apps, start or exit it, and install, update, remove or open apps. Most calls check
 * GaeaMain.initialized first and return empty results or do nothing until init has started the
 * engine. Register and setting lookups instead load the configuration on demand. Install and
 * update send a WebRequestMessage through handler 0 of EventDispatcher, and removal dispatches a
 * ScriptMessage; outcomes reach the caller through ExMobiEngineListener. pushNotify turns push
 * payloads into broadcasts or a push-list fetch.
 */
package com.welmerex.gaea.export;

import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.config.AppInfo;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.ScriptMessage;
import com.welmerex.gaea.client.core.event.WebRequestMessage;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.image.NetworkUtil;
import com.welmerex.xloc.locate.Log2;
import com.welmerex.xpush.core.AppContextHolder;

import java.io.File;
import java.util.ArrayList;

public class ExMobiEngine {
	
	/**
	 * 获取下载信息
	 */
	public static ArrayList getDownloadInfos(Context context,int type)
	{
		// Before startup an empty list is returned rather than null, so callers can always iterate
		// the result.
		ArrayList list = new ArrayList();
		if (GaeaMain.initialized) {
			AppUtils.getDownloadInfos(type,null,list);
		}
		return list;
	}
	
	public static boolean isInit()
	{
		if(GaeaMain.initialized)
		{
			return true;
		}else{
			return false;
		}
		
	}
	/**
	 * 获取注册信息
	 */
	public static ExMobiRegisterInfo getRegisterInfo(Context context)
	{
		ExMobiRegisterInfo info = new ExMobiRegisterInfo();
		
		// If no settings are loaded yet, they are loaded once from the context and read again. If
		// that still yields null, the returned info keeps its default fields.
		com.welmerex.gaea.client.config2.AppConfig appConfig = GlobalConfig.getSetting();
		if (appConfig == null) {
			// 未初始化时先加载配置
			GlobalConfig.getInstance().loadSettings(context);
			appConfig = GlobalConfig.getSetting();
		}
		
		if(appConfig != null) {
			info.ec= appConfig.ecCode;
			info.name= appConfig.userName;
			info.phone= appConfig.msisdn;
		}
		return info;
	}
	/**
	 * 获取程序配置信息
	 */
	public static ExMobiSettingInfo getSettingInfo(Context context)
	{
		ExMobiSettingInfo info = new ExMobiSettingInfo();
		com.welmerex.gaea.client.config2.AppConfig appConfig = GlobalConfig.getSetting();
		if (appConfig == null) {
			// 未初始化时先加载配置
			GlobalConfig.getInstance().loadSettings(context);
			appConfig = GlobalConfig.getSetting();
		}
		if(appConfig != null) {
			// AppUtils.parseInt is given 3 as its fallback, the same default ExMobiSettingInfo
			// uses.
			info.cacheTime= AppUtils.parseInt(appConfig.saveCacheDays,3);
			info.ip= appConfig.serverUrl;
			info.isSsl = appConfig.useHttps;
			// The numeric ports are turned into strings by concatenating with an empty string.
			info.port= appConfig.port+"";
			info.sslPort= appConfig.httpsPort+"";
			info.rootActivityName = appConfig.rootActivityName;
		}
		
		return info;
	}
	
	/**
	 * Resolves a config path to a file path. For example, "res:img/a.png" with id "demo" becomes
	 * "apps/demo/img/a.png" and is then prefixed with the external storage path and project name.
	 * Values that start with neither "res:" nor "apps" are returned unchanged.
	 */
	private static String getUrlPath(String url,String id,Context context)
	{
		if (url.startsWith("res:")) {
			StringBuffer path = new StringBuffer();
			path.append("apps");
			path.append("/").append(id).append("/")
					.append(url.substring(4));
			url=path.toString();
		}
		if (url.startsWith("apps")) {
			url = GlobalConfig.getExternalStoragePath()
					+ "/" + AppInfo.getProjectName(context)
					+ "/" + url;
		}
		return url;
	}
	
	/**
	 * 获取已安装的应用信息的
	 */
	public static ExMobiAppInfo getAppInfo(Context context,String appid)
	{
		ExMobiAppInfo info = new ExMobiAppInfo();
		try{
			// Reads config.xml from the app's own folder. If the config is null or any step
			// throws, the info comes back with its empty-string defaults.
			String url = AppUtils.getAppFilePath(appid,"config.xml");
			AppConfig appConfig = AppUtils.loadAppConfig(url,context);
			
			if(appConfig!=null)
			{
				info.appId= appConfig.appId;
				info.appName= appConfig.appName;
				info.date= appConfig.date;
				info.description= appConfig.description;
				info.homePageSrc= getUrlPath(appConfig.homepage,appConfig.appId,context);
				info.iconLogo= getUrlPath(appConfig.logo,appConfig.appId,context);
				info.iconMain= getUrlPath(appConfig.mainIcon,appConfig.appId,context);
				info.iconSelectedLogo= getUrlPath(appConfig.selectedLogo,appConfig.appId,context);
				info.version= appConfig.version;
			}
			
		}catch(Exception e)
		{
			e.printStackTrace();
			return info;
		}
		return info;
	}
	
	/**
	 * 获取所有已安装的应用信息列表
	 */
	public static ArrayList getAppInfos(Context context)
	{
		// The loop runs inside the try, so an exception partway through returns only the apps
		// converted before it.
		ArrayList<ExMobiAppInfo> infos = new ArrayList();
		try{
			
			ArrayList<AppConfig> applist = new ArrayList<AppConfig>();
			AppUtils.initAppList(applist);
			for(int i=0;i<applist.size();i++)
			{ 
				AppConfig appConfig = applist.get(i);
				ExMobiAppInfo info = new ExMobiAppInfo();
				info.appId= appConfig.appId;
				info.appName= appConfig.appName;
				info.date= appConfig.date;
				info.description= appConfig.description;
				info.homePageSrc= getUrlPath(appConfig.homepage,appConfig.appId,context);
				info.iconLogo= getUrlPath(appConfig.logo,appConfig.appId,context);
				info.iconMain= getUrlPath(appConfig.mainIcon,appConfig.appId,context);
				info.iconSelectedLogo= getUrlPath(appConfig.selectedLogo,appConfig.appId,context);
				info.version= appConfig.version;
				
				infos.add(info);
			}
			
		}catch(Exception e)
		{
			e.printStackTrace();
			return infos;
		}
		return infos;
	}
	/**
	 * 判断某应用是否存在
	 */
	public static boolean isAppExist(Context context,String appid)
	{
		// An app counts as installed only when its MANIFEST.data file exists. A null or empty
		// appid leaves the path empty and gives false.
		String path ="";
		if(appid !=null && appid.length()>0)
		{
			path = AppUtils.getAppFilePath(appid,"MANIFEST.data");
		}
		if(path !=null && path.length()>0)
		{
			File flag = new File(path);
			return flag.exists();
		}else{
			return false;
		}
		
		
	}
	
	/**
	 * 程序初始化过程
	 */
	public static void init(Context context,ExMobiSettingInfo settingInfo,ExMobiRegisterInfo regInfo)
	{
		GaeaMain.startup(context, settingInfo, regInfo);
	}
	/**
	 * 清除下载目录
	 */
	public static boolean clearDownload(Context context)
	{
		// Returns true once the deletion has been requested; the result of deleteFile is not
		// checked.
		if (GaeaMain.initialized) {
			FileUtil.deleteFile(GlobalConfig.getInstance()
					.getDownloadDir());
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 退出引擎
	 */
	public static void exit(Context context)
	{
		if (GaeaMain.initialized) {
			GaeaMain.getInstance().exit(context, true);
		}
	}
	
	/**
	 * 应用更新，安装包文件不存在时回调错误
	 * @param context 应用的上下文
	 * @param appid 应用id
	 * @param path 应用包文件路径
	 * @param listener 监听
	 */
	public static void upadateApp(Context context,String appid,int type,String path,ExMobiEngineListener listener )
	{
		// Before startup the call returns silently, and the listener is never called.
		if(GaeaMain.initialized==false)
		{return;}
		// A null or empty path, or a file that does not exist, is reported through oncallBack
		// instead of being sent.
		if(path==null || (path!=null && path.length()==0))
		{
			oncallBack(context,appid,type,path,listener);
		}else{
			String manifest = path;
			File file = new File(manifest);
			if(!file.exists())
			{
				oncallBack(context,appid,type,path,listener);
			}else{
				
				WebRequestMessage request = new WebRequestMessage();
				request.message = appid;
				request.startPos = 5;
				request.retryCount = 9;
				request.method = path;
				request.ready = false;
				// Built like the request in setupApp, except this one is marked paused and carries
				// the caller's type as "gettype" instead of "0".
				request.paused = true;
				request.engineListener= listener;
				request.headers.put("appid", appid);
				request.params.put("gettype", String.valueOf(type));
				EventDispatcher.getInstance().getHandler(0).aSend(2, request, context);
			}
		}
	
	}
	/**
	 * 安装检查返回
	 */
	private static void oncallBack(Context context,String appid,int type,String path,ExMobiEngineListener listener)
	{
		// Reports error 2 with -1 whatever arguments it gets, so listener must be non-null here.
		listener.onError(2, -1);
	}
	/**
	 * 从服务器安装应用
	 * @param context 应用的上下文
	 * @param appid 应用id
	 * @param listener 监听
	 */
	public static void setupApp(Context context,String appid,String method,ExMobiEngineListener listener)
	{
		if(GaeaMain.initialized==false)
		{return;}
		WebRequestMessage request = new WebRequestMessage();
		request.message = appid;
		request.startPos = 5;
		request.retryCount = 9;
		request.method = method;
		request.ready = false;
		request.engineListener= listener;
		request.headers.put("appid", appid);
		request.params.put("gettype", "0");
		// aSend on handler 0 with event 2 queues the request; the outcome reaches the caller only
		// through engineListener.
		EventDispatcher.getInstance().getHandler(0).aSend(2, request, context);
	}
	
	/**
	 * 删除某应用
	 * @param context 应用的上下文
	 * @param appid 应用id
	 * @param listener 监听
	 */
	public static void removeApp(Context context,String appid,ExMobiEngineListener listener)
	{
		if(GaeaMain.initialized==false)
		{return;}
		StringBuffer name = new StringBuffer();
		// Builds "script:srvmng.removeimmediate?id=" followed by the raw appid, with no encoding
		// applied.
		name.append("script:srvmng.removeimmediate?id=").append(appid).append("");

		ScriptMessage request = new ScriptMessage();
		request.name = name.toString();
		request.listener = listener;
		EventDispatcher.getInstance().dispatch(2, request, context);
	}
	
	/**
	 * 打开某应用
	 * @param context 应用的上下文
	 * @param appid 应用id
	 * @param param  需要传出的参数
	 */
	public static void openApp(Context context,String appid,String param)
	{
		if(GaeaMain.initialized==false)
		{return;}
		
		
		// Only parameters containing '=' at a position after the first character are parsed; a
		// single "k=v" pair is parsed as well.
		if(param!=null && param.length()>0 && param.indexOf("=") >0)
		{ 
			try{
				// Each "&"-separated pair is checked on its own. With "a=1&=x&b", only a=1 is
				// kept. Values are decoded with AppUtils.decode but keys are not, and later pairs
				// overwrite earlier ones with the same key in the global httpHeaders.
				String[] params = param.split("&");
				for(int i=0;i<params.length;i++)
				{
					if(params[i] == null || params[i].length()==0 || params[i].indexOf("=")<=0)
					{
						continue;
					}
					int index = params[i].indexOf("=");
					String key = params[i].substring(0, index);
					String value = AppUtils.decode(params[i].substring(index+1));
					
					GlobalConfig.getInstance().httpHeaders.put(key, value);
				}
				
			}catch(Exception e)
			{
				// Parse errors are only printed, so the app is still launched.
				e.printStackTrace();
			}
			
		}  
		
		// The context is recorded on GaeaMain before launchApp runs.
		GaeaMain.setAppContext(context);
		AppUtils.launchApp(appid, context);
	}

	
	/**
	 * 推送引擎推送的简单回调处理，id="",type="",mesage=""
	 */
	public static void pushNotify(Context context,ExMobiPushInfo pushinfo)
	{  
		 // All three pushinfo fields must be non-null, because their lengths are read directly.
		 String id = pushinfo.id;
		 String type = pushinfo.type;
		 String message = pushinfo.message; 
		 
		// When id, type and message are all non-empty, the payload becomes a broadcast. Any type
		// other than the four named here returns without doing anything.
		if(id.length() >0 && type.length()>0 &&message.length() >0)
		{ 
			
			if(type.equalsIgnoreCase("Notify") || type.equalsIgnoreCase("App") || type.equalsIgnoreCase("appinstall") )
			{
				Intent intent =null;
				String msgtype = type;//接收消息的类  
				
				// The broadcast action is the package name joined straight onto the suffix, with
				// no separator between them.
				intent = new Intent(context.getApplicationInfo().packageName+"com.fh.exmobisdk.derecttcppush"); 
				intent.putExtra("pushmsgtype", msgtype);
				intent.putExtra("pushmsgcontent", message);
				intent.putExtra("drectpushid", id);
				context.sendBroadcast(intent); 
			}else if(type.equalsIgnoreCase("bomb"))
			{
				Intent intent = new Intent( context.getApplicationInfo().packageName+"com.fh.exmobisdk.derecttcppush.bomb");
				context.sendBroadcast(intent);
			} 
			return;
		}else if(message.length() >0)
		{
			Log2.writeLog("TCPPushTCPPushEventHandler.EVENT_GET_PUSHLIST");
			// A lost network is only logged; the fetch logic below still runs.
			if (AppContextHolder.context != null && !NetworkUtil.isNetworkConnected(AppContextHolder.context.getApplicationContext())) {
				Log2.writeLog("xpush============> NetworkAvailable==false");
			}
			// If no context is held yet, this call's context is stored and the holder is
			// initialised before pushHandler is used.
			if (AppContextHolder.context == null) {
				AppContextHolder.context = context;
				AppContextHolder.init();
			}
			// While tasks are pending, only a log line is written and no fetch starts.
			if (AppContextHolder.pendingTasks != null && AppContextHolder.pendingTasks.size() > 0) {
				Log2.writeLog("xpush==Delayed=6000ms==>"+"TCPPushEventHandler.EVENT_GET_PUSHLIST");
			} else {
				AppContextHolder.pushHandler.getPushList();  
			}	 
		} 
		
	}
	
}
