/*
 * Collects usage statistics for the host app and hands them to writer and uploader threads.
 * Loading the class builds the single instance, and its constructor starts a background looper.
 * Every onEvent, onEventEx, onPause and onResume call posts its work to that looper, which builds
 * JSON records from shared static fields and writes them with WriteFile. onStart, reached from
 * onError and onResume, writes a clientinfo record and starts ReadFile to upload the cached file,
 * once for each distinct app key. uaaStart should run before the first onStart so that the
 * previous launch time is included.
 */
package com.welmerex.mobiark.uaa;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.WindowManager;

import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.mobiark.uaa.util.CrashProcess;
import com.welmerex.mobiark.uaa.util.ReadAllFile;
import com.welmerex.mobiark.uaa.util.ReadFile;
import com.welmerex.mobiark.uaa.util.UaaConstants;
import com.welmerex.mobiark.uaa.util.Utils;
import com.welmerex.mobiark.uaa.util.WriteFile;

import java.util.ArrayList;

import org.json.JSONObject;

public class MobArkAgent {

    /**
     * Start time of the previous launch, loaded by uaaStart. It stays null until uaaStart runs,
     * and org.json leaves a null value out of the clientinfo record.
     */
    private static Long lastTimeAppstartmillis;
    /**
     * Assigned when the static instance is created during class initialisation, before any static
     * method can run.
     */
    static Handler handler;
    public static long start_millis;
    public static long end_millis;
    /**
     * Becomes true once onStart has written client info. Together with appkey it limits onStart to
     * one run per key.
     */
    private static boolean done = false;
    private static String ecid = "welmerex";
    public static String session_id = null;
    public static String activities = null;
    public static String appkey = "";
    public static String appVersion = "";
    private static String deviceID = null;
    private static String curVersion = null;
    private static String reportPolicy = null;
    private static String sdkVersion = null;
    private static String duration = null;
    private static MobArkAgent instance = new MobArkAgent();

    /**
     * The looper thread lives for the life of the process and runs posted runnables one at a time,
     * in posting order.
     */
    private MobArkAgent() {
        HandlerThread mHandlerThread = new HandlerThread("MobArkAgent");
        mHandlerThread.start();
        handler = new Handler(mHandlerThread.getLooper());
    }

