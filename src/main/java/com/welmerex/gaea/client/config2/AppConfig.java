/*
 * Plain holder of client settings and session state: public fields with defaults and no methods,
 * so any code holding the instance reads and writes them directly, with no validation or
 * synchronization.
 */
package com.welmerex.gaea.client.config2;

import com.welmerex.gaea.client.html.activity.AnimationType;
import com.welmerex.gaea.client.html.activity.PageOpenManner;
import com.welmerex.gaea.client.html.activity.PushNotiManner;

import java.util.HashMap;

/**
 * The client settings, loaded from and saved to setting.xml (GlobalConfig.getSetting()); the
 * initializers supply defaults before any configuration is loaded.
 */
public class AppConfig {
	/**
	 * appKey, appId, host, ip and serverPath have no initializer, so they start null while most
	 * other string fields start empty; useHttps starts false.
	 */
	public String appKey;
	public String appId;
	public String pushDocId = "0";
	public String pushServer = "";
	public String host;
	public int httpsPort = -1;
	public String ip;
	public boolean useHttps;
	public String serverPath;
	public String userName = "";
	public String password = "";
	public String domain = "";
	public String clientId = "";
	public String proxyUser = "";
	public boolean useProxy = false;
	public String proxyAddress = "";
	public int port = -1;
	public boolean showApnType = false;
	public String pushParam = "";
	public String newPushHost = "";
	public String newPushUserId = "";
	public int newPushPort = 0;
	public String msisdn = "";
	public String protectPassword = "";
	public boolean useOpenSwitch = true;
	public boolean pushEnabled = false;
	public boolean pushNightModeEnabled = false;
	public boolean pushSubscribe = false;
	/**
	 * extras is a raw HashMap, so its keys and values are untyped Objects and need casts when
	 * read.
	 */
	public HashMap extras = new HashMap();
	/**
	 * name is copied into the path of the uninstall CommandMessage built in UninstallAppThread.
	 */
	public String name = "";
	public String title = "";
	public String appName = "ExMobi";
	public PushNotiManner remindMode = PushNotiManner.Ring;
	/**
	 * openAnim and closeAnim use different enum types, PageOpenManner and AnimationType, so a
	 * value of one can't be assigned to the other.
	 */
	public PageOpenManner openAnim = PageOpenManner.slideleft;
	public AnimationType closeAnim = AnimationType.slideright;
	public boolean protectEnabled = false;
	public String country = "CN";
	public boolean verbose = false;
	public boolean cookieEnabled = false;
	public boolean useCustomCamera = false;
	public boolean autoCreateShortcut = true;
	public boolean useCloseSwitch = true;
	public String pnsSslUrl = "";
	public String pnsTcpUrl = "";
	public String pnsUrl = "";
	public String ecCode = "";
	/**
	 * Stored as text.
	 */
	public String retryTimes = "3";
	public String downloadDir = "";
	public String notificationStyle = "1";
	public String imageCacheMode = "window";
	/**
	 * heartBeatTime, with default 30, is a separate field from the run-time heartbeatInterval,
	 * which starts at 0.
	 */
	public int heartBeatTime = 30;
	public int udpTimeout = 5;
	public boolean keepAlive = false;
	public String localParam = "";
	public int priority = -1;
	public String offlineUrl = "";
	public boolean saveImageToAlbum = false;
	public String vpnIp = "";
	public String vpnPort = "";
	public boolean prohibitScreenshot = false;
	public int pageDataCacheDay = 0;
	public boolean isDebug = false;
	/**
	 * isOnline is read by UninstallAppThread: true sends the request to GlobalConfig's server
	 * address, false to its command URL.
	 */
	public boolean isOnline = false;
	public String vpnAuthName = "";
	public int pushPort = -1;
	public int minVersionCode = -1;
	public String vpnAuthPassword = "";
	public String vpnCertFile = "";
	public String vpnCertPassword = "";
	public String home = "";
	public boolean isLocal = false;
	public boolean isShowTitle = true;
	public boolean screenCaptureSupported = false;
	public boolean useUaSuffix = false;
	public String apnUser = "";
	public String apnPassword = "";
	public String apnType = "";
	public String apnValue = "";
	public String apnName = "";
	public String rootActivityName = "";
	/**
	 * maxRetry is an int starting at 0, separate from the text retryTimes which starts at "3".
	 */
	public int maxRetry = 0;
	public String wxAppId = "";
	public String sinaAppKey = "";
	public String serverUrl = "";
	public String pin = "";
	public boolean printLog = false;
	public String delayTime = "";
	public String apnTime = "";
	public boolean orientationEnabled = false;
	public String fontSize = "";
	public String saveCacheDays = "";
	public String sinaRedirectUrl = "";
	public String tencentAppKey = "";
	public String tencentAppSecret = "";
	public String tencentRedirectUrl = "";
	public int proxyPort = 80;
	public String pushType = "";
	public boolean pushRegister = false;
	public int maxDocId = 0;

	/*
	 * Set at run time, not kept in setting.xml: the server answer to QUERYLATESTCLIENT, and
	 * session state.
	 */
	public String commandUrl = "";
	public String configUrl = "";
	public String loginUrl = "";
	public String pushUrl = "";
	public boolean serverReady = false;
	public boolean pushEncrypted = false;
	public boolean longConnection = false;
	public String channelId = "";
	public String pushUserId = "";
	public int heartbeatInterval = 0;
	public String pages = "";
	public String debugMode = "";
	public boolean hostName = false;
	public boolean version = false;
	public boolean noImageMode = false;
	public boolean openPageLogEnabled = false;

}
