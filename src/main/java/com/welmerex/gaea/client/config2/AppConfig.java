package com.welmerex.gaea.client.config2;

import com.welmerex.gaea.client.html.activity.AnimationType;
import com.welmerex.gaea.client.html.activity.PageOpenManner;
import com.welmerex.gaea.client.html.activity.PushNotiManner;

import java.util.HashMap;

/**
 * Per-app settings; the initializers supply defaults before any configuration is loaded.
 */
public class AppConfig {
	public String appKey;
	public String appId;
	public String appVersion;
	public String appDir;
	public String host;
	public int httpsPort;
	public String ip;
	public boolean useHttps;
	public String serverPath;
	public String userName = "";
	public String password = "";
	public String domain = "";
	public String proxyHost = "";
	public String proxyUser = "";
	public boolean useProxy = false;
	public String proxyAddress = "";
	public int port = 80;
	public boolean autoLogin = false;
	public String cacheKey = "";
	public String token = "";
	public String userId = "";
	public String sessionId = "";
	public String logUrl = "";
	public String runtimeUrl = "";
	public boolean isCache = true;
	public boolean isPush = false;
	public boolean isAutoUpdate = false;
	public boolean isSecure = false;
	public HashMap extras = new HashMap();
	public String name = "";
	public String title = "";
	public String appName = "ExMobi";
	public PushNotiManner animType = PushNotiManner.Ring;
	public PageOpenManner pageAnim = PageOpenManner.slideleft;
	public AnimationType backAnim = AnimationType.slideright;
	public boolean hasSplash = false;
	public String country = "CN";
	public boolean verbose = false;
	public boolean cookieEnabled = false;
	public boolean isLandscape = false;
	public boolean isEnabled = true;
	public boolean isShowLoading = true;
	public String iconPath = "";
	public String startPage = "";
	public String splashPath = "";
	public String hostName = "";
	/**
	 * Unlike the int retry count below, this value is stored as text.
	 */
	public String retryTimes = "3";
	public String downloadDir = "";
	public String pageMode = "1";
	public String openMode = "window";
	public long timeout = 30;
	public int retryCount = 5;
	public boolean keepAlive = false;
	public String localParam = "";
	/**
	 * Minus one marks the priority as unset.
	 */
	public int priority = -1;
	public String offlineUrl = "";
	public boolean isFullscreen = false;
	public String lang = "";
	public String theme = "";
	public boolean isHidden = false;
	public int cacheSize = 0;
	public boolean isDebug = false;
	public boolean isOnline = false;
	public String skin = "";
	/**
	 * Both version codes start at minus one, meaning no version has been read yet.
	 */
	public int versionCode = -1;
	public int minVersionCode = -1;
	public String layout = "";
	public String menu = "";
	public String footer = "";
	public String brand = "";
	public boolean isLocal = false;
	public boolean isShowTitle = true;
	public boolean isDebugLog = false;
	public boolean useUaSuffix = false;
	public String cancelText = "";
	public String loadingText = "";
	public String tipText = "";
	public String okText = "";
	public String errorText = "";
	public String uaSuffix = "";
	public int maxRetry = 0;
	public String bgColor = "";
	public String fgColor = "";

}
