package com.welmerex.gaea.client.config;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.xml.DomElement;
import com.welmerex.gaea.client.xml.XmlDomParser;
import com.welmerex.gaea.client.config2.AppConfig;
import com.welmerex.gaea.client.html.activity.AnimationType;
import com.welmerex.gaea.client.html.activity.PageOpenManner;
import com.welmerex.gaea.client.html.activity.PushNotiManner;
import com.welmerex.gaea.client.image.AppCleaner;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.CallEntry;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.xloc.location.LocationConfig;
import com.welmerex.xloc.location.LocationGlobals;
import com.welmerex.xpush.core.AppContextHolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

public class GlobalConfig {
    /**
     * 应用对象
     */
    public static Context appContext;

    private static AppConfig setting;

    private static GlobalConfig instance;

    public static boolean pinLocked = false;
    
    /**
     * 用户定义的首页环境路径
     */
    public static String userDefinedHome = "";
    
    public static String sysPath = "";
    
    /**
     * 存储卡
     */
    public static String externalStoragePath = "";
    
    public static String channel = "";
    
    /**
     * 软件版本号
     */
    public static String softVersion = "";
    
    /**
     * 是否已初始化
     */
    public static boolean initialized = false;
    
    /**
     * 文件根路径 存储卡/项目名/
     */
    public static String fileRootPath = "";
    
    /**
     * 文件下载路径
     */
    public static String downloadDir = "";

    /**
     * 数据库路径
     */
    public static String dbDir = "";

    public static String pendingUrl = "";

    public static Uri uri = null;

    public static int customCameraFlag = 0;
    
    public static int saveAlbumFlag = 0;

    public static boolean xpushEnabled = false;

    /**
     * 平板判定屏幕英寸数值
     */
    public static float padScreenInches = 6.0f;

    public boolean isNetworkOn;
    public boolean isApnProxy;
    public boolean isTablet;
    public double screenInches;
    public String deviceId;
    public String macAddress;
    public String phoneNumber;
    public String appId;
    public String pageMode;
    public String subscriberId;
    public String osVersion;
    public String osName;
    public String cookie;
    public String phoneModel;
    public int screenWidth;
    public int screenHeight;
    public String serialNumber;
    public int textSize;
    public double scaleWidth;
    public double scaleHeight;
    public int fontSize;
    public String pushDeviceId;
    public boolean isFullScreen;
    public int delayTime;
    public int apnTime;
    public int fullHeight;
    public boolean isConstrainedShell;
    public boolean isLocked;
    public String locale;
    public int densityDpi;
    public float xDpi;
    public float yDpi;
    public com.welmerex.gaea.client.appmgr.PageCache pageCache;
    public boolean isRegistered;
    public boolean isMiamFramework;

    public String encryptionKey = "YOUR_ENCRYPTION_KEY";

    public String homeAppName = "";

    public HeaderMap httpHeaders = new HeaderMap();

    public String lbsStatus = "";
    public String userName = "";
    public String cacheKey = "";

    public boolean isSslEnabled = false;
    public boolean isOffline = false;
    public boolean isHttpsOnly = false;
    public boolean isPushEnabled = false;

    public float density = 1.0f;
    public float fontScale = 0.0f;

    public boolean isNightMode = false;

    public int headerHeight = 30;
    public int toolbarHeight = 40;

    public boolean isApnEnabled = false;

    private byte[] lock = new byte[0];

    public boolean useMiapServer = false;

    public String extraInfo = "";

    public HashMap extraParams = new HashMap<>();

    final String storageType;
    String registerPhone;
    String registerName;

    public GlobalConfig() {
        storageType = "storage";
        registerPhone = "";
        registerName = "";
    }
    
    public static AppConfig getSetting() {
        return setting;
    }

    public static void setSetting(AppConfig setting) {
        GlobalConfig.setting = setting;
        instance.saveSettings();
    }

    public static String getFileRootPath(){
        if(fileRootPath == null || fileRootPath.trim().length() == 0){
            Log.e("Global", "getfileRootPath(): ."+fileRootPath);
            fileRootPath = getExternalStoragePath() + System.getProperty("file.separator")
                    + AppInfo.getProjectName(appContext)
                    + "/";
            fileRootPath=fileRootPath.replace("\\", "/");
            File dir = new File(fileRootPath);
            //判断缓存文件路径是否存在，如果不存在
            if(!dir.exists()){
                //创建文件夹
                if(!dir.mkdirs()){
                    Log.e("Global", "getfileRootPath(): Can NOT make dirtory.");
                }
            }
            Log.e("Global", "getfileRootPath(): ."+fileRootPath);
        }
        return fileRootPath;
    }

    public static String getExternalStoragePath() {
    	 if (externalStoragePath != null && externalStoragePath.length() > 0) {
             return externalStoragePath;
         }

         externalStoragePath = Environment.getExternalStorageDirectory()
                 .getAbsolutePath();
         
         if (TextUtils.isEmpty(externalStoragePath) || !new File(externalStoragePath).canRead()) {
             // 存储卡不可读时，取同级目录中第一个可读的目录
             File base = new File(externalStoragePath).getParentFile();
             File[] dirs = base.listFiles(new ExternalDirFilter());
             for (File d : dirs) {
                 String path = d.getAbsolutePath();
                 if (path != null && !TextUtils.isEmpty(path)
                         && d.canRead()) {
                     externalStoragePath = path;
                     break;
                 }
             }
         }

         return externalStoragePath;

    }

    public static GlobalConfig getInstance() {
        if (instance == null) {
            instance = new GlobalConfig();
        }
        return instance;
    }

    private void loadLocationTask(Context context) {
        LocationGlobals.initInstance(context);
        InputStream ins = FileUtil.openStream("assets:/data/sys/locationtask.xml", context);
        if (ins != null) {
            LocationConfig cfg = LocationConfig.parseConfig(appContext, ins);
            if (cfg != null) {
                cfg.saveConfig();
            }
        }
    }

