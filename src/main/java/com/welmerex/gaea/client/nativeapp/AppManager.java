/*
 * Keeps the native-app catalogue behind one lazily created shared instance. Store lists
 * (categories, recommended apps, one category's apps) are filled from server JSON. The installed
 * list is built by scanning per-app folders under the file root, where each folder's config.xml is
 * parsed by parseAppInfo into an AppConfig. Both JSON loaders end by resetting the shared loading
 * view and posting StoreLoadedRunnable to AppUtils.handler. Uninstall puts that same loading view
 * into remove mode and hands folder deletion to a RemoveAppTask thread.
 */
package com.welmerex.gaea.client.nativeapp;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.AppRegistry;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.config.AppStatus;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.config.Unit;
import com.welmerex.gaea.client.xml.DomElement;
import com.welmerex.gaea.client.xml.XmlDomParser;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.ClientAction;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.ViewAction;
import com.welmerex.gaea.client.html.parser.HtmlParser;
import com.welmerex.gaea.client.html.view.LoadingView;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;

public class AppManager
{
    /**
     * Created on the first getInstance call, and the constructor scans the disk, so that first
     * call does file and package-manager work.
     */
    private static AppManager instance;
    /**
     * Filled by loadAppsAndCategories with AppConfig entries whose appId is non-empty; cleared at
     * the start of each load and by clearAll.
     */
    public ArrayList recommendedApps = new ArrayList();
    /**
     * Filled by loadAppList with the apps of a single category; emptied at the start of each call.
     */
    public ArrayList appInfos = new ArrayList();
    /**
     * Each entry is a String[3]: category name, app count text, and artwork URL, or "" when the
     * response has none.
     */
    public ArrayList categories = new ArrayList();
    /**
     * Never null after construction, because scanInstalledApps returns a list on every path;
     * refreshInstalledApps clears and refills this same object.
     */
    private ArrayList installedApps;
    
    public AppManager()   
    {
        initInstalledApps();
    }
    
    /**
     * Later calls return the object built on the first call, so all callers share the installed
     * and store lists.
     */
    public static AppManager getInstance()
    {
        if (instance == null)
            instance = new AppManager();
        return instance;
    }
    
    /**
     * Hands the app's stored apk to AppUtils.openFile, which opens it in the installer.
     */
    public static void installApp(String appid)
    {        
        File file = new File(getApkPath(appid));
        AppUtils.openFile(file);       
    }
    
    public static String getApkPath(String appid)
    {
        String nativeappsPath = GlobalConfig.getFileRootPath() + "nativeapps";              
        return nativeappsPath + "/" + appid + "/" + "application.apk";
    }
    
