package com.welmerex.mobiark.uaa.util;

import android.content.Context;
import android.os.Environment;

import com.welmerex.mobiark.uaa.MobArkAgent;

import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds records to the statistics cache file <external storage>/mobclick_agent_cached_<appkey>,
 * which ReadFile and ReadAllFile post to the report URL and then delete. The file holds one
 * JSON object: "clientinfo" (the device record of the last start, put into every new file) and
 * the arrays "runinfo" (sessions), "selfdefine" (events) and "errorinfo" (errors).
 * new WriteFile(ctx, record, kind) appends record to the array kind; new WriteFile(ctx, object)
 * takes over the object's keys; new WriteFile(ctx) closes the open session and appends its run
 * record, or opens one when none is open; new WriteFile(ctx, activity) opens one for activity.
 * The session state changes when the object is made; the file is written by run().
 */
public class WriteFile extends Thread {
    private static JSONObject clientInfo;
    private static final Object FILE_LOCK = new Object();

    private final String fileName;
    private JSONObject record;
    private String kind;
    private JSONObject mainObject;

    public WriteFile(Context context, JSONObject record, String kind) {
        this.fileName = cacheFileName();
        this.record = record;
        this.kind = kind;
    }

    public WriteFile(Context context, JSONObject mainObject) {
        this.fileName = cacheFileName();
        this.mainObject = mainObject;
        if (mainObject != null && mainObject.optJSONObject("clientinfo") != null) {
            clientInfo = mainObject.optJSONObject("clientinfo");
        }
    }

    public WriteFile(Context context) {
        this.fileName = cacheFileName();
        long now = System.currentTimeMillis();
        if (!closeSession(context, now)) {
            openSession(context.getClass().getName(), now);
        }
    }

    public WriteFile(Context context, String className) {
        this.fileName = cacheFileName();
        long now = System.currentTimeMillis();
        closeSession(context, now);
        openSession(className, now);
    }

    private static String cacheFileName() {
        return (new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath())))
                .append("/mobclick_agent_cached_").append(MobArkAgent.appkey).toString();
    }

    /** Ends the open session, if any, and keeps its run record for run(). */
    private boolean closeSession(Context context, long now) {
        if (MobArkAgent.start_millis <= MobArkAgent.end_millis) {
            return false;
        }
        MobArkAgent.end_millis = now;
        record = MobArkAgent.getRunInfoJObj(context);
        kind = "runinfo";
        return true;
    }

    /** Takes the cache file if it is free; the check and the take happen as one step. */
    static boolean claimFile() {
        synchronized (FILE_LOCK) {
            if (!UaaConstants.fileAvailable) {
                return false;
            }
            UaaConstants.fileAvailable = false;
            return true;
        }
    }

    private static void openSession(String activity, long now) {
        MobArkAgent.start_millis = now;
        MobArkAgent.end_millis = 0;
        MobArkAgent.session_id = UUID.randomUUID().toString();
        MobArkAgent.activities = activity;
    }

    @Override
    public void run() {
        if (record == null && mainObject == null) {
            // a session was opened: nothing to write yet
            return;
        }
        while (!claimFile()) {
            try {
                Thread.sleep(500L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            StringBuffer sb = new StringBuffer();
            Utils.readTxtFile(fileName, sb);
            JSONObject cache = null;
            if (sb.length() != 0) {
                try {
                    cache = new JSONObject(sb.toString());
                } catch (JSONException e) {
                    Utils.printLog("e", "WriteFile", "cache file unreadable, started anew");
                }
            }
            if (cache == null) {
                cache = new JSONObject();
                if (clientInfo != null) {
                    cache.put("clientinfo", clientInfo);
                }
            }
            if (mainObject != null) {
                Iterator keys = mainObject.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    cache.put(key, mainObject.get(key));
                }
            }
            if (record != null) {
                JSONArray records = cache.optJSONArray(kind);
                if (records == null) {
                    records = new JSONArray();
                    cache.put(kind, records);
                }
                records.put(record);
            }
            FileOutputStream fos = new FileOutputStream(fileName, false);
            fos.write(cache.toString().getBytes("UTF-8"));
            fos.close();
            Utils.printLog("i", "WriteFile", (new StringBuilder("cache = ")).append(cache.toString()).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        synchronized (FILE_LOCK) {
            UaaConstants.fileAvailable = true;
        }
    }
}
