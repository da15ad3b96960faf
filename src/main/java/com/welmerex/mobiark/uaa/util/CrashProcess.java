package com.welmerex.mobiark.uaa.util;

import android.content.Context;

import com.welmerex.mobiark.uaa.MobArkAgent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Handler for uncaught exceptions (MobArkAgent.onError): keeps the stack trace as an
 * "errorinfo" record in the cache file, then hands the exception on to the handler that was
 * there before.
 */
public class CrashProcess implements Thread.UncaughtExceptionHandler {
    private static CrashProcess instance = new CrashProcess();

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashProcess() {
    }

    public static CrashProcess getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            defaultHandler = current;
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            StringWriter trace = new StringWriter();
            ex.printStackTrace(new PrintWriter(trace));
            String logTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            JSONObject errorInfoJObj = MobArkAgent.getLogInfoJObj(logTime, trace.toString());
            // written on this thread: the process ends once the exception is handed on
            (new WriteFile(context, errorInfoJObj, "errorinfo")).run();
        } catch (Exception e) {
            Utils.printLog("e", "CrashProcess", "error record not written: " + e.getMessage());
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
