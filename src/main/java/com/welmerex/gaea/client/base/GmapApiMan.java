package com.welmerex.gaea.client.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.baidu.mapapi.BMapManager;

/**
 * 百度地图工具类 
 */
public class GmapApiMan extends Application {

	/**
	 * This is set only in onCreate, so it stays null until the Application is created.
	 */
	private static Context appContext = null;
	/**
	 * Set in onCreate; PermissionListener reads it.
	 */
	public static GmapApiMan instance;

	/** True until onCreate has started the Baidu map engine; tag 131 gets its view after that. */
	public static boolean initPending = true;
	/** Tag 132 (the AMap element) gets its view while this is set. */
	public static boolean amapEnabled = true;

	
	private static final String TAG = GmapApiMan.class.getSimpleName();

	// enter your API key here as a string
	public static String apiKey = "YOUR_BAIDU_MAP_API_KEY";

	public BMapManager mapManager = null;

	public boolean keyValid = true;

	/**
	 * Returns the global application context when it is needed.
	 * The context is set when the application starts.
	 * 
	 * @return the global application context.
	 */
	public static Context getAppContext() {
		if (appContext == null) {
			Log.e(TAG, "Global context not set");
		}
		// Returns null before onCreate; callers like getVersionName would then fail.
		return appContext;
	}


	public static String getVersionName() {
		Context context = getAppContext();
		String packageName = context.getPackageName();
		String versionName = null;
		try {
			versionName = context.getPackageManager().getPackageInfo(
					packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Unable to find the name " + packageName
					+ " in the package");
		}
		return versionName;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		// This call sets the global application context. It is
		// used everywhere when the application starts.
		appContext = this.getApplicationContext();
		instance = this;
		// The Baidu map engine starts with the key; PermissionListener hears if the key is refused.
		mapManager = new BMapManager(this);
		mapManager.init(apiKey, new PermissionListener());
		initPending = false;
	}

	@Override
	public void onTerminate() {
		// The map manager is destroyed once and then cleared, so a second call does nothing.
		if (mapManager != null) {
			mapManager.destroy();
			mapManager = null;
		}
		super.onTerminate();
	}

}
