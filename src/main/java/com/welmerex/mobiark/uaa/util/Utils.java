package com.welmerex.mobiark.uaa.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * Device, network and preference helpers of the statistics agent.
 */
public class Utils {
    private static final String PREFS = "mobark_uaa";

    public static void printLog(String level, String tag, String message) {
        if (!UaaConstants.debugMode) {
            return;
        }
        if ("e".equals(level)) {
            Log.e(tag, message);
        } else if ("w".equals(level)) {
            Log.w(tag, message);
        } else if ("d".equals(level)) {
            Log.d(tag, message);
        } else {
            Log.i(tag, message);
        }
    }

    public static String getDeviceID(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                id = tm.getDeviceId();
            }
        } catch (Exception e) {
            printLog("e", "Utils", "getDeviceID " + e.getMessage());
        }
        return id != null ? id : "";
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    /** The mobile country code: the first three digits of the network operator or the IMSI. */
    public static String getMCC(Context context) {
        String operator = getOperator(context);
        return operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    /** The mobile network code: the two digits after the country code. */
    public static String getMNC(Context context) {
        String operator = getOperator(context);
        return operator.length() >= 5 ? operator.substring(3, 5) : "";
    }

    private static String getOperator(Context context) {
        String operator = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                operator = tm.getNetworkOperator();
                if (operator == null || operator.length() < 5) {
                    operator = tm.getSubscriberId();
                }
            }
        } catch (Exception e) {
            printLog("e", "Utils", "getOperator " + e.getMessage());
        }
        return operator != null ? operator : "";
    }

    /** "WIFI", "MOBILE" and so on for the connected network; "" when there is none. */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected() || info.getTypeName() == null) {
            return "";
        }
        return info.getTypeName().toUpperCase();
    }

    public static String getCurVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Bytes sent and received since saveNetworkRTBytes: over Wi-Fi when type is "WIFI", else
     * over the mobile network.
     */
    public static String getGPRSconut(Context context, String type) {
        long mobile = mobileBytes();
        long total = totalBytes();
        long savedMobile = (Long) getPreference(context, "uaa_mobilebytes", Long.valueOf(mobile));
        long savedTotal = (Long) getPreference(context, "uaa_totalbytes", Long.valueOf(total));
        long count;
        if ("WIFI".equalsIgnoreCase(type)) {
            count = (total - mobile) - (savedTotal - savedMobile);
        } else {
            count = mobile - savedMobile;
        }
        return String.valueOf(count > 0 ? count : 0);
    }

    /** Keeps the current byte counts, from which getGPRSconut counts. */
    public static void saveNetworkRTBytes(Context context) {
        savePreference(context, "uaa_mobilebytes", Long.valueOf(mobileBytes()));
        savePreference(context, "uaa_totalbytes", Long.valueOf(totalBytes()));
    }

    private static long mobileBytes() {
        long rx = TrafficStats.getMobileRxBytes();
        long tx = TrafficStats.getMobileTxBytes();
        return (rx > 0 ? rx : 0) + (tx > 0 ? tx : 0);
    }

    private static long totalBytes() {
        long rx = TrafficStats.getTotalRxBytes();
        long tx = TrafficStats.getTotalTxBytes();
        return (rx > 0 ? rx : 0) + (tx > 0 ? tx : 0);
    }

    /** The stored value of the default's type (Long, Integer, Boolean or String), or the default. */
    public static Object getPreference(Context context, String key, Object defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.contains(key)) {
            return defaultValue;
        }
        if (defaultValue instanceof Long) {
            return Long.valueOf(prefs.getLong(key, (Long) defaultValue));
        } else if (defaultValue instanceof Integer) {
            return Integer.valueOf(prefs.getInt(key, (Integer) defaultValue));
        } else if (defaultValue instanceof Boolean) {
            return Boolean.valueOf(prefs.getBoolean(key, (Boolean) defaultValue));
        } else if (defaultValue instanceof String) {
            return prefs.getString(key, (String) defaultValue);
        }
        return defaultValue;
    }

    public static void savePreference(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value != null) {
            editor.putString(key, value.toString());
        }
        editor.commit();
    }

    /** Appends the UTF-8 text of the file to sb; nothing when it does not exist. */
    public static void readTxtFile(String fileName, StringBuffer sb) {
        File file = new File(fileName);
        if (!file.isFile()) {
            return;
        }
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            char[] buf = new char[4096];
            int n;
            while ((n = reader.read(buf)) > 0) {
                sb.append(buf, 0, n);
            }
        } catch (Exception e) {
            printLog("e", "Utils", "readTxtFile " + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