    /**
     * Maps one app's config.xml root element to a new AppConfig. A missing child element leaves
     * its fields at the AppConfig defaults. appid is read before pushpage and icon because their
     * "res:" paths are resolved with retVal.appId.
     */
    public AppConfig parseAppInfo(DomElement node)
    {
        String serverUrl = "";
        String packureUrl = "";
        AppConfig retVal = new AppConfig();
        
        serverUrl = node.getAttribute("scope");
        retVal.serverUrl = serverUrl;

        String tmpStr = node.getAttribute("isdemo");
        if (tmpStr.equalsIgnoreCase("true"))
        {
            retVal.isDemo = true;
        }
        else
        {
            retVal.isDemo = false;
        }

        DomElement elem = node.findChild("appid");
        if (elem != null)
        {
            // Trimmed and lower-cased, so an id stored from config.xml does not depend on its
            // casing there.
            retVal.appId = elem.getText().trim().toLowerCase();
        }
        
        elem = node.findChild("pushpage");
        if (elem != null)
        {
            retVal.startupScript = elem.getAttribute("src");
            // A "res:" prefix marks an app-relative resource: its 4 characters are dropped and the
            // rest is resolved by AppUtils.getAppResourcePath. The startup script gets an "apps"
            // prefix, while the icons below get "nativeapps".
            if (retVal.startupScript.startsWith("res:"))
                retVal.startupScript = "apps" + AppUtils.getAppResourcePath(retVal.appId, retVal.startupScript.substring(4));
        }

        elem = node.findChild("version");
        if (elem != null)
        {
            // The version text is stored both as updateUrl and as version; the folder scans later
            // blank updateUrl for local apps.
            packureUrl = elem.getText();
            retVal.updateUrl = packureUrl;
            retVal.version = packureUrl;
        }
        
        elem = node.findChild("date");
        if (elem != null)
        {
            retVal.date = elem.getText();
        }
        
        elem = node.findChild("description");
        if (elem != null)
        {
            retVal.description = elem.getText();
            retVal.description = HtmlParser.trimText(retVal.description);
        }
        
        elem = node.findChild("appname");
        if (elem != null)
        {
            retVal.appName = elem.getText();
        }

        elem = node.findChild("vendor");
        if (elem != null)
        {
            retVal.vendor = elem.getText();
            
            // Email and URL come from attributes of the same vendor element whose text is the
            // vendor name.
            retVal.email = elem.getAttribute("email");
            retVal.vendorUrl = elem.getAttribute("url");
        }
        
        elem = node.findChild("homepage");
        if (elem != null)
        {
            retVal.homepage = elem.getAttribute("src");
            retVal.sourceDir = elem.getAttribute("defaultsrc");
        }
        
        elem = node.findChild("icon");
        if (elem != null)
        {
            retVal.mainIcon = elem.getAttribute("main");
            if (retVal.mainIcon.startsWith("res:"))
                retVal.mainIcon = "nativeapps" + AppUtils.getAppResourcePath(retVal.appId, retVal.mainIcon.substring(4));

            retVal.logo = elem.getAttribute("logo");
            if (retVal.logo.startsWith("res:"))
                retVal.logo = "nativeapps" + AppUtils.getAppResourcePath(retVal.appId, retVal.logo.substring(4));

            retVal.selectedLogo = elem.getAttribute("selectedlogo");
            if (retVal.selectedLogo.startsWith("res:"))
                retVal.selectedLogo = "nativeapps" + AppUtils.getAppResourcePath(retVal.appId, retVal.selectedLogo.substring(4));
        }
        
        // appType keeps the raw clientversion. Example: clientversion "4" with defaultunit "dp"
        // gives useClientV4 true and UNIT_DP, while clientversion "3" gives UNIT_PX whatever
        // defaultunit says. The block after this one sets the final unit.
        String clientVersion = node.getAttribute("clientversion");
        if (clientVersion != null)
        {
            retVal.appType = node.getAttribute("clientversion");
            if (clientVersion.equalsIgnoreCase("4"))
            {
                retVal.useClientV4 = true;
            }
            else
            {
                retVal.useClientV4 = false;   
                retVal.unit = Unit.UNIT_PX;
            }
        }
        
        if (retVal.useClientV4)
        {
            tmpStr = node.getAttribute("defaultunit");
            if (tmpStr.equalsIgnoreCase("px"))
            {
                retVal.unit = Unit.UNIT_PX;
            }
            else
            {
                retVal.unit = Unit.UNIT_DP;
            }
        }
        else
        {
            retVal.unit = Unit.UNIT_PX;                   
        }     
        
        tmpStr = node.getAttribute("theme");
        retVal.theme = tmpStr;
        
        elem = node.findChild("access");
        if (elem != null)
        {
            tmpStr = elem.getAttribute("land");
            // Only "true" in any letter case gives landAccess; a missing or other value gives
            // false.
            if ("true".equalsIgnoreCase(tmpStr))
            {
                retVal.landAccess = true;
            }
            else
            {
                retVal.landAccess = false;
            }
            
            tmpStr = elem.getAttribute("orientation");
            // Orientation depends on device type. On a "pad" device, "padland_phoneport" or "land"
            // gives landscape; on other devices, "padport_phoneland" or "land" does; any other
            // value gives false. Example: "padland_phoneport" is landscape on a pad and portrait
            // on a phone. Without an access element, landOrientation keeps its default.
            if (tmpStr != null)
            {
                if (GlobalConfig.getInstance().getDeviceType().equalsIgnoreCase("pad"))
                {
                    if (tmpStr.equalsIgnoreCase("padland_phoneport"))
                    {
                        retVal.landOrientation = true;
                    }
                    else if (tmpStr.equalsIgnoreCase("land"))
                    {
                        retVal.landOrientation = true;
                    }
                    else
                    {
                        retVal.landOrientation = false;
                    }
                }
                else
                {
                    if (tmpStr.equalsIgnoreCase("padport_phoneland"))
                    {
                        retVal.landOrientation = true;
                    }
                    else if (tmpStr.equalsIgnoreCase("land"))
                    {
                        retVal.landOrientation = true;
                    }
                    else
                    {
                        retVal.landOrientation = false;
                    }
                }
            }
  
        }

        elem = node.findChild("apptype");
        if (elem != null)
        {
            retVal.schemaVersion= elem.getText();
        }
        
        elem = node.findChild("filesize");
        if(elem !=null)
        {
        	// Integer.parseInt throws NumberFormatException on non-numeric text, and neither this
        	// method nor the folder scans that call it catch it. The number is also formatted by
        	// AppUtils.formatFileSize into cacheDir.
        	retVal.retryCount = Integer.parseInt(elem.getText());
        	retVal.cacheDir  = AppUtils.formatFileSize(retVal.retryCount);
        }
        
        elem = node.findChild("packageAndroid");
        if(elem !=null)
        {
        	// appKey is the Android package name that the scans pass to isPackageInstalled and
        	// that the install listeners use to find the apk path.
        	retVal.appKey = elem.getText().trim();
        }
        
        elem = node.findChild("activity");
        if(elem !=null)
        {
        	retVal.contactUrl = elem.getText();//活动地址
        }

        return retVal;
    }
    
