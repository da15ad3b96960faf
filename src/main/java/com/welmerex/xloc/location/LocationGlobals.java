/*
 * Process-wide state for the location code: static storage paths, device and client identity
 * strings, and the current LocationConfig. initInstance creates the single instance and runs init,
 * which resolves the SD and internal xloc directories, reads device identifiers, and loads the
 * config and the error messages; the path getters and LocationConfig.encrypt depend on those
 * statics being filled first. Only init is synchronized; getInstance, initInstance and getConfig
 * create their values lazily without locking.
 */
package com.welmerex.xloc.location;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.welmerex.gaea.client.config.AppInfo;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.xloc.locate.Log2;

import java.io.File;

public class LocationGlobals {
	public static String filesDirPath;
	private static LocationGlobals instance;
	private static LocationConfig config = null;
	public static String storagePath = "";
	/**
	 * Relative defaults until init replaces them with absolute paths, so config paths read before
	 * init are relative.
	 */
	public static String sdXlocDir = "xloc/";
	public static String internalXlocDir = "xloc/";
	public static String logFile1Name = "xlocLog1.txt";
	public static String logFile2Name = "xlocLog2.txt";
	public static String logFile3Name = "xlocLog3.txt";
	public static String pushLogFileName = "xpushLog.txt";
	public static String traceLogFileName = "openPageLog.txt";
	public static String clientId = "";
	public static String clientVersion = "";
	public static String deviceId = "";
	public static String subscriberId = "";
	public static String appChannel = "";
	public static String osName = "android";
	public static String osVersion  = "";
	public static String manufacturer  = "";
	public static String productName = "";
	public static String locale = "";
	public static String deviceModel = "";
	public static String taskFileName = "locationtask.xml";
	
	
	/**
	 * Only looks up the storage path; an exception leaves storagePath empty and is only logged.
	 */
	private LocationGlobals() {
        try {
            storagePath = GlobalConfig.getExternalStoragePath()
                    + System.getProperty("file.separator");
        } catch (Exception e) {
            Log2.logError("Global_Global_Exception " + e.getMessage());
        }
	}
	
	/**
	 * Creates the instance without calling init. If this runs first, a later initInstance finds
	 * the instance present and skips init, so initInstance must be the call that creates it.
	 */
	public static LocationGlobals getInstance() {
		if(instance == null) {
			instance = new LocationGlobals();
		}
		
		return instance;
	}
	
	public static LocationGlobals initInstance(Context context) {
		if(instance == null) {
			instance = new LocationGlobals();
			instance.init(context);
		}
		
		return instance;
	}
	
	/**
	 * Example: state 5 returns queryTaskUrl, 2 or 8 returns uploadUrl, 1 returns confirmTaskUrl;
	 * any other state, or no config yet, returns an empty string. Unlike getConfig, this does not
	 * load the config.
	 */
	public static String getConfigUrl(int state) {
		String url = "";
		if (config != null) {			
			if(state == 5) {
				url = config.queryTaskUrl;
			} else if(state == 2 || state == 8) {
				url = config.uploadUrl;
			} else if(state == 1) {
				url = config.confirmTaskUrl;
			}
		}
		return url;
	}
	
	public static void setConfig(LocationConfig newConfig) {
		config = newConfig;
	}
	
	public static String getSdConfigPath() {
		return sdXlocDir + LocationGlobals.taskFileName;
	}
	
	public static String getInternalConfigPath() {
		return internalXlocDir + LocationGlobals.taskFileName;
	}
	
	/**
	 * Loads once on demand; setConfig or init replaces the cached instance.
	 */
	public static LocationConfig getConfig(Context context) {
		if(config == null) {
			config = LocationConfig.loadConfig(context);
		}
		return config;
	}
	
	public synchronized void init(Context context) {
		if (context != null) {
			try {
				AppInfo.init(context);
				
				// Each xloc directory is forced to exist as a directory: a plain file at that path
				// is deleted, then the directory is created with its parents.
				sdXlocDir = storagePath + AppInfo.getProjectName(context) + "/xloc/";
				File path = new File(sdXlocDir);
		    	boolean exists = path.exists();
		    	if(exists) {
		    		boolean isDirectory = path.isDirectory();
		    		if(!isDirectory) {
		    			path.delete();
		    			path.mkdirs();
		    		}
		    	}
		    	else {
		    		path.mkdirs();
		    	}
		    	filesDirPath = context.getFilesDir() + System.getProperty("file.separator");
				internalXlocDir = filesDirPath + "xloc/";
				File file = new File(internalXlocDir);
				exists = file.exists();
		    	if(exists) {
		    		boolean isDirectory = file.isDirectory();
		    		if(!isDirectory) {
		    			file.delete();
		    			file.mkdirs();
		    		}
		    	}
		    	else {
		    		file.mkdirs();
		    	}
				
		    	// Both id lookups fill identity statics used by LocationConfig.encrypt before the
		    	// config is loaded; an exception at any step skips the remaining steps and is only
		    	// logged.
		    	getDeviceId(context);
				getSubscriberId(context);
	
				LocationGlobals.config = LocationConfig.loadConfig(context);
				deviceModel = getDeviceModel();
				ErrorMessages.loadErrorMessages(context);
			} catch (Exception e) {
                Log2.logError("Global_init_Exception " + e.getMessage());
			}

		}
	}
	
	
	/**
	 * Lowercases Build.MODEL, so ABC-X1 becomes abc-x1.
	 */
	public String getDeviceModel() {
		return Build.MODEL.toLowerCase();
	}
	
	/**
	 * Stores the result in the static deviceId; a SecurityException keeps the earlier value. When
	 * the value is null only the return is replaced by a fixed string, and the field keeps null.
	 */
	public String getDeviceId(Context context) {
		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telMgr != null) {
			try {
				deviceId = telMgr.getDeviceId();
			} catch (SecurityException e) {
				Log2.logError("Global_getDeviceId_Exception " + e.getMessage());
			}
		}
		if(deviceId == null) {
			return "1234567890123456";
		}
		return deviceId;
	}
	
	/**
	 * Besides the subscriber id, also fills appChannel, osVersion, clientId and clientVersion, so
	 * init depends on this call for those fields; null is handled as in getDeviceId.
	 */
	public String getSubscriberId(Context context) {
		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telMgr != null) {
			try {
				subscriberId = telMgr.getSubscriberId();
			} catch (SecurityException e) {
				Log2.logError("Global_getSubscriberId_Exception " + e.getMessage());
			}
		}
		
		appChannel = AppUtils.getAppChannel(context);
		osVersion = Build.VERSION.RELEASE;
		clientId = AppUtils.getClientId();
		clientVersion = GlobalConfig.softVersion;
		
		if(subscriberId == null) {
			return "1234567890123456";
		}
		return subscriberId;
	}
}