    /**
     * Initialize the device information.
     */
    private void initDeviceInfo(Context mainActivity) {
        readOsName();

        phoneModel = readPhoneModel();

        osVersion = getOsVersion();
        serialNumber = mainActivity.getString(AppUtils.getResId(mainActivity, "R.string.exmobi_seriesnum"));

        loadDisplayMetrics(mainActivity);

        initTelephony(mainActivity);
        loadDeviceId(mainActivity);
        loadSubscriberId(mainActivity);
        loadMacAddress(mainActivity);

        updateScaleX();
        updateScaleY();
        double scaleMin = Math.min(screenWidth, screenHeight) / 240.0;
        scaleWidth = scaleMin;
        scaleHeight = scaleMin;
        applyLayoutSizes();
    }

    private void initTelephony(Context context) {
        TelephonyManager mTelephonyMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = mTelephonyMgr.getDeviceId();
        if (deviceId == null) {
            deviceId = "";
        }
        phoneNumber = mTelephonyMgr.getLine1Number();
        subscriberId = mTelephonyMgr.getSubscriberId();
        if (subscriberId == null) {
            subscriberId = "";
        }
    }

    /**
     * Update the scaled X value to fit the X screen size.
     * 
     * @return The screen width.
     */
    private int updateScaleX() {
        scaleWidth = screenWidth / 240.0;
        return screenWidth;
    }

    /**
     * Update the scaled Y value to fit the Y screen size.
     * 
     * @return The screen height.
     */
    private int updateScaleY() {
        scaleHeight = screenHeight / 320.0;
        return screenHeight;
    }

    private String readOsName() {
        return "android";
    }

    private String readPhoneModel() {
        return Build.MODEL.toLowerCase();
    }

    private void applyLayoutSizes() {
        textSize = ((int) (35 * scaleHeight));
        if (isTablet) {
            toolbarHeight = AppUtils.scaleSize(480, 31, screenWidth);
        } else {
            toolbarHeight = AppUtils.scaleSize(240, 30, screenWidth);
        }
        headerHeight = AppUtils.dpToPx(48);
    }

    public int measureTextSize(Context context, boolean simulated, String text) {

        if (!simulated) {
            TextView tv = new TextView(context);
            tv.setText("Exmobi");
            fontSize = ((int) (tv.getTextSize() + 0.5));
        } else {
            fontSize = 20;
        }
        return fontSize;
    }

    public void setScreenHeight(int screenHeight) {
        if (screenHeight > 0) {
            this.screenHeight = screenHeight;
        }
    }

    public void loadSettings(Context context) {
        Context mainActivity = context;

        String res = AppUtils.buildPath("sys", "setting.xml");

        String sVersion = ActivityHelper.getPref(context, "softversion", "");
        if (sVersion.length() <= 0) {
            String fileName = "/data/data/"+AppInfo.getPackageName(context)+"/softversion";
            String comp = FileUtil.readText(fileName,mainActivity);
			if (comp != null && comp.length() > 0) {
            	ActivityHelper.setPref(context, "softversion" ,softVersion);
                sVersion = comp;
			}
		}
        if ((softVersion.compareTo(sVersion) > 0)
                || (sVersion.length() == 0)) { // 版本更新时从assets重新加载默认配置
            loadLocationTask(context);

            DomElement root = XmlDomParser.parse(res, mainActivity);

            if (root != null) {
                loadRegister(root, mainActivity);
            }

            GaeaMain.overwriteAssets = true;
            setting = new AppConfig();
            final String assetName = "assets:/data/sys/setting.xml";
            root = XmlDomParser.parse(assetName, mainActivity);

            loadSettingFromXml(setting, root, mainActivity);
            
            String fileName = "/data/data/"+AppInfo.getPackageName(context)+"/softversion";
            FileUtil.writeText(fileName, softVersion);
            
            if(setting!=null){
            if (!"".equals(registerPhone) && registerPhone != null
                    && registerPhone.length() > 0) {
                setting.logUrl = registerPhone; // 保留原注册信息
            }
            if (!"".equals(registerName) && registerName != null
                    && registerName.length() > 0) {
                setting.baseUrl = registerName; // 保留原注册信息
            }

            saveSettings();
            ActivityHelper.setPref(context, "softversion" ,softVersion);
            return;
            }else{
            	ActivityHelper.setPref(context, "softversion" ,softVersion);
            }
        }

        setting = new AppConfig();
        DomElement dom = XmlDomParser.parse(res, mainActivity);
        if (!loadSettingFromXml(setting, dom, mainActivity)) {
            final String assetName = "assets:/data/sys/setting.xml";
            dom = XmlDomParser.parse(assetName, mainActivity);

            loadSettingFromXml(setting, dom, mainActivity);
            saveSettings();
        }
    }

    public void initialize(Context context, int contentTop, boolean ignoreCookie) {
        appContext = context;
        if (!initialized) {
            getLanguage(context);
            isLocked = false;
            homeAppName = "";
            pageMode = "normal";
            appId = "";
            isRegistered = false;
            lbsStatus = "1";
            pushDeviceId = "";
            osName = "android";
            cookie = "";
            subscriberId = "";
            isFullScreen = true;
            isNetworkOn = true;
            isApnProxy = false;
            isMiamFramework = false;
            downloadDir = "";
            if (AppContextHolder.instance != null && !ignoreCookie) {
                String savedCookie = AppContextHolder.instance.getCookie();
                boolean valid = AppUtils.isWithinDays(
                        AppUtils.parseLongOr(AppContextHolder.instance.getTimestamp(), 0),
                        System.currentTimeMillis(), 30);
                Log.v("@@@@@@@@@", "cookie loaded");
                if (savedCookie != null && savedCookie.length() > 0 && valid) {
                    cookie = savedCookie;
                }
            }
            fileRootPath = getFileRootPath();
            initDeviceInfo(context);
            loadSettings(context);
            softVersion = loadSoftVersion(context);
            if (contentTop > 0) {
                headerHeight = screenHeight - contentTop + 1;
            }
            createAppDirs(context);
            initialized = true;
            if (setting != null && setting.pushKey != null && setting.pushKey.length() > 0) {
                fontSize = Integer.valueOf(setting.pushKey);
            }
            delayTime = 500;
            loadChannel(context);
            AppCleaner.appState = AppCleaner.loadAppState(context);
            AppCleaner.initialize(context);
            measureTextSize(context, true, userDefinedHome);
            ViewManager.getInstance().refresh();
        }
    }