    /**
     * Returns the first installed entry whose appId matches ignoring case, or null when none does;
     * the size check only skips the loop for an empty list.
     */
    public AppConfig findInstalledApp(String appId)
    {
        AppConfig retVal = null;
        
        if (installedApps.size() > 0)
        {
            for (int i = 0; i < installedApps.size(); i++)
            {
                retVal = (AppConfig) installedApps.get(i);
                if (retVal.appId.equalsIgnoreCase(appId))
                {
                    return retVal;
                }
            }
        }

        return null;
    }
    
    /**
     * Drops the first matching entry from the in-memory list, then always calls uninstallApp, even
     * when nothing matched. Breaking right after remove stops the loop, whose bound was fixed from
     * the old size, before it indexes past the shortened list.
     */
    public void removeInstalledApp(final String appId, final String packageName, final Context context)
    {
    	final int cout = installedApps.size();
    	for(int i =0; i < cout; i++)
    	{
    		AppConfig app = (AppConfig)installedApps.get(i);
    		if(app.appId.equalsIgnoreCase(appId))
    		{
    			installedApps.remove(i);
    			break;
    		}
    	}
    	
    	uninstallApp(appId, packageName, context, null);
    }
    
    /**
     * Puts the shared loading view (the PageStack held by dispatcher handler 0) into a silent
     * remove-app mode at zero progress. It then deletes the app folder on a RemoveAppTask thread,
     * which posts the outcome and clears the view. When there is no loading view, the deletion
     * still runs.
     */
    public void uninstallApp(String appId, String packageName, Context context, Function listener)
    {        
        PageStack pageStack = (PageStack)EventDispatcher.getInstance().getHandler(0);
        
        if(pageStack.loadingView!=null)
        {
            LoadingView view = pageStack.loadingView;
            
            view.clearAll();
            pageStack.displayMode = ViewAction.ShowNcView;
            
            view.requestId = -99999;
            view.finished = false;
            view.silent = true;
            
            view.viewMode = ViewAction.showRemoveApp;
            view.setProgress(0, 0, ClientAction.ConnectServer, context);
        }
        
        RemoveAppTask runnable = new RemoveAppTask(this, appId, context);
          runnable.start();
    }
    
