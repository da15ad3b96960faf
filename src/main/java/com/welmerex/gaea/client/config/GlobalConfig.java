/*
 * Keeps the client's process-wide configuration: device and screen facts, storage paths, and one
 * shared AppConfig that is read from a setting.xml file and written back to it. initialize runs
 * the start-up sequence once, guarded by initialized. It sets defaults and may restore a saved
 * cookie up to 30 days old. It then resolves the storage root, reads telephony and display
 * metrics, loads settings, and creates the app's folder tree. loadSettings chooses between the
 * writable settings file and the bundled asset copy by comparing the stored soft version with the
 * current one; loadSettingFromXml fills an AppConfig from a parsed tree and saveSettings
 * serialises the shared setting back to XML. Command, file-preview and push URLs are built from
 * that setting, several of them under a shared lock, and getInstance must have created the
 * singleton before setSetting is called.
 */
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

/**
 * Mixes static fields, shared by every caller in the process, with instance fields reached through
 * getInstance; most of both kinds are public and mutable, so this class is also a plain shared
 * holder beside its loading and URL-building methods.
 */
public class GlobalConfig {
    /**
     * 应用对象
     */
    public static Context appContext;

    /**
     * The one AppConfig that the URL builders and saveSettings read. loadSettings replaces it with
     * a new object on each call rather than merging, and it is null until the first load or
     * setSetting, so getServerUrl, getBaseUrl, getCommandUrl and getServerAddress need a load
     * first.
     */
    private static AppConfig setting;

    /**
     * Created on the first getInstance call; setSetting calls saveSettings on it directly.
     */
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
    
    /**
     * Filled by loadChannel during initialize from AppCleaner.getChannel.
     */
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

    /**
     * The instance state below starts at Java defaults or the given literals and is reset or
     * derived during initialize.
     */
    public boolean isNetworkOn;
    public boolean isApnProxy;
    public boolean isTablet;
    /**
     * Diagonal size in inches computed by loadDisplayMetrics from pixel size and densityDpi;
     * getDeviceType compares it with padScreenInches.
     */
    public double screenInches;
    /**
     * Read from TelephonyManager; initTelephony turns a null result into an empty string, while
     * loadDeviceId may leave it null and return a fixed string instead.
     */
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
    /**
     * Pixel width from the display metrics; setScreenWidth ignores zero and negative values.
     */
    public int screenWidth;
    public int screenHeight;
    public String serialNumber;
    public int textSize;
    /**
     * Scale against a 240-pixel reference; initDeviceInfo ends by setting both scale fields to the
     * same value taken from the shorter screen side.
     */
    public double scaleWidth;
    public double scaleHeight;
    /**
     * Pixel text size written by measureTextSize and, in initialize, from setting.fontSize when
     * that text is non-empty.
     */
    public int fontSize;
    public String pushDeviceId;
    public boolean isFullScreen;
    /**
     * Milliseconds; loadSettingFromXml sets it from the delaytime element in seconds, and
     * initialize sets it to 500 after loading settings.
     */
    public int delayTime;
    /**
     * From the apntime element as an integer, 15 when the element is empty or unparsable.
     */
    public int apnTime;
    /**
     * Full display height from the metrics; unlike screenHeight it is not changed by
     * setScreenHeight.
     */
    public int fullHeight;
    public boolean isConstrainedShell;
    public boolean isLocked;
    /**
     * Either "zh-cn" or "en-us", set by getLanguage.
     */
    public String locale;
    public int densityDpi;
    public float xDpi;
    public float yDpi;
    public PageCache pageCache;
    public boolean isRegistered;
    public boolean isMiamFramework;

    public String encryptionKey = "YOUR_ENCRYPTION_KEY";

    public String homeAppName = "";

    /**
     * Replaced by a new map when a settings file has an httpheader element with children;
     * saveSettings writes each entry back as an element named by its key.
     */
    public HeaderMap httpHeaders = new HeaderMap();

    /**
     * initialize sets this to "1".
     */
    public String lbsStatus = "";
    public String userName = "";
    public String cacheKey = "";

    public boolean isSslEnabled = false;
    public boolean isOffline = false;
    public boolean isHttpsOnly = false;
    public boolean isPushEnabled = false;

    /**
     * Stays 1.0 until loadDisplayMetrics copies the real density.
     */
    public float density = 1.0f;
    public float fontScale = 0.0f;

    public boolean isNightMode = false;

    /**
     * Default 30 pixels; applyLayoutSizes sets it to 48 dp and initialize may then replace it with
     * the height below the content top.
     */
    public int headerHeight = 30;
    /**
     * Default 40 pixels until applyLayoutSizes scales it from the screen width.
     */
    public int toolbarHeight = 40;

    public boolean isApnEnabled = false;

    /**
     * Zero-length array used only as a monitor object by getBaseUrl, getServerAddress,
     * getCommandUrl and isLoadedWithServer.
     */
    private byte[] lock = new byte[0];

    /**
     * When true, getBaseUrl and getCommandUrl use a fixed host and port 8194 instead of
     * setting.serverUrl and its configured ports.
     */
    public boolean useMiapServer = false;

    public String extraInfo = "";

    /**
     * Set once the server has answered QUERYLATESTCLIENT with a valid configuration.
     */
    private boolean serverConfigured = false;

    /**
     * Server response headers: the license value, the log upload setting and the features
     * listed in accept-feature.
     */
    public String license = "";
    public String logUpload = "";
    public String acceptFeature = "";
    public boolean breakpointUpload = false;
    public boolean appDiffUpdate = false;
    public boolean tcpPush = false;
    public boolean uploadStatisticalData = false;

    /**
     * When set, the stored cookie is kept on client and app queries instead of being dropped.
     */
    public boolean reuseCookie = false;

    /**
     * When set, a form request's app id is taken from its appid header before its content type.
     */
    public boolean fontScaled = false;

    /**
     * Top of the page view on the screen, found once it is laid out.
     */
    public int visualOffset = 0;

    /**
     * Height of the screen area pages are shown in.
     */
    public int availableHeight = 0;

    /**
     * Theme of the confirmation dialogs.
     */
    public int alertStyle = 0;

    public HashMap extraParams = new HashMap<>();

    final String storageType;
    /**
     * Registration phone and name recovered from the old settings file by loadRegister, so that a
     * version upgrade which reloads bundled defaults can copy them back into the new setting.
     */
    String registerPhone;
    String registerName;

    /**
     * Only fixes the storage type and empties the registration fields; device and settings state
     * is filled later by initialize.
     */
    public GlobalConfig() {
        storageType = "storage";
        registerPhone = "";
        registerName = "";
    }
    
    /**
     * Returns the shared object itself, so changes made through it are seen by every reader but
     * reach disk only when saveSettings runs.
     */
    public static AppConfig getSetting() {
        return setting;
    }

    /**
     * Replaces the shared setting and writes it to setting.xml at once; the static instance must
     * already exist because saveSettings is called on it.
     */
    public static void setSetting(AppConfig setting) {
        GlobalConfig.setting = setting;
        instance.saveSettings();
    }

