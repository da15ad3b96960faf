/*
 * Boots the client runtime, keeps a registry of live activities, builds the view layers each page
 * is drawn on, routes redraw requests to the right canvas, and tears the runtime down again.
 * startup runs only while the initialized flag is false; it configures GlobalConfig, copies
 * packaged assets, starts the background location service and then calls init, which sets the
 * flag. exit clears that flag, so a later startup in the same process runs again. Each page gets a
 * primary ScreenView for its content and a back ScreenView stacked above it; showPageView and
 * hidePage toggle the back one, and dispatchActivityState picks which canvases to refresh. Static
 * fields such as appContext, activities and the two canvases are shared by every caller and by the
 * singleton instance.
 */
package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.amap.api.maps2d.MapView;
import com.welmerex.gaea.client.config.ActiveWindow;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.config.AppInfo;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.Offset;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.xml.DomElement;
import com.welmerex.gaea.client.xml.XmlDomParser;
import com.welmerex.gaea.client.image.AppCleaner;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.core.event.ActivityState;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.LifecycleEvent;
import com.welmerex.gaea.client.core.event.WebViewState;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.callback.PageStack2;
import com.welmerex.gaea.client.core.database.DataBaseManager;
import com.welmerex.gaea.client.appmgr.SrvManager;
import com.welmerex.gaea.client.common.AppRegistry;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.GMapActivity;
import com.welmerex.gaea.client.html.activity.GaodeMapActivity;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.html.activity.pad.DeskTopPadActivity;
import com.welmerex.gaea.client.html.view.ScreenView;
import com.welmerex.gaea.client.html.view.SystemImageCache;
import com.welmerex.gaea.client.html.view.ViewElement;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;
import com.welmerex.gaea.export.ExMobiRegisterInfo;
import com.welmerex.gaea.export.ExMobiSettingInfo;
import com.welmerex.mobiark.uaa.MobArkAgent;
import com.welmerex.xloc.broadcast.LocalService;
import com.welmerex.xloc.locate.Log2;
import com.welmerex.xloc.location.LocationGlobals;
import com.welmerex.xpush.core.AppContextHolder;
import com.welmerex.xpush.util.permission.PushPermissionChecker;
import com.sangfor.vpn.auth.SangforNbAuth;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GaeaMain
{
    public ScreenView primaryScreen;
    /**
     * Whether this is non-null is what makes selectCanvas and dispatchActivityState use
     * activeCanvas, and what lets hidePage set a page's back screen to GONE.
     */
    public ScreenView secondaryScreen;
    /**
     * Parent of the layouts built by createScreenView; overlayLayout receives those of
     * createAMapPageView and absoluteLayout those of createBaiduMapPageView, so each must be set
     * before its create method is called.
     */
    public FrameLayout mainLayout;
    public FrameLayout overlayLayout;
    public AbsoluteLayout absoluteLayout;
    public static SystemImageCache screenHolder;
    /**
     * Set by init, which registers its handlers; exit clears the handlers and nulls this
     * reference.
     */
    private static EventDispatcher pageManager = null;
    /**
     * Registered activities in the order they were added; getTopActivity treats the last one as
     * the top. addActivity creates the list on demand, but init replaces it with a new empty list,
     * so entries added before init are dropped.
     */
    private static ArrayList activities = null;
    /**
     * Set by startup and by closeMapAndReturn to the new top map or main activity; exit nulls it,
     * after which hideKeyboard does nothing.
     */
    public static Context appContext;
    private static GlobalConfig settings = null;
    public static Painter drawer;
    public static ActiveWindow currentComponent;
    public static ArrayList tempList = null;
    public static Offset state = new Offset();
    /**
     * Passed to GlobalConfig.initialize by init; startup has already initialized GlobalConfig once
     * with 0 before init runs.
     */
    public static int mode;
    /**
     * Guards both startup and init so their setup runs once; exit resets it to false.
     */
    public static boolean initialized = false;
    public static long lastTimestamp = -1L;
    /**
     * When true, installWrapper and installCameraAudio copy every asset even if the destination
     * file already exists.
     */
    public static boolean overwriteAssets = false;
    /**
     * Set through setMainCanvas; the fallback that selectCanvas returns and that
     * dispatchActivityState refreshes when a page has no primary screen.
     */
    private static GaeaCanvas defaultCanvas;
    /**
     * Returned by selectCanvas and refreshed by dispatchActivityState whenever secondaryScreen is
     * set; it is not checked for null there.
     */
    private static GaeaCanvas activeCanvas;
    private boolean paused;

    /**
     * Off-screen full-screen surface, its canvas and its painter, built together by
     * initBitmapCanvas.
     */
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private Painter bitmapDrawer;
    /**
     * Screens parked by addHiddenView; the next create call passes each one to removeView and then
     * empties the list.
     */
    ArrayList screenViews;
    
    /**
     * Starts as OnResume and changes only through setLifecycle.
     */
    private LifecycleEvent lifecycle;
    static GaeaMain instance;
    
    /**
     * Set by startup before any setup step and cleared by exit.
     */
    public static boolean running = false;

    public GaeaMain()
    {
        paused = false;
        lifecycle = LifecycleEvent.OnResume;
        mainLayout = null;
        overlayLayout = null;
        absoluteLayout = null;
        screenViews = new ArrayList();
    }

    /**
     * Reads the file through FileUtil.readText (callers also pass "assets:/" paths for packaged
     * files), parses it into a DOM and turns the root into an AppConfig through
     * SrvManager.parseAppInfo. Returns null when the text is null or empty or the parser yields no
     * root.
     */
    public static AppConfig loadXmlConfig(String filePath, Context context) {
        AppConfig appInfo = null;
        String xml = FileUtil.readText(filePath, context);
        if (xml != null && xml.length() > 0) {
            DomElement configRootElement = XmlDomParser
                    .parse(xml);
            if (configRootElement != null) {
                appInfo = SrvManager
                        .parseAppInfo(configRootElement);
                // Only the DOM is released; the AppConfig built from it is what the caller keeps.
                configRootElement.release();
            }

        }
        return appInfo;
    }
    
    /**
     * Ignores null. Duplicates are not checked, so registering the same activity twice stores two
     * entries, and removeActivity removes only the first.
     */
    public static void addActivity(Activity act)
    {
        if(act != null)
        {
            if(activities == null)
            {
                activities = new ArrayList(0);
            }
            
            activities.add(act);
        }
    }
    
    /**
     * One-time wiring of the shared singletons: it creates the GaeaMain instance if needed,
     * initializes GlobalConfig with mode, lets EventDispatcher register its handlers, and starts
     * empty activity and temp lists. Later calls do nothing until exit resets initialized.
     */
    public static void init( Context context )
    {
        if (!initialized)
        {
            if (instance == null)
            {
                instance = new GaeaMain();              
            }
            
            screenHolder = SystemImageCache.getInstance();
            
            pageManager = EventDispatcher.getInstance();
            settings = GlobalConfig.getInstance();
            settings.initialize(context, mode, false);
            
            pageManager.registerHandlers(context);
            
            activities = new ArrayList(0);
            
            tempList = new ArrayList(0);
            
            initialized = true;
        }
    }
    

    /**
     * Full client start-up, skipped entirely once initialized is true. The order is: context,
     * AppInfo, MobArkAgent, AppUtils.prepare, GlobalConfig, theme, init, asset copies, background
     * service, external settings, and finally the push permission check.
     */
    public static void startup(Context context , ExMobiSettingInfo setting , ExMobiRegisterInfo register){
        if(!initialized){
            running = true;
            setAppContext(context);
            AppInfo.init(context);
            MobArkAgent.uaaStart(context);
            
            AppUtils.prepare();
            
            // Initializes GlobalConfig with 0 before init repeats it with mode, so settings used
            // by the asset copies and the background service exist before init runs.
            GlobalConfig.getInstance().initialize(context, 0 , false);
            ThemeManager.getInstance();  //初始化全局主题
            
            GaeaMain.init(context);
            GaeaMain.installWrapper(context);
            GaeaMain.installCameraAudio(context);
     
            startBackgroundService(context);
            
            // 处理外部传入的配置参数
            com.welmerex.gaea.client.config2.AppConfig config = GlobalConfig
                    .getSetting();
            // A null setting leaves the stored server fields as they are. Otherwise port and SSL
            // port go through AppUtils.parseInt with 8001 and 8443 as the fallbacks handed to it.
            if (setting != null) {
                config.serverUrl = setting.ip;
                config.port = AppUtils.parseInt(
                        setting.port, 8001);
                config.httpsPort = AppUtils.parseInt(
                        setting.sslPort, 8443);
                config.useHttps = setting.isSsl;
                config.rootActivityName = setting.rootActivityName;
                config.clientId = setting.clientid;
            }
            // A null register leaves the stored user name, phone and ec code untouched.
            if (register != null) {
                config.userName = register.name;
                config.msisdn = register.phone;
                config.ecCode = register.ec;
            }
            // Persists the settings even when both arguments were null, so values loaded by
            // GlobalConfig are written back unchanged.
            GlobalConfig.getInstance().saveSettings();
            PushPermissionChecker ppc = new PushPermissionChecker();
            ppc.check();
        }
    }
    

    /**
     * Builds the shared Painter at the current GlobalConfig screen size on the given canvas. It
     * takes the static appContext rather than the context argument, so setAppContext must have run
     * first.
     */
    public static void initDrawer( Canvas canvas, Context context )
    {
        drawer = new Painter(GaeaMain.appContext, GlobalConfig.getInstance()
                .getScreenWidth(), GlobalConfig.getInstance().getScreenHeight(), canvas);
    }
    
    public static void setMainCanvas( GaeaCanvas canvas )
    {
        GaeaMain.defaultCanvas = canvas;
    }

    /**
     * Deletes the folder through FileUtil; failure is only logged, so exit carries on regardless.
     */
    private static void deleteTempFile2(String pFolderPath) {
        if (!FileUtil.deleteFile(
                pFolderPath)) {
            Log.e("GaeaMain", "deleteTempFile(): Can NOT delete folder = "
                    + pFolderPath);
        }
    }

    /**
     * Copies an asset path recursively to the file system. AssetManager.list returns an empty
     * array for a plain file, so an empty or failed listing is handled as a single file; otherwise
     * the destination directory is made and each child is copied. For example "preload/mail"
     * listing [config.xml, img] copies config.xml to destDir/config.xml and recurses into img. The
     * result is true only if every copy succeeded.
     */
    public static boolean copyAllDirectory2(Context p_app,
            String sourceDir, String destDir) {
        // 列出assets所有文件
        String[] files = null;
        try {
            files = p_app.getAssets().list(sourceDir);
        } catch (Exception pE) {
            Log.e("GaeaMain",
                    "copyAllDirectory() " + pE.getMessage());
            files = null;
        }
        if (files == null || files.length == 0) {
            // 单一文件直接复制
            try {
                File destFile = new File(destDir);
                // A missing destination is created through FileUtil.createFile before any stream
                // is opened.
                if (!destFile.exists()) {
                    destFile = FileUtil.createFile(destDir);
                }
                // An existing directory at the destination, such as one left by an empty asset
                // folder, counts as success without copying.
                if (destFile.isDirectory()) {
                    return true;
                }
                InputStream is = null;
                try {
                    is = p_app.getAssets().open(sourceDir);
                } catch (Exception pE) {
                    Log.e("GaeaMain",
                            "copyAllDirectory() " + pE.getMessage());
                    return false;
                }
                FileOutputStream fos = new FileOutputStream(destFile);
                // Copies in 4 KB chunks until read returns 0 or -1.
                byte[] buffer = new byte[1024 * 4];
                int count = 0;
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                is.close();
                fos.close();
                return true;
            } catch (Exception pE) {
                Log.e("GaeaMain",
                        "copyAllDirectory() " + pE.getMessage());
            }
            return false;
        }
        // Makes the directory chain up front so every child copy has a parent folder.
        File destDirFile = new File(destDir + "/");
        if (!destDirFile.exists()) {
            destDirFile.mkdirs();
        }
        boolean flag = true;
        for (String currentFile : files) {
            // 递归
            flag = copyAllDirectory2(p_app,
                    sourceDir + "/" + currentFile, destDir + "/"
                            + currentFile);
            // The first failing child stops the loop, and the remaining children are not copied.
            if (!flag) {
                break;
            }
        }
        return flag;
    }

    /**
     * Creates the singleton on first use; init creates the same instance when it runs first.
     */
    public static GaeaMain getInstance()
    {
        if (GaeaMain.instance == null)
        {
            GaeaMain.instance = new GaeaMain();
        }
        return GaeaMain.instance;
    }
    

    /**
     * Drops the activity from the registry and finishes it unless it is already finishing, so an
     * activity finished just before this call is not finished twice.
     */
    public static void removeActivity( Activity act )
    {
        GaeaMain.activities.remove(act);
        if( !act.isFinishing() )
            act.finish();
    }

    /**
     * Reloads display metrics, then sets customCameraFlag to saveAlbumFlag only in portrait
     * (height greater than width) when uitype is positive or the device is not a tablet, and to 0
     * otherwise.
     */
    public void updateScreenMetrics( int uitype, HtmlPage parentPage )
    {
        GlobalConfig.getInstance().loadDisplayMetrics(appContext);

        if( ((uitype > 0) || !GlobalConfig.getInstance().isTablet)
                && (GlobalConfig.getInstance().getScreenHeight() > GlobalConfig
                        .getInstance().getScreenWidth()) )
            GlobalConfig.customCameraFlag = GlobalConfig.saveAlbumFlag;
        else
            GlobalConfig.customCameraFlag = 0;

        // 重新计算页面主屏的可用高度
        if( parentPage != null && parentPage.primaryScreen.topOffset != -1 )
            parentPage.primaryScreen.topOffset = GlobalConfig.getInstance()
                    .getScreenHeight()
                    - (int) GlobalConfig.getInstance().visualOffset
                    - GlobalConfig.customCameraFlag;
    }

    public static void setAppContext(Context context)
    {
        GaeaMain.appContext = context;
    }

    /**
     * Quits the VPN session only when AppUtils reports it enabled; any exception is printed and
     * swallowed, so exit continues.
     */
    public static void quitVpn(){
        if(AppUtils.isVpnEnabled()){
            try {
                SangforNbAuth sangforNbAuth = SangforNbAuth.getInstance_2();
                sangforNbAuth.vpnQuit();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks the registry from the end because removeActivity deletes from this same list; with
     * three entries it visits indices 2, 1 and 0, and the lower indices stay valid.
     */
    public static void finishAllActivities()
    {
        if(activities == null || activities.size() == 0)
            return;

        for (int i = activities.size() - 1; i >= 0; i--)
        {
            Activity activity = (Activity) activities.get(i);
            GaeaMain.removeActivity(activity);
        }

    }

    /**
     * Tears the runtime down in order: VPN, screens, image caches, flags, splash activity, HTTP
     * sender, caches, database, handlers, temp folder and then the activities. With
     * checkReloadActivity false it ends by killing the process; with true the process stays alive
     * and startup can run again.
     */
    public void exit(Context context, boolean checkReloadActivity)
    {
        quitVpn();
        if( primaryScreen != null )
        {
            primaryScreen.clearViews();
            primaryScreen = null;
        }
        if( secondaryScreen != null )
            secondaryScreen = null;
        if( screenHolder != null )
        {
            screenHolder.clearAllCaches();
            screenHolder = null;
        }
        // Clearing these lets a later startup and init run their setup again.
        GaeaMain.initialized = false;
        GaeaMain.running = false;

        if( WelcomActivity.instance != null )
        {
            GaeaMain.removeActivity(WelcomActivity.instance);
            WelcomActivity.instance = null;
        }

        AppContextHolder.httpSender.shutdown();
        AppCleaner.clearCache(context);
        DataBaseManager.getInstance(context).close();

        EventDispatcher.getInstance().clearHandlers(context);
        deleteTempFile2(AppUtils.getDirectory("tmp"));
        pageManager = null;
        GaeaMain.finishAllActivities();

        // The second cache clear runs only when the push database returns null or no records.
        List activitis = AppContextHolder.pushDb.getAll();
        if (activitis == null || activitis.size() <= 0)
            AppUtils.clearCache(context, true);

        // From here on getAppContext returns null, and hideKeyboard and initDrawer have no
        // context.
        GaeaMain.appContext = null;
        if( !checkReloadActivity )
        {
            // killProcess ends the process; System.exit follows it.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    /**
     * Looks up event handler 0 as the PageStack, takes the current app's page stack and returns
     * true as soon as any page's primary screen is in editing mode. Null entries are skipped, and
     * a missing stack gives false.
     */
    public static boolean hasActiveSubPage()
    {
        PageStack pageStack = (PageStack) EventDispatcher.getInstance()
                .getHandler(0);
        if( pageStack == null )
            return false;

        PageStack2 stack = pageStack.currentPage();
        if (stack == null)
            return false;
        for (Iterator i = stack.pageStack.iterator(); i.hasNext();)
        {
            HtmlPage page = (HtmlPage) i.next();
            if( page == null )
                continue;

            if( page.primaryScreen.editing )
                return true;
        }

        return false;
    }

    /**
     * True for the page shown on top of the current app's stack.
     */
    public static boolean isCurrentPage( HtmlPage page )
    {
        return page != null && page == AppUtils.getCurrentPage();
    }

    /**
     * True when the running app's config.xml asks for the version 4 client (clientversion="4"),
     * whose pages may also be styled through class selectors.
     */
    public boolean isExtensionEnabled()
    {
        // Looks the app up by GlobalConfig.appId; an unknown app id gives false.
        AppConfig app = AppRegistry.getInstance().getAppInfo(GlobalConfig.getInstance().appId);
        return app != null && app.useClientV4;
    }

    /**
     * Returns true at once for a page with a custom rect, a running script, an active flag or a
     * non-empty alignMode, wherever it sits. Otherwise the page must sit exactly at index size-2
     * of the current stack; with four pages only index 2 matches, and the top page at index 3 does
     * not.
     */
    public static boolean isSecondToLastPage( HtmlPage page )
    {
        if( page == null )
            return false;

        if( page.hasCustomRect || page.isScriptRunning || page.isActive
                || page.alignMode != null && page.alignMode.length() > 0 )
            return true;

        PageStack pageStack = (PageStack) EventDispatcher.getInstance()
                .getHandler(0);
        if( pageStack == null )
            return false;

        PageStack2 stack = pageStack.currentPage();
        if (stack == null)
            return false;
        int size = stack.pageStack.size();
        for (int i = size - 1; i >= 0; i--)
        {
            HtmlPage current = (HtmlPage) stack.pageStack.get(i);
            if( current == page && i == size - 2 )
                return true;
        }

        return false;
    }

    /**
     * With a null page it falls back to the current page of the current stack; if there is no page
     * stack at all, page stays null and nothing happens.
     */
    public static void hideKeyboard( HtmlPage page )
    {
        if( page == null )
        {
            PageStack pageStack = (PageStack) EventDispatcher.getInstance()
                    .getHandler(0);
            if( pageStack != null )
            {
                PageStack2 stack = pageStack.currentPage();
                if (stack == null)
                    return;

                page = stack.getCurrentPage();
            }
        }

        // HIDE_NOT_ALWAYS hides the keyboard unless it was forced open. The window token comes
        // from the page's primary screen.
        if( GaeaMain.appContext != null && page != null
                && page.primaryScreen != null )
            ((InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(page.primaryScreen.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

        // A set skipRefresh is consumed here and reset to false, and the screen's own input is
        // hidden as well.
        if( page != null && page.skipRefresh )
        {
            page.skipRefresh = false;
            if( page.primaryScreen != null )
                page.primaryScreen.hideInput();
        }
    }

    /**
     * Builds the view pair for a page on the overlay layer, with an AMap map inside the primary
     * screen when maps is given. The new AbsoluteLayout holds the primary screen and, above it,
     * the back screen, which stays visible only for overlay pages. overlayLayout must already be
     * set.
     */
    public View createAMapPageView( Context context, HtmlPage page,
            MapView maps )
    {
        // Each screen parked by addHiddenView is handed to overlayLayout.removeView, then the park
        // list is emptied so no screen is processed twice.
        for (Iterator iter = screenViews.iterator(); iter.hasNext();)
        {
            ScreenView screenView = (ScreenView) iter.next();
            if( screenView != null )
                overlayLayout.removeView(screenView);
        }
        screenViews.clear();
        GaeaCanvas canvas = new GaeaCanvas(context, 2);
        canvas.initTouch();
        AbsoluteLayout absLayout = new AbsoluteLayout(context);
        View mainView = null;
        if (maps != null)
            mainView = ScreenView.createWithAmap( context, canvas, maps );
        else
            mainView = ScreenView.create( context, canvas );

        ((ScreenView) mainView).getCanvas().setPage(page);
        ((ScreenView) mainView).setPage(page);
        // For an HtmlPage2, its next, previous and parent pages all share this one screen, so
        // whichever page lockState selects draws onto it.
        if (page instanceof HtmlPage2)
        {
            if (page.nextPage != null)
                page.nextPage.setPrimaryScreen((ScreenView) mainView);
            if (page.prevPage != null)
                page.prevPage.setPrimaryScreen((ScreenView) mainView);
            if (page.parentPage != null)
                page.parentPage.setPrimaryScreen((ScreenView) mainView);

        }
        page.setPrimaryScreen((ScreenView) mainView);
        // Both screens fill the layout from (0,0); the back screen is added second, so
        // AbsoluteLayout draws it above the primary one.
        AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0);

        absLayout.addView(mainView, param);
        ScreenView bkScreen = createBackScreenView(context, page);
        if (!page.isOverlay)
            bkScreen.setVisibility(View.GONE);
        absLayout.addView(bkScreen, param);
        overlayLayout.addView(absLayout);

        return mainView;
    }

    /**
     * Same construction as createAMapPageView, but it hosts a Baidu map and attaches the result to
     * absoluteLayout instead of overlayLayout.
     */
    public ScreenView createBaiduMapPageView( Context context, HtmlPage page,
            com.baidu.mapapi.map.MapView maps )
    {
        for (Iterator iter = screenViews.iterator(); iter.hasNext();)
        {
            ScreenView screenView = (ScreenView) iter.next();
            if( screenView != null )
                absoluteLayout.removeView(screenView);
        }
        screenViews.clear();
        GaeaCanvas canvas = new GaeaCanvas(context, 2);
        canvas.initTouch();
        AbsoluteLayout absLayout = new AbsoluteLayout(context);
        ScreenView mainView = null;
        if (maps != null)
        {
            mainView = ScreenView.createWithBaidu( context, canvas, maps );
            // mapMode is set only when a map is present; a plain screen keeps its default.
            mainView.mapMode = true;

            // 地图视图放在可见区域之外
            AbsoluteLayout.LayoutParams absLayoutParams = new AbsoluteLayout.LayoutParams(
                    10, 10, -10, -10);
            mainView.addView(maps, absLayoutParams);
        }
        else
            mainView = ScreenView.create( context, canvas );

        mainView.getCanvas().setPage(page);
        mainView.setPage(page);
        if (page instanceof HtmlPage2)
        {
            if (page.nextPage != null)
                page.nextPage.setPrimaryScreen(mainView);
            if (page.prevPage != null)
                page.prevPage.setPrimaryScreen(mainView);
            if (page.parentPage != null)
                page.parentPage.setPrimaryScreen(mainView);

        }
        page.setPrimaryScreen(mainView);
        AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0);

        absLayout.addView(mainView, param);
        ScreenView bkScreen = createBackScreenView(context, page);
        if (!page.isOverlay)
            bkScreen.setVisibility(View.GONE);
        absLayout.addView(bkScreen, param);
        absoluteLayout.addView(absLayout);
        return mainView;
    }

    /**
     * Builds the view pair for an ordinary page on mainLayout. Unlike the map variants, the back
     * screen always starts hidden, whatever isOverlay says.
     */
    public ScreenView createScreenView( Context context, HtmlPage page )
    {
        for (Iterator iter = screenViews.iterator(); iter.hasNext();)
        {
            ScreenView screenView = (ScreenView) iter.next();
            if( screenView != null )
                mainLayout.removeView(screenView);
        }
        screenViews.clear();
        AbsoluteLayout absLayout = new AbsoluteLayout(context);
        GaeaCanvas canvas = new GaeaCanvas(context, 2);
        canvas.initTouch();
        ScreenView mainView = ScreenView.create( context, canvas );

        mainView.getCanvas().setPage(page);
        mainView.setPage(page);
        if (page instanceof HtmlPage2)
        {
            if (page.nextPage != null)
                page.nextPage.setPrimaryScreen(mainView);
            if (page.prevPage != null)
                page.prevPage.setPrimaryScreen(mainView);
            if (page.parentPage != null)
                page.parentPage.setPrimaryScreen(mainView);

        }
        page.setPrimaryScreen(mainView);
        AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0);

        absLayout.addView(mainView, param);
        ScreenView bkScreen = createBackScreenView(context, page);
        bkScreen.setVisibility(View.GONE);
        absLayout.addView(bkScreen, param);
        mainLayout.addView(absLayout);

        return mainView;
    }

    /**
     * Creates the back screen on a canvas with background color 0, which is fully transparent, so
     * the primary screen shows through. It links the screen as secondary for the page and, for an
     * HtmlPage2, its neighbours, but does not add it to any layout; the caller does that.
     */
    public ScreenView createBackScreenView( Context context, HtmlPage page )
    {
        GaeaCanvas backCanvas = new GaeaCanvas(context, 1);
        backCanvas.initTouch();
        backCanvas.setBackgroundColor(0);
        ScreenView bkScreen = ScreenView.create( context, backCanvas );
        bkScreen.getCanvas().setPage(page);
        bkScreen.setPage(page);
        if (page instanceof HtmlPage2)
        {
            if (page.nextPage != null)
                page.nextPage.setSecondaryScreen(bkScreen);
            if (page.prevPage != null)
                page.prevPage.setSecondaryScreen(bkScreen);
            if (page.parentPage != null)
                page.parentPage.setSecondaryScreen(bkScreen);

        }
        page.setSecondaryScreen(bkScreen);

        return bkScreen;
    }

    public static GaeaCanvas getActiveCanvas()
    {
        return GaeaMain.activeCanvas;
    }

    /**
     * Callers must set this before any path that sets secondaryScreen, since selectCanvas returns
     * it and dispatchActivityState refreshes it without a null check.
     */
    public static void setActiveCanvas( GaeaCanvas canvas )
    {
        GaeaMain.activeCanvas = canvas;
    }

    /**
     * Picks the canvas that gets a page's input. An HtmlPage2 is first redirected through
     * lockState; then a registered page showing an overlay, context menu or visible modal panel
     * gets activeCanvas if secondaryScreen is set. Any other page that is neither blocked nor an
     * editor page also gets activeCanvas when secondaryScreen is set. Every other case falls back
     * to defaultCanvas; for example, an overlay page with secondaryScreen null returns
     * defaultCanvas.
     */
    public GaeaCanvas selectCanvas( HtmlPage capturedPage, int key )
    {
        if( capturedPage != null && capturedPage instanceof HtmlPage2 )
        {
            HtmlPage2 page = (HtmlPage2) capturedPage;
            // 0 switches to nextPage, 1 to prevPage and 2 to parentPage, each only if that
            // neighbour exists; any other value keeps the page itself.
            switch (page.lockState)
            {
                case 0:
                    if( page.nextPage != null )
                        capturedPage = page.nextPage;
                    break;
                case 1:
                    if( page.prevPage != null )
                        capturedPage = page.prevPage;
                    break;
                case 2:
                    if( page.parentPage != null )
                        capturedPage = page.parentPage;
                    break;
                default:
                    break;
            }
            // When the overlay test matches but secondaryScreen is null, the else-if is skipped
            // and control drops to defaultCanvas.
            if( capturedPage != null && capturedPage.isRegistered
                    && (capturedPage.isOverlay || capturedPage.contextMenu != null || capturedPage.modalPanel != null
                            && capturedPage.modalPanel.visible) )
            {
                if( secondaryScreen != null )
                    return activeCanvas;
            }
            else if( capturedPage != null && !capturedPage.isBlocked
                    && !AppUtils.isEditorPage( capturedPage )
                    && secondaryScreen != null )
            {
                return activeCanvas;
            }

        }
        else if( capturedPage != null && capturedPage.isRegistered
                && (capturedPage.isOverlay || capturedPage.contextMenu != null
                        || capturedPage.modalPanel != null && capturedPage.modalPanel.visible) )
        {
            if( secondaryScreen != null )
                return activeCanvas;
        }
        else if( capturedPage != null && !capturedPage.isBlocked
                && !AppUtils.isEditorPage( capturedPage )
                && secondaryScreen != null )
        {
            return activeCanvas;
        }

        return defaultCanvas;
    }

    /**
     * Does nothing until setMainCanvas has supplied a canvas.
     */
    public void refreshCanvas()
    {
        if( defaultCanvas != null )
            defaultCanvas.postRefresh();
    }

    /**
     * Wraps a single rectangle in an ActivityState with pressed set to alwaysRefresh and refreshes
     * the default canvas; the parameter name hides the static field state. It does nothing until
     * setMainCanvas has run.
     */
    public void sendMessage( Rect2 state, boolean alwaysRefresh )
    {
        if( defaultCanvas != null )
        {
            ActivityState activityState = new ActivityState();
            activityState.pressed = alwaysRefresh;
            activityState.params.add(state);
            defaultCanvas.refresh(activityState);
        }
    }
    
    /**
     * Only drops a GMapActivity from the registry when it is on top; unlike removeActivity it does
     * not finish it.
     */
    public static void removeMapActivity(){        
        Activity activity = getTopActivity();
        if(activity instanceof GMapActivity){
            activities.remove(activity);
        }
    }

    /**
     * True in landscape or square screens; 1080 by 1080 counts as fit, 1080 by 1920 does not.
     */
    public boolean isContentFit(){
        return (GlobalConfig.getInstance().getScreenWidth() >= GlobalConfig.getInstance().getScreenHeight());
    }
    
    /**
     * Points appContext at the new top activity when it is a GaeaAndroid, GMapActivity or
     * GaodeMapActivity; any other top activity leaves appContext as it was.
     */
    private void closeMapAndReturn(HtmlPage actionPage) {
        Activity act = getTopActivity();
        if (act instanceof GaeaAndroid) {
            GaeaAndroid gaeaActivity = (GaeaAndroid) act;
            setAppContext(gaeaActivity);
            if (gaeaActivity.getDelegate() != null) {
            }
        } else if (act instanceof GMapActivity) {
            GMapActivity mapActivity = (GMapActivity) act;
            setAppContext(mapActivity);
            if (mapActivity.getMapHandler() != null) {
            }
        } else if (act instanceof GaodeMapActivity) {
        	GaodeMapActivity mapActivity = (GaodeMapActivity) act;
            setAppContext(mapActivity);
            if (mapActivity.getMapHandler() != null) {
            }
        }
    }
    
    /**
     * Looks through the current page stack for a page whose context is a map activity. Only if
     * none is found, and both the top activity and appContext are the same map kind, it finishes
     * appContext without a transition animation, removes it from the registry and rebinds
     * appContext.
     */
    public void closeMapActivity(HtmlPage capturedPage) {
        boolean foundOtherMapComponent = false;
        PageStack pageStack = (PageStack) EventDispatcher.getInstance()
                .getHandler(0);
        if (pageStack != null) {
            PageStack2 stack = pageStack.currentPage();
            if (stack != null) {
                for (Iterator i = stack.pageStack.iterator(); i
                        .hasNext();) {
                    HtmlPage page = (HtmlPage) i.next();
                    if (page != null && (page.getContext() instanceof GMapActivity || page.getContext() instanceof GaodeMapActivity)) {
                        foundOtherMapComponent = true;
                        break;
                    }
                }
            }
        }
        if (!foundOtherMapComponent) {
            Activity act = getTopActivity();
            if (act instanceof GMapActivity && (GaeaMain.appContext instanceof GMapActivity)) {
                Activity gmapActivity = (Activity) GaeaMain.appContext;
                gmapActivity.finish();
                // overridePendingTransition(0, 0) right after finish suppresses the exit
                // animation.
                gmapActivity.overridePendingTransition(0, 0);
                // Because finish was already called, removeActivity sees isFinishing and only
                // deletes the registry entry.
                GaeaMain.removeActivity(gmapActivity);
                closeMapAndReturn(capturedPage);
            } else if (act instanceof GaodeMapActivity && (GaeaMain.appContext instanceof GaodeMapActivity)) {
            	Activity mapActivity = (Activity) GaeaMain.appContext;
            	mapActivity.finish();
            	mapActivity.overridePendingTransition(0, 0);
                GaeaMain.removeActivity(mapActivity);
                closeMapAndReturn(capturedPage);
            }
        }
    }

    /**
     * Returns the first phone or pad desktop activity in registration order, or null.
     */
    public static Activity getDeskTopActivity()
    {
        if( activities == null || activities.size() == 0 )
            return null;

        for (Iterator iter = activities.iterator(); iter.hasNext();)
        {
            Activity activity = (Activity) iter.next();
            if( (activity instanceof DeskTopActivity)
                    || (activity instanceof DeskTopPadActivity) )
            {
                return activity;
            }
        }
        return null;
    }

    public static Context getAppContext()
    {
        return GaeaMain.appContext;
    }

    public static Painter getDrawer()
    {
        return GaeaMain.drawer;
    }

    public LifecycleEvent getLifecycle()
    {
        return lifecycle;
    }

    /**
     * Returns the first activity, in registration order, that is a GaeaAndroid, GaodeMapActivity
     * or GMapActivity; with [welcome, GMap, GaeaAndroid] registered it returns the GMap one.
     */
    public static Activity getGaeaActivity(){   
        if(activities == null || activities.size() == 0)
            return null;

        for( Iterator iter = activities.iterator(); iter.hasNext(); )
        {
            Activity activity = (Activity)iter.next();
            if( activity instanceof GaeaAndroid )
            {
                return (GaeaAndroid)activity;
            }
            else if( activity instanceof GaodeMapActivity )
            {
                return (GaodeMapActivity)activity;
            }
            else if( activity instanceof GMapActivity )
            {
                return (GMapActivity)activity;
            }
        }
        return null;
    }
    
    /**
     * The top is simply the most recently registered entry.
     */
    public static Activity getTopActivity()
    {
        if(activities == null || activities.size() == 0)
            return null;

        Activity act = (Activity)activities.get(activities.size() - 1);
        
        return act;
    }
    /**
     * Returns the live list itself, so changes made by callers change the registry.
     */
    public static ArrayList getActivities()
    {
        return activities;
    }

    public void setMainLayout( FrameLayout mainLayout )
    {
        this.mainLayout = mainLayout;
    }

    /**
     * Copies each file under the "cameraudio" asset folder into the file root's cameraudio folder,
     * skipping files that exist unless overwriteAssets is set. An asset that cannot be opened ends
     * the whole method, so later files are not copied. A failed copy deletes the partial
     * destination and moves on to the next file.
     */
    public static void installCameraAudio(Context context){
        String[] files = null;
        
        try{
            files = context.getAssets().list("cameraudio");
        } catch (IOException e){
            Log.e("AppActivityManager installPreload 1:", e.getMessage());
        }
        
        for(String currentFile : files ){
            String source = "cameraudio/"+currentFile;
            String destination = GlobalConfig.getFileRootPath() + "cameraudio/"+currentFile;
            File destinationFile = new File(destination);
            
            if (!destinationFile.exists() || GaeaMain.overwriteAssets) {
                InputStream is = null;
                try{
                    is = context.getAssets().open(source);
                } catch (Exception pE){
                    return;
                }
                
                try{
                    destinationFile = FileUtil.createFile(destination);
                    FileOutputStream fos = new FileOutputStream(destinationFile);
                    byte[] buffer = new byte[1024 * 4];
                    int count = 0;
                    while (true){
                        count = is.read(buffer);
                        if (count > 0) {
                            fos.write(buffer, 0, count);
                        } else {
                            break;
                        }
                    }
                    is.close();
                    fos.close();
                } catch (Exception pE){
                    Log.e("init wrapper error because copy error", "");
                    FileUtil.deleteFile(destination);
                }
            }
        }
    }
    
    /**
     * Same copy scheme as installCameraAudio for the "wrapper" asset folder: existing files are
     * kept unless overwriteAssets is set, an open failure stops the rest, and a write failure
     * deletes the partial file.
     */
    public static void installWrapper(Context context)
    {
        
        String[] files = null;
        
        try
        {
            files = context.getAssets().list("wrapper");
        }
        catch (IOException e)
        {
            Log.e("AppActivityManager installPreload 1:", e.getMessage());
        }
        
        for( String currentFile : files )
        {
            String source = "wrapper/" + currentFile;
            String destination = GlobalConfig.getFileRootPath() + "wrapper/"
                    + currentFile;
            File destinationFile = new File(destination);
            if( destinationFile.exists() == false
                    || GaeaMain.overwriteAssets )
            {
                
                InputStream is = null;
                try
                {
                    is = context.getAssets().open(source);
                }
                catch (Exception pE)
                {
                    return;
                }
                
                try
                {
                    
                    destinationFile = FileUtil.createFile(destination);
                    FileOutputStream fos = new FileOutputStream(destinationFile);
                    byte[] buffer = new byte[1024 * 4];
                    int count = 0;
                    while (true)
                    {
                        count = is.read(buffer);
                        if (count > 0)
                        {
                            fos.write(buffer, 0, count);
                        }
                        else
                        {
                            break;
                        }
                    }
                    is.close();
                    fos.close();
                }
                catch( Exception pE )
                {
                    Log.e("init wrapper error because copy error", "");
                    FileUtil.deleteFile(destination);
                }
            }
        }
    }
    
    /**
     * 安装预加载的应用程序
     */
    public static boolean installPreloadApps(Context context)
    {
        // The preloadapp text holds name:version pairs separated by semicolons; names are
        // lower-cased and versions kept as written. For example "Mail:2.1;crm:1.0.3" gives
        // {mail=2.1, crm=1.0.3}.
        DomElement preloadappElement = XmlDomParser.parseFile("assets:/data/sys/setting.xml", context)
                .findChild("preloadapp");
        HashMap appVerMap = new HashMap();
        if( preloadappElement != null )
        {
            String appvalue = preloadappElement.getText().trim();
            if( appvalue != null && appvalue.length() > 0 )
            {
                // Only a semicolon after the first character selects the list branch; a single
                // pair such as "mail:2.1" goes to the else branch.
                if( appvalue.indexOf(";") > 0 )
                {
                    String[] applist = appvalue.split(";");
                    if( applist.length > 0 )
                    {
                        for (String app : applist)
                        {
                            if( app.indexOf(":") > 0 )
                            {
                                String[] item = app.split(":");
                                // Extra colons are ignored: "a:1:2" keeps key a and value 1. Pairs
                                // with an empty side are skipped.
                                if( item.length >= 2 )
                                {
                                    String itemkey = item[0].toLowerCase();
                                    String itemvalue = item[1];
                                    if( itemkey.length() > 0
                                            && itemvalue.length() > 0 )
                                        appVerMap.put(itemkey, itemvalue);
                                }
                            }
                        }
                    }
                    
                }
                else
                {
                    if( appvalue.indexOf(":") > 0 )
                    {
                        String[] item = appvalue.split(":");
                        if( item.length >= 2 )
                        {
                            String itemkey = item[0].toLowerCase();
                            String itemvalue = item[1];
                            if( itemkey.length() > 0
                                    && itemvalue.length() > 0 )
                                appVerMap.put(itemkey, itemvalue);
                        }
                    }
                }
            }
            
        }
        
        boolean isSucced;
        String[] files = null;
        
        try
        {
            // A failed asset listing aborts the whole install with false.
            files = context.getAssets().list("preload");
        }
        catch (IOException e)
        {
            Log.e("GaeaMain", "installPreload() " + e.getMessage());
            return false;
        }
        
        for (String currentFile : files)
        {
            if(currentFile==null||currentFile.length() == 0)
                continue;
            
            String app = currentFile.toLowerCase();
            // Entries whose lower-cased name does not end in "zip" are treated as app folders;
            // ".ZIP" also counts as an archive.
            if( !app.endsWith("zip") )
            {
                // The target folder uses the lower-cased name, while the asset source keeps the
                // name as listed.
                String appPath = GlobalConfig.getFileRootPath() + "apps/"
                        + app;
                File appFolder = new File(appPath);
                if( appFolder.exists() )
                { // 存在
                    AppConfig cfg1 = loadXmlConfig(appPath + "/config.xml", context);
                    String newVer = "";
                    Iterator it = appVerMap.entrySet().iterator();
                    while (it.hasNext())
                    {
                        Map.Entry item = (Map.Entry) it.next();
                        String key = (String) item.getKey();
                        String value = (String) item.getValue();
                        // A key matches when the listed file name contains it. If several keys
                        // match, the one visited last in HashMap order wins, and that order is
                        // unspecified.
                        if( currentFile.contains(key) )
                        {
                            newVer = value;
                        }
                    }
                    // Without a version from setting.xml, the packaged config.xml supplies it; if
                    // that file cannot be read, the whole install stops with false.
                    if( newVer.length() == 0 )
                    {
                        AppConfig assetCfg = loadXmlConfig("assets:/preload/" + currentFile + "/config.xml", context);
                        if( assetCfg == null )
                            return false;
                        newVer = assetCfg.version;
                    }
                    
                    // 预置版本高于本地版本时覆盖
                    if( cfg1 != null && cfg1.version != null
                            && AppUtils.compareVersion( newVer, cfg1.version) > 0 )
                    {
                        isSucced = copyAllDirectory2(context,
                                "preload/" + currentFile, appPath);
                        if( isSucced == false )
                        {
                            // On a failed copy the target's config.xml is deleted before the
                            // install returns false.
                            FileUtil.deleteFile(appPath
                                    + "/config.xml");
                            Log.e("GaeaMain",
                                    "installPreload():error when copying files!");
                            return false;
                        }
                    }
                }
                else
                {
                    isSucced = copyAllDirectory2(context, "preload/" + currentFile,
                            appPath);
                    if( isSucced == false )
                    {
                        FileUtil.deleteFile(appPath + "/config.xml");
                        Log.e("GaeaMain",
                                "installPreload():error when copying files!");
                        return false;
                    }
                }
            }
            else
            {// 是zip格式的
                String source = "assets:/preload/" + currentFile;
                String destination = GlobalConfig.getFileRootPath()
                        + "apps/";
                
                // Archives are unpacked into apps/ with the version map; a negative result from
                // unzip aborts the install.
                int cmpv = FileUtil.unzip(source, destination, appVerMap);
                if( cmpv < 0 )
                    return false;
            }
        }
        return true;
        
    }
    
    /**
     * Initializes LocationGlobals, then reconciles the location service with the isLocal setting.
     * Any exception is only logged, so startup continues.
     */
    public static void startBackgroundService( Context context ) {
        try
        {
        	LocationGlobals.getInstance().init(context);
            Log2.logInfo("startService====BackgroundService");
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // Inspects at most 100 running services.
            List l = am.getRunningServices(100);
            int size = l.size();
            for (int i = 0; i < size; i++)
            {
                ActivityManager.RunningServiceInfo runningServiceInfo = (ActivityManager.RunningServiceInfo) l
                        .get(i);
                // ComponentName text has the form ComponentInfo{package/class}, so a match lands
                // after index 0. The lbs process name also counts as the same service.
                if( runningServiceInfo.service.toString().indexOf(
                        "com.welmerex.xloc.service.LocalService") > 0
                        || "com.welmerex.xloc:lbs"
                                .equals(runningServiceInfo.process) )
                {
                    // With isLocal off, a matching running service is killed by pid.
                    if( !GlobalConfig.getSetting().isLocal )
                    {
                        android.os.Process
                                .killProcess(runningServiceInfo.pid);
                    }
                }
            }
            
            if( GlobalConfig.getSetting().isLocal )
            {
                // setAction replaces the action given to the constructor, so the service receives
                // "osboot".
                Intent intent = new Intent("android.intent.action.RUN");
                intent.setClass(context, LocalService.class);
                intent.setAction("osboot");
                context.startService(intent);
            }
        }
        catch (Exception e)
        {
            Log.e("SettingActivity_startBackService_Exception ", e.getMessage());
        }
    }


    public void setPrimaryScreen(ScreenView primaryScreen) {
        this.primaryScreen = primaryScreen;
    }

    public void setAbsoluteLayout(AbsoluteLayout absoluteLayout) {
        this.absoluteLayout = absoluteLayout;
    }
    
    public void setLifecycle(LifecycleEvent lifecycle) {
        this.lifecycle = lifecycle;
    }
    
    public ScreenView getPrimaryScreen() {
        return primaryScreen;
    }

    /**
     * Forwards to the page's primary screen and is a no-op without one; htmlPage itself must not
     * be null.
     */
    public void setComponentLayout(AbsoluteLayout.LayoutParams params, HtmlPage htmlPage) {
        if( htmlPage.primaryScreen != null )
            htmlPage.primaryScreen.layoutAmapView(params);
    }
    
    public void setMapLayoutParams(com.baidu.mapapi.map.MapView.LayoutParams params,
            com.baidu.mapapi.map.MapView mapView, HtmlPage htmlPage ) {
        if( htmlPage.primaryScreen != null )
            htmlPage.primaryScreen.layoutBaiduMap(params, mapView);
    }

    /**
     * Shows a component only when the page has a primary screen. The first such call dismisses the
     * splash view and drops the WelcomActivity reference, so later calls skip that step.
     */
    public void setCurrentComponent( ActiveWindow component, WebViewState webView, HtmlPage htmlPage ) {
        if( htmlPage.primaryScreen != null )
        {
            if( WelcomActivity.instance != null )
            {
                WelcomActivity.instance.resetSplashView();
                WelcomActivity.instance = null;
            }
            
            // elementKind is copied from a ViewElement only while skipRefresh is off.
            if( component instanceof ViewElement && !htmlPage.skipRefresh )
                htmlPage.primaryScreen.elementKind = ((ViewElement) component).elementKind;
            
            htmlPage.primaryScreen.showWithState(component, webView);
            GaeaMain.currentComponent = component;
        }
    }

    /**
     * Routes a redraw to the right canvases. Registered pages showing an overlay, context menu or
     * visible modal panel first get their back screen shown or hidden. Ready states show the back
     * screen and refresh it, then the primary canvas only when paused. Any other state just
     * refreshes the page's primary canvas or the default one.
     */
    public void dispatchActivityState( ActivityState state )
    {
        if (state.htmlNode != null && state.htmlNode instanceof HtmlPage2)
        {
            HtmlPage2 htmlPage = (HtmlPage2) state.htmlNode;
            HtmlPage capturedPage = state.htmlNode;
            // Same lockState redirect as selectCanvas; the redirected page is used only for the
            // overlay test and for show or hide, while the refreshes below still use
            // state.htmlNode's screens.
            switch (htmlPage.lockState)
            {
            case 0:
                if (htmlPage.nextPage != null)
                    capturedPage = htmlPage.nextPage;
                break;
            case 1:
                if (htmlPage.prevPage != null)
                    capturedPage = htmlPage.prevPage;
                break;
            case 2:
                if (htmlPage.parentPage != null)
                    capturedPage = htmlPage.parentPage;
                break;
            default:
                break;
            }
            if (capturedPage != null && capturedPage.isRegistered
                    && (capturedPage.isOverlay
                            || capturedPage.contextMenu != null || capturedPage.modalPanel != null
                            && capturedPage.modalPanel.visible))
            {
                // An active page gets its back screen made visible; an inactive one gets a focused
                // refresh and is hidden.
                if (capturedPage.isActive)
                    showPageView(capturedPage);
                else
                    hidePage(capturedPage);
                // A dirty state skips the primary refresh; the page's own canvas is preferred over
                // the default.
                if (defaultCanvas != null && !state.dirty)
                {
                    GaeaCanvas canvas = defaultCanvas;
                    if (state.htmlNode != null
                            && state.htmlNode.primaryScreen != null)
                        canvas = state.htmlNode.primaryScreen
                                .getCanvas();
                    canvas.refresh(state);

                }
                // In this HtmlPage2 path the back layer drawn is activeCanvas, not the page's own
                // secondary screen.
                if (secondaryScreen != null)
                {
                    activeCanvas.refresh(state);
                }
            }
            else if (state.ready)
            {
                // An editor page on top of the current stack, while the state is running, keeps
                // control: if that page is blocked or has a custom rect, nothing is shown or
                // refreshed.
                PageStack pageStack = (PageStack) EventDispatcher.getInstance()
                    .getHandler(0);
                if (pageStack != null)
                {
                    PageStack2 stack = pageStack.currentPage();
                    if (stack == null)
                        return;
                    HtmlPage currentPage = stack.getCurrentPage();
                    if (currentPage != null && state.running
                            && AppUtils.isEditorPage(currentPage))
                    {// 当前是editor组件在操作
                        if (currentPage.isBlocked
                                || currentPage.hasCustomRect)
                            return;
                    }
                }
                // Ready states always make the back screen visible before refreshing it.
                showPageView(state.htmlNode);
                if (secondaryScreen != null)
                {
                    activeCanvas.refresh(state);
                }
                // The primary layer is refreshed on this path only for paused states.
                if (defaultCanvas != null && state.paused)
                {
                    GaeaCanvas canvas = defaultCanvas;
                    if (state.htmlNode != null
                            && state.htmlNode.primaryScreen != null)
                        canvas = state.htmlNode.primaryScreen
                                .getCanvas();
                    canvas.refresh(state);
                }
            }
            else
            {
                // Not an overlay and not ready: only the primary layer is refreshed, with the
                // page's own canvas when it has one.
                if (defaultCanvas != null)
                {
                    GaeaCanvas canvas = defaultCanvas;
                    if (state.htmlNode != null
                            && state.htmlNode.primaryScreen != null)
                        canvas = state.htmlNode.primaryScreen
                                .getCanvas();
                    canvas.refresh(state);
                }
            }
        }
        else if (state.htmlNode != null && state.htmlNode.isRegistered
                && (state.htmlNode.isOverlay
                        || state.htmlNode.contextMenu != null || state.htmlNode.modalPanel != null
                        && state.htmlNode.modalPanel.visible))
        {
            // The non-HtmlPage2 overlay path mirrors the one above but refreshes the page's own
            // back screen instead of activeCanvas.
            if (state.htmlNode.isActive)
                showPageView(state.htmlNode);
            else
                hidePage(state.htmlNode);
            if (defaultCanvas != null && !state.dirty)
            {
                GaeaCanvas canvas = defaultCanvas;
                if (state.htmlNode != null)
                    canvas = state.htmlNode.primaryScreen.getCanvas();
                canvas.refresh(state);

            }
            if (state.htmlNode != null && state.htmlNode.secondaryScreen != null)
                state.htmlNode.secondaryScreen.getCanvas()
                        .refresh(state);
        }
        else if (state.ready)
        {
            // Same editor guard as the HtmlPage2 ready path.
            PageStack pageStack = (PageStack) EventDispatcher.getInstance()
                .getHandler(0);
            if (pageStack != null)
            {
                PageStack2 stack = pageStack.currentPage();
                if (stack == null)
                    return;
                HtmlPage currentPage = stack.getCurrentPage();
                if (currentPage != null && state.running
                        && AppUtils.isEditorPage(currentPage))
                {// 当前是editor组件在操作
                    if (currentPage.isBlocked
                            || currentPage.hasCustomRect)
                        return;
                }
            }
            showPageView(state.htmlNode);
            if (state.htmlNode != null && state.htmlNode.secondaryScreen != null)
                state.htmlNode.secondaryScreen.getCanvas()
                        .refresh(state);
            // Here hidden states also refresh the primary layer, not only paused ones.
            if (defaultCanvas != null
                    && (state.paused || state.hidden))
            {
                GaeaCanvas canvas = defaultCanvas;
                if (state.htmlNode != null
                        && state.htmlNode.primaryScreen != null)
                    canvas = state.htmlNode.primaryScreen.getCanvas();
                canvas.refresh(state);

            }
        }
        else
        {
            // Fallback for any other state; it refreshes nothing if there is neither a page canvas
            // nor a default canvas.
            GaeaCanvas canvas = defaultCanvas;
            if( state.htmlNode != null && state.htmlNode.primaryScreen != null )
                canvas = state.htmlNode.primaryScreen.getCanvas();
            if( canvas != null )
                canvas.refresh(state);
        }
    }
        

    /**
     * Makes the back screen visible; it is a no-op for a null page or a page without one.
     */
    public void showPageView( HtmlPage htmlPage )
    {
        if( htmlPage == null || htmlPage.secondaryScreen == null )
            return;
        if( htmlPage.secondaryScreen.getVisibility() != View.VISIBLE )
            htmlPage.secondaryScreen.setVisibility(View.VISIBLE);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Passes the negation on: enabled true means the map view is not hidden.
     */
    public void setComponentEnabled( boolean enabled, HtmlPage htmlPage )
    {
        if( htmlPage != null && htmlPage.primaryScreen != null )
            htmlPage.primaryScreen.setGmapViewHide(!enabled);
    }

    public void setOverlayLayout(FrameLayout overlayLayout) {
        this.overlayLayout = overlayLayout;
    }

    /**
     * Sends the back canvas a refresh with focused set, then sets the screen to GONE only if this
     * instance has a secondaryScreen.
     */
    public void hidePage( HtmlPage htmlPage )
    {
        if( htmlPage == null || htmlPage.secondaryScreen == null
                || htmlPage.secondaryScreen.getCanvas() == null )
            return;
        ActivityState state = new ActivityState();
        state.focused = true;
        htmlPage.secondaryScreen.getCanvas().refresh(state);
        if( this.secondaryScreen != null )
            htmlPage.secondaryScreen.setVisibility(View.GONE);
    }

    public void setSecondaryScreen(ScreenView secondaryScreen) {
        this.secondaryScreen = secondaryScreen;
    }
    
    /**
     * Resets and hides both of the page's screens and parks them in screenViews; the next create
     * call hands them to removeView on its layout.
     */
    public void addHiddenView( HtmlPage htmlPage )
    {
        if( htmlPage != null && htmlPage.primaryScreen != null )
        {
            htmlPage.primaryScreen.getCanvas().reset();
            htmlPage.primaryScreen.setVisibility(View.GONE);
            screenViews.add(htmlPage.primaryScreen);
        }
        if( htmlPage != null && htmlPage.secondaryScreen != null )
        {
            htmlPage.secondaryScreen.getCanvas().reset();
            htmlPage.secondaryScreen.setVisibility(View.GONE);
            screenViews.add(htmlPage.secondaryScreen);
        }
    }
    
    public ScreenView getSecondaryScreen() {
        return secondaryScreen;
    }
    
    /**
     * Hides input on the page's primary screen; it is a no-op without one.
     */
    public void pauseComponent( HtmlPage htmlPage ) {
        if( htmlPage != null && htmlPage.primaryScreen != null )
            htmlPage.primaryScreen.hideInput();
    }

	/**
	 * Reports editing on the primary screen, false without one; htmlPage must not be null.
	 */
	public boolean isComponentActive( HtmlPage htmlPage ) {
		return htmlPage.primaryScreen != null ? htmlPage.primaryScreen.isEditing() : false;
	}

    /**
     * Each getter calls initBitmapCanvas only while its own field is null, so a bitmap that
     * already exists is not cleared by these getters.
     */
    public Bitmap getBitmap()
    {
        if( bitmap == null )
        {
            initBitmapCanvas();
        }
        return bitmap;
    }

    public Canvas getBitmapCanvas()
    {
        if( bitmapCanvas == null )
        {
            initBitmapCanvas();
        }
        return bitmapCanvas;
    }

    public Painter getBitmapDrawer()
    {
        if( bitmapDrawer == null )
        {
            initBitmapCanvas();
        }
        return bitmapDrawer;
    }
    
    /**
     * Allocates a full-screen ARGB_8888 bitmap once, and only when screenCaptureSupported is
     * set. With that flag off, the getters return null.
     */
    public void initBitmapCanvas()
    {
        if( GlobalConfig.getSetting().screenCaptureSupported )
        {
            if( bitmap == null )
            {
                // The size is fixed at first creation from the raw width and height; 1080 by 1920
                // at 4 bytes per pixel takes 8,294,400 bytes, and later rotation does not resize
                // it.
                int w = GlobalConfig.getInstance().screenWidth;
                int h = GlobalConfig.getInstance().screenHeight;
                bitmap = Bitmap
                        .createBitmap( w, h, Bitmap.Config.ARGB_8888 );
                bitmapCanvas = new Canvas( bitmap );
                bitmapDrawer = new Painter(
                        GaeaMain.getAppContext(), w, h, bitmapCanvas );
               
            }
            
            // 清除上次绘制的内容
            bitmapCanvas.drawColor( 0, PorterDuff.Mode.CLEAR );
        }
    }
    
}