    public void setCookie(String cookie) {
        String serverAddress = getInstance().getServerAddress();
        if (serverAddress != null && serverAddress.length() > 0 && !this.cookie.equals(cookie)) {
            CookieSyncManager.createInstance(appContext);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeAllCookie();
            cookieManager.setCookie(serverAddress.replace("/process/c", ""), cookie);
            CookieSyncManager.getInstance().sync();
        }
        this.cookie = cookie;
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public boolean loadRegister(DomElement root, Context context) {
        boolean result;
        if (root == null) {
            result = false;
        } else {
            DomElement child = root.getChild("register");
            if (child != null) {
                registerName = AppUtils.decodeText(child.getChild("name").getText());
                registerPhone = AppUtils.decodeText(child.getChild("phone").getText());
            }
            result = true;
        }
        return result;
    }

    public boolean loadSettingFromXml(AppConfig settings, DomElement root,
                                      Context context) {
        boolean result = false;
        String tmpStr = "";
        if (root != null) {
            if (settings == null) {
                settings = new AppConfig();
            }
            DomElement child = root.getChild("ip");
            if (child != null) {
                settings.serverUrl = child.getText();
            }

            child = root.getChild("isprintlog");
            if (child != null) {
                settings.useProxy = "true".equalsIgnoreCase(child.getText());
            }
            child = root.getChild("pnstcpurl");
            if (child != null) {
                settings.homePage = child.getText();
            }
            child = root.getChild("isnewserver");
            if (child != null) {
                settings.isOnline = "true".equalsIgnoreCase(child.getText());
            }
            child = root.getChild("pnsurl");
            if (child != null) {
                settings.splashPath = child.getText();
            }
            child = root.getChild("pnssslurl");
            if (child != null) {
                settings.startPage = child.getText();
            }
            child = root.getChild("xpushnotificationstyle");
            if (child != null) {
                settings.pageMode = child.getText();
                if(settings.pageMode.equals("")){
                	settings.pageMode = "1";
                }
            } else {
            	settings.pageMode = "1";
            }
            child = root.getChild("title");
            if (child != null) {
                settings.brand = child.getText();
            }
            child = root.getChild("port");
            if (child != null) {
                settings.verbose = child.getAttribute("ishttps")
                        .equalsIgnoreCase("true");
                settings.minVersion = AppUtils.parseIntOr(
                        child.getChild("normalport").getText(), 8001);
                settings.maxVersion = AppUtils.parseIntOr(child
                        .getChild("sslport").getText(), 8443);
            }
            child = root.getChild("delaytime");
            if (child != null) {
                settings.appExtra = child.getText();
                if (settings.appExtra.length() > 0) {
                    delayTime = AppUtils.parseIntOr(
                            settings.appExtra, 1) * 1000;
                } else {
                    delayTime = 1 * 500;
                }
            }
            child = root.getChild("apntime");
            if (child != null) {
                settings.appFlag = child.getText();
                if (settings.appFlag.length() > 0) {
                    apnTime = AppUtils.parseIntOr(
                            settings.appFlag, 15);
                } else {
                    apnTime = 15;
                }
            }

            child = root.getChild("puship");
             if (child != null) {
             settings.appDir = child.getText();
             } else {
             settings.appDir = settings.serverUrl;
             }

            child = root.getChild("pushport");
            if (child != null) {
                settings.versionCode = AppUtils.parseIntOr(
                        child.getText(), 8001);
            } else {
                settings.versionCode = settings.minVersion;
            }
            String mxBuffer = "";

            mxBuffer = "";
            child = root.getChild("usecustomcamera");
            if (child != null) {
                mxBuffer = child.getText();
                if (mxBuffer.length() > 0
                        && mxBuffer.equalsIgnoreCase("true")) {
                    settings.isLandscape = true;
                } else {
                    settings.isLandscape = false;
                }
            }

            mxBuffer = "";
            child = root.getChild("savealbum");
            if (child != null) {
                mxBuffer = child.getText();
                if (mxBuffer.length() > 0
                        && mxBuffer.equalsIgnoreCase("true")) {
                    settings.isFullscreen = true;
                } else {
                    settings.isFullscreen = false;
                }
            }

            child = root.getChild("isusepush");
            if (child != null) {
                settings.isPush = Boolean.valueOf(child.getText());
            }

            child = root.getChild("isorientation");
            if (child != null) {
                mxBuffer = child.getText();
                if (mxBuffer.length() > 0
                        && mxBuffer.equalsIgnoreCase("true")) {
                    settings.secure = true;
                } else {
                    settings.secure = false;
                }
            }

            isFullScreen = settings.enabled;

            child = root.getChild("apn");
            if (child != null) {
                settings.name = child.getText();
            }
            child = root.getChild("userdefinedhome");
            if (child != null) {
                String appName = child.getText();
                if (appName.length() > 0 && appName.startsWith("sys:apps")) {
                    userDefinedHome = appName.substring(8).replace("\\", "")
                            .replace("/", "");
                }
            }

            child = root.getChild("home");
            if (child != null) {
                settings.title = child.getText();
                if (settings.title.length() > 0
                        && settings.title.startsWith("sys:apps")) {
                    homeAppName = settings.title.substring(8)
                            .replace("\\", "").replace("/", "").toLowerCase();
                }
            } else {
                settings.title = "";
            }
            child = root.getChild("language");
            if (child != null) {
                settings.country = child.getText();
            }
            child = root.getChild("register");
            if (child != null) {
                tmpStr = child.getChild("name").getText();
                settings.baseUrl = AppUtils.decodeText(tmpStr);
                tmpStr = child.getChild("phone").getText();
                settings.logUrl = AppUtils.decodeText(tmpStr);
                tmpStr = child.getChild("ec").getText();
                settings.hostName = AppUtils.decodeText(tmpStr);
            }
            child = root.getChild("protect");
            if (child != null) {
                settings.hasSplash = child.getAttribute("isshow")
                        .equalsIgnoreCase("true");
                settings.runtimeUrl = child.getChild("password").getText();
            }
            child = root.getChild("imgcachemode");
            if (child != null) {
                settings.openMode = child.getText();
                if (!settings.openMode.equalsIgnoreCase("page")) {
                    settings.openMode = "window";
                }
            }
            child = root.getChild("fontsize");
            if (child != null) {
                settings.pushKey = child.getText();
            }
            child = root.getChild("savecachedays");
            if (child != null) {
                tmpStr = child.getText();
                if (tmpStr.length() > 0) {
                    settings.apiVersion = tmpStr;
                }
            }
            child = root.getChild("apnsetting");
            if (child != null) {
                settings.tipText = child.getAttribute("type");
                DomElement grandson;
                grandson = child.getChild("apnname");
                if(grandson!=null){
                settings.errorText = grandson.getText();
                }
                grandson = child.getChild("apnvalue");

                if(grandson!=null){
                settings.okText = grandson.getText();
                }

                grandson = child.getChild("apnuser");

                if(grandson!=null){
                settings.cancelText = grandson.getText();
                }

                grandson = child.getChild("apnpassword");

                if(grandson!=null){
                    settings.loadingText = grandson.getText();
                }
            }
            child = root.getChild("vpnsetting");
            if (child != null) {
                DomElement grandson;
                grandson = child.getChild("vpnip");
                if(grandson!=null){
                settings.lang = grandson.getText();
                }
                grandson = child.getChild("vpnport");

                if(grandson!=null){
                settings.theme = grandson.getText();
                }

                grandson = child.getChild("authname");

                if(grandson!=null){
                settings.skin = grandson.getText();
                }

                grandson = child.getChild("authpassword");
                if(grandson!=null){
                settings.layout= grandson.getText();
                }
                grandson = child.getChild("certfile");

                if(grandson!=null){
                settings.menu = grandson.getText();
                }

                grandson = child.getChild("certpassword");
                if(grandson!=null){
                    settings.footer = grandson.getText();
                }
            }
            child = root.getChild("weixinkey");
            if (child != null) {
                if(child.getText() != null && child.getText().length()>0)
                settings.bgColor = child.getText();
            }
            child = root.getChild("sinaweibo");
            if (child != null) {
                DomElement grandson;
               grandson= child.getChild("appkey");
               if(grandson!=null){
                   settings.fgColor = grandson.getText();
               }
               grandson= child.getChild("redirecturl");
             if(  grandson!=null){
                  settings. linkColor= grandson.getText();
             }
            }
            child = root.getChild("tencentweibo");
            if (child != null) {
                DomElement grandson;
               grandson= child.getChild("appkey");
                if(grandson!=null){
                    settings.titleColor = grandson.getText();
                }
                grandson= child.getChild("redirecturl");
                if(grandson!=null){
                    settings.borderColor = grandson.getText();
                }
                grandson= child.getChild("appsecret");
                if(grandson!=null){
                    settings.hintColor = grandson.getText();
                }
            }
            child = root.getChild("apntype");
            if (child != null) {
                settings.autoLogin = "true"
                        .equalsIgnoreCase(child.getAttribute("isshow"));
                settings.cookieEnabled = "true"
                        .equalsIgnoreCase(child.getAttribute("proxyenable"));
                DomElement grandson = child.getChild("proxyip");
                if(grandson != null){
                    settings.proxyUser = grandson.getText();
                }

                grandson = child.getChild("proxyport");
                if(grandson != null){
                    settings.port = AppUtils.parseIntOr(
                            grandson.getText(), 80);
                }
            }
            child = root.getChild("newpush");
            if (child != null) {
                DomElement grandson = child.getChild("param");
                if (grandson != null) {
                    settings.cacheKey = grandson.getText();
                    String url = settings.cacheKey;
                    int pos = url.indexOf("://");
                    if (pos > 0) {
                        int pos1 = pos + "://".length();

                        // token
                        pos = url.indexOf(':', pos1);
                        if (pos > 0) {
                            settings.token = url.substring(pos1, pos);
                            pos1 = pos + ":".length();

                            // sessionId
                            pos = url.indexOf('/', pos1);
                            try {
                                Integer sessionInteger = Integer.valueOf(
                                        url.substring(pos1, pos));
                                settings.sessionId = sessionInteger;
                            } catch (Exception ex) {
                                Log.e("Global",
                                        "loadSetting(): " + ex.getMessage());
                                settings.sessionId = 0;
                            }

                            settings.userId = url.substring(pos + 1);

                            settings.keepAlive = true;
                            settings.isOnline = true;
                        }
                    }
                } else {
                    settings.userId = "";
                    settings.token = "";
                    settings.sessionId = 0;
                    settings.cacheKey = "";
                    settings.keepAlive = false;
                    settings.isOnline = false;
                }
                grandson = child.getChild("pushtype");
                if(grandson != null){
                    settings.deviceId = grandson.getText();
                    if(grandson.getAttribute("issubscribe").equalsIgnoreCase("true")){
                        settings.isSecure = true;
                    }else{
                        settings.isSecure = false;
                    }
                    if(grandson.getAttribute("isregister").equalsIgnoreCase("true")){
                        settings.isCompressed = true;
                    }else{
                        settings.isCompressed = false;
                    }
                }else{
                    settings.deviceId = new String();
                    settings.isCompressed = false;
                    settings.isSecure = false;
                }

                grandson = child.getChild("maxdocid");

                if (grandson != null) {
                    String strId = grandson.getText();
                    try {
                        int maxDocId = Integer.valueOf(strId.trim());
                        settings.maxDocId = maxDocId;
                    } catch (Exception ex) {
                        settings.maxDocId = 0;
                    }
                } else {
                    settings.maxDocId = 0;
                }
            }

            // Make sure the device id exists.
            if (settings.deviceId.length() <= 0) {
                settings.deviceId = "UDP";
            }

            // pushdocid
            child = root.getChild("pushdocid");
            if (child != null) {
                settings.appVersion = child.getText();
                if (settings.appVersion.length() <= 0) {
                    settings.appVersion = "0";
                }
            } else {
                settings.appVersion = "0";
            }
            child = root.getChild("screencapture");
            if (child != null) {
                String issupport = child.getAttribute("issupport");
                settings.isDebugLog = issupport.equalsIgnoreCase("true");
            }
            
            child = root.getChild("pushnotimanner");
            if (child != null) {
                String mannerStr = child.getText();
               if (mannerStr != null && mannerStr.length() > 0) {
                   settings.animType = PushNotiManner.valueOf(mannerStr);
               }
            }
            
            child = root.getChild("isuseopenswitch");
            if (child != null) {
                settings.isCache = Boolean.valueOf(child.getText());
            }
            child = root.getChild("openpagemanner");
            if (child != null) {
               String mannerStr = child.getText();
               if (mannerStr != null && mannerStr.length() > 0) {
                    try {

                        settings.pageAnim = PageOpenManner
                                .valueOf(mannerStr);
                    } catch (Exception e) {
                        settings.pageAnim = PageOpenManner.slideleft;
                    }
               }
            } else {
                settings.pageAnim = PageOpenManner.slideleft;
            }
            child = root.getChild("isusepushnightmode");
            if (child != null) {
                settings.isAutoUpdate = Boolean.valueOf(child.getText());
            }
            child = root.getChild("pushfrequency");
            try {
                settings.timeout = Integer.valueOf(child.getText().trim());
            } catch (Exception e) {
                settings.timeout = 30;
            }
            child = root.getChild("pushtimeout");
            try {
                settings.retryCount = Integer.valueOf(child.getText().trim());
            } catch (Exception e) {
                settings.retryCount = 5;
            }
            child = root.getChild("isusecloseswitch");
            if (child != null) {
                settings.isShowLoading = Boolean.valueOf(child.getText());
            }
            child = root.getChild("closepagemanner");
            if (child != null) {
                String mannerStr = child.getText();
                if (mannerStr != null && mannerStr.length() > 0) {
                    try {
                        settings.backAnim = AnimationType.valueOf(mannerStr);
                    } catch (Exception e) {
                        settings.backAnim = AnimationType.slideright;
                    }
                }
            } else {
                settings.backAnim = AnimationType.slideright;
            }
            child = root.getChild("issupportshortcut");
            if (child != null) {
                settings.isEnabled = !child.getText().equalsIgnoreCase("false");
            }
            child = root.getChild("isopenlbs");
            if (child != null) {
                settings.isLocal = child != null
                        &&  child.getText().equalsIgnoreCase("true");
            }
            child = root.getChild("prohibitscreenshot");
            if (child != null) {
                settings.isHidden = child.getText().equalsIgnoreCase("true");
            }
            
            child = root.getChild("rootactivity");
            if (child != null) {
                settings.uaSuffix = child.getText();
            }
            
            child = root.getChild("clientid");
            if (child != null) {
                settings.proxyHost = child.getText();
            }
            
            child = root.getChild("pagedatacacheday");
            if (child != null) {
                String strTime = child.getText();
                if(strTime!=null&&strTime.length()>0){
                settings.cacheSize = AppUtils.parseIntOr(
                        strTime, 0);
                } else {
                    settings.cacheSize = 0;
                }
            }
            result = true;
        }
        return result;
    }

    public String getServerUrl(int commandID) {
        String result = "";
        if (setting.isOnline) {
            if ((commandID == 10)
                    || (commandID == 4)
                    || (commandID == 12)
                    || (commandID == 5)
                    || (commandID == 22)
                    || (commandID == 23)
                    || (commandID == 25)
                    || (commandID == 529)
                    || (commandID == 28)) {
                result = getCommandUrl();
            } else {
                result = getServerAddress();
            }
        } else {
            result = getCommandUrl();
        }
        if (result == null || result.length() <= 0) {
            result = getCommandUrl();
        }
        Log.e("Global", "getServerUrl(): commandID = " + commandID);
        Log.e("Global", "getServerUrl(): url = " + result);
        return result;
    }

    public String getLanguage(Context context) {
        locale = "zh-cn";
        if (context != null) {
            Configuration config = context.getResources().getConfiguration();
            if (config.locale != null && config.locale.getLanguage() != null
                    && config.locale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
                locale = "en-us";
            }
        }
        return locale;
    }

    public void setScreenWidth(int screenWidth) {
        if (screenWidth > 0) {
            this.screenWidth = screenWidth;
        }
    }

    public void loadDisplayMetrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        fullHeight = dm.heightPixels;
        density = dm.density;
        densityDpi = dm.densityDpi;
        xDpi = dm.xdpi;
        yDpi = dm.ydpi;
        this.screenInches = Math.sqrt(screenWidth*screenWidth+fullHeight*fullHeight)/densityDpi;
    }