    /**
     * Builds the root lazily as external storage path + file separator + project name + "/",
     * creates the folders, and caches the result until fileRootPath is cleared; appContext must be
     * set first because the project name is read from it.
     */
    public static String getFileRootPath(){
        if(fileRootPath == null || fileRootPath.trim().length() == 0){
            Log.e("Global", "getfileRootPath(): ."+fileRootPath);
            fileRootPath = getExternalStoragePath() + System.getProperty("file.separator")
                    + AppInfo.getProjectName(appContext)
                    + "/";
            // Backslashes become forward slashes so that names such as ".nomedia" can be joined to
            // the root with a plain "/".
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

    /**
     * Cached after the first non-empty result, so later changes to storage are not picked up. When
     * the default external directory is empty or unreadable, the first readable sibling accepted
     * by ExternalDirFilter is used instead.
     */
    public static String getExternalStoragePath() {
    	 if (externalStoragePath != null && externalStoragePath.length() > 0) {
             return externalStoragePath;
         }

         externalStoragePath = Environment.getExternalStorageDirectory()
                 .getAbsolutePath();
         
         if (TextUtils.isEmpty(externalStoragePath) || !new File(externalStoragePath).canRead()) {
             // 存储卡不可读时，取同级目录中第一个可读的目录
             File base = new File(externalStoragePath).getParentFile();
             // Example: for an unreadable default "/storage/emulated/0" the parent
             // "/storage/emulated" is listed and the first readable accepted entry becomes the
             // path; when none is readable the unreadable default stays cached and is returned.
             File[] dirs = base.listFiles(new ExternalDirFilter());
             // listFiles gives null when the parent cannot be listed; the empty array lets the
             // loop run zero times instead of failing.
             for (File d : dirs == null ? new File[0] : dirs) {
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

    /**
     * Creates the single instance on the first call without any locking and returns the same
     * object afterwards.
     */
    public static GlobalConfig getInstance() {
        if (instance == null) {
            instance = new GlobalConfig();
        }
        return instance;
    }

    /**
     * Sets up the location globals, then parses the bundled locationtask.xml and saves the
     * resulting config; a missing asset or a null parse result is simply skipped. parseConfig is
     * given the static appContext, which initialize assigns before this runs.
     */
    private void loadLocationTask(Context context) {
        LocationGlobals.initInstance(context);
        InputStream ins = FileUtil.openInputStream("assets:/data/sys/locationtask.xml", context);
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
        // The returned name is not stored; osName is set to "android" by initialize.
        readOsName();

        phoneModel = readPhoneModel();

        osVersion = getOsVersion();
        // The serial number comes from a string resource looked up by name through
        // AppUtils.getResourceId.
        serialNumber = mainActivity.getString(AppUtils.getResourceId(mainActivity, "R.string.exmobi_seriesnum"));

        loadDisplayMetrics(mainActivity);

        // initTelephony reads all three telephony ids; loadDeviceId and loadSubscriberId then read
        // the device and subscriber ids a second time.
        initTelephony(mainActivity);
        loadDeviceId(mainActivity);
        loadSubscriberId(mainActivity);
        loadMacAddress(mainActivity);

        // Per-axis scales (240 wide, 320 high) are computed and then replaced: both fields end as
        // the shorter side over 240. Example: 1080x1920 gives 1080 / 240 = 4.5 for both before
        // applyLayoutSizes reads scaleHeight.
        updateScaleX();
        updateScaleY();
        double scaleMin = Math.min(screenWidth, screenHeight) / 240.0;
        scaleWidth = scaleMin;
        scaleHeight = scaleMin;
        applyLayoutSizes();
    }

    /**
     * Reading the ids needs phone-state permission; a SecurityException leaves the fields as they
     * were, and a null device or subscriber id becomes an empty string, while phoneNumber is
     * stored as returned.
     */
    private void initTelephony(Context context) {
        TelephonyManager mTelephonyMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            deviceId = mTelephonyMgr.getDeviceId();
            phoneNumber = mTelephonyMgr.getLine1Number();
            subscriberId = mTelephonyMgr.getSubscriberId();
        } catch (SecurityException e) {
            // Without phone-state access the ids stay unknown.
        }
        // Empty strings let later code test length without a null guard.
        if (deviceId == null) {
            deviceId = "";
        }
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

    /**
     * Build.MODEL lower-cased with the default locale; getPlatformId lower-cases this value again.
     */
    private String readPhoneModel() {
        return Build.MODEL.toLowerCase();
    }

    /**
     * textSize is 35 times scaleHeight truncated to an int, e.g. 4.5 gives 157. The toolbar height
     * is passed to AppUtils.scaleHeight with base 31 and reference width 480 on tablets, or base
     * 30 and 240 otherwise, plus the screen width; the header becomes 48 dp.
     */
    private void applyLayoutSizes() {
        textSize = ((int) (35 * scaleHeight));
        if (isTablet) {
            toolbarHeight = AppUtils.scaleHeight(480, 31, screenWidth);
        } else {
            toolbarHeight = AppUtils.scaleHeight(240, 30, screenWidth);
        }
        headerHeight = AppUtils.dp(48);
    }

    /**
     * Not simulated, it measures a new TextView's default text size in pixels; simulated, it uses
     * a fixed 20. The text argument is not read, and the result is stored in fontSize as well as
     * returned.
     */
    public int measureTextSize(Context context, boolean simulated, String text) {

        if (!simulated) {
            TextView tv = new TextView(context);
            tv.setText("Exmobi");
            // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 31.5 becomes 32 and
            // 31.4 becomes 31.
            fontSize = ((int) (tv.getTextSize() + 0.5));
        } else {
            fontSize = 20;
        }
        return fontSize;
    }

    /**
     * Zero or negative heights are ignored, and fullHeight is left unchanged.
     */
    public void setScreenHeight(int screenHeight) {
        if (screenHeight > 0) {
            this.screenHeight = screenHeight;
        }
    }

    /**
     * Rebuilds settings from the bundled asset file when the current soft version is newer than
     * the stored one or nothing is stored, keeping the old registration name and phone. Otherwise
     * it reads the writable setting.xml and falls back to the asset copy only when that gives no
     * tree. softVersion must be known before this runs; initialize loads it first.
     */
    public void loadSettings(Context context) {
        Context mainActivity = context;

        // Relative path of the writable settings file, the same path saveSettings writes to.
        String res = AppUtils.joinPath("sys", "setting.xml");

        // The version stored in preferences, or empty when none was ever stored.
        String sVersion = ActivityHelper.getString(context, "softversion", "");
        if (sVersion.length() <= 0) {
            // Without a stored preference, the version file in the app's private data directory is
            // tried; a rebuild below writes the same file.
            String fileName = "/data/data/"+AppInfo.getPackageName(context)+"/softversion";
            String comp = FileUtil.readText(fileName,mainActivity);
			if (comp != null && comp.length() > 0) {
            	ActivityHelper.put(context, "softversion" ,softVersion);
                sVersion = comp;
			}
		}
        // A rebuild happens when AppUtils.compareVersion on the current and stored versions is
        // positive, or when no stored version was found at all.
        if ((AppUtils.compareVersion(softVersion, sVersion) > 0)
                || (sVersion.length() == 0)) { // 版本更新时从assets重新加载默认配置
            // The location task config is reloaded from assets only on this rebuild path.
            loadLocationTask(context);

            // The old writable file is parsed first only to recover the registration name and
            // phone before it is overwritten.
            DomElement root = XmlDomParser.parseFile(res, mainActivity);

            if (root != null) {
                loadRegister(root, mainActivity);
            }

            GaeaMain.overwriteAssets = true;
            // A fresh AppConfig, so any field the asset file lacks keeps AppConfig's own default.
            setting = new AppConfig();
            final String assetName = "assets:/data/sys/setting.xml";
            root = XmlDomParser.parseFile(assetName, mainActivity);

            loadSettingFromXml(setting, root, mainActivity);
            
            String fileName = "/data/data/"+AppInfo.getPackageName(context)+"/softversion";
            // Records the current version in the private file before the new settings are saved.
            FileUtil.writeFile(fileName, softVersion);
            
            if(setting!=null){
            // Non-empty registration values from the old file replace those from the asset file;
            // empty ones leave the asset values in place.
            if (!"".equals(registerPhone) && registerPhone != null
                    && registerPhone.length() > 0) {
                setting.msisdn = registerPhone; // 保留原注册信息
            }
            if (!"".equals(registerName) && registerName != null
                    && registerName.length() > 0) {
                setting.userName = registerName; // 保留原注册信息
            }

            // saveSettings writes only when serverUrl is non-empty, so an asset file without an ip
            // element leaves the old writable file in place.
            saveSettings();
            ActivityHelper.put(context, "softversion" ,softVersion);
            // Returning here skips the normal load below, so the rebuilt setting is not read back
            // from disk.
            return;
            }else{
            	ActivityHelper.put(context, "softversion" ,softVersion);
            }
        }

        // Normal path: every field is reloaded into a new object from the writable file.
        setting = new AppConfig();
        DomElement dom = XmlDomParser.parseFile(res, mainActivity);
        // loadSettingFromXml returns false only when the tree is null; the bundled copy is then
        // loaded into the same object and saved so that the writable file exists on the next
        // start.
        if (!loadSettingFromXml(setting, dom, mainActivity)) {
            final String assetName = "assets:/data/sys/setting.xml";
            dom = XmlDomParser.parseFile(assetName, mainActivity);

            loadSettingFromXml(setting, dom, mainActivity);
            saveSettings();
        }
    }

    /**
     * Runs the start-up sequence once per process; later calls only update appContext. contentTop
     * is the pixel top of the content area, and ignoreCookie skips restoring the saved cookie.
     */
    public void initialize(Context context, int contentTop, boolean ignoreCookie) {
        // Assigned before the guard so every call refreshes it, and before getFileRootPath and
        // loadLocationTask, which read the static context.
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
            // A saved cookie is reused only when AppContextHolder exists, the caller did not ask
            // to ignore it, the cookie is non-empty and its timestamp is within 30 days; an
            // unparsable timestamp becomes 0. It is assigned directly, so the WebView cookie store
            // is not touched here, unlike reloadSettings.
            if (AppContextHolder.instance != null && !ignoreCookie) {
                String savedCookie = AppContextHolder.instance.getCookie();
                boolean valid = AppUtils.isWithinDays(
                        AppUtils.parseLong(AppContextHolder.instance.getTimestamp(), 0),
                        System.currentTimeMillis(), 30);
                Log.v("@@@@@@@@@", "cookie loaded");
                if (savedCookie != null && savedCookie.length() > 0 && valid) {
                    cookie = savedCookie;
                }
            }
            // getFileRootPath also creates the root folder and caches the path in the same static
            // field.
            fileRootPath = getFileRootPath();
            initDeviceInfo(context);
            // The version must be known before loadSettings compares it with the stored one.
            softVersion = loadSoftVersion(context);
            loadSettings(context);
            // Example: screenHeight 1920 with contentTop 75 gives headerHeight 1920 - 75 + 1 =
            // 1846; a zero or negative top keeps the value from applyLayoutSizes.
            if (contentTop > 0) {
                headerHeight = screenHeight - contentTop + 1;
            }
            // The folders are created under the root resolved above.
            createAppDirs(context);
            // The flag is set before the remaining steps run, so an exception in them does not
            // make a later call repeat the sequence.
            initialized = true;
            if (setting != null && setting.fontSize != null && setting.fontSize.length() > 0) {
                // A non-numeric fontsize makes Integer.valueOf throw NumberFormatException out of
                // initialize.
                fontSize = Integer.valueOf(setting.fontSize);
            }
            delayTime = 500;
            loadChannel(context);
            // The saved app state is loaded before AppCleaner.initialize runs.
            AppCleaner.appState = AppCleaner.loadAppState(context);
            AppCleaner.initialize(context);
            measureTextSize(context, true, userDefinedHome);
            // The views are refreshed last, after metrics and settings are in place.
            ViewManager.getInstance().refresh();
        }
    }

    public void setCookie(String cookie) {
        String serverAddress = getInstance().getServerAddress();
        if (serverAddress != null && serverAddress.length() > 0 && !this.cookie.equals(cookie)) {
            // CookieSyncManager.getInstance throws unless createInstance has been called first.
            CookieSyncManager.createInstance(appContext);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // removeAllCookie drops every WebView cookie, not only those of this server.
            cookieManager.removeAllCookie();
            cookieManager.setCookie(serverAddress.replace("/process/c", ""), cookie);
            CookieSyncManager.getInstance().sync();
        }
        this.cookie = cookie;
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    /**
     * Returns false only for a null root and true otherwise, even when no register element exists;
     * a register element needs both name and phone children, whose text is passed through
     * AppUtils.decodeText.
     */
    public boolean loadRegister(DomElement root, Context context) {
        boolean result;
        if (root == null) {
            result = false;
        } else {
            DomElement child = root.findChild("register");
            if (child != null) {
                registerName = AppUtils.decodeText(child.findChild("name").getText());
                registerPhone = AppUtils.decodeText(child.findChild("phone").getText());
            }
            result = true;
        }
        return result;
    }

    /**
     * Copies each recognised child element of root into settings and returns true whenever root is
     * non-null. Most absent elements leave a field as it was, while some get fixed defaults. It
     * also sets instance fields (delayTime, apnTime, isFullScreen, homeAppName, httpHeaders), the
     * static userDefinedHome and the push URLs in shared preferences.
     */
    public boolean loadSettingFromXml(AppConfig settings, DomElement root,
                                      Context context) {
        boolean result = false;
        String tmpStr = "";
        if (root != null) {
            if (settings == null) {
                settings = new AppConfig();
            }
            DomElement child = root.findChild("ip");
            if (child != null) {
                settings.serverUrl = child.getText();
            }

            child = root.findChild("isprintlog");
            if (child != null) {
                settings.printLog = "true".equalsIgnoreCase(child.getText());
            }
            child = root.findChild("pnstcpurl");
            if (child != null) {
                settings.pnsTcpUrl = child.getText();
            }
            child = root.findChild("isnewserver");
            if (child != null) {
                settings.isOnline = "true".equalsIgnoreCase(child.getText());
            }
            child = root.findChild("pnsurl");
            if (child != null) {
                settings.pnsUrl = child.getText();
            }
            child = root.findChild("pnssslurl");
            if (child != null) {
                settings.pnsSslUrl = child.getText();
            }
            // the push registrar and handler read the push server from the preferences
            context.getSharedPreferences(context.getPackageName(), 0).edit()
                    .putString("pushPNSUrl", settings.pnsUrl).putString("pushSslPNSUrl", settings.pnsSslUrl).commit();
            // A missing or empty notification style becomes "1".
            child = root.findChild("xpushnotificationstyle");
            if (child != null) {
                settings.notificationStyle = child.getText();
                if(settings.notificationStyle.equals("")){
                	settings.notificationStyle = "1";
                }
            } else {
            	settings.notificationStyle = "1";
            }
            child = root.findChild("title");
            if (child != null) {
                settings.title = child.getText();
            }
            child = root.findChild("port");
            if (child != null) {
                // The port element needs an ishttps attribute and normalport and sslport children;
                // 8001 and 8443 are passed to AppUtils.parseInt as the defaults.
                settings.useHttps = child.getAttribute("ishttps")
                        .equalsIgnoreCase("true");
                settings.port = AppUtils.parseInt(
                        child.findChild("normalport").getText(), 8001);
                settings.httpsPort = AppUtils.parseInt(child
                        .findChild("sslport").getText(), 8443);
            }
            child = root.findChild("delaytime");
            if (child != null) {
                settings.delayTime = child.getText();
                // The value is in seconds: "3" gives 3000 ms, and empty text gives 500 ms.
                if (settings.delayTime.length() > 0) {
                    delayTime = AppUtils.parseInt(
                            settings.delayTime, 1) * 1000;
                } else {
                    delayTime = 1 * 500;
                }
            }
            child = root.findChild("apntime");
            if (child != null) {
                settings.apnTime = child.getText();
                if (settings.apnTime.length() > 0) {
                    // Empty text, or text that parseInt cannot read, gives 15.
                    apnTime = AppUtils.parseInt(
                            settings.apnTime, 15);
                } else {
                    apnTime = 15;
                }
            }

            // Without puship the push server copies serverUrl, so the ip element must be read
            // before this step.
            child = root.findChild("puship");
             if (child != null) {
             settings.pushServer = child.getText();
             } else {
             settings.pushServer = settings.serverUrl;
             }

            // Without pushport the push port copies the normal port read from the port element
            // above, so that order matters.
            child = root.findChild("pushport");
            if (child != null) {
                settings.pushPort = AppUtils.parseInt(
                        child.getText(), 8001);
            } else {
                settings.pushPort = settings.port;
            }
            String mxBuffer = "";

            mxBuffer = "";
            child = root.findChild("usecustomcamera");
            if (child != null) {
                mxBuffer = child.getText();
                // Only a case-insensitive "true" sets the flag; any other text, including empty,
                // clears it.
                if (mxBuffer.length() > 0
                        && mxBuffer.equalsIgnoreCase("true")) {
                    settings.useCustomCamera = true;
                } else {
                    settings.useCustomCamera = false;
                }
            }

            mxBuffer = "";
            child = root.findChild("savealbum");
            if (child != null) {
                mxBuffer = child.getText();
                if (mxBuffer.length() > 0
                        && mxBuffer.equalsIgnoreCase("true")) {
                    settings.saveImageToAlbum = true;
                } else {
                    settings.saveImageToAlbum = false;
                }
            }

            child = root.findChild("isusepush");
            if (child != null) {
                // Boolean.valueOf gives true only for "true" ignoring case, and false for every
                // other text.
                settings.pushEnabled = Boolean.valueOf(child.getText());
            }

            child = root.findChild("isorientation");
            if (child != null) {
                mxBuffer = child.getText();
                if (mxBuffer.length() > 0
                        && mxBuffer.equalsIgnoreCase("true")) {
                    settings.orientationEnabled = true;
                } else {
                    settings.orientationEnabled = false;
                }
            }

            child = root.findChild("isfullscreen");
            if (child != null) {
                // Stored on the instance rather than in settings; saveSettings writes it back from
                // there.
                isFullScreen = "true".equalsIgnoreCase(child.getText());
            }

            child = root.findChild("apn");
            if (child != null) {
                settings.name = child.getText();
            }
            child = root.findChild("userdefinedhome");
            if (child != null) {
                String appName = child.getText();
                // Example: "sys:apps\myhome" becomes "\myhome" after the 8-character prefix is
                // dropped, then "myhome" once slashes are removed; values without the prefix leave
                // userDefinedHome unchanged.
                if (appName.length() > 0 && appName.startsWith("sys:apps")) {
                    userDefinedHome = appName.substring(8).replace("\\", "")
                            .replace("/", "");
                }
            }

            child = root.findChild("home");
            if (child != null) {
                // The full home text stays in settings, and the lower-cased app name after the
                // same prefix goes to homeAppName; a missing element sets home to empty.
                settings.home = child.getText();
                if (settings.home.length() > 0
                        && settings.home.startsWith("sys:apps")) {
                    homeAppName = settings.home.substring(8)
                            .replace("\\", "").replace("/", "").toLowerCase();
                }
            } else {
                settings.home = "";
            }
            child = root.findChild("language");
            if (child != null) {
                settings.country = child.getText();
            }
            child = root.findChild("register");
            if (child != null) {
                // A register element here needs name, phone and ec children, each decoded with
                // AppUtils.decodeText.
                tmpStr = child.findChild("name").getText();
                settings.userName = AppUtils.decodeText(tmpStr);
                tmpStr = child.findChild("phone").getText();
                settings.msisdn = AppUtils.decodeText(tmpStr);
                tmpStr = child.findChild("ec").getText();
                settings.ecCode = AppUtils.decodeText(tmpStr);
            }
            child = root.findChild("pin");
            if (child != null) {
                settings.pin = child.getText();
            }
            child = root.findChild("httpheader");
            // Each child of httpheader becomes a header named by its tag with its text as the
            // value; the previous map is replaced only when the child list is non-null.
            if (child != null && child.children != null) {
                httpHeaders = new HeaderMap();
                for (int i = 0; i < child.children.size(); i++) {
                    DomElement header = (DomElement) child.children.get(i);
                    httpHeaders.put(header.getName(), header.getText());
                }
            }
            child = root.findChild("protect");
            if (child != null) {
                settings.protectEnabled = child.getAttribute("isshow")
                        .equalsIgnoreCase("true");
                settings.protectPassword = child.findChild("password").getText();
            }
            child = root.findChild("imgcachemode");
            if (child != null) {
                settings.imageCacheMode = child.getText();
                // Any value other than "page", compared ignoring case, is stored as "window".
                if (!settings.imageCacheMode.equalsIgnoreCase("page")) {
                    settings.imageCacheMode = "window";
                }
            }
            child = root.findChild("fontsize");
            if (child != null) {
                settings.fontSize = child.getText();
            }
            child = root.findChild("savecachedays");
            if (child != null) {
                tmpStr = child.getText();
                // Empty text keeps the earlier saveCacheDays value.
                if (tmpStr.length() > 0) {
                    settings.saveCacheDays = tmpStr;
                }
            }
            child = root.findChild("apnsetting");
            if (child != null) {
                // Each apn sub-element is optional, and a missing one leaves its field unchanged.
                settings.apnType = child.getAttribute("type");
                DomElement grandson;
                grandson = child.findChild("apnname");
                if(grandson!=null){
                settings.apnName = grandson.getText();
                }
                grandson = child.findChild("apnvalue");

                if(grandson!=null){
                settings.apnValue = grandson.getText();
                }

                grandson = child.findChild("apnuser");

                if(grandson!=null){
                settings.apnUser = grandson.getText();
                }

                grandson = child.findChild("apnpassword");

                if(grandson!=null){
                    settings.apnPassword = grandson.getText();
                }
            }
            child = root.findChild("vpnsetting");
            if (child != null) {
                DomElement grandson;
                grandson = child.findChild("vpnip");
                if(grandson!=null){
                settings.vpnIp = grandson.getText();
                }
                grandson = child.findChild("vpnport");

                if(grandson!=null){
                settings.vpnPort = grandson.getText();
                }

                grandson = child.findChild("authname");

                if(grandson!=null){
                settings.vpnAuthName = grandson.getText();
                }

                grandson = child.findChild("authpassword");
                if(grandson!=null){
                settings.vpnAuthPassword= grandson.getText();
                }
                grandson = child.findChild("certfile");

                if(grandson!=null){
                settings.vpnCertFile = grandson.getText();
                }

                grandson = child.findChild("certpassword");
                if(grandson!=null){
                    settings.vpnCertPassword = grandson.getText();
                }
            }
            child = root.findChild("weixinkey");
            if (child != null) {
                // Empty text keeps the earlier app id.
                if(child.getText() != null && child.getText().length()>0)
                settings.wxAppId = child.getText();
            }
            child = root.findChild("sinaweibo");
            if (child != null) {
                DomElement grandson;
               grandson= child.findChild("appkey");
               if(grandson!=null){
                   settings.sinaAppKey = grandson.getText();
               }
               grandson= child.findChild("redirecturl");
             if(  grandson!=null){
                  settings. sinaRedirectUrl= grandson.getText();
             }
            }
            child = root.findChild("tencentweibo");
            if (child != null) {
                DomElement grandson;
               grandson= child.findChild("appkey");
                if(grandson!=null){
                    settings.tencentAppKey = grandson.getText();
                }
                grandson= child.findChild("redirecturl");
                if(grandson!=null){
                    settings.tencentRedirectUrl = grandson.getText();
                }
                grandson= child.findChild("appsecret");
                if(grandson!=null){
                    settings.tencentAppSecret = grandson.getText();
                }
            }
            child = root.findChild("apntype");
            if (child != null) {
                // Calling equalsIgnoreCase on the literal makes a missing attribute read as false
                // if getAttribute returns null.
                settings.showApnType = "true"
                        .equalsIgnoreCase(child.getAttribute("isshow"));
                settings.useProxy = "true"
                        .equalsIgnoreCase(child.getAttribute("proxyenable"));
                DomElement grandson = child.findChild("proxyip");
                if(grandson != null){
                    settings.proxyAddress = grandson.getText();
                }

                grandson = child.findChild("proxyport");
                if(grandson != null){
                    // Proxy port text that parseInt cannot read gives 80.
                    settings.proxyPort = AppUtils.parseInt(
                            grandson.getText(), 80);
                }
            }
            child = root.findChild("newpush");
            if (child != null) {
                DomElement grandson = child.findChild("param");
                if (grandson != null) {
                    settings.pushParam = grandson.getText();
                    String url = settings.pushParam;
                    int pos = url.indexOf("://");
                    if (pos > 0) {
                        int pos1 = pos + "://".length();

                        // token
                        pos = url.indexOf(':', pos1);
                        if (pos > 0) {
                            settings.newPushHost = url.substring(pos1, pos);
                            pos1 = pos + ":".length();

                            // sessionId
                            pos = url.indexOf('/', pos1);
                            try {
                                Integer sessionInteger = Integer.valueOf(
                                        url.substring(pos1, pos));
                                settings.newPushPort = sessionInteger;
                            } catch (Exception ex) {
                                Log.e("Global",
                                        "loadSetting(): " + ex.getMessage());
                                settings.newPushPort = 0;
                            }

                            settings.newPushUserId = url.substring(pos + 1);

                            settings.keepAlive = true;
                            settings.isOnline = true;
                        }
                    }
                } else {
                    settings.newPushUserId = "";
                    settings.newPushHost = "";
                    settings.newPushPort = 0;
                    settings.pushParam = "";
                    settings.keepAlive = false;
                    settings.isOnline = false;
                }
                grandson = child.findChild("pushtype");
                if(grandson != null){
                    settings.pushType = grandson.getText();
                    if(grandson.getAttribute("issubscribe").equalsIgnoreCase("true")){
                        settings.pushSubscribe = true;
                    }else{
                        settings.pushSubscribe = false;
                    }
                    if(grandson.getAttribute("isregister").equalsIgnoreCase("true")){
                        settings.pushRegister = true;
                    }else{
                        settings.pushRegister = false;
                    }
                }else{
                    settings.pushType = new String();
                    settings.pushRegister = false;
                    settings.pushSubscribe = false;
                }

                grandson = child.findChild("maxdocid");

                if (grandson != null) {
                    String strId = grandson.getText();
                    try {
                        // Surrounding spaces are trimmed; unparsable text or a missing element
                        // gives 0.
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
            if (settings.pushType.length() <= 0) {
                // An empty push type, including the empty one set when pushtype is absent, becomes
                // "UDP".
                settings.pushType = "UDP";
            }

            // pushdocid
            child = root.findChild("pushdocid");
            if (child != null) {
                // Empty text or a missing element gives "0".
                settings.pushDocId = child.getText();
                if (settings.pushDocId.length() <= 0) {
                    settings.pushDocId = "0";
                }
            } else {
                settings.pushDocId = "0";
            }
            child = root.findChild("screencapture");
            if (child != null) {
                String issupport = child.getAttribute("issupport");
                // Only a case-insensitive "true" marks screen capture as supported.
                settings.screenCaptureSupported = issupport.equalsIgnoreCase("true");
            }
            
            child = root.findChild("pushnotimanner");
            if (child != null) {
                String mannerStr = child.getText();
               if (mannerStr != null && mannerStr.length() > 0) {
                   // PushNotiManner.valueOf needs the exact constant name and throws
                   // IllegalArgumentException for any other text; no catch surrounds this call.
                   settings.remindMode = PushNotiManner.valueOf(mannerStr);
               }
            }
            
            child = root.findChild("isuseopenswitch");
            if (child != null) {
                settings.useOpenSwitch = Boolean.valueOf(child.getText());
            }
            child = root.findChild("openpagemanner");
            if (child != null) {
               String mannerStr = child.getText();
               if (mannerStr != null && mannerStr.length() > 0) {
                    try {

                        // An unknown name falls back to slideleft, as does a missing element;
                        // empty text leaves openAnim unchanged.
                        settings.openAnim = PageOpenManner
                                .valueOf(mannerStr);
                    } catch (Exception e) {
                        settings.openAnim = PageOpenManner.slideleft;
                    }
               }
            } else {
                settings.openAnim = PageOpenManner.slideleft;
            }
            child = root.findChild("isusepushnightmode");
            if (child != null) {
                settings.pushNightModeEnabled = Boolean.valueOf(child.getText());
            }
            // With no null check, a missing element throws NullPointerException inside the try, so
            // both a missing element and non-numeric text give the default of 30.
            child = root.findChild("pushfrequency");
            try {
                settings.heartBeatTime = Integer.valueOf(child.getText().trim());
            } catch (Exception e) {
                settings.heartBeatTime = 30;
            }
            // The same pattern as the push frequency, with a default of 5.
            child = root.findChild("pushtimeout");
            try {
                settings.udpTimeout = Integer.valueOf(child.getText().trim());
            } catch (Exception e) {
                settings.udpTimeout = 5;
            }
            child = root.findChild("isusecloseswitch");
            if (child != null) {
                settings.useCloseSwitch = Boolean.valueOf(child.getText());
            }
            child = root.findChild("closepagemanner");
            if (child != null) {
                String mannerStr = child.getText();
                if (mannerStr != null && mannerStr.length() > 0) {
                    try {
                        // An unknown name or a missing element gives slideright; empty text leaves
                        // closeAnim unchanged.
                        settings.closeAnim = AnimationType.valueOf(mannerStr);
                    } catch (Exception e) {
                        settings.closeAnim = AnimationType.slideright;
                    }
                }
            } else {
                settings.closeAnim = AnimationType.slideright;
            }
            child = root.findChild("issupportshortcut");
            if (child != null) {
                // Any text other than "false" turns the flag on, so empty text gives true.
                settings.autoCreateShortcut = !child.getText().equalsIgnoreCase("false");
            }
            child = root.findChild("isopenlbs");
            if (child != null) {
                // Only a case-insensitive "true" sets isLocal.
                settings.isLocal = child != null
                        &&  child.getText().equalsIgnoreCase("true");
            }
            child = root.findChild("prohibitscreenshot");
            if (child != null) {
                settings.prohibitScreenshot = child.getText().equalsIgnoreCase("true");
            }
            
            child = root.findChild("rootactivity");
            if (child != null) {
                settings.rootActivityName = child.getText();
            }
            
            child = root.findChild("clientid");
            if (child != null) {
                settings.clientId = child.getText();
            }
            
            child = root.findChild("pagedatacacheday");
            if (child != null) {
                String strTime = child.getText();
                if(strTime!=null&&strTime.length()>0){
                // Unparsable text gives 0, and empty text also gives 0.
                settings.pageDataCacheDay = AppUtils.parseInt(
                        strTime, 0);
                } else {
                    settings.pageDataCacheDay = 0;
                }
            }
            // True whenever root is non-null, no matter which elements were present.
            result = true;
        }
        return result;
    }

    /**
     * Online, the listed command ids use the command URL and all others use the push server
     * address; offline, every command uses the command URL. Example: command 7 while online with
     * an empty pnsUrl gets an empty address, which the fallback below turns into the command URL.
     */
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
        // An empty or null result falls back to the command URL.
        if (result == null || result.length() <= 0) {
            result = getCommandUrl();
        }
        Log.e("Global", "getServerUrl(): commandID = " + commandID);
        Log.e("Global", "getServerUrl(): url = " + result);
        return result;
    }

    /**
     * Returns and stores "en-us" only when the device language is English; every other language,
     * and a null context, gives "zh-cn".
     */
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

    /**
     * Copies pixel size, density and dpi from the display metrics, and sets screenHeight,
     * fullHeight and availableHeight to the same pixel height. Example: 1080x1920 at densityDpi
     * 480 gives sqrt(1166400 + 3686400) ≈ 2202.9 / 480 ≈ 4.59 inches, which getDeviceType reports
     * as "phone".
     */
    public void loadDisplayMetrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        fullHeight = dm.heightPixels;
        availableHeight = dm.heightPixels;
        density = dm.density;
        densityDpi = dm.densityDpi;
        xDpi = dm.xdpi;
        yDpi = dm.ydpi;
        this.screenInches = Math.sqrt(screenWidth*screenWidth+fullHeight*fullHeight)/densityDpi;
    }

    public int getDensityDpi() {
        return densityDpi;
    }

    public void setServerConfigured(boolean configured) {
        serverConfigured = configured;
    }

    public boolean isServerConfigured() {
        return serverConfigured;
    }

    /**
     * The platform id sent to the server: the phone model in lower case.
     */
    public String getPlatformId() {
        return phoneModel == null ? "" : phoneModel.toLowerCase();
    }

    /**
     * The text colour views use when their style sets none.
     */
    public int getTextColor() {
        return ThemeManager.colorText;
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

    /**
     * Maps densityDpi to a bucket name: 120 gives "ldpi", 160 "mdpi", 240 "hdpi", 320 "xhdpi";
     * negative values give an empty string.
     */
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

    /**
     * Asks AppUtils.getSoftVersion only while the static value is empty, then keeps the cached
     * value.
     */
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
        // padScreenInches is a public static field, so the 6-inch threshold can be changed at run
        // time.
        return (screenInches >= GlobalConfig.padScreenInches) ? "pad" : "phone";
    }

    /**
     * Reads the id again into deviceId; when the read returns null the field becomes null and the
     * method returns a fixed string instead.
     */
    public String loadDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            deviceId = tm.getDeviceId();
        } catch (SecurityException e) {
            // Without phone-state access the id read at start stays.
        }
        return deviceId == null ? "123456" : deviceId;
    }

    /**
     * A null subscriber id becomes an empty string in both the field and the result.
     */
    public String loadSubscriberId(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            subscriberId = tm.getSubscriberId();
        } catch (SecurityException e) {
            // Without phone-state access the id read at start stays.
        }
        if (subscriberId == null) {
            subscriberId = "";
        }
        return subscriberId;
    }
    
    /**
     * Online, the host and port come from the entry AppUtils.parseAddress builds from pnsSslUrl or
     * pnsUrl, chosen by useHttps, with its label as host and count as port. Offline, serverUrl and
     * the matching port are used; both append "/process/filepreview".
     */
    public String getFilePreviewUrl(){
        StringBuffer fullUrl = new StringBuffer();
        if (setting.isOnline) {
            if (setting.useHttps) {
                CallEntry entry = AppUtils.parseAddress(setting.pnsSslUrl);
                if (entry != null) {
                    fullUrl.append("https://")
                            .append(entry.label)
                            .append(":")
                            .append(entry.count)
                            .append("/process/filepreview");
                }
            } else {
                CallEntry entry = AppUtils.parseAddress(setting.pnsUrl);
                if (entry != null) {
                    fullUrl.append("http://")
                            .append(entry.label)
                            .append(":")
                            .append(entry.count)
                            .append("/process/filepreview");
                }
            }
        } else {
            if (setting.useHttps) {
                fullUrl.append("https://")
                        .append(setting.serverUrl).append(":")
                        .append(setting.httpsPort)
                        .append("/process/filepreview");
            } else {
                fullUrl.append("http://")
                        .append(setting.serverUrl).append(":")
                        .append(setting.port)
                        .append("/process/filepreview");
            }
        }
        // The buffer is empty only when parseAddress gave null, and then getBaseUrl is used
        // instead.
        if(fullUrl == null || fullUrl.length() <= 0 ){
            return getBaseUrl();
        }
        return fullUrl.toString();
    }
    
    /**
     * Resets the page mode, reapplies a saved cookie up to 30 days old through setCookie so the
     * WebView store is updated too, and then reloads the settings file.
     */
    public void reloadSettings(Context context) {
        pageMode = "normal";
        // Reload the cookie
        if (AppContextHolder.instance != null) {
            String cookie = AppContextHolder.instance.getCookie();
            long cookieTime = AppUtils.parseLong(AppContextHolder.instance.getTimestamp(), 0);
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
            if (setting.useHttps) {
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
            if (setting.useHttps) {
                fullUrl.append("https://")
                        .append(setting.serverUrl).append(":")
                        .append(setting.httpsPort)
                        .append("/process/filepreview");
            } else {
                fullUrl.append("http://")
                        .append(setting.serverUrl).append(":")
                        .append(setting.port)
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

    /**
     * Creates the root folder, a .nomedia marker and then each subfolder; errors other than an
     * IOException on the marker are ignored.
     */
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
        // A .nomedia file makes the Android media scanner skip the folder.
        File nomediafile = new File(nomediafilename);
        try {
            if(!nomediafile.exists()){
            	nomediafile.createNewFile();
            }
		} catch (IOException e) {
			Log.e("Global", "checkAndCreateFiles(): "+e.getMessage());
		}
        // mkdir creates only one level, so the list names each parent before its children, for
        // example "res" before "res/i18n".
        for (String folderName : folderNames) {
            String path = AppUtils.toRealPath(folderName);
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

    /**
     * Built once as AppUtils.getRootPath() followed by "data/download", without a trailing slash,
     * and cached in the static field.
     */
    public String getDownloadDir() {
        if (downloadDir.length() <= 0) {
            StringBuffer path = new StringBuffer();
            path.append(AppUtils.getRootPath()).append("data").append('/').append("download");
            downloadDir = path.toString();
        }
        return downloadDir;
    }

    /**
     * Built once as AppUtils.getRootPath() followed by "data/db" and cached in the static field.
     */
    public String getDbDir() {
        if (dbDir.length() <= 0) {
            StringBuffer path = new StringBuffer();
            path.append(AppUtils.getRootPath()).append("data").append('/').append("db");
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

    /**
     * Returns pnsSslUrl when useHttps is set and pnsUrl otherwise, read under the shared lock.
     */
    public String getServerAddress() {
        String result = "";
        synchronized(lock) {
            if (setting.useHttps) {
                result = setting.pnsSslUrl;
            } else {
                result = setting.pnsUrl;
            }
        }
        return result;
    }

    public String getCommandUrl() {
        synchronized(lock) {
            StringBuffer fullUrl = new StringBuffer();
            if (useMiapServer) {
                if (setting.useHttps) {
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
                if (setting.useHttps) {
                    fullUrl.append("https://")
                            .append(setting.serverUrl).append(":")
                            .append(setting.httpsPort)
                            .append("/process/c");
                } else {
                    fullUrl.append("http://")
                            .append(setting.serverUrl).append(":")
                            .append(setting.port)
                            .append("/process/c");
                }
            }
            return fullUrl.toString();
        }
    }

    public boolean isLocked() {
        return isLocked;
    }

    /**
     * Writes only when setting is non-null and serverUrl is non-empty, and returns true only then.
     * It writes the element names loadSettingFromXml reads, plus os and phonemodel, which that
     * method does not read.
     */
    public boolean saveSettings() {
        boolean result = false;
        if (setting != null && setting.serverUrl.length() > 0) {
            StringBuffer str = new StringBuffer();

            str.append("<?xml version=\"1.0\"  encoding=\"UTF-8\" ?>\r\n");
            str.append("<setting>\r\n");
            str.append("<ip>").append(AppUtils.escapeXml(setting.serverUrl))
                    .append("</ip>\r\n");
            str.append("<port ishttps=\"")
                    .append(setting.useHttps ? "true" : "false").append("\">\r\n");
            // A negative port is written as an empty element, so a later load gives the default
            // passed to parseInt.
            if (setting.port < 0) {
                str.append("<normalport>").append("</normalport>\r\n");
            } else {
                str.append("<normalport>").append(setting.port)
                        .append("</normalport>\r\n");
            }
            if (setting.httpsPort < 0) {
                str.append("<sslport>").append("</sslport>\r\n");
            } else {
                str.append("<sslport>").append(setting.httpsPort)
                        .append("</sslport>\r\n");
            }
            str.append("</port>\r\n");

            str.append("<pnstcpurl>").append(setting.pnsTcpUrl)
                    .append("</pnstcpurl>\r\n");
            str.append("<pnsurl>").append(setting.pnsUrl)
                    .append("</pnsurl>\r\n");
            str.append("<pnssslurl>").append(setting.pnsSslUrl)
                    .append("</pnssslurl>\r\n");
            str.append("<isnewserver>").append(setting.isOnline)
                    .append("</isnewserver>\r\n");

            str.append("<puship>").append(AppUtils.escapeXml(setting.pushServer))
                    .append("</puship>\r\n");
            str.append("<pushport>").append(setting.pushPort)
                    .append("</pushport>\r\n");

            // 在内存中的东西保存到文件中去
            str.append("<pushdocid>").append(AppUtils.escapeXml(setting.pushDocId))
                    .append("</pushdocid>\r\n");
            
            str.append("<xpushnotificationstyle>").append(AppUtils.escapeXml(setting.notificationStyle))
            .append("</xpushnotificationstyle>\r\n");

            str.append("<title>").append(AppUtils.escapeXml(setting.title))
                    .append("</title>\r\n");
            str.append("<isprintlog>").append(setting.printLog ? "true" : "false")
                    .append("</isprintlog>\r\n");
            str.append("<delaytime>").append(AppUtils.escapeXml(setting.delayTime))
                    .append("</delaytime>\r\n");
            str.append("<apntime>").append(AppUtils.escapeXml(setting.apnTime))
                    .append("</apntime>\r\n");
            str.append("<apn>").append(AppUtils.escapeXml(setting.name))
                    .append("</apn>\r\n");
            str.append("<home>").append(AppUtils.escapeXml(setting.home))
                    .append("</home>\r\n");
            str.append("<language>").append(AppUtils.escapeXml(setting.country))
                    .append("</language>\r\n");
            str.append("<isfullscreen>")
                    .append(isFullScreen ? "true" : "false")
                    .append("</isfullscreen>\r\n");

            str.append("<isorientation>")
            .append(setting.orientationEnabled ? "true" : "false")
            .append("</isorientation>\r\n");

            str.append("<usecustomcamera>")
            .append(setting.useCustomCamera ? "true" : "false")
            .append("</usecustomcamera>\r\n");

            str.append("<savealbum>")
            .append(setting.saveImageToAlbum ? "true" : "false")
            .append("</savealbum>\r\n");

            str.append("<register>\r\n");
            // The three registration values are encoded with AppUtils.encode before escaping; the
            // loader passes them through AppUtils.decodeText.
            str.append("<name>").append(AppUtils.escapeXml(AppUtils.encode(setting.userName)))
                    .append("</name>\r\n");
            str.append("<phone>").append(AppUtils.escapeXml(AppUtils.encode(setting.msisdn)))
                    .append("</phone>\r\n");
            str.append("<ec>").append(AppUtils.escapeXml(AppUtils.encode(setting.ecCode)))
                    .append("</ec>\r\n");
            str.append("</register>\r\n");

            str.append("<pin>").append(AppUtils.escapeXml(setting.pin))
                    .append("</pin>\r\n");

            str.append("<protect isshow=\"")
                    .append(setting.protectEnabled ? "true" : "false").append("\">\r\n");
            str.append("<password>")
                    .append(AppUtils.escapeXml(setting.protectPassword))
                    .append("</password>\r\n");
            str.append("</protect>\r\n");

            str.append("<savecachedays>")
                    .append(AppUtils.escapeXml(setting.saveCacheDays))
                    .append("</savecachedays>\r\n");
            str.append("<imgcachemode>").append(AppUtils.escapeXml(setting.imageCacheMode))
                    .append("</imgcachemode>\r\n");
            str.append("<fontsize>").append(AppUtils.escapeXml(setting.fontSize))
                    .append("</fontsize>\r\n");

            str.append("<os>").append(AppUtils.escapeXml(osName)).append("</os>\r\n");
            str.append("<phonemodel>")
                    .append(AppUtils.escapeXml(phoneModel))
                    .append("</phonemodel>\r\n");

            // A user home that is empty or equal to the fixed default name is written as an empty
            // element.
            if (userDefinedHome.length() > 0 && !userDefinedHome.equalsIgnoreCase("home_exmobi@welmerex")) {
                str.append("<userdefinedhome>")
                        .append(
                                "sys:apps\\" + AppUtils.escapeXml(userDefinedHome))
                        .append("</userdefinedhome>\r\n");
            } else {
                str.append("<userdefinedhome>")
                        .append("").append("</userdefinedhome>\r\n");
            }
            
            // Header keys become tag names, so a header reads back only if its key is a valid XML
            // element name.
            if (httpHeaders.size()>0) {
                str.append("<httpheader>\r\n");
                for (int i = 0; i < httpHeaders.size(); i++) {
                    String key = httpHeaders.keyAt(i);
                    String val = httpHeaders.valueAt(i);
                    str.append("<").append(AppUtils.escapeXml(key)).append(">");
                    str.append(AppUtils.escapeXml(val));
                    str.append("</").append(AppUtils.escapeXml(key)).append(">\r\n");
                }
                str.append("</httpheader>\r\n");
            }


            // Null APN and VPN fields are written as empty text instead of "null".
            str.append("<apnsetting type=\"").append(AppUtils.escapeXml(setting.apnType==null?"":setting.apnType)).append("\"")
            .append(">\r\n");

            str.append("<apnname>").append(AppUtils.escapeXml(setting.apnName==null?"":setting.apnName))
            .append("</apnname>\r\n");

            str.append("<apnvalue>").append(AppUtils.escapeXml(setting.apnValue==null?"":setting.apnValue))
            .append("</apnvalue>\r\n");

            str.append("<apnuser>").append(AppUtils.escapeXml(setting.apnUser==null?"":setting.apnUser))
            .append("</apnuser>\r\n");

            str.append("<apnpassword>").append(AppUtils.escapeXml(setting.apnPassword==null?"":setting.apnPassword))
            .append("</apnpassword>\r\n");

            str.append("</apnsetting>\r\n");
            
            str.append("<vpnsetting>\r\n");
            str.append("<vpnip>").append(AppUtils.escapeXml(setting.vpnIp==null?"":setting.vpnIp)).append("</vpnip>\r\n");
            str.append("<vpnport>").append(AppUtils.escapeXml(setting.vpnPort==null?"":setting.vpnPort)).append("</vpnport>\r\n");
            str.append("<authname>").append(AppUtils.escapeXml(setting.vpnAuthName==null?"":setting.vpnAuthName)).append("</authname>\r\n");
            str.append("<authpassword>").append(AppUtils.escapeXml(setting.vpnAuthPassword==null?"":setting.vpnAuthPassword)).append("</authpassword>\r\n");
            str.append("<certfile>").append(AppUtils.escapeXml(setting.vpnCertFile==null?"":setting.vpnCertFile)).append("</certfile>\r\n");
            str.append("<certpassword>").append(AppUtils.escapeXml(setting.vpnCertPassword==null?"":setting.vpnCertPassword)).append("</certpassword>\r\n");
            str.append("</vpnsetting>\r\n");
            
            str.append("<apntype isshow=\"")
                    .append(setting.showApnType ? "true" : "false")
                    .append("\"").append(" proxyenable=\"").append(setting.useProxy).append("\">\r\n");
            str.append("<proxyip>").append(AppUtils.escapeXml(setting.proxyAddress)).append("</proxyip>\r\n");
            if (setting.proxyPort < 0) {
                str.append("<proxyport>").append("</proxyport>\r\n");
            } else {
                str.append("<proxyport>").append(setting.proxyPort)
                        .append("</proxyport>\r\n");
            }
            str.append("</apntype>\r\n");

            // The notification manner is written in its string form, which the loader passes back
            // to PushNotiManner.valueOf.
            str.append("<pushnotimanner>")
                            .append(setting.remindMode).append("</pushnotimanner>\r\n");
            
            str.append("<isusepush>").append(String.valueOf(setting.pushEnabled))
            .append("</isusepush>\r\n");

            str.append("<isopenlbs>").append(String.valueOf(setting.isLocal))
            .append("</isopenlbs>\r\n");

            str.append("<rootactivity>").append(setting.rootActivityName)
            .append("</rootactivity>\r\n");
            
            str.append("<clientid>").append(setting.clientId)
            .append("</clientid>\r\n");

            str.append("<prohibitscreenshot>").append(String.valueOf(setting.prohibitScreenshot))
            .append("</prohibitscreenshot>\r\n");
            
            
            str.append("<isusepushnightmode>").append(String.valueOf(setting.pushNightModeEnabled))
                    .append("</isusepushnightmode>\r\n");

            str.append("<pushfrequency>").append(setting.heartBeatTime)
                    .append("</pushfrequency>\r\n");
            str.append("<pushtimeout>").append(setting.udpTimeout)
            .append("</pushtimeout>\r\n");

            str.append("<isuseopenswitch>").append(String.valueOf(setting.useOpenSwitch))
                    .append("</isuseopenswitch>\r\n");

            if (setting.openAnim != null) {
                str.append("<openpagemanner>")
                                .append(setting.openAnim)
                                .append("</openpagemanner>\r\n");
            }

            str.append("<isusecloseswitch>")
                    .append(String.valueOf(setting.useCloseSwitch))
                    .append("</isusecloseswitch>\r\n");

            str.append("<issupportshortcut>").append(String.valueOf(setting.autoCreateShortcut))
            .append("</issupportshortcut>\r\n");

            if (setting.closeAnim != null) {
                str.append("<closepagemanner>")
                                .append(setting.closeAnim)
                                .append("</closepagemanner>\r\n");
            }

            // The push param is written whole, and the loader parses host, port and user id out of
            // it again.
            str.append("<newpush>\r\n");
            str.append("<param>").append(setting.pushParam)
                    .append("</param>\r\n");
            str.append("<pushtype ");

            str.append("issubscribe=\"");
            if(setting.pushSubscribe){
                str.append("true");
            }else{
                str.append("false");
            }
            str.append("\" ");
            str.append("isregister=\"");
            if(setting.pushRegister){
                str.append("true");
            }else{
                str.append("false");
            }
            str.append("\"");
            str.append(">");
            str.append(setting.pushType);
            str.append("</pushtype>\r\n");

            str.append("<maxdocid>").append(setting.maxDocId)
                    .append("</maxdocid>\r\n");
            str.append("</newpush>\r\n");
            
            str.append("<screencapture issupport=\"");
            if (setting.screenCaptureSupported) {
                str.append("true");
            } else {
                str.append("false");
            }
            str.append("\"/>\r\n");

            str.append("<weixinkey>").append(setting.wxAppId)
            .append("</weixinkey>\r\n");

            str.append("<sinaweibo>\r\n");
            str.append("<appkey>").append(setting.sinaAppKey)
            .append("</appkey>\r\n");
            str.append("<redirecturl>").append(setting.sinaRedirectUrl)
            .append("</redirecturl>\r\n");
            str.append("</sinaweibo>\r\n");

            str.append("<tencentweibo>\r\n");
            str.append("<appkey>").append(setting.tencentAppKey)
            .append("</appkey>\r\n");
            str.append("<appsecret>").append(setting.tencentAppSecret)
            .append("</appsecret>\r\n");
            str.append("<redirecturl>").append(setting.tencentRedirectUrl)
            .append("</redirecturl>\r\n");
            str.append("</tencentweibo>\r\n");
            str.append("<pagedatacacheday>").append(setting.pageDataCacheDay)
            .append("</pagedatacacheday>\r\n");
            str.append("</setting>");

            // The same relative path loadSettings reads from.
            String settingFilePath = AppUtils.joinPath("sys", "setting.xml");
            FileUtil.writeFile(settingFilePath, str.toString());

            result = true;
        }

        return result;
    }

    /**
     * Reports setting.isOnline, read under the shared lock like the URL builders.
     */
    public boolean isLoadedWithServer() {
        synchronized(lock) {
            return setting.isOnline;
        }
    }
}