    /**
     * Rebuilds categories and recommendedApps from one store response. A JSONException stops
     * parsing where it occurs and keeps the entries added so far. The loading view is reset and
     * StoreLoadedRunnable(null) is posted in every case, so the screen is notified even after a
     * parse error.
     */
    public void loadAppsAndCategories(JSONObject json)
    {
        categories.clear();
        recommendedApps.clear();
        try
        {            
            JSONArray arrCategory = json.getJSONArray("applicationcategory");
            
            for (int i=0; i<arrCategory.length(); i++)
            {              
                JSONObject objCategory = arrCategory.getJSONObject(i);
                if (objCategory != null)
                {
                    String []items = new String[3];
                    items[0] = objCategory.getString("appcategory");
                    items[1] = objCategory.getString("appnumber");
                    
                    // "artworkurl" is optional
                    try
                    {
                        // getString throws when the key is missing, and this catch turns that into
                        // an empty string.
                        items[2] = objCategory.getString("artworkurl");
                    }
                    catch (Exception e)
                    {
                        items[2] = "";
                    }
                   
                    
                    categories.add(items);
                }
            }
            
            JSONArray arrRecommandApp = json.getJSONArray("recommendapps"); 
            for (int i=0; i<arrRecommandApp.length(); i++)
            {
                JSONObject objItem = arrRecommandApp.getJSONObject(i);
                
                AppConfig item = AppUtils.parseAppConfig(objItem);
                // Recommended apps carry the localized app-category label as their extra item,
                // where loadAppList adds the real category name.
                item.extraItems.add(ThemeManager.localizeText(
                        "exmobi_nativeappmanager_appcategory", GaeaMain.getAppContext()));
                // artworkurl is required here: if it is missing, the JSONException ends parsing of
                // all remaining entries.
                item.entryPage = objItem.getString("artworkurl");
                
                // Entries with an empty appId are dropped. The others are marked SETUPED when
                // AppRegistry holds an app with exactly the same id, a case-sensitive comparison
                // unlike findInstalledApp.
                if (item.appId.length() > 0)
                {
                    ArrayList localApps = AppRegistry.getInstance().getApps();
                    AppConfig app = null;
                    for (int j=0;j<localApps.size();j++)
                    {
                        app= (AppConfig) localApps.get(j);
                        if(app.appId.equals(item.appId))
                        {
                            item.setupState = AppStatus.SETUPED;
                            break;
                        }
                    }
                    recommendedApps.add(item);
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        PageStack pageStack = (PageStack)EventDispatcher.getInstance().getHandler(0);
        if(pageStack.loadingView !=null)
        {      
            LoadingView view = pageStack.loadingView;
            
            view.reset();
        }
        AppUtils.handler.post(new StoreLoadedRunnable(null));
    }
    
    /**
     * Same flow as loadAppsAndCategories for one category's list: each entry gets category as its
     * extra item, and StoreLoadedRunnable receives the category.
     */
    public void loadAppList(JSONObject json, String category)
    {
        if (appInfos!=null&&appInfos.size()>0)
        {
            appInfos.clear();
        }
        
        try
        {
            JSONArray arrCategory = json.getJSONArray("applicationInfos");        
            for (int i=0; i<arrCategory.length(); i++)
            {        
                JSONObject objItem = arrCategory.getJSONObject(i);
                
                AppConfig item = AppUtils.parseAppConfig(objItem);
                item.extraItems.add(category);
                item.entryPage = objItem.getString("artworkurl");
                
                if (item.appId.length() > 0)
                {
                    ArrayList localApps = AppRegistry.getInstance().getApps();
                    AppConfig app = null;
                    for (int j=0;j<localApps.size();j++)
                    {
                        app= (AppConfig) localApps.get(j);
                        if(app.appId.equals(item.appId))
                        {
                            item.setupState = AppStatus.SETUPED;
                            break;
                        }
                    }
                    appInfos.add(item);
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        PageStack pageStack = (PageStack)EventDispatcher.getInstance().getHandler(0);
        if(pageStack.loadingView !=null)
        {      
            LoadingView view = pageStack.loadingView;
            
            view.reset();
        }
        AppUtils.handler.post(new StoreLoadedRunnable(category));
    }
    
    /**
     * Linear search of the PackageManager list by exact package name; returns false for an empty
     * list.
     */
    boolean isPackageInstalled(List packages, String packageName)
    {
        Iterator iter = packages.iterator();
        while (iter.hasNext())
        {
            PackageInfo info = (PackageInfo)iter.next();
            if (packageName.equals(info.packageName))
            {
                return true;
            }
        }
        return false;
    }
    void initInstalledApps()
    {
        installedApps = scanInstalledApps();
    }
    
    public ArrayList getInstalledApps()
    {
        // Returns the live list, not a copy, so callers see later refreshes.
        return installedApps;
    }
    
    /**
     * Clears only the store lists; installedApps is left as it is.
     */
    public void clearAll()
    {
        categories.clear();
        recommendedApps.clear();
        appInfos.clear();
    }
    
    /**
     * Same per-folder scan as scanInstalledApps, but it refills the existing list. The list is
     * cleared first, so when the folder cannot be listed it stays empty.
     */
    public void refreshInstalledApps()
    {
    	
    	installedApps.clear();
    	
        String nativeappsPath = GlobalConfig.getFileRootPath() + "nativeapps";   
        File rootDir = new File(nativeappsPath);
        File[] dirs = rootDir.listFiles();
        if (dirs == null)
        {
            return;
        }
        
        for (int i = 0; i < dirs.length; i++)
        {
            if (!dirs[i].isDirectory())
            {
                continue;
            }
            
            String appPath = dirs[i].getPath();
            // Folder paths ending in "." are skipped.
            if (appPath.endsWith("."))
            {
                continue;
            }
            
            String packageFile = appPath + "/" + "application.apk";

            String configFile = appPath + "/" + "config.xml";
            
            String retVal = FileUtil.readText(configFile, (Context) null);
            
            // Folders without a readable, non-empty config.xml, or whose XML does not parse, are
            // skipped.
            if (retVal == null || retVal.length() <= 0)
            {
                continue;
            }
            
            DomElement node = XmlDomParser.parse(retVal);
            
            if (node == null)
            {
                continue;
            }
            
            AppConfig app = parseAppInfo(node);
            File pkgDoc = new File(packageFile);
            // A folder without application.apk is marked fullScreen, and the check below then
            // keeps it only while its package is installed.
            if (pkgDoc.exists() == false)
            {
                app.fullScreen = true;
            }
            // The DOM is released once parseAppInfo has copied what it needs from it.
            node.release();
            
            app.setupState = AppStatus.LOCALSETUPED;
            // Local entries are marked LOCALSETUPED and lose the updateUrl that parseAppInfo
            // copied from version.
            app.updateUrl = "";
            
            Context ctx = GaeaMain.getAppContext();
            // The installed-package list is fetched again for every folder.
            List appLst = ctx.getPackageManager()
            .getInstalledPackages(0);
            
            // an app without its apk is listed only while its package is installed
            if (app != null && app.appId.length() > 0 && !app.appId.equals("home_exmobi@welmerex"))
                
            {
                // Example: a folder with config.xml but no application.apk, whose appKey is
                // "com.example.app", is added only while that package is installed; a folder that
                // has the apk is added regardless. One fixed app id is never added.
                if (app.fullScreen)
                {
                    if (isPackageInstalled(appLst, app.appKey))
                    {
                        installedApps.add(app);
                    }
                }
                else
                {
                    installedApps.add(app);
                }
            }
        }
    }
    /**
     * Same scan as refreshInstalledApps, but into a new list. If listFiles returns null the list
     * is returned empty.
     */
    public ArrayList scanInstalledApps()
    {
        ArrayList retVal = new ArrayList(0);

        String nativeappsPath = GlobalConfig.getFileRootPath() + "nativeapps";   
        File rootDir = new File(nativeappsPath);
        // A missing root, or a root that is a file, gives an empty list before any listing is
        // tried.
        if (!rootDir.exists() || !rootDir.isDirectory())
        {
            return retVal;
        }
        
        File[] dirs = rootDir.listFiles();
        if (dirs == null)
        {
            return retVal;
        }
        
        for (int i = 0; i < dirs.length; i++)
        {
            if (!dirs[i].isDirectory())
            {
                continue;
            }
            
            String appPath = dirs[i].getPath();
            if (appPath.endsWith("."))
            {
                continue;
            }
            
            String packageFile = appPath + "/" + "application.apk";
            
            String configFile = appPath + "/" + "config.xml";
            
            String strContent = FileUtil.readText(configFile, (Context) null);
            
            if (strContent == null || strContent.length() <= 0)
            {
                continue;
            }
            
            DomElement node = XmlDomParser.parse(strContent);
            
            if (node == null)
            {
                continue;
            }
            
            AppConfig app = parseAppInfo(node);
            File pkgDoc = new File(packageFile);
            if (pkgDoc.exists() == false)
            {
                app.fullScreen = true;
            }
            node.release();
            
            app.setupState = AppStatus.LOCALSETUPED;
            app.updateUrl = "";
            

            Context ctx = GaeaMain.getAppContext();
            
            List appLst = ctx.getPackageManager()
            .getInstalledPackages(0);
            
            // an app without its apk is listed only while its package is installed
            if (app != null && app.appId.length() > 0 && !app.appId.equals("home_exmobi@welmerex"))
                
            {
                if (app.fullScreen)
                {
                    if (isPackageInstalled(appLst, app.appKey))
                    {
                        retVal.add(app);
                    }
                }
                else
                {
                    retVal.add(app);
                }
            }
        }

        return retVal;
    }
    
}