    public int getDensityDpi() {
        return densityDpi;
    }

    /**
     * load macAddress
     * 
     * @param context
     */
    public String loadMacAddress(Context context) {
        if (context != null) {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);

            macAddress = wifiManager.getConnectionInfo().getMacAddress();

            // the default return null
            if (macAddress == null) {
                macAddress = "";
            }
        }
        return macAddress;
    }

    public String getDensityBucket() {
        if (densityDpi >= 0 && densityDpi <= 120) {
            return "ldpi";
        } else if (densityDpi >= 121 && densityDpi <= 187) {
            return "mdpi";
        } else if (densityDpi >= 188 && densityDpi <= 299) {
            return "hdpi";
        } else if (densityDpi >= 300) {
            return "xhdpi";
        } else {
            return "";
        }

    }

    public String loadSoftVersion(Context context) {
        if (softVersion == null || softVersion.length() <= 0) {
            softVersion = AppUtils.getSoftVersion(context);
        }
        return softVersion;
    }

    /**
     * 判断平板还是手机
     * @return 平板 返回pad 手机 返回phone
     */
    public String getDeviceType(){
        return (screenInches >= GlobalConfig.padScreenInches) ? "pad" : "phone";
    }

    public String loadDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = tm.getDeviceId();
        return deviceId == null ? "123456" : deviceId;
    }

    public String loadSubscriberId(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        subscriberId = tm.getSubscriberId();
        if (subscriberId == null) {
            subscriberId = "";
        }
        return subscriberId;
    }
    
    public String getFilePreviewUrl(){
        StringBuffer fullUrl = new StringBuffer();
        if (setting.isOnline) {
            if (setting.verbose) {
                CallEntry entry = AppUtils.parseAddress(setting.iconPath);
                if (entry != null) {
                    fullUrl.append("https://")
                            .append(entry.label)
                            .append(":")
                            .append(entry.count)
                            .append("/process/filepreview");
                }
            } else {
                CallEntry entry = AppUtils.parseAddress(setting.downloadDir);
                if (entry != null) {
                    fullUrl.append("http://")
                            .append(entry.label)
                            .append(":")
                            .append(entry.count)
                            .append("/process/filepreview");
                }
            }
        } else {
            if (setting.verbose) {
                fullUrl.append("http://")
                        .append(setting.serverUrl).append(":")
                        .append(setting.maxVersion)
                        .append("/process/filepreview");
            } else {
                fullUrl.append("http://")
                        .append(setting.serverUrl).append(":")
                        .append(setting.minVersion)
                        .append("/process/filepreview");
            }
        }
        if(fullUrl == null || fullUrl.length() <= 0 ){
            return getBaseUrl();
        }
        return fullUrl.toString();
    }
    
    public void reloadSettings(Context context) {
        pageMode = "normal";
        // Reload the cookie
        if (AppContextHolder.instance != null) {
            String cookie = AppContextHolder.instance.getCookie();
            long cookieTime = AppUtils.parseLongOr(AppContextHolder.instance.getTimestamp(), 0);
            long currentTime = System.currentTimeMillis();
            boolean valid = AppUtils.isWithinDays(cookieTime, currentTime, 30);

            Log.v("@@@@@@@@@", "cookie loaded");
            if (cookie != null && cookie.length() > 0 && valid) {
                getInstance().setCookie(cookie);
                Log.e("Global", "reLoad(): cookie is set");
            }
        }
        loadSettings(context);
    }

    /**
     * 非数据服务器的其它命令可以通过这个地址发送
     */
    public String getBaseUrl() {
        synchronized(lock) {
        StringBuffer fullUrl = new StringBuffer();
        if (useMiapServer) {
            if (setting.verbose) {
                fullUrl.append("https://")
                        .append("server.example").append(":")
                        .append(8194)
                        .append("/process/filepreview");
            } else {
                fullUrl.append("http://")
                        .append("server.example").append(":")
                        .append(8194)
                        .append("/process/filepreview");
            }
        } else {
            if (setting.verbose) {
                fullUrl.append("https://")
                        .append(setting.serverUrl).append(":")
                        .append(setting.maxVersion)
                        .append("/process/filepreview");
            } else {
                fullUrl.append("http://")
                        .append(setting.serverUrl).append(":")
                        .append(setting.minVersion)
                        .append("/process/filepreview");

            }
        }
        return fullUrl.toString();
        }
    }

    public String loadChannel(Context context) {
        channel = AppCleaner.getChannel(context);
        return channel;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void createAppDirs(Context context) {
        String[] folderNames = new String[] { "res",
                "res/i18n", "res/theme",
                "data", "data/db",
                "data/download", "data/sys",
                "data/tmp", "apps", "wrapper","nativeapps" };
        // 创建缓存文件路径
        File dir = new File(getFileRootPath());
        //判断缓存文件路径是否存在，如果不存在
        if(!dir.exists()){
            //创建文件夹
        	dir.mkdirs();
        }
        // 创建.nomedia文件
        String nomediafilename = getFileRootPath()+".nomedia";
        File nomediafile = new File(nomediafilename);
        try {
            if(!nomediafile.exists()){
            	nomediafile.createNewFile();
            }
		} catch (IOException e) {
			Log.e("Global", "checkAndCreateFiles(): "+e.getMessage());
		}
        for (String folderName : folderNames) {
            String path = FileUtil.resolvePath(folderName);
            File pathFile = new File(path + "/");
            if (!pathFile.exists()) {
                pathFile.mkdir();
            }
        }
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getFullHeight() {
        return fullHeight;
    }

    public String getDownloadDir() {
        if (downloadDir.length() <= 0) {
            StringBuffer path = new StringBuffer();
            path.append(AppUtils.getBasePath()).append("data").append('/').append("download");
            downloadDir = path.toString();
        }
        return downloadDir;
    }

    public String getDbDir() {
        if (dbDir.length() <= 0) {
            StringBuffer path = new StringBuffer();
            path.append(AppUtils.getBasePath()).append("data").append('/').append("db");
            dbDir = path.toString();
        }
        return dbDir;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getPhoneModelName() {
        return phoneModel;
    }

    public String getServerAddress() {
        String result = "";
        synchronized(lock) {
            if (setting.verbose) {
                result = setting.iconPath;
            } else {
                result = setting.downloadDir;
            }
        }
        return result;
    }

    public String getCommandUrl() {
        synchronized(lock) {
            StringBuffer fullUrl = new StringBuffer();
            if (useMiapServer) {
                if (setting.verbose) {
                    fullUrl.append("https://")
                            .append("server.example").append(":")
                            .append(8194)
                            .append("/process/c");
                } else {
                    fullUrl.append("http://")
                            .append("server.example").append(":")
                            .append(8194)
                            .append("/process/c");
                }
            } else {
                if (setting.verbose) {
                    fullUrl.append("https://")
                            .append(setting.serverUrl).append(":")
                            .append(setting.maxVersion)
                            .append("/process/c");
                } else {
                    fullUrl.append("http://")
                            .append(setting.serverUrl).append(":")
                            .append(setting.minVersion)
                            .append("/process/c");
                }
            }
            return fullUrl.toString();
        }
    }

    public boolean isLocked() {
        return isLocked;
    }

    public boolean saveSettings() {
        boolean result = false;
        if (setting != null && setting.serverUrl.length() > 0) {
            StringBuffer str = new StringBuffer();

            str.append("<?xml version=\"1.0\"  encoding=\"UTF-8\" ?>\r\n");
            str.append("<setting>\r\n");
            str.append("<ip>").append(AppUtils.escapeXml(setting.serverUrl))
                    .append("</ip>\r\n");
            str.append("<port ishttps=\"")
                    .append(setting.verbose ? "true" : "false").append("\">\r\n");
            if (setting.minVersion < 0) {
                str.append("<normalport>").append("</normalport>\r\n");
            } else {
                str.append("<normalport>").append(setting.minVersion)
                        .append("</normalport>\r\n");
            }
            if (setting.maxVersion < 0) {
                str.append("<sslport>").append("</sslport>\r\n");
            } else {
                str.append("<sslport>").append(setting.maxVersion)
                        .append("</sslport>\r\n");
            }
            str.append("</port>\r\n");

            str.append("<pnstcpurl>").append(setting.homePage)
                    .append("</pnstcpurl>\r\n");
            str.append("<pnsurl>").append(setting.splashPath)
                    .append("</pnsurl>\r\n");
            str.append("<pnssslurl>").append(setting.startPage)
                    .append("</pnssslurl>\r\n");
            str.append("<isnewserver>").append(setting.isOnline)
                    .append("</isnewserver>\r\n");

            str.append("<puship>").append(AppUtils.escapeXml(setting.appDir))
                    .append("</puship>\r\n");
            str.append("<pushport>").append(setting.versionCode)
                    .append("</pushport>\r\n");

            // 在内存中的东西保存到文件中去
            str.append("<pushdocid>").append(AppUtils.escapeXml(setting.appVersion))
                    .append("</pushdocid>\r\n");
            
            str.append("<xpushnotificationstyle>").append(AppUtils.escapeXml(setting.pageMode))
            .append("</xpushnotificationstyle>\r\n");

            str.append("<title>").append(AppUtils.escapeXml(setting.brand))
                    .append("</title>\r\n");
            str.append("<apn>").append(AppUtils.escapeXml(setting.name))
                    .append("</apn>\r\n");
            str.append("<home>").append(AppUtils.escapeXml(setting.title))
                    .append("</home>\r\n");
            str.append("<language>").append(AppUtils.escapeXml(setting.country))
                    .append("</language>\r\n");
            str.append("<isfullscreen>")
                    .append(isFullScreen ? "true" : "false")
                    .append("</isfullscreen>\r\n");

            str.append("<isorientation>")
            .append(setting.secure ? "true" : "false")
            .append("</isorientation>\r\n");

            str.append("<usecustomcamera>")
            .append(setting.isLandscape ? "true" : "false")
            .append("</usecustomcamera>\r\n");

            str.append("<savealbum>")
            .append(setting.isFullscreen ? "true" : "false")
            .append("</savealbum>\r\n");

            str.append("<register>\r\n");
            str.append("<name>").append(AppUtils.escapeXml(setting.baseUrl))
                    .append("</name>\r\n");
            str.append("<phone>").append(AppUtils.escapeXml(setting.logUrl))
                    .append("</phone>\r\n");
            str.append("<ec>").append(AppUtils.escapeXml(setting.hostName))
                    .append("</ec>\r\n");
            str.append("</register>\r\n");

            str.append("<pin>").append(AppUtils.escapeXml(setting.appId))
                    .append("</pin>\r\n");

            str.append("<protect isshow=\"")
                    .append(setting.hasSplash ? "true" : "false").append("\">\r\n");
            str.append("<password>")
                    .append(AppUtils.escapeXml(setting.runtimeUrl))
                    .append("</password>\r\n");
            str.append("</protect>\r\n");

            str.append("<savecachedays>")
                    .append(AppUtils.escapeXml(setting.apiVersion))
                    .append("</savecachedays>\r\n");

            str.append("<os>").append(AppUtils.escapeXml(osName)).append("</os>\r\n");
            str.append("<phonemodel>")
                    .append(AppUtils.escapeXml(phoneModel))
                    .append("</phonemodel>\r\n");

            if (userDefinedHome.length() > 0 && !userDefinedHome.equalsIgnoreCase("home_exmobi@welmerex")) {
                str.append("<userdefinedhome>")
                        .append(
                                "sys:apps\\" + AppUtils.escapeXml(userDefinedHome))
                        .append("</userdefinedhome>\r\n");
            } else {
                str.append("<userdefinedhome>")
                        .append("").append("</userdefinedhome>\r\n");
            }
            
            if (httpHeaders.size()>0) {
                str.append("<httpheader>\r\n");
                for (int i = 0; i < httpHeaders.size(); i++) {
                    String key = httpHeaders.getKey(i);
                    String val = httpHeaders.getValue(i);
                    str.append("<").append(AppUtils.escapeXml(key)).append(">");
                    str.append(AppUtils.escapeXml(val));
                    str.append("</").append(AppUtils.escapeXml(key)).append(">\r\n");
                }
                str.append("</httpheader>\r\n");
            }


            str.append("<apnsetting type=\"").append(AppUtils.escapeXml(setting.tipText==null?"":setting.tipText)).append("\"")
            .append(">\r\n");

            str.append("<apnname>").append(AppUtils.escapeXml(setting.errorText==null?"":setting.errorText))
            .append("</apnname>\r\n");

            str.append("<apnvalue>").append(AppUtils.escapeXml(setting.okText==null?"":setting.okText))
            .append("</apnvalue>\r\n");

            str.append("<apnuser>").append(AppUtils.escapeXml(setting.cancelText==null?"":setting.cancelText))
            .append("</apnuser>\r\n");

            str.append("<apnpassword>").append(AppUtils.escapeXml(setting.loadingText==null?"":setting.loadingText))
            .append("</apnpassword>\r\n");

            str.append("</apnsetting>\r\n");
            
            str.append("<vpnsetting>\r\n");
            str.append("<vpnip>").append(AppUtils.escapeXml(setting.lang==null?"":setting.lang)).append("</vpnip>\r\n");
            str.append("<vpnport>").append(AppUtils.escapeXml(setting.theme==null?"":setting.theme)).append("</vpnport>\r\n");
            str.append("<authname>").append(AppUtils.escapeXml(setting.skin==null?"":setting.skin)).append("</authname>\r\n");
            str.append("<authpassword>").append(AppUtils.escapeXml(setting.layout==null?"":setting.layout)).append("</authpassword>\r\n");
            str.append("<certfile>").append(AppUtils.escapeXml(setting.menu==null?"":setting.menu)).append("</certfile>\r\n");
            str.append("<certpassword>").append(AppUtils.escapeXml(setting.footer==null?"":setting.footer)).append("</certpassword>\r\n");
            str.append("</vpnsetting>\r\n");
            
            str.append("<apntype isshow=\"")
                    .append(setting.autoLogin ? "true" : "false")
                    .append("\"").append(" proxyenable=\"").append(setting.cookieEnabled).append("\">\r\n");
            str.append("<proxyip>").append(AppUtils.escapeXml(setting.proxyUser)).append("</proxyip>\r\n");
            if (setting.port < 0) {
                str.append("<proxyport>").append("</proxyport>\r\n");
            } else {
                str.append("<proxyport>").append(setting.port)
                        .append("</proxyport>\r\n");
            }
            str.append("</apntype>\r\n");

            str.append("<pushnotimanner>")
                            .append(setting.animType).append("</pushnotimanner>\r\n");
            
            str.append("<isusepush>").append(String.valueOf(setting.isPush))
            .append("</isusepush>\r\n");

            str.append("<isopenlbs>").append(String.valueOf(setting.isLocal))
            .append("</isopenlbs>\r\n");

            str.append("<rootactivity>").append(setting.uaSuffix)
            .append("</rootactivity>\r\n");
            
            str.append("<clientid>").append(setting.proxyHost)
            .append("</clientid>\r\n");

            str.append("<prohibitscreenshot>").append(String.valueOf(setting.isHidden))
            .append("</prohibitscreenshot>\r\n");
            
            
            str.append("<isusepushnightmode>").append(String.valueOf(setting.isAutoUpdate))
                    .append("</isusepushnightmode>\r\n");

            str.append("<pushfrequency>").append(setting.timeout)
                    .append("</pushfrequency>\r\n");
            str.append("<pushtimeout>").append(setting.retryCount)
            .append("</pushtimeout>\r\n");

            str.append("<isuseopenswitch>").append(String.valueOf(setting.isCache))
                    .append("</isuseopenswitch>\r\n");

            if (setting.pageAnim != null) {
                str.append("<openpagemanner>")
                                .append(setting.pageAnim)
                                .append("</openpagemanner>\r\n");
            }

            str.append("<isusecloseswitch>")
                    .append(String.valueOf(setting.isShowLoading))
                    .append("</isusecloseswitch>\r\n");

            str.append("<issupportshortcut>").append(String.valueOf(setting.isEnabled))
            .append("</issupportshortcut>\r\n");

            if (setting.backAnim != null) {
                str.append("<closepagemanner>")
                                .append(setting.backAnim)
                                .append("</closepagemanner>\r\n");
            }

            str.append("<newpush>\r\n");
            str.append("<param>").append(setting.cacheKey)
                    .append("</param>\r\n");
            str.append("<pushtype ");

            str.append("issubscribe=\"");
            if(setting.isSecure){
                str.append("true");
            }else{
                str.append("false");
            }
            str.append("\" ");
            str.append("isregister=\"");
            if(setting.isCompressed){
                str.append("true");
            }else{
                str.append("false");
            }
            str.append("\"");
            str.append(">");
            str.append(setting.deviceId);
            str.append("</pushtype>\r\n");

            str.append("<maxdocid>").append(setting.maxDocId)
                    .append("</maxdocid>\r\n");
            str.append("</newpush>\r\n");
            
            str.append("<screencapture issupport=\"");
            if (setting.isDebugLog) {
                str.append("true");
            } else {
                str.append("false");
            }
            str.append("\"/>\r\n");

            str.append("<weixinkey>").append(setting.bgColor)
            .append("</weixinkey>\r\n");

            str.append("<sinaweibo>\r\n");
            str.append("<appkey>").append(setting.fgColor)
            .append("</appkey>\r\n");
            str.append("<redirecturl>").append(setting.linkColor)
            .append("</redirecturl>\r\n");
            str.append("</sinaweibo>\r\n");

            str.append("<tencentweibo>\r\n");
            str.append("<appkey>").append(setting.titleColor)
            .append("</appkey>\r\n");
            str.append("<appsecret>").append(setting.hintColor)
            .append("</appsecret>\r\n");
            str.append("<redirecturl>").append(setting.borderColor)
            .append("</redirecturl>\r\n");
            str.append("</tencentweibo>\r\n");
            str.append("<pagedatacacheday>").append(setting.cacheSize)
            .append("</pagedatacacheday>\r\n");
            str.append("</setting>");

            String settingFilePath = AppUtils.buildPath("sys", "setting.xml");
            FileUtil.writeText(settingFilePath, str.toString());

            result = true;
        }

        return result;
    }

    public boolean isLoadedWithServer() {
        synchronized(lock) {
            return setting.isOnline;
        }
    }
}