    /**
     * Gathers device, network and version data for the clientinfo record; the appVersion parameter
     * shadows the field of the same name. As a side effect it caches deviceID, sdkVersion and
     * curVersion, which getLogInfoJObj reads, so log records built before the first onStart carry
     * null for those keys.
     */
    private static JSONObject getClientInfoJO(Context ctx, String appVersion) {
        deviceID = Utils.getDeviceID(ctx);
        sdkVersion = Utils.getOsVersion(ctx);
        String mcc = Utils.getMCC(ctx);
        String mnc = Utils.getMNC(ctx);
        String network = Utils.getNetworkType(ctx);
        // This result goes under clientgprsflow, and the "WIFI" call below goes under
        // clientwififlow.
        String grpscount = Utils.getGPRSconut(ctx,"");
        String wificount = Utils.getGPRSconut(ctx,"WIFI");
        Long last_appstartmillis = lastTimeAppstartmillis;
        curVersion = Utils.getCurVersion(ctx);
        JSONObject clientInfoJO = new JSONObject();
        try {
            clientInfoJO.put("requestsource", "exmobi");
            clientInfoJO.put("ecid", ecid);
            clientInfoJO.put("sdkversion", sdkVersion);
            clientInfoJO.put("mcc", mcc);
            clientInfoJO.put("mnc", mnc);
            clientInfoJO.put("appkey", appkey);
            clientInfoJO.put("network", network);
            clientInfoJO.put("appversion", appVersion);
            clientInfoJO.put("clientversion", curVersion);
            clientInfoJO.put("deviceid", deviceID);
            clientInfoJO.put("clientgprsflow", grpscount);
            clientInfoJO.put("clientwififlow", wificount);
            clientInfoJO.put("appstartmillis", last_appstartmillis);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clientInfoJO;
    }

    /**
     * Builds an errorinfo record from the activity, version and device fields shared across the
     * class; onEventEx uses it.
     */
    public static JSONObject getLogInfoJObj(String logTime, String errorMessage) {
        JSONObject logInfoJObj = new JSONObject();
        try {
            logInfoJObj.put("appkey", appkey);
            logInfoJObj.put("logTime", logTime);
            logInfoJObj.put("activity", activities);
            logInfoJObj.put("logmsg", errorMessage);
            logInfoJObj.put("appversion", curVersion);
            logInfoJObj.put("deviceid", deviceID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return logInfoJObj;
    }

    /**
     * An explicit URL from setReportUrl wins. Otherwise the gateway plus "/uaaup" is used when the
     * settings allow statistical uploads, and otherwise the result is null, which the uploaders
     * pass on to NetworkUtil.post.
     */
    public static String getReportUrl() {
        if (UaaConstants.Url != null && !UaaConstants.Url.equals("")) {
            return UaaConstants.Url;
        }
        // the gateway of the settings takes them once it announces uploadstatisticaldata
        if (GlobalConfig.getInstance().uploadStatisticalData) {
            return getGatewayUrl() + "/uaaup";
        }
        return null;
    }

    /** The gateway of the client settings, "http://ip:port". */
    public static String getGatewayUrl() {
        String url = GlobalConfig.getInstance().getCommandUrl();
        return url.substring(0, url.indexOf("/process/c"));
    }

    /**
     * Reads the public start and end millis, activity and session fields, which callers set before
     * this record is built.
     */
    public static JSONObject getRunInfoJObj(Context ctx) {
        JSONObject runInfoJObj = new JSONObject();
        try {
            runInfoJObj.put("startmillis", start_millis);
            runInfoJObj.put("endmillis", end_millis);
            runInfoJObj.put("activity", activities);
            runInfoJObj.put("sessionid", session_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return runInfoJObj;
    }

    /**
     * The used value is stored as eventtime, so a duration, not a clock time, ends up under that
     * key.
     */
    static JSONObject getSelfDefineJObj(String id, String lable, long used) {
        JSONObject selfDefineJObj = new JSONObject();
        try {
            selfDefineJObj.put("eventtime", used);
            selfDefineJObj.put("eventid", id);
            selfDefineJObj.put("activity", activities);
            selfDefineJObj.put("eventlable", lable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selfDefineJObj;
    }

    /**
     * Installs CrashProcess as the default uncaught exception handler for all threads, then writes
     * client info under the given key and version.
     */
    public static void onError(Context context, String appKey, String version) {
        CrashProcess crashProcess = CrashProcess.getInstance();
        crashProcess.init(context);
        Thread.setDefaultUncaughtExceptionHandler(crashProcess);
        onStart(context, appKey, version);
    }

    /**
     * Posts to the looper thread so the caller never waits. The event id doubles as its label, and
     * the time is 0.
     */
    public static void onEvent(final Context context, final String eventId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String label = eventId;
                    long duration = 0;
                    JSONObject selfDefineJObj = MobArkAgent.getSelfDefineJObj(eventId, label, duration);
                    (new WriteFile(context, selfDefineJObj, "selfdefine")).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void onEvent(final Context context, final String eventId, final String eventLabel) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    long duration = 0;
                    JSONObject selfDefineJObj = MobArkAgent.getSelfDefineJObj(eventId, eventLabel, duration);
                    (new WriteFile(context, selfDefineJObj, "selfdefine")).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void onEvent(final Context context, final String eventId, final String eventLabel, final String duration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    long used = 0;
                    // A null or empty duration keeps 0, and "1500" gives 1500. Non-numeric text
                    // throws NumberFormatException, which the catch below handles, so the event is
                    // dropped.
                    if(duration != null && !duration.equals(""))
                        used = Long.parseLong(duration);
                    JSONObject selfDefineJObj = MobArkAgent.getSelfDefineJObj(eventId, eventLabel, used);
                    (new WriteFile(context, selfDefineJObj, "selfdefine")).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The first argument lands in logTime and the second in logmsg of an errorinfo record.
     */
    public static void onEventEx(final Context context, final String eventId, final String eventLabel) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject errorInfoJObj = MobArkAgent.getLogInfoJObj(eventId, eventLabel);
                    (new WriteFile(context, errorInfoJObj, "errorinfo")).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs WriteFile(Context) on the looper thread; no record is built here.
     */
    public static void onPause(final Context context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    (new WriteFile(context)).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Behaves the same as onPause(Context).
     */
    public static void onPause(final Context context, String ClassName) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    (new WriteFile(context)).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * onStart runs on the caller's thread, before the write is posted, using the key and version
     * last stored. On the very first call that is the empty default key.
     */
    public static void onResume(final Context context) {
        onStart(context, appkey, appVersion);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    (new WriteFile(context)).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same as onResume(Context), but passes ClassName on to WriteFile.
     */
    public static void onResume(final Context context, final String ClassName) {
        onStart(context, appkey, appVersion);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    (new WriteFile(context, ClassName)).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs when nothing has been written yet or when the key has changed. A second call with the
     * same key does nothing, while a call with a new key writes again. Key and version are stored
     * first so that getClientInfoJO and later records use them.
     */
    private static void onStart(Context context, String key, String version) {
        if (!done || !appkey.equals(key)) {
            appkey = key;
            appVersion = version;
            JSONObject mainJObject = new JSONObject();
            JSONObject clientInfoJO = getClientInfoJO(context, version);
            try {
                mainJObject.put("clientinfo", clientInfoJO);
            } catch (Exception e) {
                Utils.printLog("e", "MobArkAgent", "client information exception");
            }
            (new WriteFile(context, mainJObject)).start();
            (new ReadFile(context)).start();
            done = true;
        }
    }

    public static void setDebugMode(Boolean isDebug) {
        UaaConstants.debugMode = isDebug;
    }

    public static void setEcid(String ecId) {
        ecid = ecId;
    }

    public static void setHardwareAccelerated(Activity activity) {
        // SDK_INT above 10 means API level 11 or later, where the hardware acceleration flag
        // exists.
        if (Build.VERSION.SDK_INT > 10) 
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    public static void setReportPolicy(String reportClass) {
    }

    public static void setReportUrl(String url) {
        // A null or empty URL leaves the current one. Otherwise "/uaaup" is appended, so callers
        // pass the bare gateway address.
        if (url != null && !url.equals("")) {
            UaaConstants.Url = url+"/uaaup";
        }
    }

    /**
     * Swaps the stored launch time: the value saved on the last run (0 if none) becomes
     * lastTimeAppstartmillis, then the current time is saved for the next launch.
     */
    public static void uaaStart(Context context) {
        lastTimeAppstartmillis = (Long)Utils.getPreference(context, "uaa_appstartmillis", Long.valueOf(0));
        Utils.savePreference(context, "uaa_appstartmillis", System.currentTimeMillis());
        Utils.saveNetworkRTBytes(context);
    }

    /**
     * Uploads the cached file of every app id in the list on a new ReadAllFile thread.
     */
    public static void uploadAllData(Context context, ArrayList allAppids) {
        (new ReadAllFile(context, allAppids)).start();
    }

}
